/*
 * Two setters that each take a view to use as the empty view.
 */
package com.calmevik.appaandroidefe.utiles.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
	{
	public abstract void setEmptyView ( View newEmptyView );

	public abstract void setEmptyViewInternal ( View newEmptyView );
	}
