package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.vdopia.ads.lw.LVDOAdView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Publicidad de cada pantalla (splash, portada, listado, detalle, objetos, alertas).
 *
 * La configuración está en las preferencias "preferenciaspublicidad":
 *  - un int por pantalla, con el nombre de la pantalla como clave: es el intervalo de
 *    intersticiales. Menor que 0 = sin publicidad en esa pantalla; 0 o 1 = en cada visita;
 *    N = en una de cada N visitas. Si no está guardado vale 0 (activa).
 *  - "empresa_1" (Smart AdServer / MuchoMove: banner e intersticial) y "empresa_2" (Vdopia),
 *    booleanos, por defecto true.
 *  - "visitas_<pantalla>": contador de visitas de cada pantalla (lo lleva esta clase).
 * ConfiguracionRemotaPublicidad descarga los valores del servidor y los guarda ahí.
 */
public class Publicidad {

	public static final String PREFERENCIAS_PUBLICIDAD = "preferenciaspublicidad";
	private static final String PREFIJO_EMPRESA = "empresa_";
	private static final String PREFIJO_VISITAS = "visitas_";

	/** Pantallas con publicidad; sus nombres son también las claves del JSON y de las preferencias. */
	private static final String[] PANTALLAS = new String[] { "splash", "portada", "listado", "detalle", "objetos", "alertas" };
	/** Empresas de publicidad: 1 Smart AdServer (MuchoMove), 2 Vdopia. */
	private static final int[] EMPRESAS = new int[] { 1, 2 };

	public static final String URL_CONFIGURACION_PUBLICIDAD = "http://www.agencia-noticias.example/apps_android/JSON/publicidad.aspx";

	// Identificadores de Smart AdServer (sitio, páginas y formatos)
	public static final int SAS_ID_SITIO = 1;
	public static final String SAS_ID_PAGINA_INTERSTICIAL = "1";
	public static final String SAS_ID_PAGINA_BANNER = "2";
	public static final int SAS_ID_FORMATO_INTERSTICIAL = 1;
	public static final int SAS_ID_FORMATO_BANNER = 2;

	// Identificadores de Vdopia
	public static final String VDOPIA_API_KEY = "AX123";
	public static final String VDOPIA_TIPO_EXPANDIBLE = "expandable";

	private Context miContexto = null;
	private String tipoPantalla = "";
	private int visitasPantalla = 0;

	/**
	 * Sin contexto: solo sirve para ConfiguracionRemotaPublicidad. Los is* devuelven false.
	 */
	public Publicidad() {

	}

	/**
	 * Para una pantalla: cuenta una visita más a esa pantalla.
	 */
	public Publicidad(Context ctx, String tipoPantalla) {
		this.miContexto = ctx;
		// A null screen becomes "". Then every is* returns false and no visit is counted.
		this.tipoPantalla = (tipoPantalla != null) ? tipoPantalla : "";
		// Every construction counts a visit, so build exactly one instance per screen visit. A
		// second instance for the same visit shifts the interstitial rhythm.
		this.visitasPantalla = SumaVisita();
	}

	/**
	 * Publicidad activa en esta pantalla: su intervalo guardado es mayor que -1.
	 */
	public boolean isPubliActiva() {
		if (miContexto == null || tipoPantalla.equals("")) {
			return false;
		}
		// A screen with no stored interval reads as 0, so it shows ads.
		return Recuperar_INTERVALO() > -1;
	}

	/**
	 * Toca intersticial en esta visita: intervalo 0 o 1, en todas; intervalo N, en las visitas
	 * N, 2N, 3N... de esta pantalla.
	 */
	public boolean isCargaPubliIntersticial() {
		if (!isPubliActiva()) {
			return false;
		}
		int intervalo = Recuperar_INTERVALO();
		if (intervalo <= 1) {
			return true;
		}
		// With interval 3, visits 3, 6, 9 show an interstitial. If counting failed (visits 0), no
		// interstitial is shown for intervals above 1.
		return visitasPantalla > 0 && (visitasPantalla % intervalo) == 0;
	}

	/**
	 * El banner se carga siempre que la pantalla tenga la publicidad activa.
	 */
	public boolean isCargaPubliBanner() {
		return isPubliActiva();
	}

