/*
 * Drives the audiobook player's media-style notification and its sleep-timer notification, and
 * receives the broadcasts sent by the notification's buttons. The player calls updatePlayback and
 * refreshPlayer. Both move onto the main thread through handler, rebuild the notification with
 * createNotification, and then either re-post it or call startNotification, which registers this
 * object as a receiver and puts the player service in the foreground. The started and paused flags
 * are shared by these paths and record whether the service is in the foreground and whether a
 * paused notification is still showing. Button taps come back to onReceive, which maps each action
 * to a player call, while cover art arrives later and is patched into the posted notification.
 */
package com.solritra.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solritra.R;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.player.AudiobookPlayer;
import com.solritra.view.activity.MainActivity_;

import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.PlayerState;

import java.util.List;

public class MediaNotificationManager extends BroadcastReceiver implements AudiobookPlayer.AudiobookPlayerListener {
    private static final String NOTIFICATION_CHANNEL_ID = "com.solritra.audio";
    private static final String NOTIFICATION_CHANNEL_NAME = "solriTra Audio Channel";
    /**
     * The player and sleep-timer notifications use separate ids, so posting or cancelling one
     * leaves the other alone.
     */
    private static final int NOTIFICATION_PLAYER_ID = 412;
    private static final int NOTIFICATION_SLEEP_TIMER_ID = 413;
    /**
     * All six broadcast PendingIntents share this request code; they stay distinct because their
     * intents differ in action.
     */
    private static final int REQUEST_CODE = 100;
    public static final String ACTION_PAUSE = "com.solritra.PAUSE";
    public static final String ACTION_PLAY = "com.solritra.PLAY";
    public static final String ACTION_PREV = "com.solritra.PREVIOUS";
    public static final String ACTION_NEXT = "com.solritra.NEXT";
    public static final String ACTION_CLOSE = "com.solritra.CLOSE";
    public static final String ACTION_CANCEL = "com.solritra.CANCEL";

    private NotificationManager notificationManager;
    private AudiobookPlayer audiobookPlayer;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Resolved once in the constructor from the app theme's colorPrimary, falling back to dark
     * gray, and reused for every rebuild.
     */
    private final int notificationColor;
    /**
     * started is true while the service is in the foreground with the player notification. paused
     * is true after a pause has left the notification posted outside the foreground. The cover-art
     * callback re-posts only when one of them is set.
     */
    private boolean started;
    private boolean paused;
    private LibraryDAO libraryDAO;
    private Handler handler;

    private PendingIntent pauseIntent;
    private PendingIntent playIntent;
    private PendingIntent previousIntent;
    private PendingIntent nextIntent;
    private PendingIntent closeIntent;
    private PendingIntent cancelIntent;

