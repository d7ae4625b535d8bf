/*
 * Guidance stylist that inflates the quick-setup step layout and keeps references to its extra
 * views: a step bar with four labeled states, a loading spinner, two scan progress bars with
 * percent labels and titles, and a path label. Fragments call its show and hide methods to switch
 * which indicators are visible, and its setter methods to update values. Each of those methods
 * uses views looked up in onCreateView, so they must run after the view has been created.
 */
package com.ralverio.connect_quick_setup;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;

import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * Guidance stylist for Quick Setup - gives the ability to add/show scan-progress information
 * <p>
 * Uses Xml layout for 'layout_quick_setup_step'
 */

public class SetupGuidanceStylist extends GuidanceStylist {

    /**
     * Step indicator whose states are labeled name, location, scan and recording, in that order.
     */
    private StateProgressBar stateProgressBar;
    private ProgressBar loadingProgressBar;
    /**
     * The first bar and label show channel scan progress and also the short EPG scan; the second
     * pair is used only for the full EPG scan.
     */
    private ProgressBar scanProgressBar;
    private TextView scanProgressText;
    private ProgressBar scanProgressBar2;
    private TextView scanProgressText2;
    private TextView pathTextView;
    private TextView scanProgressShortTitle;
    private TextView scanProgressFullTitle;

    @Override
    public int onProvideLayoutId() {
        return R.layout.layout_quick_setup_step;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, GuidanceStylist.Guidance guidance) {
        // The base stylist inflates the layout named by onProvideLayoutId and binds the standard
        // title views; the lookups below add this layout's extra views.
        View view = super.onCreateView(inflater, container, guidance);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.guidance_init_progress);
        pathTextView = (TextView) view.findViewById(R.id.guidance_recording_path);
        scanProgressShortTitle = (TextView) view.findViewById(R.id.guidance_progress_short);
        scanProgressBar = (ProgressBar) view.findViewById(R.id.guidance_progress);
        scanProgressText = (TextView) view.findViewById(R.id.guidance_progress_text);
        scanProgressFullTitle = (TextView) view.findViewById(R.id.guidance_progress_full);
        scanProgressBar2 = (ProgressBar) view.findViewById(R.id.guidance_progress2);
        scanProgressText2 = (TextView) view.findViewById(R.id.guidance_progress_text2);

        stateProgressBar = (StateProgressBar) view.findViewById(R.id.guidance_state_progress);

        stateProgressBar.setStateDescriptionSize(10);
        stateProgressBar.setStateDescriptionColor(Color.WHITE);
        stateProgressBar.setCurrentStateDescriptionColor(Color.WHITE);

        Resources res = view.getResources();
        // The four labels map in order onto the step bar's states, so their order must match the
        // state numbers passed to setProgressState.
        String[] descriptionData = {res.getString(R.string.setup_state_name)
                ,res.getString(R.string.setup_state_location)
                ,res.getString(R.string.setup_state_scan)
                ,res.getString(R.string.setup_state_recording)};
        stateProgressBar.setStateDescriptionData(descriptionData);

        return view;
    }


    public void showChannelScanProgress() {
        // INVISIBLE keeps the hidden views' space, so switching indicators does not move the rest
        // of the panel.
        loadingProgressBar.setVisibility(View.INVISIBLE);
        scanProgressBar.setVisibility(View.VISIBLE);
        scanProgressText.setVisibility(View.VISIBLE);
        // Channel scans use only the first bar, so the second pair is hidden.
        scanProgressBar2.setVisibility(View.INVISIBLE);
        scanProgressText2.setVisibility(View.INVISIBLE);
    }


    public void showEpgScanProgress() {
        loadingProgressBar.setVisibility(View.INVISIBLE);
        // An EPG scan shows both titled bars, one for each scan.
        scanProgressFullTitle.setVisibility(View.VISIBLE);
        scanProgressShortTitle.setVisibility(View.VISIBLE);
        scanProgressBar.setVisibility(View.VISIBLE);
        scanProgressText.setVisibility(View.VISIBLE);
        scanProgressBar2.setVisibility(View.VISIBLE);
        scanProgressText2.setVisibility(View.VISIBLE);
    }

    public void showLoadingProgress() {
        // Shows only the spinner and hides both scan bars with their labels; the scan titles are
        // left as they are.
        loadingProgressBar.setVisibility(View.VISIBLE);
        scanProgressBar.setVisibility(View.INVISIBLE);
        scanProgressText.setVisibility(View.INVISIBLE);
        scanProgressBar2.setVisibility(View.INVISIBLE);
        scanProgressText2.setVisibility(View.INVISIBLE);
    }

    public void hideLoadingProgress() {
        loadingProgressBar.setVisibility(View.INVISIBLE);
    }

    public void setProgressState(int stateNumber, boolean animateToCurrentState, boolean checkStateCompleted) {
        stateProgressBar.setVisibility(View.VISIBLE);
        stateProgressBar.enableAnimationToCurrentState(animateToCurrentState);
        // stateNumber is a zero-based index into the enum's constants, so 0 selects the first
        // state; an index past the last constant throws ArrayIndexOutOfBoundsException.
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[stateNumber]);
        // With true, the current state is drawn as finished instead of only being marked.
        stateProgressBar.checkStateCompleted(checkStateCompleted);
    }

    public void setProgressStateComplete() {
        stateProgressBar.setVisibility(View.VISIBLE);
        // Marks all states done regardless of the current state number.
        stateProgressBar.setAllStatesCompleted(true);
    }

    public void setChannelScanProgress(int percentage) {
        // setProgress with animation exists only from API 24 (N); older releases jump straight to
        // the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scanProgressBar.setProgress(percentage, true);
        } else {
            scanProgressBar.setProgress(percentage);
        }
        // The label gets the raw number plus a percent sign, e.g. 42 gives "42%".
        scanProgressText.setText(percentage + "%");
    }

    public void setShortEpgScanProgress(int percentage) {
        // Drives the same first bar and label as the channel scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scanProgressBar.setProgress(percentage, true);
        } else {
            scanProgressBar.setProgress(percentage);
        }
        scanProgressText.setText(percentage + "%");
    }

    public void setFullEpgScanProgress(int percentage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the second bar and label change, so the short and full EPG scans can advance
            // separately.
            scanProgressBar2.setProgress(percentage, true);
        } else {
            scanProgressBar2.setProgress(percentage);
        }
        scanProgressText2.setText(percentage + "%");
    }


    public void setPathText(String pathText) {
        pathTextView.setText(pathText);
    }
}
