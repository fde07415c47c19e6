package com.solritra.player;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.mediarouter.media.MediaRouter;

import com.activeandroid.util.Log;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.DownloadController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.LoggerController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;
import com.solritra.controller.response.CreateFindawaySessionResponse;
import com.solritra.controller.response.GetAudiobookPlaybackUrlResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.SaveProgressResponse;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.CastPlaybackStatusUpdate;
import com.solritra.otto.events.ConnectedChromecast;
import com.solritra.otto.events.ConnectingChromecast;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.LibraryAudiobookProgressUpdatedEvent;
import com.solritra.otto.events.LibrarySyncedEvent;
import com.solritra.otto.events.PlaybackBufferingEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.ChapterFileFormat;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.solritra.receiver.AudioVolumeContentObserver;
import com.solritra.util.AudiobookDownloader;
import com.solritra.util.AudiobookDownloader_;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.MediaNotificationManager;
import com.solritra.util.Utils;
import com.solritra.view.activity.MainActivity_;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.LogLevel;
import io.audioengine.mobile.PlayRequest;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;
import io.audioengine.mobile.PlayerState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.Subscription;

/**
 * The four MediaPlayer callback methods implemented here are wired only to the sample player in
 * playSample; the book player gets its own anonymous listeners in playUploadedBook, so these
 * methods never see book playback. Audio focus changes for both players arrive through
 * onAudioFocusChange.
 */
@EService
public class AudiobookPlayer extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {
    // we don't have audio focus
    private final static int AUDIO_NO_FOCUS = 0;

    // we have audio focus
    private final static int AUDIO_FOCUSED = 1;
    public static final String EXTRA_CONNECTED_CAST = "com.solritra.CAST_NAME";
    /**
     * Intent actions handled in onStartCommand; PLAY acts as a toggle (resume, pause or start the
     * current book) rather than only starting playback.
     */
    public static String PLAY = "com.solritra.PLAY";
    public static String SKIP_BACK = "com.solritra.SKIP_BACK";
    public static String SKIP_FORWARD = "com.solritra.SKIP_FORWARD";

    @Bean
    DownloadController downloadController;

    @Bean
    AccountController accountController;

    @Bean
    LibraryController libraryController;

    @Bean
    LibraryDAO libraryDAO;

    @Bean
    LoggerController loggerController;

    @Bean
    OttoBus bus;

    @StringRes
    String unableToAcquireAudioFocus;

    @StringRes
    String unexpectedErrorPlayingAudiobook;

    @StringRes
    String contentNotFound;

    @StringRes
    String audioKeyError;

    @StringRes
    String userHaveNoPermission;

    @StringRes
    String contentNotPartOfAccount;

    @StringRes
    String accountHaveNoPermission;

    @StringRes
    String errorRetrievingPlaylist;

    @StringRes
    String networkError;

    @StringRes
    String errorPreparingPlayer;

    @StringRes
    String noCurrentContent;

    @StringRes
    String noCurrentChapter;

    @StringRes
    String chapterNotFound;

    @StringRes
    String audioNotFound;

    @StringRes
    String unableConnectChromecast;

    @StringRes
    String poorConnectionError;

    /**
     * Serialises saveProgress and setCurrentlyPlayingAudiobook, because progress is saved from the
     * uploaded-book Timer thread, the playback engine observer and bus events while callers can
     * swap the current audiobook at the same time.
     */
    private final Object LOCK = new Object();

    /**
     * Handed out by onBind; bound clients call LocalBinder.getService to reach this service
     * directly.
     */
    private final IBinder binder = new LocalBinder();

    public ComponentName mediaControlReceiver;

    /**
     * The chapter being heard. For a multi-chapter file it is recomputed from the absolute player
     * position every second; for file-per-chapter books it is set when the next or previous file
     * is requested; for the engine and Cast it follows their events.
     */
    private Chapter playingChapter;

    /**
     * Receivers of position ticks (update) and play-state changes (updatePlayback); onCreate
     * registers the notification manager here first.
     */
    private List<AudiobookPlayer.AudiobookPlayerListener> listeners;

    /**
     * Chapters of the current book as loaded in play() or refreshed by
     * setCurrentlyPlayingAudiobook; sums over this list produce timeListenedTo.
     */
    private List<Chapter> chapterList;

    private BroadcastReceiver headsetReceiver;

    private MediaNotificationManager mediaNotificationManager;

    private LibraryAudiobook currentlyPlayingAudiobook;

    private Audiobook samplingAudiobook;

    private User user;


    /**
     * One-second fixed-rate timer started when the book MediaPlayer is prepared; it drives
     * progress saving for uploaded books and is cancelled by stop, by completion of a single-file
     * book and when the last chapter file ends.
     */
    public Timer uploadedBookTimer;

    private MediaPlayer bookMediaPlayer;

    private MediaPlayer sampleMediaPlayer;

    /**
     * Non-null from the moment a Cast session starts or resumes until it ends, fails or is
     * suspended; while set, getState, getPosition, pause, resume, seekTo and setPlaybackSpeed go
     * to it first.
     */
    private CastPlayback castPlayback;

    private SessionManager sessionManager;

    private SessionManagerListener<CastSession> sessionManagerListener;

    private MediaRouter mediaRouter;

    private MediaSessionCompat mediaSession;

    private Bundle sessionExtras;

    /**
     * A play request made while the Cast session was not yet connected; executePendingCastRequest
     * replays it once the session starts or resumes.
     */
    private PendingCastRequest pendingCastRequest;

    /**
     * Obtained lazily on the AudioEngine path and set back to null by stop, so every play()
     * through that path fetches a fresh engine instance.
     */
    private PlaybackEngine playbackEngine;

    private Subscription findawayPlaybackSubs;

    private Subscription findawayStateSubs;

    /**
     * The most recent engine event, read when the engine state turns STOPPED to decide whether the
     * book reached its end (code 50002).
     */
    private PlaybackEvent lastPlaybackEvent;
    /**
     * Set by scheduleSleepTimer(-1); when the engine or Cast reports a chapter change and the user
     * did not change chapter by hand, playback pauses and this flag is cleared.
     */
    private boolean sleepAtEndOfChapter;

    /**
     * Seconds shown to the UI through SleepTimerUpdatedEvent; counted down once per second, or
     * recomputed from the chapter's remaining time in end-of-chapter mode.
     */
    private int sleepTimeRemaining;
    /**
     * sleepTimer pauses playback, notificationSleepTimer warns 120 seconds before that, and
     * sleepTimeRemainingTimer publishes the countdown; scheduleSleepTimer cancels all three before
     * creating new ones.
     */
    private Timer sleepTimer;
    private Timer notificationSleepTimer;
    private Timer sleepTimeRemainingTimer;

    private AudiobookDownloader audiobookDownloader;
    private ServiceConnection serviceConnection;

    @Bean
    LocalyticsReporter localyticsReporter;


    /**
     * One state per back end; getState chooses which one to expose by checking which player object
     * is non-null.
     */
    private PlayerState playerState = PlayerState.IDLE;
    private PlayerState sampleState = PlayerState.IDLE;
    private PlayerState castPlayerState = PlayerState.IDLE;
    private PlayerState findawayPlayerState = PlayerState.IDLE;

    /**
     * Milliseconds from the start of the book to the current position, rebuilt every tick as the
     * sum of the durations of earlier chapters plus the offset inside the playing chapter.
     */
    private long timeListenedTo;
    private long timeLeft;
    private long audiobookDuration;
    private long chapterDuration;
    /**
     * Position last accepted by the server; 0 forces the next saveProgress to send a request,
     * which is why play, seekTo and chapter changes reset it.
     */
    private long lastPositionReported;
    private long currentPosition;
    private int numberOfChapters;
    /**
     * Chapter number the engine observer last saw, used to detect chapter changes; it compares
     * chapter numbers only, not part numbers.
     */
    private int currentPlayingChapterNumber;
    private boolean sampling;
    /**
     * Set when a focus loss paused playback so that a later focus gain resumes it;
     * tryToGetAudioFocus clears it, so an explicit user action cancels that automatic resume.
     */
    private boolean stoppedByAudioFocusLoss;
    /**
     * Set by restartEndOfChapterSleepTimer so that the next chapter change, caused by the user,
     * does not trigger the end-of-chapter sleep pause.
     */
    private boolean userManuallyChangedChapter;
    /**
     * Latch for the sample progress loop: it refreshes the notification once when the sample is
     * found not playing, and resumeOrPauseSample and playSample clear it.
     */
    private boolean sampleStopped;

    private int audioFocus = AUDIO_NO_FOCUS;

    private AudioManager audioManager;

    private AudioVolumeContentObserver audioVolumeContentObserver;

    /**
     * handler and runnable run the once-per-second sample progress loop set up in onPrepared; stop
     * removes the pending callback.
     */
    private Handler handler;

    private Runnable runnable;

    /**
     * Time of the last accepted playSample call, used to drop repeated calls that come within one
     * second.
     */
    private long lastPlaySampleClick;

    /**
     * Last engine error code that produced a toast; it is reset to this sentinel three seconds
     * later, so a code repeating within that window is shown only once.
     */
    private int lastPlaybackError = -99999999;

