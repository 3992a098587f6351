/*
 * Adapter contract that supplies a page count and an icon resource id for each index.
 */
package com.calmevik.appaandroidefe.utiles.viewpagerindicator;

public interface IconPagerAdapter
	{
	int getIconResId(int index);
	
	int getCount();
	}
