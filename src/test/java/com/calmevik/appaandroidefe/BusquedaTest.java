package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Búsqueda desde la cabecera, escrita o por voz. Aquí están ayudas de MiEfeTest. */
public class BusquedaTest extends PruebaBase {

	/** Las 5 primeras de las 15 noticias de la edición 1 que dicen "año". */
	static final List<String> AÑO_ED1 = Arrays.asList("El Gobierno aprueba el plan de vivienda para jóvenes",
			"El paro baja en diciembre hasta su nivel más bajo en quince años", "Especial: cuarenta años de la agencia en internet",
			"La selección de balonmano se clasifica para los Juegos", "El líder suma su quinta victoria consecutiva");

	/** Abrir la caja, escribir y buscar; la lista trae 5 y cada tirón al final añade 5 más. */
	@Test
	public void buscaDesdeLaCabeceraYPagina() {
		PortadaActivity portada = arrancaHastaPortada();
		// The text is sent trimmed: "  año " becomes "año".
		ListadoActivity listado = abre(ListadoActivity.class, busca(portada, "  año "));
		assertEquals("año", listado.getIntent().getStringExtra("textoBuqueda"));
		// A search is not tied to any portal, so idPortal is "0".
		assertEquals("0", listado.getIntent().getStringExtra("idPortal"));
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(lista) == 5);
		assertEquals(AÑO_ED1, titulos(lista));
		assertEquals(Arrays.asList("Resultados de la búsqueda", "(5)"), textos(listado.findViewById(R.id.miga_pan_listado)));
		assertEquals(View.VISIBLE, listado.findViewById(R.id.BUSQUEDA_btnGuardaBusqueda).getVisibility());
		assertEquals("año", ((EditText) listado.findViewById(R.id.BUSQUEDA_txtBuscar)).getText().toString());

