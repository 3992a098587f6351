package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.MyLocation;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;
import com.calmevik.appaandroidefe.utiles_images.ImageLoader;
import com.calmevik.appaandroidefe.utiles_images.MemoryCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reglas de las piezas de vista y de sistema en las que se apoyan los trabajos: la lista de
 * "tirar para refrescar" de ListadoActivity, la multiselección de Ajustes, ImageLoader
 * con MemoryCache, el testigo de cambio de edición, el diálogo de salida y
 * la localización de la primera carga.
 */
public class ReglasVistasTest extends PruebaBase {

	/** El intent con el que la portada abre el listado de su sección 101. */
	private static Intent intentListado(Context desde) {
		// The ids travel as Strings, the way the portada sends them.
		return new Intent(desde, ListadoActivity.class)
				.putExtra("idSeccion", "101").putExtra("buzon", "EFECOM-PORTADA-ESP")
				.putExtra("idPortal", "1").putExtra("colorportal", "#CC0000");
	}

	/**
	 * Reglas de la lista (el trabajo de paginar lo prueba LecturaListadoTest): el aviso de último
	 * elemento llega con el desplazamiento ya apuntado, la capa de carga se ve mientras refresca y un
	 * tirón corto no refresca.
	 */
	// En horizontal: en vertical la última fila ya asoma al abrir la lista y el aviso de último
	// elemento llega antes del salto al final.
	@Test
	@Config(qualifiers = "land")
	public void tirarDeLaListaLlegaAlRefrescoYAlUltimoElemento() {
		PortadaActivity portada = arrancaHastaPortada();
		ListadoActivity listado = abre(ListadoActivity.class, intentListado(portada));
		PullToRefreshListView tirador = listado.findViewById(R.id.lISTADO_listView);
		ListView lista = tirador.getRefreshableView();
		// The last child of the tirador is the bottom loading layer. It is taken once, before the
		// list fills.
		View capaFinal = tirador.getChildAt(tirador.getChildCount() - 1);
		esperar(() -> noticiasEn(lista) == 5);

		// Un salto al final (se avisa del último elemento) y tirando hacia arriba: página 2 añadida.
		lista.setSelection(lista.getCount() - 1);
		asienta();
		int primeraAlFinal = lista.getFirstVisiblePosition();
		// If the last row fitted on screen, the first visible position would be 0 and the +1 check
		// below would prove nothing.
		assertTrue("el último elemento no cabe en pantalla", primeraAlFinal > 0);
		// The pull starts 20 px above the bottom edge and moves upward, since the distance is
		// negative.
		tira(tirador, tirador.getHeight() - 20, -recorridoParaRefrescar(tirador));
		assertEquals("la capa de carga inferior se ve mientras refresca", View.VISIBLE, capaFinal.getVisibility());
		esperar(() -> noticiasEn(lista) == 10);
		asienta();
		// ListadoActivity vuelve a una fila más allá de la primera visible cuando se vio el último elemento.
		assertEquals(primeraAlFinal + 1, lista.getFirstVisiblePosition());
		esperar(() -> capaFinal.getVisibility() == View.GONE);	// onRefreshComplete

		// Arriba del todo: un tirón corto no refresca, uno largo sí (onPullDownToRefresh).
		desplaza(lista, -1);
		View capaInicio = ((ViewGroup) lista.getChildAt(0)).getChildAt(0);	// en la cabecera de la lista
		// A third of the threshold stays below it, so there is no refresh and the 10 items remain.
		tira(tirador, 20, recorridoParaRefrescar(tirador) / 3);
		assertEquals(View.GONE, capaInicio.getVisibility());
		assertEquals(10, noticiasEn(lista));
		tira(tirador, 20, recorridoParaRefrescar(tirador));
		assertEquals(View.VISIBLE, capaInicio.getVisibility());
		// A pull from the top reloads only the first page, so the count drops back to 5.
		esperar(() -> noticiasEn(lista) == 5);
	}

	/** El testigo de la cabecera se ve mientras dura el cambio de edición. */
	@Test
	public void testigoDeCambioDeEdicion() {
		PortadaActivity portada = arrancaHastaPortada();
		View testigoPortada = portada.findViewById(R.id.progressBar);
		assertEquals(View.GONE, testigoPortada.getVisibility());

		// Ajustes enciende la bandera al volver tras cambiar de edición; el listado que se abra la muestra.
		Ediciones.Guardar_CAMBIO_EDICION_en_Preferences(portada, true);
		ActivityController<ListadoActivity> control = Robolectric.buildActivity(ListadoActivity.class, intentListado(portada)).setup();
		View testigo = control.get().findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, testigo.getVisibility());

