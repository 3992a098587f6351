/*
 * Robolectric tests covering the help screen, the about page, the alert list, the restart after a
 * long absence, the exit confirmation and the cache viewer. Each test first starts the app through
 * to the front page, then drives views and reads the intents each screen launches. Alerts are
 * created by sending a simulated GCM push through the broadcast receiver, which starts the GCM
 * service, and are then read back from the stored preferences. Shared preferences and the record
 * of killed processes carry state between steps, so the killed-process record is cleared before
 * every test.
 */
package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.gcm.Alertas;
import com.calmevik.appaandroidefe.gcm.GcmIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Ayuda, acerca de, lista de alertas, reinicio tras diez minutos,
 * salir con atrás desde la portada y visor de la caché.
 */
public class UtilidadesTest extends PruebaBase {

	@Before
	public void limpia() throws Exception {
		// Clears the record of killed processes so that the wasKilled check in the exit test only
		// sees a kill made during that test.
		ShadowProcess.clearKilledProcesses();
	}

	/** Abre el menú de la cabecera y pulsa una de sus opciones. */
	private static void pulsaMenu(Activity actividad, int opcion) {
		// Options only appear once the configuration button has opened the menu; the isShown check
		// fails if that click did not display the option.
		actividad.findViewById(R.id.BUSQUEDA_btnconfiguracionNueva).performClick();
		View v = actividad.findViewById(opcion);
		assertTrue("el menú no se ve", v.isShown());
		v.performClick();
	}

	/** Un push de GCM como lo entrega Google: receptor, servicio y MensajesGcm. */
	private static void llegaPush(String idNoticia, String titulo, Date cuando) {
		Bundle datos = new Bundle();
		datos.putString("tipo_auto_o_manual", "auto");
		datos.putString("idnoticia", idNoticia);
		datos.putString("idseccion", "101");
		datos.putString("buzon", "EFECOM-PORTADA-ESP");
		datos.putString("titulo", titulo);
		datos.putString("texto", titulo);
		// fecha and hora come from cuando, so the caller sets the alert's age: one minute old is
		// kept, while 25 hours old is rejected, as the tests below show.
		datos.putString("fecha", new SimpleDateFormat("yyyyMMdd").format(cuando));
		datos.putString("hora", new SimpleDateFormat("HH:mm").format(cuando));
		// The RECEIVE action plus the package category is what routes the broadcast to the app's
		// GCM receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(contexto().getPackageName()).putExtras(datos);
		contexto().sendBroadcast(push);
		// Idling the main looper lets the receiver run, and the receiver is expected to start the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService consumes the recorded intent, so each push sees only the service
		// started by its own broadcast.
		Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("el receptor de GCM no arrancó el servicio", servicio);
		// The service is built and started by hand from the captured intent, and is then given a
		// start command.
		GcmIntentService s = Robolectric.buildIntentService(GcmIntentService.class, servicio).create().startCommand(0, 1).get();
		// The push counts as processed only once the service has stopped itself; the assertions
		// that follow depend on this.
		esperar(() -> shadowOf(s).isStoppedBySelf());
	}

	private static ArrayList<Alertas> alertasGuardadas() {
		ArrayList<Alertas> l = Alertas.Recuperar_Alertas_de_Preferences(contexto());
		// When nothing is stored, an empty list is returned, so size checks give 0 instead of
		// failing on null.
		return l == null ? new ArrayList<>() : l;
	}

