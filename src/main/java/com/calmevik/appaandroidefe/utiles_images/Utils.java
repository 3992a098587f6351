package com.calmevik.appaandroidefe.utiles_images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Utilidades de imagen: recursos recoloreados y descarga de bitmaps con imagen de respaldo.
 */
public class Utils
	{
	private static final String TAG = "Utils imagenes";

	// ############################################################
	/**
	 * Devuelve el bitmap del recurso (mutable) con sus pixeles opacos pintados del color dado,
	 * conservando su transparencia. Devuelve null si el recurso no existe.
	 */
	public static Bitmap DameimagenConColorModificado ( Context contexto, int idRecurso, int color )
		{
		Bitmap original = cargaRecurso ( contexto, idRecurso );
		if ( original == null )
			{
			return null;
			}
		// Drawing into a new ARGB_8888 bitmap makes the result mutable, with alpha even if the
		// resource has none.
		Bitmap resultado = Bitmap.createBitmap ( original.getWidth (), original.getHeight (), Bitmap.Config.ARGB_8888 );
		Canvas lienzo = new Canvas ( resultado );
		Paint pintura = new Paint ( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
		// SRC_IN keeps each pixel's alpha and replaces its colour. A half-transparent pixel
		// becomes the colour at half alpha.
		pintura.setColorFilter ( new PorterDuffColorFilter ( color, PorterDuff.Mode.SRC_IN ) );
		lienzo.drawBitmap ( original, 0, 0, pintura );
		return resultado;
		}

	// ############################################################
	/**
	 * Igual que la version int, con el color como texto ("#RRGGBB" o "#AARRGGBB"). Un color
	 * vacio, nulo o mal formado devuelve el bitmap sin recolorear.
	 */
	public static Bitmap DameimagenConColorModificado ( Context contexto, int idRecurso, String color )
		{
		int iColor;
		try
			{
			// Color.parseColor also accepts names such as "red". A null color fails at trim() and
			// goes to the catch.
			iColor = Color.parseColor ( color.trim () );
			}
		catch ( Exception e )
			{
			Log.w ( TAG, "color no valido '" + color + "', imagen sin recolorear" );
			Bitmap original = cargaRecurso ( contexto, idRecurso );
			// Copied so that, like the recoloured branch, the caller gets a mutable ARGB_8888
			// bitmap.
			return original == null ? null : original.copy ( Bitmap.Config.ARGB_8888, true );
			}
		return DameimagenConColorModificado ( contexto, idRecurso, iColor );
		}

	// ############################################################
	/**
	 * Descarga la imagen de la URL. Con URL vacia o cualquier fallo (tambien red en el hilo
	 * principal) devuelve el bitmap del recurso por defecto. No lanza excepciones.
	 */
	public static Bitmap getBitmapFromURL ( String url, Context contexto, int idPorDefecto )
		{
		Bitmap bitmap = null;
		if ( url != null && !url.trim ().equals ( "" ) )
			{
			// A ladoMaximo of 0 downloads without downscaling.
			bitmap = ImageLoader.descarga ( url.trim (), 0 );
			}
		if ( bitmap == null )
			{
			// This can still be null if the default resource cannot be loaded.
			bitmap = cargaRecurso ( contexto, idPorDefecto );
			}
		return bitmap;
		}

	// ############################################################
	/**
	 * Bitmap de un recurso; si no es una imagen (p. ej. un drawable XML) se dibuja el Drawable.
	 */
	private static Bitmap cargaRecurso ( Context contexto, int idRecurso )
		{
		try
			{
			// decodeResource returns null for resources that are not bitmaps, such as XML
			// drawables.
			Bitmap bitmap = BitmapFactory.decodeResource ( contexto.getResources (), idRecurso );
			if ( bitmap != null )
				{
				return bitmap;
				}
			Drawable dibujo = contexto.getResources ().getDrawable ( idRecurso );
			// Drawables without an intrinsic size report -1, so they are drawn at 1x1.
			int ancho = Math.max ( 1, dibujo.getIntrinsicWidth () );
			int alto = Math.max ( 1, dibujo.getIntrinsicHeight () );
			bitmap = Bitmap.createBitmap ( ancho, alto, Bitmap.Config.ARGB_8888 );
			Canvas lienzo = new Canvas ( bitmap );
			dibujo.setBounds ( 0, 0, ancho, alto );
			dibujo.draw ( lienzo );
			return bitmap;
			}
		catch ( Exception e )
			{
			// Also covers a missing resource id or a null context.
			Log.w ( TAG, "recurso " + idRecurso + " no disponible: " + e );
			return null;
			}
		}
	}
