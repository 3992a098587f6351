/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdSize, de Google Play Services (AdMob).
 * NO es el SDK real: el SDK no se puede obtener de ningún registro. Solo ofrece lo que usa
 * PubliGoogleAdMob: la constante BANNER.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** Banner estándar de 320x50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int ancho;
	private final int alto;

	private AdSize(int ancho, int alto) {
		this.ancho = ancho;
		this.alto = alto;
	}

	public int getWidth() {
		return ancho;
	}

	public int getHeight() {
		return alto;
	}

	@Override
	public String toString() {
		return ancho + "x" + alto;
	}
}
