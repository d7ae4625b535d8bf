/*
 * Shows the program guide settings screen and hands each user action to
 * SettingsProgramGuidePresenter. The presenter is built in onCreate from the app's settings
 * manager, and the view binding is inflated in onCreateView. onViewCreated wires the duration and
 * sync rows and then calls start(), which fills in the duration and begins relaying sync progress.
 * A duration pick comes back from a single-choice list dialog as a position.
 */
package com.zentevia.fragments.settings.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.quanoto.R;
import com.quanoto.databinding.SettingsProgramGuideBinding;

public class SettingsProgramGuideFragment extends BaseFragment implements SettingsProgramGuideContract.View {
    private SettingsProgramGuidePresenter presenter;
    private SettingsProgramGuideBinding binding;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the view exists; the presenter's constructor only stores references and
        // first touches the view in start(), which runs after the binding is set.
        presenter = new SettingsProgramGuidePresenter(this, VBoxApp.getSettingsManager());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SettingsProgramGuideBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.settingsDisplayGuideDuration.setOnClickListener(v -> presenter.userSelectedGuideDuration());

        binding.tvSyncEpgLayout.setOnClickListener(v -> presenter.userSelectedSyncEpg());

        // Called last, so the binding is ready when the presenter writes the duration text.
        presenter.start();
    }

    @Override
    public void setGuideDuration(int duration) {
        // The string resource is used as a format pattern filled with the day count, for example 3
        // for a three-day guide.
        binding.settingsDisplayDurationText.setText(String.format(getString(R.string.guide_duration_n_days), duration));
    }

    @Override
    public void showSyncProgress(boolean isSyncing) {
        // Unlike setGuideDuration, this checks for a missing binding, because sync updates arrive
        // from a listener rather than from a user tap.
        if (binding != null) {
            binding.tvSyncEpgProgress.setVisibility(isSyncing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showGuideDurationDialog(String[] durations, int currentDuration) {
        // Builds a single-choice list with currentDuration preselected. The chosen row's position
        // goes back to the presenter, which looks it up in the same durations array.
        new VBoxDialog.Builder(this)
                .useListWithChoice()
                .withListItems(durations, currentDuration)
                .withItemListener((parent, view, position, id) -> presenter.userPickedGuideDuration(position))
                .create();
    }
}
