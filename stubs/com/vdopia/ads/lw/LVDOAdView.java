/*
 * Stand-in (sustituto) de com.vdopia.ads.lw.LVDOAdView, del SDK de Vdopia. NO es el SDK real: no
 * descarga ni muestra anuncios; loadAd() solo marca que se pidió una carga.
 */
package com.vdopia.ads.lw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LVDOAdView extends FrameLayout {

	private boolean cargaSolicitada = false;

	public LVDOAdView(Context context) {
		super(context);
	}

	public LVDOAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(String apiKey, String tipoAnuncio) {
		cargaSolicitada = true;
	}

	public boolean isLoadRequested() {
		return cargaSolicitada;
	}
}
