/*
 * Defines the exit menu's two sides: the Presenter receives clicks, back and standby dialog
 * outcomes, and the View returns to the main menu, exits, or shows a standby or recording dialog.
 */
package com.zentevia.fragments.menus.exit;

import com.zentevia.fragments.BaseContract;

public interface ExitMenuContract {

    interface Presenter extends BaseContract.Presenter {
        void onExitClicked();

        void onStandByClicked();

        void onBackPressed();

        void onStandbyConfirmed();

        void onStandbyDialogCanceled();
    }

    interface View extends BaseContract.View<Presenter> {
        void showMainMenu();

        void exitApplication();

        void showStandbyDialog();

        void showIsRecordingDialog();
    }
}
