/*
 * Stand-in (sustituto) de com.smartadserver.android.library.SASBannerView, del SDK de Smart
 * AdServer. NO es el SDK real: no descarga ni muestra anuncios. Es una View que se declara en los
 * layouts (constructores (Context) y (Context, AttributeSet)). loadAd() solo guarda los
 * parámetros pedidos y marca que se pidió una carga, para que una prueba lo pueda comprobar.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class SASBannerView extends FrameLayout {

	private boolean cargaSolicitada = false;
	private int numeroCargas = 0;
	private int siteId;
	private String pageId;
	private int formatId;
	private boolean master;
	private String target;
	private boolean destruido = false;

	public SASBannerView(Context context) {
		super(context);
	}

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Anota la petición de carga; no hay red ni callbacks. */
	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
		this.siteId = siteId;
		this.pageId = pageId;
		this.formatId = formatId;
		this.master = master;
		this.target = target;
		this.cargaSolicitada = true;
		this.numeroCargas++;
	}

	public boolean isLoadRequested() {
		return cargaSolicitada;
	}

	public int getLoadCount() {
		return numeroCargas;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getPageId() {
		return pageId;
	}

	public int getFormatId() {
		return formatId;
	}

	public boolean isMaster() {
		return master;
	}

	public String getTarget() {
		return target;
	}

	/** Sin anuncio mostrado no consume la tecla. */
	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void onDestroy() {
		destruido = true;
	}

	public boolean isDestroyed() {
		return destruido;
	}
}
