/*
 * Static wrappers around NFHttpManager. Synchronous get and post return its result code and fill
 * the caller's buffer. The async variants pass a listener that sends the response, error code and
 * message back to the native onNotify, tagged with the caller's callbackId and requestId.
 * loadLibrary only runs NFHttpManager.init.
 */
package com.obbenex.httpentrance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbenex.library.http.NFHttpManager;
import com.obbenex.library.utils.NFContextHolder;

import java.util.Map;

/**
 * NFHttpManager에 대한 enterance를 담당하는 class
 */
public class NFHttpEntrance {
    public static void loadLibrary() {
        NFHttpManager.init();
    }

    /**
     * Reports connectivity as a code: 2 when Wi-Fi is connected, otherwise 1 when mobile data is
     * connected, otherwise 0, so Wi-Fi wins when both are up.
     */
    public static int isNetworkEnabled() {
        ConnectivityManager connManager = (ConnectivityManager)NFContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiInfo != null && wifiInfo.isConnected()) {
            return 0x2;
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            return 0x1;
        } else {
            return 0x0;
        }
    }

    public static int get(String url, StringBuffer buf) {
        return NFHttpManager.get(url, buf);
    }

    /**
     * The listener captures both ids and hands them back unchanged; onNotify takes callbackId
     * before requestId, the reverse of this method's parameter order.
     */
    public static void getAsync(final String url, final int requestId, final int callbackId) {
        NFHttpManager.getAsync(url, requestId, new NFHttpManager.NFHttpListener() {
            @Override
            public void onNotify(String response, int errorCode, String errorMessage) {
                NFHttpEntrance.onNotify(callbackId, requestId, errorCode, response, errorMessage);
            }
        });
    }

    public static int post(String url, Map<String, String> params, StringBuffer buf) {
        return NFHttpManager.post(url, params, buf);
    }

    public static void postAsync(final String url, final Map<String, String> params, final int requestId, final int callbackId) {
        NFHttpManager.postAsync(url, params, requestId, new NFHttpManager.NFHttpListener() {
            @Override
            public void onNotify(String response, int errorCode, String errorMessage) {
                NFHttpEntrance.onNotify(callbackId, requestId, errorCode, response, errorMessage);
            }
        });
    }
    public static native void onNotify(int callbackId, int requestId, int errorCode, String response, String errorMessage);
}
