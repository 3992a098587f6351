/*
 * Stand-in (sustituto) de com.comscore.analytics.comScore, del SDK de comScore para Android.
 * NO es el SDK real: no mide ni envía nada. Solo guarda el contexto de aplicación y si la app
 * está en primer plano.
 */
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

	private static Context contextoAplicacion;
	private static int actividadesEnPrimerPlano = 0;

	private comScore() {
	}

	public static synchronized void setAppContext(Context context) {
		contextoAplicacion = (context != null) ? context.getApplicationContext() : null;
	}

	public static synchronized Context getAppContext() {
		return contextoAplicacion;
	}

	public static synchronized void onEnterForeground() {
		actividadesEnPrimerPlano++;
	}

	public static synchronized void onExitForeground() {
		if (actividadesEnPrimerPlano > 0) {
			actividadesEnPrimerPlano--;
		}
	}

	public static synchronized boolean isInForeground() {
		return actividadesEnPrimerPlano > 0;
	}
}
