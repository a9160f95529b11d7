package com.obbenex.chemion;

import android.content.Intent;
import android.os.Bundle;

import com.obbenex.facebook.NFFacebookManager;
import com.obbenex.library.activity.NFActivity;
import com.obbenex.smartledglasses.CommunicationManager;
import com.obbenex.smartledglasses.CommunicationManagerJNI;

/**
 * The launcher activity: hosts the engine's screens and sets the Java side going.
 */
public class ChemionActivity extends NFActivity {

    /**
     * The request code of the Bluetooth enable prompt that CommunicationManager.enableBluetooth
     * starts.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before any onActivityResult, which needs its callback manager.
        NFFacebookManager.getInstance().init(this);
        CommunicationManager.initialize(this);
    }

    @Override
    public void onDestroy() {
        CommunicationManager.uninitialize();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            CommunicationManagerJNI.notifyBluetoothEnableRequestFinished(resultCode);
        } else {
            NFFacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
