/*
 * Asks the device manager for external media status as soon as it is constructed, and reports back
 * once through the callback. On success it passes a null status, a low-space flag and a formatted
 * free-space string. On failure it passes the error status, false and null.
 */
package com.zentevia.managers;

import com.zentevia.utils.UtilsFormat;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.ExternalMediaStatus;
import com.ralverio.connect.model.Status;

public class ExternalStorageCheck {
	private static final int MIN_STORAGE_WARNING_GB = 5000;

	public ExternalStorageCheck(Callback callback) {
		VBoxConnect.getDeviceManager().queryExternalMediaStatus((ralveRioStatus, externalMediaStatus) -> {
			if (ralveRioStatus == null) {
				String availableSpace = UtilsFormat.formatExternalStorageSize(Long.valueOf(externalMediaStatus.getFreeMem()));
				callback.onExternalStorageCheckResult(null, shouldShowStorageWarning(externalMediaStatus), availableSpace);
			} else {
				callback.onExternalStorageCheckResult(ralveRioStatus, false, null);
			}
		});
	}

	/**
	 * True when the reported free value is at or below the threshold constant.
	 */
	private boolean shouldShowStorageWarning(ExternalMediaStatus externalMediaStatus) {
		int freeMemoryGb = Integer.valueOf(externalMediaStatus.getFreeMem());

		return (freeMemoryGb <= MIN_STORAGE_WARNING_GB);
	}

	public interface Callback {
		void onExternalStorageCheckResult(Status status, boolean freeSpaceLow, String freeSpaceMb);
	}
}
