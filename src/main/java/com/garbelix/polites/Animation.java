package com.garbelix.polites;

/**
 * Each animation moves one GestureImageView, which is passed on every update.
 */
public interface Animation {
    /**
     * Advances the animation by time ms; true while it should keep running.
     */
    boolean update(GestureImageView view, long time);
}
