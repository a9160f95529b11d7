/*
 * Base Cocos2d-x activity. On creation it registers itself with NFContextHolder as the current
 * activity. It builds its GL surface with a fixed EGL configuration and routes volume key presses
 * to native code before normal key handling. The static helpers finish or terminate through
 * whichever activity NFContextHolder currently holds, so they depend on some activity having been
 * registered first.
 */
package com.obbenex.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obbenex.library.utils.NFContextHolder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Activity를 상속받는 class
 */
public abstract class NFActivity extends Cocos2dxActivity {

    private static final String LOG_TAG = NFActivity.class.getSimpleName();

    public static void initApplicationInfo(Context context) {
        // Cocos2dxHelper is initialized with the activity held by NFContextHolder, which onCreate
        // sets, rather than with the context argument.
        Cocos2dxHelper.init(NFContextHolder.getCurrentActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Recorded after super.onCreate so the static helpers and initApplicationInfo can reach
        // this instance.
        NFContextHolder.setCurrentActivity(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);

        // Requests 5-6-5 bit red, green and blue with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // A volume key that native code reports as handled is consumed here; any other key, or an
        // unhandled volume key, falls through to the base class.
        boolean isEventHandled = NFActivity.processVolumeKeyEvent(false, keyCode, event);
        return isEventHandled || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean isEventHandled = NFActivity.processVolumeKeyEvent(true, keyCode, event);
        return isEventHandled || super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards volume up/down key events to native code.
     */
    private static boolean processVolumeKeyEvent(boolean isKeyDown, int code, KeyEvent event) {

        boolean isEventHandled = false;
        if (code == KeyEvent.KEYCODE_VOLUME_UP){
            isEventHandled = nativeOnVolumeKeyEvent(true, isKeyDown);
        } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            isEventHandled = nativeOnVolumeKeyEvent(false, isKeyDown);
        }

        return isEventHandled;
    }

    static void finishLibrary() {
        NFContextHolder.getCurrentActivity().finish();
    }

    public static void exitApplication () {
        NFContextHolder.getCurrentActivity().finish();
        Cocos2dxHelper.terminateProcess();
    }

    /**
     * native interfaces
     */
    private static native boolean nativeOnVolumeKeyEvent(boolean isUp, boolean isKeyDown);

}
