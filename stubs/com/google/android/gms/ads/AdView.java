/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdView, de Google Play Services (AdMob).
 * NO es el SDK real: no descarga ni muestra anuncios. Es una View (PubliGoogleAdMob la añade a un
 * LinearLayout) que solo anota lo que se le pide, para que una prueba vea que se pidió una carga.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;
	private AdRequest ultimaPeticion;
	private boolean cargaSolicitada = false;
	private boolean pausado = false;
	private boolean destruido = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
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

	public void resume() {
		pausado = false;
	}

	public void pause() {
		pausado = true;
	}

	public boolean isPaused() {
		return pausado;
	}

	public void destroy() {
		destruido = true;
	}

	public boolean isDestroyed() {
		return destruido;
	}
}
