/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer. It decodes and renders nothing: prepare() with a
 * media item reports STATE_READY to its listeners, so the screens' own logic runs.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final List<Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean released;

    private SimpleExoPlayer() {
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        if (mediaItem == null || released) {
            return;
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            // Listeners hear STATE_READY at once, inside this call, with no buffering state first,
            // unlike ExoPlayer, which reports state changes later on its application looper.
            listener.onPlaybackStateChanged(STATE_READY);
        }
    }

    public void play() {
        playWhenReady = true;
    }

    public void pause() {
        playWhenReady = false;
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
