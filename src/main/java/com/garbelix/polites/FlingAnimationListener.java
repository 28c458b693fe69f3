/*
 * Receives positions while a fling moves, and a call when the fling completes.
 */
package com.garbelix.polites;

public interface FlingAnimationListener {
    void onMove(float x, float y);

    void onComplete();
}
