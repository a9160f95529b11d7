/*
 * Reads the app's version name and version code from the package manager's entry for its own
 * package. When the lookup throws, it logs the error and falls back to an empty string or 0.
 */
package com.obbenex.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class NFVersionFromMetadata {
  private static final String LOG_TAG = NFVersionFromMetadata.class.getSimpleName();

  public static String getVersion() {
    String version = "";

    try {
      Context ctx = NFContextHolder.getApplicationContext();
      PackageManager pm = ctx.getPackageManager();
      version = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (Exception e) {
      Log.e(LOG_TAG, "", e);
    }

    return version;
  }

  public static String getBuildCode() {
    // Unlike getVersion, this fetches the application context outside any try block, so a failure
    // there is not caught.
    return Integer.toString(getVersionCode(NFContextHolder.getApplicationContext()));
  }

  public static int getVersionCode(Context context) {
    int nVersionCode = 0;

    try {
      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();
      nVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
    } catch (Exception e) {
      Log.e(LOG_TAG, "", e);
    }

    return nVersionCode;
  }
}
