package com.calmevik.appaandroidefe.utiles.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Extends the page listener so it can receive page events from the ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
	{

	void setViewPager(ViewPager view);
	
	/**
	 * initialPosition selects the page shown first.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	/**
	* <p>Set the current page of both the ViewPager and indicator.</p>
	*/
	void setCurrentItem(int item);

	/**
	 * Lets a caller also receive the page events this indicator gets.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	}
