package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lista de noticias de una sección (J6), abierta desde el menú de secciones de la portada (J5):
 * noticias del servidor, páginas al tirar hacia arriba al final, recarga al tirar hacia abajo y
 * noticias cacheadas sin servidor. Aquí están también las ayudas que usan las otras pruebas de Lectura*.
 */
public class LecturaListadoTest extends PruebaBase {

	static final String T5001 = "El Gobierno aprueba el plan de vivienda para jóvenes";
	static final String T5013 = "El paro baja en diciembre hasta su nivel más bajo en quince años";
	/** La primera página de EFECOM-PORTADA-ESP (17 noticias, de la más nueva, páginas de 5). */
	static final List<String> PORTADA_ESP = Arrays.asList(T5001, T5013,
			"La cumbre del clima cierra con un acuerdo sobre el metano",
			"Especial: cuarenta años de la agencia en internet",
			"La selección de balonmano se clasifica para los Juegos");

	/** Móvil de 360x640dp: con 320x470dp la fila 1 asoma al final y onScroll(1) hace que la página 2 sustituya a la 1. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void paginaHastaElFinalYRecargaTirandoHaciaAbajo() {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = abreSeccionDelMenu(portada, "Mi EFE", "España");
		ListadoActivity listado = abre(ListadoActivity.class, intent);
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(lista) == 5);
		assertEquals(PORTADA_ESP, titulos(lista));
		assertEquals(Arrays.asList("España >", "Portada", "(5)"), textos(listado.findViewById(R.id.miga_pan_listado)));

		// Al final de la lista, tirar hacia arriba trae la página siguiente hasta que no hay más (17 = 5+5+5+2)
		for (int total : new int[] { 10, 15, 17, 17 }) {
			tiraYEspera(lista, true);
			assertEquals(total, noticias(lista));
		}
		assertEquals("Los observatorios esperan una lluvia de estrellas intensa", titulos(lista).get(16));
		assertEquals(T5001, titulos(lista).get(0));

		// Arriba del todo, tirar hacia abajo vuelve a la primera página
		tiraYEspera(lista, false);
		assertEquals(PORTADA_ESP, titulos(lista));
		// y tirar otra vez desde el final sigue con la segunda
		tiraYEspera(lista, true);
		assertEquals(10, noticias(lista));
		assertEquals("Una película española, candidata a los premios europeos", titulos(lista).get(5));
	}

	@Test
	public void sinServidorMuestraLasNoticiasCacheadas() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = abreSeccionDelMenu(portada, "Mi EFE", "España");
		PullToRefreshListView enLinea = abre(ListadoActivity.class, intent).findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(enLinea) == 5);

		servidorCaido();
		ListadoActivity listado = abre(ListadoActivity.class, intent);
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(lista) == 5);
		assertEquals(PORTADA_ESP, titulos(lista));
		assertEquals(Arrays.asList("España >", "Portada", "(5)"), textos(listado.findViewById(R.id.miga_pan_listado)));
	}

	// ------------------------------------------------------------------------------------------
	// Ayudas (también para LecturaPortadaTest y LecturaDetalleTest)
	// ------------------------------------------------------------------------------------------

	static void pasaTiempo(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** La pestaña de la portada con ese título (la actual lleva dos espacios y el icono). */
	static TextView pestaña(PortadaActivity portada, String titulo) {
		ViewGroup tira = portada.findViewById(R.id.PORTADA_pager_title_strip);
		for (int i = 0; i < tira.getChildCount(); i++)
			if (tira.getChildAt(i) instanceof TextView && ((TextView) tira.getChildAt(i)).getText().toString().trim().equals(titulo))
				return (TextView) tira.getChildAt(i);
		throw new AssertionError("no hay pestaña " + titulo);
	}

	/** Los textos del menú de secciones abierto. */
	static List<String> seccionesDelMenu(PortadaActivity portada) {
		List<String> r = new ArrayList<>();
		ViewGroup menu = portada.findViewById(R.id.PORTADA_capacontendorasecciones);
		for (int i = 0; i < menu.getChildCount(); i++)
			r.add(((TextView) menu.getChildAt(i).findViewById(R.id.ITEM_SECCIONES_texto)).getText().toString());
		return r;
	}

	/** Toca el título de la pestaña actual y, en el menú de secciones, la sección; devuelve el Intent a la lista. */
	static Intent abreSeccionDelMenu(PortadaActivity portada, String pestañaActual, String seccion) {
		pestaña(portada, pestañaActual).performClick();
		ViewGroup menu = portada.findViewById(R.id.PORTADA_capacontendorasecciones);
		int i = seccionesDelMenu(portada).indexOf(seccion);
		if (i < 0)
			throw new AssertionError("el menú no tiene " + seccion + ": " + seccionesDelMenu(portada));
		menu.getChildAt(i).performClick();
		return esperaIntent(portada, ListadoActivity.class);
	}

	static ListAdapter adaptador(PullToRefreshListView lista) {
		ListAdapter a = lista.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int noticias(PullToRefreshListView lista) {
		ListAdapter a = adaptador(lista);
		return a == null ? 0 : a.getCount();
	}

	/** Los títulos de todas las filas, pintando cada una con el adaptador de la lista. */
	static List<String> titulos(PullToRefreshListView lista) {
		List<String> r = new ArrayList<>();
		ListAdapter a = adaptador(lista);
		for (int i = 0; i < a.getCount(); i++)
			r.add(((TextView) a.getView(i, null, lista.getRefreshableView()).findViewById(R.id.CELL_LISTADO_Titulo)).getText().toString());
		return r;
	}

	/** Los textos de los TextView hijos de un contenedor. */
	static List<String> textos(ViewGroup contenedor) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < contenedor.getChildCount(); i++)
			if (contenedor.getChildAt(i) instanceof TextView)
				r.add(((TextView) contenedor.getChildAt(i)).getText().toString());
		return r;
	}

	/**
	 * Como un dedo: lleva la lista a un extremo y arrastra desde él (hacia arriba al final, hacia
	 * abajo al principio) más allá de la capa de carga; espera a que la lista se rehaga.
	 */
	static void tiraYEspera(PullToRefreshListView lista, boolean haciaArriba) {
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
		float desde = alto * (haciaArriba ? 0.9f : 0.1f), hasta = alto * (haciaArriba ? 0.1f : 0.9f);
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, desde, 0));
		for (int i = 1; i <= 10; i++)
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, desde + (hasta - desde) * i / 10, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, hasta, 0));
		esperar(() -> adaptador(lista) != antes);
		pasaTiempo(100);
	}

	/** La vista de la página de un ViewPager que ocupa esa posición (con el visor parado). */
	static View pagina(ViewPager visor, int posicion) {
		for (int i = 0; i < visor.getChildCount(); i++) {
			View v = visor.getChildAt(i);
			if (!(v instanceof PagerTitleStrip) && v.getWidth() > 0
					&& Math.round((float) (v.getLeft() - visor.getScrollX()) / visor.getWidth()) == posicion - visor.getCurrentItem())
				return v;
		}
		throw new AssertionError("no está la página " + posicion);
	}
}
