/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdRequest, de Google Play Services (AdMob).
 * NO es el SDK real. Solo guarda los dispositivos de prueba pedidos; no hace ninguna petición.
 * Los códigos de error son constantes de compilación (PubliGoogleAdMob los usa en un switch) con
 * los mismos valores que el SDK real.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<String> dispositivosPrueba;

	private AdRequest(List<String> dispositivosPrueba) {
		this.dispositivosPrueba = Collections.unmodifiableList(new ArrayList<String>(dispositivosPrueba));
	}

	/** Dispositivos de prueba añadidos con el Builder. */
	public List<String> getTestDevices() {
		return dispositivosPrueba;
	}

	public static final class Builder {

		private final List<String> dispositivosPrueba = new ArrayList<String>();

		public Builder() {
		}

		public Builder addTestDevice(String idDispositivo) {
			dispositivosPrueba.add(idDispositivo);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(dispositivosPrueba);
		}
	}
}
