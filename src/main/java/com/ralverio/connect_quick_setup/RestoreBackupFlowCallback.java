/*
 * Asynchronous result callback for backup-restore flows, parameterized by flow type.
 */
package com.ralverio.connect_quick_setup;

interface RestoreBackupFlowCallback<T> {
    void onRestoreBackupAvailable(T flow, boolean isBackupAvailable);

    void onRestoreBackupComplete();

    void onRestoreBackupError(String errorMsg);
}
