package com.belrevex.open.fastaccess.splash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its splashes in turn, then calls the listener's onFinish once; with none it finishes at
 * once.
 */
public class SplashSequence {

	private List<Splash> splashes = new ArrayList<Splash>();

	public void addSplash(Splash splash) {
		splashes.add(splash);
	}

	public void play(Activity activity, SplashListener listener) {
		play(0, activity, listener);
	}

	private void play(final int index, final Activity activity, final SplashListener listener) {
		if (index >= splashes.size()) {
			listener.onFinish();
			return;
		}
		splashes.get(index).play(activity, new Runnable() {
			@Override
			public void run() {
				play(index + 1, activity, listener);
			}
		});
	}

}
