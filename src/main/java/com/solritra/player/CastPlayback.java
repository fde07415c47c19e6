/*
 * Drives audiobook playback on a Cast receiver through a RemoteMediaClient and reports receiver
 * progress back to the app. startRemoteClient takes the client from the current Cast session,
 * attaches a listener and fetches the event bus; most commands do nothing while no client is set.
 * play records the audiobook and loads it with custom data for the receiver. Pause, resume, stop,
 * seeks and speed changes are sent as client calls, some with custom JSON. On each status update
 * the listener reads the position, part and chapter from the receiver's custom data, works out the
 * time left and posts a CastPlaybackStatusUpdate on the bus.
 */
package com.solritra.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.solritra.otto.OttoBus;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.CastPlaybackStatusUpdate;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import io.audioengine.mobile.PlayerState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayback {

    /**
     * Used for the Cast context lookup, for shared preferences and for fetching the bus instance.
     */
    private final Context appContext;
    /**
     * The media client of the current cast session. It is null until startRemoteClient runs, which
     * is why the command methods check it first.
     */
    private RemoteMediaClient remoteMediaClient;
    /**
     * Set in startRemoteClient; status updates are posted here.
     */
    private OttoBus bus;
    /**
     * The audiobook whose status updates are accepted. It is set by play or the setter and
     * compared with the loaded content id.
     */
    private LibraryAudiobook currentlyPlayingAudiobook;

    /**
     * Kept so that stopRemoteClient can detach the same instance it added.
     */
    private RemoteMediaClient.Listener remoteMediaClientListener;

    private static final String MIME_TYPE_AUDIO_MPEG = "audio/mpeg";

    public CastPlayback(Context context) {
        appContext = context;
    }

    /**
     * Requires a current cast session, since the session is used directly to obtain its media
     * client.
     */
    public void startRemoteClient() {
        remoteMediaClient = CastContext.getSharedInstance(appContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        remoteMediaClientListener = new CastMediaClientListener();
        remoteMediaClient.addListener(remoteMediaClientListener);
        bus = OttoBus_.getInstance_(appContext);
    }

    /**
     * Only detaches the listener. The client reference stays set, so the guarded commands below
     * still send to it.
     */
    public void stopRemoteClient() {
        if (null != remoteMediaClient) {
            remoteMediaClient.removeListener(remoteMediaClientListener);
        }
    }

    public void setCurrentlyPlayingAudiobook(LibraryAudiobook audiobook) {
        currentlyPlayingAudiobook = audiobook;
    }

    /**
     * Sends the speed as custom data on a play request, for example {"playbackSpeed": 1.5}, so the
     * request is also a play command.
     */
    public void setPlaybackSpeed(float speed) {
        if (null != remoteMediaClient) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("playbackSpeed", speed);
                remoteMediaClient.play(obj);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Records the audiobook before loading so that its status updates are accepted, and loading
     * always auto-plays. If building the custom data fails, the error is printed and no load is
     * sent, though the audiobook stays recorded.
     */
    public void play(LibraryAudiobook audiobook, Integer partNumber, Integer chapterNumber, Integer pos, String startingSNID) {
        try {
            currentlyPlayingAudiobook = audiobook;
            loadMedia(audiobook, partNumber, chapterNumber, pos, startingSNID, true);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void pause() {
        if (null != remoteMediaClient) {
            remoteMediaClient.pause();
        }
    }

    public void resume() {
        if (null != remoteMediaClient) {
            remoteMediaClient.play();
        }
    }

    public void stop() {
        if (null != remoteMediaClient) {
            remoteMediaClient.stop();
        }
    }

    /**
     * Seeks to an absolute position in milliseconds, with empty custom data.
     */
    public void seekTo(long time) {
        if (null != remoteMediaClient) {
            performSeek(time);
        }
    }

    public void replay() {
        if (null != remoteMediaClient) {
            performSeekAction("replay");
        }
    }

    public void forward() {
        if (null != remoteMediaClient) {
            performSeekAction("forward");
        }
    }

    private void performSeek(long time) {
        JSONObject customData = new JSONObject();
        // Resume state 1 is the Cast constant for playing after the seek completes.
        remoteMediaClient.seek(time, 1, customData);
    }

    private void performSeekAction(String action) {

        try {
            // The step comes from preferences and is 30 seconds by default. The seek targets
            // position 0 and carries the step under the action name, for example {"replay": 30},
            // so direction and size travel only in the custom data.
            SharedPreferences settings = appContext.getSharedPreferences("com.solriTra.PREFERENCES", 0);
            final int numberSeconds = settings.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);
            JSONObject customData = new JSONObject();
            customData.put(action, numberSeconds);
            remoteMediaClient.seek(0, 1, customData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom data for the receiver carries part, chapter, starting SNID, session key and speed.
     * playbackPositionMillis is passed straight to load as the start position.
     */
    private void loadMedia(final LibraryAudiobook libraryAudiobook, final Integer bookPartNumber, final Integer bookChapterNumber,
                           final Integer playbackPositionMillis, final String startingSNID, final boolean autoPlay) throws JSONException {

        SharedPreferences settings = appContext.getSharedPreferences("com.solriTra.PREFERENCES", 0);
        // Speed is stored as a float and widened to double for the JSON, with 1.0 when unset.
        double playbackSpeed = settings.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 1.0F);
        String findawaySessionKey = settings.getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", "");

        JSONObject customData = new JSONObject();

        // Part and chapter numbers may be null Integers; JSONObject.put with a null value removes
        // the key instead of storing it.
        customData.put("bookPartNumber", bookPartNumber);
        customData.put("bookChapterNumber", bookChapterNumber);
        customData.put("audiobookId", libraryAudiobook.getAudiobook().getCode());
        customData.put("snid", startingSNID);
        customData.put("title", libraryAudiobook.getAudiobook().getTitle());

        customData.put("findawaySessionKey", findawaySessionKey);
        customData.put("providerLicenseId", libraryAudiobook.getProviderLicenseId());
        customData.put("playbackSpeed", playbackSpeed);

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, libraryAudiobook.getAudiobook().getTitle());
        // The cover URL is set as an encoded path on an empty Uri builder, so it is kept as
        // written rather than parsed into scheme and host.
        WebImage image = new WebImage(
                new Uri.Builder()
                        .encodedPath(libraryAudiobook.getAudiobook().getCoverUrl())
                        .build());

        mediaMetadata.addImage(image);
        mediaMetadata.addImage(image);

        // The content id is the provider audiobook id. setMetadataFromRemote checks the loaded
        // content id against this same id.
        MediaInfo mediaInfo = new MediaInfo.Builder(libraryAudiobook.getAudiobook().getProviderAudiobookId())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MIME_TYPE_AUDIO_MPEG)
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .build();

        // Load the media, starting at the given position
        remoteMediaClient.load(mediaInfo, autoPlay, playbackPositionMillis, customData);
    }

    public boolean isConnected() {
        // Checks the session afresh on each call and returns false when no session is current.
        CastSession castSession = CastContext.getSharedInstance(appContext).getSessionManager().getCurrentCastSession();
        return (null != castSession) && castSession.isConnected();
    }

    public boolean isPlaying() {
        // Short-circuits, so the client is asked only while a session is connected.
        return isConnected() && remoteMediaClient.isPlaying();
    }

    /**
     * Runs on every status update and does nothing until an audiobook is set and the receiver
     * sends custom data.
     */
    private void setMetadataFromRemote() {

        try {

            final MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();

            if ((currentlyPlayingAudiobook != null) && (null != mediaStatus) && (mediaStatus.getCustomData() != null)) {

                final double volume = mediaStatus.getStreamVolume();

                // Updates for any other item are dropped. The loaded content id is compared with
                // the provider audiobook id.
                final MediaInfo currentMediaInfo = mediaStatus.getMediaInfo();
                if (null == currentMediaInfo)
                    return;
                final String currentAudioId = String.valueOf(currentMediaInfo.getContentId());
                if (!currentAudioId.equals(currentlyPlayingAudiobook.getAudiobook().getProviderAudiobookId()))
                    return;

                // These keys must be present in the receiver's custom data. A missing key throws
                // JSONException, which is caught below, and no update is posted.
                long currentPosition = mediaStatus.getCustomData().getLong("currentPosition");
                long duration = mediaStatus.getCustomData().getLong("currentChapterDuration");
                int partNumber = mediaStatus.getCustomData().getInt("currentPartNumber");
                int chapterNumber = mediaStatus.getCustomData().getInt("currentChapterNumber");
                PlayerState playerState;

                // Cast player states 1 to 4 are idle, playing, paused and buffering; any other
                // value, such as unknown (0), maps to STOPPED.
                switch (mediaStatus.getPlayerState()) {
                    case 1:
                        playerState = PlayerState.IDLE;
                        break;
                    case 2:
                        playerState = PlayerState.PLAYING;
                        break;
                    case 3:
                        playerState = PlayerState.PAUSED;
                        break;
                    case 4:
                        playerState = PlayerState.BUFFERING;
                        break;
                    default:
                        playerState = PlayerState.STOPPED;
                }

                // Sum of the time played up to the current position, subtracted from the runtime below
                long totalRemaining = 0;
                // Walks the chapters in list order, adding each full duration until reaching the
                // one that matches both part and chapter number, then adds the position within it.
                // Example: durations 600000 and 900000 before a match at position 120000 give
                // 1620000 played, and a runtime of 1800000 leaves 180000. This holds only if list
                // order matches playback order and the units agree.
                final List<Chapter> chapters = currentlyPlayingAudiobook.getAudiobook().chapters();
                final int totalChaptersAvailable = chapters.size();
                Chapter foundChapter = null;
                for (int i = 0; i < chapters.size(); i++) {
                    final Chapter chapter = chapters.get(i);
                    if (chapter.getChapterNumber().equals(chapterNumber) && chapter.getPartNumber().equals(partNumber)) {
                        foundChapter = chapter;
                        totalRemaining += currentPosition;
                        break;
                    }
                    totalRemaining += chapter.getDuration();
                }

                // No update is posted when the receiver's part and chapter match no chapter in the
                // list.
                if (null != foundChapter) {
                    totalRemaining = currentlyPlayingAudiobook.getAudiobook().getRuntime() - totalRemaining;
                    final CastPlaybackStatusUpdate castPlaybackStatusUpdate = new CastPlaybackStatusUpdate(totalChaptersAvailable, foundChapter, totalRemaining, duration, currentPosition, playerState);
                    bus.post(castPlaybackStatusUpdate);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only status updates trigger work; the other callbacks satisfy the interface and either do
     * nothing or only log.
     */
    private class CastMediaClientListener implements RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            Log.e("CastPlayback", "onStatusUpdated");
            setMetadataFromRemote();
        }

        @Override
        public void onMetadataUpdated() {
            Log.e("CastPlayback", "onMetadataUpdated");
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    }
}
