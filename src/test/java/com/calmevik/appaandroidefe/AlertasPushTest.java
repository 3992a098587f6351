/*
 * Robolectric tests for push alerts and device registration. enviaPush broadcasts a GCM-style
 * intent guarded by the C2D_MESSAGE permission and idles the main looper. It then takes the
 * service the receiver started and runs GcmIntentService until it stops itself. Tests then read
 * the notifications from the shadow NotificationManager and open the activity saved in their
 * content intent. The registration tests watch the test server's dispositivos map, keyed by device
 * id with an enabled flag, and the id stored in the SplashActivity preferences. The app field is
 * filled before each test and shared by the instance helpers.
 */
package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.gcm.GcmIntentService;
import com.calmevik.appaandroidefe.gcm.MensajesGcm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import servidor.ServidorNoticias;

/**
 * Alertas push: el push de GCM entra por GcmBroadcastReceiver como lo manda el
 * sistema, GcmIntentService monta la notificación y la alerta automática llega a la lista de
 * AlertasNoticiasActivity; activar o desactivar las notificaciones en Ajustes (o el primer arranque
 * con alertas=1) registra el dispositivo en el servidor (AlertasGCM.aspx).
 */
public class AlertasPushTest extends PruebaBase {

	/**
	 * The manual push carries this URL, and the web view opened from its notification must load
	 * exactly this address.
	 */
	private static final String URL_MANUAL = "http://www.agencia.example/recursos/android/aviso.html";

	private Application app;

	@Before
	public void limpiaContadores() throws Exception {
		// This only stores the application used by enviaPush, notificaciones and registroGuardado.
		app = RuntimeEnvironment.getApplication();
	}

	// ------------------------------------------------------------------ push recibido y lista de alertas

	@Test
	public void pushAutomatico_notificaYApareceEnLaListaDeAlertas() {
		enviaPush(pushAuto("5001", new Date()));

		Notification n = unicaNotificacion();
		assertEquals("Última hora", n.extras.getString(Notification.EXTRA_TITLE));
		// getSavedIntent exposes the intent wrapped in the notification's PendingIntent.
		Intent alPulsar = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlertasNoticiasActivity.class.getName(), alPulsar.getComponent().getClassName());

		AlertasNoticiasActivity alertas = abre(AlertasNoticiasActivity.class, alPulsar);
		assertEquals(List.of("Última hora"), titulosDeAlertas(alertas));