	/**
	 * Si la empresa de publicidad (1 Smart AdServer, 2 Vdopia) está activada. Por defecto true.
	 */
	public boolean Recuperar_BOOL_EMPRESA_MUESTRA_PUBLI(int idEmpresa) {
		// Defaults to true, both without a context and on a read error.
		boolean bMuestra = true;
		if (miContexto == null) {
			return bMuestra;
		}
		try {
			bMuestra = miContexto.getSharedPreferences(PREFERENCIAS_PUBLICIDAD, Context.MODE_PRIVATE)
					.getBoolean(PREFIJO_EMPRESA + idEmpresa, true);
		} catch (Exception e) {
			bMuestra = true;
		}
		return bMuestra;
	}

	/**
	 * Pide a Smart AdServer un intersticial para esta pantalla.
	 */
	public void CargaInterticial(SASInterstitialView vistaIntersticial) {
		if (vistaIntersticial == null) {
			Log.w("Publicidad", "CargaInterticial sin vista (" + tipoPantalla + ")");
			return;
		}
		try {
			vistaIntersticial.loadAd(SAS_ID_SITIO, SAS_ID_PAGINA_INTERSTICIAL, SAS_ID_FORMATO_INTERSTICIAL, true, DameTarget());
		} catch (Exception e) {
			Log.e("Publicidad", "CargaInterticial: " + e.toString());
		}
	}

	/**
	 * Pide a Smart AdServer (MuchoMove) un banner para esta pantalla.
	 */
	public void CargaBanner_MuchoMove(SASBannerView vistaBanner) {
		if (vistaBanner == null) {
			Log.w("Publicidad", "CargaBanner_MuchoMove sin vista (" + tipoPantalla + ")");
			return;
		}
		try {
			vistaBanner.loadAd(SAS_ID_SITIO, SAS_ID_PAGINA_BANNER, SAS_ID_FORMATO_BANNER, true, DameTarget());
		} catch (Exception e) {
			Log.e("Publicidad", "CargaBanner_MuchoMove: " + e.toString());
		}
	}

	/**
	 * Pide a Vdopia un banner expandible. Con vista nula (AlertasNoticiasActivity no la asigna)
	 * no hace nada.
	 */
	public void CargaExpandableBanner_Vdopia(LVDOAdView vistaVdopia) {
		if (vistaVdopia == null) {
			Log.w("Publicidad", "CargaExpandableBanner_Vdopia sin vista (" + tipoPantalla + ")");
			return;
		}
		try {
			vistaVdopia.loadAd(VDOPIA_API_KEY, VDOPIA_TIPO_EXPANDIBLE);
		} catch (Exception e) {
			Log.e("Publicidad", "CargaExpandableBanner_Vdopia: " + e.toString());
		}
	}