		// Termina la recarga: al volver a la actividad desaparece.
		Ediciones.Guardar_CAMBIO_EDICION_en_Preferences(portada, false);
		// The flag is read again on resume. Changing it alone does not update the view that is
		// already showing.
		control.pause().resume();
		assertEquals(View.GONE, testigo.getVisibility());
	}

	/** La multiselección entrega "[a, b]" al oyente de Ajustes y guarda "a,b". */
	@Test
	public void multiseleccionDePortalesEntregaListaYGuardaUnida() {
		arrancaHastaPortada();
		SettingsActivity ajustes = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference navegacion = ajustes.findPreference("navegacion_lista");
		// Se apunta lo que llega al oyente de Ajustes, que sigue haciendo su trabajo.
		Preference.OnPreferenceChangeListener oyenteAjustes = navegacion.getOnPreferenceChangeListener();
		List<Object> entregado = new ArrayList<>();
		// ArrayList.add always returns true, so Ajustes' listener still runs, and its answer
		// decides whether the value is saved.
		navegacion.setOnPreferenceChangeListener((p, valor) -> entregado.add(valor) && oyenteAjustes.onPreferenceChange(p, valor));

		AlertDialog dialogo = abreDialogo(ajustes, navegacion);
		ListView opciones = dialogo.getListView();
		assertEquals(5, opciones.getCount());	// los portales EFE de la edición 1, todos marcados
		// Position and id are the same number. Each click toggles that row's check.
		for (int i : new int[] { 1, 3, 4 })	// desmarca Mundo, Economía y Cultura
			opciones.performItemClick(null, i, i);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog close and the listeners run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("[1, 3]"), entregado);
		// El oyente de Ajustes entendió la lista: resumen y portales de navegación.
		assertEquals("España\nDeportes\n", navegacion.getSummary().toString());
		List<Integer> enNavegacion = new ArrayList<>();
		for (Portales p : BBDD_Manejador.dameInstanciaBBDD(ajustes).damePortalesCacheadosByEdicion(1, true, true))
			enNavegacion.add(p.getId_Portal());
		assertEquals(List.of(1, 3), enNavegacion);
		assertEquals("1,3", PreferenceManager.getDefaultSharedPreferences(ajustes).getString("navegacion_lista", null));

		// Al reabrir, lo guardado vuelve como marcas; cancelar no cambia nada.
		dialogo = abreDialogo(ajustes, navegacion);
		opciones = dialogo.getListView();
		for (int i = 0; i < 5; i++)
			assertEquals("opción " + i, i == 0 || i == 2, opciones.isItemChecked(i));
		opciones.performItemClick(null, 1, 1);
		// Cancelling after a toggle delivers nothing, so entregado still holds one value.
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,3", PreferenceManager.getDefaultSharedPreferences(ajustes).getString("navegacion_lista", null));
		assertEquals(1, entregado.size());
	}

	/** La URL de una imagen del servidor llega a su vista por MemoryCache. */
	@Test
	public void imagenDelServidorLlegaASuVista() throws Exception {
		// MemoryCache is a singleton shared by every test. Clearing it forces the first display to
		// download.
		MemoryCache.getInstance().clear();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject listado = new JSONObject(pide("http://www.agencia-noticias.example/apps_android/json/listado.aspx?szScreen=x&fmt=json&b=EFECOM-PORTADA-ESP&p=1"));
		String url = listado.getJSONArray("listado").getJSONObject(0).getJSONArray("noticias").getJSONObject(0).getString("img");
		String otra = listado.getJSONArray("listado").getJSONObject(0).getJSONArray("noticias").getJSONObject(1).getString("img");

		ImageView vista = new ImageView(app);
		new ImageLoader(app).DisplayImage(url, vista, R.drawable.imagen_recurso_a);
		// The default image is set synchronously, before any download finishes.
		assertEquals("primero la imagen por defecto", R.drawable.imagen_recurso_a, recursoDe(vista));
		esperar(() -> vista.getDrawable() instanceof BitmapDrawable);
		Bitmap bajada = ((BitmapDrawable) vista.getDrawable()).getBitmap();
		// assertSame checks that the view holds the very Bitmap instance stored in the cache.
		assertSame(MemoryCache.getInstance().get(url), bajada);
		assertEquals(160, bajada.getWidth());	// las _pq del servidor son de 160x90

		// Otra vista con la misma URL la toma de la caché en el acto.
		ImageView segunda = new ImageView(app);
		new ImageLoader(app).DisplayImage(url, segunda, R.drawable.imagen_recurso_a);
		assertSame(bajada, ((BitmapDrawable) segunda.getDrawable()).getBitmap());

		// Una vista reutilizada que pasa a no tener URL se queda con la imagen por defecto.
		ImageView reciclada = new ImageView(app);
		new ImageLoader(app).DisplayImage(otra, reciclada, R.drawable.imagen_recurso_a);
		// The request for otra is still pending when this view is switched to null. Its result
		// must not land here once it arrives.
		new ImageLoader(app).DisplayImage(null, reciclada, R.drawable.imagen_recurso_a);
		ImageView vecina = new ImageView(app);
		new ImageLoader(app).DisplayImage(otra, vecina, R.drawable.imagen_recurso_a);
		esperar(() -> vecina.getDrawable() instanceof BitmapDrawable);
		// Idling runs the posted UI updates from the download of otra before reciclada is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.imagen_recurso_a, recursoDe(reciclada));
		// An empty URL behaves like null: the cached bitmap is replaced by the default image.
		new ImageLoader(app).DisplayImage("", segunda, R.drawable.imagen_recurso_a);
		assertEquals(R.drawable.imagen_recurso_a, recursoDe(segunda));
	}

	/** En la primera carga sin servidor, Aceptar en el aviso cierra el Splash. */
	@Test
	public void avisoDeErrorAlAceptarCierraLaActividad() throws Exception {
		servidorCaido();	// nadie escucha en ese puerto: la descarga falla
		SplashActivity splash = abreSplash();
		esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.error_recuperaciondatos), shadowOf(aviso).getTitle().toString());
		// It cannot be dismissed, so the positive button is the only way to close it.
		assertFalse("no se cierra con atrás", shadowOf(aviso).isCancelable());
		assertFalse(splash.isFinishing());
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(aviso.isShowing());
		assertTrue(splash.isFinishing());
	}

	/** MyLocation sin proveedor activo devuelve false; con uno, entrega la posición una vez. */
	@Test
	public void localizacionSegunProveedores() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager gestor = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, getLocation returns false. No delivery happens even after 30 s
		// of main-looper time.
		gestor.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gestor.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		AtomicInteger entregas = new AtomicInteger();
		AtomicReference<Location> recibida = new AtomicReference<>();
		MyLocation.LocationResult resultado = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				recibida.set(location);
				entregas.incrementAndGet();
			}
		};
		assertFalse(new MyLocation().getLocation(app, resultado));
		// idleFor advances the main looper by 30 s, so any pending timeout would fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(0, entregas.get());

		gestor.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(new MyLocation().getLocation(app, resultado));
		Location madrid = new Location(LocationManager.GPS_PROVIDER);
		madrid.setLatitude(40.4168);
		madrid.setLongitude(-3.7038);
		// Set to the current time.
		madrid.setTime(System.currentTimeMillis());
		gestor.simulateLocation(madrid);
		esperar(() -> entregas.get() == 1);
		assertEquals(40.4168, recibida.get().getLatitude(), 1e-6);
		assertEquals(-3.7038, recibida.get().getLongitude(), 1e-6);
		// Entregada una vez, deja de escuchar: ni otra posición ni el plazo vuelven a llamar.
		gestor.simulateLocation(madrid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(200);	// gotLocation va en su propio hilo
		assertEquals(1, entregas.get());
	}

	// ---------------------------------------------------------------- ayudas


	private static int noticiasEn(ListView lista) {
		ListAdapter a = lista.getAdapter();
		// -1 rather than 0 while the adapter is not the header-wrapped one, so a wait for a count
		// cannot pass early.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : -1;
	}

	/** Desplaza la lista con el dedo hasta su principio (-1) o su final (1). */
	private static void desplaza(ListView lista, int sentido) {
		// Capped at 20 steps of a third of the height each, so a list that never reports its edge
		// cannot loop forever.
		for (int i = 0; i < 20 && lista.canScrollList(sentido); i++) {
			lista.scrollListBy(sentido * lista.getHeight() / 3);
			asienta();
		}
	}

	/** Deja pasar un cuadro para que la lista se coloque y avise de su desplazamiento. */
	private static void asienta() {
		// 50 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lo que hay que arrastrar para pasar el umbral de refresco (capa de 60 dp, fricción 2) y algo más. */
	private static float recorridoParaRefrescar(View v) {
		// For example, with density 1.0 and a touch slop of 8 px: 2 * 60 * 1 + 8 + 40 = 168 px.
		return 2 * 60 * v.getResources().getDisplayMetrics().density + ViewConfiguration.get(v.getContext()).getScaledTouchSlop() + 40;
	}

	/** Un dedo que baja en y y arrastra ese recorrido (positivo hacia abajo). */
	private static void tira(View v, float y, float recorrido) {
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 16 ms apart, each adding a tenth of the distance. ACTION_UP follows at 200 ms
		// on the final point.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + recorrido * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + recorrido, 0));
	}

	/** Toca la preferencia en la lista de Ajustes, como el usuario, y devuelve su diálogo. */
	@SuppressWarnings("deprecation")
	private static AlertDialog abreDialogo(SettingsActivity ajustes, Preference preferencia) {
		ListView lista = ajustes.getListView();
		for (int i = 0; i < lista.getCount(); i++)
			if (lista.getItemAtPosition(i) == preferencia) {
				lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
				break;
			}
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static int recursoDe(ImageView v) {
		// The shadow records the resource id the drawable was created from. This is how the
		// default image is told apart from a downloaded bitmap.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String pide(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Unlike the pide in ReglasModelosTest, this one does not read the error stream, so a
		// non-200 response throws.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
