/*
 * Wraps an ExPlayerView in a compound layout that shows a loading spinner until the player reports
 * ready, then hides it. Every constructor inflates the layout, wires the helper and initializes
 * the player, so play works as soon as the view exists. Controller show and hide events go on to
 * an optional outside listener, and the host forwards its lifecycle calls through the on* methods.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garbelix.photoselector.util.ExPlayerHelper;
import com.garbelix.photoselector.util.ExPlayerView;
import com.brateno.R;

public class VideoPreview extends LinearLayout {

	private ExPlayerView pvPlayerView;

	private ExPlayerHelper exPlayerHelper;

	private ProgressBar pbLoading;

	public VideoPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPreview(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Read at callback time, so it may be set after construction; while it is null, visibility
	 * events are dropped.
	 */
	private ExPlayerHelper.OnPlayerListener onPlayerListener;

	public void setPlayerListener(ExPlayerHelper.OnPlayerListener onPlayerListener) {
		this.onPlayerListener = onPlayerListener;
	}

	private void init(Context context) {
		// Attaches the inflated layout to this view, so the findViewById calls below find its
		// children.
		LayoutInflater.from(context).inflate(R.layout.ops_a_view_ts_videopreview, this, true);
		pbLoading = findViewById(R.id.pb_loading_vpp);
		pvPlayerView = findViewById(R.id.exo_play_view);
		exPlayerHelper = new ExPlayerHelper(context, pvPlayerView, new ExPlayerHelper.OnPlayerListener() {
			@Override
			public void onReady() {
				pbLoading.setVisibility(GONE);
			}

			@Override
			public void onControllerVisibilityChange(int visibility) {
				if (onPlayerListener != null) {
					onPlayerListener.onControllerVisibilityChange(visibility);
				}
			}
		});
		exPlayerHelper.initializePlayer();
	}

	public void play(Uri uri) {
		exPlayerHelper.play(uri);
	}

	public void onStart() {
		if (exPlayerHelper != null) {
			exPlayerHelper.onStart();
		}
	}

	public void onResume() {
		if (exPlayerHelper != null) {
			exPlayerHelper.onResume();
		}
	}

	public void onPause() {
		if (exPlayerHelper != null) {
			exPlayerHelper.onPause();
		}
	}

	public void onStop() {
		if (exPlayerHelper != null) {
			exPlayerHelper.onStop();
		}
	}

	public void onDestroy() {
		if (exPlayerHelper != null) {
			exPlayerHelper.onDestroy();
		}
	}

}
