/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdRequest, de Google Play Services (AdMob).
 * NO es el SDK real: no hace ninguna petición. Los códigos de error son constantes de
 * compilación (PubliGoogleAdMob los usa en un switch).
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {

		/**
		 * Drops the id, where AdMob would send that device test ads.
		 */
		public Builder addTestDevice(String idDispositivo) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
