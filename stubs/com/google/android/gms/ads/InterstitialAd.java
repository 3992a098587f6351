/*
 * Stand-in (sustituto) de com.google.android.gms.ads.InterstitialAd, de Google Play Services
 * (AdMob). NO es el SDK real: nunca llega a tener un anuncio cargado (isLoaded() es false), solo
 * anota que se pidió una carga.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private AdRequest ultimaPeticion;
	private boolean cargaSolicitada = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/** Anota la petición; no se descarga nada ni se avisa al listener. */
	public void loadAd(AdRequest peticion) {
		ultimaPeticion = peticion;
		cargaSolicitada = true;
	}

	public boolean isLoadRequested() {
		return cargaSolicitada;
	}

	public AdRequest getLastRequest() {
		return ultimaPeticion;
	}

	/** El sustituto no recibe anuncios, así que nunca hay uno listo para mostrar. */
	public boolean isLoaded() {
		return false;
	}

	/** Sin anuncio cargado no hay nada que mostrar. */
	public void show() {
	}
}
