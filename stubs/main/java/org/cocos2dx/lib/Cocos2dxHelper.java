/*
 * Stand-in for the cocos2d-x engine's helper (the engine is not in this repository): it keeps
 * the activity the engine runs in, and ends the process when asked.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Process;

public class Cocos2dxHelper {

    private static Activity activity = null;

    public static void init(Activity activity) {
        Cocos2dxHelper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
