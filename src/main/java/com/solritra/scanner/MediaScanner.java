/*
 * Finds audiobook-like .mp3 and .m4b files through the MediaStore, records each new one as a
 * pending UploadQueueItem row keyed by MD5, and binds UploadingService to upload the pending rows.
 * scanForAudiobooks fills validFiles and hands off to createUploadingQueue, which either calls
 * startUploadingService or posts the finished events. The isRunning and isCanceled flags are
 * shared by these steps and by the two bus handlers.
 */
package com.solritra.scanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.solritra.R;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudiobookScanResult;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.MD5;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

import static com.solritra.persistence.model.enumeration.UploadingStatus.AUDIOBOOKS_UPLOADED;
import static com.solritra.persistence.model.enumeration.UploadingStatus.NO_STATUS;
import static com.solritra.persistence.model.enumeration.UploadingStatus.SCANNING;

public class MediaScanner {

	/**
	 * Tried on the lower-cased genre tag; \b keeps each word whole, so "spoken word; audiobook"
	 * matches and "audiobookish" does not.
	 */
	private static final String GENRE_REGEX = ".*\\b(audiobooks|audiobook|speech|101)\\b.*";
	public OttoBus bus;
	public LibraryDAO libraryDAO;
	public LocalyticsReporter localyticsReporter;
	Context context;
	/**
	 * Tested after each cursor row, so a cancel stops the scan loop and skips queue creation.
	 */
	private boolean isCanceled;
	/**
	 * Rebuilt by every scan and read by createUploadingQueue, which must run after the scan has
	 * filled it.
	 */
	private ArrayList<UploadQueueItem> validFiles;
	private UploadingService uploadingService;
	private boolean isBinded;
	private boolean isRunning;
	private UploadingStatusUpdateEvent currentUploadStatus = new UploadingStatusUpdateEvent(UploadingStatus.NO_STATUS, 0, 0, 0, 0);
	/**
	 * Kept so the same binding can be unbound on cancel or before a new bind; null after a cancel.
	 */
	private ServiceConnection serviceConnection;

	public void setUp() {
		bus.register(this);
	}

	public void notifyScanUpdate(UploadingStatus uploadingStatus) {
		currentUploadStatus = new UploadingStatusUpdateEvent(uploadingStatus, 0, 0, 0, 0);
		bus.post(currentUploadStatus);
	}

	public void notifyScanFinished() {
		bus.post(new AudiobookScanResult());
	}

	public void showError(String errorMessage) {
		Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public UploadQueueItem getCurrentUploadingItem() {
		return uploadingService != null ? uploadingService.getCurrentUploadingItem() : null;
	}

	/**
	 * Cancels queued scan tasks by their "scan" id, interrupting a running one, and cancels the
	 * service's upload. Queue rows survive unless isNetworkProblem is true, when
	 * deleteAllUploadQueueItems removes them.
	 */
	public void cancelScanAndUpload(boolean isNetworkProblem) {
		notifyScanUpdate(UploadingStatus.NO_STATUS);
		isRunning = false;
		isCanceled = true;
		BackgroundExecutor.cancelAll("scan", true);
		// isBinded is set only in onServiceConnected, so the upload is cancelled only once the
		// service has connected. A bind still pending is released as well.
		if (isBinded) {
			uploadingService.cancelUpload();
		}
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			// Nulling it keeps startUploadingService from unbinding this same connection a second
			// time.
			serviceConnection = null;
			isBinded = false;
		}
		if (isNetworkProblem) {
			libraryDAO.deleteAllUploadQueueItems();
		}
	}

	public UploadingStatusUpdateEvent getCurrentUploadStatus() {
		return currentUploadStatus;
	}

	public void setCurrentUploadStatus(UploadingStatusUpdateEvent currentUploadStatus) {
		this.currentUploadStatus = currentUploadStatus;
	}

