/*
 * Stand-in for the Facebook Android SDK (a sign-in service this repository does not reach): it
 * never signs anyone in. See LoginManager.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * Nothing to set up: no sign-in is ever made.
     */
    public static void sdkInitialize(Context context) {
    }
}
