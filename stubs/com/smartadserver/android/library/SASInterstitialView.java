/*
 * Stand-in (sustituto) de com.smartadserver.android.library.SASInterstitialView, del SDK de Smart
 * AdServer: el intersticial que crea cada actividad. Ver SASAdView.
 */
package com.smartadserver.android.library;

import android.content.Context;

public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context, null);
	}
}
