/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.HitBuilders, de Google Play Services
 * (Analytics v4). NO es el SDK real. Solo ofrece AppViewBuilder, que construye el mapa de
 * parámetros de un hit de pantalla con las mismas claves que el SDK ("&t", "&cdN").
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> parametros = new HashMap<String, String>();

		public AppViewBuilder() {
			parametros.put("&t", "screenview");
		}

		public AppViewBuilder setCustomDimension(int indice, String valor) {
			parametros.put("&cd" + indice, valor);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(parametros);
		}
	}
}