	/**
	 * CONNECTED resumes any pending queue unless a run is already in progress; every other status
	 * cancels the run while keeping the queued rows.
	 */
	@Subscribe
	public void onConnectionChanged(ConnectionChangedEvent event) {
		if (event.getStatus() == ConnectionChangedEvent.Status.CONNECTED) {
			if (!isRunning)
				startUploadingService();
		} else {
			cancelScanAndUpload(false);
		}
	}

	/**
	 * Receives the same event type that notifyScanUpdate posts; only AUDIOBOOKS_UPLOADED and
	 * NO_STATUS end a run and clear the flags, so a later scan or reconnect can start again.
	 */
	@Subscribe
	public void onUploadFinished(UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
		if (uploadingStatusUpdateEvent.getStatus() == AUDIOBOOKS_UPLOADED || uploadingStatusUpdateEvent.getStatus() == NO_STATUS) {
			isRunning = false;
			isCanceled = false;
			currentUploadStatus = new UploadingStatusUpdateEvent(NO_STATUS, 0, 0, 0, 0);
		}
	}

	/**
	 * With triggerUpload false the scan runs even when uploading is restricted, since it only
	 * builds the queue; with true, a restriction ends the call with NO_STATUS and a toast.
	 */
	public void scanForAudiobooks(boolean triggerUpload) {
		localyticsReporter.reportUploadSelected(null);

		SharedPreferences preferences = context.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
		boolean isWifiOnly = preferences.getBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", true);
		boolean allowedToUpload = ((!isWifiOnly) || ConnectivityUtils.isWifiConnected(context));
		if (!allowedToUpload && triggerUpload) {
			notifyScanUpdate(NO_STATUS);
			showError(context.getString(R.string.upload_restricted));
			return;
		}

		notifyScanUpdate(SCANNING);

		validFiles = new ArrayList<>();
		isRunning = true;
		isCanceled = false;

		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection = {MediaStore.MediaColumns.DATA};
		// Keeps paths ending in .m4b or .mp3 and drops any containing /data/; SQLite LIKE ignores
		// ASCII case, so "Book.MP3" is returned too.
		String selection = "(" + MediaStore.MediaColumns.DATA + " LIKE ?" + " OR " + MediaStore.MediaColumns.DATA + " LIKE ?" + ") AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
		String selectionArgs[] = {"%" + ".m4b", "%" + ".mp3", "%" + "/data/" + "%"};

		Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

		if (c != null) {
			if (c.moveToFirst()) {
				// The first row is always handled and isCanceled is tested only after each row, so
				// a cancel takes effect after the current file.
				do {
					String filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
					MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
					try {
						metaRetriver.setDataSource(filePath);
						String genre = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
						// The album name is used as the audiobook title, falling back to the track title
						String title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
						if (title == null || title.isEmpty()) {
							title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						}

						// Only .mp3 files need an audiobook-like genre; the other returned files,
						// the .m4b ones, are queued with chapter 0 whatever their genre.
						if (filePath.toLowerCase().endsWith(".mp3")) {
							if (genre != null && genre.toLowerCase().matches(GENRE_REGEX)) {
								String chapterNumber = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
								// A tag like "3/12" gives "3", and a missing or empty tag gives
								// "0". A non-numeric value such as "A1" makes Integer.valueOf
								// throw, and the catch below skips the file.
								if (chapterNumber != null && chapterNumber.indexOf('/') >= 0) chapterNumber = chapterNumber.substring(0, chapterNumber.indexOf('/')).trim();
								if (chapterNumber == null || chapterNumber.isEmpty()) chapterNumber = "0";
								UploadQueueItem uploadQueueItem = new UploadQueueItem();
								uploadQueueItem.setFilePath(filePath);
								uploadQueueItem.setUploaded(false);
								uploadQueueItem.setAudiobookTitle(title);
								uploadQueueItem.setChapterNumber(Integer.valueOf(chapterNumber));
								validFiles.add(uploadQueueItem);
							}
						} else {
							UploadQueueItem uploadQueueItem = new UploadQueueItem();
							uploadQueueItem.setFilePath(filePath);
							uploadQueueItem.setUploaded(false);
							uploadQueueItem.setChapterNumber(0);
							uploadQueueItem.setAudiobookTitle(title);
							validFiles.add(uploadQueueItem);
						}
						metaRetriver.release();
					} catch (Exception ex) {
						// Any metadata failure drops only this file; the retriever is still
						// released before the next row.
						ex.printStackTrace();
						try {
							metaRetriver.release();
						} catch (java.io.IOException releaseException) {
							releaseException.printStackTrace();
						}
					}
				} while (c.moveToNext() && !isCanceled);
			}
			c.close();
		}

		if (!isCanceled) createUploadingQueue(triggerUpload);
	}