	private static void pulsaAtras(Activity actividad) {
		teclaAtras(actividad);
		// Idling lets the effects of the back key, such as a dialog or a launched intent, happen
		// before the caller inspects them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------------- ayuda

	@Test
	public void ayudaEnLaPrimeraEntradaYDesdeElMenuSeCierraConUnToque() {
		PortadaActivity portada = arrancaHastaPortada();
		// On the first entry the front page launches the help screen by itself.
		AyudaActivity ayuda = abre(AyudaActivity.class, esperaIntent(portada, AyudaActivity.class));
		// Se ve la palabra Ayuda sobre su forma, y un dedo en ella cierra la ayuda
		TextView palabra = (TextView) todas(ayuda.findViewById(R.id.rlAyuda)).stream().filter(v -> v instanceof TextView).findFirst().get();
		assertEquals(contexto().getString(R.string.Ayuda), palabra.getText().toString());
		// A non-zero width and height prove the word was actually laid out, not merely present.
		assertTrue(palabra.isShown() && palabra.getWidth() > 0 && palabra.getHeight() > 0);
		toca(palabra);
		assertTrue(ayuda.isFinishing());

		// Segunda entrada: ya no se abre sola
		PortadaActivity otra = arrancaHastaPortada();
		// Drains every activity the second front page started; none of them may be the help
		// screen.
		for (Intent i; (i = shadowOf(otra).getNextStartedActivity()) != null; )
			assertFalse(AyudaActivity.class.getName().equals(i.getComponent().getClassName()));

		pulsaMenu(otra, R.id.MENU_FANTASMA_ayuda);
		AyudaActivity desdeMenu = abre(AyudaActivity.class, esperaIntent(otra, AyudaActivity.class));
		// A click on the help container also closes it, just as a touch on the word did.
		desdeMenu.findViewById(R.id.rlAyuda).performClick();
		assertTrue(desdeMenu.isFinishing());
	}

	// ------------------------------------------------------------------------- acerca de

	@Test
	public void acercaDeCargaSuPaginaConElTextoDeCabecera() {
		PortadaActivity portada = arrancaHastaPortada();
		pulsaMenu(portada, R.id.MENU_FANTASMA_acerca_de);
		CargaWebViewActivity web = abre(CargaWebViewActivity.class, esperaIntent(portada, CargaWebViewActivity.class));

		WebView vista = web.findViewById(R.id.webViewGeneral);
		assertEquals("http://www.agencia.example/recursos/android/acerca-de.html", shadowOf(vista).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.CargaWebViews_CabeceraSinBuscador).getVisibility());
		assertEquals(contexto().getString(R.string.ACercaDe), ((TextView) web.findViewById(R.id.tvCabeceraSinBuscador)).getText().toString());
	}

	// ------------------------------------------------------------------------- alertas

