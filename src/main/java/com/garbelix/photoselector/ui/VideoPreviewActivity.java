/*
 * Shows one video full screen from the "PlayUri" string in the launch extras, with a back button
 * and a top bar that animates as the player's controls appear and hide. onCreate looks up the
 * views, parses the URI, sets the bar animation listener and starts playback. After that, each
 * activity lifecycle call goes on to the VideoPreview once the framework's own handling is done.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.ExPlayerHelper;
import com.brateno.R;

public class VideoPreviewActivity extends Activity implements View.OnClickListener {

    private ImageButton btnBack;

    private TextView tvPercent;

    private Button select;

    /**
     * Stays null when the extras or the string are missing or empty, and play then does nothing.
     */
    protected Uri playUri;

    private RelativeLayout layoutTop;

    private VideoPreview pvPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_videopreview);
        layoutTop = findViewById(R.id.layout_top_app);
        btnBack = findViewById(R.id.btn_back_app);
        select = findViewById(R.id.bt_select);
        tvPercent = findViewById(R.id.tv_percent_app);
        pvPlayerView = findViewById(R.id.play_view);
        // The percentage text is hidden from the start and not touched again in this class.
        tvPercent.setVisibility(View.GONE);
        btnBack.setOnClickListener(this);
        select.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String playUriStr = bundle.getString("PlayUri");
            if (!TextUtils.isEmpty(playUriStr)) {
                playUri = Uri.parse(playUriStr);
            }
        }
        // Fades this screen in; 0 gives the outgoing screen no animation.
        overridePendingTransition(R.anim.ops_a_activity_alpha_action_in, 0);
        pvPlayerView.setPlayerListener(new ExPlayerHelper.OnPlayerListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onControllerVisibilityChange(int visibility) {
                // Showing and hiding the controls each run their own translate animation on the
                // top bar.
                if (visibility == View.VISIBLE) {
                    AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_down_current);
                    animationUtil.setInterpolator(new LinearInterpolator());
                    // setFillAfter keeps the bar where the animation ends, since its visibility is
                    // never changed here.
                    animationUtil.setFillAfter(true);
                    animationUtil.startAnimation(layoutTop);
                } else {
                    AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_up);
                    animationUtil.setInterpolator(new LinearInterpolator());
                    animationUtil.setFillAfter(true);
                    animationUtil.startAnimation(layoutTop);
                }
            }
        });
        play();
    }

    public void play() {
        if (playUri != null) {
            pvPlayerView.play(playUri);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_app) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        pvPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pvPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pvPlayerView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pvPlayerView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player through the view's helper when the screen is destroyed.
        pvPlayerView.onDestroy();
    }

}
