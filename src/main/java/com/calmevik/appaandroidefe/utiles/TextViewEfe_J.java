/*
 * A TextView that shifts its text size by a step taken from a stored letter-size setting. The
 * first instance constructed in the process reads that setting through BBDD_Manejador, turns it
 * into an offset with TextSize, and marks the work as done in static fields. Later instances reuse
 * the stored offset without reading the setting again. Each instance converts its inflated text
 * size from pixels to sp and applies it again with the offset added.
 */
package com.calmevik.appaandroidefe.utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;

public class TextViewEfe_J extends TextView
	{
	// ############################################################
	// ############################################################
	public static boolean bTextoYaConfigurado = false;
	/**
	 * Offset in sp that is added to each instance's original size.
	 */
	public static int iSizeVar = 0;

	// ############################################################
	@SuppressWarnings ("deprecation")
	public TextViewEfe_J ( Context context )
		{
		super ( context );
		float scaledDensity = context.getResources ().getDisplayMetrics ().scaledDensity;
		// getTextSize returns pixels, and dividing by scaledDensity gives sp, the unit
		// setTextSize(float) expects; for example, 42 px at scaledDensity 3 gives 14 sp.
		float sizeOrig = getTextSize () / scaledDensity;
		if ( bTextoYaConfigurado == false )
			{
			TextSize (BBDD_Manejador.dameInstanciaBBDD (context).dameConfiguracionCacheada ().getTamañoLetra ());
			bTextoYaConfigurado = true;
			}
		// With setting 3 and a 14 sp base, the final size is 18 sp.
		setTextSize (iSizeVar + sizeOrig);
		}

	// ############################################################
	public TextViewEfe_J ( Context context, AttributeSet attrs )
		{
		super ( context, attrs );
		float scaledDensity = context.getResources ().getDisplayMetrics ().scaledDensity;
		float sizeOrig = getTextSize () / scaledDensity;
		if ( bTextoYaConfigurado == false )
			{
			TextSize (BBDD_Manejador.dameInstanciaBBDD (context).dameTamañoLetraConfiguracionCacheada ());
			bTextoYaConfigurado = true;
			}
		setTextSize (iSizeVar + sizeOrig);
		}

	// ############################################################
	@SuppressWarnings ("deprecation")
	public TextViewEfe_J ( Context context, AttributeSet attrs, int defStyle )
		{
		super ( context, attrs, defStyle );
		float scaledDensity = context.getResources ().getDisplayMetrics ().scaledDensity;
		float sizeOrig = getTextSize () / scaledDensity;
		if ( bTextoYaConfigurado == false )
			{
			TextSize (BBDD_Manejador.dameInstanciaBBDD (context).dameConfiguracionCacheada ().getTamañoLetra ());
			bTextoYaConfigurado = true;
			}
		setTextSize (iSizeVar + sizeOrig);
		}

	// ############################################################

	private static void TextSize ( int sizeletra )
		{
		// Setting 1 gives -4 sp and setting 3 gives +4 sp; any other value, including 2, gives 0.
		switch ( sizeletra )
			{
			case 1://chico
				iSizeVar = -4;
				break;

			case 3://grande
				iSizeVar = +4;
				break;

			default:
				iSizeVar = 0;
				break;
			}
		}
	}
// ############################################################
