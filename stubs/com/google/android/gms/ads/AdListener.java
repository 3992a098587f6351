/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdListener, de Google Play Services (AdMob).
 * NO es el SDK real: una clase con métodos vacíos, que PubliGoogleAdMob sobrescribe.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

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
