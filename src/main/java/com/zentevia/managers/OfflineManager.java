/*
 * Downloads recordings with the Android DownloadManager into Downloads/vbox/ and lists what is
 * stored there. Each file name encodes the title (or channel), start and stop joined by "__", plus
 * ".mpg", and getOfflineRecords parses names back into Record objects. downloadMap tracks
 * in-flight downloads by id; the broadcast receiver removes entries on completion and reports to
 * the listeners. addListener must be called first, because the permission checks and download
 * callbacks use the listener without a null check.
 */
package com.zentevia.managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;

import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
	private static final String TAG = OfflineManager.class.getName();

	private static final boolean DEBUG = true;
	private static final String FILE_TYPE_MPG = ".mpg";
	private static final String VBOX_DOWNLOAD_FOLDER = "/vbox/";
	private static final String DIVIDER = "__";
	private static OfflineManager instance;
	private DownloadManager downloadManager;
	/**
	 * Maps each enqueued download id, cast to int, to its file name without folder or extension.
	 * An entry lives from enqueue until the completion broadcast.
	 */
	private SparseArray<String> downloadMap;
	private Listener listener;
	private DownloadCompleteListener downloadCompleteListener;
	private Record recordToDownload;

	private OfflineManager(Context context) {
		downloadMap = new SparseArray<>();

		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		context.registerReceiver(downloadCompleteReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public static OfflineManager getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineManager(context);
		}

		return instance;
	}

	public void addListener(Listener listener) {
		this.listener = listener;
	}

	public void addCompleteListener(DownloadCompleteListener listener) {
		this.downloadCompleteListener = listener;
	}

	/**
	 * While downloads are still pending, the receiver stays registered so that their completion
	 * still clears the map. The instance is dropped either way, so the next getInstance builds a
	 * new one and registers another receiver.
	 */
	public void destroy(Context context) {
		listener = null;
		downloadCompleteListener = null;

		if (downloadMap.size() == 0) {
			try {
				context.unregisterReceiver(downloadCompleteReceiver);
			} catch (IllegalArgumentException e) {
				//receiver not registered
			}

			downloadMap.clear();
			downloadManager = null;
		}

		instance = null;
	}

	public boolean hasOfflineRecords() {
		// On Android M and later, a missing write permission is reported as no records.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!listener.checkExternalWritePermission())
				return false;

		}

		File vboxFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), VBOX_DOWNLOAD_FOLDER);

		// True when the folder exists, can be listed and is not empty.
		File[] files = vboxFolder.listFiles();
		return files != null && files.length > 0;
	}

	public List<Record> getOfflineRecords() {
		List<Record> result = new ArrayList<>();

		File vboxFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), VBOX_DOWNLOAD_FOLDER);
		File[] files = vboxFolder.listFiles();

		if (!(files == null)) {
			for (File file : files) {
				Record record = new Record();

				// The extension is stripped and the name is split on "__"; only names with exactly
				// three parts are kept. For example, "News__1000__2000.mpg" gives channel "News",
				// start 1000 and stop 2000. A title containing "__" produces more parts, so the
				// file is skipped; non-numeric times make Long.valueOf throw.
				String filename = file.getName().replace(FILE_TYPE_MPG, "");

				record.mState = "Download complete";

				// A file whose name matches a pending download is still being written, so it is
				// marked Downloading.
				for (int i = 0; i < downloadMap.size(); i++) {
					if (downloadMap.valueAt(i).equals(filename)) {
						record.mState = "Downloading";
						break;
					}
				}

				String[] dataArray = filename.split(DIVIDER);

				if (dataArray.length == 3) {
					// The first part is stored as the channel name even when generateFilename used
					// the title.
					record.mChanName = dataArray[0];
					record.mStart = Long.valueOf(dataArray[1]);
					record.mStop = Long.valueOf(dataArray[2]);
					record.mURL = "file://" + Uri.decode(file.getAbsoluteFile().toString());

					result.add(record);
				}
			}
		}

		return result;
	}

	public boolean deleteRecord(Record record) {
		// The name is rebuilt from the record, so its title, channel, start and stop must match
		// the values used for the download. Returns false when the file is absent or cannot be
		// deleted.
		String filename = VBOX_DOWNLOAD_FOLDER + generateFilename(record) + FILE_TYPE_MPG;

		File mpgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

		return mpgFile.exists() && mpgFile.delete();
	}

	public void downloadRecord(Record record) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (listener.checkExternalWritePermission()) {
				startDownload(record);
			} else {
				listener.requestExternalWritePermission();
				// Kept so that onExternalPermissionGranted can start this download once permission
				// is granted.
				recordToDownload = record;
			}
		} else {
			startDownload(record);
		}
	}

	public void onExternalPermissionGranted() {
		if(recordToDownload != null) {
			startDownload(recordToDownload);
		}
	}

	private void startDownload(Record record) {
		String filename = generateFilename(record);

		// Substring match against every stored file URL, including files still downloading.
		if (doesFileAlreadyExists(filename)) {
			listener.onOfflineFileAlreadyExists();
			return;
		}

		Uri uri = Uri.parse(record.mURL);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDescription("Downloading offline media");
		request.setTitle("VBox media download");

		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.allowScanningByMediaScanner();

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, VBOX_DOWNLOAD_FOLDER + filename + FILE_TYPE_MPG);

		long downloadId = downloadManager.enqueue(request);

		// Registering the id lets the receiver recognise this download and lets getOfflineRecords
		// mark it Downloading.
		downloadMap.put((int) downloadId, filename);

		listener.onDownloadStarted(record.mTitle);
	}

	private boolean doesFileAlreadyExists(String filename) {
		List<Record> records = getOfflineRecords();

		for (Record record : records) {
			if (record.mURL.contains(filename)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Falls back to the channel name when there is no title. For example, channel "News", start
	 * 100 and stop 200 give "News__100__200".
	 */
	private String generateFilename(Record record) {
		String title = record.mTitle;

		if (title == null) {
			title = record.mChanName;
		}

		return title
				.concat(DIVIDER + record.mStart + DIVIDER + record.mStop);
	}

	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// Broadcasts for downloads not started here, or without an id (-1), find no map entry
			// and are ignored.
			if (downloadMap.get((int) downloadId, null) != null) {
				Logger.d(TAG, "downloadCompleteReceiver, removing download from map: " + downloadId);

				downloadMap.remove((int) downloadId);

				Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

				if (listener != null) {
					// A null URI is treated as a canceled or failed download.
					if (uri != null) {
						listener.onDownloadCompleted();
						if(downloadCompleteListener != null) {
							downloadCompleteListener.onDownloadCompleted();
						}
					} else {
						listener.onDownloadCanceled();
					}
				} else {
					// With no listener left, the receiver unregisters itself once the last pending
					// download finishes, completing what destroy deferred.
					if (downloadMap.size() == 0) {
						Logger.d(TAG, "downloadCompleteReceiver, downloadMap is empty - unregister receiver");
						context.unregisterReceiver(this);
					}
				}
			}
		}
	};

	public interface Listener {
		void onDownloadStarted(String title);

		void onDownloadCompleted();

		void onDownloadCanceled();

		boolean checkExternalWritePermission();

		void requestExternalWritePermission();

		void onOfflineFileAlreadyExists();
	}

	public interface DownloadCompleteListener {
		void onDownloadCompleted();
	}
}
