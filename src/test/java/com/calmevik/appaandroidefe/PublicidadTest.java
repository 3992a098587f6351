package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/**
 * La publicidad de cada pantalla según la configuración guardada en
 * "preferenciaspublicidad", que el splash sustituye por la del servidor al abrir la portada.
 */
public class PublicidadTest extends PruebaBase {

	/** La configuración de publicidad.aspx en stubs/servidor/datos.json. */
	private static final String DEL_SERVIDOR =
			"{alertas=2, detalle=4, empresa_1=true, empresa_2=false, listado=5, objetos=-1, portada=3, splash=-1}";

	/**
	 * The same preferences file the app reads. The commit() calls below write synchronously, so
	 * the next activity opened already sees the value.
	 */
	private static SharedPreferences publicidad() {
		return contexto().getSharedPreferences("preferenciaspublicidad", Context.MODE_PRIVATE);
	}

	/** Lo guardado, sin los contadores de visitas que lleva la propia clase. */
	private static String guardada() {
		// The TreeMap sorts the keys, so toString() follows the same alphabetical order as
		// DEL_SERVIDOR whatever order getAll() returns. The visitas_ counters change with every
		// screen opened, so they are dropped.
		Map<String, Object> m = new TreeMap<>(publicidad().getAll());
		m.keySet().removeIf(k -> k.startsWith("visitas_"));
		return m.toString();
	}

	/** El intersticial que creó la actividad (no está en la jerarquía de vistas). */
	private static SASInterstitialView intersticial(Activity a) {
		return (SASInterstitialView) leeCampo(a.getClass(), a, "mInterstitialView");
	}

	/** Espera a que termine la descarga de la configuración que lanza el splash. */
	private static void esperaDescarga() throws InterruptedException {
		// Threads are found by name. If the download has already ended, the loop does nothing.
		// join waits at most 20 s and does not fail on timeout.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("ConfiguracionRemotaPublicidad".equals(t.getName()))
				t.join(20000);
	}

	@Test
	public void laConfiguracionDelServidorSustituyeLaGuardadaYDecideElBannerDelDetalle() throws Exception {
		// Guardada de una descarga anterior: el detalle sin publicidad
		publicidad().edit().putInt("detalle", -1).putInt("splash", 0).putBoolean("empresa_2", true).commit();

		PortadaActivity portada = arrancaHastaPortada();
		// The stored -1 turning into the server's 4 shows the download has started writing.
		// esperaDescarga then lets it finish before the whole map is compared.
		esperar(() -> publicidad().getInt("detalle", -1) == 4);
		esperaDescarga();
		// The result is the server map exactly. The earlier splash=0 and empresa_2=true are
		// overwritten, not merged.
		assertEquals(DEL_SERVIDOR, guardada());

		// Pantalla encendida: el detalle abierto desde la portada pide su banner
		portada.findViewById(R.id.Portada_rl_NotPpal).performClick();
		Intent alDetalle = esperaIntent(portada, DetalleActivity.class);
		DetalleActivity detalle = abre(DetalleActivity.class, alDetalle);
		SASBannerView banner = detalle.findViewById(R.id.banner);
		assertTrue(banner.isLoadRequested());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Pantalla apagada: ni banner ni intersticial
		publicidad().edit().putInt("detalle", -1).commit();
		DetalleActivity apagado = abre(DetalleActivity.class, alDetalle);
		SASBannerView sinBanner = apagado.findViewById(R.id.banner);
		assertFalse(sinBanner.isLoadRequested());
		assertEquals(View.GONE, sinBanner.getVisibility());
		assertNull(intersticial(apagado));
	}

	@Test
	public void intersticialCadaNVisitasYEmpresaApagada() throws Exception {
		arrancaHastaPortada();
		esperar(() -> publicidad().getInt("alertas", -1) == 2);
		esperaDescarga();
		Intent alertas = new Intent(contexto(), AlertasNoticiasActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// alertas=2: banner en cada visita, intersticial en la segunda
		AlertasNoticiasActivity primera = abre(AlertasNoticiasActivity.class, alertas);
		assertTrue(((SASBannerView) primera.findViewById(R.id.banner)).isLoadRequested());
		assertNull(intersticial(primera));
		// The visit count is kept in the visitas_ preferences, so it carries over between activity
		// instances. With alertas=2, the second opening gets the interstitial.
		AlertasNoticiasActivity segunda = abre(AlertasNoticiasActivity.class, alertas);
		assertTrue(intersticial(segunda).isLoadRequested());

		// Smart AdServer apagado (empresa_1): nada aunque la pantalla tenga publicidad
		publicidad().edit().putBoolean("empresa_1", false).commit();
		// This opening only advances the counter. The fourth visit would get an interstitial with
		// alertas=2, so the null below comes from empresa_1, not from the count.
		abre(AlertasNoticiasActivity.class, alertas);
		AlertasNoticiasActivity cuarta = abre(AlertasNoticiasActivity.class, alertas);
		assertFalse(((SASBannerView) cuarta.findViewById(R.id.banner)).isLoadRequested());
		assertNull(intersticial(cuarta));
	}

	@Test
	public void siLaDescargaFallaSeConservaLaGuardada() throws Exception {
		arrancaHastaPortada();
		esperar(() -> publicidad().getInt("detalle", -1) == 4);
		esperaDescarga();
		// Changed after the download, so any later overwrite by a download shows up as a
		// difference in guardada().
		publicidad().edit().putInt("detalle", -1).commit();
		String antes = guardada();

		// Sin red ni servidor: el splash abre la portada de la caché e intenta la descarga
		ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		servidorCaido();
		arrancaHastaPortada();
		esperaDescarga();
		assertEquals(antes, guardada());
	}
}
