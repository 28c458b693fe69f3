/*
 * Drives one ExoPlayer instance shown in an ExPlayerView and ties it to the host's lifecycle.
 * initializePlayer builds and attaches the player and must run before play, onStart, onPause or
 * onStop, which use it directly. On API levels above M the player survives pause and stop and is
 * only paused and resumed. On M and below, onPause releases it and onResume rebuilds it and
 * replays the last URI kept in playUri. Readiness and controller visibility are passed on to the
 * OnPlayerListener.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class ExPlayerHelper {
    private final static String TAG = "ExPlayerHelper";

    private Context context;
    private SimpleExoPlayer player;
    private ExPlayerView playerView;
    private OnPlayerListener listener;
    private Uri playUri;

    public ExPlayerHelper(Context context, ExPlayerView playerView, OnPlayerListener listener) {
        this.context = context;
        this.playerView = playerView;
        this.listener = listener;
    }


    /**
     * Does nothing when a player already exists, so repeated calls keep the current one. It
     * returns true in every case.
     */
    public boolean initializePlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // With focus handling on, the player reacts when another app takes audio focus instead
            // of playing over it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.addListener(new ComponentListener(listener));
            // Playback starts as soon as a prepared item is ready, without a separate play call.
            player.setPlayWhenReady(true);
            playerView.setShowPreviousButton(false);
            playerView.setShowNextButton(false);
            playerView.setShowRewindButton(false);
            playerView.setShowFastForwardButton(false);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    // The listener may be null, and visibility changes are then dropped.
                    if (listener != null) listener.onControllerVisibilityChange(visibility);
                }
            });
            playerView.setPlayer(player);
        }
        return true;
    }

    public void play(Uri uri) {
        // Kept so onResume can replay this item after the player was released and rebuilt.
        playUri = uri;
        MediaItem mediaItem = MediaItem.fromUri(uri);
        // Replaces any previous item. prepare starts loading, and onReady fires once the state
        // reaches READY.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    public Context getContext() {
        return context;
    }

    public void onStart() {
        // Above M the player is kept while stopped, so start only resumes the view and playback.
        // At M and below, onResume does this work.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) playerView.onResume();
            player.play();
        }
    }


    public void onResume() {
        // If the player is null here, for instance after onDestroy, the else branch builds a new
        // one even above M.
        if (Util.SDK_INT > Build.VERSION_CODES.M && player != null) {
            if (playerView != null) playerView.onResume();
            player.play();
        } else {
            initializePlayer();
            if (playerView != null) playerView.onResume();
            // A player rebuilt after a release starts from the item that was playing.
            if (playUri != null) play(playUri);
        }
    }


    public void onPause() {
        // At M and below the player is released on every pause. Example on API 23: onPause
        // releases it, then onResume rebuilds it and calls play with playUri.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) playerView.onPause();
            releasePlayer();
        }else{
            if(playerView != null) playerView.onPause();
            player.pause();
        }
    }


    public void onStop() {
        // At M and below nothing happens here, because onPause already released the player.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if(playerView != null) playerView.onPause();
            player.pause();
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field lets initializePlayer build a fresh player next time.
            player = null;
        }
    }

    public void onDestroy() {
        // Views added to the overlay are removed before the player is released.
        if(playerView != null && playerView.getOverlayFrameLayout() != null){
            playerView.getOverlayFrameLayout().removeAllViews();
        }
        releasePlayer();
    }

    private class ComponentListener implements Player.Listener {

        private OnPlayerListener listener;

        public ComponentListener(OnPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors are only logged; the listener is not told.
            Log.e(TAG, "onPlayerError", e);
        }

        @Override
        public void onCues(List<Cue> cues) {
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only READY is reported; the idle, buffering and ended states are ignored.
            if (playbackState == Player.STATE_READY) {
                if (listener != null) listener.onReady();
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
        }

    }

    public interface OnPlayerListener {
        void onControllerVisibilityChange(int visible);
        void onReady();
    }

}