	@Test
	public void lasAlertasRecibidasSeListanDesdeLaCabeceraYUnToqueLasMarcaLeidasYAbreLaNoticia() {
		arrancaHastaPortada();
		// Alerts are turned on here; the next test shows that with them off the header hides the
		// alerts button.
		contexto().getSharedPreferences("COMPARTIDAS", 0).edit().putBoolean("b_notificaciones", true).commit();
		long ahora = System.currentTimeMillis();
		// The ages are three hours and one minute, both under 24 hours, so both pushes are stored.
		llegaPush("5013", "El paro baja en diciembre", new Date(ahora - 3 * 3600_000L));
		llegaPush("5001", "Plan de vivienda", new Date(ahora - 60_000L));
		assertEquals(2, alertasGuardadas().size());

		PortadaActivity portada = arrancaHastaPortada();
		portada.findViewById(R.id.BUSQUEDA_btnAlertas).performClick();
		// The alerts screen is only expected after the clock has advanced 300 ms from the click.
		pasaTiempo(300);
		Intent abrir = esperaIntent(portada, AlertasNoticiasActivity.class);
		assertTrue((abrir.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		AlertasNoticiasActivity alertas = abre(AlertasNoticiasActivity.class, abrir);

		ListView lista = alertas.findViewById(R.id.ALERTAS_listView);
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(2, lista.getAdapter().getCount());
		// The one-minute-old alert 5001 comes before the three-hour-old 5013, so the list is
		// newest first.
		assertEquals("Plan de vivienda", ((Alertas) lista.getAdapter().getItem(0)).titulo);
		// The page title is the notifications label followed by two spaces and the count in
		// parentheses.
		assertEquals(contexto().getString(R.string.Notificaciones) + "  (2)",
				((TextView) alertas.findViewById(R.id.ALERTAS_titulopagina)).getText().toString());

		// Tapping the title in row 0 marks stored alert 0 as read and leaves alert 1 unread, so
		// stored order matches list order here.
		lista.getChildAt(0).findViewById(R.id.CELL_ALERTAS_Titulo).performClick();
		ArrayList<Alertas> guardadas = alertasGuardadas();
		assertTrue(guardadas.get(0).alertaLeida);
		assertFalse(guardadas.get(1).alertaLeida);
		assertEquals("5001", esperaIntent(alertas, DetalleActivity.class).getStringExtra("idNoticia"));

		// La fila abre su noticia en modo alertas; Atrás vuelve a la lista
		lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
		assertTrue(alertasGuardadas().get(1).alertaLeida);
		Intent aDetalle = esperaIntent(alertas, DetalleActivity.class);
		assertEquals(Arrays.asList("5013", "101", "EFECOM-PORTADA-ESP"), Arrays.asList(aDetalle.getStringExtra("idNoticia"),
				aDetalle.getStringExtra("idSeccion"), aDetalle.getStringExtra("buzon")));
		assertTrue(aDetalle.getBooleanExtra("bDesdeAlertas", false));
		DetalleActivity detalle = abre(DetalleActivity.class, aDetalle);
		esperar(() -> ((TextView) detalle.findViewById(R.id.DETALLE_titulo)).getText().toString().startsWith("El paro baja en diciembre"));
		// When opened from alerts, the breadcrumb holds only the notifications label.
		assertEquals(Arrays.asList(contexto().getString(R.string.Notificaciones)), textos(detalle.findViewById(R.id.miga_pan)));
		pulsaAtras(detalle);
		// Back from a detail opened from alerts returns to the alert list and finishes the detail.
		esperaIntent(detalle, AlertasNoticiasActivity.class);
		assertTrue(detalle.isFinishing());
	}

	@Test
	public void alertasSinAvisosActivadosOAntiguas() {
		arrancaHastaPortada();
		long ahora = System.currentTimeMillis();
		// Una alerta guardada hace 30 horas ya no se lista; la de hace un minuto sí
		Alertas vieja = new Alertas();
		vieja.idnoticia = "5002";
		vieja.titulo = "Alerta de ayer";
		vieja.fecha = new SimpleDateFormat("yyyyMMdd").format(new Date(ahora - 30 * 3600_000L));
		vieja.hora = new SimpleDateFormat("HH:mm").format(new Date(ahora - 30 * 3600_000L));
		Alertas.Guardar_alerta_en_Preferences(contexto(), vieja);
		llegaPush("5001", "Plan de vivienda", new Date(ahora - 60_000L));
		// Un push que llega con más de 24 horas no se guarda
		llegaPush("5005", "Cumbre del clima", new Date(ahora - 25 * 3600_000L));

		// Con los avisos apagados la cabecera no ofrece el botón
		PortadaActivity portada = arrancaHastaPortada();
		// This test never enables alerts, so the header keeps the button gone.
		assertEquals(View.GONE, portada.findViewById(R.id.BUSQUEDA_btnAlertas).getVisibility());

		// Because the button is hidden, the list is opened with a hand-built intent.
		AlertasNoticiasActivity alertas = abre(AlertasNoticiasActivity.class,
				new Intent(contexto(), AlertasNoticiasActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		ListView lista = alertas.findViewById(R.id.ALERTAS_listView);
		// Only 5001 is listed: the 30-hour alert is filtered when listing and the 25-hour push was
		// never saved.
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("5001", ((Alertas) lista.getAdapter().getItem(0)).idnoticia);
	}

	// ------------------------------------------------------------------------- reinicio

	@Test
	public void trasMasDeDiezMinutosFueraLaPortadaVuelvePorElSplash() {
		SplashActivity splash = abreSplash();
		// The controller is kept so the test can drive pause, stop, restart and resume on the same
		// front page.
		ActivityController<PortadaActivity> c = Robolectric.buildActivity(PortadaActivity.class,
				esperaIntent(splash, PortadaActivity.class)).setup();
		PortadaActivity portada = c.get();
		// Consumes the automatic help launch, so later getNextStartedActivity calls see only a
		// restart intent.
		esperaIntent(portada, AyudaActivity.class);

		// Cinco minutos fuera: nada
		c.pause().stop();
		hace(5);
		c.restart().start().resume();
		assertEquals(null, shadowOf(portada).getNextStartedActivity());
		assertFalse(portada.isFinishing());

		// Once minutos fuera: vuelta a empezar por el splash, que llega a otra portada
		c.pause().stop();
		// Eleven minutes is over the ten-minute limit, while five minutes earlier stayed under it.
		hace(11);
		c.restart().start().resume();
		Intent reinicio = shadowOf(portada).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), reinicio.getComponent().getClassName());
		assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(portada.isFinishing());
		SplashActivity otra = abre(SplashActivity.class, reinicio);
		// The new splash only launches the front page after 1600 ms of clock.
		pasaTiempo(1600);
		assertNotNull(esperaIntent(otra, PortadaActivity.class));
	}

	/** La última visualización fue hace esos minutos. */
	private static void hace(int minutos) {
		// Writes FLUJO as now minus the minutes and 5 more seconds: hace(11) writes 665000 ms ago,
		// so the gap is slightly more than the stated minutes.
		contexto().getSharedPreferences("CONTROL_FLUJO", Context.MODE_MULTI_PROCESS).edit()
				.putLong("FLUJO", System.currentTimeMillis() - minutos * 60_000L - 5_000L).commit();
	}

	// ------------------------------------------------------------------------- salir

	@Test
	public void atrasEnLaPortadaPreguntaAntesDeSalir() {
		PortadaActivity portada = arrancaHastaPortada();

		pulsaAtras(portada);
		// The first back press shows the exit question instead of finishing.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(contexto().getString(R.string.quieressalir), shadowOf(dialogo).getTitle().toString());
		assertFalse(portada.isFinishing());

		// The negative button dismisses the question and keeps the front page running.
		ArranqueTest.pulsa(dialogo, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(portada.isFinishing());

		pulsaAtras(portada);
		ArranqueTest.pulsa(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(portada.isFinishing());
		// Confirming both finishes the front page and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ------------------------------------------------------------------------- visor de la caché

	@Test
	public void elVisorDeLaCacheMuestraTablasYPreferencias() {
		arrancaHastaPortada();
		SqliteActivity visor = abre(SqliteActivity.class, new Intent(contexto(), SqliteActivity.class));
		TextView contador = visor.findViewById(R.id.LISTADO_SQLITE_contador);
		ListView lista = visor.findViewById(R.id.LISTADO_SQLITE_ListView);

		boton(visor, "portales").performClick();
		// The portals table has six rows and its first row shows España in the second field.
		assertEquals("Total : 6", contador.getText().toString());
		assertEquals("España", campo(lista, 0, R.id.CELL_SQLITE_campo2));

		boton(visor, "noticias").performClick();
		assertTrue(contador.getText().toString().startsWith("Total : "));
		// substring(8) skips the eight characters of "Total : ", so the shown count must equal the
		// adapter size.
		assertEquals(Integer.parseInt(contador.getText().toString().substring(8)), lista.getAdapter().getCount());

		boton(visor, "secciones").performClick();
		// Sections are shown in a second list, and the main list is hidden.
		assertEquals(View.GONE, lista.getVisibility());
		assertEquals(View.VISIBLE, visor.findViewById(R.id.LISTADO_SQLITE_ListView2).getVisibility());

		boton(visor, "Preferences").performClick();
		assertEquals(View.VISIBLE, visor.findViewById(R.id.zonapreferences).getVisibility());
		String prefs = ((TextView) visor.findViewById(R.id.LISTADO_SQLITE_preferences)).getText().toString();
		assertTrue(prefs, prefs.contains("edicion_activa ->  1"));
	}

	private static Button boton(Activity a, String texto) {
		ArrayList<View> encontrados = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the search string, ignoring
		// case, so the loop keeps only a Button whose text is exactly equal.
		a.getWindow().getDecorView().findViewsWithText(encontrados, texto, View.FIND_VIEWS_WITH_TEXT);
		for (View v : encontrados)
			if (v instanceof Button && ((Button) v).getText().toString().equals(texto))
				return (Button) v;
		// Fails the test when no exact match exists, instead of returning null.
		throw new AssertionError("no hay botón " + texto);
	}

	private static String campo(ListView lista, int fila, int id) {
		// Builds the row through the adapter with no recycled view, so the result does not depend
		// on the ListView having laid out its children.
		View v = lista.getAdapter().getView(fila, null, lista);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
