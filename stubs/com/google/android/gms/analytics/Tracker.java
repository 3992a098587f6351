/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.Tracker, de Google Play Services
 * (Analytics v4). NO es el SDK real: los hits se guardan en memoria y no salen del dispositivo.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String propertyId;
	private String screenName;
	private final List<Map<String, String>> hitsEnviados = new ArrayList<Map<String, String>>();

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	/** Guarda una copia del hit, con el nombre de pantalla vigente en "&cd". */
	public synchronized void send(Map<String, String> parametros) {
		Map<String, String> hit = new HashMap<String, String>();
		if (parametros != null) {
			hit.putAll(parametros);
		}
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hitsEnviados.add(hit);
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hitsEnviados));
	}
}
