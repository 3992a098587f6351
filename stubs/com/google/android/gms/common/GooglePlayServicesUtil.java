/*
 * Stand-in (sustituto) de com.google.android.gms.common.GooglePlayServicesUtil, de Google Play
 * Services. NO es el SDK real: siempre responde que Google Play Services está disponible
 * (ConnectionResult.SUCCESS), así que no hay errores que resolver.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false, unlike Play Services for a missing service.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play Services: " + errorCode).create();
	}
}
