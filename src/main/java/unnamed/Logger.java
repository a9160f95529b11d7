/*
 * Static logging front end: when android.util.Log can be loaded, info, warn and error go to it,
 * and otherwise every level prints to System.out. A call is dropped when minLevel is above its
 * level, with verbose at 0, debug 1, info 2, warn 3 and error 4.
 */
package unnamed;

import android.util.Log;

/**
 * 
 * if not detect android.util.Log class, print to System.out
 * 
 */
public class Logger {

	private static boolean useSystemOut = false;
	private static int minLevel = 0;
	
	private static boolean androidLogMissing;
	
	static {
		// Probed once at class load; the result picks the output path for every call.
		try {
			Logger.class.getClassLoader().loadClass("android.util.Log");
			androidLogMissing = false;
		} catch (ClassNotFoundException e) {
			androidLogMissing = true;
		}
	}
	
	public static void verbose(String tag, String msg) {
		verbose(tag, msg, null);
	}
	
	public static void verbose(String tag, String msg, Throwable tr) {
		if (minLevel>0) {
			return;
		}
		// Verbose and debug print only when android.util.Log is missing; on Android they produce
		// no output.
		if (androidLogMissing) {
			print("V", tag, msg, tr);
		}
	}
	
	public static void debug(String tag, String msg) {
		debug(tag, msg, null);
	}
	
	public static void debug(String tag, String msg, Throwable e) {
		if (minLevel>1) {
			return;
		}
		if (androidLogMissing) {
			print("D", tag, msg, e);
		}
	}
	
	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}
	
	public static void error(String tag, String msg, Throwable tr) {
		if (minLevel>4) {
			return;
		}
		if (!androidLogMissing) {
			android.util.Log.e(tag, msg, tr);
		} else {
			print("E", tag, msg, tr);
			if (tr != null) {
				tr.printStackTrace(System.err);
			}
		}
	}
	
	private static void print(String priority, String tag, String msg, Throwable tr) {
		// With useSystemOut false, lines read priority | tag | message; with it true, only the
		// message and any throwable are printed.
		if (!useSystemOut) {
			System.out.println(priority+" | "+tag+" | "+msg+(tr != null ? " | " + tr : ""));
		} else {
			System.out.println(msg+(tr != null ? " | " + tr : ""));
		}
	}

	public static void info(String tag, String msg) {
		if (minLevel>2) {
			return;
		}
		if(!androidLogMissing) {
			android.util.Log.i(tag, msg, null);
		} else {
			print("I", tag, msg, null);
		}
	}
	
	public static void warn(String tag, String msg) {
		if (minLevel>3) {
			return;
		}
		if (!androidLogMissing) {
			android.util.Log.w(tag, msg, null);
		} else {
			print("W", tag, msg, null);
		}
	}
	
}
