/*
 * Base activity that shows a sequence of splash images and then finishes with RESULT_OK. initView
 * builds a full-screen layout with one ImageView and collects splashes into the shared
 * SplashSequence: asset files for the requested orientation first, then numbered drawables.
 * onResume plays that sequence and, when its listener reports the end, calls onSplashStop.
 * Subclasses can override getBackgroundColor and onSplashStop.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;

public abstract class SplashActivity extends Activity {

	public static final String ORIENTATION_KEY = "orientationKey";
	public static final String BACKGROUNDCOLOR_KEY = "backgroundColor";

	/**
	 * Filled by addSplash and played by onResume; both work on this one instance.
	 */
	private SplashSequence sequence = new SplashSequence();

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(getBackgroundColor());
		layout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT
		);
		layout.addView(imageView, imageViewParam);

		// A missing extra counts as landscape.
		boolean landscape = getIntent().getBooleanExtra(ORIENTATION_KEY, true);
		addSplash(landscape, layout, imageView);

		setContentView(layout, layoutParam);
	}

	protected void addSplash(boolean landscape, View layout,
			ImageView imageView) {
		String assetDir = "hl_splash_images";
		if(landscape){
			assetDir += "/landscape";
		}else{
			assetDir += "/portrait";
		}
		// Stays empty if listing fails, so no asset splash is added and drawable numbering starts
		// at 0.
		String[] assetsPaths = new String[0];
		try{
			assetsPaths = getAssets().list(assetDir);
		}catch(IOException e){
			Log.e("XM", "load assets splash error", e);
		}
		Log.d("XM", "assetsPaths size " + assetsPaths.length);
		// Lexical sort fixes the play order, so "10.png" comes before "2.png".
		Arrays.sort(assetsPaths);
		for(String path: assetsPaths){
			Log.d("XM", "assets splash " + path);
		}
		String resourcePrefix = "hl_splash_image_";
		for (int i = 0; i < assetsPaths.length; i++) {
			String path = assetDir + "/" + assetsPaths[i];
			sequence
					.addSplash(new AssetSpash(layout, imageView, path));
		}
		// drawable numbering continues after the asset splashes
		for(int i = assetsPaths.length; true; i++){
			// getIdentifier returns 0 when no such drawable exists, and the loop stops at the
			// first gap: with three assets and drawables _3 and _5, only _3 is added.
			int resId = getResources().getIdentifier(resourcePrefix + i, "drawable", getPackageName());
			if(resId == 0)
				break;
			sequence.addSplash(new ResSplash(layout, imageView, resId));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("XM", "onresume");
		sequence.play(this, new SplashListener() {

			@Override
			public void onFinish() {
				onSplashStop();
			}
		});
	}

	public int getBackgroundColor() {
		return Color.WHITE;
	}

	public void onSplashStop() {
		Log.d("fastaccess_XM","AccessSplashActivity: onSplashStop");
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
