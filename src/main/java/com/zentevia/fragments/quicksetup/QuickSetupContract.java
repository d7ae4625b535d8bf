/*
 * Pairs a view that loads a start URL and reports exit or completion with a presenter that reacts
 * to page loads and back presses.
 */
package com.zentevia.fragments.quicksetup;

import com.zentevia.fragments.BaseContract;

public interface QuickSetupContract {

    interface View extends BaseContract.View<Presenter> {

        void loadUrl(String startUrl);

        void showExitSetupDialog();

        void notifySetupCompleteAndContinue();

    }

    interface Presenter extends BaseContract.Presenter {

        void onUrlLoading(String url);

        void onBackPressed();

    }
}
