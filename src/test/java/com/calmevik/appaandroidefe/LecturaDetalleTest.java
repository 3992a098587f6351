/*
 * Tests for the news detail screen under Robolectric. Each test boots to the cover with
 * arrancaHastaPortada, captures the Intent the app starts with esperaIntent, launches it with abre
 * and polls with esperar until the asynchronous load shows before asserting. Titles, the España
 * list and page and menu helpers come from LecturaListadoTest. The private helpers at the end read
 * view state: a text, font sizes in sp, the image matrix scale and the indicator's current page.
 * servidorCaido is always called after a first online open, so the later opens can only succeed
 * from the SQLite cache that open filled.
 */
package com.calmevik.appaandroidefe;

import static com.calmevik.appaandroidefe.LecturaListadoTest.PORTADA_ESP;
import static com.calmevik.appaandroidefe.LecturaListadoTest.T5001;
import static com.calmevik.appaandroidefe.LecturaListadoTest.T5013;
import static com.calmevik.appaandroidefe.LecturaListadoTest.abreSeccionDelMenu;
import static com.calmevik.appaandroidefe.LecturaListadoTest.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;
import com.calmevik.appaandroidefe.utiles.viewpagerindicator.LinePageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Detalle de una noticia con sus flechas y su miga de pan, el tamaño de letra de sus textos,
 * fotos y vídeo, compartir y el detalle sin servidor (caché).
 */
public class LecturaDetalleTest extends PruebaBase {

	/**
	 * Summary of story 5001. The online detail text must start with it followed by a blank line,
	 * and the cached copy must still start with it.
	 */
	private static final String GUIA_5001 = "El Consejo de Ministros da luz verde a ayudas al alquiler para menores de 35 años en toda España.";

	@Test
	public void detalleDesdeLaListaConFlechasYMigaDePan() {
		PortadaActivity portada = arrancaHastaPortada();
		ListadoActivity listado = abre(ListadoActivity.class, abreSeccionDelMenu(portada, "Mi EFE", "España"));
		PullToRefreshListView lista = listado.findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(lista) == 5);
		ListView lv = lista.getRefreshableView();
		// performItemClick needs the row view, and getChildAt counts only attached children, so
		// adapter position 1 minus the first visible position gives the child index.
		lv.performItemClick(lv.getChildAt(1 - lv.getFirstVisiblePosition()), 1, lv.getItemIdAtPosition(1));
		Intent intent = esperaIntent(listado, DetalleActivity.class);
		// The detail receives every listed id in order. From 5001, the last id, there is no left
		// arrow and the right arrow goes to 5013, one index back, so the arrows walk this list
		// backwards.
		assertEquals(Arrays.asList(5008, 5022, 5005, 5013, 5001), intent.getIntegerArrayListExtra("listaids"));

