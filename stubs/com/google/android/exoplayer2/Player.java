/*
 * Stand-in for ExoPlayer 2's Player (no registry here serves ExoPlayer): its states and listener.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_READY = 3;

    interface Listener {
        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onCues(List<Cue> cues) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onMetadata(Metadata metadata) {
        }
    }
}
