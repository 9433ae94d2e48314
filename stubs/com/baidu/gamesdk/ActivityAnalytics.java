/*
 * Stand-in for the Baidu game SDK: an activity's analytics. It records the lifecycle calls it
 * receives in BDGameSDK's event list.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

	private final Activity activity;

	public ActivityAnalytics(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
		BDGameSDK.record("ActivityAnalytics.onResume", activity);
	}

	public void onPause() {
		BDGameSDK.record("ActivityAnalytics.onPause", activity);
	}

}