    public MediaNotificationManager(AudiobookPlayer audiobookPlayer) {
        this.audiobookPlayer = audiobookPlayer;
        libraryDAO = new LibraryDAO();
        // A main-looper handler; every notification rebuild and the Glide cover load are posted
        // through it.
        handler = new Handler(Looper.getMainLooper());
        notificationColor = ResourceHelper.getThemeColor(this.audiobookPlayer, R.attr.colorPrimary, Color.DKGRAY);
        notificationManager = (NotificationManager) this.audiobookPlayer.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each intent is limited to this app's package. FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with the same action before creating the new one.
        String pkg = this.audiobookPlayer.getPackageName();
        pauseIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        playIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        previousIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        nextIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        closeIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_CLOSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        cancelIntent = PendingIntent.getBroadcast(this.audiobookPlayer, REQUEST_CODE,
                new Intent(ACTION_CANCEL).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears notifications this app posted earlier, so a fresh manager starts with none
        // showing.
        notificationManager.cancelAll();
    }

    /**
     * Handles the player control intents sent from the notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the skip length in seconds on every tap, defaulting to 30; a value of 0 makes the
        // buttons move by whole chapters instead of seeking.
        String action = intent.getAction();
        SharedPreferences settings = audiobookPlayer.getSharedPreferences("com.solriTra.PREFERENCES",0);
        int skipSeconds = settings.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);
        switch (action) {
            case ACTION_PAUSE:
                // While a sample is active, both pause and play toggle the sample rather than the
                // main player.
                if (audiobookPlayer.isSampling()) {
                    audiobookPlayer.resumeOrPauseSample();
                } else {
                    audiobookPlayer.pause();
                }
                break;
            case ACTION_PLAY:
                if (audiobookPlayer.isSampling()) {
                    audiobookPlayer.resumeOrPauseSample();
                } else {
                    audiobookPlayer.resume();
                }
                break;
            case ACTION_PREV:
                try {
                    if(skipSeconds==0) {
                        audiobookPlayer.previousChapter();
                    } else {

                        //get current list of chapters
                        List<Chapter> chapterlist = audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters();
                        //get the index of the current chapter
                        int currentChapterIndex = chapterlist.indexOf(audiobookPlayer.getPlayingChapter());
                        //get the current position
                        long presentPosition = audiobookPlayer.getPosition();
                        //get how many ms to rewind
                        int rewindValue = skipSeconds * 1000;
                        // if the current chapter is not first and the current position is smaller than the rewind
                        if ((currentChapterIndex != 0) && (presentPosition <= rewindValue)) {
                            // Example: with a 30 s skip and a position of 10,000 ms in the chapter
                            // at index 2, where the previous chapter is 600,000 ms long, 10,000 <=
                            // 30,000 holds. It therefore plays the previous chapter from 600,000 -
                            // 20,000 = 580,000 ms, carrying the leftover rewind across the chapter
                            // boundary.
                            Chapter prevChapter = chapterlist.get(currentChapterIndex - 1);
                            long newPosition = prevChapter.getDuration() - Math.abs(presentPosition - rewindValue);
                            audiobookPlayer.play(audiobookPlayer.getCurrentlyPlayingAudiobook().getCode(), prevChapter, newPosition);
                        } else {
                            // Otherwise the rewind stays inside the current chapter, seeking back
                            // by rewindValue from the present position.
                            audiobookPlayer.seekTo(presentPosition - rewindValue, false, "replay");
                        }
                        // Rewinding always leaves playback running, starting it if it was paused.
                        if(audiobookPlayer.getState() != PlayerState.PLAYING) {
                            audiobookPlayer.resume();
                        }
                    }
                } catch (AudioEngineException e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_NEXT:
                try {
                    // Forward does nothing unless the main player is playing, and unlike rewind it
                    // never resumes playback.
                    if (audiobookPlayer.getState() == PlayerState.PLAYING) {
                        if(skipSeconds == 0) {
                            audiobookPlayer.nextChapter();
                        } else {
                            // Example: with a 60 s skip, a position of 5,000 ms seeks to 65,000
                            // ms.
                            audiobookPlayer.seekTo(audiobookPlayer.getPosition() + (skipSeconds * 1000), false, "forward");
                        }
                    }
                } catch (AudioEngineException e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_CANCEL:
                // Reached from the OK action of the sleep-timer notification built in
                // notifySleepTimer. It passes 0 to scheduleSleepTimer and removes that
                // notification.
                audiobookPlayer.scheduleSleepTimer(0);
                notificationManager.cancel(NOTIFICATION_SLEEP_TIMER_ID);
                break;
        }
    }

    /**
     * Left empty; this listener changes the notification only through updatePlayback.
     */
    @Override
    public void update(LibraryAudiobook audiobook, PlayerState state, long timeLeft, long chapterDuration, long position, Chapter chapter, int lastChapterNumber) {
    }

    @Override
    public void updatePlayback(PlayerState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the playing and paused states change the notification; any other state
                // leaves it as it is.
                if (state != PlayerState.PLAYING && state != PlayerState.PAUSED) {
                    return;
                }
                Notification notification = createNotification();
                if (notification == null) {
                    return;
                }
                // On pause the service leaves the foreground but keeps the notification. started
                // is cleared so that the next PLAYING state goes back through startNotification to
                // re-enter the foreground.
                if (state == PlayerState.PAUSED) {
                    audiobookPlayer.stopForeground(false);
                    paused = true;
                    started = false;
                    notificationManager.notify(NOTIFICATION_PLAYER_ID, notification);
                } else if (started) {
                    paused = false;
                    notificationManager.notify(NOTIFICATION_PLAYER_ID, notification);
                } else {
                    if (state == PlayerState.PLAYING) {
                        paused = false;
                        startNotification();
                    }
                }
            }
        });
    }

    /**
     * Puts the player in the foreground with the notification, at most once until started is
     * cleared by a pause or by stopNotification. The receiver is registered here rather than in
     * the constructor, so button broadcasts are handled only once playback has started.
     */
    public void startNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    Notification notification = createNotification();
                    if (notification != null) {
                        started = true;
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(ACTION_PAUSE);
                        filter.addAction(ACTION_PLAY);
                        filter.addAction(ACTION_CLOSE);
                        filter.addAction(ACTION_CANCEL);
                        // While sampling, the skip actions are not registered, since samples get
                        // no skip buttons.
                        if (!audiobookPlayer.isSampling()) {
                            filter.addAction(ACTION_NEXT);
                        }
                        if (!audiobookPlayer.isSampling()) {
                            filter.addAction(ACTION_PREV);
                        }
                        // Unregistering first prevents a double registration when this runs again
                        // after a pause; the exception thrown when the receiver was not registered
                        // is ignored.
                        try {
                            audiobookPlayer.unregisterReceiver(MediaNotificationManager.this);
                        } catch (IllegalArgumentException e) {
                        }
                        audiobookPlayer.registerReceiver(MediaNotificationManager.this, filter);
                        // startForeground posts the notification under NOTIFICATION_PLAYER_ID
                        // itself, so no separate notify call is needed.
                        audiobookPlayer.startForeground(NOTIFICATION_PLAYER_ID, notification);
                    }
                }
            }
        });
    }

    /**
     * The notification is cancelled before the receiver is unregistered, so an unregister that
     * throws cannot skip the cancel. Afterwards both flags reset, and stopForeground(true) also
     * removes the foreground notification.
     */
    public void stopNotification() {
        try {
            notificationManager.cancel(NOTIFICATION_PLAYER_ID);
            audiobookPlayer.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {

        }
        started = false;
        paused = false;
        audiobookPlayer.stopForeground(true);
    }

    /**
     * Builds the player notification synchronously with a placeholder cover and returns it, while
     * posting a Glide load that later re-posts it with the real cover and updates the media
     * session. Returns null when there is nothing to show: no DAO, no audiobook for the current
     * mode (sample or library), or a build that throws NullPointerException. Every caller treats
     * null as "do nothing".
     */
    private Notification createNotification() {
        if (libraryDAO == null) {
            return null;
        }
        final LibraryAudiobook currentAudiobook = audiobookPlayer.getCurrentlyPlayingAudiobook();
        if (!audiobookPlayer.isSampling() && currentAudiobook == null) {
            return null;
        } else if (audiobookPlayer.isSampling() && audiobookPlayer.getSamplingAudiobook() == null) {
            return null;
        }
        // While sampling, the sample audiobook is shown; otherwise the library entry's underlying
        // Audiobook is shown.
        final Audiobook audiobook = audiobookPlayer.isSampling() ? audiobookPlayer.getSamplingAudiobook() : currentAudiobook.getAudiobook();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once with low importance and no lights, badge or vibration;
            // later calls reuse it.
            NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if(channel == null) {
                channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // A new builder replaces the field on each call, and the cover callback below also writes
        // through this field.
        notificationBuilder = new NotificationCompat.Builder(audiobookPlayer, NOTIFICATION_CHANNEL_ID);

        boolean isSampling = audiobookPlayer.isSampling();

        // Samples have no skip buttons, so play/pause is the first action
        int playPauseButtonPosition = isSampling ? 0 : 1;

        setUpNotificationActions(isSampling);

        String author = getAuthor(audiobook);
        String narrator = getNarrator(audiobook);
        // Example: author "A" and narrator "N" give "A - N"; an empty narrator leaves just "A".
        String contentText = author;
        if(!narrator.isEmpty()) {
            contentText = contentText.concat(" - ").concat(narrator);
        }

        // The large icon is the placeholder drawable until the cover load finishes.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(audiobookPlayer.getResources(), R.drawable.cfd8dc));
        notificationBuilder.setStyle(new MediaStyle()
                .setShowActionsInCompactView(playPauseButtonPosition)
                .setMediaSession(audiobookPlayer.getMediaSession().getSessionToken()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(createContentIntent())
                .setContentTitle(audiobook.getTitle())
                .setWhen(System.currentTimeMillis())
                .setColor(notificationColor)
                .setContentText(contentText)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The notification is ongoing, so it cannot be swiped away, only while playing; a paused
        // notification can be dismissed.
        boolean isPlaying = audiobookPlayer.getState() == PlayerState.PLAYING;
        notificationBuilder.setOngoing(isPlaying);

        final String finalContentText = contentText;
        final boolean playing = isPlaying;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Requests the cover at height 780 by appending "&height=780" to the cover URL.
                // R.drawable.cfd8dc is shown while loading and on error.
                int notificationCoverSize = 780;
                Glide.with(audiobookPlayer).asBitmap()
                        .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(notificationCoverSize)))
                        .error(R.drawable.cfd8dc)
                        .placeholder(R.drawable.cfd8dc)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    // Set Notification Media Metadata
                                    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audiobook.getTitle())
                                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, finalContentText);

                                    // The session state uses position 0 and speed 1, with queue
                                    // item id -1 marking no active queue item.
                                    final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                                    stateBuilder.setActiveQueueItemId(-1);
                                    int playbackState = (playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
                                    stateBuilder.setState(playbackState, 0, 1f);

                                    audiobookPlayer.getMediaSession().setMetadata(metadataBuilder.build());
                                    audiobookPlayer.getMediaSession().setPlaybackState(stateBuilder.build());

                                    // Rebuilds the style with the loaded cover as the large icon.
                                    // Unlike the synchronous build, it also attaches closeIntent
                                    // as the delete intent, which fires when the user dismisses
                                    // the notification.
                                    notificationBuilder.setStyle(new MediaStyle()
                                            .setShowActionsInCompactView(playPauseButtonPosition)
                                            .setMediaSession(audiobookPlayer.getMediaSession().getSessionToken()))
                                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setContentIntent(createContentIntent())
                                            .setWhen(System.currentTimeMillis())
                                            .setContentTitle(audiobook.getTitle())
                                            .setDeleteIntent(closeIntent)
                                            .setColor(notificationColor)
                                            .setContentText(finalContentText)
                                            .setLargeIcon(resource)
                                            .setShowWhen(false)
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                                    // The state is read again here because it may have changed
                                    // while the cover was loading.
                                    notificationBuilder.setOngoing(audiobookPlayer.getState() == PlayerState.PLAYING);

                                    // Re-posts only while a notification is meant to be visible,
                                    // so a late load after stopNotification does not bring it
                                    // back.
                                    if (started || paused) {
                                        notificationManager.notify(NOTIFICATION_PLAYER_ID, notificationBuilder.build());
                                    }
                                } catch (Throwable ignored) {
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) { }
                        });
            }
        });

        // This is the placeholder-cover version; the cover callback replaces it later under the
        // same id.
        try {
            return notificationBuilder.build();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Adds the buttons in order: rewind (not while sampling), play/pause, then forward (not while
     * sampling). playPauseButtonPosition in createNotification relies on this order.
     */
    private void setUpNotificationActions(boolean isSampling) {
        SharedPreferences settings = audiobookPlayer.getSharedPreferences("com.solriTra.PREFERENCES",0);
        int skipSeconds = settings.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);
        if(!isSampling) {
            // The icon follows the stored skip length: 0 shows the chapter icon, 30, 60 and 90
            // show their own, and any other value shows the 30-second icon.
            switch (skipSeconds) {
                case 0:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_replay_c_h_wht, "", previousIntent));
                    break;
                case 30:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_replay_30_wht, "", previousIntent));
                    break;
                case 60:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_replay_60_wht, "", previousIntent));
                    break;
                case 90:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_replay_90_wht, "", previousIntent));
                    break;
                default:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_replay_30_wht, "", previousIntent));
            }
        }

        PendingIntent playPauseIntent;
        int playPauseIcon;
        // The button shows pause while audio plays and play otherwise. Samples are checked with
        // isSamplePlaying, and the main player by its state.
        if (isSampling) {
            if (audiobookPlayer.isSamplePlaying()) {
                playPauseIntent = pauseIntent;
                playPauseIcon = R.drawable.ic_fab_pause_wht;
            } else {
                playPauseIntent = playIntent;
                playPauseIcon = R.drawable.ic_fab_play_wht;
            }
        } else {
            if (audiobookPlayer.getState() == PlayerState.PLAYING) {
                playPauseIntent = pauseIntent;
                playPauseIcon = R.drawable.ic_fab_pause_wht;
            } else {
                playPauseIntent = playIntent;
                playPauseIcon = R.drawable.ic_fab_play_wht;
            }
        }
        notificationBuilder.addAction(new NotificationCompat.Action(
                playPauseIcon, "", playPauseIntent));

        // The same icon choice as the rewind button, applied to forward.
        if(!isSampling) {
            switch (skipSeconds) {
                case 0:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_forward_c_h_wht, "", nextIntent));
                    break;
                case 30:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_forward_30_wht, "", nextIntent));
                    break;
                case 60:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_forward_60_wht, "", nextIntent));
                    break;
                case 90:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_forward_90_wht, "", nextIntent));
                    break;
                default:
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_lock_player_forward_30_wht, "", nextIntent));
            }
        }
    }

    /**
     * Returns the first author name, or "" when there is none. Samples carry their authors on the
     * Audiobook, while library books look up AuthorAudiobook rows whose "audiobook" field matches
     * the book's id.
     */
    private String getAuthor(Audiobook audiobook) {
        if (audiobookPlayer.isSampling()) {
            List<Author> authors = audiobook.getAuthorList();
            if (authors != null && !authors.isEmpty()) {
                return authors.get(0).getName();
            }
        } else {
            List<AuthorAudiobook> authorAudiobookList = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", audiobook.getId());
            if (!authorAudiobookList.isEmpty()) {
                return authorAudiobookList.get(0).getAuthor().getName();
            }
        }
        return "";
    }

    /**
     * Returns the first narrator whose name is not "Not Yet Available" (case ignored), looked up
     * the same two ways as getAuthor. Returns "" if no name qualifies, and createNotification then
     * drops the " - narrator" suffix.
     */
    private String getNarrator(Audiobook audiobook) {
        if (audiobookPlayer.isSampling()) {
            List<Narrator> narrators = audiobook.getNarratorList();
            if (narrators != null && !narrators.isEmpty()) {
                for (Narrator n : narrators) {
                    if(!n.getName().equalsIgnoreCase("Not Yet Available")) {
                        return n.getName();
                    }
                }
            }
        } else {
            List<NarratorAudiobook> narratorAudiobookList = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", audiobook.getId());
            if (!narratorAudiobookList.isEmpty()) {
                for(NarratorAudiobook na : narratorAudiobookList) {
                    String narratorName = na.getNarrator().getName();
                    if(!narratorName.equalsIgnoreCase("Not Yet Available")) {
                        return narratorName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * SINGLE_TOP reuses MainActivity_ when it is already on top. Each call updates the previously
     * issued content intent, so earlier notifications keep working.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(audiobookPlayer, MainActivity_.class);

        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(audiobookPlayer, REQUEST_CODE, openUI,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /***Sleep Timer***/
    public void notifySleepTimer() {
        // Uses the same channel id as the player notification, requesting default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The OK action sends cancelIntent, which the ACTION_CANCEL case in onReceive handles.
        // Tapping the body opens the main activity through createContentIntent.
        Notification notification = new NotificationCompat.Builder(audiobookPlayer, NOTIFICATION_CHANNEL_ID)
                .addAction(new NotificationCompat.Action(R.drawable.ic_sleep_gry, audiobookPlayer.getString(R.string.ok), cancelIntent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(audiobookPlayer.getString(R.string.player_shuttoff)))
                .setContentTitle(audiobookPlayer.getString(R.string.player_shuttoff_short))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(Color.argb(255, 255, 194, 14))
                .setContentIntent(createContentIntent())
                .build();
        // Sets the default notification sound on the built notification before posting.
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager.notify(NOTIFICATION_SLEEP_TIMER_ID, notification);
    }

    /**
     * Removes the sleep-timer notification by id; the player notification is left alone.
     */
    public void dismissSleepTimerNotification() {
        notificationManager.cancel(NOTIFICATION_SLEEP_TIMER_ID);
    }

    /**
     * Rebuilds the player notification for the current book and state. It re-posts the
     * notification while in the foreground, or starts the foreground when a sample or the main
     * player is playing; otherwise it does nothing.
     */
    public void refreshPlayer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Notification notification = createNotification();
                if (notification == null) {
                    return;
                }
                if (started) {
                    notificationManager.notify(NOTIFICATION_PLAYER_ID, notification);
                } else {
                    if (audiobookPlayer.isSamplePlaying() || audiobookPlayer.getState() == PlayerState.PLAYING) {
                        startNotification();
                    }
                }
            }
        });
    }
}
