/*
 * Stand-in (sustituto) de com.google.android.gms.common.ConnectionResult, de Google Play
 * Services. NO es el SDK real. Solo la constante SUCCESS, con el valor del SDK real (0).
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
