package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * One splash image: it makes the layout visible, shows its image for SHOW_MILLIS, then hands on.
 */
public abstract class Splash {

	public static final long SHOW_MILLIS = 1500;

	protected View layout;
	protected ImageView imageView;

	protected Splash(View layout, ImageView imageView) {
		this.layout = layout;
		this.imageView = imageView;
	}

	protected abstract void showImage(Activity activity);

	void play(Activity activity, Runnable next) {
		layout.setVisibility(View.VISIBLE);
		showImage(activity);
		new Handler(Looper.getMainLooper()).postDelayed(next, SHOW_MILLIS);
	}

}
