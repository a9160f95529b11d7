/*
 * Holds static references to the application, an explicitly set context and the current activity,
 * and hands out a context from whichever of these has been set.
 */
package com.obbenex.library.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class NFContextHolder {

	private static Application application;
	private static Context context;
	private static Activity currentActivity;

	public static Application getApplication() {
		return application;
	}

	/**
	 * Calls through application, so setCurrentActivity must have run first.
	 */
	public static Context getApplicationContext() {
		return application.getApplicationContext();
	}

	public static void setContext(Context context) {
		NFContextHolder.context = context;
	}

	/**
	 * Prefers the explicitly set context, then the application context, then the activity, and
	 * returns null when none has been set.
	 */
	public static Context getContext() {
		if (context != null) {
			return context;
		} else if (application != null) {
			return getApplicationContext();
		} else if (currentActivity != null) {
			return currentActivity;
		} else {
			return null;
		}
	}

	public static void setCurrentActivity(Activity activity) {
		NFContextHolder.currentActivity = activity;
		application = activity.getApplication();
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

}
