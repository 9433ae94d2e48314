/*
 * Stand-in for the Baidu game SDK: an activity's ad page. It shows no ad; it records the lifecycle
 * calls it receives in BDGameSDK's event list.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {

	public interface Listener {
		void onClose();
	}

	private final Activity activity;

	public ActivityAdPage(Activity activity, Listener listener) {
		this.activity = activity;
	}

	public void onResume() {
		BDGameSDK.record("ActivityAdPage.onResume", activity);
	}

	public void onPause() {
		BDGameSDK.record("ActivityAdPage.onPause", activity);
	}

	public void onStop() {
		BDGameSDK.record("ActivityAdPage.onStop", activity);
	}

	public void onDestroy() {
		BDGameSDK.record("ActivityAdPage.onDestroy", activity);
	}

}
