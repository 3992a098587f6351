package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Localización de una sola vez: pide una posición a los proveedores activos (GPS y red) y se la
 * entrega a LocationResult.gotLocation. Si en TIEMPO_MAXIMO_MS no llega ninguna, entrega la
 * última conocida más reciente, o null.
 */
public class MyLocation {

	/** Tiempo máximo de espera antes de recurrir a la última posición conocida. */
	private static final long TIEMPO_MAXIMO_MS = 20000;

	private LocationManager gestorLocalizacion;
	private LocationResult resultadoLocalizacion;
	private boolean gpsActivo = false;
	private boolean redActiva = false;
	private boolean bEntregado = false;
	/**
	 * The timeout runs on the main looper, the same looper the location updates are delivered on.
	 */
	private final Handler manejador = new Handler(Looper.getMainLooper());

	/**
	 * Devuelve false si no hay ningún proveedor activo (y entonces no se llama a gotLocation). En
	 * otro caso empieza la petición y devuelve true; gotLocation se llama después una sola vez,
	 * desde un hilo de fondo, con la posición o con null.
	 */
	public boolean getLocation(Context miContexto, LocationResult resultado) {
		resultadoLocalizacion = resultado;
		try {
			if (gestorLocalizacion == null) {
				gestorLocalizacion = (LocationManager) miContexto.getSystemService(Context.LOCATION_SERVICE);
			}
			if (gestorLocalizacion == null) {
				return false;
			}

			gpsActivo = proveedorActivo(LocationManager.GPS_PROVIDER);
			redActiva = proveedorActivo(LocationManager.NETWORK_PROVIDER);

			if (!gpsActivo && !redActiva) {
				return false;
			}

			synchronized (this) {
				// The flag is cleared before the listeners are registered. A fix arriving right
				// after registration must find it cleared, or that fix would be dropped.
				bEntregado = false;
			}

			if (gpsActivo) {
				gestorLocalizacion.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						oyenteLocalizacion, Looper.getMainLooper());
			}
			if (redActiva) {
				gestorLocalizacion.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
						oyenteLocalizacion, Looper.getMainLooper());
			}
			// The timeout is posted last. entrega removes it, so an early fix cancels it.
			manejador.postDelayed(tiempoAgotado, TIEMPO_MAXIMO_MS);
			return true;

		} catch (SecurityException e) {
			// Sin permiso de localización
			Log.w("Localización", "getLocation SecurityException: " + e.toString());
			// This undoes a listener that was already registered, for example GPS registered and
			// then the network request threw.
			paraPeticiones();
			return false;
		} catch (Exception e) {
			Log.w("Localización", "getLocation Exception: " + e.toString());
			paraPeticiones();
			return false;
		}
	}

	/**
	 * A provider that cannot be queried counts as disabled.
	 */
	private boolean proveedorActivo(String proveedor) {
		try {
			return gestorLocalizacion.isProviderEnabled(proveedor);
		} catch (Exception e) {
			return false;
		}
	}

	private final LocationListener oyenteLocalizacion = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			entrega(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/** Se acabó el tiempo: la última posición conocida más reciente de los proveedores activos. */
	private final Runnable tiempoAgotado = new Runnable() {
		@Override
		public void run() {
			Location gps = null;
			Location red = null;
			try {
				if (gpsActivo) {
					gps = gestorLocalizacion.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (redActiva) {
					red = gestorLocalizacion.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (Exception e) {
				Log.w("Localización", "getLastKnownLocation: " + e.toString());
			}

			if (gps != null && red != null) {
				// The newer fix wins, and GPS wins a tie. With no fix from either provider,
				// gotLocation receives null.
				entrega(gps.getTime() >= red.getTime() ? gps : red);
			} else if (gps != null) {
				entrega(gps);
			} else {
				entrega(red);
			}
		}
	};

	/**
	 * Entrega el resultado una sola vez y suelta los oyentes. gotLocation va en un hilo de fondo
	 * porque el llamador hace geocodificación (E/S bloqueante) dentro.
	 */
	private void entrega(final Location location) {
		// The lock makes the first of a fix and the timeout win. Later calls return here.
		synchronized (this) {
			if (bEntregado) {
				return;
			}
			bEntregado = true;
		}
		paraPeticiones();

		// The callback is read once, at delivery. The thread keeps that one even if the field is
		// reassigned afterwards.
		final LocationResult resultado = resultadoLocalizacion;
		if (resultado == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					resultado.gotLocation(location);
				} catch (Exception e) {
					Log.w("Localización", "gotLocation: " + e.toString());
				}
			}
		}, "MyLocation").start();
	}

	private void paraPeticiones() {
		manejador.removeCallbacks(tiempoAgotado);
		try {
			if (gestorLocalizacion != null) {
				gestorLocalizacion.removeUpdates(oyenteLocalizacion);
			}
		} catch (Exception e) {
			Log.w("Localización", "removeUpdates: " + e.toString());
		}
	}

	/**
	 * Recibe la posición obtenida, o null si no se pudo obtener ninguna.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