		// Each pull at the end of the list adds 5 more, 5 → 10 → 15, and the count in the
		// breadcrumb follows the number loaded.
		for (int total : new int[] { 10, 15 }) {
			tiraYEspera(lista, true);
			assertEquals(total, noticias(lista));
			assertEquals("(" + total + ")", textos(listado.findViewById(R.id.miga_pan_listado)).get(1));
		}
		assertEquals(AÑO_ED1, titulos(lista).subList(0, 5));
		// Later pages repeat none of the first five results.
		assertFalse(titulos(lista).subList(5, 15).stream().anyMatch(AÑO_ED1::contains));
	}

	/** Vacío, solo blancos y más de 50 letras se rechazan con su aviso; 50 justas se buscan. Sin reconocedor, la voz está apagada. */
	@Test
	public void textoVacioOLargoSeRechaza() {
		PortadaActivity portada = arrancaHastaPortada();
		// No recognizer is registered in this test, so the voice button is disabled.
		assertFalse(portada.findViewById(R.id.BUSQUEDA_btnBuscarVoz).isEnabled());
		// Drains the activities the start opened, so each check below sees only what that search
		// attempt opened.
		abiertas(portada);
		for (String[] caso : new String[][] { { "", "Escribe un texto para buscar" }, { "   ", "Escribe un texto para buscar" },
				{ "a".repeat(51), "La búsqueda no puede superar los 50 caracteres" } }) {
			ShadowToast.reset();
			escribeYBusca(portada, caso[0]);
			assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
			assertEquals(List.of(), abiertas(portada));
		}
		assertEquals("a".repeat(50), busca(portada, "a".repeat(50)).getStringExtra("textoBuqueda"));
	}

	/** La búsqueda va a la edición activa: en la 2 "plan de" es otra noticia; sin coincidencias o sin servidor, el aviso. */
	@Test
	public void buscaEnLaEdicionActivaYAvisaSinResultados() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = busca(portada, "plan de");
		ListadoActivity ed1 = abre(ListadoActivity.class, intent);
		esperar(() -> noticias(ed1.findViewById(R.id.lISTADO_listView)) == 1);
		assertEquals(Arrays.asList("El Gobierno aprueba el plan de vivienda para jóvenes"), titulos(ed1.findViewById(R.id.lISTADO_listView)));

		// The same intent is reused, so the different result comes only from the active edition
		// stored in preferences.
		ConfiguracionGeneral.Guardar_EDICION_ACTIVA_en_Preferences(portada, 2);
		ListadoActivity ed2 = abre(ListadoActivity.class, intent);
		esperar(() -> noticias(ed2.findViewById(R.id.lISTADO_listView)) == 1);
		assertEquals(Arrays.asList("Argentina presenta un plan de estabilización económica"), titulos(ed2.findViewById(R.id.lISTADO_listView)));

		ListadoActivity nada = abre(ListadoActivity.class, busca(ed2, "zzzz"));
		esperar(() -> nada.findViewById(R.id.LISTADO_noHayResultados).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, nada.findViewById(R.id.lISTADO_listView).getVisibility());
		assertEquals(Arrays.asList("Resultados de la búsqueda", "(0)"), textos(nada.findViewById(R.id.miga_pan_listado)));

		// With the server down the list shows the no-results view, the same as for a search with
		// no matches.
		servidorCaido();
		ListadoActivity caido = abre(ListadoActivity.class, intent);
		esperar(() -> caido.findViewById(R.id.LISTADO_noHayResultados).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, caido.findViewById(R.id.lISTADO_listView).getVisibility());
	}

	/** Por voz: el resultado del reconocedor llega a la cabecera por onActivityResult y busca su primera frase. */
	@Test
	public void buscaPorVoz() {
		ResolveInfo reconocedor = new ResolveInfo();
		reconocedor.activityInfo = new ActivityInfo();
		// A fake activity that resolves ACTION_RECOGNIZE_SPEECH has to be registered before the
		// portada opens; without it the voice button stays disabled.
		reconocedor.activityInfo.packageName = reconocedor.activityInfo.name = "voz.Reconocedor";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), reconocedor);
		PortadaActivity portada = arrancaHastaPortada();
		portada.findViewById(R.id.BUSQUEDA_btnMuestraBuscar).performClick();
		View voz = portada.findViewById(R.id.BUSQUEDA_btnBuscarVoz);
		assertTrue(voz.isEnabled());

		// Cancelado: no busca
		voz.performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(portada).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.intent.getAction());
		shadowOf(portada).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
		// A cancelled recognition opens no list.
		assertFalse(abiertas(portada).contains(ListadoActivity.class.getName()));

		voz.performClick();
		pedido = shadowOf(portada).getNextStartedActivityForResult();
		Intent oido = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("el gobierno", "el gobierno de")));
		shadowOf(portada).receiveResult(pedido.intent, Activity.RESULT_OK, oido);
		ListadoActivity listado = abre(ListadoActivity.class, esperaIntent(portada, ListadoActivity.class));
		assertEquals("el gobierno", listado.getIntent().getStringExtra("textoBuqueda"));
		esperar(() -> noticias(listado.findViewById(R.id.lISTADO_listView)) == 1);
	}

	// ------------------------------------------------------------------------------------------
	// Ayudas (también para MiEfeTest)
	// ------------------------------------------------------------------------------------------

	/** Abre (si está cerrada) la caja de búsqueda de la cabecera, escribe el texto y pulsa la lupa. */
	static void escribeYBusca(Activity actividad, String texto) {
		// The show button is clicked only while the box is hidden, so repeated searches from one
		// screen do not press it again.
		if (actividad.findViewById(R.id.BUSQUEDA_linear_txtBuscar).getVisibility() != View.VISIBLE)
			actividad.findViewById(R.id.BUSQUEDA_btnMuestraBuscar).performClick();
		assertEquals(View.VISIBLE, actividad.findViewById(R.id.BUSQUEDA_linear_txtBuscar).getVisibility());
		((EditText) actividad.findViewById(R.id.BUSQUEDA_txtBuscar)).setText(texto);
		actividad.findViewById(R.id.BUSQUEDA_btnBuscar).performClick();
	}

	/** Busca desde la cabecera y devuelve el Intent con que la app abre la lista. */
	static Intent busca(Activity actividad, String texto) {
		escribeYBusca(actividad, texto);
		return esperaIntent(actividad, ListadoActivity.class);
	}

	/** Las actividades que abrió desde la última vez (por nombre de clase o acción). */
	static List<String> abiertas(Activity actividad) {
		List<String> r = new ArrayList<>();
		for (Intent i; (i = shadowOf(actividad).getNextStartedActivity()) != null;)
			r.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		return r;
	}
}
