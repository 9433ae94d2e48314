/*
 * A lazily created singleton holds one list of activities: putActivity adds each at most once,
 * removeActivity drops one, and exit finishes each listed activity and empties the list, all
 * synchronized.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game's live activities so that exit can finish them all.
 */
public class ActivityManager {

	private static ActivityManager activityManager;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getActivityManager(Context context) {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public synchronized void putActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void exit() {
		// Loops over a copy, so a removeActivity reached during finish() cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

}
