/*
 * Reads the screen-size bucket and orientation from the Context's current Configuration. Every
 * size test masks screenLayout with SCREENLAYOUT_SIZE_MASK to isolate the size field before
 * comparing it with a SIZE constant. sizeScreen turns the bucket into a label, bEsPantallaPeque
 * groups small and normal screens, and the static helpers combine an at-least-xlarge test with a
 * landscape test.
 */
package com.calmevik.appaandroidefe.utiles;

import android.content.Context;
import android.content.res.Configuration;

// ########################################################
public class ScreenUtil
	{
	// ########################################################
	// Consultar el tamaño de la pantalla
	public String sizeScreen ( Context contexto )
		{
		String strTamañoPantalla;

		// "NORMAL" is also what gets returned when the size field matches none of the four
		// constants, for example an undefined size.
		strTamañoPantalla = "NORMAL";
		// Tests run from largest to smallest, and the first match decides the label.
		if ( (contexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE  )
			{
			strTamañoPantalla = "XLARGE";
			}
		else
			{
			if ( (contexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE  )
				{
				strTamañoPantalla = "LARGE";
				}
			else
				{
				if ( (contexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
					{
					strTamañoPantalla = "NORMAL";
					}
				else
					{
					if ( (contexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL )
						{
						strTamañoPantalla = "SMALL";
						}
					}
				}
			}

		return( strTamañoPantalla );
		}
	// ########################################################
	public boolean bEsPantallaPeque (Context miContexto)
		{
		// True only for small and normal; large, xlarge and undefined give false.
		return((miContexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
			(miContexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
		}
	// ########################################################
	public static boolean isXLargeTabletLand (Context miContexto)
		{
		// Both parts read the configuration at call time, so the result changes after a rotation.
		return isXLargeTablet (miContexto) && isLand (miContexto);
		}
	// ########################################################
	public static boolean isXLargeTablet (Context miContexto)
		{
		// This uses >= rather than an exact match, so any size value at or above the xlarge
		// constant counts.
		return( (miContexto.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_XLARGE ) ;
		}
	// ########################################################
	public static boolean isLand (Context miContexto)
		{
		return( miContexto.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	// ########################################################
	}
// ########################################################
