/*
 * Shows the news alerts saved in preferences as a list, where tapping an alert marks it read and
 * opens it in the detail screen, and a delete button clears every alert after a confirmation
 * dialog. onCreate reads the launch extra first, then loads the alerts, switches between the list
 * and the empty-state text, puts the alert count in the title, and wires the delete button and the
 * search control. When the screen is opened from the alert notifier, a background task registers
 * this activity as a data-access listener and requests fresh news. The listener callbacks and
 * onDestroy unregister it. The back key always returns to the front page.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.ControlBusqueda;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.gcm.Alertas;
import com.calmevik.appaandroidefe.utiles.ScreenUtil;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.vdopia.ads.lw.LVDOAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertasNoticiasActivity extends Activity implements AccesoDatos.interfaceOyente_AccesoDatos {
	ControlBusqueda buscador;
	Context miContexto;
	ArrayList<Alertas> listaAlertas = null;
	
	/**
	 * Set only by entradaValoresDeIntents. It stays false when the intent has no extras, and
	 * onCreate reads it at its end to decide whether to refresh.
	 */
	private boolean bDesdeNotificadorAlertas = false;
	
	private SASBannerView mBannerView;
	private LVDOAdView adView;
	private SASInterstitialView mInterstitialView = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertas_noticias);
		miContexto = this;
		
		comScore_Create();
		
		Publicitando();
		
		// This must run before the bDesdeNotificadorAlertas check at the end of onCreate, or the
		// refresh would never start.
		entradaValoresDeIntents();
		
		Alertas mialerta= new Alertas();
		listaAlertas = mialerta.Recuperar_Alertas_de_Preferences(miContexto);

		TextViewEfe_J ALERTAS_nohayalertas = (TextViewEfe_J) findViewById(R.id.ALERTAS_nohayalertas);
		ListView lista = (ListView) findViewById(R.id.ALERTAS_listView);
		
		// When the stored list is null, neither the visibility nor the title is changed, so the
		// layout defaults remain; BotonEliminar then hides the delete button.
		if(listaAlertas!=null){
			if(listaAlertas.size()>0){
				lista.setVisibility(View.VISIBLE);
				ALERTAS_nohayalertas.setVisibility(View.GONE);
				configuraLista();
			}
			else{
				lista.setVisibility(View.GONE);
				ALERTAS_nohayalertas.setVisibility(View.VISIBLE);
			}
			
			TextViewEfe_J t= (TextViewEfe_J)findViewById(R.id.ALERTAS_titulopagina);
			// With three alerts the title is the Notificaciones string, two spaces and "(3)".
			t.setText(getString(R.string.Notificaciones) + "  (" + String.valueOf(listaAlertas.size()) + ")");
		}
		
		BotonEliminar();
		
		buscador = (ControlBusqueda) findViewById(R.id.controlbusqueda);
		// The search control receives this activity's class name and the launching extras before
		// it builds its configuration menu.
		buscador.activityPadre = AlertasNoticiasActivity.class.getCanonicalName();
		if(getIntent().getExtras()!=null)
			buscador.bundleDePadre=getIntent().getExtras();
		buscador.GeneraMenuConfiguracion(this);
		
		if (bDesdeNotificadorAlertas){
			//Forzar actualizar directamente las noticias
			ActualizarNoticias_AsyncTask();
		}
	}
	//###################################################
	//Publicidad
	private void Publicitando() {
		Publicidad Pub = new Publicidad(miContexto,"alertas");
		if (Pub.isPubliActiva()){
			// Per the inline labels, provider 1 gates the SAS banner and interstitial, and
			// provider 2 gates the Vdopia banner below.
			if (Pub.Recuperar_BOOL_EMPRESA_MUESTRA_PUBLI(1))	{
				// SAS Cargar banners
				if (Pub.isCargaPubliBanner()){
		    		mBannerView = (SASBannerView) findViewById(R.id.banner);
		    		Pub.CargaBanner_MuchoMove (mBannerView);		
		    		// A failure to set the banner colour is only logged, so the interstitial setup
		    		// still runs.
		    		try{
		    			mBannerView.setBackgroundColor(getResources().getColor(R.color.fondo_miEFE));
		    		}catch(Exception e){
		    			Log.w("Cambio de color", e.toString());
		    		}
				}
				//Cargar intersticial
				if (Pub.isCargaPubliIntersticial()){ 
					mInterstitialView = new SASInterstitialView(this);
					Pub.CargaInterticial(mInterstitialView);					
				}
			}
			
			// Vdopia
			if (Pub.Recuperar_BOOL_EMPRESA_MUESTRA_PUBLI(2)){
				if (!(ScreenUtil.isXLargeTablet(miContexto))){
					Pub.CargaExpandableBanner_Vdopia(adView);
				}
			}		
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events are forwarded only to ad views that were actually created, and the
		// activity's own handling still follows.
		if (mInterstitialView!=null)
			mInterstitialView.handleKeyUpEvent(keyCode, event);
		if (mBannerView!=null)
			mBannerView.handleKeyUpEvent(keyCode, event);
	    return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mBannerView!=null)
	    	mBannerView.onDestroy();
	    if (mInterstitialView!=null)
	    	mInterstitialView.onDestroy();    	
	    // Unregisters the listener added by the refresh task; this runs even when no refresh was
	    // started.
	    AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
	}
	
	// POPUP ActivityResulst
	protected void onActivityResult(int requestCode, int resultCode, Intent data)      {
		// The search control gets the result first, then the default handling runs.
		buscador.onActivityResult(requestCode, resultCode, data); 
	        super.onActivityResult(requestCode, resultCode, data);  
	      
	}
	//-------------------------------------------
	
	private void entradaValoresDeIntents(){
	    if(getIntent().getExtras()!=null){
	    	// getBoolean yields false when the key is absent, so only an explicit true enables the
	    	// refresh.
	    	if (getIntent().getExtras().getBoolean("bDesdeNotificadorAlertas")){
				bDesdeNotificadorAlertas=true;
			}
	    	else
	    		bDesdeNotificadorAlertas=false;
	    }
	}
	
	/**
	 * Builds a fresh adapter from a copy of listaAlertas on each call; the item-click handler
	 * calls it again after reloading from preferences, so the rebuilt rows show the new read
	 * state.
	 */
	private void configuraLista(){
		ListView lista = (ListView) findViewById(R.id.ALERTAS_listView);
		AlertasAdapter adapter = new AlertasAdapter(miContexto);

		for (int i=0; i < listaAlertas.size(); i++){
		     adapter.addItem(listaAlertas.get(i));
		}
		lista.setAdapter(adapter);

		lista.setOnItemClickListener(new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.w("onItemClick", "onItemClick");

				// The order matters: mark read, persist, reload the whole list from preferences,
				// rebuild the adapter, and only then open the detail screen.
				Alertas alerta = (Alertas) parent.getItemAtPosition(position);
				alerta.alertaLeida = true;
				alerta.update_Alerta_leida_en_Preferences(miContexto, alerta.idnoticia);

				listaAlertas = alerta.Recuperar_Alertas_de_Preferences(miContexto);

				configuraLista();
				abreDetalle(alerta);
			}
		});
	}

	// Abre la noticia de la alerta en DetalleActivity, que en modo alertas vuelve a esta lista con Atrás.
	private void abreDetalle(Alertas alerta){
		// The detail screen receives the news and section ids, the mailbox value and a flag saying
		// it was opened from alerts.
		Intent intent = new Intent(miContexto, DetalleActivity.class);
		intent.putExtra("idNoticia", alerta.idnoticia);
		intent.putExtra("idSeccion", alerta.idseccion);
		intent.putExtra("buzon", alerta.buzon);
		intent.putExtra("bDesdeAlertas", true);
		startActivity(intent);
		overridePendingTransition( R.anim.push_right_in, R.anim.push_left_out );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Boton de atras
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			try {
				Intent in = new Intent(this, PortadaActivity.class);
				miContexto.startActivity(in);
				
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		// Analytics is notified before super.onStart and, in onStop, before super.onStop.
		new AnaliticsGoogle(this).onStart();
		super.onStart();
	}
	@Override
	protected void onStop() {
		new AnaliticsGoogle(this).onStop();
	    super.onStop();
	}
	
	private void comScore_Create(){
		comScore.setAppContext(this.getApplicationContext()) ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The comScore exit here pairs with the foreground entry in onResume.
		comScore.onExitForeground();
	}

	@Override
	public void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		//controlFlujoTemporalEntreVisualizaciones
		UtilesEfe.controlFlujoTemporalEntreVisualizaciones_Reinicia(this);
	}
	
	/**
	 * Keeps its own list of alerts filled through addItem, and the item id is simply the position.
	 */
	private class AlertasAdapter extends BaseAdapter {
		private List<Alertas> listaAlerts = new ArrayList<Alertas>();
		private Context ctx;
		private LayoutInflater mInflater;

		public AlertasAdapter(Context context) {
			ctx = context;
			// The inflater comes from the enclosing activity's getSystemService, not from the
			// passed context.
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(Alertas alerta) {
		    listaAlerts.add(alerta);
		    notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listaAlerts.size();
		}

		@Override
		public Alertas getItem(int position) {
			return listaAlerts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Alertas alerta = getItem(position);

			// A recycled row is reused, so every styled property below is set again on each bind.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.cell_alertas, null);
			}
			
			TextViewEfe_J fecha = (TextViewEfe_J)convertView.findViewById(R.id.CELL_ALERTAS_Fecha);
			// fecha is read as yyyyMMdd and hora as HH:mm, with the minutes at offset 3. A month
			// substring of "03" becomes 2 because Calendar months start at zero, and the formatter
			// then shows it again as 03.
			if(alerta.fecha != null)
			{
				// Construir el Date
				SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				// fecha en formato AAAAMMDD, hora en formato HH:mm
				int year = Integer.parseInt(alerta.fecha.substring(0, 4));
				int month = Integer.parseInt(alerta.fecha.substring(4, 6)) - 1;
				int day = Integer.parseInt(alerta.fecha.substring(6, 8));
				
				int hourOfDay = Integer.parseInt(alerta.hora.substring(0, 2));
				int minute = Integer.parseInt(alerta.hora.substring(3, 5));
				
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day, hourOfDay, minute);
				
								
				fecha.setText(formateador.format(cal.getTime()));
			}
			
			final TextViewEfe_J titulo = (TextViewEfe_J)convertView.findViewById(R.id.CELL_ALERTAS_Titulo);
			if(alerta.titulo != null)
			{
				titulo.setText(alerta.titulo);
			}
			
			// Does the same as the list's item click, but restyles the title in place and
			// refreshes the existing adapter instead of rebuilding it from preferences.
			titulo.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
				    alerta.alertaLeida = true;
					alerta.update_Alerta_leida_en_Preferences(miContexto, alerta.idnoticia);
					titulo.setTypeface(null, Typeface.NORMAL);
					titulo.setTextColor(Color.parseColor(getString(R.color.subtitle_cell_color)));
					notifyDataSetChanged();
					abreDetalle(alerta);
				}
			});
			
			// Read alerts are drawn normal in the subtitle colour and unread ones bold in the
			// title colour. Both branches set the style, so a recycled row never keeps a previous
			// one.
			if(alerta.alertaLeida){
				titulo.setTypeface(null, Typeface.NORMAL);
				titulo.setTextColor(Color.parseColor(getString(R.color.subtitle_cell_color)));
			}
			else{
				titulo.setTypeface(null, Typeface.BOLD);
				titulo.setTextColor(Color.parseColor(getString(R.color.title_cell_color)));
			}
			return convertView;
		}
	}
	
	/**
	 * The click handler is attached only when there are alerts; otherwise the button is hidden.
	 */
	private void BotonEliminar() {
		ImageButton capaBoton = (ImageButton)findViewById(R.id.ALERTAS_btnborrar);
		
		if (listaAlertas!=null && listaAlertas.size()>0){
			
			capaBoton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					try
				    {
				        AlertDialog.Builder alertbox = new AlertDialog.Builder(miContexto);
						alertbox.setIcon(R.drawable.alerta_icono);
				        alertbox.setTitle(getString(R.string.quieresEliminar));
				 
				        alertbox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {					
								// After deleting, the activity starts itself again so that the
								// screen is rebuilt from the now empty preferences, and the current
								// instance finishes.
								Alertas.delete_Alertas_de_Preferences(miContexto);
								
								Intent intent = new Intent(miContexto, AlertasNoticiasActivity.class);				
								startActivity(intent);
								finish();
							}
						});
				        alertbox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						});			
				        alertbox.show(); 
				     }
				     catch (Exception e) {
				     }
					// This transition is applied on every button click, right after the dialog is
					// shown, whether or not the user confirms.
					overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
				}
			});
		}
		else
            	capaBoton.setVisibility(View.GONE);
	}
	
	/**
	 * In the background, reads the active edition id from the cached configuration, registers this
	 * activity as the data-access listener and asks for the first news of each section. The result
	 * string is always "false" and onPostExecute does nothing, so completion is reported only
	 * through the listener callbacks.
	 */
	private void ActualizarNoticias_AsyncTask() {
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				String resultado="false";
				try {
					String IdEdicionActiva = String.valueOf(BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionCacheada().getIdEdicionActiva());
					
					AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente((AccesoDatos.interfaceOyente_AccesoDatos)miContexto);
					AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaPrimeraNoticiaSecciones(IdEdicionActiva);

				} catch (Exception e ) {
					e.printStackTrace();
					Log.e("ERROR ActualizarNoticias_AsyncTask", e.toString());
				}
				return resultado;
			}
			
			protected void onPostExecute(String result)
			{
			}
		}.execute(null,null,null);
	}
	
	
	
	/* ******************************************* METODOS INTERFACES ********************************************/
	/*****************************************Interfaz interfaceOyente_AccesoDatos**********************************************/
	@Override
	public void on_CargaDatos_OK() {
		// On either outcome the listener is removed, so later loads no longer call this activity.
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
	}

	@Override
	public void on_FalloCargaDatos() {
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
	}
	/***************************************************************************************************************/
}
