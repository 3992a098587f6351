package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calmevik.appaandroidefe.utiles_images.MemoryCache;
import com.calmevik.appaandroidefe.widget.MiProveedorWidget;
import com.calmevik.appaandroidefe.widget.MiServicioWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Widget de escritorio: el lanzador manda APPWIDGET_UPDATE al proveedor, el proveedor arranca
 * MiServicioWidget con sus PendingIntent y el servicio pinta en el widget los titulares del buzón
 * EFECOM-PORTADA-ESP del servidor; el botón de refresco recarga y la pulsación abre SplashActivity
 * con la noticia visible.
 */
public class WidgetTest extends PruebaBase {

	private static final int ID_WIDGET = 7;

	private Application app;
	private AppWidgetManager gestor;
	/**
	 * This counts every message the timer handler dispatches. With a single 500 ms timer, 1000 ms
	 * gives 2 messages. A duplicated timer would double the count.
	 */
	private int pasos;	// mensajes que atiende el manejador del temporizador

	@Before
	public void limpiaEstadoDelWidget() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gestor = AppWidgetManager.getInstance(app);
		// estado estático del servicio y de la caché de imágenes, que sobrevive entre pruebas
		ponEstatico(MiServicioWidget.class, "listaNoticias", null);
		ponEstatico(MiServicioWidget.class, "views", null);
		ponEstatico(MiServicioWidget.class, "iNumeroNoticiaVisible", 0);
		ponEstatico(MiServicioWidget.class, "appWidgetId", 0);
		// This replacement handler counts each dispatched message before the normal handling runs.
		ponEstatico(MiServicioWidget.class, "manejadorInterNoticias", new Handler(Looper.getMainLooper()) {
			@Override public void dispatchMessage(Message m) { pasos++; super.dispatchMessage(m); }
		});
		ponEstatico(MemoryCache.class, "sInstance", null);
		MiServicioWidget.ValorEstadoActual = 0;
		// el lanzador ya tiene el widget colocado y enlazado al proveedor
		shadowOf(gestor).bindAppWidgetId(ID_WIDGET, new ComponentName(app, MiProveedorWidget.class));
	}

	@Test
	public void widget_muestraTitularesRefrescaYAbreLaNoticia() {
		actualizaDesdeElLanzador();
		// The counter reads visible position/total: "1/5" is the first of five headlines.
		esperar(() -> "1/5".equals(texto(R.id.WIDGET_contador)));
		assertEquals("El Gobierno aprueba el plan de vivienda para jóvenes", texto(R.id.WIDGET_Titulo));
		esperar(() -> vista(R.id.WIDGET_Image).getVisibility() == View.VISIBLE);

		// la actualización periódica pasa al siguiente titular
		actualizaDesdeElLanzador();
		esperar(() -> "2/5".equals(texto(R.id.WIDGET_contador)));
		assertEquals("El paro baja en diciembre hasta su nivel más bajo en quince años", texto(R.id.WIDGET_Titulo));

		// refresco: recarga del servidor y vuelve al primero
		vista(R.id.WIDGET_actualizar).performClick();
		correServicio();
		esperar(() -> "1/5".equals(texto(R.id.WIDGET_contador)));
		assertEquals("El Gobierno aprueba el plan de vivienda para jóvenes", texto(R.id.WIDGET_Titulo));
		// cada descarga relanza el temporizador, que sigue siendo uno: un paso cada 500 ms
		pasos = 0;
		pasaTiempo(1000);
		assertEquals(2, pasos);

		// pulsar el titular (estado 1): SplashActivity con la noticia, que la pasa a la portada
		vista(R.id.WIDGET_contenedor).performClick();
		correServicio();
		Intent aSplash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), aSplash.getComponent().getClassName());
		SplashActivity splash = abre(SplashActivity.class, aSplash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("5001", esperaIntent(splash, PortadaActivity.class).getStringExtra("idNoticia"));

		// tras rotar, la pulsación abre el titular que se ve, no el de la primera pulsación
		actualizaDesdeElLanzador();
		esperar(() -> "2/5".equals(texto(R.id.WIDGET_contador)));
		vista(R.id.WIDGET_contenedor).performClick();
		correServicio();
		assertEquals("5013", shadowOf(app).getNextStartedActivity().getStringExtra("idNoticia"));
	}

	/** Los titulares rotan solos cada 6 s; al pasar del último, la actualización recarga y vuelve al primero. */
	@Test
	public void widget_rotaCadaSeisSegundosYAlFinalRecarga() throws Exception {
		actualizaDesdeElLanzador();
		esperar(() -> "1/5".equals(texto(R.id.WIDGET_contador)));
		long fin = System.currentTimeMillis() + 9000;	// el temporizador mide segundos reales
		// Each pass sleeps 100 ms of real time and advances the looper by 500 ms. The loop gives
		// up after 9 s of real time, enough for a 6 s rotation.
		while (!"2/5".equals(texto(R.id.WIDGET_contador)) && System.currentTimeMillis() < fin) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals("2/5", texto(R.id.WIDGET_contador));
		pasos = 0;		// la rotación relanza el temporizador, que sigue siendo uno
		pasaTiempo(1000);
		assertEquals(2, pasos);

		// Updating past "5/5" wraps to "1/5". That step also reloads from the server.
		for (String siguiente : new String[]{"3/5", "4/5", "5/5", "1/5"}) {
			actualizaDesdeElLanzador();
			esperar(() -> siguiente.equals(texto(R.id.WIDGET_contador)));
		}
		assertEquals("El Gobierno aprueba el plan de vivienda para jóvenes", texto(R.id.WIDGET_Titulo));
	}

	/** Sin servidor el widget se queda en "Actualizando…" y pulsarlo no abre nada; el refresco lo recupera. */
	@Test
	public void widget_sinServidor_seQuedaActualizandoYElRefrescoLoRecupera() throws Exception {
		servidorCaido();
		actualizaDesdeElLanzador();
		// Give the failed request real time to settle before draining the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.actualizando), texto(R.id.WIDGET_appName));
		// No headlines were loaded, so there is no position to show.
		assertEquals("", texto(R.id.WIDGET_contador));

		vista(R.id.WIDGET_contenedor).performClick();
		correServicio();
		// With nothing loaded, pressing the widget starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		servidor.usarComoProxy();
		vista(R.id.WIDGET_actualizar).performClick();
		correServicio();
		esperar(() -> "1/5".equals(texto(R.id.WIDGET_contador)));
		assertEquals(app.getString(R.string.app_name), texto(R.id.WIDGET_appName));
	}

	/** Dos widgets actualizados juntos: los botones de cada uno siguen arrancando el servicio con su id. */
	@Test
	public void dosWidgets_cadaUnoConservaSusPulsaciones() {
		int otro = ID_WIDGET + 1;
		shadowOf(gestor).bindAppWidgetId(otro, new ComponentName(app, MiProveedorWidget.class));
		difundeActualizacion(ID_WIDGET, otro);
		while (shadowOf(app).getNextStartedService() != null);
		for (int id : new int[]{ID_WIDGET, otro})
			for (int boton : new int[]{R.id.WIDGET_actualizar, R.id.WIDGET_contenedor}) {
				shadowOf(gestor).getViewFor(id).findViewById(boton).performClick();
				Intent arrancado = shadowOf(app).getNextStartedService();
				assertNotNull("la pulsación no arrancó el servicio", arrancado);
				// The id must come from the clicked widget. Neither id is the default 0.
				assertEquals(id, arrancado.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			}
	}

	// ------------------------------------------------------------------ ayudas

	/** APPWIDGET_UPDATE al proveedor, como lo manda el sistema; luego corre el servicio que arrancó. */
	private void actualizaDesdeElLanzador() {
		difundeActualizacion(ID_WIDGET);
		correServicio();
	}

	private void difundeActualizacion(int... ids) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, MiProveedorWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Corre MiServicioWidget con el intent que le mandó el último PendingIntent.send(). */
	private void correServicio() {
		// Let the sent intent be delivered before reading the recorded started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent arrancado = shadowOf(app).getNextStartedService();
		assertNotNull("no se arrancó MiServicioWidget", arrancado);
		assertEquals(MiServicioWidget.class.getName(), arrancado.getComponent().getClassName());
		// Robolectric records started services without running them, so the service runs here with
		// flags 0 and startId 1.
		Robolectric.buildService(MiServicioWidget.class, arrancado).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View vista(int id) {
		// Returns the view Robolectric built from the RemoteViews last applied to this widget.
		return shadowOf(gestor).getViewFor(ID_WIDGET).findViewById(id);
	}

	private String texto(int id) {
		return ((TextView) vista(id)).getText().toString();
	}
}
