/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.GoogleAnalytics, de Google Play
 * Services (Analytics v4). NO es el SDK real: no envía nada a la red. Solo reparte Trackers que
 * guardan en memoria lo que se les manda.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instancia;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instancia == null) {
			instancia = new GoogleAnalytics();
		}
		return instancia;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
