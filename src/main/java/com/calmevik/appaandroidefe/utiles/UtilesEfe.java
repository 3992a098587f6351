/*
 * Tracks the time between screens with a timestamp stored under "FLUJO" in the "CONTROL_FLUJO"
 * preferences. The check method compares the stored time with now, and when more than ten whole
 * minutes have passed it restarts at SplashActivity and finishes the caller. Both methods then
 * store the current time.
 */
package com.calmevik.appaandroidefe.utiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calmevik.appaandroidefe.SplashActivity;

public class UtilesEfe
	{
	public static void controlFlujoTemporalEntreVisualizaciones(Context miContexto)
		{
		SharedPreferences prefsUltiLectura;

		prefsUltiLectura = miContexto.getSharedPreferences ( "CONTROL_FLUJO", Context.MODE_MULTI_PROCESS );
		long UltimaVisualizacion = prefsUltiLectura.getLong("FLUJO",0);

		// 0 is the default when nothing is stored, so the first call only records the time.
		if ( UltimaVisualizacion > 0 )
			{
			int iSegundos = (int) ((System.currentTimeMillis() - UltimaVisualizacion) / 1000);
			Intent miIntent = new Intent (miContexto, SplashActivity.class);
			// Integer division truncates: 659 s gives 10 and no restart, while 660 s gives 11 and
			// triggers a restart.
			int miintervalo= iSegundos/60;

			if (miintervalo > 10)
				{//si han pasado más de 10 minutos, se vuelve a empezar desde el splash
				// The context is cast to Activity after this, so this path needs an Activity
				// context.
				miIntent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				miContexto.startActivity(miIntent);
				((Activity) miContexto).finish ();
				}
			}
		// The timestamp is written even after a restart, so the next check measures from this
		// moment.
		SharedPreferences.Editor editorPrefsUltiLectura = prefsUltiLectura.edit();
		editorPrefsUltiLectura.putLong("FLUJO", System.currentTimeMillis());
		editorPrefsUltiLectura.commit();
		}
	// #####################################################
	public static void controlFlujoTemporalEntreVisualizaciones_Reinicia(Context miContexto)
		{
		SharedPreferences prefsUltiLectura;

		prefsUltiLectura = miContexto.getSharedPreferences ( "CONTROL_FLUJO", Context.MODE_MULTI_PROCESS );
		{
		SharedPreferences.Editor editorPrefsUltiLectura = prefsUltiLectura.edit();
		editorPrefsUltiLectura.putLong("FLUJO", System.currentTimeMillis());
		editorPrefsUltiLectura.commit();
		}
		}
	}