	/**
	 * uploadingItems starts at the count of pending rows and grows by one per file whose MD5 has
	 * no row. Example: 2 pending rows and 3 scanned files, one already known by MD5, gives 4 and a
	 * bind when triggerUpload is set. An empty scan posts NO_AUDIOBOOKS_FOUND even if older rows
	 * are pending.
	 */
	public void createUploadingQueue(boolean triggerUpload) {
		int uploadingItems = 0;
		if (validFiles.size() > 0) {
			List<UploadQueueItem> uploadQueue = libraryDAO.getAll(UploadQueueItem.class, "is_uploaded", false);
			if (uploadQueue.size() > 0) uploadingItems = uploadQueue.size();

			// One transaction covers all saves and is committed even when some files failed,
			// keeping the rows saved so far.
			ActiveAndroid.beginTransaction();
			try {
				for (UploadQueueItem uploadQueueItem : validFiles) {
					try {
						String md5 = MD5.calculateMD5(new File(uploadQueueItem.getFilePath()));
						// Check to see if this file has already been uploaded by md5
						UploadQueueItem uploadedItem = libraryDAO.get(UploadQueueItem.class, "md5", md5);
						// Queued only when no row has this md5: a pending row is already counted above.
						if (uploadedItem == null) {
							try {
								uploadQueueItem.setMd5(md5);
								uploadQueueItem.save();
								uploadingItems++;
							} catch (Exception ex) {
								ex.printStackTrace();
								uploadingItems++;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
			if (uploadingItems != 0 && triggerUpload) {
				startUploadingService();
			} else {
				isRunning = false;
				isCanceled = false;
				notifyScanFinished();
				notifyScanUpdate(UploadingStatus.NO_STATUS);
			}
		} else {
			isRunning = false;
			isCanceled = false;
			notifyScanFinished();
			notifyScanUpdate(UploadingStatus.NO_AUDIOBOOKS_FOUND);
		}
	}

	/**
	 * Returns silently, with the flags unchanged, when nothing is pending or the Wi-Fi-only
	 * setting blocks it. The upload starts in onServiceConnected, so uploadingService and isBinded
	 * are set only once the system delivers the connection.
	 */
	public void startUploadingService() {
		List<UploadQueueItem> uploadQueue = libraryDAO.getAll(UploadQueueItem.class, "is_uploaded", false);

		if (uploadQueue.size() <= 0)
			return;

		SharedPreferences preferences = context.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
		boolean isWifiOnly = preferences.getBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", true);
		boolean allowedToUpload = ((!isWifiOnly) || ConnectivityUtils.isWifiConnected(context));

		if (!allowedToUpload)
			return;

		isRunning = true;
		isCanceled = false;

		Intent serviceIntent = UploadingService_.intent(context).get();
		// Drops the earlier binding so this object holds one connection at a time.
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			isBinded = false;
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				UploadingService.LocalBinder binder = (UploadingService.LocalBinder) service;
				uploadingService = binder.getService();
				uploadingService.startUpload();
				isBinded = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
			}
		};
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
