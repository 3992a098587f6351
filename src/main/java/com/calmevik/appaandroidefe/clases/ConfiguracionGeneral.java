/*
 * Holds three general settings: the active edition id, the font size and an alerts flag. It builds
 * them from a JSON document and copies them to and from the private SharedPreferences file
 * "COMPARTIDAS". The parser fills an instance, Guardar_ConfiguracionGeneral_en_Preferences writes
 * all three values, and each Recuperar_ method reads one value back. The key strings used by the
 * writers and the readers must therefore stay identical.
 */
package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionGeneral {

    private int idEdicionActiva = 0;
    private int tamañoLetra = 0;
    private boolean alertas = false;

    public ConfiguracionGeneral() {

    }


    public ConfiguracionGeneral(int idEdicionActiva, int tamañoLetra, boolean alertas) {
        this.idEdicionActiva = idEdicionActiva;
        this.tamañoLetra = tamañoLetra;
        this.alertas = alertas;
    }

    public int getIdEdicionActiva() {
        return idEdicionActiva;
    }

    public void setIdEdicionActiva(int idEdicionActiva) {
        this.idEdicionActiva = idEdicionActiva;
    }

    public int getTamañoLetra() {
        return tamañoLetra;
    }

    public void setTamañoLetra(int tamañoLetra) {
        this.tamañoLetra = tamañoLetra;
    }

    public boolean isAlertas() {
        return alertas;
    }

    public void setAlertas(boolean alertas) {
        this.alertas = alertas;
    }



    /**
     * Returns null for a null or empty string and for any JSONException. That covers a missing
     * "valoresDefecto" array, an empty array and a missing key. Only the first array element is
     * read.
     */
    public static ConfiguracionGeneral parseaConfiguracionDesdeJSON(String valoresJson) {
        ConfiguracionGeneral listadoCGRL = null;

        if(valoresJson != null && !valoresJson.equals("")) {
            listadoCGRL = new ConfiguracionGeneral();
            // Estructura del JSON   ==>
            //{"valoresDefecto":[{"idEdicion":..., "sizeLetra":..., "alertas":...}]}
            JSONArray arrayNews;
            JSONObject currentNews;


            try {
                JSONObject jsonObject = new JSONObject(valoresJson);

                arrayNews = jsonObject.getJSONArray("valoresDefecto");

                currentNews = arrayNews.getJSONObject(0);

                listadoCGRL.setIdEdicionActiva(currentNews.getInt("idEdicion"));
                listadoCGRL.setTamañoLetra(currentNews.getInt("sizeLetra"));

                // alertas is an integer flag: 1 gives true, and any other value, such as 0, 2 or
                // -1, gives false.
                int alert = currentNews.getInt("alertas");
                if (alert == 1){
                    listadoCGRL.setAlertas(true);
                } else {
                    listadoCGRL.setAlertas(false);
                }

            } catch (JSONException e) {
                listadoCGRL = null;
            }

        }

        return listadoCGRL;
    }

    /**
     * Writes the three values under "edicion_activa", "b_notificaciones" and "letras_tamanio".
     * commit() persists synchronously before returning, so a reader called right after sees the
     * new values.
     */
    public static void Guardar_ConfiguracionGeneral_en_Preferences(Context context, ConfiguracionGeneral cgrl) {
        SharedPreferences prefs = context.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("edicion_activa", cgrl.getIdEdicionActiva());
        editor.putBoolean("b_notificaciones", cgrl.isAlertas());
        editor.putInt("letras_tamanio", cgrl.getTamañoLetra());
        editor.commit();
    }


    /**
     * Updates only the edition key and leaves the stored font size and alerts untouched.
     */
    public static void Guardar_EDICION_ACTIVA_en_Preferences(Context context, int idEdicionActiva) {
        SharedPreferences prefs = context.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("edicion_activa", idEdicionActiva);
        editor.commit();
    }


    /**
     * Yields 0 when nothing is stored, and also when reading fails, because the exception is
     * swallowed.
     */
    public static int Recuperar_EDICION_ACTIVA_de_Preferences(Context context) {
        int idEdicionActiva = 0;

        try {
            SharedPreferences prefs = context.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
            idEdicionActiva = prefs.getInt("edicion_activa", 0);
        } catch (Exception e){}

        return idEdicionActiva;
    }


    public static int Recuperar_TAMAÑO_LETRA_de_Preferences(Context context) {
        int tamanioLetra = 0;

        try {
            SharedPreferences prefs = context.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
            // A missing key gives 2, but a failure before this line leaves the initial 0, so the
            // two fallbacks differ.
            tamanioLetra = prefs.getInt("letras_tamanio", 2);
        } catch (Exception e){}

        return tamanioLetra;
    }


    public static Boolean Recuperar_NOTIFICACIONES_de_Preferences(Context context) {
        Boolean b_NOTIFICACIONES = false;

        try {
            SharedPreferences prefs = context.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
            // Falls back to false both when the key is absent and when reading throws.
            b_NOTIFICACIONES = prefs.getBoolean("b_notificaciones", false);
        } catch (Exception e){}

        return b_NOTIFICACIONES;
    }



}
