/*
 * Stand-in (sustituto) de com.google.android.gms.ads.InterstitialAd, de Google Play Services
 * (AdMob). NO es el SDK real: nunca llega a tener un anuncio cargado (isLoaded() es false).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Sin red: no se descarga nada ni se avisa al listener. */
	public void loadAd(AdRequest peticion) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
