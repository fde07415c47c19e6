/*
 * Downloads audiobooks from a bound Android service, taking one of two routes by provider type.
 * User-provided books are fetched with the system DownloadManager, either as one file or one
 * chapter at a time. AudioEngine-backed books are handed to the AudioEngine download engine, which
 * reports errors, completion and progress through an Rx stream. Both routes save state on
 * LibraryAudiobook and Chapter records and announce every change on the Otto bus. A shared
 * one-second timer polls DownloadManager for progress and stops itself once nothing is active;
 * engine calls first initialize the engine with a stored or newly created session key and then
 * re-enter download or delete.
 */
package com.solritra.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.DownloadController;
import com.solritra.controller.LoggerController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.response.CreateFindawaySessionResponse;
import com.solritra.controller.response.GetAudiobookPlaybackUrlResponse;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudiobookDownloadNextChapterEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.LibraryAudiobookDeletedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadProgressEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ChapterFileFormat;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadEvent;
import io.audioengine.mobile.DownloadRequest;
import io.audioengine.mobile.LogLevel;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

/**
 * Callers bind through LocalBinder and call the public methods directly. onStartCommand reads
 * nothing from its intent, so work only starts through those calls or through the two bus
 * subscriptions.
 */
public class AudiobookDownloader extends Service {

    /**
     * Handed to every client in onBind; it holds no state of its own and only exposes this service
     * instance.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Used for every record lookup and for clearing download ids in onDestroy; it must be non-null
     * before any public method, bus event or onDestroy reaches this service.
     */
    LibraryDAO libraryDAO;

    /**
     * Binding is the only way shown to get at the service's methods, so each bound client gets the
     * same instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate lets the @Subscribe handlers below receive connection and
        // next-chapter events for the whole life of the service; onDestroy unregisters so delivery
        // stops with it.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        // Locks on the service object, as the timer task and retrieveAudiobookDownloadUrl do, so
        // cancelling and nulling the timer cannot interleave with the task's own stop or with a
        // new timer being created.
        synchronized (this) {
            if (statusUpdateTimer != null) {
                statusUpdateTimer.cancel();
                statusUpdateTimer = null;
            }
        }
        libraryDAO.cleanAllDownloadIds();
    }

    /**
     * In-process binder; getService returns the outer service object so clients call its methods
     * without any IPC marshalling.
     */
    public class LocalBinder extends Binder {
        public AudiobookDownloader getService() {
            return AudiobookDownloader.this;
        }
    }

    /**
     * Restarts every record whose saved status is DOWNLOADING by sending each through download, so
     * the Wi-Fi rule and provider routing are applied again for each one.
     */
    public void resumeDownloads() {
        List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getAll(LibraryAudiobook.class, "downloadStatus", DownloadStatus.DOWNLOADING);
        for (LibraryAudiobook libraryAudiobook: libraryAudiobooks) {
            download(libraryAudiobook.getCode());
        }
    }

    /**
     * Entry point for one library audiobook. It checks the Wi-Fi preference, then sends
     * user-provided books to retrieveAudiobookDownloadUrl and AudioEngine-backed books to the
     * download engine. An unknown code does nothing beyond the Wi-Fi check, and other provider
     * types are ignored.
     */
    public void download(Integer libraryAudiobookCode) {

        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookCode);

        SharedPreferences preferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        // The preference defaults to true, so with no saved value downloads are allowed only on
        // Wi-Fi. For example, preference absent and only cellular connected gives !true || false =
        // false, and the method stops with the restriction toast.
        boolean allowedToDownload = !preferences.getBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", true) || ConnectivityUtils.isWifiConnected(this);
        if (!allowedToDownload) {
            showError(getString(R.string.download_restricted));
            return;
        }


        if (libraryAudiobook != null) {
            if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                // Only NOT_DOWNLOADED or DOWNLOADING books are requested. DOWNLOADING is accepted
                // so that resumeDownloads and reconnects can restart an interrupted book, while
                // DOWNLOADED and PAUSED user books are left alone.
                if (libraryAudiobook.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED || libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                    // Fetched here because retrieveAudiobookDownloadUrl and the polling timer both
                    // read this field.
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    retrieveAudiobookDownloadUrl(libraryAudiobook);
                }
            } else if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                try {
                    // When the engine is not ready, initializeAudioEngine with downloadBook true
                    // calls download again after initializing, so this method is re-entered once a
                    // session key is available.
                    if (!AudioEngine.initialized()) {
                        initializeAudioEngine(libraryAudiobookCode, true);
                    } else {
                        // Status is set and announced here, but it is only saved by the save after
                        // the request id is stored below; the empty-chapter and exception branches
                        // overwrite it.
                        libraryAudiobook.setDownloadStatus(DownloadStatus.DOWNLOADING);
                        libraryAudiobook.setAskToStreamOrDownload(false);
                        sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));

