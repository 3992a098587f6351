package com.calmevik.appaandroidefe.utiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Utilidades de texto: comprobación de enteros y lectura completa de un flujo.
 */
public class StringUtils {

	/**
	 * Devuelve true exactamente cuando Integer.parseInt acepta la cadena: sin recortar espacios y
	 * rechazando valores fuera de rango. Con null devuelve false.
	 */
	public static boolean isIntegerParseInt(String cadena) {
		try {
			// parseInt(null) also throws NumberFormatException, so null gives false. " 5" and
			// "2147483648" give false, "+5" gives true.
			Integer.parseInt(cadena);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Lee el flujo entero y lo devuelve como texto UTF-8. El flujo no se cierra: lo cierra el
	 * llamador (LectorAsincrono y MiServicioWidget lo hacen en su finally).
	 */
	public static String convertStreamToString(InputStream flujo) throws Exception {
		ByteArrayOutputStream acumulado = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int leidos;
		// An empty stream returns "".
		while ((leidos = flujo.read(buffer)) != -1) {
			acumulado.write(buffer, 0, leidos);
		}
		// Decoding once, after reading everything, keeps a multibyte UTF-8 character from being
		// split across two buffer reads.
		return new String(acumulado.toByteArray(), "UTF-8");
	}
}
