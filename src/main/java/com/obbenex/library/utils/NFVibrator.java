/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service,
 * using the application context from NFContextHolder.
 */
package com.obbenex.library.utils;

import android.content.Context;
import android.os.Vibrator;

public class NFVibrator {
  // /////////////////////////////////////////////////////////////////////////////
  // 진동
  // /////////////////////////////////////////////////////////////////////////////
  /**
   * 파라메터로 msec.만큼 기기를 진동시킨다.
   */
  public static void vibrate(int msec) {
    Context context = NFContextHolder.getApplicationContext();
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    // The int argument is widened to the long that this call takes.
    vibrator.vibrate(msec);
  }
}
