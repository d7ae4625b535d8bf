/*
 * Shows three player rows (internal, native and ExoPlayer) and hands the user's choices to a
 * presenter built in onCreate from the media manager and the user settings. Row clicks and key
 * presses call presenter methods. The presenter calls back into this view to mark the selected
 * row, show or hide the closed-caption row, and open the hardware-acceleration screen.
 * presenter.start() is called only after the views and the acceleration fragment are set up, which
 * these callbacks use. Opening the acceleration screen hides this fragment and adds the other one
 * under the back-stack name "player", and removeInternalSettings reverses both steps.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.fragment.app.FragmentManager;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.settings.player.PlayerSettingsContract;
import com.zentevia.fragments.settings.player.PlayerSettingsPresenter;
import com.zentevia.media.VboxMediaManager;
import com.quanoto.R;

public class Settings_Player extends BaseFragment implements PlayerSettingsContract.View, View.OnClickListener {
    public static final String TAG = Settings_Player.class.getSimpleName();

    private RelativeLayout internalPlayer;
    private RelativeLayout exoPlayer;

    /**
     * The image currently activated as the selection mark, or null until the first selection
     * callback; each callback clears it before activating its own image, so one image at most is
     * marked.
     */
    private ImageView checkedItem;
    private ImageView imgNative;
    private ImageView imgInternal;
    private ImageView imgExoPlayer;

    private PlayerSettingsContract.Presenter presenter;
    private FragmentManager fragmentManager;
    /**
     * Created anew on each view creation and reused for every opening of the acceleration screen;
     * its isVisible() tells onKeyPressed whether that screen is showing.
     */
    private Settings_Player_HW_Acceleration internalPlayerSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PlayerSettingsPresenter(this, VboxMediaManager.getInstance(), VBoxApp.getSettingsManager().getUserSettings());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        fragmentManager = getFragmentManager();
        internalPlayerSettings = new Settings_Player_HW_Acceleration();

        presenter.start();
    }

    private void initViews(View view) {
        RelativeLayout nativePlayer = (RelativeLayout) view.findViewById(R.id.settings_player_native);
        exoPlayer = (RelativeLayout) view.findViewById(R.id.settings_player_exoplayer);
        internalPlayer = (RelativeLayout) view.findViewById(R.id.settings_player_internal);

        // These links make up and down wrap around the three rows: down runs internal, native,
        // ExoPlayer and back to internal, and up runs in reverse.
        internalPlayer.setNextFocusUpId(R.id.settings_player_exoplayer);
        internalPlayer.setNextFocusDownId(R.id.settings_player_native);

        nativePlayer.setNextFocusUpId(R.id.settings_player_internal);
        nativePlayer.setNextFocusDownId(R.id.settings_player_exoplayer);

        exoPlayer.setNextFocusUpId(R.id.settings_player_native);
        exoPlayer.setNextFocusDownId(R.id.settings_player_internal);

        imgInternal = (ImageView) view.findViewById(R.id.settings_player_img_internal);
        imgNative = (ImageView) view.findViewById(R.id.settings_player_img_native);
        imgExoPlayer = (ImageView) view.findViewById(R.id.settings_player_img_exoplayer);

        internalPlayer.setOnClickListener(this);
        nativePlayer.setOnClickListener(this);
        exoPlayer.setOnClickListener(this);
    }

    @Override
    public void setPresenter(PlayerSettingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setInternalPlayerSelection() {
        if (checkedItem != null)
            checkedItem.setActivated(false);

        checkedItem = imgInternal;
        checkedItem.setActivated(true);
    }

    @Override
    public void setNativePlayerSelection() {
        if (checkedItem != null)
            checkedItem.setActivated(false);

        checkedItem = imgNative;
        checkedItem.setActivated(true);
    }

    @Override
    public void setExoPlayerPlayerSelection() {
        if (checkedItem != null)
            checkedItem.setActivated(false);

        checkedItem = imgExoPlayer;
        checkedItem.setActivated(true);
    }

    @Override
    public void showInternalHwAccelerationScreen() {
        // The hide is committed without addToBackStack, so popping "player" does not reverse it;
        // removeInternalSettings shows this fragment again explicitly.
        fragmentManager.beginTransaction().hide(this).commit();

        fragmentManager.beginTransaction()
                .addToBackStack("player")
                .add(R.id.frame_settings_details, internalPlayerSettings, Settings_Player_HW_Acceleration.TAG)
                .commit();
    }

    @Override
    public void showExoPlayerClosedCaptionSupport(boolean isSupported) {
        // With the caption row showing, down from ExoPlayer leads into it instead of wrapping to
        // the internal row; hideExoPlayerClosedCaptionSupport restores the wrap.
        exoPlayer.setNextFocusDownId(R.id.settings_player_exoplayer_closed_caption);

        View layout = getView().findViewById(R.id.settings_player_exoplayer_closed_caption);
        layout.setVisibility(View.VISIBLE);

        final Switch switchOnOff = (Switch) getView().findViewById(R.id.switch_exoplayer_closed_caption);
        switchOnOff.setChecked(isSupported);
        // The presenter is told 300 ms after each change, through the switch's own message queue,
        // using the checked value captured at that change.
        switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            buttonView.postDelayed(() -> {
                if (isChecked){
                    presenter.userChoseEnableExoPlayerClosedCaptionSupport();
                } else {
                    presenter.userChoseDisableExoPlayerClosedCaptionSupport();
                }
            }, 300);
        });

        // Clicking anywhere on the row toggles the switch, which fires the listener above.
        layout.setOnClickListener(view -> switchOnOff.toggle());
    }

    @Override
    public void hideExoPlayerClosedCaptionSupport() {
        exoPlayer.setNextFocusDownId(R.id.settings_player_internal);

        View layout = getView().findViewById(R.id.settings_player_exoplayer_closed_caption);
        layout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Back and Left close the acceleration screen when it is showing and are consumed;
                // otherwise false passes them on.
                if (internalPlayerSettings.isVisible()){
                    removeInternalSettings();
                    return true;
                }
                return false;

            // Right chooses the internal player only when its row has focus, but it is consumed
            // either way, so it never moves focus on this screen.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (internalPlayer.isFocused())
                    presenter.userChoseInternalPlayer();
                return true;
        }
        return false;
    }

    private void removeInternalSettings() {
        fragmentManager.popBackStack("player", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().show(this).commit();
        // commit() applies its transaction asynchronously, so focus is requested 50 ms later and
        // only if this fragment is visible by then.
        internalPlayer.postDelayed(() -> {
            if (isVisible())
                internalPlayer.requestFocus();
        }, 50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_player_exoplayer:
                presenter.userChoseExoPlayer();
                break;
            case R.id.settings_player_internal:
                presenter.userChoseInternalPlayer();
                break;
            case R.id.settings_player_native:
                presenter.userChoseNativePlayer();
                break;
        }
    }
}
