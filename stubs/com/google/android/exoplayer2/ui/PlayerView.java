/*
 * Stand-in for ExoPlayer 2's PlayerView: an empty frame that holds its player and renders
 * nothing; a tap shows or hides the (absent) controller and tells the visibility listener.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final FrameLayout overlayFrameLayout;
    private PlayerControlView.VisibilityListener visibilityListener;
    private Player player;
    private boolean controllerVisible;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlayFrameLayout = new FrameLayout(context);
        addView(overlayFrameLayout);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerVisible = !controllerVisible;
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChange(controllerVisible ? VISIBLE : GONE);
                }
            }
        });
    }

    public void setShowPreviousButton(boolean show) {
    }

    public void setShowNextButton(boolean show) {
    }

    public void setShowRewindButton(boolean show) {
    }

    public void setShowFastForwardButton(boolean show) {
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Only keeps the player, unlike ExoPlayer's PlayerView, which also attaches its video surface,
     * subtitles and controller to it; here nothing is shown.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }
}
