/*
 * Sets up each home-screen widget on update. For each widget id it builds a fresh layout and wires
 * the refresh button and the container to MiServicioWidget through pending intents tagged
 * "REFRESCO" and "ENTRADA". It also resets the service's shared static state to 0, fires ENTRADA
 * at once and pushes the layout. The other lifecycle callbacks only delegate to the base class.
 */
package com.calmevik.appaandroidefe.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.calmevik.appaandroidefe.R;

public class MiProveedorWidget extends AppWidgetProvider{

	@Override
	public void onDeleted(Context adcontexto, int[] appWidgetIds) {

		super.onDeleted(adcontexto, appWidgetIds);
		
	}

	@Override
	public void onDisabled(Context adcontexto) {
		
		super.onDisabled(adcontexto);

	}

	@Override
	public void onEnabled(Context adcontexto) {
		
		super.onEnabled(adcontexto);
		
	}

	@Override
	public void onUpdate(Context adcontexto, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		
		super.onUpdate(adcontexto, appWidgetManager, appWidgetIds);

		try{
			int cantidadDeWidgetEfeNoticias = appWidgetIds.length;
			for (int i = 0; i < cantidadDeWidgetEfeNoticias; i++) {
				int appWidgetId = appWidgetIds[i];
				
				RemoteViews widgetlayout = new RemoteViews(adcontexto.getPackageName(), R.layout.widgetlayout);

				//Seteamos valor de estado actual inicial
				MiServicioWidget.ValorEstadoActual = 0;
				
				// intent - refresco
				Intent intentRefresco = new Intent(adcontexto, MiServicioWidget.class);
				// The widget id is both the extra the service reads and the PendingIntent request
				// code, so each widget gets its own intents.
				intentRefresco.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				intentRefresco.putExtra(MiServicioWidget.ACCION, "REFRESCO");
				// create a PendingIntent
				PendingIntent pendingIntentAccionRefresco = PendingIntent.getService(adcontexto, appWidgetId,intentRefresco, PendingIntent.FLAG_CANCEL_CURRENT);
				widgetlayout.setOnClickPendingIntent(R.id.WIDGET_actualizar, pendingIntentAccionRefresco);
				
				// intent - entrada
				Log.w(MiServicioWidget.LOG_WIDGET_TAG_LOGCAT, " ACCION: ENTRADA EN MiProveedorWidget");
				Intent intentEntrada = new Intent(adcontexto, MiServicioWidget.class);
				// The action makes this Intent differ from the refresh one; with the same request
				// code and no action, FLAG_CANCEL_CURRENT would cancel the refresh button's
				// intent.
				intentEntrada.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intentEntrada.putExtra(MiServicioWidget.ACCION, "ENTRADA");
				// indicamos el valor del ID del Widget (guardado en la posición 'i' del array de ID de widgets,)
				intentEntrada.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// create a PendingIntent
				PendingIntent pendingIntent = PendingIntent.getService(adcontexto, appWidgetId,intentEntrada, PendingIntent.FLAG_CANCEL_CURRENT);
				// attach an on-click listener to  widget
				widgetlayout.setOnClickPendingIntent(R.id.WIDGET_contenedor, pendingIntent);
				// Sending now, with state 0, makes the service load news at once and switch to
				// state 1, so later container taps open the shown story.
				pendingIntent.send();
				//Ahora actualizamos todo el widget con la información que hemos establecido antes
				appWidgetManager.updateAppWidget(appWidgetId, widgetlayout);
			}

		}catch(Exception ex){
			// One failure ends the loop, so widgets later in the array are left without click
			// intents.
			Log.e(MiServicioWidget.LOG_WIDGET_TAG_LOGCAT, " MiProveedorWidget onUpdate error: " + ex.toString());
		}
	}    
	
}
