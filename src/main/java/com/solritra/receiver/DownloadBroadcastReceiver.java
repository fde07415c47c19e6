/*
 * Handles DownloadManager broadcasts by finding the LibraryAudiobook whose downloadQueueId matches
 * the intent's download id, then updating its download status or its chapters' and posting bus
 * events. A clean completion marks a MULTI_CHAPTER_FILE book DOWNLOADED. For other formats it
 * marks the first DOWNLOADING chapter and posts AudiobookDownloadNextChapterEvent. A failure
 * removes the DownloadManager entry, resets the statuses to NOT_DOWNLOADED, shows a toast and
 * reports the error. Its fields are not assigned here; DownloadBroadcastReceiver_ fills them
 * before each onReceive.
 */
package com.solritra.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solritra.controller.DownloadController;
import com.solritra.controller.LoggerController;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudiobookDownloadNextChapterEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ChapterFileFormat;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;

import java.util.HashMap;

/**
 * BroadcastReceiver to wait for download complete events
 */
public class DownloadBroadcastReceiver
        extends BroadcastReceiver
{

    /**
     * These collaborators and the strings below start out null. onReceive requires that
     * DownloadBroadcastReceiver_.init_ has assigned them first.
     */
    OttoBus bus;
    LibraryDAO libraryDAO;
    LoggerController loggerController;
    DownloadController downloadController;
    LocalyticsReporter localyticsReporter;

    /**
     * Shown on its own, without a reason code, for ERROR_INSUFFICIENT_SPACE.
     */
    String noSpaceLeft;

    /**
     * Prefix for every other handled failure reason; a space and the numeric reason code follow
     * it.
     */
    String downloadError;

    String cantAccessDownloadDir;

    @Override
    public void onReceive (final Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without the system service, no entry can be queried, so the broadcast is ignored.
        if (downloadManager == null) return;

        String action = intent.getAction();
        // If the extra is missing, the id is 0, and the lookup below decides whether any book
        // matches.
        long downloadQueueId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // Only downloads tied to a library audiobook are handled; anything else returns at the
        // null check.
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, "downloadQueueId", downloadQueueId);

        if(libraryAudiobook == null) {

            return;

        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && !failed(downloadManager, downloadQueueId)) {

            // Reached only for ACTION_DOWNLOAD_COMPLETE when the entry is not STATUS_FAILED. A
            // completion broadcast for a failed download falls through to the failure branch
            // instead.
            if(libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {

                // For this format one download covers the whole audiobook, so the book's own
                // status becomes DOWNLOADED.
                libraryAudiobook.setDownloadStatus(DownloadStatus.DOWNLOADED);
                libraryAudiobook.save();

                sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));

            } else {

                // Queries the entry again to learn whether DownloadManager still holds a row for
                // this id.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadQueueId);
                Cursor cursor = downloadManager.query(query);

                // true means no row was found. failed() returns false for a missing row, so a
                // vanished entry reaches this point and is treated as a reset, not a success.
                boolean flag = cursor.moveToFirst() == false;
                cursor.close();

                // At most one chapter changes per broadcast: the first one in DOWNLOADING state,
                // after which the loop breaks.
                for(Chapter chapter : libraryAudiobook.getAudiobook().chapters()) {

                    if(chapter.getDownloadStatus() != DownloadStatus.DOWNLOADING) {
                        continue;
                    }

                    if(flag == false) {
                        chapter.setDownloadStatus(DownloadStatus.DOWNLOADED);
                    } else {
                        // the download entry is gone, reset the audiobook and the chapter
                        libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                        libraryAudiobook.save();
                        sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                        chapter.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    }

                    chapter.save();
                    break;
                }

                // Asks for the next chapter only when the entry existed. This happens even if no
                // chapter was DOWNLOADING, and never after a reset.
                if (flag == false) {
                    sendEvent(new AudiobookDownloadNextChapterEvent(libraryAudiobook));
                }

            }

        } else {

            // A failed download, or any other action: read the entry's status. Only
            // STATUS_FAILED is acted on; other states are left unchanged.
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadQueueId);
            Cursor downloadCursor = downloadManager.query(downloadQuery);
            // If the entry is gone there is no status or reason to read, so nothing is changed.
            if (!downloadCursor.moveToFirst()) {
                downloadCursor.close();
                return;
            }
            // Stays "No message" when the reason matches none of the switch cases, and is then the
            // text that gets reported.
            String message = "No message";

            int columnIndexStatus = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int columnIndexReason = downloadCursor.getColumnIndex(DownloadManager.COLUMN_REASON);

            int status = downloadCursor.getInt(columnIndexStatus);
            int reason = downloadCursor.getInt(columnIndexReason);
            // Both values are read before the cursor closes, and the rest of the branch uses only
            // those ints.
            downloadCursor.close();

            if (status == DownloadManager.STATUS_FAILED) {

                // Removes the failed entry from DownloadManager before the local statuses are
                // reset.
                downloadManager.remove(downloadQueueId);

                // Only FILE_PER_CHAPTER books have a chapter reset; for other formats only the
                // book status below changes.
                if(libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {

                    for (Chapter chapter : libraryAudiobook.getAudiobook().chapters()) {
                        if (chapter.getDownloadStatus() != DownloadStatus.DOWNLOADING) {
                            continue;
                        }
                        chapter.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                        chapter.save();
                        break;
                    }
                }

                libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                libraryAudiobook.save();
                sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));

                // Every listed reason except insufficient space yields downloadError plus the
                // code; for example, ERROR_FILE_ERROR (1001) gives downloadError followed by "
                // 1001". A reason outside these cases, such as an HTTP status code, shows no
                // toast.
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_FILE_ERROR:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    // The dedicated string replaces the generic prefix and code.
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        message = noSpaceLeft;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;

                    case DownloadManager.ERROR_UNKNOWN:
                        message = downloadError + " " + reason;
                        showError(context, message);
                        break;
                }

                // Runs on every STATUS_FAILED, whether or not a toast was shown. The audiobook's
                // code serves as the id.
                reportError(context, String.valueOf(libraryAudiobook.getAudiobook().getCode()), message);

            }

        }

    }

    /** Whether DownloadManager reports the download as failed; a completed download can be one. */
    private static boolean failed(DownloadManager downloadManager, long downloadQueueId) {
        // The try-with-resources closes the cursor. An empty result yields false, so a vanished
        // entry counts as not failed.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadQueueId))) {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
        }
    }

    /**
     * Builds the error parameters: book id, description and network info. The user's snid is used,
     * or "NO_USER" when there is no user. DownloadBroadcastReceiver_ overrides this to run on a
     * background executor.
     */
    public void reportError (
            Context context,
            final String audiobookId,
            final String error)
    {
        User user = libraryDAO.getUser();
        String snid = user != null ? user.getSnid() : "NO_USER";
        HashMap<String, String> errorParams = new HashMap<String, String>();
        errorParams.put("AUDIOBOOK_ID", audiobookId);
        errorParams.put("ERROR_DESCRIPTION", error);
        errorParams.put("NETWORK_INFO", Utils.getNetworkInfo(context));
        loggerController.reportError(snid, "DOWNLOAD_FAILED", errorParams);
    }

    void sendEvent (Object event) {
        bus.post(event);
    }

    /**
     * Posts the toast to a Handler on the main looper, so showError can be called from a thread
     * without a looper; Toast needs a looper thread.
     */
    void showError (final Context context, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
