package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorNoticias;

/**
 * Base de las pruebas: el servidor sustituto de noticias como proxy de la JVM, el singleton de
 * AccesoDatos limpio en cada prueba y esperas sobre el hilo principal de Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	protected static ServidorNoticias servidor;

	@BeforeClass
	public static void arrancaServidor() {
		if (servidor == null)
			servidor = ServidorNoticias.arrancar(0);
	}

	@Before
	public void limpiaSingleton() throws Exception {
		servidor.usarComoProxy();
		Field f = AccesoDatos.class.getDeclaredField("instancia_AccesoDatos");
		f.setAccessible(true);
		f.set(null, null);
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
