/*
 * Initializes ChemionSdk with a default ChemionSdkConfig when the application process starts,
 * before any activity is created.
 */
package com.obbenex.chemion;

import android.app.Application;

import unnamed.ChemionSdk;
import unnamed.ChemionSdkConfig;

public class ChemionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ChemionSdk.initialize(this, new ChemionSdkConfig());
    }
}
