package com.calmevik.appaandroidefe.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Recibe los push de GCM (com.google.android.c2dm.intent.RECEIVE) y pasa sus extras a
 * GcmIntentService, que monta la notificación fuera del hilo principal.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component sends the intent only to this app's service. The wake lock is
        // held until completeWakefulIntent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the ordered broadcast as handled.
        setResultCode(android.app.Activity.RESULT_OK);
    }
}
