/*
 * Stand-in (sustituto) de com.google.android.gms.analytics.HitBuilders, de Google Play Services
 * (Analytics v4). NO es el SDK real: AppViewBuilder arma el mapa de parámetros de un hit de
 * pantalla ("&t", "&cdN").
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> parametros = new HashMap<String, String>();

		public AppViewBuilder setCustomDimension(int indice, String valor) {
			parametros.put("&cd" + indice, valor);
			return this;
		}

		public Map<String, String> build() {
			parametros.put("&t", "screenview");
			return parametros;
		}
	}
}