		DetalleActivity detalle = abre(DetalleActivity.class, intent);
		esperaTitulo(detalle, T5001);
		assertTrue(texto(detalle, R.id.DETALLE_lbltexto).startsWith(GUIA_5001 + "\n\nSegún han explicado"));
		// The loaded story object keeps date, time and summary as raw strings, as the server sends
		// them.
		assertEquals(Arrays.asList("20240115", "09:30", GUIA_5001), Arrays.asList(detalle.NOTICIA.getFecha(), detalle.NOTICIA.getHora(), detalle.NOTICIA.getGuia()));
		// Tira de medios: dos fotos y un vídeo
		assertEquals(3, ((ViewPager) detalle.findViewById(R.id.DETALLE_view_pager)).getAdapter().getCount());
		// La primera de la lista: solo hay siguiente (flecha derecha)
		assertEquals(View.GONE, detalle.findViewById(R.id.DETALLE_flechaizquierda).getVisibility());
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.DETALLE_flechaderecha).getVisibility());

		// Moving between stories starts a new DetalleActivity and finishes the current one, so
		// detail screens do not pile up.
		detalle.findViewById(R.id.DETALLE_flechaderecha).performClick();
		Intent siguiente = esperaIntent(detalle, DetalleActivity.class);
		assertEquals("5013", siguiente.getStringExtra("idNoticia"));
		assertTrue(detalle.isFinishing());
		DetalleActivity segunda = abre(DetalleActivity.class, siguiente);
		esperaTitulo(segunda, T5013);
		assertEquals(View.VISIBLE, segunda.findViewById(R.id.DETALLE_flechaizquierda).getVisibility());
		assertEquals(View.VISIBLE, segunda.findViewById(R.id.DETALLE_flechaderecha).getVisibility());
		segunda.findViewById(R.id.DETALLE_flechaizquierda).performClick();
		assertEquals("5001", esperaIntent(segunda, DetalleActivity.class).getStringExtra("idNoticia"));

		// La miga de pan "portal > sección" se ve encima de la caja de fotos y un dedo en la sección vuelve a su lista
		ViewGroup miga = segunda.findViewById(R.id.miga_pan);
		assertEquals(Arrays.asList("España >", "Portada"), textos(miga));
		// Both positions are window coordinates. The breadcrumb's bottom edge must lie at or above
		// the photo box's top, and isShown plus a non-zero height rule out a pass on views that
		// were never laid out.
		int[] enMiga = new int[2], enFotos = new int[2];
		miga.getLocationInWindow(enMiga);
		View fotos = segunda.findViewById(R.id.DETALLE_contenedorlistafotos);
		fotos.getLocationInWindow(enFotos);
		assertTrue(fotos.isShown() && miga.getHeight() > 0 && enMiga[1] + miga.getHeight() <= enFotos[1]);
		// Child 1 is the section label, the second text in the breadcrumb.
		toca(miga.getChildAt(1));
		Intent alListado = esperaIntent(segunda, ListadoActivity.class);
		// CLEAR_TOP brings back the existing list instead of stacking another one on top of the
		// detail.
		assertTrue((alListado.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		PullToRefreshListView otraVez = abre(ListadoActivity.class, alListado).findViewById(R.id.lISTADO_listView);
		esperar(() -> noticias(otraVez) == 5);
		assertEquals(PORTADA_ESP, titulos(otraVez));
	}

	@Test
	public void losTextosSiguenElTamañoDeLetra() {
		PortadaActivity portada = arrancaHastaPortada();
		Intent intent = detalleDeLaPrincipal(portada);
		float[] normal = tamaños(abre(DetalleActivity.class, intent));
		// Baseline title size at the default letter setting, in sp.
		assertEquals(20f, normal[0], 0.01f);

		// Como lo deja Ajustes: el tamaño en confgral y los TextViewEfe_J por configurar
		BBDD_Manejador.dameInstanciaBBDD(portada).updateSizeLetra(3);
		// The flag is static and survives between activities. Clearing it, as Ajustes does, lets
		// the next TextViewEfe_J views read the new size from confgral.
		TextViewEfe_J.bTextoYaConfigurado = false;
		float[] grande = tamaños(abre(DetalleActivity.class, intent));
		// Setting 3 made every size 4 sp larger; setting 1 makes each 4 sp smaller. For example,
		// the title goes 20 → 24 → 16.
		BBDD_Manejador.dameInstanciaBBDD(portada).updateSizeLetra(1);
		TextViewEfe_J.bTextoYaConfigurado = false;
		float[] pequeño = tamaños(abre(DetalleActivity.class, intent));
		// Título y texto (del diseño) y miga de pan (creada en código): ±4 sp
		for (int i = 0; i < normal.length; i++) {
			// The same ±4 offset must hold for each of the three measured texts, whether it comes
			// from the layout or was created in code.
			assertEquals(normal[i] + 4, grande[i], 0.01f);
			assertEquals(normal[i] - 4, pequeño[i], 0.01f);
		}
	}

	@Test
	public void fotosYVideoDesdeLaTiraDeMedios() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		DetalleActivity detalle = abre(DetalleActivity.class, detalleDeLaPrincipal(portada));
		esperaTitulo(detalle, T5001);
		ViewPager tira = detalle.findViewById(R.id.DETALLE_view_pager);

		// Una foto de la tira abre el visor en esa foto
		tira.findViewWithTag("0").performClick();
		Intent foto = esperaIntent(detalle, ObjetosDetalleActivity.class);
		assertEquals(Arrays.asList("5001", "101", "0"),
				Arrays.asList(foto.getStringExtra("idNoticia"), foto.getStringExtra("idSeccion"), foto.getStringExtra("position")));
		ObjetosDetalleActivity objetos = abre(ObjetosDetalleActivity.class, foto);
		ViewPager visor = objetos.findViewById(R.id.OBJETOS_DETALLE_view_pager);
		LinePageIndicator indicador = objetos.findViewById(R.id.OBJETOS_DETALLE_view_pager_indicator);
		assertEquals(3, visor.getAdapter().getCount());
		assertEquals(0, paginaDelIndicador(indicador));
		View paginaFoto = pagina(visor, 0);
		assertEquals("Imagen de la noticia: " + T5001, ((TextView) paginaFoto.findViewById(R.id.objetommfoto_title)).getText().toString());

		// La foto se amplía con doble toque (PhotoViewAttacher: primero a 1,75)
		ImageView imagen = paginaFoto.findViewById(R.id.objetomm_foto_imagen);
		// The bitmap arrives asynchronously. The extra 100 ms of clock lets the fitted matrix
		// settle before its scale is taken as the base.
		esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
		pasaTiempo(100);
		float ajustada = escala(imagen);
		long t = SystemClock.uptimeMillis();
		float x = imagen.getWidth() / 2f, y = imagen.getHeight() / 2f;
		// Two down/up pairs 150 ms apart at the centre form a double tap. All event times are
		// offsets from the same uptime t.
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		imagen.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		imagen.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// Target is 1.75 × the fitted scale within 1 %, e.g. fitted 0.5 → 0.875 ± 0.005. The zoom
		// animates, so the looper clock has to advance.
		esperaConReloj(() -> Math.abs(escala(imagen) - ajustada * 1.75f) < 0.01f * ajustada);

		// Al pasar de página el indicador la sigue
		visor.setCurrentItem(1);
		// One second of looper time lets the page change run before the indicator is read.
		pasaTiempo(1000);
		assertEquals(1, paginaDelIndicador(indicador));

		// El vídeo de la tira abre el visor en el vídeo, que se pone en marcha con su url
		tira.setCurrentItem(2);
		pasaTiempo(1000);
		tira.findViewWithTag("2").performClick();
		Intent video = esperaIntent(detalle, ObjetosDetalleActivity.class);
		assertEquals("2", video.getStringExtra("position"));
		ViewPager visorVideo = abre(ObjetosDetalleActivity.class, video).findViewById(R.id.OBJETOS_DETALLE_view_pager);
		// The visor opens directly at the position passed in the Intent.
		assertEquals(2, visorVideo.getCurrentItem());
		VideoView reproductor = pagina(visorVideo, 2).findViewById(R.id.video);
		assertEquals("http://www.agencia-noticias.example/video/5001.mp4", shadowOf(reproductor).getVideoURIString());
	}

	/** Un portal guardado con el color vacío: la miga de pan del detalle sale en gris. */
	@Test
	public void portalSinColorEnLaCacheUsaElGris() {
		PortadaActivity portada = arrancaHastaPortada();
		ContentValues sinColor = new ContentValues();
		sinColor.put("color", "");
		// A null where clause blanks the colour of every cached portal row.
		BBDD_Manejador.dameInstanciaBBDD(portada).getWritableDatabase().update(BBDD_Manejador.TABLA_PORTALES, sinColor, null, null);
		DetalleActivity detalle = abre(DetalleActivity.class, detalleDeLaPrincipal(portada));
		esperaTitulo(detalle, T5001);
		// Opaque grey: alpha FF plus 999999.
		assertEquals(0xFF999999, ((TextView) ((ViewGroup) detalle.findViewById(R.id.miga_pan)).getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void compartirAbreElSelectorConTituloYUrl() {
		PortadaActivity portada = arrancaHastaPortada();
		DetalleActivity detalle = abre(DetalleActivity.class, detalleDeLaPrincipal(portada));
		esperaTitulo(detalle, T5001);
		View compartir = detalle.findViewById(R.id.BUSQUEDA_btnCompartir);
		assertEquals(View.VISIBLE, compartir.getVisibility());
		compartir.performClick();

		// The chooser wraps the real ACTION_SEND Intent in EXTRA_INTENT.
		Intent selector = shadowOf(detalle).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertEquals(T5001, envio.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the title, one space, then the story URL.
		assertEquals(T5001 + " http://www.agencia-noticias.example/noticias/5001.html", envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sinServidorElDetalleSaleDeLaCache() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		Intent leida = detalleDeLaPrincipal(portada);
		// Opening 5001 once while online is what stores its detail in the cache.
		esperaTitulo(abre(DetalleActivity.class, leida), T5001);
		// La fila de Nacional en la página de España: una noticia nunca abierta
		ViewGroup filas = pagina(portada.findViewById(R.id.PORTADA_viewpagerPortales), 0).findViewById(R.id.Portada_ll_Portal);
		// Row child 1 is a story never opened here, so it has no cached detail.
		filas.getChildAt(1).performClick();
		Intent noLeida = esperaIntent(portada, DetalleActivity.class);
		assertEquals("5002", noLeida.getStringExtra("idNoticia"));

		servidorCaido();
		DetalleActivity cacheada = abre(DetalleActivity.class, leida);
		esperaTitulo(cacheada, T5001);
		assertTrue(texto(cacheada, R.id.DETALLE_lbltexto).startsWith(GUIA_5001));
		assertEquals(3, ((ViewPager) cacheada.findViewById(R.id.DETALLE_view_pager)).getAdapter().getCount());
		// A successful cached open shows no error dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Sin copia en caché: aviso de error
		abre(DetalleActivity.class, noLeida);
		// With no server and no cached copy, the app can only show the error dialog.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(portada.getString(R.string.error_recuperaciondatos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	// ------------------------------------------------------------------------------------------

	/** Toca la noticia principal de la página de Mi EFE y devuelve el Intent al detalle. */
	private static Intent detalleDeLaPrincipal(PortadaActivity portada) {
		// Page 1 of the portals pager is Mi EFE; the portal order is España, Mi EFE and so on.
		pagina(portada.findViewById(R.id.PORTADA_viewpagerPortales), 1).findViewById(R.id.Portada_rl_NotPpal).performClick();
		Intent intent = esperaIntent(portada, DetalleActivity.class);
		assertEquals("5001", intent.getStringExtra("idNoticia"));
		return intent;
	}

	private static String texto(DetalleActivity detalle, int id) {
		return ((TextView) detalle.findViewById(id)).getText().toString();
	}

	private static void esperaTitulo(DetalleActivity detalle, String titulo) {
		esperar(() -> titulo.equals(texto(detalle, R.id.DETALLE_titulo)));
	}

	/** Tamaños en sp del título, del texto y de la sección de la miga de pan. */
	private static float[] tamaños(DetalleActivity detalle) {
		// getTextSize returns pixels; dividing by scaledDensity turns them into sp, independent of
		// the test screen density.
		float sp = detalle.getResources().getDisplayMetrics().scaledDensity;
		ViewGroup miga = detalle.findViewById(R.id.miga_pan);
		// Order: [0] title, [1] body text, [2] breadcrumb section label.
		return new float[] { ((TextView) detalle.findViewById(R.id.DETALLE_titulo)).getTextSize() / sp,
				((TextView) detalle.findViewById(R.id.DETALLE_lbltexto)).getTextSize() / sp, ((TextView) miga.getChildAt(1)).getTextSize() / sp };
	}

	private static float escala(ImageView imagen) {
		float[] valores = new float[9];
		imagen.getImageMatrix().getValues(valores);
		// Only the horizontal scale of the 3×3 matrix is read; the zoom check compares this one
		// component.
		return valores[Matrix.MSCALE_X];
	}

	private static int paginaDelIndicador(LinePageIndicator indicador) {
		// Reads the indicator's field paginaActual through leeCampo and casts it to int.
		return (int) leeCampo(LinePageIndicator.class, indicador, "paginaActual");
	}

	/** Como esperar(), pero dejando pasar también el reloj del hilo principal (animaciones). */
	private static void esperaConReloj(BooleanSupplier condicion) throws InterruptedException {
		// Polls for up to 5 s of wall time. Each round sleeps 20 ms and advances the main looper
		// 20 ms, so animations make progress. A condition already true returns at once without
		// moving the clock.
		long fin = System.currentTimeMillis() + 5000;
		while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
			Thread.sleep(20);
			pasaTiempo(20);
		}
		// Checked one last time so a timeout fails with a message instead of returning silently.
		assertTrue("la condición no se cumplió a tiempo", condicion.getAsBoolean());
	}
}
