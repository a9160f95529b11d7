package com.obbenex.chemion;

import android.view.ViewGroup;

import com.obbenex.library.utils.NFContextHolder;
import com.obbenex.smartledglasses.CommunicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, as a phone would: ChemionActivity in the manifest's
 * application, through create, start and resume. Prints what came up, then finishes it.
 * Not part of the test run: start it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ChemionLauncher {

    @Test
    public void launch() {
        ActivityController<ChemionActivity> controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("current activity: " + NFContextHolder.getCurrentActivity().getClass().getName());
        System.out.println("content view: " + content.getChildAt(0).getClass().getName());
        System.out.println("bluetooth: " + CommunicationManager.isBluetoothEnabled());
        controller.pause().stop().destroy();
    }
}
