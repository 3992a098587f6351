package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.gcm.MensajesGcm;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorNoticias;

/**
 * Base de las pruebas: el servidor sustituto de noticias como proxy de la JVM, el estado estático
 * de la app limpio en cada prueba, esperas sobre el hilo principal de Robolectric y las ayudas
 * que comparten varias pruebas (portada, menú de la cabecera y lista de noticias).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	/**
	 * Static, so all test classes in the JVM share one server, which is started only once.
	 */
	protected static ServidorNoticias servidor;

	@BeforeClass
	public static void arrancaServidor() {
		// Port 0 lets the server take any free port.
		if (servidor == null)
			servidor = ServidorNoticias.arrancar(0);
	}

	/**
	 * Los singletons y el estado estático sobreviven entre pruebas (la BBDD con el contexto de la
	 * anterior): se deja todo como en una instalación nueva, con el servidor otra vez de proxy.
	 */
	@Before
	public void limpiaSingleton() throws Exception {
		// Puts back the proxy that servidorCaido may have redirected in the previous test.
		servidor.usarComoProxy();
		// With the singletons null, they are rebuilt with this test's context on first use.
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
		// Private field, so it is set by reflection.
		ponEstatico(MensajesGcm.class, "contadorAlertasAutomaticas", 0);
		// sin localización, como un móvil con el GPS apagado: el primer arranque no espera posición
		shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	/** Da valor a un campo estático, aunque sea privado. */
	protected static void ponEstatico(Class<?> clase, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		// null target, because the field is static.
		f.set(null, valor);
	}

	/** Lee un campo del objeto declarado en esa clase, aunque sea privado. */
	protected static Object leeCampo(Class<?> clase, Object objeto, String campo) {
		try {
			Field f = clase.getDeclaredField(campo);
			f.setAccessible(true);
			return f.get(objeto);
		} catch (ReflectiveOperationException e) {
			// Turned into an AssertionError, so callers need not declare reflection exceptions.
			throw new AssertionError(e);
		}
	}

	protected static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * "Para" el servidor: el proxy de la JVM apunta a un puerto cerrado donde nadie escucha.
	 * PruebaBase lo repone antes de cada prueba; dentro de la misma, servidor.usarComoProxy().
	 */
	protected static void servidorCaido() throws Exception {
		// Binds a free loopback port, takes its number and closes it at the end of the try. The
		// proxy then points at a port where nothing listens, and connections are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	protected static void pasaTiempo(long ms) {
		// Advances Robolectric's clock, running every task scheduled within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Espera a que acaben las descargas (AsyncTask en serie) que deja la prueba: si no, una de
	 * ellas volvería a crear el singleton de la BBDD con el contexto de esta prueba en la siguiente.
	 */
	@After
	public void esperaDescargasPendientes() throws InterruptedException {
		CountDownLatch fin = new CountDownLatch(1);
		// The serial executor runs tasks in submission order, so the countdown runs after every
		// download already queued. A timeout after 30 s is ignored.
		AsyncTask.SERIAL_EXECUTOR.execute(fin::countDown);
		fin.await(30, TimeUnit.SECONDS);
	}

	/** Deja correr el hilo principal (y los AsyncTask) hasta que se cumple la condición. */
	protected static void esperar(BooleanSupplier condicion) {
		// Polls for up to 20 s. The real sleep gives background threads time to work, and idle()
		// then runs what they posted to the main thread.
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
			// When interrupted, the wait ends early, and the assertion below decides.
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, because the loop may have ended on the deadline.
		assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
	}

	/** Espera a que la actividad abra otra de esa clase y devuelve su intent. */
	protected static Intent esperaIntent(Activity desde, Class<? extends Activity> clase) {
		Intent[] abierto = new Intent[1];
		esperar(() -> {
			Intent i;
			// Consumes started intents; those for other classes are discarded. The search stops at
			// the first match, so later intents stay queued.
			while (abierto[0] == null && (i = shadowOf(desde).getNextStartedActivity()) != null)
				if (i.getComponent() != null && clase.getName().equals(i.getComponent().getClassName()))
					abierto[0] = i;
			return abierto[0] != null;
		});
		return abierto[0];
	}

	/** Abre la actividad con el intent que la app le dio, como haría Android. */
	protected static <T extends Activity> T abre(Class<T> clase, Intent intent) {
		// setup() takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Abre SplashActivity como el lanzador y deja pasar los 1500 ms del splash. */
	protected static SplashActivity abreSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 100 ms beyond the splash delay, so the intent to the front page has been started.
		pasaTiempo(1600);
		return splash;
	}

	/** Arranca la app por SplashActivity y llega a la portada con la carga real contra el servidor. */
	protected static PortadaActivity arrancaHastaPortada() {
		return abre(PortadaActivity.class, esperaIntent(abreSplash(), PortadaActivity.class));
	}

	/** La tecla Atrás, pulsada y soltada. */
	protected static void teclaAtras(Activity actividad) {
		actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Un dedo en el centro de la vista: el toque se reparte desde la raíz de su ventana, como en Android. */
	protected static void toca(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The centre of the view, in window coordinates.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatched from the root, so parents can intercept the touch as they would on a device.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulsa el menú de la cabecera y en él la opción; devuelve lo que la app abrió. */
	protected static Intent menuCabecera(Activity actividad, int opcion, Class<? extends Activity> destino) {
		actividad.findViewById(R.id.BUSQUEDA_btnconfiguracionNueva).performClick();
		actividad.findViewById(opcion).performClick();
		return esperaIntent(actividad, destino);
	}

	/** Ajustes abiertos desde el menú de la cabecera, con el Intent que la app pone. */
	protected static SettingsActivity ajustes(Activity desde) {
		return abre(SettingsActivity.class, menuCabecera(desde, R.id.MENU_FANTASMA_configuracion, SettingsActivity.class));
	}

	// ------------------------------------------------------------------------------------------
	// Portada
	// ------------------------------------------------------------------------------------------

	/** Títulos de las páginas del visor de portales (las pestañas). */
	protected static List<String> titulosPortales(PortadaActivity portada) {
		ViewPager visor = portada.findViewById(R.id.PORTADA_viewpagerPortales);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < visor.getAdapter().getCount(); i++)
			r.add(visor.getAdapter().getPageTitle(i).toString().trim());
		return r;
	}

	/** La pestaña de la portada con ese título (la actual lleva dos espacios y el icono). */
	protected static TextView pestaña(PortadaActivity portada, String titulo) {
		ViewGroup tira = portada.findViewById(R.id.PORTADA_pager_title_strip);
		for (int i = 0; i < tira.getChildCount(); i++)
			if (tira.getChildAt(i) instanceof TextView && ((TextView) tira.getChildAt(i)).getText().toString().trim().equals(titulo))
				return (TextView) tira.getChildAt(i);
		throw new AssertionError("no hay pestaña " + titulo);
	}

	// ------------------------------------------------------------------------------------------
	// Vistas y lista de noticias (PullToRefreshListView de ListadoActivity)
	// ------------------------------------------------------------------------------------------

	/** Todas las vistas del árbol, en orden. */
	protected static List<View> todas(View v) {
		// Pre-order, with the root first.
		List<View> r = new ArrayList<>(List.of(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(todas(((ViewGroup) v).getChildAt(i)));
		return r;
	}

	/** Los textos de los TextView hijos de un contenedor. */
	protected static List<String> textos(ViewGroup contenedor) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < contenedor.getChildCount(); i++)
			if (contenedor.getChildAt(i) instanceof TextView)
				r.add(((TextView) contenedor.getChildAt(i)).getText().toString());
		return r;
	}

	/** El adaptador de las noticias, sin el envoltorio de la cabecera de la lista. */
	protected static ListAdapter adaptador(PullToRefreshListView lista) {
		ListAdapter a = lista.getRefreshableView().getAdapter();
		// Unwraps the header wrapper, so counts and positions refer to news items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Cuántas noticias tiene la lista (0 sin adaptador). */
	protected static int noticias(PullToRefreshListView lista) {
		ListAdapter a = adaptador(lista);
		return a == null ? 0 : a.getCount();
	}

	/** Los títulos de todas las filas, pintando cada una con el adaptador de la lista. */
	protected static List<String> titulos(PullToRefreshListView lista) {
		List<String> r = new ArrayList<>();
		ListAdapter a = adaptador(lista);
		for (int i = 0; a != null && i < a.getCount(); i++)
			r.add(((TextView) a.getView(i, null, lista.getRefreshableView()).findViewById(R.id.CELL_LISTADO_Titulo)).getText().toString());
		return r;
	}

	/**
	 * Como un dedo: lleva la lista a un extremo y arrastra desde él (hacia arriba al final, hacia
	 * abajo al principio) más allá de la capa de carga; espera a que la lista se rehaga.
	 */
	protected static void tiraYEspera(PullToRefreshListView lista, boolean haciaArriba) {
		ListAdapter antes = adaptador(lista);
		ListView lv = lista.getRefreshableView();
		// La lista se desplaza hasta el extremo (arriba, hasta ver la cabecera de altura 0)
		if (haciaArriba)
			lv.setSelection(lv.getCount() - 1);
		else
			for (int i = 0; i < 50 && (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0); i++)
				lv.scrollListBy(-lv.getHeight() / 2);
		pasaTiempo(100);
		float x = lista.getWidth() / 2f, alto = lista.getHeight();
		// The drag spans 80% of the height. With a height of 800, it goes from 720 to 80 when
		// pulling up, and from 80 to 720 when pulling down.
		float desde = alto * (haciaArriba ? 0.9f : 0.1f), hasta = alto * (haciaArriba ? 0.1f : 0.9f);
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, desde, 0));
		// Ten moves 10 ms apart, each a tenth of the distance (64 px for a height of 800), so the
		// drag goes past the loading layer in steps.
		for (int i = 1; i <= 10; i++)
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, desde + (hasta - desde) * i / 10, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, hasta, 0));
		// Waits for a different adapter object. A pull that only updates the existing adapter
		// would fail after 20 s.
		esperar(() -> adaptador(lista) != antes);
		// Lets the work posted after the new adapter is set, such as the breadcrumb count, run.
		pasaTiempo(100);
	}
}
