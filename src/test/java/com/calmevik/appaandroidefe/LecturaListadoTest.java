package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lista de noticias de una sección, abierta desde el menú de secciones de la portada:
 * noticias del servidor, páginas al tirar hacia arriba al final, recarga al tirar hacia abajo y
 * noticias cacheadas sin servidor. Aquí están también las ayudas que usan las otras pruebas de Lectura*.
 */
public class LecturaListadoTest extends PruebaBase {

	/**
	 * Shared with the other Lectura* tests; T5001 is the newest news item, and the featured one on
	 * every front page.
	 */
	static final String T5001 = "El Gobierno aprueba el plan de vivienda para jóvenes";
	static final String T5013 = "El paro baja en diciembre hasta su nivel más bajo en quince años";
	/** La primera página de EFECOM-PORTADA-ESP (17 noticias, de la más nueva, páginas de 5). */
	static final List<String> PORTADA_ESP = Arrays.asList(T5001, T5013,
			"La cumbre del clima cierra con un acuerdo sobre el metano",
			"Especial: cuarenta años de la agencia en internet",
			"La selección de balonmano se clasifica para los Juegos");

	@Test
	public void paginaHastaElFinalYRecargaTirandoHaciaAbajo() {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = abreSeccionDelMenu(portada, "Mi EFE", "España");
		ListadoActivity listado = abre(ListadoActivity.class, intent);
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		// The first page arrives asynchronously, so the test waits for the 5 rows before checking
		// titles or the breadcrumb.
		esperar(() -> noticias(lista) == 5);
		assertEquals(PORTADA_ESP, titulos(lista));
		assertEquals(Arrays.asList("España >", "Portada", "(5)"), textos(listado.findViewById(R.id.miga_pan_listado)));

		// Al final de la lista, tirar hacia arriba añade la página siguiente hasta que no hay más (17 = 5+5+5+2)
		for (int total : new int[] { 10, 15, 17, 17 }) {
			// tiraYEspera only returns once the list has a new adapter. The fourth pull, with
			// nothing left to load, passes only if the list is still rebuilt.
			tiraYEspera(lista, true);
			assertEquals(total, noticias(lista));
			assertEquals("(" + total + ")", textos(listado.findViewById(R.id.miga_pan_listado)).get(2));
		}
		assertEquals("Los observatorios esperan una lluvia de estrellas intensa", titulos(lista).get(16));
		// Pages are appended, not swapped in, so the newest item stays first after the last page.
		assertEquals(T5001, titulos(lista).get(0));

		// Arriba del todo, tirar hacia abajo vuelve a la primera página
		tiraYEspera(lista, false);
		assertEquals(PORTADA_ESP, titulos(lista));
		// y tirar otra vez desde el final sigue con la segunda
		tiraYEspera(lista, true);
		// After the reload, paging starts again from the second page: 5+5 = 10, not 20.
		assertEquals(10, noticias(lista));
		assertEquals("Una película española, candidata a los premios europeos", titulos(lista).get(5));
	}

	/** Con el id de la sección como entero en el Intent, la lista es la de esa sección. */
	@Test
	public void elIdDeSeccionEnteroAbreEsaSeccion() {
		Intent intent = abreSeccionDelMenu(arrancaHastaPortada(), "Mi EFE", "España");
		// The menu puts idSeccion in as a String. Replacing it with an int checks that
		// ListadoActivity accepts either type.
		intent.putExtra("idSeccion", Integer.parseInt(intent.getStringExtra("idSeccion")));
		ListadoActivity listado = abre(ListadoActivity.class, intent);
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(lista) == 5);
		assertEquals(PORTADA_ESP, titulos(lista));
		assertEquals(Arrays.asList("España >", "Portada", "(5)"), textos(listado.findViewById(R.id.miga_pan_listado)));
	}

	@Test
	public void sinServidorMuestraLasNoticiasCacheadas() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = abreSeccionDelMenu(portada, "Mi EFE", "España");
		// This online opening fills the cache. Without it, the offline opening below would have
		// nothing to show.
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
		// Fails with the menu contents. Without this, getChildAt(-1) would fail later on a null
		// child.
		if (i < 0)
			throw new AssertionError("el menú no tiene " + seccion + ": " + seccionesDelMenu(portada));
		menu.getChildAt(i).performClick();
		// esperaIntent consumes the started intents, so the next call only sees newer ones.
		return esperaIntent(portada, ListadoActivity.class);
	}

	/** La vista de la página de un ViewPager que ocupa esa posición (con el visor parado). */
	static View pagina(ViewPager visor, int posicion) {
		for (int i = 0; i < visor.getChildCount(); i++) {
			View v = visor.getChildAt(i);
			// Offset of the page from the current item. For example, with a width of 480, scrollX
			// 480 on item 1 and the child at left 0: round(-480/480) = -1, which is position 0.
			// The title strip is a child of the pager too, and unmeasured children have width 0,
			// so both are skipped.
			if (!(v instanceof PagerTitleStrip) && v.getWidth() > 0
					&& Math.round((float) (v.getLeft() - visor.getScrollX()) / visor.getWidth()) == posicion - visor.getCurrentItem())
				return v;
		}
		throw new AssertionError("no está la página " + posicion);
	}
}
