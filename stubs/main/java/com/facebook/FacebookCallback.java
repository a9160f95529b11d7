/*
 * Stand-in for the Facebook Android SDK (a sign-in service this repository does not reach): it
 * never signs anyone in. See LoginManager.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
