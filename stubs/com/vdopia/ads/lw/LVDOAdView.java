/*
 * Stand-in (sustituto) de com.vdopia.ads.lw.LVDOAdView, del SDK de Vdopia. NO es el SDK real: no
 * descarga ni muestra anuncios. Es una View (por si se declara en un layout); loadAd() solo
 * guarda lo pedido y marca que se pidió una carga.
 */
package com.vdopia.ads.lw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LVDOAdView extends FrameLayout {

	private boolean cargaSolicitada = false;
	private int numeroCargas = 0;
	private String apiKey;
	private String tipoAnuncio;

	public LVDOAdView(Context context) {
		super(context);
	}

	public LVDOAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Anota la petición de carga; no hay red ni callbacks. */
	public void loadAd(String apiKey, String tipoAnuncio) {
		this.apiKey = apiKey;
		this.tipoAnuncio = tipoAnuncio;
		this.cargaSolicitada = true;
		this.numeroCargas++;
	}

	public boolean isLoadRequested() {
		return cargaSolicitada;
	}

	public int getLoadCount() {
		return numeroCargas;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getAdType() {
		return tipoAnuncio;
	}
}
