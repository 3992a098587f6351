/*
 * Builds the settings screens for text size, notifications, active edition and the portals shown
 * in horizontal navigation. On extra-large screens from Honeycomb on, these appear as
 * header-driven fragments; otherwise they appear as one list. One static change listener handles
 * every key: it sets summaries, copies values into the "COMPARTIDAS" preferences, writes portal
 * flags, text size and edition to the database, and switches GCM alerts on or off. Static fields
 * hold the context and the navigation extras from the caller so they can be sent back when
 * leaving. After an edition change, back starts an AccesoDatos load chain that ends by opening
 * PortadaActivity.
 */
package com.calmevik.appaandroidefe;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.ListPreferenceMultiSelect;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.gcm.Alertas;
import com.calmevik.appaandroidefe.gcm.MensajesGcm;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends PreferenceActivity implements AccesoDatos.interfaceOyente_AccesoDatos {

    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    /**
     * Name of the private SharedPreferences file that the listener writes notification, ringtone,
     * vibration and text size values into, in addition to the default preferences the widgets
     * persist to.
     */
    public static final String PREFERENCES_COMPARTIDAS = "COMPARTIDAS";
    /**
     * Holds the edition id as a decimal string, since the edition list uses ids as entry values.
     */
    public static final String PREFERENCES_KEY_EDICION_ACTIVA = "edicion_activa";
    /**
     * Holds the selected portal ids as a comma-separated string such as "3,7".
     */
    public static final String PREFERENCES_KEY_NAVEGACION_HORIZONTAL = "navegacion_lista";
    public static final String PREFERENCES_KEY_NOTIFICACIONES = "b_notificaciones";
    public static final String PREFERENCES_KEY_NOTIFICACIONES_TONO = "tono_notificaciones";
    public static final String PREFERENCES_KEY_NOTIFICACIONES_VIBRACION_bool = "vibra_notificaciones";
    /**
     * Holds "1", "2" or "3", which the text-size lists map to small, normal and large.
     */
    public static final String PREFERENCES_KEY_TAMAÑO_LETRA = "letras_tamanio";

    /**
     * Shared by the static listener, the fragments and checkPlayServices. onPostCreate sets it to
     * the activity, and every listener call overwrites it with the preference's context. The
     * edition branch casts it to SettingsActivity, so it must point at this activity there.
     */
    private static Context miContexto;

    /**
     * Static, so these values outlive a single instance. They are only overwritten when an
     * incoming extra is non-null, so a value from an earlier entry survives if a later intent
     * omits it.
     */
    static String activityOrigen = null;
    static String id_Noticia=null;
    static String idSeccion=null;
    static String buzon=null;
    static String textoBuqueda=null;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Returns true to accept the new value and false to reject it. Only the navigation branch
        // can return false, when the selection would leave neither portals nor cover sections. Any
        // key not matched below, and any branch that finishes without returning, reaches the final
        // return true.
        @Override
        public boolean onPreferenceChange(Preference preference, Object objetoValor) {

            // Rebinds the static context on every call, so later branches and the database lookups
            // use the preference's own context.
            miContexto = preference.getContext();
            // The multi-select value may come as a list-style string, so brackets are stripped
            // below; "[3, 5]" and "3,5" both give the ids 3 and 5.
            String stringValue = objetoValor.toString();


            if (preference.getKey().equals(PREFERENCES_KEY_NAVEGACION_HORIZONTAL)) {


                if (preference instanceof ListPreferenceMultiSelect) {

                    // An empty string skips the whole navigation branch, which then accepts the
                    // value without touching the summary or the database.
                    if (!TextUtils.isEmpty(stringValue)) {

                        // Re-ties the multi-select to the edition list on every change, so
                        // notifyDependencyChange from the edition branch keeps reaching it.
                        preference.setDependency(PREFERENCES_KEY_EDICION_ACTIVA);

                        StringBuilder sumario = new StringBuilder();
                        String valores = stringValue.replace("[", "");
                        valores = valores.replace("]", "");

                        // For "3, 5" this yields "3" and " 5"; each piece is trimmed before
                        // Integer.parseInt.
                        String[] arrayDeValoresSeleccionados = valores.split(",");

                        // The portals of the currently stored edition, used both to name the
                        // selected ids and to rewrite every portal's navigation flag.
                        int IdEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
                        ArrayList<Portales> listaTodosPortales = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(IdEdicionActiva, false, true);

                        boolean bHaySeleccionados = true;
                        boolean bHaySeccionesEnMiEfe = true;

                        // Splitting an empty string gives a single empty element, so this is how a
                        // cleared selection such as "[]" is detected.
                        if ((arrayDeValoresSeleccionados.length == 1) && (arrayDeValoresSeleccionados[0].equals(""))) {

                            bHaySeleccionados = false;

                        }

                        if (bHaySeleccionados) {
                            // The summary follows the order of the selected ids, one portal name
                            // per line. Ids with no matching portal are skipped. Example: ids
                            // "5,3" with portal 3 "A" and portal 5 "B" give "B\nA\n".
                            for (int i = 0; i < arrayDeValoresSeleccionados.length; i++) {
                                for (int y = 0; y < listaTodosPortales.size(); y++) {
                                    if (listaTodosPortales.get(y).getId_Portal() == Integer.parseInt(arrayDeValoresSeleccionados[i].trim())) {
                                        sumario.append(listaTodosPortales.get(y).getNombrePortal());
                                        sumario.append("\n");
                                        break;
                                    }
                                }
                            }
                        } else {

                            // With nothing selected, the change is still allowed if the edition
                            // has cached MiEFE cover sections; a null or empty list counts as
                            // none.
                            ArrayList<ConfiguracionPortadas> listaSecciones_MiEFE_Portada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada(IdEdicionActiva);

                            if ((listaSecciones_MiEFE_Portada == null) || (listaSecciones_MiEFE_Portada.isEmpty())) {
                                bHaySeccionesEnMiEfe = false;
                            }

                        }

                        try {

                            // Neither selected portals nor MiEFE sections: a toast warns of empty
                            // content and the change is rejected before the summary or the database
                            // flags are touched.
                            if ((!bHaySeleccionados) && (!bHaySeccionesEnMiEfe)) {

                                Toast tostada = Toast.makeText(miContexto, miContexto.getString(R.string.APP_sinContenido_NO), Toast.LENGTH_LONG);
                                tostada.setGravity(Gravity.CENTER, 0, 0);
                                tostada.show();
                                return false;

                            } else {

                                // When nothing is selected, the summary becomes empty.
                                preference.setSummary(sumario.toString());

                                // Every portal of the edition is rewritten: true if its id is in
                                // the selection, false otherwise. An accepted empty selection
                                // therefore turns all portals off in the database.
                                for (int i = 0; i < listaTodosPortales.size(); i++) {
                                    boolean seleccionado = false;

                                    if (bHaySeleccionados) {
                                        for (int y = 0; y < arrayDeValoresSeleccionados.length; y++) {
                                            if (listaTodosPortales.get(i).getId_Portal() == Integer.parseInt(arrayDeValoresSeleccionados[y].trim())) {
                                                seleccionado = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (seleccionado) {
                                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateVisualizacionPortalesEnNavegacion(listaTodosPortales.get(i).getId_Portal(), IdEdicionActiva, true);
                                    } else {
                                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateVisualizacionPortalesEnNavegacion(listaTodosPortales.get(i).getId_Portal(), IdEdicionActiva, false);
                                    }
                                }

                                return true;
                            }

                        } catch (Exception ex) {
                            // After a logged exception, control falls through to the final return
                            // true and the value is accepted.
                            Log.w("tag_settings", "onPreferenceChange       " + (String) objetoValor);
                        }
                    }

                }


            } else if (preference.getKey().equals(PREFERENCES_KEY_EDICION_ACTIVA)) {


                // Edition branch: summary first, then persistence only for a real change.
                if (preference instanceof ListPreference) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);

                    // Shows the edition name whose entry value matches the id, or clears the
                    // summary when the id is not among the entries.
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index]: null);

                    if (TextUtils.isEmpty(stringValue)) {
                        // respuesta vacia
                    } else {
                        String valorSeleccionado = (String) objetoValor;
                        // Only a positive id that differs from the stored one is saved. When
                        // bindPreferenceSummaryToValue runs with the value that setValue just
                        // persisted, the two are equal, so opening the screen marks no change.
                        int iedicionNueva = Integer.valueOf(valorSeleccionado);

                        if (iedicionNueva>0){

                            int IdEdicionActiva= ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);

                            if (IdEdicionActiva != iedicionNueva){

                                // The new edition goes to both the configuration preferences and
                                // the database. The flag set next makes the back key run the
                                // reload chain instead of returning to the caller.
                                ConfiguracionGeneral.Guardar_EDICION_ACTIVA_en_Preferences(miContexto,iedicionNueva);
                                BBDD_Manejador.dameInstanciaBBDD(miContexto).updateEdicionActiva(iedicionNueva);
                                ((SettingsActivity)miContexto).setbCambioDeEdicion(true);
                                // Tells dependants such as the navigation multi-select to disable
                                // themselves, since they still hold the old edition's portals.
                                preference.notifyDependencyChange(true); //para cambiar el estado del MultiSelect  a FALSE

                            }
                        }
                    }
                }

            } else if (preference.getKey().equals(PREFERENCES_KEY_NOTIFICACIONES)) {


                // Without Play Services, the switch is disabled and nothing is registered or
                // stored; the value is still accepted.
                if (!checkPlayServices()) {

                    preference.setEnabled(false);

                } else {

                    new Alertas();

                    // Comparing the stored state with the new value means registration only runs
                    // when switching on from off, and unregistration only when switching off from
                    // on.
                    boolean alertaon = ConfiguracionGeneral.Recuperar_NOTIFICACIONES_de_Preferences(miContexto);
                    // The unboxing cast expects a Boolean, which is what the switch and
                    // bindPreferenceSummaryToValue supply for this key.
                    boolean b= (boolean) objetoValor;

                    if (b) {
                        preference.setSummary(R.string.alertaon);

                        if (!alertaon){
                            MensajesGcm gcmAlertas = new MensajesGcm();
                            gcmAlertas.ActivarDispositivo(preference.getContext());
                        }

                    } else {
                        preference.setSummary(R.string.alertaoff);

                        if (alertaon){
                            MensajesGcm gcmAlertas = new MensajesGcm();
                            gcmAlertas.DesActivarDispositivo(preference.getContext());
                        }
                    }

                    try {

                        // commit writes synchronously, so the copy is on disk before the listener
                        // returns.
                        SharedPreferences preferencesCompartidas = miContexto.getSharedPreferences(PREFERENCES_COMPARTIDAS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencesCompartidas.edit();
                        editor.putBoolean(preference.getKey(), b);
                        editor.commit();

                    } catch (Exception e) {
                        Log.e("tag_settings", "PREFERENCES_KEY_NOTIFICACIONES *** " + e.toString());
                    }

                }

            } else if (preference.getKey().equals(PREFERENCES_KEY_NOTIFICACIONES_TONO)) {

                if (preference instanceof RingtonePreference) {


                    // An empty ringtone URI means silent.
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent);

                    } else {
                        // getRingtone returns null when the URI cannot be resolved, and then the
                        // summary is cleared.
                        Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                        if (ringtone == null) {
                            preference.setSummary(null);

                        } else {
                            // Set the summary to reflect the new ringtone display
                            // name.
                            String name = ringtone.getTitle(preference.getContext());
                            preference.setSummary(name);

                        }
                    }

                    // The URI string is copied even when empty, so silence is stored as "".
                    try {
                        SharedPreferences preferencesCompartidas = miContexto.getSharedPreferences(PREFERENCES_COMPARTIDAS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencesCompartidas.edit();
                        editor.putString(preference.getKey(), stringValue);
                        editor.commit();

                    } catch (Exception e) {
                        Log.e("tag_settings", "PREFERENCES_KEY_NOTIFICACIONES_TONO *** " + e.toString());
                    }
                }

            } else if (preference.getKey().equals(PREFERENCES_KEY_NOTIFICACIONES_VIBRACION_bool)) {


                // Same Boolean expectation as the notifications switch; only the summary changes,
                // and the value is then copied.
                boolean b = (boolean) objetoValor;

                if (b) {
                    preference.setSummary(R.string.vibraaon);

                } else {
                    preference.setSummary(R.string.vibraaoff);
                }

                try {
                    SharedPreferences preferencesCompartidas = miContexto.getSharedPreferences(PREFERENCES_COMPARTIDAS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferencesCompartidas.edit();
                    editor.putBoolean(preference.getKey(), b);
                    editor.commit();

                } catch (Exception e) {
                    Log.e("tag_settings", "PREFERENCES_KEY_NOTIFICACIONES_VIBRACION *** " + e.toString());
                }




            } else if (preference.getKey().equals(PREFERENCES_KEY_TAMAÑO_LETRA)) {

                try {

                    // A value such as "2" goes to the database as 2 and to COMPARTIDAS as the int
                    // 2. A non-numeric value throws inside the try and is only logged.
                    if (!TextUtils.isEmpty(stringValue)) {

                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateSizeLetra(Integer.parseInt(stringValue));
                        // Cleared after the database update so the new size is picked up by that
                        // class.
                        TextViewEfe_J.bTextoYaConfigurado=false;

                        SharedPreferences preferencesCompartidas = miContexto.getSharedPreferences(PREFERENCES_COMPARTIDAS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencesCompartidas.edit();
                        editor.putInt(preference.getKey(), Integer.parseInt(stringValue));
                        editor.commit();
                    }

                } catch (Exception e) {
                    Log.e("tag_settings", "PREFERENCES_KEY_TAMAÑO_LETRA *** " + e.toString());
                }

            }

            // Also reached after logged exceptions and for keys without a branch.
            return true;
        }
    };

    /**
     * Set from the "animacionInternaCambioLetra" extra. It picks the fade animation instead of the
     * slide-down one on entry.
     */
    private  boolean bCambiandoLetra=false;

    /**
     * Distinguishes the two successful callbacks of the reload chain: the first loads the news,
     * the second opens PortadaActivity.
     */
    private  boolean bPrimeraEntrada=true;

    /**
     * Set to true by the listener through the setter when a different edition is chosen; read by
     * onKeyDown.
     */
    private boolean bCambioDeEdicion=false;

    public boolean isbCambioDeEdicion() {
        return bCambioDeEdicion;
    }

    public void setbCambioDeEdicion(boolean bCambioDeEdicion) {
        this.bCambioDeEdicion = bCambioDeEdicion;
    }

    /**
     * The extras are read before the animation choice because they set bCambiandoLetra. The
     * single-list screen is built here only in simple mode; the two-pane mode relies on
     * onBuildHeaders and the fragments.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        miContexto = this;

        RecogeValoresDeIntents();

        COMSCORE_Create();

        if (bCambiandoLetra){
            overridePendingTransition(R.anim.push_fade_in,R.anim.push_fade_out );
        } else {
            overridePendingTransition(R.anim.anim_baja_in, R.anim.anim_baja_out); //animacion al entrar en esta activity
        }

        if (isSimplePreferences(this)) {
            setupSimplePreferencesScreen();
        }
    }



    /**
     * Copies non-null string extras into the static fields. "id_Noticia" is read after
     * "idNoticia", so it wins when both are present.
     */
    private void RecogeValoresDeIntents() {

        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().getString("activityOrigen") != null) {
                activityOrigen = getIntent().getExtras().getString("activityOrigen");
            }

            if (getIntent().getExtras().getString("idSeccion") != null) {
                idSeccion= getIntent().getExtras().getString("idSeccion");
            }

            if (getIntent().getExtras().getString("buzon") != null) {
                buzon= getIntent().getExtras().getString("buzon");
            }

            if (getIntent().getExtras().getString("idNoticia") != null) {
                id_Noticia= getIntent().getExtras().getString("idNoticia");
            }

            if (getIntent().getExtras().getString("id_Noticia") != null) {
                id_Noticia= getIntent().getExtras().getString("id_Noticia");
            }

            if (getIntent().getExtras().getString("textoBuqueda") != null) {
                textoBuqueda= getIntent().getExtras().getString("textoBuqueda");
            }

            // Reset to false whenever extras exist without this key; left unchanged when the
            // intent has no extras.
            bCambiandoLetra = getIntent().getExtras().getBoolean("animacionInternaCambioLetra", false);
        }

    }

    /**
     * Writes the static values back under the keys they were read from. The news id goes under
     * both spellings, so the receiver can read either.
     */
    private void CargaValoresDeSalidaIntents(Intent intentToSend) {

        if (idSeccion!=null){
            intentToSend.putExtra("idSeccion",idSeccion);
        }

        if (buzon != null) {
            intentToSend.putExtra("buzon", buzon);
        }

        if (id_Noticia != null) {
            intentToSend.putExtra("idNoticia", id_Noticia);
            intentToSend.putExtra("id_Noticia", id_Noticia);
        }

        if (activityOrigen!=null){
            intentToSend.putExtra("activityOrigen",activityOrigen);
        }

        if (textoBuqueda !=null){
            intentToSend.putExtra("textoBuqueda", textoBuqueda);
        }
    }



    /**
     * Handles back. After an edition change it consumes the key and starts the reload chain;
     * otherwise it opens the origin activity, or PortadaActivity, and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {


                if (bCambioDeEdicion){

                        // Marks the pending edition change in preferences; abrePortadaActivity
                        // clears the mark when the chain completes.
                        Ediciones.Guardar_CAMBIO_EDICION_en_Preferences(miContexto,true);

                    cargaCambioEdicion_y_LuegoNoticias();

                    // Returning true keeps this activity open until the chain's callback opens
                    // PortadaActivity.
                    return true;

                } else {

                    Intent intent;

                    // activityOrigen must be a fully qualified class name. If Class.forName
                    // throws, the exception is printed, no activity is started, and default back
                    // handling runs.
                    if (activityOrigen != null && (!activityOrigen.trim().equals(""))) {
                        intent = new Intent(this, Class.forName(activityOrigen));

                    } else {
                        intent = new Intent(this, PortadaActivity.class);
                    }

                    CargaValoresDeSalidaIntents(intent);
                    miContexto.startActivity(intent);
                    finish();

                    // Placed after finish so the slide-up animation applies to this exit.
                    overridePendingTransition(R.anim.anim_sube_in, R.anim.anim_sube_out);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Except after an edition change, the default back handling still runs, finishing the
        // activity even after a new one has been started.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The listener is registered before the load starts so the success and failure callbacks reach
     * this activity.
     */
    private void cargaCambioEdicion_y_LuegoNoticias() {

        // despues del cambioEdicion , se carga una  noticia de cada Seccion de la edicion que se haya seleccionada.
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaCambioEdicion();

    }

    /**
     * Second step of the chain: loads the first news item of each section of the stored edition
     * and reports back through the same callbacks.
     */
    private void cargaNoticias() {

        try {

            AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);
            int edicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
            AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaPrimeraNoticiaSecciones(String.valueOf(edicionActiva));

        } catch (Exception e) {

            Log.w("tag_settings", "cargaNoticias   *****   " + e.toString());

        }
    }


    /*************************************************************************************************
     *   REDEFINICION DE METODOS DE interfaceOyente_AccesoDatos
     ************************************************************************************************/

    @Override
    public void on_CargaDatos_OK() {
        // Unregisters on every callback; cargaNoticias registers again for the second step.
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);

        //si es la primera entrada, se carga la primera Noticia de cada Seccion
        if (bPrimeraEntrada){
            // Cleared before cargaNoticias so the next success opens PortadaActivity instead of
            // loading again.
            bPrimeraEntrada=false;
            cargaNoticias();

        } else {

            // en el resto de entradas a on_CargaDatos_OK se abre PortadaActivity
            abrePortadaActivity();
        }


    }

    // Error de conexion con CONFIGURACION DE PORTADA.
    @Override
    public void on_FalloCargaDatos() {

        // On failure the listener is only removed and the activity stays open with
        // bCambioDeEdicion still true. If the failure came after the first step, bPrimeraEntrada
        // is already false, so a retry opens PortadaActivity straight after the edition load.
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);

    }

    /************************************************************************************************
     *
     *  METODOS PRIVADOS
     *
     ***********************************************************************************************/

    private void onFalloComun() {

        // A positive stored edition opens the cover; zero or a negative value shows the
        // no-connection dialog.
        int edicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);

        if (edicionActiva > 0) {

            abrePortadaActivity();

        } else {

            CierraAplicacion();
        }
    }

    /**
     * Shows an alert whose accept button finishes this activity; other buttons are ignored.
     */
    private void CierraAplicacion(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                }
            }
        };

        // Built on miContexto, which must be an activity context for the dialog to show.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(miContexto);
        dialogo.setMessage(R.string.errorentradainicialnointernet);
        dialogo.setIcon(android.R.drawable.ic_dialog_alert);
        dialogo.setPositiveButton(R.string.accept, dialogClickListener);
        dialogo.show();


    }

    /**
     * Clears the pending-change mark and opens PortadaActivity with the saved navigation extras.
     * CLEAR_TOP removes activities above an existing PortadaActivity, then this activity finishes.
     */
    private void abrePortadaActivity(){

        Ediciones.Guardar_CAMBIO_EDICION_en_Preferences(miContexto,false);

                Intent intent=new Intent(SettingsActivity.this,PortadaActivity.class);
                CargaValoresDeSalidaIntents(intent);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); //arranco la actividad de la portada

                overridePendingTransition(R.anim.push_fade_in,R.anim.push_fade_out ); //Animacion al salir de esta activity

                finish();

    }


    /**
     * Binds a preference's summary to its value and triggers the listener
     * immediately with the preference's current value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Booleans are read as booleans and every other key as a string defaulting to "". Calling
        // the listener directly runs its side effects, such as summaries, database writes and GCM
        // changes, but persists nothing; its return value is ignored.
        if (preference.getKey().equals(SettingsActivity.PREFERENCES_KEY_NOTIFICACIONES)) {

            Boolean objetoValor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),false);
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, objetoValor);

        } else if (preference.getKey().equals(SettingsActivity.PREFERENCES_KEY_NOTIFICACIONES_VIBRACION_bool)) {

            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),false));

        } else {

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(),""));
        }
    }


    /**
     * Checks whether Google Play Services are available on the device.
     */

    private static boolean checkPlayServices() {

        //Google Play Services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(miContexto);

        // Any result other than SUCCESS counts as unavailable, including states the user could
        // resolve.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Because isSimplePreferences is true off extra-large screens, this amounts to an
        // extra-large screen on Honeycomb or later.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The mask keeps only the screen-size bits, so any size at or above XLARGE qualifies.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if was specified by the {@link #ALWAYS_SIMPLE_PREFS}
     * boolean constant but we have a device with a small screen,
     * or we have a device that does not support fragments (API
     * < HONEYCOMB.
     */
    private static boolean isSimplePreferences(Context context) {
        // With ALWAYS_SIMPLE_PREFS false, the single list is used below Honeycomb or on any screen
        // smaller than extra-large.
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    /**
     * Shows the simplified settings UI if the device configuration if the
     * device configuration dictates that a simplified, single-pane UI should be
     * shown.
     */
    @SuppressWarnings("deprecation")

    private void setupSimplePreferencesScreen() {

        // The values 1, 2 and 3 are the text-size numbers stored in the database and in
        // COMPARTIDAS.
        String[] valoresletras = new String[3];
        String[] nombreletras  = new String[3];
        valoresletras[0]=String.valueOf(1);     nombreletras[0] = miContexto.getString(R.string.LetraPequenia); // Small type
        valoresletras[1]=String.valueOf(2);     nombreletras[1] = miContexto.getString(R.string.LetraNormal);	// Normal
        valoresletras[2]=String.valueOf(3);     nombreletras[2] = miContexto.getString(R.string.LetraGrande);	// Large type

        // findPreference below returns a preference only if this XML declares the key
        // letras_tamanio; otherwise the cast gives null and the next call fails.
        addPreferencesFromResource(R.xml.pref_general);

        ListPreference listatamaños=(ListPreference) findPreference(PREFERENCES_KEY_TAMAÑO_LETRA);
        listatamaños.setEntries(nombreletras);
        listatamaños.setEntryValues(valoresletras);
        listatamaños.setKey(PREFERENCES_KEY_TAMAÑO_LETRA);
        listatamaños.setTitle(R.string.TamanioLetra);

        listatamaños.setDialogTitle(R.string.pref_ExplicacionTamanioLetra);

        // setValue persists the database size as a string, so the bind call that follows reads
        // that same value.
        int letra = BBDD_Manejador.dameInstanciaBBDD(this).dameTamañoLetraConfiguracionCacheada();
        listatamaños.setValue(String.valueOf(letra));
        bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_TAMAÑO_LETRA));


        // In the single list, notification settings are added only when Play Services is present,
        // whereas the two-pane fragment always adds them.
        if (checkPlayServices()) {

            // In the simplified UI, fragments are not used at all and we instead
            // use the older PreferenceActivity APIs.
            // Add 'notifications' preferences, and a corresponding header.
            PreferenceCategory fakeHeader = new PreferenceCategory(this);
            fakeHeader.setTitle(R.string.Notificaciones);
            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_notification);

            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES));
            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES_VIBRACION_bool));
            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES_TONO));

        }

        // Each cached edition becomes one entry: its id as the value and its name as the label.
        int IdEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);

        ArrayList<Ediciones> listaTodasEdiciones =BBDD_Manejador.dameInstanciaBBDD(this).dameEdicionesCacheadas();

        String[] valoresEdiciones = new String[listaTodasEdiciones.size()];
        String[] nombreEdiciones  = new String[listaTodasEdiciones.size()];

        for (int i=0; i<listaTodasEdiciones.size();i++){
            valoresEdiciones[i]= String.valueOf(listaTodasEdiciones.get(i).getId_Edicion());
            nombreEdiciones[i]= String.valueOf(listaTodasEdiciones.get(i).getNombreEdicion());
        }

        // En las tablets se utilizan APIs para Fragments
        // Aqui se utilizan APIs antiguas.

        addPreferencesFromResource(R.xml.pref_navegacion_tabs);

        ListPreference listaEdiciones =(ListPreference) findPreference(PREFERENCES_KEY_EDICION_ACTIVA);
        listaEdiciones.setEntries(nombreEdiciones);
        listaEdiciones.setEntryValues(valoresEdiciones);
        listaEdiciones.setKey(PREFERENCES_KEY_EDICION_ACTIVA);
        listaEdiciones.setTitle(R.string.Edicion);
        // Persisted before binding, so the initial listener call sees no edition change.
        listaEdiciones.setValue(String.valueOf(IdEdicionActiva));

        bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_EDICION_ACTIVA));


        // Builds the ids of portals with horizontal navigation on. Example: portals 3 (on), 5
        // (off) and 7 (on) give "3,7," and then "3,7" after trimming.
        ArrayList<Portales> listaTodosPortales =BBDD_Manejador.dameInstanciaBBDD(this).damePortalesCacheadosByEdicion(IdEdicionActiva,false,true);

        String listaPortalesEnNavegacionHorizontal = "";

        String[] valoresPortal = null;
        String[] nombresPortal  = null;

        if (listaTodosPortales.size()> 0){

            valoresPortal = new String[listaTodosPortales.size()];
            nombresPortal  = new String[listaTodosPortales.size()];

            for (int i=0; i<listaTodosPortales.size();i++){
                valoresPortal[i]= String.valueOf(listaTodosPortales.get(i).getId_Portal());
                nombresPortal[i]= String.valueOf(listaTodosPortales.get(i).getNombrePortal());

                if (listaTodosPortales.get(i).getNavegacionHorizontal()) {

                    listaPortalesEnNavegacionHorizontal = listaPortalesEnNavegacionHorizontal + String.valueOf(listaTodosPortales.get(i).getId_Portal());
                    listaPortalesEnNavegacionHorizontal = listaPortalesEnNavegacionHorizontal+ ",";
                }
            }

            // The reference test against "" works here because the variable still holds the
            // literal when nothing was appended, and any concatenation produces a new string.
            if ((listaPortalesEnNavegacionHorizontal != "" )  &&  (listaPortalesEnNavegacionHorizontal.substring(listaPortalesEnNavegacionHorizontal.length()-1).equals(","))){
                listaPortalesEnNavegacionHorizontal=listaPortalesEnNavegacionHorizontal.substring(0,listaPortalesEnNavegacionHorizontal.length()-1).toString();
            }
        }

        ListPreferenceMultiSelect listNavegacion =(ListPreferenceMultiSelect) findPreference(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
        // With no portals, entries and values stay null.
        listNavegacion.setEntries(nombresPortal);
        listNavegacion.setEntryValues(valoresPortal);
        listNavegacion.setKey(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
        listNavegacion.setTitle(R.string.NavegacionHorizontal);
        listNavegacion.setValue(listaPortalesEnNavegacionHorizontal.toString());

        // Makes the multi-select depend on the edition list, so it is disabled when the edition
        // preference notifies dependants with true.
        listNavegacion.setDependency(PREFERENCES_KEY_EDICION_ACTIVA);
        // The initial listener call rewrites each portal's flag in the database with the values it
        // already has.
        bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_NAVEGACION_HORIZONTAL));


    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only in two-pane mode; the single list is built in onPostCreate
        // instead.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment classes may be opened by name; any other name is refused.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || NavegacionFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Two-pane text-size page. The current size comes from the configuration preferences,
         * whereas the single list reads it from the database.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Reads the static context, so onPostCreate or an earlier listener call must have set
            // it.
            int tamañoletra = ConfiguracionGeneral.Recuperar_TAMAÑO_LETRA_de_Preferences(miContexto);

            String[] valores = new String[3];
            String[] nombres  = new String[3];
            valores[0]=String.valueOf(1);   nombres[0] = getActivity().getApplicationContext().getString(R.string.LetraPequenia); // Small type
            valores[1]=String.valueOf(2);   nombres[1] = getActivity().getApplicationContext().getString(R.string.LetraNormal);	// Normal
            valores[2]=String.valueOf(3);   nombres[2] = getActivity().getApplicationContext().getString(R.string.LetraGrande);	// Large type

            addPreferencesFromResource(R.xml.pref_general);

            ListPreference listatamaños=(ListPreference) findPreference(PREFERENCES_KEY_TAMAÑO_LETRA);
            listatamaños.setEntries(nombres);
            listatamaños.setEntryValues(valores);
            listatamaños.setKey(PREFERENCES_KEY_TAMAÑO_LETRA);
            listatamaños.setTitle(R.string.TamanioLetra);

            listatamaños.setDialogTitle(R.string.pref_ExplicacionTamanioLetra);

            listatamaños.setValue(String.valueOf(tamañoletra));
            bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_TAMAÑO_LETRA));
        }
    }

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        /**
         * Two-pane notifications page; Play Services is checked only when the listener runs.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);

            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES));
            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES_VIBRACION_bool));
            bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NOTIFICACIONES_TONO));
        }
    }



    /**
     * This fragment shows navegacion preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NavegacionFragment extends PreferenceFragment {

        /**
         * Two-pane edition and portal page. A failure anywhere is logged and leaves the page
         * partly built.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            try {

                int EdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
                ArrayList<Ediciones> ediciones =BBDD_Manejador.dameInstanciaBBDD(miContexto).dameEdicionesCacheadas();

                String[] valoresEdiciones = new String[ediciones.size()];
                String[] nombreEdiciones  = new String[ediciones.size()];

                for (int i=0; i<ediciones.size();i++){
                    valoresEdiciones[i]= String.valueOf(ediciones.get(i).getId_Edicion());
                    nombreEdiciones[i]= String.valueOf(ediciones.get(i).getNombreEdicion());
                }

                addPreferencesFromResource(R.xml.pref_navegacion_tabs);

                ListPreference listaEdiciones =(ListPreference) findPreference(PREFERENCES_KEY_EDICION_ACTIVA);
                listaEdiciones.setEntries(nombreEdiciones);
                listaEdiciones.setEntryValues(valoresEdiciones);
                listaEdiciones.setKey(PREFERENCES_KEY_EDICION_ACTIVA);
                listaEdiciones.setTitle(R.string.Edicion);
                listaEdiciones.setValue(String.valueOf(EdicionActiva));

                bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_EDICION_ACTIVA));

                // When the edition changes in two-pane mode, the static listener saves the change
                // and the portal list is then rebuilt for the new edition; this listener replaces
                // the static one that the bind above set for this preference.
                listaEdiciones.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object nuevoValor) {

                        // Delegates to the shared listener first, so the new edition is saved and
                        // flagged before its portals are read.
                        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, nuevoValor);
                        String listaPortalesSeleccionados = "";
                        // The new value is the selected edition id as a string; its cached portals
                        // become the new choices.
                        ArrayList<Portales> listaPortalesHONEYCOMB = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion((Integer.valueOf((String)nuevoValor)),false,true);

                        String [] arrayValoresPortal = new String[listaPortalesHONEYCOMB.size()];
                        String [] arrayNombresPortal = new String[listaPortalesHONEYCOMB.size()];

                        for (int i=0;i<listaPortalesHONEYCOMB.size();i++){
                            arrayValoresPortal[i]=String.valueOf(listaPortalesHONEYCOMB.get(i).getId_Portal());
                            arrayNombresPortal[i]=String.valueOf(listaPortalesHONEYCOMB.get(i).getNombrePortal());

                            if (listaPortalesHONEYCOMB.get(i).getNavegacionHorizontal()){
                                listaPortalesSeleccionados = listaPortalesSeleccionados + String.valueOf(listaPortalesHONEYCOMB.get(i).getId_Portal());
                                listaPortalesSeleccionados = listaPortalesSeleccionados + ",";
                            }
                        }

                        // Drops the trailing comma, so "3,7," becomes "3,7"; an empty string is
                        // left as is.
                        if (!listaPortalesSeleccionados.isEmpty() && listaPortalesSeleccionados.substring(listaPortalesSeleccionados.length()-1).equals(",")){
                            listaPortalesSeleccionados = listaPortalesSeleccionados.substring(0,listaPortalesSeleccionados.length() - 1).toString();
                        }

                        ListPreferenceMultiSelect listNavegacion =(ListPreferenceMultiSelect) findPreference(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
                        listNavegacion.setEntries(arrayNombresPortal);
                        listNavegacion.setEntryValues(arrayValoresPortal);
                        listNavegacion.setKey(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
                        listNavegacion.setTitle(R.string.NavegacionHorizontal);
                        // Persists the new edition's flags, and the bind call below then runs the
                        // shared listener with that value, rewriting the same flags to the
                        // database.
                        listNavegacion.setValue( listaPortalesSeleccionados.toString());

                        bindPreferenceSummaryToValue(findPreference(SettingsActivity.PREFERENCES_KEY_NAVEGACION_HORIZONTAL));
                        return true;
                    }
                });


                // Same id list as in the edition listener, built for the stored edition on first
                // display.
                String listaPortalesConNavegacionHorizontalTrue = "";
                ArrayList <Portales> portalesDeEdicion = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(EdicionActiva,false,true);

                String[] arrayValoresPortal = new String[portalesDeEdicion.size()];
                String[] arrayNombresPortal = new String[portalesDeEdicion.size()];

                for (int i=0; i<portalesDeEdicion.size();i++){
                    arrayValoresPortal[i]= String.valueOf(portalesDeEdicion.get(i).getId_Portal());
                    arrayNombresPortal[i]= String.valueOf(portalesDeEdicion.get(i).getNombrePortal());

                    if (portalesDeEdicion.get(i).getNavegacionHorizontal()) {

                        listaPortalesConNavegacionHorizontalTrue = listaPortalesConNavegacionHorizontalTrue + String.valueOf(portalesDeEdicion.get(i).getId_Portal());
                        listaPortalesConNavegacionHorizontalTrue = listaPortalesConNavegacionHorizontalTrue+ ",";
                    }
                }

                // As in the single list, the reference test against "" is false only while nothing
                // has been appended.
                if ((listaPortalesConNavegacionHorizontalTrue != "" )  &&  (listaPortalesConNavegacionHorizontalTrue.substring(listaPortalesConNavegacionHorizontalTrue.length()-1).equals(","))){
                    listaPortalesConNavegacionHorizontalTrue=listaPortalesConNavegacionHorizontalTrue.substring(0,listaPortalesConNavegacionHorizontalTrue.length()-1).toString();
                }

                ListPreferenceMultiSelect listNavegacion =(ListPreferenceMultiSelect) findPreference(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
                listNavegacion.setEntries(arrayNombresPortal);
                listNavegacion.setEntryValues(arrayValoresPortal);
                listNavegacion.setKey(PREFERENCES_KEY_NAVEGACION_HORIZONTAL);
                listNavegacion.setTitle(R.string.NavegacionHorizontal);
                listNavegacion.setValue(listaPortalesConNavegacionHorizontalTrue.toString());

                // Ties the multi-select to the edition list, so notifyDependencyChange(true) from
                // the edition branch disables it.
                listNavegacion.setDependency(PREFERENCES_KEY_EDICION_ACTIVA);
                listNavegacion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return false;
                    }
                });

                // Installs the shared listener on the navigation list and runs it once with the
                // stored value.
                bindPreferenceSummaryToValue(findPreference(PREFERENCES_KEY_NAVEGACION_HORIZONTAL));

            } catch (Exception ex) {
                Log.w("tag_settings", "NavegacionFragment    " + ex.toString());
            }
        }
    }

    //=======================================================================================================================================
    // Analiticas de Google
    //=======================================================================================================================================
    @Override
    protected void onStart() {

        // Analytics start and stop are paired with the activity's visible lifetime.
        new AnaliticsGoogle(this).onStart();
        super.onStart();

    }

    @Override
    protected void onStop() {

        new AnaliticsGoogle(this).onStop();
        super.onStop();

    }

    /************************************************************************************************
     *
     * COMSCORE
     *
     ***********************************************************************************************/
    private void COMSCORE_Create() {
        // Called from onPostCreate, so the library has the application context before onResume
        // reports the foreground.
        comScore.setAppContext(this.getApplicationContext());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the analytics library tracks when this screen is in the
        // foreground.
        comScore.onExitForeground();

    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();

    }

}