	/**
	 * Descarga en un hilo aparte la configuración de publicidad y la guarda en
	 * "preferenciaspublicidad". Respuesta esperada:
	 * {"Publicidad":{"splash":-1,"portada":0,"listado":2,"detalle":0,"objetos":-1,"alertas":0,"empresa_1":true,"empresa_2":true}}
	 * Solo un 200 con JSON válido (todas las claves) sustituye lo guardado; si falla la descarga
	 * o el parseo se conserva lo que hubiera. Solo se guarda el contexto de aplicación.
	 */
	public void ConfiguracionRemotaPublicidad(Context ctx) {
		if (ctx == null) {
			return;
		}
		// Only the application context is kept, so the background thread holds no reference to an
		// Activity.
		final Context contextoAplicacion = (ctx.getApplicationContext() != null) ? ctx.getApplicationContext() : ctx;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download runs off the main thread because Android rejects network access on
				// the main thread.
				String json = DescargaConfiguracion();
				if (json != null) {
					if (!GuardaConfiguracion(contextoAplicacion, json)) {
						Log.w("Publicidad", "Configuración de publicidad no válida; se conserva la guardada");
					}
				}
			}
		}, "ConfiguracionRemotaPublicidad").start();
	}

	// ---------------------------------------------------------------------------------------

	private int Recuperar_INTERVALO() {
		// A missing key, a non-int value or a read error gives 0, which means ads on every visit.
		int intervalo = 0;
		try {
			intervalo = miContexto.getSharedPreferences(PREFERENCIAS_PUBLICIDAD, Context.MODE_PRIVATE)
					.getInt(tipoPantalla, 0);
		} catch (Exception e) {
			intervalo = 0;
		}
		return intervalo;
	}

	/** Suma una visita a esta pantalla y devuelve el total (0 si no se pudo contar). */
	private int SumaVisita() {
		if (miContexto == null || tipoPantalla.equals("")) {
			return 0;
		}
		try {
			// The class lock stops two instances created at once on different threads from reading
			// the same count and losing a visit. It only covers this process.
			synchronized (Publicidad.class) {
				SharedPreferences prefs = miContexto.getSharedPreferences(PREFERENCIAS_PUBLICIDAD, Context.MODE_PRIVATE);
				int visitas = prefs.getInt(PREFIJO_VISITAS + tipoPantalla, 0) + 1;
				// Overflow guard: Integer.MAX_VALUE + 1 wraps to a negative number, so counting
				// restarts at 1.
				if (visitas <= 0) {
					visitas = 1;
				}
				prefs.edit().putInt(PREFIJO_VISITAS + tipoPantalla, visitas).commit();
				return visitas;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	private String DameTarget() {
		return "pantalla=" + tipoPantalla;
	}

	/** GET de la configuración; null si no hay respuesta 200. */
	private static String DescargaConfiguracion() {
		InputStream flujo = null;
		HttpURLConnection conn = null;
		String resultado = null;
		try {
			URL url = new URL(URL_CONFIGURACION_PUBLICIDAD);
			conn = (HttpURLConnection) url.openConnection();

			// Reads time out after 20 s and connecting after 40 s.
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(40000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.connect();
			int response = conn.getResponseCode();

			if (response == HttpURLConnection.HTTP_OK) {
				flujo = conn.getInputStream();
				// convertStreamToString leaves the stream open; the finally block below closes it.
				resultado = StringUtils.convertStreamToString(flujo);
			} else {
				Log.w("Publicidad", "ConfiguracionRemotaPublicidad HTTP " + response);
			}
		} catch (Exception e) {
			Log.w("Publicidad", "ConfiguracionRemotaPublicidad: " + e.toString());
			resultado = null;
		} finally {
			try {
				if (flujo != null) {
					flujo.close();
				}
			} catch (Exception e) {}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultado;
	}

	/**
	 * Parsea todo antes de escribir: si falta una clave o el tipo no vale, no se toca nada.
	 */
	private static boolean GuardaConfiguracion(Context contexto, String valoresJson) {
		// Values are parsed into local arrays first, so a missing key or a wrong type leaves the
		// preferences untouched.
		int[] intervalos = new int[PANTALLAS.length];
		boolean[] empresas = new boolean[EMPRESAS.length];
		try {
			JSONObject publicidad = new JSONObject(valoresJson).getJSONObject("Publicidad");
			for (int i = 0; i < PANTALLAS.length; i++) {
				intervalos[i] = publicidad.getInt(PANTALLAS[i]);
			}
			for (int i = 0; i < EMPRESAS.length; i++) {
				empresas[i] = publicidad.getBoolean(PREFIJO_EMPRESA + EMPRESAS[i]);
			}
		} catch (Exception e) {
			return false;
		}

		try {
			// All keys go through one editor and one commit, so they are replaced together. The
			// "visitas_" counters are separate keys and are kept.
			SharedPreferences.Editor editor = contexto.getSharedPreferences(PREFERENCIAS_PUBLICIDAD, Context.MODE_PRIVATE).edit();
			for (int i = 0; i < PANTALLAS.length; i++) {
				editor.putInt(PANTALLAS[i], intervalos[i]);
			}
			for (int i = 0; i < EMPRESAS.length; i++) {
				editor.putBoolean(PREFIJO_EMPRESA + EMPRESAS[i], empresas[i]);
			}
			// false here, like a parse failure, makes the caller log that the saved configuration
			// is kept.
			return editor.commit();
		} catch (Exception e) {
			return false;
		}
	}
}
