/*
 * Stand-in (sustituto) de com.smartadserver.android.library.SASBannerView, del SDK de Smart
 * AdServer: el banner que se declara en los layouts. Ver SASAdView.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

public class SASBannerView extends SASAdView {

	public SASBannerView(Context context) {
		super(context, null);
	}

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
