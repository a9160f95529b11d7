/*
 * Static holders for a Context that code anywhere in the process can reach.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public final class AppContextHolder {
	
	private static Activity activity;
	public static Application application;
	public static Context context;
	
	/**
	 * Returns the first source that is set: context, then the application's context, then the
	 * activity; null when none is set.
	 */
	public static Context getContext() {
		if (context != null) {
			return context;
		}
		if (application != null) {
			return application.getApplicationContext();
		}
		if (activity != null) {
			return activity;
		}
		return null;
	}
}
