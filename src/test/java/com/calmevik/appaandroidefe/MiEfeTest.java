package com.calmevik.appaandroidefe;

import static com.calmevik.appaandroidefe.BusquedaTest.abiertas;
import static com.calmevik.appaandroidefe.BusquedaTest.busca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Secciones;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Mi EFE: guardar una búsqueda, configurarlo y arrastrar sus celdas. */
public class MiEfeTest extends PruebaBase {

	/** Guardar la búsqueda con un título; al volver, Mi EFE tiene su celda, que repite la búsqueda. */
	@Test
	public void guardaLaBusquedaYApareceEnMiEfe() {
		PortadaActivity portada = arrancaHastaPortada();
		ListadoActivity listado = abre(ListadoActivity.class, busca(portada, "año"));
		esperar(() -> noticias(listado.findViewById(R.id.lISTADO_listView)) == 5);
		// Waits for the 5 results before saving, so the search has finished loading.
		AlertDialog dialogo = pideGuardar(listado);
		((EditText) dialogo.findViewById(R.id.CONFIRMARGUARDARBUSQUEDA_txt)).setText("Aniversarios");
		pulsa(dialogo, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Búsqueda guardada en Mi EFE", ShadowToast.getTextOfLatestToast());

		// Back from the list opens a new PortadaActivity, which reads Mi EFE again from the
		// database.
		PortadaActivity vuelta = abre(PortadaActivity.class, atras(listado, PortadaActivity.class));
		assertEquals(Arrays.asList("Mundo", "Nacional", "Deportes", "Economía", "Cultura", "Aniversarios"), celdas(vuelta));
		celda(vuelta, "Aniversarios").performClick();
		Intent repite = esperaIntent(vuelta, ListadoActivity.class);
		assertEquals("año", repite.getStringExtra("textoBuqueda"));
		ListadoActivity otra = abre(ListadoActivity.class, repite);
		esperar(() -> noticias(otra.findViewById(R.id.lISTADO_listView)) == 5);
	}

	/** El título vacío toma el texto, el largo se corta a 20; Cancelar no guarda; sin texto no pregunta. */
	@Test
	public void tituloDeLaBusquedaGuardadaYCancelar() {
		PortadaActivity portada = arrancaHastaPortada();
		ListadoActivity listado = abre(ListadoActivity.class, busca(portada, "gobierno"));
		// An empty title stores the search text as the name.
		pulsa(pideGuardar(listado), DialogInterface.BUTTON_POSITIVE);
		AlertDialog largo = pideGuardar(listado);
		((EditText) largo.findViewById(R.id.CONFIRMARGUARDARBUSQUEDA_txt)).setText("  Política del Gobierno central  ");
		pulsa(largo, DialogInterface.BUTTON_POSITIVE);
		// Cancel saves nothing, so only two searches are stored below.
		pulsa(pideGuardar(listado), DialogInterface.BUTTON_NEGATIVE);
		List<String> guardadas = new ArrayList<>();
		for (Secciones s : BBDD_Manejador.dameInstanciaBBDD(listado).dameBusquedasCacheadas())
			guardadas.add(s.getNombreSeccion() + "=" + s.getBuzon());
		assertEquals(Arrays.asList("gobierno=gobierno", "Política del Gobiern=gobierno"), guardadas);

		// Keep the last dialog, so the identity check below proves that no new dialog was shown.
		AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) listado.findViewById(R.id.BUSQUEDA_txtBuscar)).setText("  ");
		listado.findViewById(R.id.BUSQUEDA_btnGuardaBusqueda).performClick();
		assertEquals("Escribe un texto para buscar", ShadowToast.getTextOfLatestToast());
		// The same object means that a blank search text only shows a toast and never asks for a
		// title.
		assertTrue(ultimo == ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Desde la celda "añadir" se añade Europa y se quita Nacional; al volver, Mi EFE lo muestra. */
	@Test
	public void configuraMiEfeDesdeLaCeldaAñadir() {
		PortadaActivity portada = arrancaHastaPortada();
		abiertas(portada);
		pagina(portada).findViewById(R.id.Btn_add_miefe).performClick();
		Intent intent = esperaIntent(portada, ConfiguracionPortadasActivity.class);
		assertEquals("miefe", intent.getStringExtra("origen"));
		// Opening the configuration finishes the front page; the return below goes through a new
		// one.
		assertTrue(portada.isFinishing());
		ConfiguracionPortadasActivity config = abre(ConfiguracionPortadasActivity.class, intent);
		assertTrue(marcada(config, "Nacional"));
		assertFalse(marcada(config, "Europa"));

		pulsaCasilla(config, "Europa");
		assertEquals("Sección añadida a Mi EFE", ShadowToast.getTextOfLatestToast());
		pulsaCasilla(config, "Nacional");
		assertEquals("Sección eliminada de Mi EFE", ShadowToast.getTextOfLatestToast());
		assertTrue(marcada(config, "Europa"));
		assertFalse(marcada(config, "Nacional"));

		PortadaActivity vuelta = abre(PortadaActivity.class, atras(config, PortadaActivity.class));
		assertEquals(Arrays.asList("Mundo", "Deportes", "Economía", "Cultura", "Europa"), celdas(vuelta));
	}

	/** La casilla de un portal pone o quita todas sus secciones; sin portales en la navegación, la última sección no se quita. */
	@Test
	public void portalesEnteros() {
		PortadaActivity portada = arrancaHastaPortada();
		ConfiguracionPortadasActivity config = abre(ConfiguracionPortadasActivity.class,
				menuCabecera(portada, R.id.MENU_FANTASMA_configuracion_miefe, ConfiguracionPortadasActivity.class));
		casillaPortal(config, "Deportes").performClick();
		assertTrue(marcada(config, "Fútbol"));
		// Mundo tiene una de dos: la primera pulsación las pone todas, la segunda las quita
		casillaPortal(config, "Mundo").performClick();
		assertTrue(marcada(config, "Europa"));
		casillaPortal(config, "Mundo").performClick();
		assertFalse(marcada(config, "Europa"));
		assertFalse(casillaPortal(config, "Mundo").isChecked());
		PortadaActivity vuelta = abre(PortadaActivity.class, atras(config, PortadaActivity.class));
		assertEquals(Arrays.asList("Nacional", "Deportes", "Economía", "Cultura", "Fútbol"), celdas(vuelta));

		// Sin portales en la navegación y con dos secciones, la segunda no se deja quitar
		BBDD_Manejador bbdd = BBDD_Manejador.dameInstanciaBBDD(vuelta);
		// Leaves Mi EFE with two sections, Nacional and Fútbol, so the first removal below is
		// allowed and the second would leave it empty.
		for (int seccion : new int[] { 101, 301, 401, 501 })
			bbdd.DeleteSeccionMIEfe(seccion);
		// Every portal is taken out of navigation, so Mi EFE is the only content left.
		for (int portal : new int[] { 1, 2, 3, 4, 5, 9000 })
			bbdd.updateVisualizacionPortalesEnNavegacion(portal, 1, false);
		// A plain intent, without the "origen" extra the "añadir" cell puts in.
		ConfiguracionPortadasActivity sinPestañas = abre(ConfiguracionPortadasActivity.class, new Intent(vuelta, ConfiguracionPortadasActivity.class));
		pulsaCasilla(sinPestañas, "Nacional");
		assertEquals("Sección eliminada de Mi EFE", ShadowToast.getTextOfLatestToast());
		pulsaCasilla(sinPestañas, "Fútbol");
		assertEquals("No puedes dejar la aplicación sin contenido: mantén al menos una sección en Mi EFE o un portal en la navegación",
				ShadowToast.getTextOfLatestToast());
		assertTrue(marcada(sinPestañas, "Fútbol"));
		// The refused removal must not reach the database: one row remains.
		assertEquals(1, bbdd.dameConfiguracionPortada_MiEFE_Cacheada(1).size());
	}

	/** Arrastrar Mundo sobre Nacional los cambia de sitio y de orden; arrastrar Deportes a la papelera lo quita. */
	@Test
	public void arrastraParaReordenarYBorrar() {
		PortadaActivity portada = arrancaHastaPortada();
		arrastra(portada, celda(portada, "Mundo"), contenedor(celda(portada, "Nacional")));
		assertEquals(Arrays.asList("Nacional", "Mundo", "Deportes", "Economía", "Cultura"), celdas(portada));
		// The long press hid the cell; after the drop it must be visible again.
		assertEquals(View.VISIBLE, celda(portada, "Mundo").getVisibility());
		// Orders go in steps of 5, with the featured section at 5. After the swap, Nacional is
		// first at 10 and Mundo second at 15.
		assertEquals(15, orden(portada, 201));
		assertEquals(10, orden(portada, 102));

		abiertas(portada);
		arrastra(portada, celda(portada, "Deportes"), portada.findViewById(R.id.ll_DragdropCapaEliminar));
		// Dropping on the bin finishes the front page and opens a new one, which shows the result.
		assertTrue(portada.isFinishing());
		PortadaActivity otra = abre(PortadaActivity.class, esperaIntent(portada, PortadaActivity.class));
		assertEquals(Arrays.asList("Nacional", "Mundo", "Economía", "Cultura"), celdas(otra));
	}

	/** Soltar sobre la destacada cambia los órdenes y recarga la portada con la otra destacada. */
	@Test
	public void arrastraSobreLaDestacada() {
		PortadaActivity portada = arrancaHastaPortada();
		abiertas(portada);
		arrastra(portada, celda(portada, "Mundo"), contenedor(pagina(portada).findViewById(R.id.Portada_rl_NotPpal)));
		// The dragged section takes the featured order of 5, and the old featured one (101) moves
		// to 10.
		assertEquals(5, orden(portada, 201));
		assertEquals(10, orden(portada, 101));
		PortadaActivity otra = abre(PortadaActivity.class, esperaIntent(portada, PortadaActivity.class));
		assertEquals("Mundo", ((TextView) pagina(otra).findViewById(R.id.NotPpal_Seccion)).getText().toString());
		assertEquals(Arrays.asList("España", "Nacional", "Deportes", "Economía", "Cultura"), celdas(otra));
	}

	// ------------------------------------------------------------------------------------------

	/** Pulsa guardar búsqueda en la cabecera y devuelve el diálogo de confirmación. */
	private static AlertDialog pideGuardar(Activity actividad) {
		actividad.findViewById(R.id.BUSQUEDA_btnGuardaBusqueda).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void pulsa(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		// Lets the work posted by the button, such as the toast or the save, run before the test
		// checks it.
		pasaTiempo(10);
	}

	/** La tecla Atrás, y lo que la app abre con ella. */
	static Intent atras(Activity actividad, Class<? extends Activity> destino) {
		teclaAtras(actividad);
		return esperaIntent(actividad, destino);
	}

	/** La página Mi EFE del visor de portales (la única con capa de borrado). */
	static View pagina(PortadaActivity portada) {
		ViewGroup visor = portada.findViewById(R.id.PORTADA_viewpagerPortales);
		for (int i = 0; i < visor.getChildCount(); i++)
			if (visor.getChildAt(i).findViewById(R.id.ll_DragdropCapaEliminar) != null)
				return visor.getChildAt(i);
		throw new AssertionError("no está la página Mi EFE");
	}

	private static List<View> celdasMiEfe(PortadaActivity portada) {
		List<View> r = new ArrayList<>();
		for (View v : todas(pagina(portada)))
			if (v.getId() == R.id.Portada_rl_NotSeccion)
				r.add(v);
		return r;
	}

	/** Las etiquetas de las celdas de Mi EFE bajo la destacada, en orden. */
	static List<String> celdas(PortadaActivity portada) {
		List<String> r = new ArrayList<>();
		for (View c : celdasMiEfe(portada))
			r.add(((TextView) c.findViewById(R.id.NotSeccion_Seccion)).getText().toString());
		return r;
	}

	static View celda(PortadaActivity portada, String etiqueta) {
		assertTrue(etiqueta, celdas(portada).contains(etiqueta));
		// celdas and celdasMiEfe walk the same tree in the same order, so the index of the label
		// is the index of the cell.
		return celdasMiEfe(portada).get(celdas(portada).indexOf(etiqueta));
	}

	private static View contenedor(View celda) {
		// The drop target is the cell's container, which must be one of the views with a drag
		// listener (checked in arrastra).
		return (View) celda.getParent();
	}

	private static int orden(Activity a, int idSeccion) {
		for (ConfiguracionPortadas c : BBDD_Manejador.dameInstanciaBBDD(a).dameConfiguracionPortada_MiEFE_Cacheada(1))
			if (c.getIdSeccion() == idSeccion)
				return c.getOrden();
		// -1 when the section is not in the cached configuration for 1.
		return -1;
	}

	/** El oyente de arrastre puesto en la vista (View no lo expone). */
	private static View.OnDragListener oyente(View v) {
		// Reads the framework's private listener holder, so this depends on those private field
		// names.
		Object li = leeCampo(View.class, v, "mListenerInfo");
		return (View.OnDragListener) leeCampo(li.getClass(), li, "mOnDragListener");
	}

	private static DragEvent evento(int accion, View arrastrada) {
		// The local state carries the dragged view, as startDrag would.
		return DragEventBuilder.newBuilder().setAction(accion).setLocalState(arrastrada).build();
	}

	/** Como Android: pulsación larga, STARTED a todos los oyentes de la página, ENTERED y DROP al destino, ENDED a todos. */
	private static void arrastra(PortadaActivity portada, View celda, View destino) {
		List<View> conOyente = new ArrayList<>();
		for (View v : todas(pagina(portada)))
			if (v.getId() == R.id.ll_Dragdrop || v.getId() == R.id.ll_DragdropCapaEliminar)
				conOyente.add(v);
		assertTrue(conOyente.contains(destino));
		// The long press must be consumed, and it hides the cell as the drag begins.
		assertTrue(celda.performLongClick());
		assertEquals(View.INVISIBLE, celda.getVisibility());
		for (View v : conOyente)
			oyente(v).onDrag(v, evento(DragEvent.ACTION_DRAG_STARTED, celda));
		oyente(destino).onDrag(destino, evento(DragEvent.ACTION_DRAG_ENTERED, celda));
		oyente(destino).onDrag(destino, evento(DragEvent.ACTION_DROP, celda));
		for (View v : conOyente)
			oyente(v).onDrag(v, evento(DragEvent.ACTION_DRAG_ENDED, celda));
		// Lets the work posted by the drop handlers run.
		pasaTiempo(10);
	}

	/** La casilla (mosaico) de la sección con ese nombre en la configuración de Mi EFE. */
	private static ViewGroup casilla(ConfiguracionPortadasActivity config, String seccion) {
		for (View v : todas(config.findViewById(R.id.CONFIGURACIONPORTADAS_linearcontenedor)))
			if (v.getTag() instanceof Boolean && ((TextView) v.findViewById(R.id.CONF_MIEFE_titulo)).getText().toString().equals(seccion))
				return (ViewGroup) v;
		throw new AssertionError("no hay casilla " + seccion);
	}

	/** Pulsa la casilla y deja terminar su animación de giro. */
	private static void pulsaCasilla(ConfiguracionPortadasActivity config, String seccion) {
		casilla(config, seccion).performClick();
		// 3000 ms covers the flip animation, and the toast and state change that follow it.
		pasaTiempo(3000);
	}

	/** Marcada: su etiqueta y el icono de "sí" (el tercer hijo de objeto_configuracion_miefe) visible. */
	private static boolean marcada(ConfiguracionPortadasActivity config, String seccion) {
		ViewGroup c = casilla(config, seccion);
		// Child 2 is the "yes" icon and child 3 the "no" icon; exactly one is visible, and the tag
		// agrees with them.
		boolean ok = c.getChildAt(2).getVisibility() == View.VISIBLE;
		assertEquals(ok, c.getChildAt(3).getVisibility() != View.VISIBLE);
		assertEquals(ok, c.getTag());
		return ok;
	}

	/** La casilla del portal: la CheckBox de la franja con su nombre. */
	private static CheckBox casillaPortal(ConfiguracionPortadasActivity config, String portal) {
		for (View v : todas(config.findViewById(R.id.CONFIGURACIONPORTADAS_linearcontenedor)))
			if (v instanceof CheckBox && ((TextView) ((ViewGroup) v.getParent()).getChildAt(1)).getText().toString().equals(portal))
				return (CheckBox) v;
		throw new AssertionError("no hay portal " + portal);
	}
}
