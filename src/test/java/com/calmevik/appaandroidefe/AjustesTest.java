/*
 * Robolectric tests that open the settings screen from an activity, change one preference through
 * its row and dialog, and check the effects. They check stored configuration, the intent that
 * leads back, text sizes, notification sound and vibration, and the portal tabs. The private
 * helpers build on each other. pulsaPreferencia finds the row whose adapter item is that exact
 * Preference object and clicks it. abreDialogo then takes the latest dialog and requires it to be
 * showing. desmarcaTodos and eligeTono are built on those two. Push checks run GcmIntentService
 * directly and read the single notification left after cancelAll.
 */
package com.calmevik.appaandroidefe;

import static com.calmevik.appaandroidefe.MiEfeTest.atras;
import static com.calmevik.appaandroidefe.MiEfeTest.celdas;
import static com.calmevik.appaandroidefe.MiEfeTest.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.gcm.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ajustes desde el menú de la cabecera: letra, edición, tono y vibración, pestañas. */
public class AjustesTest extends PruebaBase {

	/** Desde el detalle, letra grande; al volver, los textos del detalle tienen 4 sp más. */
	@Test
	public void tamañoDeLetraDesdeElDetalle() {
		PortadaActivity portada = arrancaHastaPortada();
		pagina(portada).findViewById(R.id.Portada_rl_NotPpal).performClick();
		DetalleActivity detalle = abreDetalle(esperaIntent(portada, DetalleActivity.class));
		// These are baseline sizes. getTextSize returns pixels, so the later check expects each
		// size to grow by 4 times scaledDensity.
		float titulo = tamaño(detalle, R.id.DETALLE_titulo), texto = tamaño(detalle, R.id.DETALLE_lbltexto);

		SettingsActivity ajustes = ajustes(detalle);
		AlertDialog letras = abreDialogo(ajustes, "letras_tamanio");
		// Row 1 starts checked. Clicking row 2 stores the value "3", which must appear both in the
		// preference and in the database's cached size.
		assertEquals(1, letras.getListView().getCheckedItemPosition());
		shadowOf(letras).clickOnItem(2);
		pasaTiempo(10);
		assertEquals("3", ((android.preference.ListPreference) ajustes.findPreference("letras_tamanio")).getValue());
		assertEquals(3, BBDD_Manejador.dameInstanciaBBDD(ajustes).dameTamañoLetraConfiguracionCacheada());

		// The intent back to the detail must carry the same idNoticia, so the reopened detail
		// shows the same article.
		Intent vuelta = atras(ajustes, DetalleActivity.class);
		assertEquals(detalle.getIntent().getStringExtra("idNoticia"), vuelta.getStringExtra("idNoticia"));
		DetalleActivity grande = abreDetalle(vuelta);
		float sp = grande.getResources().getDisplayMetrics().scaledDensity;
		// For example, with a scaledDensity of 2.0 and a baseline of 36 px, the expected size is
		// 44 px. The 0.01 tolerance absorbs float rounding.
		assertEquals(titulo + 4 * sp, tamaño(grande, R.id.DETALLE_titulo), 0.01);
		assertEquals(texto + 4 * sp, tamaño(grande, R.id.DETALLE_lbltexto), 0.01);
	}

	/** América y Atrás; mientras recarga, la portada que se ve muestra el progreso; luego la de la nueva edición. */
	@Test
	public void cambioDeEdicion() {
		ActivityController<PortadaActivity> control = portadaConControl();
		PortadaActivity portada = control.get();
		SettingsActivity ajustes = ajustes(portada);
		// The portada is paused while settings change the edition. Resuming it afterwards shows
		// its progress bar on the instance that still exists.
		control.pause();
		AlertDialog ediciones = abreDialogo(ajustes, "edicion_activa");
		// Row 1 of the edition dialog is América, which is stored as edition 2.
		shadowOf(ediciones).clickOnItem(1);
		pasaTiempo(10);
		assertEquals(2, ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(ajustes));
		assertEquals("América", ajustes.findPreference("edicion_activa").getSummary().toString());
		// Los portales que se ven aún son los de España: no se pueden tocar hasta recargar
		assertFalse(ajustes.findPreference("navegacion_lista").isEnabled());

		teclaAtras(ajustes);
		control.resume();
		assertEquals(View.VISIBLE, portada.findViewById(R.id.progressBar).getVisibility());
		Intent nueva = esperaIntent(ajustes, PortadaActivity.class);
		// The new portada intent must carry FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((nueva.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		PortadaActivity america = abre(PortadaActivity.class, nueva);
		// The freshly opened portada for the new edition must no longer show the progress bar.
		assertEquals(View.GONE, america.findViewById(R.id.progressBar).getVisibility());
		assertEquals(Arrays.asList("Mi EFE", "América", "Deportes", "Economía"), titulosPortales(america));
		assertEquals("América", ((TextView) pagina(america).findViewById(R.id.NotPpal_Seccion)).getText().toString());
		assertEquals(Arrays.asList("Deportes", "México"), celdas(america));
	}

