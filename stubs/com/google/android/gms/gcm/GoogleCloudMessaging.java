/*
 * Stand-in (sustituto) de com.google.android.gms.gcm.GoogleCloudMessaging, de Google Play
 * Services (GCM). NO es el SDK real: register() no usa la red; crea un identificador de registro
 * nuevo en cada llamada, como hace GCM al registrar de nuevo un dispositivo.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging instancia = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instancia;
	}

	/** Devuelve "APA91-" y un identificador aleatorio (solo letras, cifras y '-'). */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		// Returns at once, where GCM's register blocks on the network.
		return "APA91-" + UUID.randomUUID().toString().replace("-", "");
	}
}
