/*
 * Setters for the labels, image and typeface shown by a pull-to-refresh loading indicator while
 * pulling, releasing and refreshing, plus a last-updated label.
 */
package com.calmevik.appaandroidefe.utiles.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
	{
	public abstract void setPullLabel ( CharSequence pullLabel );
	
	public abstract void setRefreshingLabel ( CharSequence refreshingLabel );

	public abstract void setReleaseLabel ( CharSequence releaseLabel );

	public abstract void setLoadingDrawable ( Drawable imageDrawable );
	
	public abstract void setTextTypeface ( Typeface tf );

	public abstract void setLastUpdatedLabel ( CharSequence label );
	}
