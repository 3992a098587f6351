package com.calmevik.appaandroidefe.clases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.calmevik.appaandroidefe.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Una edición (España, América...), el parseo del listado de ediciones y la bandera de "cambio
 * de edición en curso".
 */
public class Ediciones {

	/** Fichero y clave de la bandera de cambio de edición (mismo fichero que ConfiguracionGeneral). */
	private static final String PREFERENCIAS_COMPARTIDAS = "COMPARTIDAS";
	/**
	 * This flag shares the "COMPARTIDAS" file with other settings, so the key name must stay
	 * unique within that file.
	 */
	private static final String CLAVE_CAMBIO_EDICION = "cambio_edicion";

	private int id_Edicion = 0;
	private String nombreEdicion = "";

	public Ediciones() {

	}

	public int getId_Edicion() {
		return id_Edicion;
	}

	public void setId_Edicion(int id_Edicion) {
		this.id_Edicion = id_Edicion;
	}

	public String getNombreEdicion() {
		return nombreEdicion;
	}

	public void setNombreEdicion(String nombreEdicion) {
		this.nombreEdicion = nombreEdicion;
	}

	/**
	 * Parsea el listado de Ediciones.aspx. Devuelve null con entrada nula o vacía y ante
	 * cualquier error del JSON (clave que falta, tipo erróneo); nunca lanza excepción.
	 * Un array vacío da una lista vacía.
	 */
	public static ArrayList<Ediciones> parseaEdicionesDesdeJSON(String valoresJson) {
		// Empty input returns null before reaching the parser, the same result as malformed JSON.
		if (valoresJson == null || valoresJson.equals("")) {
			return null;
		}

		// Estructura del JSON   ==>
		//{"Ediciones":[{"idEdicion":1,"edicion":"España"},{"idEdicion":2,"edicion":"América"}]}
		ArrayList<Ediciones> listaEdiciones = new ArrayList<Ediciones>();
		try {
			final JSONObject json = new JSONObject(valoresJson);
			final JSONArray arrayEdiciones = json.getJSONArray("Ediciones");

			final int countEdiciones = arrayEdiciones.length();

			for (int i = 0; i < countEdiciones; i++) {

				final JSONObject currentEdicion = arrayEdiciones.getJSONObject(i);

				Ediciones edicion = new Ediciones();
				// A missing "idEdicion" or "edicion" in any item throws here and discards the
				// whole list.
				edicion.setId_Edicion(currentEdicion.getInt("idEdicion"));
				edicion.setNombreEdicion(currentEdicion.getString("edicion"));

				listaEdiciones.add(edicion);
			}

		} catch (Exception e) {
			// The result is all or nothing: items parsed before the error are dropped, never
			// returned as a partial list.
			listaEdiciones = null;
		}

		return listaEdiciones;
	}

	/**
	 * Guarda la bandera de "cambio de edición en curso". SettingsActivity la enciende al volver
	 * tras elegir otra edición, y se apaga cuando termina la recarga o al arrancar en el Splash.
	 */
	public static void Guardar_CAMBIO_EDICION_en_Preferences(Context context, boolean bCambioEdicion) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS_COMPARTIDAS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(CLAVE_CAMBIO_EDICION, bCambioEdicion);
			// commit() writes synchronously, so ControlProgressBar right after sees the new value.
			// If the write fails, the flag silently keeps its old value.
			editor.commit();
		} catch (Exception e) {}
	}

	/**
	 * Any read error counts as "no change in progress", which hides the progress bar.
	 */
	private static boolean Recuperar_CAMBIO_EDICION_de_Preferences(Context context) {
		boolean bCambioEdicion = false;

		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS_COMPARTIDAS, Context.MODE_PRIVATE);
			bCambioEdicion = prefs.getBoolean(CLAVE_CAMBIO_EDICION, false);
		} catch (Exception e) {}

		return bCambioEdicion;
	}

	/**
	 * Muestra el R.id.progressBar de la actividad mientras hay un cambio de edición en curso y lo
	 * oculta en otro caso. Si la actividad no tiene esa vista no hace nada. Se llama desde el hilo
	 * principal con la propia actividad como contexto.
	 */
	public static void ControlProgressBar(Context miContexto) {
		// Views can only be looked up on an Activity, so the application context or a service
		// context is ignored.
		if (!(miContexto instanceof Activity)) {
			return;
		}
		View testigoProgress = ((Activity) miContexto).findViewById(R.id.progressBar);
		if (testigoProgress == null) {
			return;
		}
		if (Recuperar_CAMBIO_EDICION_de_Preferences(miContexto)) {
			testigoProgress.setVisibility(View.VISIBLE);
		} else {
			testigoProgress.setVisibility(View.GONE);
		}
	}
}
