/*
 * Process-wide registry of activities: screens call addActivity from onCreate, and the LinkedList
 * keeps them in the order they opened.
 */
package com.ld.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存已打开的Activity, 以便于全局结束.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ActivityManager() {
	}

	/**
	 * synchronized, so two threads making the first call cannot create two instances.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
