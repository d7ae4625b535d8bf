package com.ralverio.connect_quick_setup;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

/**
 * The final stage of QuickSetup - prompt the user to acknowledge by pressing "Finish"
 * and then notify the hosting Activity that the setup is complete
 */
public class SetupCompleteFragment extends QuickSetupGuidedStepFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_complete_title),
                getString(R.string.setup_complete_desc),
                getString(R.string.setup_breadcrumb),
                null
        );
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .editable(false)
                        .title(R.string.setup_finish)
                        .id(-7)
                        .build()
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Any click finishes setup, since Finish is the only action added.
        finishSetup();
    }

    /**
     * The host is notified before this fragment removes itself. The removal is committed after the
     * callback returns.
     */
    private void finishSetup() {
        listener.onQuickSetupComplete();
        // Finish by removing this fragment
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    protected void onDisplayProgressState() {
        // Marks every state of the progress bar as done instead of selecting a single one.
        setProgressStateComplete();
    }

    @Override
    public boolean onBackPressed() {
        // 'BACK' finishes the setup as well
        finishSetup();
        // True tells the caller that 'BACK' was consumed here.
        return true;
    }


}
