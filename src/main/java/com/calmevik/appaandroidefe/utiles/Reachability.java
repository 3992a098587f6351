package com.calmevik.appaandroidefe.utiles;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Comprobación de conectividad. Se puede llamar desde cualquier hilo (LectorAsincrono la usa en
 * doInBackground).
 */
public class Reachability {

	/**
	 * true si hay una red activa y conectada. Ante cualquier error (sin contexto, sin permiso
	 * ACCESS_NETWORK_STATE...) devuelve false.
	 */
	public static boolean isOnline(Context miContexto) {
		// A null context throws inside the try and gives false.
		try {
			ConnectivityManager gestorConectividad = (ConnectivityManager) miContexto
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (gestorConectividad == null) {
				return false;
			}
			NetworkInfo redActiva = gestorConectividad.getActiveNetworkInfo();
			// Networks still connecting count as offline. true only means a network is connected,
			// not that any server answers.
			return redActiva != null && redActiva.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
