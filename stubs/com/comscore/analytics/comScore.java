/*
 * Stand-in (sustituto) de com.comscore.analytics.comScore, del SDK de comScore para Android.
 * NO es el SDK real: no mide ni envía nada.
 */
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

	private comScore() {
	}

	public static void setAppContext(Context context) {
	}

	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}
}
