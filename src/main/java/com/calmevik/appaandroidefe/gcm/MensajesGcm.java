/*
 * Registers the device with Google Cloud Messaging, tells a remote HTTP endpoint to switch news
 * alerts on or off for that registration id, and turns incoming push payloads into system
 * notifications. ActivarDispositivo either registers and then reports the id with pto=IN, or
 * re-enables an id already stored for the current app version with pto=UA. Each outcome is
 * recorded through updateAlertasSqLite(1 or 0), and a successful registration is also stored in
 * SharedPreferences. MostrandoNotificaciones first calls CapturaValores_y_MontaIntent, which fills
 * the instance fields titulo, texto, imagen, tipo_auto_o_manual, NOTIFICATION_ID and the show flag
 * that the notification builder then reads. The static counters and listaControl are shared by
 * every instance for the life of the process.
 */
package com.calmevik.appaandroidefe.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calmevik.appaandroidefe.AlertasNoticiasActivity;
import com.calmevik.appaandroidefe.CargaWebViewActivity;
import com.calmevik.appaandroidefe.R;
import com.calmevik.appaandroidefe.SplashActivity;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.calmevik.appaandroidefe.utiles_images.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class MensajesGcm {

    /**
     * Preference key for the stored registration id; it is always written together with
     * VERSION_DE_LA_APLICACION and removed together with it.
     */
    public static final String ID_REGISTRO_GCM_USUARIO = "registration_id";
    private static final String VERSION_DE_LA_APLICACION = "appVersion";

    GoogleCloudMessaging gcm;
    /**
     * Passed to gcm.register when the device has no usable stored id.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code handed to the Play Services error dialog when the problem can be resolved by
     * the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Shared by the background tasks and their onPostExecute callbacks; registration, activation
     * and deactivation each overwrite it.
     */
    String idRegistroDispositivoUsuario;
    /**
     * Set by each public entry point. getGcmPreferences and checkPlayServices cast it to Activity,
     * so activation and deactivation need an Activity here.
     */
    private Context miContexto;
    /**
     * Static, so it keeps growing across instances: each manual payload adds one, and the value is
     * shown as the notification number.
     */
    public static int numMessagesManuales = 0;
    /**
     * Counts automatic alerts that passed the duplicate and age checks; once it is above 1, the
     * title and text are replaced by a summary.
     */
    private static int contadorAlertasAutomaticas = 0;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder constructorDeNotificaciones;
    /**
     * 1 for automatic alerts and 2 for manual ones. Each new alert therefore replaces the visible
     * notification of the same kind instead of stacking.
     */
    private int NOTIFICATION_ID = 0;
    /**
     * News ids already accepted in this process, so a repeated push of the same idnoticia is not
     * stored or counted again.
     */
    public static ArrayList<Integer> listaControl = new ArrayList<Integer>();
    /**
     * Filled by CapturaValores_y_MontaIntent and read by MostrandoNotificaciones. They are not
     * cleared between payloads, so a field the payload lacks keeps its earlier value.
     */
    String tipo_auto_o_manual = "";
    String titulo = "";
    String texto = "";
    String imagen = "";
    /**
     * Decides whether MostrandoNotificaciones builds a notification; only
     * CapturaValores_y_MontaIntent sets it.
     */
    boolean bRecogidaCorrecta_muestraNuevaAlerta = false;


    /**
     * Entry point for enabling alerts. If Play Services is unusable, nothing is registered or
     * sent.
     */
    public void ActivarDispositivo(Context ctx) {
        miContexto = ctx;
        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(miContexto);

            idRegistroDispositivoUsuario = Recuperar_ID_dispositivo_de_Preferences(miContexto);
            Log.w("ALERTAS", "idRegistroDispositivoUsuario:" + idRegistroDispositivoUsuario);

            // An empty id means none is stored, or it was stored under a different versionCode; in
            // both cases a fresh registration is done.
            if (idRegistroDispositivoUsuario.isEmpty())
                RegistrarDispositivo();
            else
                ActivarAlertasEnRemoto();

        } else {
            Log.w("ALERTAS", "No valid Google Play Services APK found.");
        }

    }


    /**
     * Registers in the background and, only if that yields a non-empty id, chains the server
     * report. On an exception, doInBackground returns the field's earlier value, which is "" when
     * called from ActivarDispositivo, so onPostExecute does nothing.
     */
    private void RegistrarDispositivo() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {

                    // Guard for a call made before ActivarDispositivo created the
                    // GoogleCloudMessaging instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(miContexto);
                    }
                    idRegistroDispositivoUsuario = gcm.register(SENDER_ID);
                    Log.w("ALERTAS", "idRegistroDispositivoUsuario:" + idRegistroDispositivoUsuario);

                } catch (IOException ex) {
                    //no hay conectividad a internet
                    Log.e("ALERTAS", "RegistrarDispositivo IOException error: " + ex.toString());
                } catch (Exception e) {
                    Log.e("ALERTAS", "RegistrarDispositivo Exception:  " + e.toString());
                }
                return idRegistroDispositivoUsuario;
            }

            @Override
            protected void onPostExecute(String idRegistroreturn) {

                // A null or empty id stops the chain: nothing is stored and the local alert flag
                // is left untouched.
                if (idRegistroreturn != null && !idRegistroreturn.isEmpty()) {
                    try {
                        idRegistroDispositivoUsuario = idRegistroreturn;
                        // Runs as a separate task because onPostExecute is on the main thread and
                        // the report does network I/O.
                        Envia_IdRegistro_a_BBDD_Externa_AsyncTask();
                    } catch (Exception e) {
                        Log.e("ALERTAS", "RegistrarDispositivo onPostExecute Exception :" + e.toString());
                    }
                }
            }


        }.execute(null, null, null);

    }

    /**
     * Reports the new id with pto=IN. The boolean result travels as the string "true" or "false",
     * and an exception yields "false".
     */
    private void Envia_IdRegistro_a_BBDD_Externa_AsyncTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                boolean resultado = false;
                try {
                    resultado = Envia_IdRegistro_a_BBDD_Externa(idRegistroDispositivoUsuario, true);

                } catch (IOException ex) {
                    Log.e("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa_AsyncTask " + ex.toString());
                } catch (Exception e) {
                    Log.e("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa_AsyncTask " + e.toString());
                }
                return String.valueOf(resultado);
            }

            @Override
            protected void onPostExecute(String resultado) {
                try {
                    // On success the id and current versionCode are saved and local alerts are
                    // marked on. On any failure the stored id is removed, so the next
                    // ActivarDispositivo registers again, and local alerts are marked off.
                    if (resultado.equals("true")) {
                        Guardar_datos_dispositivo_en_Preferences(miContexto, idRegistroDispositivoUsuario);
                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateAlertasSqLite(1);
                    } else {
                        Borrar_datos_dispositivo_en_Preferences(miContexto);
                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateAlertasSqLite(0);
                    }

                } catch (Exception e) {
                    Log.e("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa_AsyncTask onPostExecute   " + e.toString());
                }
            }

        }.execute(null, null, null);
    }

    /**
     * Re-enables alerts for an already stored id. The id is read again from preferences in the
     * background before calling the UA endpoint with palert=true.
     */
    private void ActivarAlertasEnRemoto() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                boolean bresultado = false;
                String resultado = "false";
                try {
                    idRegistroDispositivoUsuario = Recuperar_ID_dispositivo_de_Preferences(miContexto);
                    Log.w("ALERTAS", "idRegistroDispositivoUsuario:" + idRegistroDispositivoUsuario);
                    bresultado = UpdateAlertaEnBBDDExterna(idRegistroDispositivoUsuario, true);
                    resultado = String.valueOf(bresultado);
                } catch (IOException ex) {
                    Log.e("ALERTAS", "ActivarAlertasEnRemoto" + ex.toString());
                } catch (Exception e) {
                    Log.e("ALERTAS", "ActivarAlertasEnRemoto" + e.toString());
                }
                return resultado;
            }

            @Override
            protected void onPostExecute(String resultado) {
                try {
                    // "false" covers both a server refusal and an exception, and either marks
                    // local alerts off.
                    if (resultado.equals("false")) {
                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateAlertasSqLite(0);

                    } else {
                        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateAlertasSqLite(1);
                    }

                } catch (Exception e) {
                    Log.e("ALERTAS", "ActivarAlertasEnRemoto onPostExecute" + e.toString());
                }
            }

        }.execute(null, null, null);
    }

    /**
     * Sends a GET with pto=IN, palert and pid and returns the server's boolean answer. Every
     * failure inside the try is logged and turned into false.
     */
    private boolean Envia_IdRegistro_a_BBDD_Externa(String sRegistro, boolean alertame) throws IOException, Exception {

        String myurl = "http://api.noticias.example/apps_android/JSON/AlertasGCM.aspx?pto=IN&palert=" + String.valueOf(alertame) + "&pid=" + sRegistro;
        Log.w("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa: " + myurl);
        InputStream is = null;
        try {

            URL urlAux = new URL(myurl);
            // Rebuilding the URL through the multi-argument URI constructor percent-encodes
            // characters that are illegal in the path or query, for example a space becomes %20.
            HttpURLConnection conn = (HttpURLConnection) new URI(urlAux.getProtocol(), urlAux.getUserInfo(), urlAux.getHost(), urlAux.getPort(), urlAux.getPath(), urlAux.getQuery(), urlAux.getRef()).toURL().openConnection();
            // Reads give up after 15 s and connecting after 30 s; either timeout throws and is
            // mapped to false below.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            Log.w("Envia_IdRegistro_a_BBDD_Externa", "response" + String.valueOf(response));
            // Any status other than 200 is treated as refusal, and the body is not read.
            if (response != HttpURLConnection.HTTP_OK) {
                return false;
            }

            is = conn.getInputStream();
            // The body's lines are joined and parsed; parseBoolean is true only for "true" in any
            // letter case, so "True" gives true while "1" or "ok" give false.
            boolean bresultado = Boolean.parseBoolean(convertStreamToString(is));
            Log.w("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa bresultado: " + String.valueOf(bresultado));
            return bresultado;

        } catch (XmlPullParserException e) {
            Log.e("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa errorxml: " + e.toString());
            return false;

        } catch (Exception e) {
            Log.e("ALERTAS", "Envia_IdRegistro_a_BBDD_Externa error: " + e.toString());
            return false;

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Same request flow as Envia_IdRegistro_a_BBDD_Externa but with pto=UA. Callers use it with
     * alertame true to re-enable alerts and with false to disable them.
     */
    private boolean UpdateAlertaEnBBDDExterna(String sRegistro, boolean alertame) throws IOException, Exception {

        String myurl = "http://api.noticias.example/apps_android/JSON/AlertasGCM.aspx?pto=UA&palert=" + String.valueOf(alertame) + "&pid=" + sRegistro;


        InputStream is = null;
        try {

            URL urlAux = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) new URI(urlAux.getProtocol(), urlAux.getUserInfo(), urlAux.getHost(), urlAux.getPort(), urlAux.getPath(), urlAux.getQuery(), urlAux.getRef()).toURL().openConnection();
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();

            if (response != HttpURLConnection.HTTP_OK) {
                return false;
            }

            is = conn.getInputStream();

            return Boolean.parseBoolean(convertStreamToString(is));

        } catch (XmlPullParserException e) {
            Log.e("ALERTAS", "UpdateAlertaEnBBDDExterna bresultado" + e.toString());
            return false;

        } catch (Exception e) {
            Log.e("ALERTAS", "UpdateAlertaEnBBDDExterna bresultado" + e.toString());
            return false;

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * The local flag is set to 0 immediately and unconditionally, before and regardless of the
     * remote call. The stored id stays in preferences, so a later activation can reuse it.
     */
    public void DesActivarDispositivo(Context ctx) {
        miContexto = ctx;
        BBDD_Manejador.dameInstanciaBBDD(miContexto).updateAlertasSqLite(0);
        // Uses the registration id stored in preferences, read in the background.
        DesactivarAlertasEnRemoto_AsyncTask();
    }

    private void DesactivarAlertasEnRemoto_AsyncTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                boolean bresultado = false;
                String resultado = "false";
                try {
                    idRegistroDispositivoUsuario = Recuperar_ID_dispositivo_de_Preferences(miContexto);
                    bresultado = UpdateAlertaEnBBDDExterna(idRegistroDispositivoUsuario, false);
                    resultado = String.valueOf(bresultado);

                } catch (IOException ex) {
                    Log.e("ALERTAS", "DesactivarAlertasEnRemoto_AsyncTask" + ex.toString());
                } catch (Exception e) {
                    Log.e("ALERTAS", "DesactivarAlertasEnRemoto_AsyncTask " + e.toString());
                }
                return resultado;

            }

            // The server's answer is not used; the local state was already switched off.
            @Override
            protected void onPostExecute(String resultado) {


            }

        }.execute(null, null, null);
    }


    /**
     * Preferences file named after SplashActivity's simple class name in private mode. It is
     * opened through miContexto cast to Activity.
     */
    private SharedPreferences getGcmPreferences(Context context) {

        return (((Activity) miContexto)).getSharedPreferences(
                SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Stores the id with the current versionCode so Recuperar_ID_dispositivo_de_Preferences can
     * detect an app upgrade. commit writes synchronously and returns only when done.
     */
    private boolean Guardar_datos_dispositivo_en_Preferences(Context context, String regId) {

        try {
            final SharedPreferences prefs = getGcmPreferences(context);
            int appVersion = getAppVersion(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ID_REGISTRO_GCM_USUARIO, regId);
            editor.putInt(VERSION_DE_LA_APLICACION, appVersion);
            editor.commit();
            return true;

        } catch (Exception e) {
            Log.e("ALERTAS", "Guardar_datos_dispositivo_en_Preferences " + e.toString());
            return false;

        }


    }

    /**
     * Clears both keys, so the next Recuperar_ID_dispositivo_de_Preferences returns "" and forces
     * a new registration.
     */
    private boolean Borrar_datos_dispositivo_en_Preferences(Context context) {
        try {
            final SharedPreferences prefs = getGcmPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(ID_REGISTRO_GCM_USUARIO);
            editor.remove(VERSION_DE_LA_APLICACION);
            editor.commit();
            return true;

        } catch (Exception e) {
            Log.e("ALERTAS", "Borrar_datos_dispositivo_en_Preferences" + e.toString());
            return false;
        }

    }

    /**
     * Returns the stored id only if it was saved under the running versionCode. For example, an id
     * stored with version 5 read by version 6 returns "", and ActivarDispositivo registers again.
     */
    private String Recuperar_ID_dispositivo_de_Preferences(Context context) {

        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(ID_REGISTRO_GCM_USUARIO, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(VERSION_DE_LA_APLICACION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        Log.e("ALERTAS", "registrationId: " + registrationId);

        return registrationId;
    }


    /**
     * Returns true only when Play Services reports SUCCESS. Otherwise it shows a resolution dialog
     * if the error is recoverable, or finishes the hosting Activity if it is not, and returns
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(miContexto);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) miContexto,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.w("ALERTAS", "checkPlayServices This device is not supported.");
                ((Activity) miContexto).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Uses versionCode, the integer that changes with each release. A missing package is rethrown
     * unchecked because the app's own package name is being queried.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    //region ================================================ UTILES =========================================================================================================================

    public static String convertStreamToString(InputStream is)
            throws Exception {
        // readLine strips line terminators, so a body "tr" newline "ue" becomes "true". The stream
        // is closed here, and the callers' finally blocks close it again.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    //endregion ================================================ UTILES =========================================================================================================================

    public void MostrandoNotificaciones(Context ctx, Bundle extras) {
        // A null context means there is nowhere to build or post a notification from, so the
        // payload is dropped.
        miContexto = ctx;
        if (miContexto == null)
            return;

        Bitmap largeIcon;
        // Must run first: it fills titulo, texto, imagen, tipo_auto_o_manual, NOTIFICATION_ID and
        // the flag checked just below.
        Intent miIntent = CapturaValores_y_MontaIntent(extras);
        Log.w("ALERTAS", "bRecogidaCorrecta: " + String.valueOf(bRecogidaCorrecta_muestraNuevaAlerta));

        if (bRecogidaCorrecta_muestraNuevaAlerta) {
            // imagen may be "" or left over from an earlier payload. R.drawable.logo_navbar is
            // passed to Utils.getBitmapFromURL together with it.
            largeIcon = Utils.getBitmapFromURL(imagen, miContexto, R.drawable.logo_navbar);

            mNotificationManager = (NotificationManager) miContexto.getSystemService(Context.NOTIFICATION_SERVICE);

            // FLAG_CANCEL_CURRENT replaces any pending intent with request code 0 for the same
            // target, so tapping the notification opens the latest payload's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(miContexto, 0, miIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            constructorDeNotificaciones = new NotificationCompat.Builder(miContexto);
            constructorDeNotificaciones.setAutoCancel(true);
            constructorDeNotificaciones.setSmallIcon(R.drawable.logo_navbar);
            constructorDeNotificaciones.setLargeIcon(largeIcon);
            constructorDeNotificaciones.setContentTitle(titulo);
            constructorDeNotificaciones.setTicker(titulo);
            // BigTextStyle shows the whole text when expanded, while setContentText gives the
            // single collapsed line.
            constructorDeNotificaciones.setStyle(new NotificationCompat.BigTextStyle().bigText(texto));
            constructorDeNotificaciones.setContentText(texto);
            constructorDeNotificaciones.setWhen(Calendar.getInstance().getTimeInMillis());

            // Only lights come from the system defaults here; sound and vibration are set from the
            // user's preferences below.
            constructorDeNotificaciones.setDefaults(Notification.DEFAULT_LIGHTS);

            try {
                // tono y vibración según la configuración del usuario
                SharedPreferences preferencias = miContexto.getSharedPreferences("COMPARTIDAS", Context.MODE_PRIVATE);
                // If the "tono_notificaciones" key is absent, the system's default notification
                // sound is used.
                Uri sonidoNotificacion = Uri.parse(preferencias.getString("tono_notificaciones", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
                constructorDeNotificaciones.setSound(sonidoNotificacion);
                boolean vibracion = preferencias.getBoolean("vibra_notificaciones", false);

                // Pattern in milliseconds: start at once, vibrate 500, pause 250, vibrate 500.
                if (vibracion)
                    constructorDeNotificaciones.setVibrate(new long[]{0, 500, 250, 500});


            } catch (Exception ee) {
                Log.e("preferencias alertas", ee.toString());
                // setDefaults overwrites the earlier DEFAULT_LIGHTS, so after a preferences error
                // the defaults are sound and vibration.
                constructorDeNotificaciones.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            }


            constructorDeNotificaciones.setContentIntent(contentIntent);


            // The badge shows the counter of the payload's kind, for example 3 after three
            // accepted automatic alerts.
            if (tipo_auto_o_manual.toLowerCase().equals("auto")) {
                constructorDeNotificaciones.setNumber(contadorAlertasAutomaticas);
                constructorDeNotificaciones.setContentInfo(String.valueOf(contadorAlertasAutomaticas));
            } else {
                constructorDeNotificaciones.setNumber(numMessagesManuales);
                constructorDeNotificaciones.setContentInfo(String.valueOf(numMessagesManuales));
            }


            // Posting under NOTIFICATION_ID replaces an existing notification with the same id.
            mNotificationManager.notify(NOTIFICATION_ID, constructorDeNotificaciones.build());
        }
    }

    /**
     * True when the alert's date and time fall more than 24 hours before now. Any parsing error
     * returns false, so an unreadable date counts as recent.
     */
    private boolean bEsDemasiadoAntigua(String fecha, String hora) {
        boolean bEsdemasiadoAntigua = false;
        try {
            //formato: fecha yyyyMMdd, hora HH:mm

            int ano = Integer.parseInt(fecha.substring(0, 4)); //pto excluido        0-3
            int mes = Integer.parseInt(fecha.substring(4, 6)); //pto excluido        4-5
            int dia = Integer.parseInt(fecha.substring(6, 8)); //pto excluido        6-7


            // hora must be "HH:mm": for "09:30", characters 0-1 give hour 9 and characters 3-4
            // give minute 30.
            int horainicio = Integer.parseInt(hora.substring(0, 2));
            int minutoinicio = Integer.parseInt(hora.substring(3, 5));


            Calendar calendario = Calendar.getInstance();
            // Calendar months are zero-based, so "03" becomes 2. Seconds and milliseconds keep the
            // current time's values because this set call does not clear them.
            calendario.set(ano, --mes, dia, horainicio, minutoinicio);
            Date dateAlerta = calendario.getTime();

            Calendar computerSaysNowCal = Calendar.getInstance();
            computerSaysNowCal.setTime(new Date());
            // The cutoff is now minus 24 hours; an alert stamped 25 hours ago is before it and
            // rejected, and one stamped 23 hours ago is kept.
            computerSaysNowCal.add(Calendar.HOUR, -24); //resto 24 horas

            Date fechatope = computerSaysNowCal.getTime();
            Log.e("ALERTAS", "dateAlerta:   " + dateAlerta);
            Log.e("ALERTAS", "fechatope:   " + fechatope);
            Log.e("ALERTAS", "date.before(fechatope) " + String.valueOf(dateAlerta.before(fechatope)));

            bEsdemasiadoAntigua = dateAlerta.before(fechatope);
            return bEsdemasiadoAntigua;

        } catch (Exception e) {
            Log.e("ALERTAS", " bEsDemasiadoAntigua CATCH" + fecha + " " + hora + " ::::" + e.toString());
            return bEsdemasiadoAntigua;
        }

    }


    /**
     * Reads the push extras and builds the intent the notification will open. It sets
     * bRecogidaCorrecta_muestraNuevaAlerta, and any exception yields null with the flag false.
     */
    private Intent CapturaValores_y_MontaIntent(Bundle extras) {
        Intent returnIntent;
        Alertas alerta;
        if (extras == null || extras.equals("")) {
            bRecogidaCorrecta_muestraNuevaAlerta = false;
            return null;
        }
        try {

            // A missing "tipo_auto_o_manual" makes toLowerCase throw, which lands in the catch and
            // suppresses the notification.
            tipo_auto_o_manual = extras.getString("tipo_auto_o_manual");
            // Any value other than "auto" in any case is treated as manual and adds one to the
            // manual counter.
            if (tipo_auto_o_manual.toLowerCase().equals("auto")) {
                NOTIFICATION_ID = 1;
            } else {
                ++numMessagesManuales;
                NOTIFICATION_ID = 2;
            }

            if (tipo_auto_o_manual.toLowerCase().equals("auto")) {
                returnIntent = new Intent(miContexto, AlertasNoticiasActivity.class);
                returnIntent.putExtra("bDesdeNotificadorAlertas", true);

                // Automatic alerts are stored as Alertas objects; the payload's title, text and
                // image are also copied into the fields the notification uses.
                alerta = new Alertas();
                alerta.alertaLeida = false;

                // Payload fields are read only when idnoticia is present. idnoticia and idseccion
                // must also be integers, checked with StringUtils.isIntegerParseInt.
                if (extras.getString("idnoticia") != null) {
                    if (extras.getString("idnoticia")!=null && !extras.getString("idnoticia").equals("") && StringUtils.isIntegerParseInt(extras.getString("idnoticia"))) {
                        alerta.idnoticia = extras.getString("idnoticia");

                    }

                    if (extras.getString("idseccion") != null && !extras.getString("idseccion").equals("") && StringUtils.isIntegerParseInt(extras.getString("idseccion"))) {
                        alerta.idseccion = extras.getString("idseccion");

                    }


                    if (extras.getString("buzon") != null && !extras.getString("buzon").equals(""))
                        alerta.buzon = extras.getString("buzon");

                    if (extras.getString("url") != null && !extras.getString("url").equals(""))
                        alerta.url = extras.getString("url");

                    if (extras.getString("imagen") != null && !extras.getString("imagen").equals("")) {
                        imagen = extras.getString("imagen");
                        alerta.imagen = imagen;
                    }

                    if (extras.getString("titulo") != null && !extras.getString("titulo").equals("")) {
                        titulo = extras.getString("titulo");
                        alerta.titulo = titulo;
                    }

                    if (extras.getString("texto") != null && !extras.getString("texto").equals("")) {
                        texto = extras.getString("texto");
                        alerta.texto = texto;
                    }

                    if (extras.getString("html") != null && !extras.getString("html").equals(""))
                        alerta.html = extras.getString("html");

                    // A missing date or time defaults to the current device time, so the age check
                    // below passes for it.
                    if (extras.getString("fecha") != null && !extras.getString("fecha").equals("")) {
                        alerta.fecha = extras.getString("fecha");
                    } else {
                        java.util.Date fecha_sistema = new java.util.Date();
                        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd");

                        alerta.fecha = formato.format(fecha_sistema);
                    }
                    Log.w("ALERTAS", "FECHA ALERTA:" + alerta.fecha);

                    if (extras.getString("hora") != null && !extras.getString("hora").equals(""))
                        alerta.hora = extras.getString("hora");
                    else {
                        java.util.Date fecha_sistema = new java.util.Date();
                        SimpleDateFormat formato = new SimpleDateFormat("HH:mm");

                        alerta.hora = formato.format(fecha_sistema);
                    }
                    Log.w("ALERTAS", "FECHA HORA:" + alerta.hora);


                }

                // parseInt throws for null or non-numeric text; that lands in the catch, which
                // returns null and clears the flag.
                if (!listaControl.contains(Integer.parseInt(alerta.idnoticia))) {

                    // Only a new id that is not older than 24 hours is counted, stored with
                    // Alertas.Guardar_alerta_en_Preferences and remembered. Otherwise the flag
                    // keeps its earlier value.
                    if (!bEsDemasiadoAntigua(alerta.fecha, alerta.hora)) {
                        Log.w("ALERTAS", "FECHA BUENA");
                        ++contadorAlertasAutomaticas;
                        Alertas.Guardar_alerta_en_Preferences(miContexto, alerta);
                        listaControl.add(Integer.parseInt(alerta.idnoticia));
                        bRecogidaCorrecta_muestraNuevaAlerta = true;
                    } else {
                        Log.w("ALERTAS", "FECHA antigua");
                    }
                }

                // From the second accepted automatic alert onward a summary replaces the single
                // alert, for example the third gives the alertaMultiple string followed by " (3)".
                // The intent then carries no news ids.
                if (contadorAlertasAutomaticas > 1) {
                    //varias alertas acumuladas: título y texto de resumen
                    if (extras.getString("titulo") != null)
                        titulo = miContexto.getString(R.string.alertaMultiple) + " (" + String.valueOf(contadorAlertasAutomaticas) + ")";

                    if (extras.getString("texto") != null)
                        texto = miContexto.getString(R.string.alertaMultipleVerLista);
                } else {
                    // With a single alert, the intent carries its ids so the target activity can
                    // open that item.
                    if (alerta.idnoticia != null)
                        returnIntent.putExtra("idNoticia", alerta.idnoticia);

                    if (alerta.idseccion != null)
                        returnIntent.putExtra("idseccion", alerta.idseccion);

                    if (alerta.buzon != null)
                        returnIntent.putExtra("buzon", alerta.buzon);
                }
            } else {
                //manual
                returnIntent = new Intent(miContexto, CargaWebViewActivity.class);
                // Manual messages open CargaWebViewActivity; the "reset" extra carries the name of
                // the manual counter.
                returnIntent.putExtra("reset", "numMessagesManuales");

                // Manual fields are copied whenever present, even if empty; missing title or text
                // keeps the field's earlier value.
                if (extras.getString("titulo") != null) {
                    titulo = extras.getString("titulo");
                    returnIntent.putExtra("titulo", titulo);
                }

                if (extras.getString("texto") != null) {
                    texto = extras.getString("texto");
                    returnIntent.putExtra("texto", texto);
                }

                if (extras.getString("html") != null)
                    returnIntent.putExtra("html", extras.getString("html"));


                if (extras.getString("url") != null)
                    returnIntent.putExtra("url", extras.getString("url"));

                if (extras.getString("fecha") != null)
                    returnIntent.putExtra("fecha", extras.getString("fecha"));

                // Manual messages are always shown, with no duplicate or age check.
                bRecogidaCorrecta_muestraNuevaAlerta = true;
            }


            return returnIntent;

        } catch (Exception e) {
            // Any failure while parsing the payload cancels the notification rather than showing
            // partial data.
            bRecogidaCorrecta_muestraNuevaAlerta = false;
            Log.w("marco CapturaValores_y_MontaIntent", e.toString());
            return null;
        }
    }

}