	/** En tableta (dos paneles): al elegir América en su panel, la lista de portales pasa a los de América. */
	@Test
	@Config(qualifiers = "xlarge")
	public void cambioDeEdicionEnDosPaneles() {
		// With the xlarge qualifier, settings show headers. Row 2 opens the panel, which is taken
		// as fragment 0 of the fragment manager.
		SettingsActivity ajustes = ajustes(arrancaHastaPortada());
		pulsaFila(ajustes.getListView(), 2);
		PreferenceFragment panel = (PreferenceFragment) ajustes.getFragmentManager().getFragments().get(0);
		assertTrue(panel instanceof SettingsActivity.NavegacionFragment);
		// The panel's rows live in the fragment's own ListView, not in the activity's, so the
		// ListView overload of abreDialogo is used.
		ListView lista = panel.getView().findViewById(android.R.id.list);
		AlertDialog ediciones = abreDialogo(lista, panel.findPreference("edicion_activa"));
		shadowOf(ediciones).clickOnItem(1);
		pasaTiempo(10);
		assertEquals(2, ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(ajustes));
		// The portal list of the same panel now holds América's entries without leaving settings.
		assertEquals("[América, Deportes, Economía]", Arrays.toString(((ListPreference) panel.findPreference("navegacion_lista")).getEntries()));
	}

	/**
	 * Con solo abrir Ajustes el push suena con el tono por defecto; tono elegido en el selector y
	 * vibración; el push siguiente suena y vibra así; con silencio y sin vibración, no.
	 */
	@Test
	public void tonoYVibracionDeLasAlertas() {
		PortadaActivity portada = arrancaHastaPortada();
		SettingsActivity ajustes = ajustes(portada);
		// Before any tone is picked, the notification sound is the system default notification
		// URI.
		assertEquals(Uri.parse("content://settings/system/notification_sound"), llegaPush(ajustes, "Tono por defecto").sound);
		Uri tono = Uri.parse("content://media/internal/audio/media/33");
		eligeTono(ajustes, tono);
		// The first click turns vibration on; the second click, further down, turns it off again.
		pulsaPreferencia(ajustes, "vibra_notificaciones");
		assertEquals("Vibración activada", ajustes.findPreference("vibra_notificaciones").getSummary().toString());
		Notification n = llegaPush(ajustes, "Primera");
		assertEquals(tono, n.sound);
		assertNotNull(n.vibrate);

		// A null picked URI means silence. The next push then has Uri.EMPTY as its sound and, with
		// vibration off, no vibrate pattern.
		eligeTono(ajustes, null);
		assertEquals("Silencio", ajustes.findPreference("tono_notificaciones").getSummary().toString());
		pulsaPreferencia(ajustes, "vibra_notificaciones");
		n = llegaPush(ajustes, "Segunda");
		assertEquals(Uri.EMPTY, n.sound);
		assertNull(n.vibrate);
	}

