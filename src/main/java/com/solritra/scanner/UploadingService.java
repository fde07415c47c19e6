/*
 * Bound Android service that uploads the pending UploadQueueItem rows in title and chapter order,
 * keeping the CPU and Wi-Fi awake for the run. MediaScanner binds it, gets the instance through
 * LocalBinder and calls startUpload; cancelUpload sets isCanceled, which the loop checks before
 * each file. Each file is sent synchronously through uploadController, and the run ends by posting
 * a status event and calling onDestroy to release the locks.
 */
package com.solritra.scanner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.solritra.controller.UploadController;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.response.UploadAudiobookResponse;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.util.LibraryTask;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;

public class UploadingService
		extends Service {

	OttoBus bus;
	UploadController uploadController;
	LibraryTask libraryTask;
	LibraryDAO libraryDAO;
	LocalyticsReporter localyticsReporter;
	/**
	 * The file being sent, read by MediaScanner from another thread; null between runs, which
	 * tells the loop that its first file starts a new title.
	 */
	private UploadQueueItem currentUploadingItem;
	private boolean isCanceled;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private final IBinder myBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	/**
	 * Also called directly by startUpload and cancelUpload to end a run: it cancels "upload"
	 * tasks, releases each lock only if held, drops the current item and cancels the in-flight
	 * request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		BackgroundExecutor.cancelAll("upload", true);
		if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		currentUploadingItem = null;

		uploadController.cancelRequest();
		UploadingService.this.stopSelf();
	}


	/**
	 * The system does not restart the service after killing it; MediaScanner reaches it by
	 * binding.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	public void startUpload() {
		isCanceled = false;
		// Grab the wake lock so that we can upload in the background after the activity is finished
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
		}
		// Locks are created once per instance and acquired only when not already held, so a
		// repeated run does not stack acquisitions.
		if (!wakeLock.isHeld()) wakeLock.acquire();
		if (wifiLock == null) {
			// Grab the wifi lock so that the wifi doesn't go to sleep in the middle of an upload
			WifiManager manager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
		}
		if (!wifiLock.isHeld()) wifiLock.acquire();

		List<UploadQueueItem> uploadQueue =
				libraryDAO.getAll(UploadQueueItem.class, "is_uploaded", false, "audiobook_title ASC, chapter_number ASC");

		if (uploadQueue.size() > 0) {
			int totalAudiobooks = libraryDAO.getUploadQueueAudiobooksCount();
			int totalFilesForSelectedAudiobook = 0;
			int audiobookNumber = 0;
			int numberOfFilesUploading = 0;
			// Titles with a failed file: the drawer shows totalAudiobooks minus these.
			Set<String> failedAudiobooks = new HashSet<>();
			// Example with sorted titles A, A, B: audiobookNumber goes 1, 1, 2, sameBookAsPrevious
			// goes false, true, false, and the per-title file count is fetched for A and then for
			// B.
			for (BaseModel item : uploadQueue) {
				// Returning here skips the final status event; cancelUpload has already run
				// onDestroy.
				if (isCanceled) return;

				UploadQueueItem uploadQueueItem = (UploadQueueItem) item;
				boolean sameBookAsPrevious = false;
				// sameBookAsPrevious is true for every file after the first of a title, compared
				// ignoring case; files with no title (neither album nor title tag) go together. The
				// file count is recomputed only when the title changes.
				if (currentUploadingItem == null) {
					totalFilesForSelectedAudiobook = libraryDAO.getFileCountForQueuedAudiobookUpload(uploadQueueItem.getAudiobookTitle());
					audiobookNumber = 1;
				} else {
					if (currentUploadingItem.getAudiobookTitle() == null ? uploadQueueItem.getAudiobookTitle() == null
							: currentUploadingItem.getAudiobookTitle().equalsIgnoreCase(uploadQueueItem.getAudiobookTitle())) {
						sameBookAsPrevious = true;
					} else {
						audiobookNumber++;
						totalFilesForSelectedAudiobook = libraryDAO.getFileCountForQueuedAudiobookUpload(uploadQueueItem.getAudiobookTitle());
					}
				}

				currentUploadingItem = uploadQueueItem;

				String fileNameType = null;
				try {
					fileNameType = Utils.getExtension(new File(currentUploadingItem.getFilePath()));
					if (fileNameType == null) fileNameType = "Unknown file type";
					final UploadAudiobookResponse uploadAudiobookResponse =
							uploadController.uploadAudiobook(currentUploadingItem, sameBookAsPrevious, totalFilesForSelectedAudiobook, audiobookNumber, totalAudiobooks);
					// Success needs a response carrying a library audiobook; the row is then
					// marked uploaded, and the library refreshes once
					// getFileCountForQueuedAudiobookUpload reports 0 for the title.
					if (uploadAudiobookResponse != null && uploadAudiobookResponse.getLibraryAudiobook() != null) {
						uploadQueueItem.setUploaded(true);
						uploadQueueItem.save();
						if (libraryDAO.getFileCountForQueuedAudiobookUpload(uploadQueueItem.getAudiobookTitle()) == 0)  {
							libraryTask.refreshLibrary(false);
						}
						localyticsReporter.reportUploadComplete(null, fileNameType);
					} else {
						// A null response is reported as "Upload cancelled". Only INTERNAL_ERROR
						// deletes the row; any other failure leaves it pending for the next run.
						String responseText = "Upload cancelled";
						if (uploadAudiobookResponse != null && uploadAudiobookResponse.getResponseText() != null) {
							responseText = uploadAudiobookResponse.getResponseText().toString();
						}
						// Remove just this file from the queue
						if (uploadAudiobookResponse != null
								&& uploadAudiobookResponse.getResponseText() != null
								&& uploadAudiobookResponse.getResponseText().equals(ResponseText.INTERNAL_ERROR)) {
							uploadQueueItem.delete();
							libraryTask.refreshLibrary(false);
						}
						localyticsReporter.reportUploadComplete(responseText, fileNameType);
						failedAudiobooks.add(uploadQueueItem.getAudiobookTitle());
					}
				} catch (Exception e) {
					// An exception counts as a failure for the title but leaves its row pending.
					localyticsReporter.reportUploadComplete(e.getMessage(), fileNameType);
					e.printStackTrace();
					failedAudiobooks.add(uploadQueueItem.getAudiobookTitle());
				}
			}
			currentUploadingItem = null;
			// Reached with isCanceled set only when the cancel came after the last file's check.
			if (isCanceled) {
				updateStatusEvent(new UploadingStatusUpdateEvent(UploadingStatus.NO_STATUS, 0, 0, 0, 0));
			} else {
				updateStatusEvent(new UploadingStatusUpdateEvent(UploadingStatus.AUDIOBOOKS_UPLOADED, numberOfFilesUploading, totalAudiobooks, 0, failedAudiobooks.size()));
			}
			onDestroy();
		} else {
			updateStatusEvent(new UploadingStatusUpdateEvent(UploadingStatus.NO_STATUS, 0, 0, 0, 0));
			onDestroy();
		}
	}

	public UploadQueueItem getCurrentUploadingItem() {
		return currentUploadingItem;
	}

	public void updateStatusEvent(UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
		bus.post(uploadingStatusUpdateEvent);
	}

	public void cancelUpload() {
		isCanceled = true;
		onDestroy();
	}

	public class LocalBinder extends Binder {
		public UploadingService getService() {
			return UploadingService.this;
		}
	}

}
