/*
 * Runs string-keyed 10-second timeouts on the application's main thread and passes each expiry to
 * native code. A lazily created singleton holds a main-looper Handler and a map of pending
 * callbacks. The static methods read or change that map under the class lock.
 */
package com.obbenex.timer;

import android.os.Handler;

import com.obbenex.library.utils.NFContextHolder;

import java.util.HashMap;
import java.util.Map;

public class TimerManager {
    private static final String LOG_TAG = TimerManager.class
                                                       .getSimpleName();
    public static final String TIMEOUT_KEY_SAVE_LED_ANIMATION = "SaveLedAnimationtimeout";
    
    // singleton
    private static TimerManager sInstance = null;
    private Handler handler = null;
    private Map<String, TimeoutCallback> timerMap = null;
    
    /**
     * Created on first use, so NFContextHolder must already have an application context when any
     * static method is first called.
     */
    public static synchronized TimerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimerManager();
        }
        
        return sInstance;
    }
    
    private TimerManager() {
        this.handler = new Handler(NFContextHolder.getApplicationContext().getMainLooper());
        this.timerMap = new HashMap<String, TimerManager.TimeoutCallback>();
    }
    
    // this timer is fixed 10 seconds right now
    public static synchronized void setTimerForKey(String key) {
        TimeoutCallback cb = new TimeoutCallback(key);
        getInstance().timerMap.put(key, cb);
        // The delay is 10000 ms, and the callback later runs on the main thread.
        getInstance().handler.postDelayed(cb, 10000);
}
    
    public static synchronized void cancelTimer(String key) {
        if (getInstance().timerMap.containsKey(key)) {
            TimeoutCallback cb = getInstance().timerMap.get(key);
            getInstance().handler.removeCallbacks(cb);
            getInstance().timerMap.remove(key);
        }
    }
    
    /**
     * Cancelling first removes any pending callback for the key, so the 10-second countdown starts
     * again from now.
     */
    public static synchronized void resetTimer(String key) {
    	cancelTimer(key);
    	setTimerForKey(key);
    }
    
    public static void onCallback(String key) {
        // The map is guarded by the class lock, which the native call does not hold.
        synchronized (TimerManager.class) {
            if (getInstance().timerMap.containsKey(key)) {
                getInstance().timerMap.remove(key);
            }
        }
        nativeOnCallback(key);
    }
    
    public static native void nativeOnCallback(String key);
    
    /**
     * Carries its key, so that when it fires, onCallback can clear that key's map entry before
     * notifying native code.
     */
    static final class TimeoutCallback implements Runnable {
        public String key;
        
        public TimeoutCallback(String key) {
            this.key = key;
        }
        
        @Override
        public final void run() {
            onCallback(this.key);
        }
    }
}
