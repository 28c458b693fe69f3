/*
 * Shows one image full-screen from a URI string passed in the launching intent's "PlayUri" extra.
 * onCreate binds the header views, hides the percent label, sets up the shared image loader,
 * parses the extra into playUri and then calls play(), which hands that URI to the PhotoPreview
 * view. The loader setup comes before play() in onCreate. Only the back button finishes the
 * activity.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.brateno.R;

public class PhotoPreviewActivity extends Activity implements
		OnClickListener {
	
	private RelativeLayout layoutTop;
	private ImageButton btnBack;
	private Button select;
	private TextView tvPercent;
	
	private PhotoPreview photoPreview;
	
	protected Uri playUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//hide titlebar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ops_a_activity_ts_photopreview);
		
		layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
		btnBack = (ImageButton) findViewById(R.id.btn_back_app);
		select = (Button)findViewById(R.id.bt_select);
		tvPercent = (TextView) findViewById(R.id.tv_percent_app);
		photoPreview = (PhotoPreview) findViewById(R.id.view_photo_preview);
		
		tvPercent.setVisibility(View.GONE);
		
		btnBack.setOnClickListener(this);
		select.setOnClickListener(this);
		
		ImageLoaderHelper.initImageLoader(this);
		
		//read the play uri from the launching intent
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String playUriStr = bundle.getString("PlayUri");
			// A missing or empty extra leaves playUri null, and play() then loads nothing.
			if (!TextUtils.isEmpty(playUriStr)) {
				playUri = Uri.parse(playUriStr);
			}
		}
		// Fades this activity in with the alpha animation; the 0 gives the outgoing activity no
		// exit animation.
		overridePendingTransition(R.anim.ops_a_activity_alpha_action_in, 0);
		play();
	}
	
	
	/**
	 * Reads the protected playUri field rather than a parameter, so it loads whatever URI the
	 * field holds at call time; a null URI is skipped.
	 */
	public void play() {
		
		if (playUri != null) {
			photoPreview.loadImage(playUri);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Only the back button is handled here.
		if (id == R.id.btn_back_app) {

			finish();
			
		}

	}
}
