/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdView, de Google Play Services (AdMob).
 * NO es el SDK real: no descarga ni muestra anuncios. Es una View (PubliGoogleAdMob la añade a un
 * LinearLayout); solo tiene los miembros que la app llama.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Sin red: no se descarga nada ni se avisa al listener. */
	public void loadAd(AdRequest peticion) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
