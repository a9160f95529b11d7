/*
 * Starts ChemionActivity under Robolectric and checks what its launch wires up: the application
 * class and the static holders that point at it, the engine's GL view as the content root, and the
 * Bluetooth state CommunicationManager reports before and after teardown. The second test feeds
 * activity results back through the Robolectric shadow and checks that only the Bluetooth enable
 * prompt's result reaches the engine as a native callback.
 */
package com.obbenex.chemion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;

import com.obbenex.library.utils.NFContextHolder;
import com.obbenex.smartledglasses.CommunicationManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.jni.NativeCallbacks;
import unnamed.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ChemionActivityTest {

    @Test
    public void startsTheAppWithTheEngineViewAndBluetooth() {
        // The adapter is enabled before the activity is built, so the query below answers -8 while
        // it is up; once the activity is destroyed the same query answers -3.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<ChemionActivity> controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
        ChemionActivity activity = controller.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof ChemionApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.application);
        assertSame(activity, NFContextHolder.getCurrentActivity());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(-8, CommunicationManager.isBluetoothEnabled());

        controller.pause().stop().destroy();
        assertEquals(-3, CommunicationManager.isBluetoothEnabled());
    }

    @Test
    public void routesTheBluetoothPromptResultToTheEngine() {
        // NativeCallbacks keeps calls from earlier tests, so it is cleared before the empty-list
        // check below.
        NativeCallbacks.clear();
        ActivityController<ChemionActivity> controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
        ChemionActivity activity = controller.get();
        Intent other = new Intent("other");
        // A result for the unrelated request code 99 must be ignored, which leaves the recorded
        // call list empty.
        activity.startActivityForResult(other, 99);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null);
        assertTrue(NativeCallbacks.calls().isEmpty());

        CommunicationManager.enableBluetooth();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        // The prompt's RESULT_OK is forwarded to the engine as the single argument of the
        // callback.
        assertArrayEquals(new Object[] {Activity.RESULT_OK}, NativeCallbacks.await("notifyBluetoothEnableRequestFinished", 0).args);
        controller.pause().stop().destroy();
    }
}
