/*
 * Callback interface that receives a single UpdateResult through onUpdateResult.
 */
package com.ralverio.connect.interfaces;

import com.ralverio.connect.common.update.UpdateResult;

public interface OneTimeUpdateResultListener {
    void onUpdateResult(UpdateResult updateResult);
}
