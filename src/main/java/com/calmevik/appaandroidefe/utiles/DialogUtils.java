package com.calmevik.appaandroidefe.utiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.calmevik.appaandroidefe.R;

/**
 * Diálogos comunes de la aplicación.
 */
public class DialogUtils {

	/**
	 * Muestra un aviso con ese título y texto y un único botón de aceptar que cierra (finish) la
	 * actividad sobre la que se muestra. No se puede cancelar con atrás ni tocando fuera. Si la
	 * actividad ya se está cerrando no se muestra nada.
	 */
	public static void showAlertDialogExitApp(final Context miContexto, String texto, String titulo) {
		// Showing a dialog on a finishing Activity would fail for lack of a window.
		if (miContexto instanceof Activity && ((Activity) miContexto).isFinishing()) {
			return;
		}

		DialogInterface.OnClickListener oyenteAceptar = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogo, int boton) {
				dialogo.dismiss();
				// With a context that is not an Activity, the button only closes the dialog.
				if (miContexto instanceof Activity) {
					((Activity) miContexto).finish();
				}
			}
		};

		try {
			AlertDialog.Builder dialogo = new AlertDialog.Builder(miContexto);
			dialogo.setTitle(titulo);
			dialogo.setMessage(texto);
			dialogo.setIcon(android.R.drawable.ic_dialog_alert);
			// The button is the only way out, so leaving the dialog always finishes the activity.
			dialogo.setCancelable(false);
			dialogo.setPositiveButton(R.string.accept, oyenteAceptar);
			dialogo.show();
		} catch (Exception e) {
			// Por ejemplo BadTokenException si la ventana de la actividad ya no existe
			Log.e("DialogUtils", "showAlertDialogExitApp: " + e.toString());
		}
	}
}