    /**
     * A speed chosen while no player could take it; it is applied later after the book player is
     * prepared, after the engine subscription is set up, or in resume.
     */
    private boolean shouldSetPlaybackSpeed = false;
    private float playbackSpeed = 1.0f;
    /**
     * Created with the service, so focus changes requested on Android O and later are delivered on
     * the thread that built the service.
     */
    private Handler audioFocusHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Callers bind to use the public methods directly; the service is also started by the
        // notification intents handled in onStartCommand.
        return binder;
    }

    @Override
    public void onCreate() {
        // Order matters: the media session and listener list must exist before the notification
        // manager is registered as a listener, and the bus is registered last, after everything
        // its handlers touch is ready.
        super.onCreate();

        mediaNotificationManager = new MediaNotificationManager(this);
        // The media notification is shown as soon as the service is created, before anything
        // plays.
        mediaNotificationManager.startNotification();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaSession = new MediaSessionCompat(this, "solriTra Player");

        // Handle the media button events.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // The session handles hardware and headset buttons; only ACTION_DOWN is acted on and
            // every event returns true, so the key is always consumed even when nothing happens.
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                Bundle extras = intent.getExtras();
                KeyEvent ke = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
                if (ke.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // Skip length comes from the same preferences file the notification actions read,
                // so keys and notification buttons skip by the same amount.
                SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);

                switch (ke.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Priority order: a sample takes precedence over the book; a playing book
                        // pauses, a paused one resumes, and in any other state (idle, stopped,
                        // buffering) the current book is started again from its saved progress.
                        if (isSampling()) {
                            resumeOrPauseSample();
                        } else if (getState() == PlayerState.PLAYING) {
                            pause();
                        } else if (getState() == PlayerState.PAUSED) {
                            resume();
                        } else if (getCurrentlyPlayingAudiobook() != null) {
                            play(getCurrentlyPlayingAudiobook().getCode());
                        }
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        stop(true);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        try {
                            // Skip length in seconds, default 30; a value of 0 turns the button
                            // into a chapter skip. Example: at 125000 ms with 30 seconds, seekTo
                            // receives 155000 and playback resumes if it was not playing.
                            int seekTime = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

                            if (seekTime == 0) {
                                nextChapter();
                            } else {
                                seekTo((int) getPosition() + seekTime * 1000, false, "");
                                if (getState() != PlayerState.PLAYING) {
                                    resume();
                                }
                            }
                            return true;
                        } catch (AudioEngineException e) {
                            e.printStackTrace();
                            return true;
                        }
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        try {
                            // Example with the default 30 s: in chapter 3 at 10000 ms the position
                            // is not past the skip length, so playback jumps into chapter 2 at its
                            // duration minus |currentPosition - 30000|, i.e. 20 seconds before its
                            // end; past 30000 ms it simply seeks back.
                            int seekTimeInMiliseconds = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30) * 1000;

                            if (seekTimeInMiliseconds == 0) {
                                previousChapter();
                                return true;
                            }

                            // The chapter index is found with indexOf, so playingChapter must be
                            // an element of, or equal to an element of, the book's current chapter
                            // list.
                            List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();
                            int actualChapter = chapters.indexOf(playingChapter);
                            long actualPosition = getPosition();
                            // In the first chapter there is no previous chapter to spill into, so
                            // the seek goes back normally and seekTo clamps a negative result to
                            // 0.
                            if (actualChapter == 0 || actualPosition > seekTimeInMiliseconds) {
                                seekTo(actualPosition - seekTimeInMiliseconds, false, "");
                                if (getState() != PlayerState.PLAYING) {
                                    resume();
                                }
                                return true;
                            } else {
                                Chapter chapter = chapters.get(actualChapter - 1);
                                long duration = chapter.getDuration();
                                // Uses the currentPosition field, which holds the last in-chapter
                                // position reported by the active back end, rather than the
                                // actualPosition read just above.
                                long position = duration - Math.abs(currentPosition - seekTimeInMiliseconds);
                                play(currentlyPlayingAudiobook.getCode(), chapter, position);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    default:
                        return true;
                }
            }
        });

        // Declares that this session handles both media buttons and transport controls, so its
        // callback receives them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity_.class);
        // Tapping the session opens the main activity; request code 99 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent across service restarts.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        // isCastAvailable always returns true, so Cast registration is always attempted; any
        // failure leaves sessionManager and sessionManagerListener null, and onDestroy and
        // onTaskRemoved check both before removing the listener.
        if (isCastAvailable()) {
            try {
                sessionManager = CastContext.getSharedInstance(this).getSessionManager();
                sessionManagerListener = new AudiobookPlayer.SessionManagerListenerImpl();
                sessionManager.addSessionManagerListener(sessionManagerListener, CastSession.class);
            } catch (Exception e) {
                sessionManager = null;
                sessionManagerListener = null;
                e.printStackTrace();
            }
        }

        sessionExtras = new Bundle();
        mediaRouter = MediaRouter.getInstance(getApplicationContext());

        // The observer watches the whole system settings tree (descendants included) and reports
        // volume changes through the bus.
        audioVolumeContentObserver = new AudioVolumeContentObserver(this, new Handler(), bus);
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, audioVolumeContentObserver);

        listeners = new ArrayList<AudiobookPlayer.AudiobookPlayerListener>();

        registerAudiobookPlayerListener(mediaNotificationManager);

        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to switch to the device
        // speaker, such as headphones being unplugged; playback pauses so the book does not play
        // out loud.
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if (intentAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    pause();
                }
            }
        };

        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Binds the downloader service; audiobookDownloader stays null until onServiceConnected
        // runs, which is why playUploadedBook and the AudioEngine path check it before queueing
        // downloads.
        Intent downloaderIntent = AudiobookDownloader_.intent(this).get();
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                AudiobookDownloader.LocalBinder b = (AudiobookDownloader.LocalBinder) binder;
                audiobookDownloader = b.getService();
            }

            public void onServiceDisconnected(ComponentName className) {

            }
        };
        bindService(downloaderIntent, serviceConnection, BIND_AUTO_CREATE);

        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates the service after it is killed and may pass a
        // null intent, hence the null checks before reading the action.
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // The notification is restarted before any action is handled so it stays visible
                // while the action runs.
                mediaNotificationManager.startNotification();

                if (action.equals(SKIP_BACK)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);

                    try {
                        // Same skip rule as the media keys. Example with 30 seconds: at 45000 ms
                        // seekTo receives 15000; at 20000 ms it receives -10000, which seekTo
                        // clamps to 0.
                        int seekTime = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

                        if (seekTime == 0) {
                            previousChapter();
                        } else {
                            seekTo((int) getPosition() - seekTime * 1000, false, "");
                            if (getState() != PlayerState.PLAYING) {
                                resume();
                            }
                        }
                    } catch (AudioEngineException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(SKIP_FORWARD)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);

                    try {
                        int seekTime = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

                        if (seekTime == 0) {
                            nextChapter();
                        } else {
                            seekTo((int) getPosition() + seekTime * 1000, false, "");
                            if (getState() != PlayerState.PLAYING) {
                                resume();
                            }
                        }
                    } catch (AudioEngineException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(PLAY)) {
                    // Same toggle as the play/pause media key, so the notification button and
                    // headset button behave alike.
                    if (isSampling()) {
                        resumeOrPauseSample();
                    } else if (getState() == PlayerState.PLAYING) {
                        pause();
                    } else if (getState() == PlayerState.PAUSED) {
                        resume();
                    } else if (getCurrentlyPlayingAudiobook() != null) {
                        play(getCurrentlyPlayingAudiobook().getCode());
                    }
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases, in turn, the downloader binding, the Cast listener, the volume observer, the
        // media session, the notification, the headset receiver and the bus registration set up in
        // onCreate.
        super.onDestroy();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        if (sessionManager != null && sessionManagerListener != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListener,
                    CastSession.class);
        }

        getApplicationContext().getContentResolver().unregisterContentObserver(audioVolumeContentObserver);
        mediaSession.release();
        mediaNotificationManager.stopNotification();
        unregisterReceiver(headsetReceiver);
        audioManager.unregisterMediaButtonEventReceiver(mediaControlReceiver);
        bus.unregister(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is swiped away: all playback is stopped, the Cast session and
        // routes are torn down, and the process is then killed, so every cleanup step must finish
        // before killProcess.
        super.onTaskRemoved(rootIntent);

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        stop(true);

        try {
            if (castPlayback != null) {
                castPlayback.stopRemoteClient();
                castPlayback = null;
            }

            if (sessionManager != null && sessionManagerListener != null) {
                sessionManager.removeSessionManagerListener(sessionManagerListener,
                        CastSession.class);
                // Ending the current session with true also stops the receiver app on the Cast
                // device.
                sessionManager.endCurrentSession(true);
            }

            if (mediaRouter != null) {
                // The media router is detached from the session and the route deselected before
                // the session is released, so no route keeps a released session.
                mediaRouter.setMediaSession(null);
                mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                mediaSession.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }


    /**
     * Requests focus only when this service is not already marked as holding it. Clearing
     * stoppedByAudioFocusLoss first means an explicit play, resume or seek cancels any pending
     * automatic resume from an earlier focus loss.
     */
    private void tryToGetAudioFocus() {
        stoppedByAudioFocusLoss = false;

        if (audioFocus != AUDIO_FOCUSED) {
            int result;
            // From Android O a focus request object is needed; it accepts delayed gain, so a
            // DELAYED result leaves audioFocus unset until onAudioFocusChange reports
            // AUDIOFOCUS_GAIN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                AudioFocusRequest request =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(attributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(this, audioFocusHandler)
                                .build();

                result = audioManager.requestAudioFocus(request);
            } else {
                result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // This local copy shadows the playerState field and holds whatever getState reports for
        // the active back end.
        PlayerState playerState = getState();

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Every kind of loss, even a duckable one, pauses rather than lowering volume;
                // already paused playback is left alone so that a later gain does not start
                // something the user had paused.
                if (playerState != PlayerState.PAUSED) {
                    stoppedByAudioFocusLoss = true;
                    if (sampleMediaPlayer != null) {
                        resumeOrPauseSample();
                    } else {
                        pause();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only playback that a focus loss paused is resumed. Book playback rewinds 3
                // seconds first; example: at 2000 ms the target is -1000, clamped to 0, and
                // "replay" makes a Cast session use its own replay command instead.
                if (playerState == PlayerState.PAUSED && stoppedByAudioFocusLoss) {
                    if (sampleMediaPlayer != null) {
                        resumeOrPauseSample();
                    } else {
                        try {
                            long seekPosition = getPosition() - 3000;
                            seekTo(seekPosition < 0 ? 0 : seekPosition, false, "replay");
                            resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                            resume();
                        }
                    }
                }
                break;
        }

        // Focus bookkeeping is updated after the switch so that the next tryToGetAudioFocus call
        // requests focus again after any loss.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioFocus = AUDIO_NO_FOCUS;
        }
    }

    public void playSample(Audiobook audiobook) {
        // Debounce: a call within 1000 ms of the last accepted call is ignored, and only accepted
        // calls move the reference time. Example: accepted at 5000, ignored at 5800, accepted at
        // 6200.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastPlaySampleClick;

        if (elapsedTime <= 1000) {
            return;
        }

        lastPlaySampleClick = currentClickTime;

        try {
            tryToGetAudioFocus();

            // The old sample is stopped, then stop(false) releases the sample player, the book
            // player and the engine but leaves the notification showing.
            if (sampleMediaPlayer != null) {
                sampleMediaPlayer.stop();
            }
            samplingAudiobook = audiobook;
            stop(false);

            sampling = true;
            sampleStopped = false;

            // Any Cast session is ended on the main looper so that the sample plays on the device.
            if (sessionManager != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sessionManager.endCurrentSession(true);
                    }
                });
            }

            sendEvent(new PlaybackBufferingEvent(true));
            sendEvent(new SampleStateEvent(SampleStateEvent.State.BUFFERING));
            // The new sample player reports to this class's own callbacks: onPrepared starts it
            // and the progress loop, onError clears buffering, onCompletion clears the sampling
            // flag.
            sampleMediaPlayer = new MediaPlayer();
            sampleMediaPlayer.setOnCompletionListener(this);
            sampleMediaPlayer.setOnErrorListener(this);
            sampleMediaPlayer.setOnInfoListener(this);
            sampleMediaPlayer.setOnPreparedListener(this);
            // Samples are always streamed from the provider sample URL; prepareAsync returns at
            // once and sampleState stays BUFFERING until onPrepared runs.
            sampleMediaPlayer.setDataSource(this, Uri.parse(audiobook.getProviderSampleUrl()));
            sampleMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sampleMediaPlayer.prepareAsync();
            this.sampleState = PlayerState.BUFFERING;

            mediaNotificationManager.startNotification();
            localyticsReporter.reportSample(audiobook);
        } catch (Exception e) {
            // Any failure while setting up the sample, such as an unparsable URL or an I/O error,
            // only shows a generic toast.
            Toast.makeText(getApplicationContext(), R.string.unexpected_error_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles by asking the player whether it is playing; resuming requests audio focus again and
     * clears the sampleStopped latch so the progress loop can refresh the notification the next
     * time playback halts.
     */
    public void resumeOrPauseSample() {
        if (sampleMediaPlayer != null) {
            if (sampleMediaPlayer.isPlaying()) {
                sendEvent(new SampleStateEvent(SampleStateEvent.State.PAUSED));
                sampleMediaPlayer.pause();
                this.sampleState = PlayerState.PAUSED;
                refreshNotificationPlayer();
            } else {
                tryToGetAudioFocus();
                sendEvent(new SampleStateEvent(SampleStateEvent.State.PLAYING));
                sampleMediaPlayer.start();
                this.sampleState = PlayerState.PLAYING;
                sampleStopped = false;
                refreshNotificationPlayer();
            }
        }
    }

    /**
     * Reports false when no sample player exists, including after stop released it.
     */
    public boolean isSamplePlaying() {
        if (sampleMediaPlayer != null) {
            return sampleMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public void play(Integer audiobookCode) {
        // Passing null for both chapter and position makes play() continue from saved progress, or
        // from the start of the first chapter.
        play(audiobookCode, null, null);
    }

    /**
     * Starts a library book on the back end its provider needs. The chapter and position are
     * chosen as follows: a finished book restarts at chapter 1 position 0 because its progress is
     * deleted; otherwise the given chapter and position win only when both are non-null; otherwise
     * the saved progress; otherwise the first chapter at 0.
     */
    public void play(Integer audiobookCode, Chapter chapter, Long position) {
        mediaSession.setActive(true);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActiveQueueItemId(-1L);
        // The session is marked PLAYING before anything is loaded, using the previous
        // currentPosition and the current speed.
        stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, currentPosition, playbackSpeed);
        mediaSession.setPlaybackState(stateBuilder.build());

        tryToGetAudioFocus();

        sendEvent(new PlaybackBufferingEvent(true));
        samplingAudiobook = null;

        // A running sample is released first and a STOPPED sample event sent, so sampling and book
        // playback never run together.
        if (sampleMediaPlayer != null) {
            sampleMediaPlayer.stop();
            sampleMediaPlayer.release();
            sampling = false;
            sampleMediaPlayer = null;
            sendEvent(new SampleStateEvent(SampleStateEvent.State.STOPPED));
        }

        // Releases the book player and the engine, but keeps the notification, which is restarted
        // below.
        stop(false);

        if (user == null) {
            // The user is loaded from the DAO once and then cached; its snid is needed for Cast
            // play requests.
            user = libraryDAO.getUser();
        }

        if (currentlyPlayingAudiobook != null) {
            // The previous book loses its playing flag before the new one is loaded; a constraint
            // failure on that save is ignored.
            currentlyPlayingAudiobook.setPlaying(false);
            try {
                currentlyPlayingAudiobook.save();
            } catch (SQLiteConstraintException e) {
            }
        }

        currentlyPlayingAudiobook = libraryDAO.get(LibraryAudiobook.class, audiobookCode);

        if (currentlyPlayingAudiobook != null) {
            chapterList = currentlyPlayingAudiobook.getAudiobook().chapters();

            if (chapterList != null && chapterList.size() > 0) {

                if (currentlyPlayingAudiobook.getFirstPlayDate() == null) {
                    currentlyPlayingAudiobook.setFirstPlayDate(new Date());
                }

                Progress progress = currentlyPlayingAudiobook.getProgress();

                // A completed book restarts from the beginning: its progress row is deleted and
                // replaced below, and its completed date is cleared further down.
                if (currentlyPlayingAudiobook.getCompletedDate() != null) {
                    if (progress != null) {
                        progress.delete();
                        progress = null;
                    }
                }

                if (progress == null) {
                    progress = new Progress();
                } else {
                    // Explicit arguments replace the saved progress only when both are given; if
                    // either is missing, both come from the progress, so a chapter never pairs
                    // with a position from another chapter.
                    if (chapter == null || position == null) {
                        chapter = progress.getChapter();
                        position = progress.getPosition();
                    }
                }

                if (chapter == null || position == null) {
                    chapter = chapterList.get(0);
                    position = 0L;
                }

                // The chosen start point is written into the progress immediately, so it survives
                // even if the back end never starts.
                progress.setChapter(chapter);
                progress.setPosition(position);
                progress.setUpdateDate(new Date());

                currentlyPlayingAudiobook.setPlaying(true);
                currentlyPlayingAudiobook.setProgress(progress);
                currentlyPlayingAudiobook.setCompletedDate(null);
                currentlyPlayingAudiobook.setUpdateDate(new Date());

                try {
                    progress.save();
                    currentlyPlayingAudiobook.save();
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }

                // Total length in milliseconds as the sum of chapter durations; timeLeft is later
                // derived from it.
                audiobookDuration = getAudiobookDuration(chapterList);

                playingChapter = chapter;
                currentPosition = position;
                numberOfChapters = chapterList.size();
                chapterDuration = playingChapter.getDuration();

                // Zero makes the first saveProgress after the start report to the server
                // regardless of distance.
                lastPositionReported = 0;

                sendEvent(new LibrarySyncedEvent(LibrarySyncedEvent.Status.SUCCESS));

                sendEvent(new CurrentlyPlayingAudiobookEvent(currentlyPlayingAudiobook, false));
                // Tells the server which book is now current; the response is not checked.
                sendCurrentPlayingAudiobookToServer(currentlyPlayingAudiobook.getCode());

                // Posted to the main looper so that the notification starts there whatever thread
                // called play().
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaNotificationManager.startNotification();
                    }
                });

                localyticsReporter.reportLibraryAudiobookAction(currentlyPlayingAudiobook, LocalyticsReporter.ActionType.PLAY, castPlayback != null);

                // Provider type decides the back end: USER books go through the MediaPlayer path
                // (downloaded file or streamed URL); every other provider goes through the
                // AudioEngine path, which also handles Cast.
                if (currentlyPlayingAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                    retrieveAudiobookPlaybackUrl(currentlyPlayingAudiobook, chapter, position);
                } else {
                    playFindawayBook(currentlyPlayingAudiobook, chapter, position);
                }
            }
        }
    }

    /**
     * Finds the URI for a user-provided book and plays it. Downloaded books use the
     * DownloadManager file, by the book's queue id for a single multi-chapter file or by the
     * chapter's queue id for file-per-chapter books; other books ask the server for a streaming
     * URL, per chapter or for the whole book.
     */
    void retrieveAudiobookPlaybackUrl(LibraryAudiobook audiobook, Chapter chapter, Long position) {
        DownloadManager dm;
        String filePath;
        Uri uri = null;
        Cursor cursor;
        boolean fileDeleted;

        if (audiobook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                if (audiobook.getDownloadQueueId() != null) {
                    uri = dm.getUriForDownloadedFile(audiobook.getDownloadQueueId());
                }
            } else if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                if (chapter.getDownloadQueueId() != null) {
                    uri = dm.getUriForDownloadedFile(chapter.getDownloadQueueId());
                }
            }

            if (uri != null) {
                // The DownloadManager URI is resolved to a filesystem path through the MediaStore
                // DATA column, and the file is treated as deleted unless that path exists.
                cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null, null);

                if (cursor != null) {
                    fileDeleted = true;

                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                        if (new File(filePath).exists()) {
                            fileDeleted = false;
                        }
                    }

                    cursor.close();
                } else {
                    fileDeleted = true;
                }
            } else {
                fileDeleted = true;
            }

            // When the file is gone, the download status is set to NOT_DOWNLOADED, so the
            // recursive call takes the streaming branch below for the same chapter and position,
            // and a fresh download of the book is queued.
            if (fileDeleted) {
                if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                    audiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    audiobook.save();
                } else if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                    chapter.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    chapter.save();

                    audiobook.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                    audiobook.save();
                }

                retrieveAudiobookPlaybackUrl(audiobook, chapter, position);

                audiobookDownloader.download(audiobook.getCode());
            } else {
                // A downloaded file always gets a new MediaPlayer: the old one is released so
                // playUploadedBook builds one for this URI.
                if (bookMediaPlayer != null) {
                    bookMediaPlayer.stop();
                    bookMediaPlayer.release();
                    bookMediaPlayer = null;
                    playerState = PlayerState.STOPPED;
                }
                playUploadedBook(uri, audiobook, chapter, position);
            }
        } else {
            GetAudiobookPlaybackUrlResponse response = null;

            if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                // File-per-chapter books need a new player for every chapter because each chapter
                // is a separate URL.
                if (bookMediaPlayer != null) {
                    bookMediaPlayer.stop();
                    bookMediaPlayer.release();
                    bookMediaPlayer = null;
                    playerState = PlayerState.STOPPED;
                }

                // The controller returns the response directly, so this call waits for the server
                // before playback can start.
                response = (GetAudiobookPlaybackUrlResponse) downloadController.
                        getAudiobookPlaybackUrl(audiobook.getCode(), chapter.getCode());
            } else if (audiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                // When the same multi-chapter book is already loaded, the chapter is reached by
                // seeking inside the existing stream instead of fetching the URL again. Example:
                // chapters of 600000, 900000 and 300000 ms, target the third at 5000 ms: the loop
                // adds the first two, giving pos 1505000 and i = 2.
                if (bookMediaPlayer != null && currentlyPlayingAudiobook != null &&
                        currentlyPlayingAudiobook.getCode().intValue() == audiobook.getCode().intValue()) {

                    int pos = position.intValue();
                    int i = 0;
                    for (Chapter chap : audiobook.getAudiobook().chapters()) {
                        if (chap.getCode().intValue() == chapter.getCode().intValue()) {
                            break;
                        }

                        pos += chap.getDuration().intValue();
                        i++;
                    }

                    bookMediaPlayer.seekTo(pos);

                    if (!bookMediaPlayer.isPlaying()) {
                        bookMediaPlayer.start();
                        playerState = PlayerState.PLAYING;

                        if (!listeners.isEmpty()) {
                            for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                listener.updatePlayback(playerState);
                            }
                        }
                    }

                    playingChapter = currentlyPlayingAudiobook.getAudiobook().chapters().get(i);
                    return;
                }

                response = (GetAudiobookPlaybackUrlResponse) downloadController.
                        getAudiobookPlaybackUrl(audiobook.getCode());
            }

            // On a null or failed response no player is started.
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                uri = Uri.parse(response.getUrl());
                playUploadedBook(uri, audiobook, chapter, position);
            }
        }
    }

    /**
     * Creates and prepares the book MediaPlayer. Streaming is allowed by default; when the
     * preference turns it off and the book is not downloaded, a download is queued instead of
     * playing.
     */
    private void playUploadedBook
            (Uri uri, LibraryAudiobook audiobook, Chapter chapter, Long position) {
        SharedPreferences sharedPreferences;
        boolean allowStreaming;

        sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);
        allowStreaming = sharedPreferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true);

        if (allowStreaming || audiobook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            // Local playback ends any Cast session, posted to the main looper.
            if (sessionManager != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sessionManager.endCurrentSession(true);
                    }
                });
            }

            // A player is built only when none exists; callers release the previous one first when
            // the URI changes, so the listeners below always see the current book.
            if (bookMediaPlayer == null) {
                try {
                    bookMediaPlayer = new MediaPlayer();
                    bookMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer playerImpl) {
                            // The current file finished: move on to the next chapter, or mark a
                            // single-file book as finished.
                            if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                                // With one file per chapter, the end of a file means the end of a
                                // chapter, so nextChapter loads the next file or marks the book
                                // finished after the last one.
                                nextChapter();
                            } else if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                                // A single file ending means the whole book ended: the progress
                                // timer stops, the book is marked finished (which also calls
                                // stop), and listeners see STOPPED.
                                if (uploadedBookTimer != null) {
                                    uploadedBookTimer.cancel();
                                    uploadedBookTimer = null;
                                }

                                markAs(currentlyPlayingAudiobook.getCode(), true);

                                playerState = PlayerState.STOPPED;

                                if (!listeners.isEmpty()) {
                                    for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                        listener.updatePlayback(playerState);
                                    }
                                }
                            }
                        }
                    });

                    bookMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer playerImpl, int what, int extra) {
                            // The extra code is put into the message; returning true tells
                            // MediaPlayer the error was handled, so the completion listener above
                            // is not called for it.
                            String erorMessage = String.format(unexpectedErrorPlayingAudiobook, extra);
                            showError(erorMessage);
                            sendEvent(new PlaybackBufferingEvent(false));

                            return true;
                        }
                    });

                    bookMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer playerImpl, int what, int extra) {
                            // Buffering start and end become bus events for the UI spinner;
                            // returning false leaves other info unhandled.
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    sendEvent(new PlaybackBufferingEvent(true));
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    sendEvent(new PlaybackBufferingEvent(false));
                                    break;
                            }
                            return false;
                        }
                    });

                    bookMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer playerImpl) {
                            // Clears the buffering indicator that play() or a seek turned on.
                            sendEvent(new PlaybackBufferingEvent(false));
                        }
                    });

                    bookMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mediaPlayer) {
                            // position is the in-chapter offset passed to playUploadedBook. For a
                            // multi-chapter file the durations of all chapters before
                            // playingChapter (matched by code) are added. Example: 600000 and
                            // 900000 ms before it and offset 5000 gives a seek to 1505000.
                            int pos = position.intValue();

                            if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {

                            } else if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                                List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();
                                for (int i = 0; i < chapters.size(); i++) {
                                    Chapter ch = chapters.get(i);
                                    if (ch.getCode().intValue() == playingChapter.getCode().intValue()) {
                                        break;
                                    }

                                    pos += ch.getDuration().intValue();
                                }
                            }

                            mediaPlayer.seekTo(pos);
                            mediaPlayer.start();

                            // A speed chosen before the player existed is applied now that it is
                            // playing.
                            if (shouldSetPlaybackSpeed) {
                                setPlaybackSpeed(playbackSpeed);
                            }

                            if (uploadedBookTimer != null) {
                                uploadedBookTimer.cancel();
                            }
                            // Any previous progress timer is cancelled so only one ticks; this one
                            // starts immediately and runs every 1000 ms on its own thread.
                            uploadedBookTimer = new Timer();
                            uploadedBookTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    // Ticks while the player is paused do nothing, so paused time
                                    // is neither saved nor sent to listeners.
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        currentPosition = mediaPlayer.getCurrentPosition();

                                        timeListenedTo = 0;

                                        int lastChapterNumber = chapterList.size();
                                        long cPos = currentPosition;
                                        boolean playingChapterChange = false;
                                        int currentChapterIndex = 0;

                                        // For a single multi-chapter file the chapter is derived
                                        // from the absolute position; a position past the total
                                        // duration (-1) skips the tick, and a chapter or part
                                        // number different from playingChapter counts as a chapter
                                        // change.
                                        if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                                            currentChapterIndex = findCurrentChapter(currentlyPlayingAudiobook);

                                            if (currentChapterIndex == -1) {
                                                return;
                                            }

                                            Chapter currentChapter = chapterList.get(currentChapterIndex);

                                            if (!currentChapter.getChapterNumber().equals(playingChapter.getChapterNumber()) ||
                                                    !currentChapter.getPartNumber().equals(playingChapter.getPartNumber())) {
                                                playingChapterChange = true;
                                                playingChapter = currentChapter;
                                            }
                                        }

                                        if (playingChapter != null) {
                                            // lastChapterNumber becomes the chapter number of the
                                            // last list entry, which listeners use to tell when
                                            // the final chapter is playing.
                                            lastChapterNumber = chapterList.get(chapterList.size() - 1).getChapterNumber();

                                            // Adds the durations of chapters before the playing
                                            // one, then the offset inside it. Example with
                                            // chapters of 600000 and 900000 ms and absolute
                                            // position 700000: index 1, accDur 600000, cPos
                                            // 100000, timeListenedTo 700000.
                                            for (int i = 0; i < chapterList.size(); i++) {
                                                Chapter chapter = chapterList.get(i);

                                                if (chapter.getChapterNumber().intValue() == playingChapter.getChapterNumber().intValue() &&
                                                        chapter.getPartNumber().intValue() == playingChapter.getPartNumber().intValue()) {
                                                    if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                                                        List<Chapter> chaptersMCF = currentlyPlayingAudiobook.getAudiobook().chapters();

                                                        int accDur = 0;
                                                        int sc = 0;

                                                        while (sc < currentChapterIndex) {
                                                            accDur += chaptersMCF.get(sc).getDuration();
                                                            sc++;
                                                        }

                                                        cPos = currentPosition - accDur;
                                                        timeListenedTo += cPos;
                                                    } else {
                                                        timeListenedTo += currentPosition;
                                                    }
                                                    break;
                                                } else {
                                                    timeListenedTo += chapter.getDuration();
                                                }
                                            }
                                        }

                                        // From here on, for a multi-chapter file currentPosition
                                        // holds the in-chapter offset and chapterDuration the
                                        // chapter's length; for file-per-chapter books both come
                                        // straight from the player.
                                        if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE
                                                && playingChapter != null) {
                                            currentPosition = cPos;
                                            chapterDuration = playingChapter.getDuration();
                                        } else {
                                            chapterDuration = mediaPlayer.getDuration();
                                        }

                                        timeLeft = audiobookDuration - timeListenedTo;

                                        // A new chapter resets the reported position, so
                                        // saveProgress reports the new chapter at once.
                                        if (playingChapterChange) {
                                            lastPositionReported = 0L;
                                        }
                                        saveProgress();

                                        sendEvent(new LibraryAudiobookProgressUpdatedEvent(currentlyPlayingAudiobook));

                                        if (!listeners.isEmpty() && playingChapter != null) {
                                            final int lcn = lastChapterNumber;

                                            // Listener updates are posted to the main looper
                                            // because this code runs on the Timer thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                public void run() {
                                                    for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                                        listener.update(currentlyPlayingAudiobook, getState(),
                                                                timeLeft, chapterDuration, currentPosition, playingChapter, lcn);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }, 0, 1000);

                            // Listeners learn about PLAYING only after prepare, seek and start, so
                            // the UI does not show playing while the file is still loading.
                            playerState = PlayerState.PLAYING;
                            if (!listeners.isEmpty()) {
                                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                    listener.updatePlayback(playerState);
                                }
                            }
                        }
                    });

                    bookMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Local files and streaming URLs are both opened through the content-aware
                    // setDataSource overload.
                    bookMediaPlayer.setDataSource(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bookMediaPlayer != null) {
                try {
                    // Preparation is asynchronous and finishes in the onPrepared listener above;
                    // an exception here stops everything, including the notification, and shows a
                    // toast.
                    bookMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    stop(true);

                    try {
                        Toast.makeText(AudiobookPlayer.this, "Unexpected error. Please try again.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    return;
                }
            }
        } else {
            // Streaming is disallowed and the book is not downloaded, so only a download is
            // queued; it is skipped if the downloader service is not bound yet.
            if (audiobookDownloader != null) {
                audiobookDownloader.download(audiobook.getCode());
            }
        }
    }

    /**
     * Plays a non-USER book through the AudioEngine engine or a Cast session. An uninitialised
     * engine is set up first, and initializeAudioEngine calls back into this method one second
     * later. The streaming preference blocks only local playback: casting always goes ahead.
     */
    private void playFindawayBook(LibraryAudiobook libraryAudiobook, Chapter chapter, Long position) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);
            boolean allowStreaming = sharedPreferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true);

            if (!AudioEngine.initialized()) {
                initializeAudioEngine(libraryAudiobook, chapter, position);
                return;
            }

            if (castPlayback == null && !allowStreaming && libraryAudiobook.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                if (audiobookDownloader != null) {
                    audiobookDownloader.download(libraryAudiobook.getCode());
                }
            } else {

                if (playbackEngine == null) {
                    // The engine's own audio-focus handling is switched off because this service
                    // requests and reacts to focus itself; its becoming-noisy handling stays on.
                    playbackEngine = AudioEngine.getInstance().getPlaybackEngine();
                    playbackEngine.manageAudioFocus(false);
                    playbackEngine.manageBecomingNoisy(true);
                }

                if (castPlayback == null && playbackEngine == null) {
                    String erorMessage = String.format(unexpectedErrorPlayingAudiobook, "AudioEngine not initialized");
                    showError(erorMessage);
                } else if (castPlayback != null) {
                    // Cast path: position and chapter duration are recorded locally, and the play
                    // request is posted to the main looper, sent at once if the session is
                    // connected, otherwise kept as pendingCastRequest for when the session starts
                    // or resumes.
                    int pos = position.intValue();

                    currentPosition = pos;
                    chapterDuration = chapter.getDuration();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionManager.getCurrentSession() != null && sessionManager.getCurrentSession().isConnected()) {
                                castPlayback.play(currentlyPlayingAudiobook, chapter.getPartNumber(), chapter.getChapterNumber(), pos, user.getSnid());
                            } else {
                                pendingCastRequest = new PendingCastRequest(PendingCastRequest.PLAY,
                                        currentlyPlayingAudiobook, chapter.getChapterNumber(), chapter.getPartNumber(), pos, user.getSnid());
                            }

                            castPlayerState = PlayerState.PLAYING;

                            if (!listeners.isEmpty()) {
                                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                    listener.updatePlayback(castPlayerState);
                                }
                            }
                        }
                    });
                } else if (playbackEngine != null) {
                    // Any earlier event and state subscriptions are dropped before new ones are
                    // made, so events from a previous book do not update this one.
                    if (findawayPlaybackSubs != null && !findawayPlaybackSubs.isUnsubscribed()) {
                        findawayPlaybackSubs.unsubscribe();
                    }

                    findawayPlayerState = PlayerState.BUFFERING;
                    // The request carries the license and provider book ids, the chapter's part
                    // and chapter numbers, the in-chapter start position in ms, the current speed,
                    // and false for the last flag.
                    findawayPlaybackSubs = playbackEngine.play(new PlayRequest(
                            currentlyPlayingAudiobook.getProviderLicenseId(),
                            currentlyPlayingAudiobook.getAudiobook().getProviderAudiobookId(),
                            chapter.getPartNumber(),
                            chapter.getChapterNumber(),
                            position.intValue(),
                            playbackSpeed,
                            false))
                            .subscribe(new Observer<PlaybackEvent>() {
                                @Override
                                public void onNext(PlaybackEvent playbackEvent) {
                                    Log.e("CODE: " + playbackEvent.getCode());
                                    lastPlaybackEvent = playbackEvent;
                                    try {
                                        // Event code 50005 turns the buffering indicator on and
                                        // 50000 turns it off; any other error code is mapped to a
                                        // user-facing message, and unknown codes fall back to the
                                        // generic message containing the code.
                                        if (playbackEvent.getCode().equals(50005)) {
                                            sendEvent(new PlaybackBufferingEvent(true));
                                        } else if (playbackEvent.getCode().equals(50000)) {
                                            sendEvent(new PlaybackBufferingEvent(false));
                                        } else if (playbackEvent.isError()) {
                                            String message = playbackEvent.getCode().equals(31010) ?
                                                    contentNotFound : playbackEvent.getCode().equals(31011) ? chapterNotFound :
                                                    playbackEvent.getCode().equals(31054) ? contentNotPartOfAccount : playbackEvent.getCode().equals(31030) ?
                                                            audioKeyError : playbackEvent.getCode().equals(31050) ? networkError : playbackEvent.getCode().equals(31051) ?
                                                            networkError : playbackEvent.getCode().equals(31052) ? userHaveNoPermission :
                                                            playbackEvent.getCode().equals(31053) ? accountHaveNoPermission : playbackEvent.getCode().equals(51000) ?
                                                            String.format(unexpectedErrorPlayingAudiobook, playbackEvent.getCode().toString()) :
                                                            playbackEvent.getCode().equals(31013) ? errorRetrievingPlaylist :
                                                            playbackEvent.getCode().equals(31012) ? audioNotFound :
                                                                    playbackEvent.getCode().equals(51018) ? errorPreparingPlayer :
                                                                            playbackEvent.getCode().equals(51030) ? noCurrentContent :
                                                                                    playbackEvent.getCode().equals(51031) ? noCurrentChapter :
                                                                                            String.format(unexpectedErrorPlayingAudiobook, playbackEvent.getCode().toString());

                                            // Error text that contains one of these connectivity
                                            // phrases, in any letter case, is shown as the
                                            // poor-connection message instead of the code-specific
                                            // one.
                                            if (playbackEvent.getMessage() != null && !playbackEvent.getMessage().isEmpty()) {
                                                List<String> errorsListRedirect = Arrays.asList("Handshake failed", "Failed to connect to api.findawayworld.com", "timeout", "Unable to resolve host");

                                                for (String redirectError : errorsListRedirect) {
                                                    if (StringUtils.containsIgnoreCase(playbackEvent.getMessage(), redirectError)) {
                                                        message = poorConnectionError;
                                                        break;
                                                    }
                                                }
                                            }

                                            // The same code repeating within three seconds shows
                                            // only one toast; every error is still reported and
                                            // the buffering indicator cleared.
                                            if (playbackEvent.getCode() != lastPlaybackError) {
                                                lastPlaybackError = playbackEvent.getCode();

                                                showError(message);

                                                Handler handler = new Handler(getMainLooper());
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lastPlaybackError = -99999999;
                                                    }
                                                }, 3000);
                                            }

                                            reportError(playbackEvent);
                                            sendEvent(new PlaybackBufferingEvent(false));
                                        } else if (playbackEngine != null && playbackEvent.getDuration() != 0) {
                                            currentPosition = playbackEvent.getPosition();
                                            chapterDuration = playbackEvent.getDuration();

                                            Log.e("PLAYBACK", "POS:" + currentPosition + " DUR:" + chapterDuration + " CODE:" + playbackEvent.getCode());
                                            timeListenedTo = 0;

                                            boolean playingChapterChange = false;

                                            int lastChapterNumber = chapterList.size();
                                            // The event's chapter and part numbers locate the
                                            // chapter; durations of earlier list entries plus the
                                            // in-chapter position give timeListenedTo, as on the
                                            // uploaded-book path.
                                            if (playbackEvent.getChapter() != null) {
                                                for (int i = 0; i < chapterList.size(); i++) {
                                                    Chapter chapterObject = chapterList.get(i);
                                                    if (chapterObject.getChapterNumber().equals(
                                                            playbackEvent.getChapter().getChapter()) &&
                                                            chapterObject.getPartNumber().equals(
                                                                    playbackEvent.getChapter().getPart())) {
                                                        timeListenedTo += currentPosition;

                                                        // A change counts only once playingChapter is set
                                                        // and the chapter number differs, so the first event
                                                        // after play() does not trigger the sleep-at-end
                                                        // check; the reported position is reset so the new
                                                        // chapter is sent to the server.
                                                        if (playingChapter != null && currentPlayingChapterNumber != playbackEvent.getChapter().getChapter()) {
                                                            playingChapterChange = true;
                                                            currentPlayingChapterNumber = chapterObject.getChapterNumber();
                                                            lastPositionReported = 0L;
                                                        }

                                                        playingChapter = chapterObject;
                                                        break;
                                                    } else {
                                                        timeListenedTo += chapterObject.getDuration();
                                                    }
                                                }
                                            }

                                            timeLeft = audiobookDuration - timeListenedTo;

                                            if (playingChapterChange) {
                                                // End-of-chapter sleep: a natural chapter change
                                                // pauses playback and clears the sleep state; a
                                                // change the user made by hand only clears the
                                                // manual flag and keeps the sleep pending for the
                                                // following chapter end.
                                                if (sleepAtEndOfChapter && !userManuallyChangedChapter) {
                                                    sleepAtEndOfChapter = false;

                                                    if (sleepTimeRemainingTimer != null) {
                                                        sleepTimeRemainingTimer.cancel();
                                                        sleepTimeRemainingTimer = null;
                                                        sendEvent(new SleepTimerChangedEvent(0));
                                                    }

                                                    pause();
                                                }

                                                userManuallyChangedChapter = false;
                                            }

                                            saveProgress();

                                            sendEvent(new LibraryAudiobookProgressUpdatedEvent(currentlyPlayingAudiobook));

                                            if (!listeners.isEmpty() && playingChapter != null) {
                                                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                                    listener.update(currentlyPlayingAudiobook, getState(),
                                                            timeLeft, chapterDuration, currentPosition, playingChapter, lastChapterNumber);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    Log.e("asdasdas");
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });

                    if (findawayStateSubs != null && !findawayStateSubs.isUnsubscribed()) {
                        findawayStateSubs.unsubscribe();
                    }

                    // The state stream keeps findawayPlayerState current, re-applies the stored
                    // speed preference whenever playback turns PLAYING, and forwards every state
                    // to listeners.
                    findawayStateSubs = playbackEngine
                            .getState()
                            .subscribe(new Observer<PlayerState>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                                @Override
                                public void onNext(PlayerState state) {
                                    try {
                                        findawayPlayerState = state;

                                        if (state == PlayerState.PLAYING) {
                                            if (playbackEngine != null) {
                                                float playbackSpeed = sharedPreferences.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 1.0f);
                                                playbackEngine.setSpeed(playbackSpeed);
                                            }
                                        } else if (state == PlayerState.STOPPED) {
                                            // STOPPED after an event with code 50002 is taken as
                                            // reaching the end of the book: it is marked finished
                                            // and reported to the analytics reporter.
                                            if (lastPlaybackEvent.getCode() == 50002) {
                                                markAs(currentlyPlayingAudiobook.getCode(), true);
                                                localyticsReporter.reportBookFinished(currentlyPlayingAudiobook);
                                            }
                                        }

                                        if (!listeners.isEmpty()) {
                                            for (AudiobookPlayerListener listener : listeners) {
                                                listener.updatePlayback(state);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    if (shouldSetPlaybackSpeed) {
                        setPlaybackSpeed(playbackSpeed);
                    }
                } else {
                    String erorMessage = String.format(unexpectedErrorPlayingAudiobook, "AudioEngine not initialized");
                    showError(erorMessage);
                }
            }
        } catch (AudioEngineException e) {
            initializeAudioEngine(libraryAudiobook, chapter, position);
        }
    }

    /**
     * Moves forward one chapter on whichever back end is present; the book-player and engine
     * checks are independent of each other.
     */
    public void nextChapter() {
        tryToGetAudioFocus();

        if (bookMediaPlayer != null && currentlyPlayingAudiobook != null) {
            if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                // In a single file, the target is the end of the current chapter, the sum of
                // durations up to and including it. Example: chapters 600000, 900000 and 300000
                // ms, position 700000: index 1, seek to 1500000, the start of the third chapter.
                int currentChapterIndex = findCurrentChapter(currentlyPlayingAudiobook);

                playingChapter = currentlyPlayingAudiobook.getAudiobook().chapters().get(currentChapterIndex);

                List<Chapter> chaptersMCF = currentlyPlayingAudiobook.getAudiobook().chapters();

                int accDur = 0;
                int sc = 0;

                while (sc <= currentChapterIndex) {
                    accDur += chaptersMCF.get(sc).getDuration();
                    sc++;
                }

                bookMediaPlayer.seekTo(accDur);
            } else if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();

                int currentIndex = chapters.indexOf(playingChapter);

                if (currentIndex != -1) {
                    // File-per-chapter: the next chapter's file is requested from position 0; on
                    // the last chapter the book is marked finished and playback stops instead.
                    if (currentIndex < chapters.size() - 1) {
                        Chapter chapterParam = chapters.get(currentIndex + 1);
                        this.playingChapter = chapterParam;
                        retrieveAudiobookPlaybackUrl(currentlyPlayingAudiobook, chapterParam, 0L);
                    } else if (currentIndex == chapters.size() - 1) {
                        markAs(currentlyPlayingAudiobook.getCode(), true);

                        if (uploadedBookTimer != null) {
                            uploadedBookTimer.cancel();
                            uploadedBookTimer = null;
                        }

                        playerState = PlayerState.STOPPED;

                        if (!listeners.isEmpty()) {
                            for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                                listener.updatePlayback(playerState);
                            }
                        }
                    }
                }
            }
        }

        if (playbackEngine != null) {
            playbackEngine.nextChapter();
        }
    }

    /**
     * Moves back one chapter on whichever back end is present; at the first chapter of a
     * file-per-chapter book nothing happens.
     */
    public void previousChapter() {
        tryToGetAudioFocus();

        if (bookMediaPlayer != null && currentlyPlayingAudiobook != null) {
            if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                int currentChapterIndex = findCurrentChapter(currentlyPlayingAudiobook);

                playingChapter = currentlyPlayingAudiobook.getAudiobook().chapters().get(currentChapterIndex);

                List<Chapter> chaptersMCF = currentlyPlayingAudiobook.getAudiobook().chapters();

                int accDur = 0;
                int sc = 0;

                // In a single file, the target is the start of the previous chapter, the sum of
                // durations before index-1. Example with 600000 and 900000 ms: index 2 seeks to
                // 600000, index 1 to 0, and index 0 also to 0, restarting the first chapter.
                while (sc < currentChapterIndex - 1) {
                    accDur += chaptersMCF.get(sc).getDuration();
                    sc++;
                }

                bookMediaPlayer.seekTo(accDur);
            } else if (currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.FILE_PER_CHAPTER) {
                List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();

                int currentIndex = chapters.indexOf(playingChapter);

                if (currentIndex != -1) {
                    currentIndex--;

                    if (currentIndex >= 0) {
                        Chapter chapterParam = chapters.get(currentIndex);
                        this.playingChapter = chapterParam;
                        retrieveAudiobookPlaybackUrl(currentlyPlayingAudiobook, chapterParam, 0L);
                    }
                }
            }
        }

        if (playbackEngine != null) {
            playbackEngine.previousChapter();
        }
    }

    /**
     * Sends an engine playback failure to the logging backend with book, part, chapter, code,
     * message, network details and the stored engine session key; every missing value becomes a
     * placeholder, and "NO_USER" stands in when no user is loaded.
     */
    public void reportError(PlaybackEvent playbackEvent) {
        String snid = "NO_USER";

        if (user != null) {
            snid = user.getSnid();
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("PROVIDER_AUDIOBOOK_ID", playbackEvent.getContent() != null ? playbackEvent.getContent().id() : "NO INFO");
        parameters.put("PART", playbackEvent.getChapter() != null ? String.valueOf(playbackEvent.getChapter().getPart()) : "NO INFO");
        parameters.put("CHAPTER", playbackEvent.getChapter() != null ? String.valueOf(playbackEvent.getChapter().getChapter()) : "NO INFO");
        parameters.put("ERROR_CODE", String.valueOf(playbackEvent.getCode()));
        parameters.put("ERROR_DESCRIPTION", playbackEvent.getMessage() != null ? playbackEvent.getMessage() : "NO INFO");
        parameters.put("NETWORK_INFO", Utils.getNetworkInfo(this));
        parameters.put("FINDAWAY_SESSION_KEY", getSharedPreferences("com.solriTra.PREFERENCES", 0).getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", "NO INFO"));

        loggerController.reportError(snid, "PLAYBACK_FAILED", parameters);
    }

    /**
     * Maps the book player's absolute position to a chapter index through cumulative durations.
     * Example with chapters of 600000 and 900000 ms: 600000 gives index 0 (a boundary belongs to
     * the earlier chapter), 600001 gives 1, and 1600000 gives -1, as does a missing player.
     */
    public int findCurrentChapter(LibraryAudiobook libraryAudiobook) {
        int lastChapterLength = 0;
        int currentPosition;

        if (bookMediaPlayer == null) {
            return -1;
        }

        currentPosition = bookMediaPlayer.getCurrentPosition();

        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();

        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);

            lastChapterLength += chapter.getDuration();

            if (currentPosition <= lastChapterLength) {
                return i;
            }
        }

        return -1;
    }

    public void registerAudiobookPlayerListener(AudiobookPlayer.AudiobookPlayerListener listener) {
        // Adding the same listener twice has no effect, so each listener is notified once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAudiobookPlayerListener(AudiobookPlayer.AudiobookPlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public long getChapterDuration() {
        return chapterDuration;
    }

    public long getAudiobookDuration() {
        return audiobookDuration;
    }

    /**
     * Total length of the given chapters in ms; a null list gives 0.
     */
    public int getAudiobookDuration(List<Chapter> chaptersList) {
        int duration = 0;

        if (chaptersList != null) {
            for (Chapter chapter : chaptersList) {
                duration += chapter.getDuration();
            }
        }

        return duration;
    }

    public int getNumberOfChapters() {
        return numberOfChapters;
    }

    public Chapter getPlayingChapter() {
        return playingChapter;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public PlayerState getState() {
        // Precedence: Cast state while a Cast session object exists, then the book player, then
        // the sample player, and otherwise the engine state, which is also the value seen when no
        // player is active.
        if (castPlayback != null) {
            return castPlayerState;
        } else if (bookMediaPlayer != null) {
            return playerState;
        } else if (sampleMediaPlayer != null) {
            return sampleState;
        } else {
            return findawayPlayerState;
        }
    }

    /**
     * Pauses every back end present and publishes PAUSED to the media session with the last known
     * position. Only the Cast and book-player paths notify listeners here; the engine's listeners
     * hear through its state subscription.
     */
    public void pause() {
        mediaSession.setActive(true);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, currentPosition, playbackSpeed).build());

        if (castPlayback != null && castPlayback.isConnected()) {
            castPlayback.pause();
            castPlayerState = PlayerState.PAUSED;

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(castPlayerState);
                }
            }
        }

        if (bookMediaPlayer != null) {
            bookMediaPlayer.pause();
            playerState = PlayerState.PAUSED;

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(playerState);
                }
            }
        }

        if (playbackEngine != null) {
            playbackEngine.pause();
            findawayPlayerState = PlayerState.PAUSED;
        }

        if (currentlyPlayingAudiobook != null) {
            // The analytics reporter receives a PLAY action here as it does in play and stop,
            // flagged with whether Cast is active.
            localyticsReporter.reportLibraryAudiobookAction(currentlyPlayingAudiobook, LocalyticsReporter.ActionType.PLAY, castPlayback != null);
        }
    }

    /**
     * Tears down every local player and timer but keeps the current book and its progress, so
     * play(code) can later continue. stopNotification chooses whether the media notification is
     * removed as well.
     */
    public void stop(boolean stopNotification) {
        if (mediaSession != null && mediaSession.isActive()) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, currentPosition, playbackSpeed).build());
        }

        // The sample progress loop is cancelled before the sample player is released, so it never
        // runs against a released player.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // The Cast stop is posted to the main looper and reads castPlayback when it runs, so a
        // session nulled in the meantime is not stopped here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (castPlayback != null && castPlayback.isPlaying()) {
                    castPlayback.stop();
                }
            }
        });

        if (bookMediaPlayer != null) {
            bookMediaPlayer.stop();
            bookMediaPlayer.release();
            bookMediaPlayer = null;
        }

        if (sampleMediaPlayer != null) {
            sampleMediaPlayer.stop();
            sampleMediaPlayer.release();
            sampleMediaPlayer = null;
            sampling = false;
        }

        // Dropping the engine reference makes the next play() on the AudioEngine path request a
        // fresh engine and new subscriptions.
        if (playbackEngine != null) {
            playbackEngine.stop();
            playbackEngine = null;
        }

        if (uploadedBookTimer != null) {
            uploadedBookTimer.cancel();
            uploadedBookTimer = null;
        }

        if (stopNotification) {
            mediaNotificationManager.stopNotification();
        }

        if (currentlyPlayingAudiobook != null) {
            localyticsReporter.reportLibraryAudiobookAction(currentlyPlayingAudiobook, LocalyticsReporter.ActionType.PLAY, castPlayback != null);
        }

        // sampleState is not changed here; getState no longer reports it anyway once the sample
        // player is null.
        playerState = PlayerState.STOPPED;
        castPlayerState = PlayerState.STOPPED;
        findawayPlayerState = PlayerState.STOPPED;
    }

    /**
     * Resumes every back end present after requesting audio focus. A deferred speed is applied
     * before the book player starts, so it plays at the chosen speed from the first frame.
     */
    public void resume() {
        mediaSession.setActive(true);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, currentPosition, playbackSpeed).build());

        if (castPlayback != null && castPlayback.isConnected()) {
            castPlayback.resume();
            castPlayerState = PlayerState.PLAYING;

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(castPlayerState);
                }
            }
        }

        tryToGetAudioFocus();

        if (shouldSetPlaybackSpeed) {
            setPlaybackSpeed(playbackSpeed);
        }

        if (bookMediaPlayer != null) {
            bookMediaPlayer.start();
            playerState = PlayerState.PLAYING;

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(playerState);
                }
            }
        }

        if (playbackEngine != null) {
            playbackEngine.resume();
            findawayPlayerState = PlayerState.PLAYING;
        }
    }

    /**
     * position is in ms. A negative value is clamped to 0. With Cast, "replay" and "forward" use
     * the receiver's own commands and ignore position. With positionInChapter on a single
     * multi-chapter file, earlier chapters are added: at chapter index 1 after a 600000 ms
     * chapter, 30000 becomes 630000.
     */
    public void seekTo(long position, boolean positionInChapter, String extra) {
        // Resetting the reported position makes the next progress save report the new position to
        // the server at once.
        lastPositionReported = 0;
        tryToGetAudioFocus();

        if (position < 0) {
            position = 0;
        }

        if (castPlayback != null) {
            if (extra.equals("replay")) {
                castPlayback.replay();
            } else if (extra.equals("forward")) {
                castPlayback.forward();
            } else {
                castPlayback.seekTo(position);
            }
        }

        if (bookMediaPlayer != null) {
            if (positionInChapter && currentlyPlayingAudiobook.getAudiobook().getChapterFileFormat() == ChapterFileFormat.MULTI_CHAPTER_FILE) {
                int currentChapterIndex = findCurrentChapter(currentlyPlayingAudiobook);

                int accDur = 0;
                int sc = 0;

                List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();

                while (sc < currentChapterIndex) {
                    accDur += chapters.get(sc).getDuration();
                    sc++;
                }

                position = (long) accDur + position;
            }

            bookMediaPlayer.seekTo((int) position);
        }

        if (playbackEngine != null) {
            playbackEngine.seekTo(position);
        }
    }

    /**
     * Stores a speed to apply later, when the next player starts or resumes.
     */
    public void setShouldSetPlaybackSpeed(boolean shouldSetPlaybackSpeed, float playbackSpeed) {
        this.shouldSetPlaybackSpeed = shouldSetPlaybackSpeed;
        this.playbackSpeed = playbackSpeed;
    }

    /**
     * Applies a speed to the active back end, or stores it when no player can take it yet. Below
     * Android M only Cast can change speed. Returns false only when an exception was thrown.
     */
    public boolean setPlaybackSpeed(float speed) {
        boolean result = true;

        try {
            if (castPlayback != null) {
                castPlayback.setPlaybackSpeed(speed);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (currentlyPlayingAudiobook != null) {
                    if (currentlyPlayingAudiobook.getAudiobook().getProviderType() == ProviderType.USER &&
                            bookMediaPlayer != null) {

                        PlaybackParams playbackParams = bookMediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(speed);

                        // Setting playback params on a paused MediaPlayer with a non-zero speed
                        // starts playback, so the earlier paused state is restored by pausing
                        // again.
                        boolean isPlaying = bookMediaPlayer.isPlaying();
                        bookMediaPlayer.setPlaybackParams(playbackParams);

                        if (!isPlaying) {
                            pause();
                        }

                        shouldSetPlaybackSpeed = false;
                        return true;
                    }

                    if (playbackEngine != null) {
                        playbackEngine.setSpeed(speed);
                        shouldSetPlaybackSpeed = false;
                    } else {
                        shouldSetPlaybackSpeed = true;
                        playbackSpeed = speed;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Position in ms: the last reported in-chapter position for Cast, the absolute file position
     * for the book player, the engine's own position, or the stored field when nothing plays.
     * Media-key skips add to and subtract from this value.
     */
    public long getPosition() throws AudioEngineException {
        if (castPlayback != null) {
            return currentPosition;
        } else if (bookMediaPlayer != null) {
            return bookMediaPlayer.getCurrentPosition();
        } else if (playbackEngine != null) {
            return playbackEngine.getPosition();
        } else {
            return this.currentPosition;
        }
    }

    public long getTimeListenedTo() {
        return timeListenedTo;
    }

    public LibraryAudiobook getCurrentlyPlayingAudiobook() {
        return currentlyPlayingAudiobook;
    }

    /**
     * Replaces the current book object, for example after a library refresh. For the same book
     * code the chapter list is swapped and playingChapter is re-pointed at the matching new object
     * (same part, chapter and code), so indexOf lookups in the new list still find it.
     */
    public void setCurrentlyPlayingAudiobook(LibraryAudiobook currentlyPlayingAudiobook) {
        synchronized (LOCK) {
            if (playingChapter != null &&
                    currentlyPlayingAudiobook != null &&
                    this.currentlyPlayingAudiobook != null &&
                    this.currentlyPlayingAudiobook.getCode().equals(currentlyPlayingAudiobook.getCode())) {
                List<Chapter> newChapterList = currentlyPlayingAudiobook.getAudiobook().chapters();
                this.chapterList = newChapterList;
                for (Chapter chapter : newChapterList) {
                    if (chapter.getPartNumber().equals(playingChapter.getPartNumber()) &&
                            chapter.getChapterNumber().equals(playingChapter.getChapterNumber()) &&
                            chapter.getCode().equals(playingChapter.getCode())) {
                        playingChapter = chapter;
                    }
                }
            }

            this.currentlyPlayingAudiobook = currentlyPlayingAudiobook;

            if (castPlayback != null) {
                castPlayback.setCurrentlyPlayingAudiobook(currentlyPlayingAudiobook);
            }
        }
    }

    public void setSamplingAudiobook(Audiobook samplingAudiobook) {
        this.samplingAudiobook = samplingAudiobook;
    }

    public void setPlayingChapter(Chapter chapter) {
        this.playingChapter = chapter;
    }

    public void setCurrentPosition(long position) {
        this.currentPosition = position;
    }

    /**
     * Writes the current chapter and position into the book's Progress and syncs it with the
     * server when connected. Example with a 10-second threshold: last reported 120000, now 125000
     * means no request; 130000 or 110000 means a request.
     */
    void saveProgress() {
        synchronized (LOCK) {
            if (currentlyPlayingAudiobook != null && playingChapter != null) {
                Integer chapterCode = playingChapter.getCode();

                Integer libraryAudiobookId = currentlyPlayingAudiobook.getCode();
                long position = currentPosition;

                Progress progress = currentlyPlayingAudiobook.getProgress();

                // An existing Progress is only updated in memory and saved at the end; a new one
                // is attached and the book saved first, so the book row references it.
                if (progress != null) {
                    progress.setChapter(playingChapter);
                    progress.setUpdateDate(new Date());
                    progress.setPosition(position);
                } else {
                    progress = new Progress();
                    progress.setChapter(playingChapter);
                    progress.setUpdateDate(new Date());
                    progress.setPosition(position);
                    currentlyPlayingAudiobook.setProgress(progress);
                    currentlyPlayingAudiobook.save();
                }

                if (ConnectivityUtils.isConnected(this)) {
                    // Only report to the server when the position moved at least 10 seconds
                    if (lastPositionReported == 0 || currentPosition >= lastPositionReported + 10000 || currentPosition + 10000 <= lastPositionReported) {
                        SaveProgressRequest request = new SaveProgressRequest(
                                position, libraryAudiobookId, new Date(), chapterCode);

                        SaveProgressResponse response = (SaveProgressResponse)
                                libraryController.saveProgress(request);

                        // A successful report stores the accepted position and takes the server's
                        // modification date. A failed one, or being offline, flags the progress
                        // with ACTION_SAVE so a later sync can send it. Within the threshold, the
                        // sync flags keep their previous values.
                        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                            lastPositionReported = position;
                            progress.setActionType(null);
                            progress.setShouldSyncWithServer(false);
                            progress.setUpdateDate(response.getModifiedDate());
                        } else {
                            progress.setShouldSyncWithServer(true);
                            progress.setActionType(ActionType.ACTION_SAVE);
                        }
                    }
                } else {
                    progress.setShouldSyncWithServer(true);
                    progress.setActionType(ActionType.ACTION_SAVE);
                }

                try {
                    progress.save();
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void sendCurrentPlayingAudiobookToServer(Integer libraryAudiobookId) {
        if (ConnectivityUtils.isConnected(this)) {
            SetCurrentlyPlayingAudiobookRequest request = new SetCurrentlyPlayingAudiobookRequest(
                    libraryAudiobookId, new Date());

            LibraryResponse response =
                    libraryController.setCurrentlyPlayingAudiobook(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

            } else {

            }
        }
    }

    /**
     * Marks a book finished or unfinished, on the server when connected or flagged for a later
     * sync when offline. A finished book's progress moves to the end of its last chapter and an
     * unfinished one's to the start of its first. Finishing the current book also stops playback.
     */
    void markAs(Integer libraryAudiobookId, boolean isFinished) {
        // The entry is loaded fresh from the DAO, so the changes here do not go through the
        // currentlyPlayingAudiobook object.
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);

        if (ConnectivityUtils.isConnected(this)) {
            MarkFinishedRequest request = new MarkFinishedRequest(libraryAudiobookId, isFinished);
            LibraryResponse response =
                    libraryController.markFinished(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

            } else {

            }
        } else {
            // Offline changes are only flagged here; they are written to the database by the final
            // save below.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }

        LibraryAudiobook currentlyPlayingAudiobook = getCurrentlyPlayingAudiobook();
        if (isFinished && currentlyPlayingAudiobook != null && libraryAudiobook != null
                && currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue()) {
            stop(true);
        }

        localyticsReporter.reportMarkFinished(libraryAudiobook, isFinished);

        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();

        if (isFinished) {
            if (chapters != null && !chapters.isEmpty()) {
                Progress progress = libraryAudiobook.getProgress();

                if (progress == null) {
                    progress = new Progress();
                    libraryAudiobook.setProgress(progress);
                }

                Chapter lastChapter = chapters.get(chapters.size() - 1);

                progress.setCode(libraryAudiobook.getCode());
                progress.setPosition(lastChapter.getDuration());
                progress.setChapter(lastChapter);

                progress.save();
            }
        } else {
            Progress progress = libraryAudiobook.getProgress();

            if (progress != null && chapters != null && !chapters.isEmpty()) {
                Chapter firstChapter = chapters.get(0);

                progress.setPosition(0L);
                progress.setChapter(firstChapter);

                progress.save();
            }
        }

        if (libraryAudiobook.getFirstPlayDate() == null) {
            libraryAudiobook.setFirstPlayDate(new Date());
        }

        // The completed date records when the book was finished, and play() treats any non-null
        // date as the signal to restart from the beginning.
        libraryAudiobook.setCompletedDate(isFinished ? new Date() : null);
        libraryAudiobook.save();

        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, isFinished));
    }

    /**
     * All state changes for the UI go through the app's Otto bus wrapper.
     */
    void sendEvent(Object event) {
        bus.post(event);
    }

    /**
     * Toasts are posted to the main looper because errors arrive on Timer threads and Rx observer
     * threads.
     */
    void showError(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AudiobookPlayer.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isSampling() {
        return sampling;
    }

    public Audiobook getSamplingAudiobook() {
        return samplingAudiobook;
    }

    /**
     * Sample player callback only: the sampling flag is cleared but the player is kept, so
     * getState still reports sampleState until the next stop.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        sampling = false;
    }

    /**
     * Returning false makes MediaPlayer call onCompletion afterwards, which clears the sampling
     * flag.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        sendEvent(new PlaybackBufferingEvent(false));
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    /**
     * Starts the prepared sample and a progress loop that runs once per second while the sample
     * player exists, posting position, duration and play or pause state. The notification is
     * refreshed once each time the sample is found halted, guarded by the sampleStopped latch.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        sendEvent(new PlaybackBufferingEvent(false));
        sendEvent(new SampleStateEvent(SampleStateEvent.State.PREPARED));

        mediaPlayer.start();

        // The handler is kept in a field so that stop can remove the pending callback and end the
        // loop.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (sampleMediaPlayer != null) {
                    sendEvent(new SampleProgressEvent(samplingAudiobook, sampleMediaPlayer.getCurrentPosition(), sampleMediaPlayer.getDuration()));
                    sendEvent(new SampleStateEvent(sampleMediaPlayer.isPlaying() ? SampleStateEvent.State.PLAYING : SampleStateEvent.State.PAUSED));

                    if (!sampleMediaPlayer.isPlaying() && !sampleStopped) {
                        refreshNotificationPlayer();
                        sampleStopped = true;
                    }

                    handler.postDelayed(runnable, 1000);
                }
            }
        };

        handler.postDelayed(runnable, 1000);

        refreshNotificationPlayer();
    }

    /**
     * Nothing is refreshed when neither a book nor a sample is loaded, so the notification is
     * never built without content.
     */
    public void refreshNotificationPlayer() {
        if (currentlyPlayingAudiobook != null || samplingAudiobook != null) {
            mediaNotificationManager.refreshPlayer();
        }
    }

    /**
     * Call when the user changes chapter by hand while an end-of-chapter sleep is pending, so that
     * change does not count as the chapter ending.
     */
    public void restartEndOfChapterSleepTimer() {
        if (sleepAtEndOfChapter) {
            userManuallyChangedChapter = true;
        }
    }

    /**
     * Replaces any running sleep timer. A positive value pauses after that many seconds; -1 pauses
     * at the next natural chapter change; 0 or less cancels and sends a zero change event.
     */
    public void scheduleSleepTimer(int seconds) {
        sleepTimeRemaining = seconds;
        sleepAtEndOfChapter = false;

        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        if (notificationSleepTimer != null) {
            mediaNotificationManager.dismissSleepTimerNotification();

            notificationSleepTimer.cancel();
            notificationSleepTimer = null;
        }

        if (sleepTimeRemainingTimer != null) {
            sleepTimeRemainingTimer.cancel();
            sleepTimeRemainingTimer = null;
        }

        // -1 means: sleep at the end of the current chapter
        if (seconds == -1) {
            // Example: chapterDuration 600000 and currentPosition 450000 give 150 seconds
            // remaining. If less than a second is left, seconds becomes 0 and the timer is
            // cancelled instead.
            sleepAtEndOfChapter = true;
            long remaining = chapterDuration - currentPosition;
            seconds = Long.valueOf(remaining / 1000).intValue();
            sleepTimeRemaining = seconds;
        }

        if (seconds > 0) {
            // End-of-chapter mode creates no pause timer: the pause comes from the chapter-change
            // checks on the engine and Cast paths, and only the countdown below runs.
            if (!sleepAtEndOfChapter) {
                sleepTimer = new Timer();
                sleepTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Handler handle = new Handler(Looper.getMainLooper());
                        // The pause is posted to the main looper because this task runs on the
                        // Timer thread; the countdown timer is cancelled at the same moment.
                        handle.post(new Runnable() {
                            @Override
                            public void run() {
                                pause();
                            }
                        });

                        mediaNotificationManager.dismissSleepTimerNotification();

                        if (sleepTimeRemainingTimer != null) {
                            sleepTimeRemainingTimer.cancel();
                        }
                    }
                }, seconds * 1000);

                // The warning fires 120 seconds before the pause. Example: 900 seconds gives a
                // warning after 780; 100 seconds gives -20, so no warning is scheduled.
                int notificationSeconds = seconds -= 120;

                if (notificationSeconds > 0) {
                    notificationSleepTimer = new Timer();
                    notificationSleepTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mediaNotificationManager.notifySleepTimer();
                        }
                    }, notificationSeconds * 1000);
                }
            }

            sleepTimeRemainingTimer = new Timer();
            sleepTimeRemainingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // In end-of-chapter mode the remaining seconds are recomputed each tick from
                    // position and chapter length; otherwise they count down by one, and a zero
                    // change event is sent once the count reaches 0.
                    if (sleepAtEndOfChapter) {
                        long remaining = chapterDuration - currentPosition;
                        sleepTimeRemaining = Long.valueOf(remaining / 1000).intValue();
                    } else {
                        sleepTimeRemaining--;

                        if (sleepTimeRemaining <= 0) {
                            sendEvent(new SleepTimerChangedEvent(0));
                        }
                    }
                    sendEvent(new SleepTimerUpdatedEvent(sleepTimeRemaining));
                }
            }, 0, 1000);
        } else {
            sendEvent(new SleepTimerChangedEvent(0));
        }
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Initialises the engine from the stored session key, or creates a session through the account
     * controller and stores its key. When a book is given, playback on the AudioEngine path is
     * retried on the main looper after one second. When creating the session fails, nothing plays.
     */
    public void initializeAudioEngine(final LibraryAudiobook audiobook, final Chapter chapter, final Long position) {
        final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", 0);
        String sessionKey = sharedPreferences.getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", null);

        if (sessionKey != null) {
            initAudioEngine(sessionKey);

            if (audiobook != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFindawayBook(audiobook, chapter, position);
                    }
                }, 1000L);
            }
        } else {
            CreateFindawaySessionResponse response =
                    (CreateFindawaySessionResponse) accountController.createFindawaySession();

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                sessionKey = response.getSessionKey();
                initAudioEngine(sessionKey);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", sessionKey);
                // commit writes the key synchronously, so a retry that runs a second later already
                // finds it stored.
                editor.commit();

                if (audiobook != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playFindawayBook(audiobook, chapter, position);
                        }
                    }, 1000L);
                }
            }
        }
    }

    void initAudioEngine(String sessionKey) {
        try {
            // Engine initialisation failures are only printed and shown as a toast; the delayed
            // play retry still runs and returns here if the engine is not initialised.
            AudioEngine.init(this, sessionKey, LogLevel.VERBOSE);
        } catch (AudioEngineException e) {
            e.printStackTrace();
            showError("Problems initializing Audio Engine Player. Please try again.");
        }
    }

    public void resetAudioEngine() {
        try {
            // Any exception from the engine reset is printed and otherwise ignored.
            AudioEngine.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public CastPlayback getCastPlayback() {
        return castPlayback;
    }

    /**
     * Receives progress from the Cast receiver through the bus. A different chapter code counts as
     * a chapter change and triggers the end-of-chapter sleep check the engine path uses. Position
     * and chapter are copied, progress saved, and the buffering event and updatePlayback are sent
     * only when the Cast state changed.
     */
    @Subscribe
    public void onCastPlaybackStatusUpdate(CastPlaybackStatusUpdate event) {
        boolean playingChapterChange = playingChapter != null && event.playingChapter != null && !playingChapter.getCode().equals(event.playingChapter.getCode());

        if (playingChapterChange) {
            if (sleepAtEndOfChapter && !userManuallyChangedChapter) {
                sleepAtEndOfChapter = false;

                if (sleepTimeRemainingTimer != null) {
                    sleepTimeRemainingTimer.cancel();
                    sleepTimeRemainingTimer = null;
                    sendEvent(new SleepTimerChangedEvent(0));
                    sendEvent(new SleepTimerUpdatedEvent(0));
                }

                pause();
            }

            userManuallyChangedChapter = false;
        }

        playingChapter = event.playingChapter;
        currentPosition = event.currentPosition;
        chapterDuration = event.chapterDuration;
        saveProgress();

        boolean notifyPlaybackUpdate = castPlayerState != event.playerState;
        castPlayerState = event.playerState;

        if (notifyPlaybackUpdate) {
            sendEvent(new PlaybackBufferingEvent(castPlayerState == PlayerState.BUFFERING));
        }

        for (AudiobookPlayerListener listener : listeners) {
            listener.update(currentlyPlayingAudiobook,
                    getState(),
                    event.timeLeft,
                    event.chapterDuration,
                    event.currentPosition,
                    event.playingChapter,
                    event.lastChapterNumber);

            if (notifyPlaybackUpdate) {
                listener.updatePlayback(castPlayerState);
            }
        }
    }

    /**
     * Only PLAY requests exist; the request is cleared after it runs, so it is sent once.
     */
    private void executePendingCastRequest() {
        if (pendingCastRequest.requestType == PendingCastRequest.PLAY) {
            castPlayback.play(pendingCastRequest.libraryAudiobook, pendingCastRequest.partNumber,
                    pendingCastRequest.chapterNumber, pendingCastRequest.position, pendingCastRequest.snid);
        }
        pendingCastRequest = null;
    }

    public boolean isCastAvailable() {
        return true;
    }

    /**
     * update carries per-tick position data for the current book; updatePlayback carries
     * play-state changes. Both are called on the main looper from the uploaded-book timer and the
     * Cast handler, and on the observer thread from the engine subscriptions.
     */
    public interface AudiobookPlayerListener {
        void update(LibraryAudiobook audiobook, PlayerState state,
                    long timeLeft, long chapterDuration, long position, Chapter chapter, int lastChapterNumber);

        void updatePlayback(PlayerState state);
    }

    /**
     * Stores the arguments of a Cast play call until the session is connected; requestType is
     * PLAY, the only type defined.
     */
    public class PendingCastRequest {
        public static final int PLAY = 1;

        public int requestType;
        public LibraryAudiobook libraryAudiobook;
        public String snid;
        public int chapterNumber;
        public int partNumber;
        public int position;

        public PendingCastRequest(int requestType, LibraryAudiobook libraryAudiobook,
                                  int chapterNumber, int partNumber, int position, String snid) {
            this.libraryAudiobook = libraryAudiobook;
            this.chapterNumber = chapterNumber;
            this.requestType = requestType;
            this.partNumber = partNumber;
            this.position = position;
            this.snid = snid;
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the service instance itself, so bound clients call its methods directly in the
         * same process.
         */
        public AudiobookPlayer getService() {
            return AudiobookPlayer.this;
        }
    }

    /**
     * Connects Cast session lifecycle callbacks to local playback: local audio pauses while a
     * session connects, the current book moves to the receiver once connected, and local playback
     * resumes or stops when the session fails, ends or is suspended.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
            Log.e("AudiobookPlayer", "onSessionStarting");

            sendEvent(new ConnectingChromecast(true));

            // Local playback pauses before castPlayback is created; once created, getState reports
            // castPlayerState instead of the local state.
            if (getState() == PlayerState.PLAYING || getState() == PlayerState.BUFFERING) {
                pause();
            }

            castPlayback = new CastPlayback(getApplicationContext());
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.e("AudiobookPlayer", "onSessionStarted");

            castPlayback.startRemoteClient();

            if (pendingCastRequest != null) {
                executePendingCastRequest();
            } else {
                // A book that was paused locally is started again through play(), which now finds
                // castPlayback set; the local book player is released before that.
                if (playerState == PlayerState.PAUSED || findawayPlayerState == PlayerState.PAUSED) {
                    if (bookMediaPlayer != null) {
                        bookMediaPlayer.stop();
                        bookMediaPlayer.release();
                        bookMediaPlayer = null;
                        playerState = PlayerState.STOPPED;
                    }

                    play(currentlyPlayingAudiobook.getCode());
                }
            }

            sendEvent(new ConnectingChromecast(false));
            sendEvent(new ConnectedChromecast(true));

            if (mediaRouter != null) {
                mediaRouter.setMediaSessionCompat(mediaSession);
            }

            localyticsReporter.reportChromecastLaunch(true, "");
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.e("AudiobookPlayer", "onSessionStartFailed: " + error);

            // After a failed start the Cast object is dropped, so getState falls back to the local
            // state, and a book that was paused locally restarts on the device.
            if (castPlayback != null) {
                castPlayback.stopRemoteClient();
                castPlayback = null;
            }

            if (playerState == PlayerState.PAUSED || findawayPlayerState == PlayerState.PAUSED) {
                play(currentlyPlayingAudiobook.getCode());
            }

            sendEvent(new ConnectingChromecast(false));
            sendEvent(new ConnectedChromecast(false));

            localyticsReporter.reportChromecastLaunch(true, "Error code: " + error);
            Toast.makeText(AudiobookPlayer.this, unableConnectChromecast, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.e("AudiobookPlayer", "onSessionEnding");

            // The remote client is stopped and dropped before stop(true), so stop's posted Cast
            // stop finds nothing left to stop.
            if (castPlayback != null) {
                castPlayback.stopRemoteClient();
                castPlayback = null;
            }

            stop(true);

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(PlayerState.STOPPED);
                }
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.e("AudiobookPlayer", "onSessionEnded");

            sendEvent(new ConnectingChromecast(false));
            // The Cast state is reset even though castPlayback was cleared in onSessionEnding, so
            // a later session starts from STOPPED.
            castPlayerState = PlayerState.STOPPED;
            sendEvent(new ConnectedChromecast(false));

            if (mediaRouter != null) {
                mediaRouter.setMediaSessionCompat(null);
            }
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.e("AudiobookPlayer", "onSessionResuming");

            sendEvent(new ConnectingChromecast(true));
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.e("AudiobookPlayer", "onSessionResumed");

            // A resumed session gets a new CastPlayback bound to the current book; a pending play
            // is replayed only when the session was not merely suspended.
            castPlayback = new CastPlayback(getApplicationContext());
            castPlayback.startRemoteClient();
            castPlayback.setCurrentlyPlayingAudiobook(currentlyPlayingAudiobook);

            if (!wasSuspended && pendingCastRequest != null) {
                executePendingCastRequest();
            }

            sendEvent(new ConnectingChromecast(false));
            sendEvent(new ConnectedChromecast(true));

            localyticsReporter.reportChromecastLaunch(true, "");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.e("AudiobookPlayer", "onSessionResumeFailed");

            // Clearing the Cast object first makes stop(true) act on the local back ends, and
            // listeners are then told playback stopped.
            castPlayback = null;

            sendEvent(new ConnectingChromecast(false));
            sendEvent(new ConnectedChromecast(false));

            stop(true);

            if (!listeners.isEmpty()) {
                for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                    listener.updatePlayback(PlayerState.STOPPED);
                }
            }

            localyticsReporter.reportChromecastLaunch(true, "Error code: " + error);
            Toast.makeText(AudiobookPlayer.this, unableConnectChromecast, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.e("AudiobookPlayer", "onSessionSuspended");

            sendEvent(new ConnectingChromecast(false));
            sendEvent(new ConnectedChromecast(false));

            if (castPlayback != null) {
                // The Cast state is read before castPlayback is cleared, because afterwards
                // getState would report a local state instead; only Cast playback that was playing
                // stops everything.
                PlayerState castState = getState();
                castPlayback.stopRemoteClient();
                castPlayback = null;

                if (castState == PlayerState.PLAYING) {
                    stop(true);

                    if (!listeners.isEmpty()) {
                        for (AudiobookPlayer.AudiobookPlayerListener listener : listeners) {
                            listener.updatePlayback(PlayerState.STOPPED);
                        }
                    }
                }
            }
        }
    }
}
