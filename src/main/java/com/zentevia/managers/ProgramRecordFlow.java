/*
 * Runs one record request in two stages: an external storage check first, then the schedule call
 * through ProgramManager. A low-storage result pauses the flow and hands the flow object to the
 * callback, which may resume it with ignoreLowStorageWarningAndRecord. The program is kept in a
 * field so the resume call needs no argument. Success and failure both reach onRecordResult, where
 * null means success.
 */
package com.zentevia.managers;

import com.zentevia.interfaces.MethodInterface;
import com.zentevia.objects.Program;
import com.zentevia.objects.VBoxObject;

public class ProgramRecordFlow {

    private Callback callback;
    private Program program;

    public interface Callback {
        void onLowExternalStorageWarning(ProgramRecordFlow flow, String path);
        void onRecordResult(VBoxObject error);
    }

    public ProgramRecordFlow(Callback callback) {
        this.callback = callback;
    }

    /**
     * A null status means the check succeeded; a non-null status is turned into a VBoxObject
     * error.
     */
    public void checkStorageAndRecord(Program program) {
        this.program = program;
        new ExternalStorageCheck((status, lowStorage, path) -> {
            if (status == null) {
                if (lowStorage) {
                    callback.onLowExternalStorageWarning(this, path);
                } else {
                    recordProgram(this.program);
                }
            } else {
                callback.onRecordResult(VBoxObject.createError(status.getErrorCode(), status.getDescription()));
            }
        });
    }

    private void recordProgram(Program program) {
        ProgramManager.getInstance().recordProgram(program, new MethodInterface() {
            @Override
            public void onDataReceived(Object data) {
                callback.onRecordResult(null);
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onRecordResult(error);
            }
        });
    }

    /**
     * Must follow checkStorageAndRecord, which sets the program; otherwise a null program is
     * passed on.
     */
    public void ignoreLowStorageWarningAndRecord() {
        recordProgram(program);
    }
}
