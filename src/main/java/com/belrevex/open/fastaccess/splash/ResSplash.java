/*
 * Shows a drawable resource as the splash image; resId is fixed at construction and must name a
 * drawable.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * A splash image from the drawables.
 */
public class ResSplash extends Splash {

	private int resId;

	public ResSplash(View layout, ImageView imageView, int resId) {
		super(layout, imageView);
		this.resId = resId;
	}

	@Override
	protected void showImage(Activity activity) {
		imageView.setImageResource(resId);
	}

}
