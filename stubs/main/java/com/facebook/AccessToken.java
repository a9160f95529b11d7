/*
 * Stand-in for the Facebook Android SDK (a sign-in service this repository does not reach): it
 * never signs anyone in. See LoginManager.
 */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
