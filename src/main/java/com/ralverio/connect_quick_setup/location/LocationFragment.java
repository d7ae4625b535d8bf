/*
 * Leanback guided step for choosing the device country and, when that country has time zones, one
 * of them. Each country becomes a radio action whose id is its list index, with its time zones as
 * sub-actions, and Continue and Back are button actions with negative ids. The presenter is built
 * from the setup passed in the arguments and supplies the list. Clicks are forwarded to it, and it
 * calls back to restore the current choice, move focus or open the next step.
 */
package com.ralverio.connect_quick_setup.location;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.model.Country;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect_quick_setup.ChannelScanFragment;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;
import com.ralverio.connect_quick_setup.tuner.TunerSetupFragment;

import java.util.ArrayList;
import java.util.List;

public class LocationFragment extends QuickSetupGuidedStepFragment implements LocationContract.View {

    private static final String KEY_DEVICE_SETUP = "KEY_DEVICE_SETUP";

    /**
     * Negative ids keep the two buttons apart from country and time-zone actions, whose ids are
     * never negative.
     */
    private static final long ACTION_ID_CONTINUE = -7L;
    private static final long ACTION_ID_BACK = -5L;

    private LocationPresenter presenter;

    public static LocationFragment newInstance(VBoxDeviceSetup deviceSetup) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DEVICE_SETUP, deviceSetup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate because the leanback base class builds the
        // actions there, and onCreateActions reads the presenter.
        VBoxDeviceSetup deviceSetup = getArguments().getParcelable(KEY_DEVICE_SETUP);
        presenter = new LocationPresenter(deviceSetup, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(1, true, true);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_location_title),
                getString(R.string.setup_location_desc),
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        List<Country> countryList = presenter.getCountryList();
        String currentCountry = presenter.getCurrentCountry();
        String currentTimeZone = presenter.getCurrentTimeZone();

        List<GuidedAction> countryActions = new ArrayList<>(countryList.size());

        for(int i = 0; i < countryList.size(); i++) {
            Country country = countryList.get(i);

            // Each country's id is its index in the presenter's list, and the default check set
            // makes the countries act as one radio group.
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .editable(false)
                    .title(country.name)
                    .id(i)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build();

            if(country.name.equals(currentCountry)) {
                action.setChecked(true);
            }

            if(country.hasTimeZones()) {
                List<GuidedAction> timeZones = new ArrayList<>(country.timeZones.size());
                // For example, the third zone of the country at index 4 gets id 4 * 1000 + 2 =
                // 4002.
                for(int j = 0; j < country.timeZones.size(); j++) {
                    // Time zone ids are derived from the country index to keep them unique
                    GuidedAction timeZoneAction = new GuidedAction.Builder(getActivity())
                            .editable(false)
                            .title(country.timeZones.get(j))
                            .id(i * 1000 + j)
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .build();
                    timeZones.add(timeZoneAction);

                    if(country.timeZones.get(j).equals(currentTimeZone)) {
                        timeZoneAction.setChecked(true);
                    }
                }

                // Countries without time zones get no sub-actions, so selecting one needs no
                // second choice.
                action.setSubActions(timeZones);
            }

            countryActions.add(action);
        }

        // Countries are added in list order, so each action's position equals its id;
        // setCurrentCountryWithTimeZone relies on this.
        actions.addAll(countryActions);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Continue starts disabled while no country is known; focusOnContinue enables it after a
        // choice.
        boolean continueEnabled = !TextUtils.isEmpty(presenter.getCurrentCountry());

        actions.add(new GuidedAction.Builder(getActivity())
                .enabled(continueEnabled)
                .title(R.string.setup_continue)
                .id(ACTION_ID_CONTINUE)
                .build());
        // Add a back button so users can navigate back to the previous step
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.setup_back)
                .id(ACTION_ID_BACK)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Time-zone clicks go to onSubGuidedActionClicked, so any other id here is a country
        // index.
        if (action.getId() == ACTION_ID_CONTINUE) {
            presenter.userChoseContinue();
        } else if (action.getId() == ACTION_ID_BACK) {
            presenter.userNavigateBack();
        } else {
            presenter.userSelectedCountry((int)action.getId());
        }
    }

    @Override
    public void expandAction(GuidedAction action, boolean modifyHistory) {
        super.expandAction(action, modifyHistory);

        // After expanding, the selection moves to the checked time zone. If none is checked, the
        // first zone is checked and its row redrawn, without telling the presenter.
        List<GuidedAction> subActions = action.getSubActions();

        boolean checked = false;
        for(GuidedAction subAction : subActions) {
            if(subAction.isChecked()) {
                getGuidedActionsStylist().getSubActionsGridView().setSelectedPosition(subActions.indexOf(subAction));
                checked = true;
                break;
            }
        }

        if(!checked) {
            // Expansion only happens for actions with sub-actions, so index 0 exists here.
            subActions.get(0).setChecked(true);
            getGuidedActionsStylist().getSubActionsGridView().getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // The zone's title is what gets stored as the time zone; returning true closes the
        // sub-action list.
        presenter.userSelectedTimeZone(action.getTitle().toString());
        return true;
    }

    @Override
    public void focusOnContinue() {
        // Continue is button index 0 because onCreateButtonActions adds it first; it is enabled
        // here when the first choice is made.
        GuidedAction continueAction = findButtonActionById(ACTION_ID_CONTINUE);
        if(!continueAction.isEnabled()) {
            continueAction.setEnabled(true);
            notifyButtonActionChanged(0);
        }
        // Posting delays the focus request until after the current work on the UI thread, such as
        // the item change above.
        getButtonActionItemView(0).post(() -> getButtonActionItemView(0).requestFocus());
    }

    @Override
    public void showPreviousSetupStep() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void setCurrentCountryWithTimeZone(String country, String timeZone) {
        for(GuidedAction action : getActions()) {
            if(action.getTitle().toString().equals(country)) {
                // The id doubles as the list position, because onCreateActions adds countries in
                // index order.
                setSelectedActionPosition((int)action.getId());
                if(action.hasSubActions()) {
                    // With a saved time zone, the country is checked when one of its zones
                    // matches; without one, its zone list is opened so the user can pick a zone.
                    if(timeZone != null) {
                        for(GuidedAction subAction : action.getSubActions()) {
                            if(subAction.getTitle().toString().equals(timeZone)) {
                                action.setChecked(true);
                            }
                        }
                    } else {
                        expandAction(action, false);
                    }
                }
                // Stops at the first country with a matching title.
                break;
            }
        }
    }

    @Override
    public void showSelectTunerStep(VBoxDeviceSetup deviceSetup) {
        add(getFragmentManager(), TunerSetupFragment.newInstance(deviceSetup));
    }

    @Override
    public void showChannelScanStep(VBoxDeviceSetup deviceSetup) {
        add(getFragmentManager(), ChannelScanFragment.newInstance(deviceSetup));
    }
}