		// borrarlas todas y marcar leída la fila que aún se ve no impide guardar la alerta siguiente
		alertas.findViewById(R.id.ALERTAS_btnborrar).performClick();
		// Confirms deleting all alerts, then idles the main looper so the posted work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = alertas.findViewById(R.id.ALERTAS_listView);
		// Builds row 0 through the adapter, so the click uses the listener that getView attaches
		// to the title.
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.CELL_ALERTAS_Titulo).performClick();
		enviaPush(pushAuto("5013", new Date()));
		// Both pushes share the title "Última hora", so a single entry means only the new alert is
		// listed.
		assertEquals(List.of("Última hora"), titulosDeAlertas(abre(AlertasNoticiasActivity.class, alPulsar)));
	}

	@Test
	public void pushManual_abreLaPaginaDeLaUrl() {
		Map<String, String> push = new HashMap<>();
		push.put("tipo_auto_o_manual", "manual");
		push.put("titulo", "Aviso");
		push.put("texto", "Mensaje editorial");
		push.put("url", URL_MANUAL);
		push.put("html", "");
		push.put("fecha", hoy("yyyyMMdd", new Date()));
		enviaPush(push);

		Intent alPulsar = shadowOf(unicaNotificacion().contentIntent).getSavedIntent();
		assertEquals(CargaWebViewActivity.class.getName(), alPulsar.getComponent().getClassName());
		CargaWebViewActivity web = abre(CargaWebViewActivity.class, alPulsar);
		WebView wv = web.findViewById(R.id.webViewGeneral);
		assertEquals(URL_MANUAL, shadowOf(wv).getLastLoadedUrl());
	}

	/** Una alerta de hace más de 24 horas o repetida (misma idnoticia) no se añade ni se notifica. */
	@Test
	public void pushAntiguoORepetido_noSeAnade() {
		// An alert 25 hours old is past the 24-hour limit, so no notification is posted.
		enviaPush(pushAuto("5001", new Date(System.currentTimeMillis() - 25L * 3600 * 1000)));
		assertTrue(notificaciones().isEmpty());

		enviaPush(pushAuto("5001", new Date()));
		// The second push with id 5001 is a duplicate. The distinct 5013 with its own title makes
		// two stored alerts in one notification.
		enviaPush(pushAuto("5001", new Date()));
		Map<String, String> otra = pushAuto("5013", new Date());
		otra.put("titulo", "Segunda alerta");
		enviaPush(otra);

		Notification n = unicaNotificacion();
		// con varias alertas acumuladas la notificación resume y abre la lista sin noticia concreta
		assertEquals(app.getString(R.string.alertaMultiple) + " (2)", n.extras.getString(Notification.EXTRA_TITLE));
		AlertasNoticiasActivity alertas = abre(AlertasNoticiasActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(2, titulosDeAlertas(alertas).size());
	}

	// ------------------------------------------------------------------ notificaciones en Ajustes

	@Test
	public void ajustes_activarYDesactivarNotificacionesLlegaAlServidor() {
		PortadaActivity portada = arrancaHastaPortada();
		SettingsActivity ajustes = ajustes(portada);
		// A snapshot of the known ids lets the new device be found by difference.
		Set<String> antes = new HashSet<>(servidor.dispositivos().keySet());

		pulsaNotificaciones(ajustes);		// on: registro (pto=IN)
		esperar(() -> servidor.dispositivos().size() == antes.size() + 1);
		// The new device is the only key absent from the snapshot; its value true means alerts are
		// enabled.
		String id = servidor.dispositivos().keySet().stream().filter(k -> !antes.contains(k)).findFirst().get();
		assertTrue(servidor.dispositivos().get(id));
		// The app must save the same id the server registered.
		esperar(() -> id.equals(registroGuardado()));

		pulsaNotificaciones(ajustes);		// off: pto=UA palert=false
		esperar(() -> !servidor.dispositivos().get(id));
		pulsaNotificaciones(ajustes);		// on otra vez: el mismo id, pto=UA palert=true
		esperar(() -> servidor.dispositivos().get(id));
		// Reactivating reuses the id, so the server holds just one more device than before.
		assertEquals(antes.size() + 1, servidor.dispositivos().size());
	}

	/** Primer arranque con config alertas=1 (los datos del servidor traen alertas=0: copia con 1). */
	@Test
	public void primerArranqueConAlertas_registraElDispositivo() throws Exception {
		Path datos = Files.createTempFile("datos-alertas", ".json");
		String texto = Files.readString(Path.of(ServidorNoticias.DATOS_POR_DEFECTO), StandardCharsets.UTF_8);
		// Copies the default data and replaces the first "alertas": 0, with any spacing around the
		// colon, by "alertas": 1.
		Files.writeString(datos, texto.replaceFirst("\"alertas\"\\s*:\\s*0", "\"alertas\": 1"), StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port. The finally block stops this server, calls
		// usarComoProxy on the shared servidor again and deletes the file, even when an assertion
		// fails.
		ServidorNoticias conAlertas = ServidorNoticias.arrancar(0, datos).usarComoProxy();
		try {
			arrancaHastaPortada();
			esperar(() -> conAlertas.dispositivos().size() == 1);
			String id = conAlertas.dispositivos().keySet().iterator().next();
			assertTrue(conAlertas.dispositivos().get(id));
			esperar(() -> id.equals(registroGuardado()));
			// The first launch must also leave b_notificaciones set to true.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("b_notificaciones", false));
		} finally {
			conAlertas.parar();
			servidor.usarComoProxy();
			Files.deleteIfExists(datos);
		}
	}

	// ------------------------------------------------------------------ ayudas

	private static Map<String, String> pushAuto(String idNoticia, Date cuando) {
		Map<String, String> push = new HashMap<>();
		push.put("tipo_auto_o_manual", "auto");
		push.put("idnoticia", idNoticia);
		push.put("idseccion", "101");
		push.put("buzon", "EFECOM-PORTADA-ESP");
		push.put("titulo", "Última hora");
		push.put("texto", "Texto breve de la alerta");
		push.put("imagen", "http://www.agencia-noticias.example/img/" + idNoticia + "_1_pq.jpg");
		push.put("url", "http://www.agencia-noticias.example/noticias/" + idNoticia + ".html");
		push.put("html", "");
		// fecha and hora come from the same Date, so an old Date yields an alert dated in the
		// past.
		push.put("fecha", hoy("yyyyMMdd", cuando));
		push.put("hora", hoy("HH:mm", cuando));
		return push;
	}

	private static String hoy(String formato, Date cuando) {
		// Formats with the default locale and time zone.
		return new SimpleDateFormat(formato).format(cuando);
	}

	/** El push como lo entrega el sistema al receptor; luego corre el servicio que este arrancó. */
	private void enviaPush(Map<String, String> extras) {
		// The receiver is reached through the RECEIVE action and a category equal to the package
		// name.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		push.putExtra("from", "GCM");
		extras.forEach(push::putExtra);
		// GCM lo difunde solo a quien tiene el permiso <paquete>.permission.C2D_MESSAGE
		app.sendBroadcast(push, Manifest.permission.C2D_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the next started service intent; null fails with the given message.
		Intent arrancado = shadowOf(app).getNextStartedService();
		assertNotNull("el receptor no arrancó ningún servicio", arrancado);
		assertEquals(GcmIntentService.class.getName(), arrancado.getComponent().getClassName());
		IntentServiceController<GcmIntentService> servicio =
				Robolectric.buildIntentService(GcmIntentService.class, arrancado).create().startCommand(0, 1);
		esperar(() -> shadowOf(servicio.get()).isStoppedBySelf());
	}

	private List<Notification> notificaciones() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification unicaNotificacion() {
		List<Notification> ns = notificaciones();
		assertEquals(1, ns.size());
		return ns.get(0);
	}

	private static List<String> titulosDeAlertas(AlertasNoticiasActivity alertas) {
		ListView lista = alertas.findViewById(R.id.ALERTAS_listView);
		ListAdapter adaptador = lista.getAdapter();
		List<String> titulos = new ArrayList<>();
		// A missing adapter yields an empty list instead of failing.
		for (int i = 0; adaptador != null && i < adaptador.getCount(); i++)
			titulos.add(((TextView) adaptador.getView(i, null, lista).findViewById(R.id.CELL_ALERTAS_Titulo)).getText().toString());
		return titulos;
	}

	/** Pulsa la fila de b_notificaciones en la lista de Ajustes, como el usuario. */
	private static void pulsaNotificaciones(SettingsActivity ajustes) {
		// Idles first so the settings rows exist before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBoxPreference pref = (CheckBoxPreference) ajustes.findPreference("b_notificaciones");
		ListView lista = ajustes.getListView();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (lista.getAdapter().getItem(i) == pref) {
				// The row view is the child at i minus the first visible position. getChildAt
				// returns null if that row is not laid out.
				View fila = lista.getChildAt(i - lista.getFirstVisiblePosition());
				lista.performItemClick(fila, i, lista.getAdapter().getItemId(i));
				return;
			}
		throw new AssertionError("no está la preferencia b_notificaciones");
	}

	private String registroGuardado() {
		// Returns an empty string while no registration id has been saved.
		return app.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).getString(MensajesGcm.ID_REGISTRO_GCM_USUARIO, "");
	}
}
