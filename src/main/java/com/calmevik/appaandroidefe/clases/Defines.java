package com.calmevik.appaandroidefe.clases;

/**
 * Constantes compartidas de la aplicación.
 */
public class Defines {

	/**
	 * Portales cuya miga de pan se pinta en blanco en lugar de con el color del portal (su color
	 * es tan claro que no se leería). Son ids de portal en texto decimal, sin espacios ni ceros a
	 * la izquierda, porque se comparan con equals(). El portal 5 tiene un color claro.
	 */
	public static final String[] arrayPortalesControlMiga = new String[] { "5" };
}
