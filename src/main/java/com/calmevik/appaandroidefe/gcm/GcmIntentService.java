package com.calmevik.appaandroidefe.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Muestra la notificación de un push recibido por GcmBroadcastReceiver (descarga su imagen, por eso
 * corre en el hilo de trabajo del IntentService).
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new MensajesGcm().MostrandoNotificaciones(this, intent.getExtras());
        // Releases the wake lock taken by the receiver. It must run after the notification work,
        // or the device may sleep partway through.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
