/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.GoogleAnalytics, de Google Play
 * Services (Analytics v4). NO es el SDK real: no envía nada a la red.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static final GoogleAnalytics instancia = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instancia;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
