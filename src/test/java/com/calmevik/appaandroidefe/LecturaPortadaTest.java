package com.calmevik.appaandroidefe;

import static com.calmevik.appaandroidefe.LecturaListadoTest.T5001;
import static com.calmevik.appaandroidefe.LecturaListadoTest.abreSeccionDelMenu;
import static com.calmevik.appaandroidefe.LecturaListadoTest.pagina;
import static com.calmevik.appaandroidefe.LecturaListadoTest.seccionesDelMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevik.appaandroidefe.clases.ControlBusqueda;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Portada: una página por portal con el título de su pestaña, Mi EFE con su rejilla, la
 * primera noticia de cada sección con su imagen y el botón de refresco; pestañas y menú de
 * secciones.
 */
public class LecturaPortadaTest extends PruebaBase {

	@Test
	public void portalesMiEfeImagenesYRefresco() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		ViewPager visor = portada.findViewById(R.id.PORTADA_viewpagerPortales);
		// Una página por portal de la edición, Mi EFE la segunda (el primer portal es el 1) y abierta
		assertEquals(Arrays.asList("España", "Mi EFE", "Mundo", "Deportes", "Economía", "Cultura", "Especial"), titulosPortales(portada));
		// Position 1 is Mi EFE, so the pager opens on the second page rather than the first.
		assertEquals(1, visor.getCurrentItem());
		// pestaña throws when no tab has that title, so the call alone asserts that the current
		// tab exists.
		pestaña(portada, "Mi EFE");

		// Mi EFE: la noticia de la primera sección arriba y las demás en rejilla, con la celda de añadir
		View miEfe = pagina(visor, 1);
		assertEquals(Arrays.asList("España"), textos(miEfe, R.id.NotPpal_Seccion));
		assertEquals(Arrays.asList(T5001), textos(miEfe, R.id.NotPpal_Titulo));
		assertEquals(Arrays.asList("Mundo", "Nacional", "Deportes", "Economía", "Cultura"), textos(miEfe, R.id.NotSeccion_Seccion));
		assertNotNull(miEfe.findViewById(R.id.Btn_add_miefe));
		// Un portal: su primera sección arriba y una fila por cada otra sección con su primera noticia
		View espana = pagina(visor, 0);
		assertEquals(Arrays.asList("Portada"), textos(espana, R.id.NotPpal_Seccion));
		assertEquals(Arrays.asList(T5001), textos(espana, R.id.NotPpal_Titulo));
		assertEquals(Arrays.asList("Madrid amplía la zona de bajas emisiones a toda la ciudad", "El Congreso debate la reforma de su reglamento"),
				textos(espana, R.id.CELL_LISTADO_Titulo));
		// Las imágenes llegan del servidor con ImageLoader
		esperar(() -> conImagen(miEfe, R.id.NotPpal_Img, 1) && conImagen(miEfe, R.id.NotSeccion_Img, 5)
				&& conImagen(espana, R.id.NotPpal_Img, 1) && conImagen(espana, R.id.CELL_LISTADO_imagen, 2));

		// Refrescar pide otra vez la primera noticia de cada sección y rehace las páginas
		View progreso = portada.findViewById(R.id.progressBar);
		// The refresh builds a new adapter, so a change of adapter identity marks the end of the
		// reload.
		PagerAdapter antes = visor.getAdapter();
		portada.findViewById(R.id.BUSQUEDA_btnRefresh).performClick();
		assertEquals(View.VISIBLE, progreso.getVisibility());
		esperar(() -> visor.getAdapter() != antes);
		// The progress bar is hidden after the adapter is set; 100 ms lets that posted work run.
		pasaTiempo(100);
		assertEquals(View.GONE, progreso.getVisibility());
		assertEquals(1, visor.getCurrentItem());
		assertEquals(Arrays.asList(T5001), textos(pagina(visor, 1), R.id.NotPpal_Titulo));
		assertEquals(5, textos(pagina(visor, 1), R.id.NotSeccion_Seccion).size());

