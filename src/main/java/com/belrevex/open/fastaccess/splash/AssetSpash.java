/*
 * Decodes the splash bitmap from the asset file at path, which is relative to the app's assets
 * folder, each time showImage runs.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A splash image from the assets.
 */
public class AssetSpash extends Splash {

	private String path;

	public AssetSpash(View layout, ImageView imageView, String path) {
		super(layout, imageView);
		this.path = path;
	}

	@Override
	protected void showImage(Activity activity) {
		try {
			// A missing or unreadable asset is logged under "XM" and leaves the ImageView
			// unchanged; Splash.play still posts next after SHOW_MILLIS.
			InputStream is = activity.getAssets().open(path);
			imageView.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			Log.e("XM", "load assets splash " + path + " error", e);
		}
	}

}
