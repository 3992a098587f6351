package com.calmevik.appaandroidefe.utiles_images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Cargador asincrono de imagenes: muestra la imagen por defecto, descarga la URL en segundo plano,
 * la guarda en MemoryCache (clave = URL) y la pinta en la vista si esta sigue esperando esa URL.
 * Se crea un ImageLoader por imagen, asi que la cache, los hilos y el mapa de vistas son estaticos.
 */
public class ImageLoader
	{
	private static final String TAG = "ImageLoader";

	private static final int TIEMPO_CONEXION_MS = 15000;
	private static final int TIEMPO_LECTURA_MS = 20000;

	/** Ultima URL pedida por cada vista; las vistas recicladas sobrescriben su entrada. */
	private static final Map<ImageView, String> vistasPendientes = Collections.synchronizedMap ( new WeakHashMap<ImageView, String> () );

	/**
	 * Created once for all instances, under the class lock in the constructor.
	 */
	private static ExecutorService hilos;

	private static Handler manejadorPrincipal;

	private final int ladoMaximo;

	// ############################################################
	public ImageLoader ( Context contexto )
		{
		// Las imagenes se reducen al lado mayor de la pantalla, para no guardar bitmaps enormes.
		int lado = 1024;
		if ( contexto != null )
			{
			DisplayMetrics dm = contexto.getResources ().getDisplayMetrics ();
			// The side is never below 1024. Example: a 720x1280 screen gives 1280, and a 480x800
			// screen gives 1024.
			lado = Math.max ( lado, Math.max ( dm.widthPixels, dm.heightPixels ) );
			}
		ladoMaximo = lado;
		// The lock makes concurrent constructions create a single pool and handler.
		synchronized ( ImageLoader.class )
			{
			if ( hilos == null )
				{
				hilos = Executors.newFixedThreadPool ( 4, new ThreadFactory ()
					{
					@Override
					public Thread newThread ( Runnable r )
						{
						Thread t = new Thread ( r, "ImageLoader" );
						// Daemon threads do not keep the process alive. The lower priority favours
						// the UI thread.
						t.setDaemon ( true );
						t.setPriority ( Thread.NORM_PRIORITY - 1 );
						return t;
						}
					} );
				// Results are posted to the main looper because only the main thread may touch the
				// views.
				manejadorPrincipal = new Handler ( Looper.getMainLooper () );
				}
			}
		}

	// ############################################################
	public void DisplayImage ( final String url, final ImageView imageView, final int idImagenPorDefecto )
		{
		if ( imageView == null )
			{
			return;
			}
		if ( url == null || url.trim ().equals ( "" ) )
			{
			// Sin URL se queda la imagen por defecto, y una descarga anterior de la vista ya no la pisa.
			vistasPendientes.remove ( imageView );
			imageView.setImageResource ( idImagenPorDefecto );
			return;
			}
		// Registered before the cache check, so an older pending download for this view no longer
		// applies.
		vistasPendientes.put ( imageView, url );

		Bitmap cacheada = MemoryCache.getInstance ().get ( url );
		if ( cacheada != null )
			{
			imageView.setImageBitmap ( cacheada );
			return;
			}

		imageView.setImageResource ( idImagenPorDefecto );
		hilos.submit ( new Runnable ()
			{
			@Override
			public void run ()
				{
				// The view may have been recycled for another URL while the task was queued. In
				// that case nothing is downloaded.
				if ( !sigueEsperando ( imageView, url ) )
					{
					return;
					}
				// Checked again because another task may have loaded the same URL meanwhile. Two
				// tasks can still download it at once.
				Bitmap bitmap = MemoryCache.getInstance ().get ( url );
				if ( bitmap == null )
					{
					bitmap = descarga ( url, ladoMaximo );
					if ( bitmap != null )
						{
						MemoryCache.getInstance ().put ( url, bitmap );
						}
					}
				// A failed download leaves the default image in place.
				if ( bitmap == null )
					{
					return;
					}
				final Bitmap resultado = bitmap;
				manejadorPrincipal.post ( new Runnable ()
					{
					@Override
					public void run ()
						{
						// Checked again on the main thread, since the view may have been
						// reassigned during the download.
						if ( sigueEsperando ( imageView, url ) )
							{
							imageView.setImageBitmap ( resultado );
							}
						}
					} );
				}
			} );
		}

	// ############################################################
	private static boolean sigueEsperando ( ImageView vista, String url )
		{
		// False once the view's entry was removed or replaced.
		return url.equals ( vistasPendientes.get ( vista ) );
		}

	// ############################################################
	/**
	 * Descarga y decodifica la imagen, reducida por potencias de 2 hasta que su lado mayor no
	 * supere ladoMaximo. Devuelve null ante cualquier fallo.
	 */
	static Bitmap descarga ( String url, int ladoMaximo )
		{
		HttpURLConnection conexion = null;
		try
			{
			conexion = (HttpURLConnection) new URL ( url ).openConnection ();
			conexion.setConnectTimeout ( TIEMPO_CONEXION_MS );
			conexion.setReadTimeout ( TIEMPO_LECTURA_MS );
			// HttpURLConnection follows redirects only within the same protocol. Any other
			// redirect falls into the non-200 branch.
			conexion.setInstanceFollowRedirects ( true );
			if ( conexion.getResponseCode () != HttpURLConnection.HTTP_OK )
				{
				Log.w ( TAG, "respuesta " + conexion.getResponseCode () + " para " + url );
				return null;
				}
			InputStream flujo = conexion.getInputStream ();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
			byte[] trozo = new byte[8192];
			int leidos;
			// The whole body is buffered in memory because it is decoded twice.
			while ( ( leidos = flujo.read ( trozo ) ) != -1 )
				{
				bytes.write ( trozo, 0, leidos );
				}
			flujo.close ();
			byte[] datos = bytes.toByteArray ();

			BitmapFactory.Options opciones = new BitmapFactory.Options ();
			// The bounds-only pass allocates no pixels. It just fills outWidth and outHeight.
			opciones.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray ( datos, 0, datos.length, opciones );
			int escala = 1;
			// A ladoMaximo of 0 or less decodes at full size.
			if ( ladoMaximo > 0 )
				{
				// The result can be up to just under twice ladoMaximo. Example: a 4000 px side
				// with a limit of 1280 gives scale 2, which yields 2000 px.
				while ( Math.max ( opciones.outWidth, opciones.outHeight ) / ( escala * 2 ) >= ladoMaximo )
					{
					escala *= 2;
					}
				}
			// Fresh options, so inJustDecodeBounds is false and the pixels are really decoded.
			opciones = new BitmapFactory.Options ();
			opciones.inSampleSize = escala;
			return BitmapFactory.decodeByteArray ( datos, 0, datos.length, opciones );
			}
		catch ( Throwable t )
			{
			// Throwable also covers OutOfMemoryError during decoding, which likewise returns null.
			Log.w ( TAG, "no se pudo cargar " + url + ": " + t );
			return null;
			}
		finally
			{
			if ( conexion != null )
				{
				// Always disconnects, including after an early return or an error.
				conexion.disconnect ();
				}
			}
		}
	}