	/** Sin España en la navegación, en Mundo su pestaña abre su menú; al volver de una sección, cabecera de Mundo. */
	@Test
	public void portalesEnLasPestañas() {
		PortadaActivity portada = arrancaHastaPortada();
		SettingsActivity ajustes = ajustes(portada);
		AlertDialog portales = abreDialogo(ajustes, "navegacion_lista");
		// The dialog lists five portals with row 0 checked. Clicking row 0 unchecks it, and the
		// positive button commits the change.
		assertEquals(5, portales.getListView().getCount());
		assertTrue(portales.getListView().isItemChecked(0));
		shadowOf(portales).clickOnItem(0);
		portales.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pasaTiempo(10);
		// The summary lists the portals still checked, each followed by a newline.
		assertEquals("Mundo\nDeportes\nEconomía\nCultura\n", ajustes.findPreference("navegacion_lista").getSummary().toString());

		PortadaActivity sinEspaña = abre(PortadaActivity.class, atras(ajustes, PortadaActivity.class));
		assertEquals(Arrays.asList("Mi EFE", "Mundo", "Deportes", "Economía", "Cultura", "Especial"), titulosPortales(sinEspaña));
		ViewPager visor = sinEspaña.findViewById(R.id.PORTADA_viewpagerPortales);
		assertEquals(0, visor.getCurrentItem());
		// Page 1 is Mundo. The wait of 1000 lets the page change settle before the header colour
		// is read.
		visor.setCurrentItem(1);
		pasaTiempo(1000);
		assertEquals(0xFF0055A4, colorCabecera(sinEspaña));
		// Tapping the tab of the page already shown opens its section menu instead of moving. The
		// current item stays 1 and the section list becomes visible.
		pestaña(sinEspaña, "Mundo").performClick();
		pasaTiempo(100);
		assertEquals(1, visor.getCurrentItem());
		assertEquals(View.VISIBLE, sinEspaña.findViewById(R.id.PORTADA_listasecciones).getVisibility());
		ViewGroup menu = sinEspaña.findViewById(R.id.PORTADA_capacontendorasecciones);
		List<String> secciones = new ArrayList<>();
		// Collects the text of every descendant with the section-item text id, in the order todas
		// returns them.
		for (View v : todas(menu))
			if (v.getId() == R.id.ITEM_SECCIONES_texto)
				secciones.add(((TextView) v).getText().toString());
		assertEquals(Arrays.asList("Portada", "Europa"), secciones);
		// Clicks the menu's second child, which must open a ListadoActivity.
		menu.getChildAt(1).performClick();
		ListadoActivity europa = abre(ListadoActivity.class, esperaIntent(sinEspaña, ListadoActivity.class));
		PortadaActivity vuelta = abre(PortadaActivity.class, atras(europa, PortadaActivity.class));
		// Coming back from the section restores page 1 and Mundo's header colour.
		assertEquals(1, ((ViewPager) vuelta.findViewById(R.id.PORTADA_viewpagerPortales)).getCurrentItem());
		assertEquals(0xFF0055A4, colorCabecera(vuelta));
	}

	/** Sin ningún portal: vale si Mi EFE tiene secciones (queda solo Mi EFE); si no, se rechaza con aviso. */
	@Test
	public void sinPortalesSoloSiHayMiEfe() {
		PortadaActivity portada = arrancaHastaPortada();
		SettingsActivity ajustes = ajustes(portada);
		BBDD_Manejador bbdd = BBDD_Manejador.dameInstanciaBBDD(ajustes);
		// The first attempt is accepted while Mi EFE has sections, leaving 9000 as the only active
		// id for edition 1.
		desmarcaTodos(ajustes);
		assertEquals("[9000]", idsActivos(bbdd));

		// Portal 2 is re-enabled directly in the database, then six Mi EFE sections are deleted,
		// so the second attempt has neither portals nor Mi EFE content.
		bbdd.updateVisualizacionPortalesEnNavegacion(2, 1, true);
		for (int seccion : new int[] { 101, 102, 201, 301, 401, 501 })
			bbdd.DeleteSeccionMIEfe(seccion);
		// Resetting the toasts ensures the toast read below comes from this attempt.
		ShadowToast.reset();
		desmarcaTodos(ajustes);
		assertEquals("No puedes dejar la aplicación sin contenido: mantén al menos una sección en Mi EFE o un portal en la navegación",
				ShadowToast.getTextOfLatestToast());
		// The rejected change leaves the database as it was before the attempt: portal 2 and 9000
		// stay active.
		assertEquals("[2, 9000]", idsActivos(bbdd));
	}

	// ------------------------------------------------------------------------------------------

