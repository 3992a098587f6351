package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.gcm.MensajesGcm;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorNoticias;

/**
 * Base de las pruebas: el servidor sustituto de noticias como proxy de la JVM, el estado estático
 * de la app limpio en cada prueba y esperas sobre el hilo principal de Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	protected static ServidorNoticias servidor;

	@BeforeClass
	public static void arrancaServidor() {
		if (servidor == null)
			servidor = ServidorNoticias.arrancar(0);
	}

	/**
	 * Los singletons y el estado estático sobreviven entre pruebas (la BBDD con el contexto de la
	 * anterior): se deja todo como en una instalación nueva, con el servidor otra vez de proxy.
	 */
	@Before
	public void limpiaSingleton() throws Exception {
		servidor.usarComoProxy();
		ponEstatico(AccesoDatos.class, "instancia_AccesoDatos", null);
		ponEstatico(BBDD_Manejador.class, "instancia_BBDD", null);
		// letra
		TextViewEfe_J.bTextoYaConfigurado = false;
		TextViewEfe_J.iSizeVar = 0;
		// de dónde se abrieron los Ajustes
		SettingsActivity.activityOrigen = null;
		SettingsActivity.id_Noticia = null;
		SettingsActivity.idSeccion = null;
		SettingsActivity.buzon = null;
		SettingsActivity.textoBuqueda = null;
		// alertas push
		MensajesGcm.listaControl.clear();
		MensajesGcm.numMessagesManuales = 0;
		ponEstatico(MensajesGcm.class, "contadorAlertasAutomaticas", 0);
	}

	/** Da valor a un campo estático, aunque sea privado. */
	protected static void ponEstatico(Class<?> clase, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, valor);
	}

	/**
	 * "Para" el servidor: el proxy de la JVM apunta a un puerto cerrado donde nadie escucha.
	 * PruebaBase lo repone antes de cada prueba; dentro de la misma, servidor.usarComoProxy().
	 */
	protected static void servidorCaido() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	/** Deja correr el hilo principal (y los AsyncTask) hasta que se cumple la condición. */
	protected static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
	}

	/** Espera a que la actividad abra otra de esa clase y devuelve su intent. */
	protected static Intent esperaIntent(Activity desde, Class<? extends Activity> clase) {
		Intent[] abierto = new Intent[1];
		esperar(() -> {
			Intent i;
			while (abierto[0] == null && (i = shadowOf(desde).getNextStartedActivity()) != null)
				if (i.getComponent() != null && clase.getName().equals(i.getComponent().getClassName()))
					abierto[0] = i;
			return abierto[0] != null;
		});
		return abierto[0];
	}

	/** Abre la actividad con el intent que la app le dio, como haría Android. */
	protected static <T extends Activity> T abre(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Arranca la app por SplashActivity y llega a la portada con la carga real contra el servidor. */
	protected static PortadaActivity arrancaHastaPortada() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return abre(PortadaActivity.class, esperaIntent(splash, PortadaActivity.class));
	}
}
