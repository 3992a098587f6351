package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.MyLocation;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.utiles.DialogUtils;
import com.calmevik.appaandroidefe.utiles.Reachability;
import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.smartadserver.android.library.SASInterstitialView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends Activity implements AccesoDatos.interfaceOyente_AccesoDatos {

	/**
	 * 
	 * En: FASE DE ENTRADA, en función de la configuración remota se cargará
	 * 		1.- Ninguna noticia, portales, seccioness y configuración (primera vez)
	 * 		2.- Portales, seccioness y configuración y la primera noticia de entrada (segunda vez)
	 * 
	 * SPLASHTIME:
	 * 		Define el tiempo en el que se mostrará la imagen de Splash
	 * 
	 * STOPSPLASH:
	 * 		Propiedad de los mensajes para el split
	 * 
	 * Propiedades de SPLASH Activity
	 */
	private static final long SPLASHTIME 								= 1500;
	/**
	 * The "what" value that the splash handler reacts to. Any other message is ignored.
	 */
	private static final int STOPSPLASH									= 0;
	private Context miContexto;
	
	private boolean bCargaInicial 										= false;
	private boolean bCargaEntradaNormal									= false;
	/**
	 * Country code sent to the remote configuration load when no location or address is available.
	 */
	private String sGeo_CountryCode										= "ES";	
	/**
	 * 
	 * id_NoticiaWidget:	id de la noticia recibida por parámetro, para redireccionar a su detalle
	 * */
	String id_NoticiaWidget												= "";
	boolean redireccionarADetalle 										= false;

	//		CONTROL PARA CAMBIOS DE EDICIÓN Y PARA CONTROLAR EL FLUJO LÓGICO DEL CAMBIO DE EDICIÓN
	private boolean bCambioDeEdicion 									= false;

	/**
	 * 
	 * Handler que ejecutará la tarea de enviar delayed el mensaje para eliminar la imagen de SPLASH.
	 * 
	 * handleMessage(Message mensaje):
	 * 						recibe el mensaje enviado por medio de sendMessageDelayed
	 * 						al recibir STOPSPLASH realiza la ejecución de las tareas de
	 * 							-Carga Publicitaria si fuera necesario
	 * 							-Comprobación de conectividad
	 * 							-Carga inicial o cambio de edición
	 * 							-Abre siguiente PORTADA
	 * */
	private Handler menejadorSplash 									= new Handler() {
		@Override
		public void handleMessage(Message mensaje) {
			switch (mensaje.what) {
				case STOPSPLASH:
					Publicitando();
					CargaEnEntrada();
				break;
				default:
					
				break;
			}
			super.handleMessage(mensaje);
		}	
	};
	
	// Controles INTERSTICIALES
	private SASInterstitialView 										mInterstitialView 		= null;
	
	/**
	 * ----------------------------------------------------------------
	 *                       SplashActivity
	 * ----------------------------------------------------------------    
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		/*
		 * APAGAMOS BANDERAS DE CAMBIO DE EDICIÓN
		 * */
		miContexto 											= this;
		// Every launch starts with the edition-change flag cleared. A pending change only arrives
		// through the intent extra.
		Ediciones.Guardar_CAMBIO_EDICION_en_Preferences(miContexto, false);
		
		comScore_Create();
		
		//Configuración del mensaje.
		Message 				mensaje 					= new Message();
		mensaje.what 										= STOPSPLASH;						//Asignamos una propiedad del mensaje.
		//enviamos una señal con el retraso SPLASHTIME.
		menejadorSplash.sendMessageDelayed(mensaje, SPLASHTIME);
	}
	
	/**
	 * CargaEnEntrada():
	 * 		1. Si no hay internet informa
	 * 		2. si no hay internet, ni edición activa, ni noticias, configuración ni portales cargados... informará
	 * 		3. en otro caso, cargará en la escena de fondo
	 * 			a) lógicamente si viene de una carga inicial, se cargará la temática de portal y secciones y luego primera noticia de entrada
	 * 				y la configuración remota
	 * 			b) si viene de una segunda carga, se cargará la primera noticia de entrada
	 * 				y la configuración remota
	 * */
	private void CargaEnEntrada(){
//		PRIMERO Y ANTE TODO LEEMOS LOS PARÁMETROS DE ENTRADA
		if(getIntent().getExtras() != null){
			// Kept as a string and only accepted when it parses as an integer. abrePortadaActivity
			// forwards it to PortadaActivity.
			if(getIntent().getExtras().getString("idNoticia")!=null){
				if ( StringUtils.isIntegerParseInt(getIntent().getExtras().getString("idNoticia")) ) {
					id_NoticiaWidget				= getIntent().getExtras().getString("idNoticia");
					redireccionarADetalle			= true;
				}
			}
			bCambioDeEdicion 						= getIntent().getBooleanExtra("bCambioDeEdicion", false);
		}
		
		// When offline, both load flags are still false here, so onFalloComun takes its last
		// branch. It opens the front page if an edition was stored before, otherwise it shows the
		// closing dialog.
		if(!Reachability.isOnline(this))
		{
			Toast.makeText(getBaseContext(), R.string.NoHayInternet, Toast.LENGTH_LONG).show();
			onFalloComun();
		}else{
			int id_Edicion				= ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
//			EN FUNCIÓN DEL ID DE EDICIÓN COMPROBARÉ SI CARGA O NO LA CONFIGURACIÓN PREVIA
			if ( id_Edicion > 0 ) {
				bCargaInicial				= false;
//				PORTADA SIN CARGAR, PERO EDICIÓN Y CONFIGURACIÓN SÍ (PORQUE VENGO DE UNA CARGA PREVIA, LÓGICAMENTE, NO LA PRIMERA)
				bCargaEntradaNormal			= true;
				/*
				 * COMPRUEBO SI EL USUARIO HA ACEPTADO EL CAMBIO DE EDICIÓN
				 * */
				if ( bCambioDeEdicion ) {
					cargaCambioEdicion_y_LuegoNoticias();
				}				
			}else{				
				bCargaInicial				= true;
				bCargaEntradaNormal			= false;
			}
			if ( bCargaInicial ) {
				//CARGA DE CONFIGURACIÓN INICIAL REMOTA
				//Y CARGA DE NOTICIAS
				cargaConfiguracionInicial_y_LuegoNoticias();
			} else if ( bCargaEntradaNormal && !bCambioDeEdicion ) {
				bCargaInicial = true;
				cargaCambioEdicion_y_LuegoNoticias();
			}
		}
	}
	
	/**
	 * Carga configuración inicial remota desde ACCESO DATOS
	 * */
	private void cargaConfiguracionInicial_y_LuegoNoticias(){
		
		//GEOLOCALIZACIÓN PARA OBTENER EL CÓDIGO DE PAÍS
		MyLocation.LocationResult 		locationResult 			= new MyLocation.LocationResult(){
			@Override
			public void gotLocation(Location location){
				// A null location leaves the default country code in place.
				if ( location != null ) {
					Geocoder gcd 					= new Geocoder(getApplicationContext(), Locale.getDefault());
					List<Address> addresses; 
					try {
						// Only the first address match is requested and used.
						addresses 					= gcd.getFromLocation(location.getLatitude(),location.getLongitude(),1);
						if (addresses.size() > 0) 
						{
							sGeo_CountryCode 		= addresses.get(0).getCountryCode();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.w("Localización", e.getLocalizedMessage()+" - "+e.getMessage());
					}
				}
				//CARGA INICIAL, ya con el código de país (el de defecto si no hay posición), en el hilo principal
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The location callback can arrive after the splash has closed. In that
						// case no listener is registered and no load starts.
						if ( !isFinishing() ) {
//							OTRA FORMA DE HACER LA PROGRAMACIÓN ASÍNCRONA, POR MEDIO DE NOTIFICACIÓN DE ASINCRONICO, MEDIANTE ENVÍOS DEL TIPO LISTENER
							AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(SplashActivity.this);
							AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaConfiguracionInicialRemota(sGeo_CountryCode);
						}
					}
				});
			}
		};
		
		MyLocation 			myLocation 				= new MyLocation();
		boolean bLocation 							= myLocation.getLocation(this, locationResult);
		// When location cannot be requested, the callback is run directly with null so the initial
		// load still starts, using the default country.
		if ( !bLocation ) {
			Log.w("Localización", "no está activado el GPS");
			locationResult.gotLocation(null);
		}
	}
	
	/*
	 * Carga del cambio de edición
	 * */
	private void cargaCambioEdicion_y_LuegoNoticias(){
//		OTRA FORMA DE HACER LA PROGRAMACIÓN ASÍNCRONA, POR MEDIO DE NOTIFICACIÓN DE ASINCRONICO, MEDIANTE ENVÍOS DEL TIPO LISTENER
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaCambioEdicion();
	}
	
	/**
	 * Carga de noticias.
	 * Al finalizar, la navegación del usuario podrá comenzar
	 * 
	 * Añado oyente al ACCESO DATOS y precargo las noticias
	 * */
	private void cargaNoticias() {
		try {
			//CARGA LAS SIGUIENTES NOTICIAS - INICIALES
//			OTRA FORMA DE HACER LA PROGRAMACIÓN ASÍNCRONA, POR MEDIO DE NOTIFICACIÓN DE ASINCRONICO, MEDIANTE ENVÍOS DEL TIPO LISTENER
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);

			int id_Edicion			= ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			
			/*
			 * 	Carga todas las secciones con 1 noticia que servirá para mostrar la imagen.
			 * 
			 * 	Una vez terminada de realizar la carga de primeras noticias mediante el oyente de AccesoDatos
			 * 	ir directamente a abrir PortadaActivity.class
			 * */
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaPrimeraNoticiaSecciones(String.valueOf(id_Edicion));
		} catch (Exception e) {
			Log.w("ERROR EN cargaNoticias SPLASH", e.toString());
		}
	}
	
	@Override
	public void on_CargaDatos_OK() {
//		DESREGISTRO AL OYENTE DE ACCESO DATOS
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
		
		// Two-step chain. The first OK callback, after configuration or an edition change, clears
		// those flags and starts the news load. The second callback then falls through to open the
		// front page. The listener is removed above and added again in cargaNoticias, so it is
		// registered once per load.
		if ( bCargaInicial || bCambioDeEdicion ) {
			bCargaInicial 		= false;
			bCambioDeEdicion 	= false;
			bCargaEntradaNormal = true;
			cargaNoticias();
		}else if(bCargaEntradaNormal){
			Log.w("Splash on_CargaDatos_OK", "on_CargaDatos_OK");
			abrePortadaActivity();
		}
	}

	@Override
	public void on_FalloCargaDatos() {
		Log.w("on_FalloCargaDatos SPLASH", "on_FalloCargaDatos SPLASH");
//		DESREGISTRO AL OYENTE DE ACCESO DATOS
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
        onFalloComun();
	}
	
	private void onFalloComun(){
//		Si no los he cargado, comprobar si esta en cache
//
//		Si no esta en cache avisar
		if(bCargaEntradaNormal){
			if ( AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaConfiguracionCacheada() ) {
				abrePortadaActivity();
			}else{
				DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto), getString(R.string.error_recuperaciondatos));
			}
		}else if ( bCargaInicial ) {
			DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto), getString(R.string.error_recuperaciondatos));
		}else{
			int id_Edicion				= ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			if ( id_Edicion > 0 ) {
				abrePortadaActivity();
			}else{
				CierraAplicacion();
			}
		}
	}
	
	/**
	 * The application closes only when the user accepts. Any other way of dismissing the dialog
	 * leaves the splash open.
	 */
	private void CierraAplicacion() {
    	// DISPLAY ERROR MESSAGE BOX
    	
    	android.content.DialogInterface.OnClickListener
		dialogClickListener 	= new android.content.DialogInterface.OnClickListener(){	 
			@Override
			public void onClick(DialogInterface dialog, int which){
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						finish();
						break;
					default:
						break;
				}
			}
		};
		AlertDialog.Builder 	dialogo 				= new AlertDialog.Builder(miContexto);
		dialogo.setMessage(R.string.errorentradainicialnointernet);
		dialogo.setIcon(android.R.drawable.ic_dialog_alert);
		dialogo.setPositiveButton(R.string.accept,dialogClickListener);
		dialogo.show();
    }
	
    private void abrePortadaActivity(){
		// Remote ad configuration is applied before leaving the splash.
		ConfiguracionRemotaPublicidad();
		Intent 						intent 				= new Intent(miContexto, PortadaActivity.class);
		// The redirect extras are set only when a valid news id came in, so the front page can
		// tell a plain start from a redirect.
		if ( redireccionarADetalle ) {
			intent.putExtra("idNoticia", id_NoticiaWidget);
			intent.putExtra("bDesdeSplash", true);
		}
		startActivity(intent);
		/*
		 * Animación con un Fade In
		 * */
		overridePendingTransition(R.anim.push_fade_in, R.anim.push_fade_out);
		// Finishing removes the splash from the back stack, so Back from the front page does not
		// return here.
		finish();
    }
	
	/*
	 * PUBLICITANDO
	 * 		Se encarga de realizar las llamadas correspondientes según los parámetros recibidos de configuración remota sobre la pantalla actual
	 * */
	private void Publicitando(){
		Publicidad p 				= new Publicidad(miContexto,"splash");
		if ( p.isPubliActiva() ) {
			if ( p.isCargaPubliIntersticial() ) {
				mInterstitialView = new SASInterstitialView(this);
		        
		        p.CargaInterticial(mInterstitialView);
			}
		}
	}
	
	private void ConfiguracionRemotaPublicidad(){
		Publicidad p 				= new Publicidad();
		p.ConfiguracionRemotaPublicidad(miContexto);
	}
	
	/**
     * Helper to forward hardware key events to the interstitial view for processing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {  
        if (mInterstitialView != null) {
        	mInterstitialView.handleKeyUpEvent(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
    
    
    /**
     * Activity on destroy.
     */
    public void onDestroy() 
    {
        super.onDestroy();
      
        if (mInterstitialView != null) {
        	mInterstitialView.onDestroy();
		}
        // Drops a pending STOPSPLASH so the entry flow cannot start after the activity is
        // destroyed.
        menejadorSplash.removeMessages(STOPSPLASH);
        // Stops data-load callbacks from reaching a destroyed activity.
        AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
    }
	/**
	 * ----------------------------------------------------------------
	 *                       ANALYTICS
	 * ----------------------------------------------------------------    
	 */
	@Override
	protected void onStart() {
	    new AnaliticsGoogle(this).onStart();
	    super.onStart();
	}

	@Override
	protected void onStop() {
	    new AnaliticsGoogle(this).onStop();
	    super.onStop();
	}
	
	/**
	 * ----------------------------------------------------------------
	 *                       COMSCORE
	 * ----------------------------------------------------------------    
	 */
	private void comScore_Create(){
		comScore.setAppContext(this.getApplicationContext());	
	}
	
	/**
	 * Método que añade la línea a ejecutar con comScore al pausar la actividad
	 */
	public void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}
	
	/**
	 * Método que añade la línea a ejecutar con comScore al volver a mostrar la actividad
	 */
	public void onResume(){
		super.onResume();
		comScore.onEnterForeground();

		UtilesEfe.controlFlujoTemporalEntreVisualizaciones_Reinicia(this);
	}
}
