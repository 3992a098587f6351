/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdListener, de Google Play Services (AdMob).
 * NO es el SDK real. Es una clase (no una interfaz) con métodos vacíos, porque PubliGoogleAdMob
 * crea subclases anónimas que solo sobrescriben algunos de ellos.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public AdListener() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
