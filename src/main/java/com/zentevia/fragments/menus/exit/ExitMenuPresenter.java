/*
 * The exit menu's logic reads the idle timeout in start and restarts it on user interaction or a
 * cancelled dialog. It stops the timer before any action. Standby first checks for a running
 * recording: if one exists, the view shows the recording warning; otherwise it shows the standby
 * dialog. A confirmation from either dialog asks the device manager to enter standby, and the app
 * exits only when the callback's response is null.
 */
package com.zentevia.fragments.menus.exit;

import com.zentevia.managers.ProgramManager;
import com.zentevia.managers.SettingsManager;
import com.ralverio.connect.VBoxConnect;

public class ExitMenuPresenter implements ExitMenuContract.Presenter {

    private ExitMenuContract.View view;
    private SettingsManager settingsManager;
    private int timeoutMs;
    private ProgramManager programManager;

    public ExitMenuPresenter(ExitMenuContract.View view, SettingsManager settingsManager, ProgramManager programManager) {
        this.view = view;
        this.settingsManager = settingsManager;
        this.programManager = programManager;

        // Registers itself with the view, so building the presenter is what wires the fragment's
        // presenter field.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        timeoutMs = settingsManager.getTimeoutInMillis();
        resetTimeout();
    }

    @Override
    public void onTimeoutReached() {
        view.showMainMenu();
    }

    @Override
    public void onUserInteraction() {
        resetTimeout();
    }

    @Override
    public void onExitClicked() {
        view.stopTimeout();
        view.exitApplication();
    }

    @Override
    public void onBackPressed() {
        view.stopTimeout();
        view.showMainMenu();
    }

    @Override
    public void onStandByClicked() {
        view.stopTimeout();
        if (programManager.getCurrentRecordingProgram() != null) {
            view.showIsRecordingDialog();
        } else {
            view.showStandbyDialog();
        }
    }

    @Override
    public void onStandbyConfirmed() {
        view.stopTimeout();
        VBoxConnect.getDeviceManager().enterStandbyMode((response, rawResponse) -> {
            // Only a null response leads to exit. Any other response leaves the menu open with its
            // timer stopped.
            if (response == null) {
                view.exitApplication();
            }
        });
    }

    @Override
    public void onStandbyDialogCanceled() {
        resetTimeout();
    }

    private void resetTimeout() {
        // A timeout of zero or less disables the idle close, and the view's timer handler is then
        // never created.
        if (timeoutMs > 0) {
            view.resetTimeout(timeoutMs);
        }
    }
}
