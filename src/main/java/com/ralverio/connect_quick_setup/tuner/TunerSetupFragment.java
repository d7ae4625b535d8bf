/*
 * Shows the device's supported tuner types as a single-choice list and serves as the View for
 * TunerSetupPresenter, which makes the setup decisions. onCreate builds the presenter from the
 * VBoxDeviceSetup argument, and onCreateActions turns its display names into rows whose ids are
 * list positions. onActivityCreated starts the presenter so it can preselect a tuner and attach
 * cable providers. Clicks on rows, sub-rows, buttons and dialog answers go to the presenter, which
 * calls back to check rows, move focus, or open the channel scan or previous step.
 */
package com.ralverio.connect_quick_setup.tuner;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect_quick_setup.ChannelScanFragment;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the list of available tuners in VBox
 */

public class TunerSetupFragment extends QuickSetupGuidedStepFragment implements TunerSetupContract.View {

    private TunerSetupPresenter presenter;

    private static final String KEY_DEVICE_SETUP = "KEY_DEVICE_SETUP";

    public static TunerSetupFragment newInstance(VBoxDeviceSetup deviceSetupInfo) {
        TunerSetupFragment fragment = new TunerSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEVICE_SETUP, deviceSetupInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VBoxDeviceSetup deviceSetup = getArguments().getParcelable(KEY_DEVICE_SETUP);
        DeviceManager deviceManager = VBoxConnect.getManagerForDevice(deviceSetup.getDevice());
        presenter = new TunerSetupPresenter(deviceSetup, deviceManager, this);
        // super.onCreate runs last because it builds the rows through onCreateActions, which reads
        // tuner names from the presenter.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started only once the view exists, because the presenter may at once check a row, post
        // focus or attach a provider sub-list.
        presenter.start();
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(1, true, true);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                "Select Tuner Type",
                "Please select the tuner that you want the VBox device to use.",
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        List<String> tunerList = presenter.getAvailableTuners();
        List<GuidedAction> tunerActions = new ArrayList<>(tunerList.size());

        for (String tuner : tunerList) {
            // Each id is the first index of its name, so three distinct names get ids 0, 1 and 2,
            // matching the supported RF types order; checkSetId 1 puts all tuners in one radio
            // group.
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .editable(false)
                    .title(tuner)
                    .id(tunerList.indexOf(tuner))
                    .checkSetId(1)
                    .build();

            tunerActions.add(action);
        }

        actions.addAll(tunerActions);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.setup_continue)
                .id(GuidedAction.ACTION_ID_CONTINUE)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.setup_back)
                .id(GuidedAction.ACTION_ID_CANCEL)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            presenter.userChoseContinue();
        }
        else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            presenter.userNavigateBack();
        }
        else {
            // Any other id is a tuner row, and the id doubles as the index into the supported RF
            // types.
            presenter.userChoseTuner((int) action.getId());
        }
    }

    @Override
    public void setCurrentTunerIndex(int currentTunerIndex) {
        GuidedAction currentTunerAction = getActions().get(currentTunerIndex);
        if (currentTunerAction != null) {
            currentTunerAction.setChecked(true);

            int currentTunerActionIndex = findActionPositionById(currentTunerAction.getId());
            int selectedAction = getSelectedActionPosition();
            // The selected position is -1 when nothing is selected; the old row is unchecked only
            // when it differs from the new tuner, and both rows are redrawn.
            if (selectedAction >= 0 && currentTunerActionIndex != selectedAction) {
                // unselect previous selected tuner
                GuidedAction selectedTuner = getActions().get(getSelectedActionPosition());
                selectedTuner.setChecked(false);
                notifyActionChanged(getSelectedActionPosition());
            }

            notifyActionChanged(currentTunerActionIndex);

            if (getView() != null) {
                // focus the tuner item once the view has been laid out
                getView().post(() -> {
                    View itemView = getActionItemView(currentTunerActionIndex);
                    if (itemView != null) {
                        itemView.post(itemView::requestFocus);
                    }
                });

            }
        }
        else {
            // Reached only when the slot holds null; then just the selected row is unchecked.
            GuidedAction selectedTuner = getActions().get(getSelectedActionPosition());
            selectedTuner.setChecked(false);
            notifyActionChanged(getSelectedActionPosition());
        }
    }

    /**
     * Prefix match on the title, so DVB would match the first DVB row; null when none match.
     */
    private GuidedAction getGuidedActionForItem(String item) {
        for (GuidedAction action : getActions()) {
            if (action.getTitle().toString().startsWith(item)) {
                return action;
            }
        }
        return null;
    }

    @Override
    public void addSubListForItem(int itemIndex, List<String> subList, String selectedListItem) {
        // An empty provider list removes any earlier sub-list and clears the description, leaving
        // a plain tuner row.
        if (subList.isEmpty()) {
            GuidedAction action = getActions().get(itemIndex);
            action.setSubActions(null);
            action.setDescription("");
            notifyActionChanged(findActionPositionById(action.getId()));
            return;
        }

        List<GuidedAction> listSubActions = new ArrayList<>(subList.size());
        for (String subItem : subList) {
            // Provider ids are positions in subList and the check set makes them single-choice; a
            // null selectedListItem leaves all unchecked.
            GuidedAction subAction = new GuidedAction.Builder(getActivity())
                    .editable(false)
                    .focusable(true)
                    .title(subItem)
                    .id(subList.indexOf(subItem))
                    .checkSetId(1)
                    .build();
            if (subItem.equals(selectedListItem)) {
                // check current cable provider
                subAction.setChecked(true);
            }
            listSubActions.add(subAction);
        }

        GuidedAction tunerAction = getActions().get(itemIndex);
        tunerAction.setSubActions(listSubActions);
        tunerAction.setDescription("Select Provider");
        notifyActionChanged(findActionPositionById(tunerAction.getId()));
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only the title is passed on, so the presenter stores the display text as the cable
        // provider.
        presenter.userChoseCableProvider(action.getTitle().toString());
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void focusOnContinue() {
        // Index 0 is Continue because onCreateButtonActions adds it first; the request is posted
        // to run after pending layout.
        getButtonActionItemView(0).post(() -> getButtonActionItemView(0).requestFocus());
    }

    @Override
    public void showTunerUnsupportedDialog(String unsupportedTunerType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Yes stores the tuner the country does not list and focuses Continue; No makes the
        // presenter recheck the country's default tuner. Both close the dialog first.
        builder.setTitle("Attention")
                .setMessage("The tuner " + unsupportedTunerType + " may not be supported in your country. Keep selection?")
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    presenter.userChoseUnsupportedTuner(unsupportedTunerType);
                })
                .setNegativeButton(R.string.no, (dialog, which1) -> {
                    dialog.dismiss();
                    presenter.userChoseStayWithSupportedTuner();
                });
        builder.show();
    }

    @Override
    public void showNextStep(VBoxDeviceSetup deviceSetupInfo) {
        // The whole setup, with the chosen tuner and provider, goes to the channel scan step added
        // on top of this one.
        ChannelScanFragment fragment = ChannelScanFragment.newInstance(deviceSetupInfo);
        add(getFragmentManager(), fragment);
    }

    @Override
    public void showPreviousSetupStep() {
        getFragmentManager().popBackStack();
    }
}
