package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Noticias;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * El arranque y sus caídas a la caché: primera carga, segunda carga que
 * refresca la caché, servidor caído y sin red.
 */
public class ArranqueTest extends PruebaBase {

	static BBDD_Manejador bbdd() {
		return BBDD_Manejador.dameInstanciaBBDD(contexto());
	}

	static AlertDialog esperaDialogo() {
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Pulsa el botón del diálogo como el usuario y deja correr su mensaje. */
	static void pulsa(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Si la app abrió alguna PortadaActivity (las actividades abiertas se anotan en toda la app). */
	static boolean abrioPortada(SplashActivity splash) {
		// Each call removes the intent it returns, so this loop drains the queue; a second call
		// for the same splash finds nothing.
		for (android.content.Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; )
			if (PortadaActivity.class.getName().equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void primerArranqueLlegaALaPortadaConPortalesYPrimerasNoticiasEnCache() {
		PortadaActivity portada = arrancaHastaPortada();

		// After the first start the active edition is saved as 1; 0 means no edition has been
		// saved yet.
		assertEquals(1, ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(contexto()));
		assertEquals("[España, Mi EFE, Mundo, Deportes, Economía, Cultura, Especial]", titulosPortales(portada).toString());
		ArrayList<Noticias> portadaEsp = bbdd().dameNoticiasCacheadasBySeccion("101", 1);
		assertEquals(5001, portadaEsp.get(0).getId_NoticiaMM());
		assertEquals(6, bbdd().dameConfiguracionPortada_MiEFE_Cacheada(1).size());
	}

	/** Con el GPS encendido, el primer arranque espera a la posición y pide la edición de su país (México: América). */
	@Test
	@Config(shadows = ArranqueTest.GeocoderMexico.class)
	public void primerArranqueConPosicionPideLaEdicionDeSuPais() {
		ShadowLocationManager gps = shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SplashActivity splash = abreSplash();
		Location mexico = new Location(LocationManager.GPS_PROVIDER);
		mexico.setLatitude(19.43);
		mexico.setLongitude(-99.13);
		gps.simulateLocation(mexico);
		esperaIntent(splash, PortadaActivity.class);
		// Longitude -99.13 is below -30, so the shadow geocoder returns "MX", and the edition
		// saved is 2.
		assertEquals(2, ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(contexto()));
	}

	/** El geocodificador del sistema: al oeste del Atlántico, México; si no, España. */
	@Implements(Geocoder.class)
	public static class GeocoderMexico {
		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
			Address pais = new Address(Locale.getDefault());
			// Anything west of longitude -30 counts as Mexico; everything else counts as Spain.
			pais.setCountryCode(longitud < -30 ? "MX" : "ES");
			return List.of(pais);
		}
	}

	/** Atrás durante el splash: su mensaje retrasado no llega y no empieza ninguna carga. */
	@Test
	public void atrasDuranteElSplashNoCargaNada() throws InterruptedException {
		ActivityController<SplashActivity> control = Robolectric.buildActivity(SplashActivity.class).setup();
		teclaAtras(control.get());
		assertTrue(control.get().isFinishing());
		control.pause().stop().destroy();
		// Moves the main looper clock 1600 ms forward so any delayed splash message would already
		// have fired; the edition still being 0 shows that no load saved one.
		pasaTiempo(1600);
		esperaDescargasPendientes();
		assertEquals(0, ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(contexto()));
	}

	@Test
	public void segundoArranqueRefrescaPortalesYPrimerasNoticiasSinRehacerLaConfiguracion() {
		arrancaHastaPortada();
		// Entre arranques la caché envejece y el usuario quita una sección de Mi EFE
		SQLiteDatabase db = bbdd().getWritableDatabase();
		ContentValues viejo = new ContentValues();
		viejo.put("titulo", "Titular viejo");
		// A null where clause changes every row, so every cached title becomes "Titular viejo";
		// the assertion after the second start shows the titles were fetched again.
		db.update(BBDD_Manejador.TABLA_NOTICIAS, viejo, null, null);
		ContentValues retirada = new ContentValues();
		retirada.put("idNoticia", 4999);
		retirada.put("idSeccion", 102);
		retirada.put("titulo", "Noticia retirada");
		// News 4999 exists only in the cache; the second start has to drop it from section 102.
		db.insert(BBDD_Manejador.TABLA_NOTICIAS, null, retirada);
		ContentValues portal = new ContentValues();
		portal.put("portal", "Mundo viejo");
		db.update(BBDD_Manejador.TABLA_PORTALES, portal, "id_Portal = ?", new String[] { "2" });
		db.close();
		assertTrue(bbdd().DeleteSeccionMIEfe(501));

		PortadaActivity portada = arrancaHastaPortada();

		assertEquals("El Gobierno aprueba el plan de vivienda para jóvenes", bbdd().dameNoticiasCacheadasBySeccion("101", 1).get(0).getTitulo());
		for (Noticias n : bbdd().dameNoticiasCacheadasBySeccion("102", 0))
			assertFalse(n.getId_NoticiaMM() == 4999);
		assertEquals("Mundo", bbdd().damePortal(2).getNombrePortal());
		assertTrue(titulosPortales(portada).contains("Mundo"));
		// La configuración inicial (código 1) no se repite: Mi EFE sigue sin la sección quitada
		for (ConfiguracionPortadas c : bbdd().dameConfiguracionPortada_MiEFE_Cacheada(1))
			assertFalse(c.getIdSeccion() == 501);
	}

	/** Con el servidor caído el primer arranque avisa y se cierra; el arranque normal abre la portada de la caché. */
	@Test
	public void conElServidorCaidoElPrimerArranqueAvisaYElNormalAbreLaPortadaCacheada() throws Exception {
		servidorCaido();
		SplashActivity primera = abreSplash();
		AlertDialog dialogo = esperaDialogo();
		assertEquals(contexto().getString(R.string.error_recuperaciondatos), shadowOf(dialogo).getTitle().toString());
		assertFalse(abrioPortada(primera));
		pulsa(dialogo, DialogInterface.BUTTON_POSITIVE);
		assertTrue(primera.isFinishing());

		// The server is brought back so that a normal start fills the cache, and then it is taken
		// down again.
		servidor.usarComoProxy();
		arrancaHastaPortada();
		servidorCaido();
		// Clears the first start's dialog so that the assertNull below sees only dialogs from the
		// cached start.
		ShadowAlertDialog.reset();
		PortadaActivity portada = arrancaHastaPortada();
		assertEquals("[España, Mi EFE, Mundo, Deportes, Economía, Cultura, Especial]", titulosPortales(portada).toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sinRedSoloAbreLaPortadaDesdeLaCacheSiHayEdicionGuardada() {
		ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back before the start that fills the
		// cache.
		NetworkInfo red = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		// Primera vez y sin red: aviso y cierre
		SplashActivity primera = abreSplash();
		AlertDialog aviso = esperaDialogo();
		assertEquals(contexto().getString(R.string.errorentradainicialnointernet), shadowOf(aviso).getMessage().toString());
		assertFalse(abrioPortada(primera));
		pulsa(aviso, DialogInterface.BUTTON_POSITIVE);
		assertTrue(primera.isFinishing());

		// Con una edición ya guardada: la portada sale de la caché
		shadowOf(cm).setActiveNetworkInfo(red);
		arrancaHastaPortada();
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowAlertDialog.reset();
		PortadaActivity portada = arrancaHastaPortada();
		// With no network a toast is shown, but the portada still opens from the saved edition.
		assertEquals(contexto().getString(R.string.NoHayInternet), ShadowToast.getTextOfLatestToast());
		assertTrue(titulosPortales(portada).contains("Mundo"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