	/** Como arrancaHastaPortada, pero guardando el control de la portada para pausarla y reanudarla. */
	private static ActivityController<PortadaActivity> portadaConControl() {
		// setup() drives the activity through create, start and resume, and the controller is
		// returned so the test can pause and resume it.
		return Robolectric.buildActivity(PortadaActivity.class, esperaIntent(abreSplash(), PortadaActivity.class)).setup();
	}

	private static DetalleActivity abreDetalle(Intent intent) {
		DetalleActivity d = abre(DetalleActivity.class, intent);
		// Blocks until the title has text, so callers read sizes and text only after the content
		// is in place.
		esperar(() -> ((TextView) d.findViewById(R.id.DETALLE_titulo)).getText().length() > 0);
		return d;
	}

	private static float tamaño(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getTextSize();
	}

	/** Toca la fila de la preferencia en la lista de Ajustes, como el usuario. */
	private static void pulsaPreferencia(SettingsActivity ajustes, String clave) {
		pulsaPreferencia(ajustes.getListView(), ajustes.findPreference(clave));
	}

	private static void pulsaPreferencia(ListView lista, Preference preferencia) {
		// Lets pending work run before the rows are scanned.
		pasaTiempo(10);
		for (int i = 0; i < lista.getCount(); i++)
			if (lista.getItemAtPosition(i) == preferencia) {
				pulsaFila(lista, i);
				return;
			}
		throw new AssertionError("no está la preferencia " + preferencia.getKey());
	}

	private static void pulsaFila(ListView lista, int i) {
		// Passes a null view and the adapter's id for row i, then lets pending work run.
		lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
		pasaTiempo(10);
	}

	private static AlertDialog abreDialogo(SettingsActivity ajustes, String clave) {
		return abreDialogo(ajustes.getListView(), ajustes.findPreference(clave));
	}

	private static AlertDialog abreDialogo(ListView lista, Preference preferencia) {
		pulsaPreferencia(lista, preferencia);
		// Requires that the click opened a dialog that is still showing; the cast fails if the
		// latest dialog is not an AlertDialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** En el diálogo de portales, desmarca los marcados y Aceptar. */
	private static void desmarcaTodos(SettingsActivity ajustes) {
		AlertDialog d = abreDialogo(ajustes, "navegacion_lista");
		// Clicks only the checked rows, which toggles each of them off, then confirms with the
		// positive button.
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (d.getListView().isItemChecked(i))
				shadowOf(d).clickOnItem(i);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pasaTiempo(10);
	}

	/** Toca el tono y contesta el selector de tonos del sistema con ese tono (null = silencio). */
	private static void eligeTono(SettingsActivity ajustes, Uri tono) {
		pulsaPreferencia(ajustes, "tono_notificaciones");
		// The tone row must start the system ringtone picker for a result. The answer is RESULT_OK
		// with the picked URI extra, null included.
		ShadowActivity.IntentForResult selector = shadowOf(ajustes).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, selector.intent.getAction());
		shadowOf(ajustes).receiveResult(selector.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
	}

	/** Un push manual como lo atiende GcmIntentService; devuelve la notificación que queda. */
	private static Notification llegaPush(Context ctx, String titulo) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes the single notification asserted below the one produced by this
		// push.
		nm.cancelAll();
		Intent push = new Intent().putExtra("tipo_auto_o_manual", "manual").putExtra("titulo", titulo).putExtra("texto", "Aviso");
		// handleIntent runs the service's work synchronously on this thread.
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		List<Notification> ns = shadowOf(nm).getAllNotifications();
		assertEquals(1, ns.size());
		return ns.get(0);
	}

	private static int colorCabecera(Activity a) {
		// The header background must be a ColorDrawable; otherwise the cast throws.
		return ((ColorDrawable) a.findViewById(R.id.BUSQUEDA_rl_cabecera).getBackground()).getColor();
	}

	private static String idsActivos(BBDD_Manejador bbdd) {
		List<Integer> r = new ArrayList<>();
		// Collects the ids of edition 1's portals as returned with flags true and false, formatted
		// like "[2, 9000]".
		bbdd.damePortalesCacheadosByEdicion(1, true, false).forEach(p -> r.add(p.getId_Portal()));
		return r.toString();
	}
}
