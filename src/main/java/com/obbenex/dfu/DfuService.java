/*
 * Runs Nordic's DFU base service and names ChemionActivity as the activity that the service's
 * notification opens.
 */
package com.obbenex.dfu;

import android.app.Activity;

import com.obbenex.chemion.ChemionActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * NORDIC SDK DFU를 위한 dfu service
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return ChemionActivity.class;
    }
}
