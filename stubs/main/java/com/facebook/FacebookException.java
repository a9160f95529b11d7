/*
 * Stand-in for the Facebook Android SDK (a sign-in service this repository does not reach): it
 * never signs anyone in. See LoginManager.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
