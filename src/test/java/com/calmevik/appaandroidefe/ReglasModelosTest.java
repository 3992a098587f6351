package com.calmevik.appaandroidefe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.accesodatos.LectorAsincrono;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.utiles.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reglas de los modelos y sus parseadores JSON en las que se apoyan las cargas: las respuestas
 * salen del servidor sustituto y se estropean a mano para recorrer los caminos de error. Cada
 * respuesta entra por donde la deja la app: AccesoDatos.onEjecucionCorrecta (lo que
 * LectorAsincrono entrega, "json||##código[||##sección]") o los Add* de BBDD_Manejador (lo que
 * LectorAsincrono cachea; un null ahí hace fallar la carga).
 */
public class ReglasModelosTest extends PruebaBase {

	private static final String JSON = "http://www.agencia-noticias.example/apps_android/JSON/";

	private Context ctx;
	private AccesoDatos datos;
	private BBDD_Manejador bbdd;

	@Before
	public void preparaDatos() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Both are singletons, so state carries over between entrega calls. That is why each
		// failure is checked by the previous value becoming null.
		datos = AccesoDatos.dameInstancia_AccesoDatos(ctx);
		bbdd = BBDD_Manejador.dameInstanciaBBDD(ctx);
	}

	/** Primera carga (código 1): config.aspx → ConfiguracionGeneral; sin una clave la carga falla. */
	@Test
	public void configuracionInicial_claveQueFaltaHaceFallarLaCarga() throws Exception {
		String config = pide(JSON + "config.aspx?geo=ES");
		// The code after "||##" chooses the parser. Code 1 is the initial configuration.
		assertEquals("OK", entrega(config + "||##1"));
		assertEquals(1, datos.getConfiguracionGral().getIdEdicionActiva());
		assertEquals(2, datos.getConfiguracionGral().getTamañoLetra());
		assertFalse(datos.getConfiguracionGral().isAlertas());

		// Sólo alertas == 1 activa las alertas (y con ello el registro GCM de la primera carga).
		JSONObject conAlertas = new JSONObject(config);
		conAlertas.getJSONArray("valoresDefecto").getJSONObject(0).put("alertas", 1);
		assertEquals("OK", entrega(conAlertas + "||##1"));
		assertTrue(datos.getConfiguracionGral().isAlertas());

		JSONObject sinLetra = new JSONObject(config);
		sinLetra.getJSONArray("valoresDefecto").getJSONObject(0).remove("sizeLetra");
		assertEquals("FALLO", entrega(sinLetra + "||##1"));
		// A failed parse sets the configuration to null. Callers must expect null after FALLO.
		assertNull("un parseo fallido no deja la configuración anterior", datos.getConfiguracionGral());

		// An empty valoresDefecto array also fails, so at least one entry is required.
		assertEquals("FALLO", entrega("{\"valoresDefecto\":[]}||##1"));
	}

	/** Códigos 10 y 13: el listado de una sección y sus caminos de error. */
	@Test
	public void listadoDeNoticias_seccionPaginasYErrores() throws Exception {
		String pagina1 = pide(JSON + "listado.aspx?szScreen=x&fmt=json&b=EFECOM-PORTADA-ESP&p=1");
		// The third field, 101, is the section id, and every news item in the list gets it.
		assertEquals("OK", entrega(pagina1 + "||##10||##101"));
		ArrayList<Noticias> lista = datos.getListaNoticias();
		assertEquals(5, lista.size());
		JSONArray delServidor = new JSONObject(pagina1).getJSONArray("listado").getJSONObject(0).getJSONArray("noticias");
		for (int i = 0; i < 5; i++) {
			assertEquals(delServidor.getJSONObject(i).getInt("id"), lista.get(i).getId_NoticiaMM());
			// ordenacion is the 0-based position in the server's array.
			assertEquals(i, lista.get(i).getOrdenacion());
			assertEquals(101, lista.get(i).getIdSeccion());
			assertEquals(delServidor.getJSONObject(i).getString("img"), lista.get(i).getImg_PREVIEW());
		}
		// The portals string from the server is split into a list of Integers.
		assertEquals(Arrays.asList(1, 4), lista.get(1).getListaPortales());	// "1,4" de la 5013

		// Noticia sin foto (5004): img "" no la saca del listado.
		String politica = pide(JSON + "listado.aspx?szScreen=x&fmt=json&b=EFECOM-POLITICA-ESP&p=1");
		assertEquals("OK", entrega(politica + "||##10||##103"));
		assertEquals(3, datos.getListaNoticias().size());
		assertEquals("", datos.getListaNoticias().get(1).getImg_PREVIEW());

		// La misma respuesta sin sección (el tercer campo) no vale para el código 10, sí para la búsqueda.
		assertEquals("FALLO", entrega(pagina1 + "||##10"));
		assertEquals("OK", entrega(pagina1 + "||##13"));

		// Pasada la última página: lista vacía, que cuenta como carga correcta.
		String vacia = pide(JSON + "listado.aspx?szScreen=x&fmt=json&b=EFECOM-PORTADA-ESP&p=9");
		// An empty list counts as OK, so running past the last page is not reported as a failure.
		assertEquals("OK", entrega(vacia + "||##10||##101"));
		assertTrue(datos.getListaNoticias().isEmpty());

		// Una noticia sin "img" tira la lista entera.
		JSONObject sinImg = new JSONObject(pagina1);
		// img "" is accepted but a missing img is not: the key has to be present, whatever its
		// content.
		sinImg.getJSONArray("listado").getJSONObject(0).getJSONArray("noticias").getJSONObject(2).remove("img");
		assertEquals("FALLO", entrega(sinImg + "||##10||##101"));
		assertNull(datos.getListaNoticias());

		// Un detalle no es un listado.
		String detalle = pide(JSON + "detalle.aspx?szScreen=x&id=5001&idseccion=101&idedicion=1");
		// A detail response sent with code 10 is rejected.
		assertEquals("FALLO", entrega(detalle + "||##10||##101"));
	}

	/** Código 12: el detalle con fotos, vídeo y sin foto; un listado no es un detalle. */
	@Test
	public void detalleDeNoticia_fotosVideosYErrores() throws Exception {
		String detalle = pide(JSON + "detalle.aspx?szScreen=x&id=5001&idseccion=101&idedicion=1");
		assertEquals("OK", entrega(detalle + "||##12"));
		Noticias n = datos.getNoticia();
		JSONObject delServidor = new JSONObject(detalle).getJSONArray("noticia").getJSONObject(0);
		assertEquals(5001, n.getId_NoticiaMM());
		assertEquals(delServidor.getString("url"), n.getUrl());
		assertEquals(2, n.getListaFotos().size());
		assertEquals(1, n.getListaTextos().size());
		assertEquals(1, n.getListaVideos().size());
		assertEquals(delServidor.getJSONArray("videos").getJSONObject(0).getString("url"), n.getListaVideos().get(0).getUrlVideo());
		// La primera foto da la imagen de la noticia.
		assertEquals(delServidor.getJSONArray("fotos").getJSONObject(0).getString("img_GR"), n.getImg_GRANDE());

		String sinFoto = pide(JSON + "detalle.aspx?szScreen=x&id=5004&idseccion=103&idedicion=1");
		assertEquals("OK", entrega(sinFoto + "||##12"));
		assertTrue(datos.getNoticia().getListaFotos().isEmpty());
		assertNull(datos.getNoticia().getImg_GRANDE());

		// Un vídeo sin url se salta; una foto sin img_GR tira el detalle.
		JSONObject videoSinUrl = new JSONObject(detalle);
		// The two fields are treated differently: a video missing its url is dropped and the load
		// still succeeds, while a photo missing img_GR fails the whole detail.
		videoSinUrl.getJSONArray("noticia").getJSONObject(0).getJSONArray("videos").getJSONObject(0).remove("url");
		assertEquals("OK", entrega(videoSinUrl + "||##12"));
		assertTrue(datos.getNoticia().getListaVideos().isEmpty());
		JSONObject fotoSinGrande = new JSONObject(detalle);
		fotoSinGrande.getJSONArray("noticia").getJSONObject(0).getJSONArray("fotos").getJSONObject(1).remove("img_GR");
		assertEquals("FALLO", entrega(fotoSinGrande + "||##12"));
		assertNull(datos.getNoticia());

		String listado = pide(JSON + "listado.aspx?szScreen=x&fmt=json&b=EFECOM-PORTADA-ESP&p=1");
		assertEquals("FALLO", entrega(listado + "||##12"));
	}

	/**
	 * Códigos 1, 9 y 14: portales, secciones, Mi EFE y primeras noticias van a la caché;
	 * una respuesta mala devuelve null (la carga falla) y deja lo cacheado como estaba.
	 */
	@Test
	public void cache_respuestaMalaFallaYNoBorraLoAnterior() throws Exception {
		String portales = pide(JSON + "Portales.aspx?szScreen=x&idEdicion=0");
		// A non-null return means success. null makes the caller's load fail.
		assertNotNull(bbdd.AddPortalesTodos(portales));
		// One response fills two editions: 6 portals for edition 1 and 3 for edition 2.
		assertEquals(6, bbdd.damePortalesCacheadosByEdicion(1, false, false).size());
		assertEquals(3, bbdd.damePortalesCacheadosByEdicion(2, false, false).size());
		JSONObject portalSinEdicion = new JSONObject(portales);
		portalSinEdicion.getJSONArray("Portales").getJSONObject(3).remove("idEdicion");
		assertNull(bbdd.AddPortalesTodos(portalSinEdicion.toString()));
		// Still 6, because a rejected response does not clear what was cached.
		assertEquals(6, bbdd.damePortalesCacheadosByEdicion(1, false, false).size());

		String secciones = pide(JSON + "Secciones.aspx?szScreen=x&idEdicion=1");
		assertNotNull(bbdd.AddSeccionesTodas(secciones));
		assertEquals("EFECOM-PORTADA-ESP", bbdd.dameSeccion(101).getBuzon());
		assertEquals(1, bbdd.dameSeccion(101).getIdPortal());
		JSONObject seccionSinBuzon = new JSONObject(secciones);
		seccionSinBuzon.getJSONArray("PortalSecciones").getJSONObject(1).getJSONArray("secciones").getJSONObject(0).remove("buzon");
		assertNull(bbdd.AddSeccionesTodas(seccionSinBuzon.toString()));
		// Unlike AddEdiciones, an empty section list counts as a failure.
		assertNull("sin secciones tampoco se cachea", bbdd.AddSeccionesTodas("{\"PortalSecciones\":[]}"));
		assertEquals("EFECOM-MUNDO-ESP", bbdd.dameSeccion(201).getBuzon());

		String miEfe = pide(JSON + "configportada.aspx");
		assertNotNull(bbdd.AddConfiguracionPortadas(miEfe, 1));
		assertEquals(6, bbdd.dameConfiguracionPortada_MiEFE_Cacheada(1).size());
		assertEquals(101, bbdd.dameConfiguracionPortada_MiEFE_Cacheada(1).get(0).getIdSeccion());	// orden 5, el primero
		// Refrescar Mi EFE de una edición conserva las búsquedas guardadas (edición 0).
		assertTrue(bbdd.AddBusquedaPortada("vivienda", "Vivienda"));
		assertNotNull(bbdd.AddConfiguracionPortadas(miEfe, 1));
		assertEquals(1, bbdd.dameConfiguracionPortada_MiEFE_Cacheada(0).size());
		JSONObject sinOrden = new JSONObject(miEfe);
		sinOrden.getJSONArray("seccionesPortada").getJSONObject(0).remove("orden");
		assertNull(bbdd.AddConfiguracionPortadas(sinOrden.toString(), 1));
		// The 3 entries for edition 2 survive the failed refresh of edition 1.
		assertEquals(3, bbdd.dameConfiguracionPortada_MiEFE_Cacheada(2).size());

		// Código 9: la primera noticia de cada sección.
		assertNotNull(bbdd.AddPrimeraNoticiaSecciones(secciones));
		assertEquals(5001, bbdd.dameNoticiasCacheadasBySeccion("101", 1).get(0).getId_NoticiaMM());
		JSONObject sinImagen = new JSONObject(secciones);
		sinImagen.getJSONArray("PortalSecciones").getJSONObject(2).getJSONArray("secciones").getJSONObject(0).remove("imgNMM");
		assertNull(bbdd.AddPrimeraNoticiaSecciones(sinImagen.toString()));
		// Still 5001 after the rejected response.
		assertEquals(5001, bbdd.dameNoticiasCacheadasBySeccion("101", 1).get(0).getId_NoticiaMM());

		// Código 11: la portada con sus noticias no deja cursores abiertos (Robolectric sigue cada CloseGuard).
		assertNotNull(bbdd.AddConfiguracionPortadasConNoticias(pide(JSON + "portadasecciones.aspx?szScreen=x&ids=101,201,301")));
		// CloseGuard errors accumulate across the whole run. Filtering by method name counts only
		// the cursors left open by this call.
		assertFalse(ShadowCloseGuard.getErrors().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getMethodName().equals("AddConfiguracionPortadasConNoticias"))));
	}

	/** Un error dentro del lector llega como fallo, no como éxito con null: una sección que no es un número (código 10). */
	@Test
	public void lector_unErrorLlegaComoFallo() {
		String[] oido = { "NADA" };
		new LectorAsincrono(new LectorAsincrono.interfaceOyenteLector() {
			@Override public void onEjecucionCorrecta(String valores) { oido[0] = "OK " + valores; }
			@Override public void onFalloEjecucion() { oido[0] = "FALLO"; }
		}, ctx).execute("10", "x", "EFECOM-PORTADA-ESP", "1");
		// execute runs asynchronously, so this polls until one of the two callbacks has fired.
		esperar(() -> !oido[0].equals("NADA"));
		assertEquals("FALLO", oido[0]);
	}

	/** El listado de ediciones (Ediciones.aspx) que alimenta la lista de Ajustes. */
	@Test
	public void ediciones_parseoYCache() throws Exception {
		String ediciones = pide(JSON + "Ediciones.aspx");
		// On success it returns the same JSON it received.
		assertEquals(ediciones, bbdd.AddEdiciones(ediciones));
		ArrayList<Ediciones> cacheadas = bbdd.dameEdicionesCacheadas();
		assertEquals(2, cacheadas.size());
		assertEquals(1, cacheadas.get(0).getId_Edicion());
		assertEquals("España", cacheadas.get(0).getNombreEdicion());
		assertEquals("América", cacheadas.get(1).getNombreEdicion());

		// JSON malo, nulo o vacío: null y la caché sigue con las dos ediciones.
		JSONObject sinNombre = new JSONObject(ediciones);
		sinNombre.getJSONArray("Ediciones").getJSONObject(1).remove("edicion");
		// This includes "" and null. None of these may clear the two cached editions.
		for (String malo : new String[] { sinNombre.toString(), "No encontrado", "", null }) {
			assertNull(malo, bbdd.AddEdiciones(malo));
			assertEquals(malo, 2, bbdd.dameEdicionesCacheadas().size());
		}
		// Una lista vacía sí es válida: reemplaza la caché por nada.
		assertNotNull(bbdd.AddEdiciones("{\"Ediciones\":[]}"));
		assertTrue(bbdd.dameEdicionesCacheadas().isEmpty());
	}

	/**
	 * Los llamadores (Splash, Detalle, ObjetosDetalle, MensajesGcm) hacen Integer.parseInt justo
	 * después de isIntegerParseInt: ha de aceptar exactamente lo que parseInt acepta.
	 */
	@Test
	public void enteroSoloSiParseIntLoAcepta() {
		for (String si : new String[] { "5001", "-3", "+7", "0", "2147483647" })
			assertTrue(si, StringUtils.isIntegerParseInt(si));
		// Each of these would make parseInt throw: surrounding spaces, letters, decimals, a bare
		// sign, null, or a value above 2147483647. "+7" above is accepted because parseInt accepts
		// a leading plus.
		for (String no : new String[] { "", " 5", "5 ", "12a", "99999999999", "2147483648", "1.5", "-", null })
			assertFalse(String.valueOf(no), StringUtils.isIntegerParseInt(no));
	}

	// ---------------------------------------------------------------- ayudas

	/** Entrega la respuesta a AccesoDatos como lo hace LectorAsincrono y dice qué oyó el oyente. */
	private String entrega(String respuesta) {
		String[] oido = { "NADA" };
		// The result is read right after onEjecucionCorrecta returns, so "NADA" means the listener
		// was not called synchronously.
		datos.add_Oyente(new AccesoDatos.interfaceOyente_AccesoDatos() {
			@Override public void on_CargaDatos_OK() { oido[0] = "OK"; }
			@Override public void on_FalloCargaDatos() { oido[0] = "FALLO"; }
		});
		datos.onEjecucionCorrecta(respuesta);
		return oido[0];
	}

	/** Descarga una respuesta del servidor sustituto (por el proxy de la JVM). */
	private static String pide(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// On a non-200 response the error body is read, so an error page can be handed to the
		// parsers as a bad response.
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			// Decoded as UTF-8, so names such as "España" compare equal.
			return b.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
