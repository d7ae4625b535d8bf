/*
 * Shows a two-option hardware acceleration setting and connects it to a presenter through the
 * settings contract. The presenter field is set only by setPresenter, so the presenter built in
 * onCreate has to call it before onViewCreated runs. initViews routes row clicks to the presenter.
 * presenter.start() then lets the presenter report the current choice through
 * setEnableHardwareSupport or setDisableHardwareSupport, which switch the activated state of the
 * two check images.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.settings.player.internal.InternalPlayerSettingPresenter;
import com.zentevia.fragments.settings.player.internal.InternalPlayerSettingsContract;
import com.zentevia.media.VboxMediaManager;
import com.quanoto.R;

public class Settings_Player_HW_Acceleration extends BaseFragment implements InternalPlayerSettingsContract.View {

    public static final String TAG = Settings_Player_HW_Acceleration.class.getName();

    private InternalPlayerSettingsContract.Presenter presenter;

    private ImageView enableImg;
    private ImageView disableImg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the presenter
        new InternalPlayerSettingPresenter(this, VboxMediaManager.getInstance(), VBoxApp.getSettingsManager());
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        return mInflater.inflate(R.layout.settings_player_hw_acceleration, mContainer, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        initViews(v);

        // start comes after initViews so both images exist if the presenter reports the current
        // setting right away. Called earlier, the set methods would hit null image fields.
        presenter.start();
    }

    private void initViews(View view) {
        LinearLayout enableLayout = view.findViewById(R.id.settings_hw_acceleration_enable);
        LinearLayout disableLayout = view.findViewById(R.id.settings_hw_acceleration_disable);

        enableImg = view.findViewById(R.id.settings_hw_acceleration_enable_img);
        disableImg = view.findViewById(R.id.settings_hw_acceleration_disable_img);

        // Focus starts on the enable row whatever the stored setting is, so the D-pad always has a
        // starting point.
        enableLayout.requestFocus();

        enableLayout.setOnClickListener(v -> presenter.userChoseEnableHardwareSupport());
        disableLayout.setOnClickListener(v -> presenter.userChoseDisableHardwareSupport());
    }

    // Presenter
    @Override
    public void setPresenter(InternalPlayerSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setEnableHardwareSupport() {
        // These two methods are the only writers of the images' activated state, and each leaves
        // exactly one of the two images activated.
        disableImg.setActivated(false);
        enableImg.setActivated(true);
    }

    @Override
    public void setDisableHardwareSupport() {
        disableImg.setActivated(true);
        enableImg.setActivated(false);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent mKeyEvent) {
        // Consumes no keys, so every key is left to the caller.
        return false;
    }
}
