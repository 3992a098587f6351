/*
 * Stand-in (sustituto) de com.google.android.gms.ads.AdSize, de Google Play Services (AdMob).
 * NO es el SDK real: solo la constante BANNER que usa PubliGoogleAdMob.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no size, unlike AdMob's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