                        // Reported before the chapter list is checked, so a book with no chapters
                        // is still reported.
                        localyticsReporter.reportDownload(libraryAudiobook);

                        Audiobook audiobook = libraryAudiobook.getAudiobook();
                        List<Chapter> chapters = audiobook.chapters();
                        if (!chapters.isEmpty()) {
                            DownloadRequest downloadRequest;
                            DownloadEngine downloadEngine = AudioEngine.getInstance().getDownloadEngine();
                            String findawayDownloadRequestId = libraryAudiobook.getFindawayDownloadRequestId();
                            // With no stored request id a new request is built; otherwise the
                            // stored id is passed in, so the engine gets the same request id as
                            // the earlier submission. Both forms start at the first chapter in
                            // list order with TO_END_WRAP.
                            if (findawayDownloadRequestId == null || findawayDownloadRequestId.isEmpty()) {
                                Chapter firstChapter = chapters.get(0);
                                downloadRequest = new DownloadRequest(
                                        audiobook.getProviderAudiobookId(),
                                        firstChapter.getPartNumber(),
                                        firstChapter.getChapterNumber(),
                                        libraryAudiobook.getProviderLicenseId(),
                                        DownloadRequest.Action.START,
                                        DownloadRequest.Type.TO_END_WRAP, false
                                );
                            } else {
                                Chapter firstChapter = chapters.get(0);
                                downloadRequest = new DownloadRequest(
                                        findawayDownloadRequestId,
                                        audiobook.getProviderAudiobookId(),
                                        firstChapter.getPartNumber(),
                                        firstChapter.getChapterNumber(),
                                        libraryAudiobook.getProviderLicenseId(),
                                        DownloadRequest.Action.START,
                                        DownloadRequest.Type.TO_END_WRAP, false
                                );
                            }
                            // The id is saved before submit because pause and cancel build their
                            // requests from this stored id; the error paths set it back to null.
                            libraryAudiobook.setFindawayDownloadRequestId(downloadRequest.id);
                            libraryAudiobook.save();

                            // Final copy so the anonymous observer can update this record in
                            // onError.
                            final LibraryAudiobook submittedAudiobook = libraryAudiobook;
                            downloadEngine.submit(downloadRequest).subscribe(new Observer<DownloadEvent>() {

                                // Per-submission progress state: lastProgress keeps forwarded
                                // percentages rising, and isFirstEvent marks the first progress
                                // event of this stream.
                                private int lastProgress = -1;
                                private boolean isFirstEvent = true;
                                @Override
                                public void onCompleted() {
                                    Log.d("solriTra-log", "AudioEngine Download Completed");
                                }

                                // Failure of the stream itself rather than an error event. The
                                // book is reset to NOT_DOWNLOADED with no request id, so the next
                                // download call builds a request without a stored id.
                                @Override
                                public void onError(Throwable downloadError) {
                                    if (downloadError.getMessage() != null) {
                                        Log.d("solriTra-errors", downloadError.getMessage());
                                    }
                                    submittedAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                                    submittedAudiobook.setFindawayDownloadRequestId(null);
                                    submittedAudiobook.save();
                                    sendEvent(new LibraryAudiobookDownloadStatusEvent(submittedAudiobook));
                                    // Qualified with the outer class because the parameter named
                                    // downloadError hides the message field of the same name.
                                    showError(AudiobookDownloader.this.downloadError);
                                }

                                @Override
                                public void onNext(DownloadEvent downloadEvent) {
                                    // Error events pick one of the message fields by numeric code;
                                    // an unlisted code falls back to the unexpected-error format
                                    // string with the code inserted as text.
                                    if (downloadEvent.isError()) {
                                        Log.e("Download Error", "" + downloadEvent);
                                        String errorMessage = null;
                                        if (downloadEvent.getCode().equals(31010)) {
                                            errorMessage = contentNotFound;
                                        }
                                        else if (downloadEvent.getCode().equals(31011)) {
                                            errorMessage = chapterNotFound;
                                        }
                                        else if (downloadEvent.getCode().equals(31054)) {
                                            errorMessage = contentNotPartOfAccount;
                                        }
                                        else if (downloadEvent.getCode().equals(31030)) {
                                            errorMessage = audioKeyError;
                                        }
                                        else if (downloadEvent.getCode().equals(31050)) {
                                            errorMessage = networkError;
                                        }
                                        else if (downloadEvent.getCode().equals(31051)) {
                                            errorMessage = networkError;
                                        }
                                        else if (downloadEvent.getCode().equals(31052)) {
                                            errorMessage = userHaveNoPermission;
                                        }
                                        else if (downloadEvent.getCode().equals(31053)) {
                                            errorMessage = accountHaveNoPermission;
                                        }
                                        else if (downloadEvent.getCode().equals(31013)) {
                                            errorMessage = errorRetrievingPlaylist;
                                        }
                                        else if (downloadEvent.getCode().equals(31012)) {
                                            errorMessage = audioNotFound;
                                        }
                                        else if (downloadEvent.getCode().equals(41021)) {
                                            // A null message suppresses only the toast; the status
                                            // reset and reportError below still run, and the
                                            // connection check can still replace it.
                                            errorMessage = null; // Ignore
                                        }
                                        else {
                                            errorMessage = String.format(unexpectedErrorDownloadingAudiobook, downloadEvent.getCode().toString());
                                        }

                                        // The engine's message text can override the code-based
                                        // choice. If it contains any listed phrase, ignoring case,
                                        // the error counts as a poor connection and the book is
                                        // paused instead of reset. For example, a message of "Read
                                        // TIMEOUT" matches "timeout" and gives PAUSED.
                                        boolean isPoorConnectionError = false;
                                        if (downloadEvent.getMessage() != null && !downloadEvent.getMessage().isEmpty()) {
                                            List<String> networkErrorMessages = Arrays.asList(
                                                    "Handshake failed",
                                                    "Failed to connect to api.findawayworld.com",
                                                    "timeout",
                                                    "Unable to resolve host"
                                            );
                                            for (String networkErrorMessage: networkErrorMessages) {
                                                if (StringUtils.containsIgnoreCase(downloadEvent.getMessage(), networkErrorMessage)) {
                                                    isPoorConnectionError = true;
                                                    errorMessage = poorConnectionError;
                                                    break;
                                                }
                                            }
                                        }

                                        // The record is updated only when the event names a
                                        // chapter, and it is looked up by the event's content id
                                        // rather than taken from submittedAudiobook. Either
                                        // outcome clears the request id, so the next download
                                        // builds a request without a stored id.
                                        if (downloadEvent.getChapter() != null) {
                                            LibraryAudiobook libraryAudiobook = libraryDAO.getLibraryAudiobooksByProviderId(downloadEvent.getContent().getId());
                                            if (libraryAudiobook != null) {
                                                if (isPoorConnectionError) {
                                                    libraryAudiobook.setDownloadStatus(DownloadStatus.PAUSED);
                                                    libraryAudiobook.setFindawayDownloadRequestId(null);
                                                } else {
                                                    libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                                                    libraryAudiobook.setFindawayDownloadRequestId(null);
                                                }
                                                libraryAudiobook.save();
                                                sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                                            }
                                        }

                                        // Debounces toasts. A code is shown once, then suppressed
                                        // until a main-looper handler restores the sentinel 3000
                                        // ms later. For example, two 31050 events one second apart
                                        // give one toast, while a different code shows at once.
                                        // The field is shared by all observers, so the same code
                                        // from different books is debounced together.
                                        if (downloadEvent.getCode() != lastDownloadError && errorMessage != null) {
                                            lastDownloadError = downloadEvent.getCode();
                                            showError(errorMessage);
                                            final Handler handler = new Handler(getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lastDownloadError = -99999999;
                                                }
                                            }, 3000);
                                        }

                                        // Every error event is reported, including those whose
                                        // toast was suppressed or had no message.
                                        reportError(downloadEvent);

                                    } else if (downloadEvent.getCode().equals(40001)) {
                                        LibraryAudiobook libraryAudiobook = libraryDAO.getLibraryAudiobooksByProviderId(downloadEvent.getContent().getId());
                                        if (libraryAudiobook != null) {
                                            libraryAudiobook.setDownloadStatus(DownloadStatus.DOWNLOADED);
                                            libraryAudiobook.save();
                                            sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                                        }
                                    } else if (downloadEvent.getCode().equals(42000)) {
                                        if ((downloadEvent.getContentPercentage() > lastProgress) && !(isFirstEvent && (downloadEvent.getContentPercentage() > 1))) {
                                            lastProgress = downloadEvent.getContentPercentage();
                                            sendEvent(new LibraryAudiobookDownloadProgressEvent(downloadEvent.getContent().getId(), downloadEvent.getContentPercentage()));
                                        }
                                        isFirstEvent = false;
                                    }
                                }
                            });
                        } else {
                            // A book with no chapters cannot be requested, so it is reset, the
                            // stream-or-download prompt is turned back on, and the
                            // content-not-found message is shown.
                            libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                            libraryAudiobook.setFindawayDownloadRequestId(null);
                            libraryAudiobook.setAskToStreamOrDownload(true);
                            libraryAudiobook.save();
                            showError(contentNotFound);
                            sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                        }
                    }
                } catch (AudioEngineException e) {
                    initializeAudioEngine(libraryAudiobookCode, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    libraryAudiobook.setFindawayDownloadRequestId(null);
                    libraryAudiobook.save();
                    sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                    showError(String.format(unexpectedErrorDownloadingAudiobook, e.getClass().getSimpleName()));
                }
            }
        }
    }

    /**
     * downloadController supplies per-book or per-chapter download URLs for user-provided books;
     * accountController creates new AudioEngine sessions when no key is stored.
     */
    DownloadController downloadController;
    AccountController accountController;
    /**
     * Fetched lazily in several methods. The timer task reads it without a null check, and
     * retrieveAudiobookDownloadUrl always sets it before the timer can be created.
     */
    private DownloadManager downloadManager;
    /**
     * Single shared poller. It is created under the service lock and set back to null under the
     * same lock by onDestroy or by its own task once nothing is active, so a later download starts
     * a new one.
     */
    private Timer statusUpdateTimer;
    OttoBus bus;
    LoggerController loggerController;
    LocalyticsReporter localyticsReporter;
    /**
     * User-facing messages. Those read in this class are passed to showError;
     * unexpectedErrorDownloadingAudiobook is a format string given one string argument.
     */
    String cantAccessDownloadDir;
    String networkError;
    String poorConnectionError;
    String contentNotFound;
    String chapterNotFound;
    String audioKeyError;
    String contentNotPartOfAccount;
    String userHaveNoPermission;
    String accountHaveNoPermission;
    String errorRetrievingPlaylist;
    String audioNotFound;
    String downloadError;
    String errorPausingDownload;
    String errorCancellingDownload;
    String noSpaceLeft;
    String errorDeletingFiles;
    String unableToAcquireAudioFocus;
    String unexpectedErrorDownloadingAudiobook;
    String unexpectedErrorPlayingAudiobook;
    String errorDownloadingFile;

    /**
     * Last error code that produced a toast; the sentinel means none recently, and it is restored
     * 3 seconds after each toast.
     */
    private int lastDownloadError = -99999999;

    /**
     * Reports a user-provided-book failure under DOWNLOAD_FAILED, tagged with the user's snid or
     * NO_USER when there is no user, plus current network info.
     */
    public void reportError(String audiobookId, String errorDescription) {
        User user = libraryDAO.getUser();
        String snid = user != null ? user.getSnid() : "NO_USER";
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("AUDIOBOOK_ID", audiobookId);
        eventProperties.put("ERROR_DESCRIPTION", errorDescription);
        eventProperties.put("NETWORK_INFO", Utils.getNetworkInfo(this));
        loggerController.reportError(snid, "DOWNLOAD_FAILED", eventProperties);
    }

    /**
     * Builds the report from an engine event, writing NO INFO where the event has no content,
     * chapter or message, so missing parts are never dereferenced.
     */
    public void reportError(DownloadEvent downloadEvent) {
        User user = libraryDAO.getUser();
        String snid = user != null ? user.getSnid() : "NO_USER";
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("PROVIDER_AUDIOBOOK_ID", downloadEvent.getContent() != null ? downloadEvent.getContent().id() : "NO INFO");
        eventProperties.put("PART", downloadEvent.getChapter() != null ? String.valueOf(downloadEvent.getChapter().getPart()) : "NO INFO");
        eventProperties.put("CHAPTER", downloadEvent.getChapter() != null ? String.valueOf(downloadEvent.getChapter().getChapter()) : "NO INFO");
        eventProperties.put("ERROR_CODE", String.valueOf(downloadEvent.getCode()));
        eventProperties.put("ERROR_DESCRIPTION", downloadEvent.getMessage() != null ? downloadEvent.getMessage() : "NO INFO");
        eventProperties.put("NETWORK_INFO", Utils.getNetworkInfo(this));
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        String sessionKey =  sharedPreferences.getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", null);
        // The session key itself is a credential; only report whether one is stored
        eventProperties.put("FINDAWAY_SESSION_KEY", sessionKey != null ? "PRESENT" : "NO INFO");
        loggerController.reportError(snid, "DOWNLOAD_FAILED", eventProperties);
    }

    /**
     * Pause applies only to AudioEngine-backed books; user-provided books fall through unchanged.
     * If the engine is down it initializes without a book and calls itself again only if
     * initialization took effect; otherwise the record is marked PAUSED before the engine request
     * is sent.
     */
    public void pause(Integer libraryAudiobookCode) {
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookCode);
        if (libraryAudiobook != null) {
            if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                try {
                    if (!AudioEngine.initialized()) {
                        initializeAudioEngine(null, false);
                        if (AudioEngine.initialized()) {
                            pause(libraryAudiobookCode);
                        }
                    } else {
                        libraryAudiobook.setDownloadStatus(DownloadStatus.PAUSED);
                        libraryAudiobook.save();
                        sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));

                        String findawayDownloadRequestId = libraryAudiobook.getFindawayDownloadRequestId();
                        if (findawayDownloadRequestId != null && !findawayDownloadRequestId.isEmpty()) {
                            // Part and chapter are passed as 0 here, unlike download and cancel,
                            // which use the first chapter. The stored request id is not cleared,
                            // so a later download call submits with the same id.
                            DownloadRequest downloadRequest = new DownloadRequest(
                                    findawayDownloadRequestId,
                                    libraryAudiobook.getAudiobook().getProviderAudiobookId(),
                                    0,
                                    0,
                                    libraryAudiobook.getProviderLicenseId(),
                                    DownloadRequest.Action.PAUSE,
                                    DownloadRequest.Type.TO_END_WRAP, false
                            );
                            AudioEngine.getInstance().getDownloadEngine().submit(downloadRequest);
                        }
                    }
                } catch (AudioEngineException e) {
                    initializeAudioEngine(null, false);
                    showError(errorPausingDownload);
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(errorPausingDownload);
                }
            }
        }
    }

    /**
     * Cancelling a user-provided single-file book removes its queue entry and resets status. For a
     * per-chapter book it removes the first chapter found DOWNLOADING, stopping after one, then
     * calls delete to remove finished chapter files. AudioEngine-backed books are reset first and
     * then sent a CANCEL for the old request id.
     */
    public void cancel(Integer libraryAudiobookCode) {

        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookCode);

        if (libraryAudiobook != null) {
            if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                    if (libraryAudiobook.getDownloadQueueId() != null) {
                        downloadManager.remove(libraryAudiobook.getDownloadQueueId());
                    }
                    libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    libraryAudiobook.save();
                    sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                    List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
                    for (Chapter chapter: chapters) {
                        if (chapter.getDownloadQueueId() != null && chapter.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                            downloadManager.remove(chapter.getDownloadQueueId());
                            break;
                        }
                    }
                    delete(libraryAudiobookCode);
                }
            } else if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                try {
                    if (!AudioEngine.initialized()) {
                        // initializeAudioEngine with downloadBook false calls delete after
                        // initializing, so a cancel made while the engine is down ends up as a
                        // delete of the book.
                        initializeAudioEngine(libraryAudiobookCode, false);
                    } else {
                        // Read before it is cleared so the CANCEL request can still name it.
                        String findawayDownloadRequestId = libraryAudiobook.getFindawayDownloadRequestId();

                        libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                        libraryAudiobook.setFindawayDownloadRequestId(null);
                        libraryAudiobook.save();

                        if (findawayDownloadRequestId != null && !findawayDownloadRequestId.isEmpty()) {
                            // An empty chapter list here throws, and the generic catch below turns
                            // that into the cancel error toast after the reset has already been
                            // saved.
                            Chapter firstChapter = libraryAudiobook.getAudiobook().chapters().get(0);
                            DownloadRequest downloadRequest = new DownloadRequest(findawayDownloadRequestId, libraryAudiobook.getAudiobook().getProviderAudiobookId(), firstChapter.getPartNumber(), firstChapter.getChapterNumber(), libraryAudiobook.getProviderLicenseId(),
                                    DownloadRequest.Action.CANCEL, DownloadRequest.Type.TO_END_WRAP, false);
                            AudioEngine.getInstance().getDownloadEngine().submit(downloadRequest);
                        }
                        sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                    }
                } catch (AudioEngineException e) {
                    initializeAudioEngine(libraryAudiobookCode, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(errorCancellingDownload);
                }
            }
        }
    }

    /**
     * Removes downloaded content and resets status. User-provided books delete their files through
     * the content resolver using DownloadManager URIs, while AudioEngine-backed books are reset
     * and announced before a DELETE request for the whole book is submitted.
     */
    public void delete(Integer libraryAudiobookCode) {
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookCode);
        if (libraryAudiobook != null) {
            if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // delete downloaded files
                if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                    if (libraryAudiobook.getDownloadQueueId() != null) {
                        // DownloadManager returns null here for downloads that did not complete
                        // successfully, so unfinished entries leave no file to delete.
                        Uri fileUri = downloadManager.getUriForDownloadedFile(libraryAudiobook.getDownloadQueueId());
                        if (fileUri != null) {
                            getContentResolver().delete(fileUri, null, null);
                        }
                    }
                } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                    List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
                    for (Chapter chapter: chapters) {
                        if (chapter.getDownloadQueueId() != null) {
                            Uri fileUri = downloadManager.getUriForDownloadedFile(chapter.getDownloadQueueId());
                            if (fileUri != null) {
                                // Per-chapter deletes catch IllegalArgumentException so one bad
                                // URI does not stop the loop, and each chapter with a queue id is
                                // reset even when its file could not be removed.
                                try {
                                    getContentResolver().delete(fileUri, null, null);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            chapter.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                            chapter.save();
                        }
                    }
                }
                libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                libraryAudiobook.save();
                // The deleted event is posted before the status event, in the same order as the
                // AudioEngine branch below.
                sendEvent(new LibraryAudiobookDeletedEvent(libraryAudiobook));
                sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
            } else if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                try {
                    if (!AudioEngine.initialized()) {
                        initializeAudioEngine(libraryAudiobookCode, false);
                    } else {
                        libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                        libraryAudiobook.setFindawayDownloadRequestId(null);
                        libraryAudiobook.save();
                        sendEvent(new LibraryAudiobookDeletedEvent(libraryAudiobook));
                        sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));

                        DownloadEngine downloadEngine = AudioEngine.getInstance().getDownloadEngine();
                        String bookId = libraryAudiobook.getAudiobook().getProviderAudiobookId();
                        // Built from the book id and license only, with part and chapter 0 and no
                        // request id, unlike the chapter-based requests in download and cancel.
                        DownloadRequest deleteAudiobookRequest = new DownloadRequest(
                                bookId,
                                0,
                                0,
                                libraryAudiobook.getProviderLicenseId(),
                                DownloadRequest.Action.DELETE,
                                DownloadRequest.Type.TO_END_WRAP, false
                        );
                        downloadEngine.submit(deleteAudiobookRequest);
                    }
                } catch (AudioEngineException e) {
                    initializeAudioEngine(libraryAudiobookCode, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(errorDeletingFiles);
                }

            }

        }
    }

    /**
     * Posts on whichever thread calls it, which includes the engine observer and the polling timer
     * thread as well as callers of the public methods.
     */
    void sendEvent(Object event) {
        bus.post(event);
    }

    /**
     * Toasts must be created on the main thread, so the message is posted to the main looper; this
     * lets the observer, timer and worker callers all use it.
     */
    void showError(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AudiobookDownloader.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On connect, the books chosen by getLibraryAudiobooksToResumeDownload are restarted if the
     * Wi-Fi rule allows, and the restriction toast appears only when there is something to resume.
     * On any other status, user-provided downloads in progress are cancelled; AudioEngine-backed
     * ones are not touched here.
     */
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        if (event.getStatus() == ConnectionChangedEvent.Status.CONNECTED) {

            List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getLibraryAudiobooksToResumeDownload();
            SharedPreferences preferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
            boolean allowedToDownload = !preferences.getBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", true) || ConnectivityUtils.isWifiConnected(this);

            if (!allowedToDownload && libraryAudiobooks.size() > 0) {
                showError(getString(R.string.download_restricted));
            } else {
                // Each download call repeats the same Wi-Fi check, so its outcome matches the one
                // just made.
                for (LibraryAudiobook libraryAudiobook: libraryAudiobooks) {
                    download(libraryAudiobook.getCode());
                }
            }
        } else {

            List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getAll(LibraryAudiobook.class, "downloadStatus", DownloadStatus.DOWNLOADING);
            for (LibraryAudiobook libraryAudiobook: libraryAudiobooks) {
                if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                    cancel(libraryAudiobook.getCode());
                }
            }

        }

    }

    /**
     * Continues a user-provided download with its next chapter; the event carries the record
     * itself, so no lookup by code happens.
     */
    @Subscribe
    public void onAudiobookDownloadNextChapterEvent(AudiobookDownloadNextChapterEvent event) {
        retrieveAudiobookDownloadUrl(event.getLibraryAudiobook());
    }

    /**
     * Queues the next DownloadManager request for a user-provided book and starts the progress
     * poller. FILE_PER_CHAPTER picks the first NOT_DOWNLOADED chapter in list order;
     * MULTI_CHAPTER_FILE asks for one URL for the whole book. A missing or failed URL response
     * resets the book and reports the error.
     */
    void retrieveAudiobookDownloadUrl(LibraryAudiobook libraryAudiobook) {
        if (!Utils.isExternalStorageWritable()) {
            showError(cantAccessDownloadDir);
            return;
        }

        // Captured before the overwrite so that re-entry for each next chapter does not post
        // another DOWNLOADING status event.
        boolean isAlreadyDownloading = libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADING;

        libraryAudiobook.setDownloadStatus(DownloadStatus.DOWNLOADING);
        libraryAudiobook.setAskToStreamOrDownload(false);
        libraryAudiobook.save();

        if (!isAlreadyDownloading) {
            sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
        }


        GetAudiobookPlaybackUrlResponse response = null;
        Chapter nextChapterToDownload = null;

        if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
            List<Chapter> chapterArray = libraryAudiobook.getAudiobook().chapters();
            // isFinished stays true only if every chapter before the first NOT_DOWNLOADED one is
            // DOWNLOADED, and an empty list counts as finished. For example, statuses DOWNLOADED
            // then DOWNLOADING give no next chapter and isFinished false, so response stays null
            // and the final else resets the book and reports a null response.
            boolean isFinished = true;
            for (Chapter chapter: chapterArray) {
                if (chapter.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                    nextChapterToDownload = chapter;
                    break;
                } else {
                    if (chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                        isFinished = false;
                    }
                }
            }
            if (nextChapterToDownload != null) {
                response = (GetAudiobookPlaybackUrlResponse) downloadController.getAudiobookPlaybackUrl(libraryAudiobook.getCode(), nextChapterToDownload.getCode());
                // The chapter is marked DOWNLOADING before the response status is checked below.
                nextChapterToDownload.setDownloadStatus(DownloadStatus.DOWNLOADING);
                nextChapterToDownload.save();
            } else {
                if (isFinished) {
                    libraryAudiobook.setDownloadStatus(DownloadStatus.DOWNLOADED);
                    libraryAudiobook.save();
                    sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
                    return;
                }
            }
        } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
            response = (GetAudiobookPlaybackUrlResponse) downloadController.getAudiobookPlaybackUrl(libraryAudiobook.getCode());
        }

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

            Uri downloadUri = Uri.parse(response.getUrl());

            SharedPreferences preferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
            boolean onlyOverWifi = preferences.getBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", true);

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            // Uses the same preference and default as download: true limits DownloadManager to
            // Wi-Fi, false allows Wi-Fi or mobile, and roaming is never allowed.
            int networkType = onlyOverWifi ? DownloadManager.Request.NETWORK_WIFI : (DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedNetworkTypes(networkType);
            request.setAllowedOverRoaming(false);

            if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                // Names are the title with spaces turned into underscores, plus _chapterNumber for
                // per-chapter books. For example, title "Dark Sea" chapter 3 gives Dark_Sea_3.mp3
                // and the single-file form gives Dark_Sea.mp3, both under the app's external
                // Downloads directory.
                String fileName = libraryAudiobook.getAudiobook().getTitle().replace(' ', '_').concat("_").concat(String.valueOf(nextChapterToDownload.getChapterNumber().intValue())).concat(".mp3");
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
            } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                String fileName = libraryAudiobook.getAudiobook().getTitle().replace(' ', '_').concat(".mp3");
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
            }

            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            }
            long downloadID = downloadManager.enqueue(request);

            // The book's queue id is always the latest enqueued request, which is how the timer
            // maps a DownloadManager row back to the book; per-chapter books also keep it on the
            // chapter so cancel and delete can reach each file.
            if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                libraryAudiobook.setDownloadQueueId(downloadID);
                nextChapterToDownload.setDownloadQueueId(downloadID);
                nextChapterToDownload.save();
            } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                libraryAudiobook.setDownloadQueueId(downloadID);
            }

            libraryAudiobook.save();

            // Only one timer runs at a time; while it exists, later calls just enqueue and the
            // same task tracks every book. It fires at once and then every 1000 ms.
            synchronized (this) {
            if (statusUpdateTimer == null) {
                statusUpdateTimer = new Timer();
                statusUpdateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        DownloadManager.Query query = new DownloadManager.Query();
                        // The statuses are ORed so rows in any unfinished state are returned;
                        // successful and failed rows are never polled.
                        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
                        Cursor cursor = downloadManager.query(query);

                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                // Rows are matched to books by the stored queue id; a row whose id
                                // matches no book is skipped without an event.
                                LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, "downloadQueueId", cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                                if (libraryAudiobook != null) {
                                    double downloadProgress = 0;
                                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    int downloadedChapter = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                                        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
                                        int downloadedChapters = 0;
                                        for (Chapter chapter: chapters) {
                                            if (chapter.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                                                downloadedChapters++;
                                            }
                                        }
                                        // Per-chapter progress counts finished chapters plus the
                                        // fraction of the current file, each chapter worth 100
                                        // divided by the chapter count. For example, 4 chapters
                                        // with 1 DOWNLOADED and 500 of 1000 bytes give 25 * 500 /
                                        // 1000 + 25 = 37.5, sent as 37.
                                        double percentagePerChapter = 100.0 / chapters.size();
                                        downloadProgress = (((downloadedChapter * percentagePerChapter) / totalSize) + (percentagePerChapter * downloadedChapters));
                                    } else if (libraryAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                                        // Single-file progress is bytes so far over total size,
                                        // for example 300 of 1200 bytes gives 25.
                                        downloadProgress = downloadedChapter * 100.0 / totalSize;
                                    }

                                    // Keyed by the library code as a string, whereas the
                                    // AudioEngine observer keys progress by the provider content
                                    // id.
                                    sendEvent(new LibraryAudiobookDownloadProgressEvent(String.valueOf(libraryAudiobook.getCode()), (int) downloadProgress));

                                }
                            }
                            cursor.close();
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Rechecks under the service lock before stopping, so a download
                            // enqueued between the first query and here keeps the timer alive.
                            // Cancelling from inside its own task ends further runs, and nulling
                            // the field lets the next download create a new timer.
                            synchronized (AudiobookDownloader.this) {
                                Cursor recheck = downloadManager.query(query);
                                boolean noneActive = recheck == null || recheck.getCount() == 0;
                                if (recheck != null) {
                                    recheck.close();
                                }
                                if (noneActive && statusUpdateTimer != null) {
                                    statusUpdateTimer.cancel();
                                    statusUpdateTimer.purge();
                                    statusUpdateTimer = null;
                                }
                            }
                        }

                    }
                }, 0, 1000);
            }
            }

            // Runs once per queued file, so a per-chapter book is reported again for each chapter.
            localyticsReporter.reportDownload(libraryAudiobook);
        } else {
            // Turns the stream-or-download prompt back on and reports with the audiobook code and
            // either the response text or a fixed note when no response came back.
            libraryAudiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
            libraryAudiobook.setAskToStreamOrDownload(true);
            libraryAudiobook.save();
            sendEvent(new LibraryAudiobookDownloadStatusEvent(libraryAudiobook));
            String errorDescription = response != null ? response.getResponseText().toString() : "GetAudiobookPlaybackUrlResponse null";
            reportError(String.valueOf(libraryAudiobook.getAudiobook().getCode()), errorDescription);
        }

    }

    /**
     * Uses the stored session key if there is one, otherwise asks the account controller for a new
     * session and saves its key before continuing. With a book code it then calls download when
     * downloadBook is true and delete otherwise; a null code only initializes. With no stored key
     * and a failed session request, nothing more happens and no toast is shown.
     */
    public void initializeAudioEngine(Integer libraryAudiobookCode, boolean downloadBook) {
        SharedPreferences preferences = this.getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        String sessionKey = preferences.getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", null);
        if (sessionKey != null) {
            initAudioEngine(sessionKey);
            if (libraryAudiobookCode != null) {
                if (downloadBook) {
                    download(libraryAudiobookCode);
                } else {
                    delete(libraryAudiobookCode);
                }
            }
        } else {
            CreateFindawaySessionResponse response = (CreateFindawaySessionResponse) accountController.createFindawaySession();
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                sessionKey = response.getSessionKey();
                initAudioEngine(sessionKey);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", sessionKey);
                // commit writes synchronously, so the key is stored before download, delete or
                // reportError read the preferences again.
                editor.commit();
                if (libraryAudiobookCode != null) {
                    if (downloadBook) {
                        download(libraryAudiobookCode);
                    } else {
                        delete(libraryAudiobookCode);
                    }
                }
            }
        }
    }

    /**
     * Initialization failures are caught here and shown as a toast, so callers learn the result
     * only by checking AudioEngine.initialized() afterwards.
     */
    void initAudioEngine(String sessionKey) {
        try {
            AudioEngine.init(this, sessionKey, LogLevel.VERBOSE);
        } catch (AudioEngineException e) {
            e.printStackTrace();
            showError("Problems initializing Audio Downloader. Please try again.");
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read, so start commands carry no work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

}
