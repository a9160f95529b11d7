package com.obbenex.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class NFVersionFromMetadata {
  private static final String LOG_TAG = NFVersionFromMetadata.class.getSimpleName();

  public static String getVersion() {
    // Any failure, including a missing application in NFContextHolder, is logged and returns "".
    String version = "";

    try {
      Context ctx = NFContextHolder.getApplicationContext();
      PackageManager pm = ctx.getPackageManager();
      String versionName = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
      version = versionName;
    } catch (Exception e) {
      Log.e(LOG_TAG, "", e);
    }

    return version;
  }

  public static String getBuildCode() {
    // Gives "0" when the version code cannot be read.
    String buildCode = Integer.toString(getVersionCode(NFContextHolder.getApplicationContext()));
    return buildCode;
  }

  public static int getVersionCode(Context context) {
    // Stays 0 if the package lookup throws.
    int nVersionCode = 0;

    try {
      PackageManager pm = context.getPackageManager();
      String packageName = context.getPackageName();
      int versionCode = pm.getPackageInfo(packageName, 0).versionCode;

      nVersionCode = versionCode;
    } catch (Exception e) {
      Log.e(LOG_TAG, "", e);
    }

    return nVersionCode;
  }
}
