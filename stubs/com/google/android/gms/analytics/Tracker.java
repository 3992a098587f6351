/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.Tracker, de Google Play Services
 * (Analytics v4). NO es el SDK real: los hits no salen del dispositivo.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker(String propertyId) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> parametros) {
	}
}