		// Sin servidor el refresco falla: se quita el indicador y se quedan las páginas que había
		PagerAdapter cargado = visor.getAdapter();
		servidorCaido();
		portada.findViewById(R.id.BUSQUEDA_btnRefresh).performClick();
		esperar(() -> progreso.getVisibility() == View.GONE);
		// A failed refresh must keep the very same adapter object, not an equal rebuild.
		assertSame(cargado, visor.getAdapter());
		assertEquals(Arrays.asList(T5001), textos(pagina(visor, 1), R.id.NotPpal_Titulo));
	}

	@Test
	public void pestañaVecinaCambiaDePortalYLaActualAbreSusSecciones() {
		PortadaActivity portada = arrancaHastaPortada();
		ViewPager visor = portada.findViewById(R.id.PORTADA_viewpagerPortales);
		View menu = portada.findViewById(R.id.PORTADA_listasecciones);

		// La pestaña vecina mueve el visor a su portal, con el color de cabecera del portal
		pestaña(portada, "España").performClick();
		// Lets the pager's scroll animation finish before the current item is read.
		pasaTiempo(1000);
		assertEquals(0, visor.getCurrentItem());
		assertEquals(Color.parseColor("#CC0000"), ((ControlBusqueda) portada.findViewById(R.id.controlbusqueda)).colorFondo);
		assertEquals(View.GONE, menu.getVisibility());

		// La pestaña actual abre el menú con las secciones del portal; el aspa lo cierra
		pestaña(portada, "España").performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(Arrays.asList("Portada", "Nacional", "Política"), seccionesDelMenu(portada));
		portada.findViewById(R.id.PORTADA_listasecciones_cerrar).performClick();
		// Closing leaves the menu INVISIBLE, unlike the initial GONE checked above.
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// Una sección del menú abre su lista
		Intent intent = abreSeccionDelMenu(portada, "España", "Nacional");
		assertEquals("102", intent.getStringExtra("idSeccion"));
		assertEquals("EFECOM-NACIONAL-ESP", intent.getStringExtra("buzon"));
		assertEquals("1", intent.getStringExtra("idPortal"));
		assertEquals("#CC0000", intent.getStringExtra("colorportal"));

		// Mi EFE lista sus secciones con el nombre del portal en lugar de "Portada"
		pestaña(portada, "Mi EFE").performClick();
		pasaTiempo(1000);
		assertEquals(1, visor.getCurrentItem());
		assertEquals(View.INVISIBLE, menu.getVisibility());
		pestaña(portada, "Mi EFE").performClick();
		assertEquals(Arrays.asList("España", "Mundo", "Nacional", "Deportes", "Economía", "Cultura"), seccionesDelMenu(portada));
	}

	// ------------------------------------------------------------------------------------------

	/** Las vistas con ese id bajo la raíz, en orden de recorrido. */
	private static List<View> vistas(View raiz, int id, List<View> r) {
		// Pre-order walk that includes the root itself, so the results follow layout order.
		if (raiz.getId() == id)
			r.add(raiz);
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++)
				vistas(((ViewGroup) raiz).getChildAt(i), id, r);
		return r;
	}

	private static List<String> textos(View raiz, int id) {
		List<String> r = new ArrayList<>();
		for (View v : vistas(raiz, id, new ArrayList<>()))
			r.add(((TextView) v).getText().toString());
		return r;
	}

	/** Hay tantas imágenes con ese id y todas tienen ya el mapa de bits descargado (no el recurso por defecto). */
	private static boolean conImagen(View raiz, int id, int cuantas) {
		// Downloaded images are BitmapDrawable. Any other drawable means the image is still
		// loading.
		List<View> imagenes = vistas(raiz, id, new ArrayList<>());
		for (View v : imagenes)
			if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable))
				return false;
		// Checked after the loop, so the count must match exactly even when every drawable is
		// already a bitmap.
		return imagenes.size() == cuantas;
	}
}
