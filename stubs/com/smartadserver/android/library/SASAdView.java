/*
 * Stand-in (sustituto) de com.smartadserver.android.library.SASAdView, la vista común de los
 * anuncios del SDK de Smart AdServer. NO es el SDK real: no descarga ni muestra anuncios;
 * loadAd() solo marca que se pidió una carga, para que una prueba lo pueda comprobar.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class SASAdView extends FrameLayout {

	private boolean cargaSolicitada = false;

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
		cargaSolicitada = true;
	}

	public boolean isLoadRequested() {
		return cargaSolicitada;
	}

	/** Sin anuncio mostrado no consume la tecla. */
	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void onDestroy() {
	}
}
