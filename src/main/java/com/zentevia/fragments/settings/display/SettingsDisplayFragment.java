/*
 * Shows the display settings list and opens each detail setting as a fragment on top of it. Clicks
 * and right-arrow presses go to the presenter, which calls back into the show methods. Each show
 * method hides this list, records the new fragment in currentFragment and adds it to the details
 * frame under the back-stack name "settings_detail". The list comes back either on back/left keys
 * or when the lifecycle callback sees the current detail's view destroyed. Both paths make the
 * list visible, refresh values through presenter.start() and refocus the row that was opened.
 */
package com.zentevia.fragments.settings.display;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.settings.Settings_General_Channel_Order;
import com.zentevia.fragments.settings.Settings_General_Timeout;
import com.zentevia.fragments.settings.Settings_Language;
import com.quanoto.R;
import com.quanoto.databinding.SettingsDisplayBinding;

public class SettingsDisplayFragment extends BaseFragment implements SettingsDisplayContract.View {

    private SettingsDisplayBinding binding;
    private SettingsDisplayPresenter presenter;
    private FragmentManager fragmentManager;
    /**
     * The detail fragment now shown over this list, or null while the list itself is active; it
     * gates back/left handling and picks the row to refocus.
     */
    private Fragment currentFragment;

    /**
     * Catches a detail screen being removed by a path other than onKeyPressed. Because
     * onKeyPressed clears currentFragment first, the later view destruction no longer matches and
     * the return steps do not run twice.
     */
    private FragmentManager.FragmentLifecycleCallbacks cb = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            if (f == currentFragment) {
                onReturnFromChildSetting();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SettingsDisplayPresenter(this, VBoxApp.getSettingsManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsDisplayBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.start();

        binding.settingsDisplayChannelOrder.setOnClickListener(v -> presenter.userSelectedChannelOrder());
        binding.settingsDisplayTimeout.setOnClickListener(v -> presenter.userSelectedTimeout());
        binding.settingsDisplayLanguage.setOnClickListener(v -> presenter.userSelectedLanguage());

        fragmentManager = getFragmentManager();
        // Registered on the same manager the detail fragments are added to, with recursive set so
        // nested fragments are reported too; onDestroyView unregisters it.
        fragmentManager.registerFragmentLifecycleCallbacks(cb, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        fragmentManager.unregisterFragmentLifecycleCallbacks(cb);
        binding = null;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
        // Right arrow opens the detail for whichever row has focus, but the event is still
        // reported as unhandled because the method returns false below.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (binding.settingsDisplayTimeout.isFocused()) {
                presenter.userSelectedTimeout();
            } else if (binding.settingsDisplayChannelOrder.isFocused()) {
                presenter.userSelectedChannelOrder();
            } else if (binding.settingsDisplayLanguage.isFocused()) {
                presenter.userSelectedLanguage();
            }
        }
        // Back or left is consumed only while a detail screen is open; otherwise returning false
        // leaves the key to other handlers.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                && currentFragment != null) {
            removeChildSetting();
            // Called directly because popBackStack runs asynchronously; clearing currentFragment
            // here also keeps the lifecycle callback from repeating the work.
            onReturnFromChildSetting();
            return true;
        }

        return false;
    }

    private void onReturnFromChildSetting() {
        binding.getRoot().setVisibility(View.VISIBLE);

        presenter.start();
        // Reads the class before currentFragment is cleared on the next line. A name matching
        // neither the timeout TAG nor the channel-order TAG falls through to the language row.
        setRetuningSettingFocus(currentFragment.getClass().getSimpleName());
        currentFragment = null;
    }

    private void setRetuningSettingFocus(String fromTag) {
        if (Settings_General_Timeout.TAG.equals(fromTag)) {
            binding.settingsDisplayTimeout.requestFocus();
        } else if (Settings_General_Channel_Order.TAG.equals(fromTag)) {
            binding.settingsDisplayChannelOrder.requestFocus();
        } else {
            binding.settingsDisplayLanguage.requestFocus();
        }
    }

    private void removeChildSetting() {
        // Pops the detail entry and anything above it, since every detail is added under this same
        // back-stack name.
        getFragmentManager().popBackStack("settings_detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void setTimeout(int timeoutInSeconds) {
        // Zero shows the disabled text; any other value is shown as the bare number, e.g. 5
        // becomes "5".
        if (timeoutInSeconds == 0) {
            binding.settingsDisplayTimeoutText.setText(getString(R.string.settings_general_timeout_disabled_text));
        } else {
            binding.settingsDisplayTimeoutText.setText(String.valueOf(timeoutInSeconds));
        }
    }

    @Override
    public void setChannelOrder(boolean orderByLcn) {
        binding.settingsDisplayChannelOrderText.setText(orderByLcn ? "By LCN" : "By Channel Index");
    }

    @Override
    public void showLanguageSetting() {
        // INVISIBLE hides the list but keeps its layout space while the detail is drawn in
        // frame_settings_details.
        binding.getRoot().setVisibility(View.INVISIBLE);

        currentFragment = new Settings_Language();
        fragmentManager.beginTransaction()
                       .addToBackStack("settings_detail")
                       .add(R.id.frame_settings_details, currentFragment, Settings_Language.TAG)
                       .commit();
    }

    @Override
    public void showSelectTimeout() {
        binding.getRoot().setVisibility(View.INVISIBLE);

        currentFragment = new Settings_General_Timeout();
        fragmentManager.beginTransaction()
                       .addToBackStack("settings_detail")
                       .add(R.id.frame_settings_details, currentFragment, Settings_General_Timeout.TAG)
                       .commit();
    }

    @Override
    public void showSelectChannelOrder() {
        binding.getRoot().setVisibility(View.INVISIBLE);

        currentFragment = new Settings_General_Channel_Order();
        fragmentManager.beginTransaction()
                       .addToBackStack("settings_detail")
                       .add(R.id.frame_settings_details,
                            currentFragment,
                            Settings_General_Channel_Order.TAG)
                       .commit();
    }
}
