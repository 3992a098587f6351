/*
 * Runs the app's news downloads on a background thread: the first execute parameter picks an
 * operation, the others feed its query, and the finished text goes back to a listener on the UI
 * thread. doInBackground checks connectivity, builds a request URL for the chosen operation and
 * calls descarga_Cachea_y_Devuelve_Json. That method fetches the body over HTTP GET and passes it
 * through a BBDD_Manejador method chosen by a numeric id before returning it. Operations 1 and 14
 * chain several such downloads through primeraCarga, CargaValoresInicialesParaEdicion and
 * CambioEdicion. The bError field is set during the background work and read in onPostExecute, and
 * it decides whether the listener gets the success or the failure callback.
 */
package com.calmevik.appaandroidefe.accesodatos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.gcm.MensajesGcm;
import com.calmevik.appaandroidefe.utiles.Reachability;
import com.calmevik.appaandroidefe.utiles.ScreenUtil;
import com.calmevik.appaandroidefe.utiles.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class LectorAsincrono  extends AsyncTask<String, Void, String>
{
	/**
	 * Receiver of the outcome; when it is null, onPostExecute does nothing.
	 */
	interfaceOyenteLector oyente;
	/**
	 * Shared between doInBackground and onPostExecute: it is reset at the start of each run and
	 * set by any failing branch, so it alone picks which callback fires.
	 */
	boolean bError;	
	
	/**
	 * Used for the screen size, the connectivity check, the database instance and the preferences.
	 */
	Context miContexto;
	
  	public LectorAsincrono(interfaceOyenteLector listener, Context ctx) 
  	{    
		oyente = listener;
		bError = false;
		miContexto = ctx;
	}
  
	/**
	 * Expects parametros[0] to be a numeric operation id, followed by up to three more strings;
	 * missing extras become empty strings. Returns the joined result text, or null when bError
	 * ends up set.
	 */
	@Override
    protected String doInBackground(String... parametros) 
	{
		String resultadoFinal = null;
    	String sDevolucionOnPostExecute = "";	    	
    	String returnStringJson = "";
    	
    	ScreenUtil screen_util = new ScreenUtil();
		String sSize_Screen = screen_util.sizeScreen(miContexto);

		// Parsed before the try block, so an absent or non-numeric first parameter throws out of
		// this method instead of being reported through onFalloEjecucion.
		int identificadorLlamada = Integer.parseInt(parametros[0]);
		String sidentificadorLlamada =  parametros[0];
		
		String parametroAuxiliar = "";
		if(parametros.length>1)
			parametroAuxiliar = parametros[1];
		
		String parametroAuxiliarDos = "";
		if(parametros.length>2)
			parametroAuxiliarDos = parametros[2];
		
		String parametroAuxiliarTres = "";
		if(parametros.length>3)
			parametroAuxiliarTres = parametros[3];

	    bError = false;

    	try
		{
	    	// When offline, no request is made and the listener receives onFalloEjecucion.
	    	if (!Reachability.isOnline(miContexto))
	    	{
	    		bError = true;
	    	}			
	    	else
	    	{
	    		 // Joins the payload and the operation id. For example, operation 9 returning body
	    		 // B yields "B||##9", which the listener can split back apart.
	    		 String splitDevolucionesSeparador = "||##";
	    		
		    	switch (identificadorLlamada) 
		    	{
					case 1:
		
								//1º paso.- Cargar Configuración General
								//2º paso.- Cargamos la configuracion de portadas, las ediciones, los portales y las secciones de la edicion activa
						    	returnStringJson = primeraCarga(sSize_Screen, parametroAuxiliar, false );
						    	// Only this case also treats an empty string as failure; the other
						    	// cases accept any non-null text.
						    	if(returnStringJson!= null && !returnStringJson.isEmpty())					    				
						    		sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
						    	else
						    		bError = true;
					break;
			
					case 9: 
		    				// The screen size replaces the * placeholder, and parametroAuxiliar is
		    				// appended as the edition id.
		    				String url_seccTodConNot = "http://www.agencia-noticias.example/apps_android/JSON/Secciones.aspx?szScreen=*&idEdicion=".replace("szScreen=*", "szScreen=" + sSize_Screen); 
							url_seccTodConNot = url_seccTodConNot + parametroAuxiliar + "";
									
		    				returnStringJson = descarga_Cachea_y_Devuelve_Json(identificadorLlamada, url_seccTodConNot, "", "");
		    				if(returnStringJson!= null)
		    					sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
		    				else
		    					bError = true;
					break; 
			
					case 10:
								// An empty or non-numeric section id throws NumberFormatException
								// here, and the catch below turns it into a null result and a
								// failure callback.
								int idSeccion = Integer.parseInt(parametroAuxiliar);
								String buzon = parametroAuxiliarDos; 
								String paginanoticias = parametroAuxiliarTres;
		    				
								String url_noticias = "http://www.agencia-noticias.example/apps_android/json/listado.aspx?szScreen=*&fmt=json&b=".replace("szScreen=*", "szScreen=" + sSize_Screen); 
								url_noticias = url_noticias + buzon + "&p=" + paginanoticias;				
								
		    				// Needs a positive section id and a non-empty mailbox value. The
		    				// section id goes to the cache step and is also appended as a third
		    				// field, e.g. "B||##10||##7" for section 7.
		    				if(idSeccion > 0 && buzon != null && !buzon.isEmpty())
		    				{
		    					returnStringJson = descarga_Cachea_y_Devuelve_Json(identificadorLlamada, url_noticias, String.valueOf(idSeccion), "");
		    					if(returnStringJson!= null)
		        				   sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada + splitDevolucionesSeparador + String.valueOf(idSeccion);
		            				else
		            					bError = true;
		    				}
		    				else
		    					bError = true;
	    				break;
		    	
	    			case 11:		    				
		    				String url_portadaConNot = "http://www.agencia-noticias.example/apps_android/JSON/portadasecciones.aspx?szScreen=*&ids=".replace("szScreen=*", "szScreen=" + sSize_Screen); 
		    				// parametroAuxiliar is appended unchanged as the ids query value.
		    				url_portadaConNot = url_portadaConNot + parametroAuxiliar;
		    				returnStringJson = descarga_Cachea_y_Devuelve_Json(identificadorLlamada, url_portadaConNot, "", "");
		    				if(returnStringJson!= null)
		    					sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
	    				else
	    					bError = true;
					break;
	    	
					case 12: 
		    				// Both ids are parsed although only idNoticia is checked; either one
		    				// being non-numeric ends in the catch and a failure.
		    				int idNoticia = Integer.parseInt(parametroAuxiliar);
		    				int idseccion = Integer.parseInt(parametroAuxiliarDos);
		    				String url_noticia =  "http://www.agencia-noticias.example/APPS_ANDROID/JSON/detalle.aspx?szScreen=*&".replace("szScreen=*", "szScreen=" + sSize_Screen); 
		    				url_noticia = url_noticia + "id=";  
		    				url_noticia = url_noticia + parametroAuxiliar + "&idseccion=" ;
		    				url_noticia = url_noticia + parametroAuxiliarDos + "&idedicion=";
		    				url_noticia = url_noticia + parametroAuxiliarTres + "";

		    			
			    			if(idNoticia > 0)
			    			{
			    				returnStringJson = descarga_Cachea_y_Devuelve_Json(identificadorLlamada, url_noticia, String.valueOf(idNoticia), String.valueOf(idseccion));    					
			    				if(returnStringJson!= null)
			    					sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
		                    	else
		                    		bError = true;
			    			}
			    			else
			    				bError = true;
					break;
	    	
					case 13: 
    		    				String textoBusqueda = parametroAuxiliar;
    		    				String edicionactiva = parametroAuxiliarDos;
    		    				String pagina = parametroAuxiliarTres;
    		    				
    		    				String url_BUSQUEDAS =  "http://www.agencia-noticias.example/apps_android/json/busqueda.aspx?szScreen=*&fmt=json&ea=".replace("szScreen=*", "szScreen=" + sSize_Screen); 
    		    				// Search text is appended unencoded here; rebuilding the URI
    		    				// inside descarga_Cachea_y_Devuelve_Json percent-encodes
    		    				// characters, such as spaces, that a query may not hold raw.
    		    				url_BUSQUEDAS = url_BUSQUEDAS + edicionactiva + "&s=";  
    		    				url_BUSQUEDAS = url_BUSQUEDAS + textoBusqueda + "&p=";
    		    				url_BUSQUEDAS = url_BUSQUEDAS + pagina ; 
    		    					    				
    		    				returnStringJson = descarga_Cachea_y_Devuelve_Json(identificadorLlamada, url_BUSQUEDAS, "", "");    					
    		    				if(returnStringJson!= null)
    		    					sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
    		    				else
    		    					bError = true;	    				
					break;
	    	
					case 14:
								//Cargamos los portales para cambio de edicion en el slidemenu y las secciones de la edicion activa
								returnStringJson = CambioEdicion(sSize_Screen);
								// CambioEdicion returns an empty string on success, so this case
								// hands the listener just "||##14" with no payload.
								if(returnStringJson!= null)
					    			sDevolucionOnPostExecute = returnStringJson + splitDevolucionesSeparador + sidentificadorLlamada;
					    		else
					    			bError = true;
					break;

					default:
						   	// Unknown operation ids report failure.
						   	bError = true;
					break;	
	    	}
    	}
    	
	    // On error the payload is discarded even if one was built.
	    resultadoFinal = (bError==true)? null:sDevolucionOnPostExecute;

	    }
	    catch (IOException e) 
	    {
	    	String sMsg = e.getMessage();
    		Log.e("**** " + "dameNoticiasCacheadasBySeccion:" , "Error Sqlite:" + sMsg, e);
    		
    		// Any exception in the switch, including failed parsing of the extra parameters, ends
    		// here as a failure.
    		bError = true;
    		resultadoFinal = null;
    	}   
         catch (Exception e) 
         {
        	 
  	    	String sMsg = e.getMessage();
  		Log.e("**** " + "dameNoticiasCacheadasBySeccion:" , "Error Sqlite:" + sMsg, e);
  		
  		bError = true;
  		resultadoFinal = null;
  		e.printStackTrace();
        }

    	return resultadoFinal;
	}

	/**
	 * Runs on the UI thread after doInBackground and relies on bError rather than on a null
	 * argument.
	 */
	@Override
	protected void onPostExecute(String valoresEnSplit) 
	{
		if (oyente != null) 
		{
			if (!bError)
			{
				oyente.onEjecucionCorrecta(valoresEnSplit); 
			}
			else
			{
				oyente.onFalloEjecucion();
			}
		}
	}
	     
	/**
	 * Implemented by callers. When a listener is set, exactly one of these methods is called per
	 * run.
	 */
	public interface interfaceOyenteLector 
	{
		public void onEjecucionCorrecta(String valoresEnSplit);
		public void onFalloEjecucion();        
	}

	/**
	 * Downloads urlLlamadaCGI and, on HTTP 200, passes the body to the BBDD_Manejador method for
	 * identificadorLlamada, returning that method's result. The two auxiliary strings carry ids
	 * that some cases parse as ints. Returns null on a non-200 status or on any exception in the
	 * request or the cache step.
	 */
	private String descarga_Cachea_y_Devuelve_Json(int identificadorLlamada, String urlLlamadaCGI, String parametroAuxiliar, String parametroAuxiliarDos) throws IOException, Exception
	{
		int reintentos = 0;

    	InputStream flujo = null ;
    	HttpURLConnection conn = null;
    	
		URL url = null;
    	String resultado = null;
    	
        try {
            URL urlAux = new URL(urlLlamadaCGI);
            // The multi-argument URI constructor quotes characters that are illegal in a URL, such
            // as spaces in search text, before the connection is opened.
            url = new URI(urlAux.getProtocol(), urlAux.getUserInfo(), urlAux.getHost(), urlAux.getPort(), urlAux.getPath(), urlAux.getQuery(), urlAux.getRef()).toURL();
     
            conn = (HttpURLConnection) url.openConnection();  
        	
            // Reading may stall up to 20 seconds and connecting up to 40 seconds before a timeout
            // exception, which the catch below turns into null.
            conn.setReadTimeout(20000); 
            conn.setConnectTimeout(40000); 
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            
            conn.connect();
    		int response = conn.getResponseCode();  
           
    		// Any other status leaves resultado null.
    		if(response == HttpURLConnection.HTTP_OK) 
    		{
    			flujo= conn.getInputStream();     
	            resultado = StringUtils.convertStreamToString(flujo);
	            
	            // Se guarda en la base de datos segun el tipo de llamada
	            if(resultado!= null)
       		    {
				    switch (identificadorLlamada) 
				    {
		    			case 9:
	                        	// In each case below, the text is replaced by what the manager
	                        	// returns, so callers receive that value rather than the raw body.
	                        	resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddPrimeraNoticiaSecciones( resultado);
			           break;
		
						case 6:
			                   resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddPortalesTodos(resultado);
			           break;
			    
						case 8:
			                   resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddSeccionesTodas(resultado);
			           break;
			                    			
						case 3:
			                   resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddConfiguracion(resultado);
			           break;
			                   
						case 4:
			                    // The edition id arrives as a string from
			                    // CargaValoresInicialesParaEdicion; the request URL itself does
			                    // not carry it.
			                    int idEdicion = Integer.parseInt(parametroAuxiliar);
			                    resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddConfiguracionPortadas(resultado, idEdicion);
			           break;
			        
						case 11: 
		                    	resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddConfiguracionPortadasConNoticias (resultado); 
			           break;			
			    
			    			case 10:
			                    int idSeccion = Integer.parseInt(parametroAuxiliar);
			                    resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddListaNoticiasCacheo(resultado, idSeccion);
			           break;
			    
			    			case 12:
			                    int idNoticia = Integer.parseInt(parametroAuxiliar);
			                    int idseccion = Integer.parseInt(parametroAuxiliarDos);
			                    resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddUnaNoticiaCacheo(resultado, idNoticia, idseccion);
			           break; 
			         
			    			case 5:
			    				// The return value is ignored, so operation 5 yields the raw
			    				// downloaded body.
			    				BBDD_Manejador.dameInstanciaBBDD(miContexto).AddEdiciones(resultado);
			           break;
			           
			    			case 13:
		         				resultado = BBDD_Manejador.dameInstanciaBBDD(miContexto).AddListaNoticiasBusquedas(resultado);
			           break;				            
					
						// Other ids return the body as downloaded, without a cache step.
						default:
		           break; 
	        	}
	    	}	           
        
	}
            
          
        } 
        catch( XmlPullParserException e )  
        {
        	// The exception is logged together with the URL and the result becomes null.
        	String sMsg = e.getMessage();
    		Log.e("**** " + "descarga_Cachea_y_Devuelve_Json:" , "XmlPullParserException msg:" + sMsg);
    		Log.e("**** " + "descarga_Cachea_y_Devuelve_Json:" , "url:" + url);
    		e.printStackTrace();
    		resultado = null;
        }
     	catch (Exception e) 
     	{ 
        	String sMsg = e.getMessage();
			Log.e("**** " + "descarga_Cachea_y_Devuelve_Json:" , "Exception msg:" + sMsg, e);
			Log.e("**** " + "descarga_Cachea_y_Devuelve_Json:" , "url:" + url);
    		resultado = null;
        }
     	finally {
            // Closing runs after both success and failure. An IOException from close is not caught
            // here and propagates to the caller.
            if (flujo != null) {
				flujo.close();
            }
            if (conn != null) {
				conn.disconnect();
            }
        }
        
        
	    if(reintentos==0)
	    	return resultado;

	  
	    return resultado;
	}

	/**
	 * Downloads the general configuration (cached under id 3), stores it in preferences, then
	 * loads the active edition's data. Returns the configuration text as returned from the cache
	 * step, or null if the download or the edition loads fail; exceptions are turned into null.
	 */
	private String primeraCarga(String sSize_Screen, String SGeo, boolean bCambioDeEdicion) throws IOException, Exception
	{
		//1º paso.- Cargar Configuración General
		//2º paso.- Cargamos la configuracion de portadas, el listado de Ediciones, los portales y las secciones de la edicion activa
		
		String SUrl_Config = "http://www.agencia-noticias.example/apps_android/JSON/config.aspx" + "?geo=" + SGeo;
		String returnStringJson = "";
		String resultadoCarga = "";
			
		try 
		{
			returnStringJson = descarga_Cachea_y_Devuelve_Json(3, SUrl_Config, "", "");
			if(returnStringJson== null)
				return null;
			
			// The configuration must be parsed and saved first, because the edition loads need its
			// active edition id.
			ConfiguracionGeneral configuracionGral =  ConfiguracionGeneral.parseaConfiguracionDesdeJSON(returnStringJson);	
			ConfiguracionGeneral.Guardar_ConfiguracionGeneral_en_Preferences(miContexto, configuracionGral);
			
	    	resultadoCarga = CargaValoresInicialesParaEdicion(sSize_Screen, configuracionGral.getIdEdicionActiva());	    	
	    	// Runs whether or not the edition loads succeeded. The flag written equals isAlertas,
	    	// so it is always true at this point.
	    	if(configuracionGral.isAlertas())// Si teneis alertas
	    	{
	    		SharedPreferences preferences_alerta = PreferenceManager.getDefaultSharedPreferences(miContexto);
				SharedPreferences.Editor editor = preferences_alerta.edit();
				editor.putBoolean("b_notificaciones", configuracionGral.isAlertas()).apply();
				
				
	    	    MensajesGcm objMensaje = new MensajesGcm();
	    	    objMensaje.ActivarDispositivo(miContexto);	   //se activa el dispositivo
	    	}

	    		
	    	// A non-positive active edition id makes CargaValoresInicialesParaEdicion return an
	    	// empty string, which still counts as success.
	    	if(resultadoCarga!= null)
	    		return returnStringJson;
	    	else
	    		return null;
		}
		catch (Exception e) 
		{
			 return null;
		}
	}
		
	/**
	 * Chains four downloads with ids 4, 5, 6 and 8, each started only if the previous one returned
	 * non-null. Returns the last result, or null at the first failure or exception, or an empty
	 * string when idEdicionActiva is not positive.
	 */
	private String CargaValoresInicialesParaEdicion(String sSize_Screen, int idEdicionActiva)
	{
		//1º paso.- Cargamos la configuracion de portadas
		//2º paso.- Cargamos el listado de Ediciones
		//3º paso.- Cargamos el listado de portales para el slidemenu
		//4º paso.- Cargamos el listado de secciones de la edicion activa en el slidemenu
		
		String returnStringJson = "";
		
		try {
			if(idEdicionActiva>0)
			{
		    	// The edition id is passed only to the cache step; this URL has no query.
		    	returnStringJson = descarga_Cachea_y_Devuelve_Json(4, "http://www.agencia-noticias.example/apps_android/JSON/configportada.aspx", String.valueOf(idEdicionActiva), "");
		    	if(returnStringJson!=null)
		    	{
		    		returnStringJson = descarga_Cachea_y_Devuelve_Json(5, "http://www.agencia-noticias.example/apps_android/JSON/Ediciones.aspx", "", "");
			    	if(returnStringJson!=null)
			    	{
			    		String url_PORTALES = "http://www.agencia-noticias.example/apps_android/JSON/Portales.aspx?szScreen=*&idEdicion=".replace("szScreen=*", "szScreen=" +  sSize_Screen); 
			    		url_PORTALES += "0";  //siempre cargamos todos los portales
						
			    		returnStringJson = descarga_Cachea_y_Devuelve_Json(6, url_PORTALES, "", "");
				    	if(returnStringJson!=null)
				    	{
				    		String url_SECCIONES = "http://www.agencia-noticias.example/apps_android/JSON/Secciones.aspx?szScreen=*&idEdicion=".replace("szScreen=*", "szScreen=" +  sSize_Screen); 
				    	    url_SECCIONES += String.valueOf(idEdicionActiva);	
				    		// The edition id appears both in the URL and as the cache argument.
				    		returnStringJson = descarga_Cachea_y_Devuelve_Json(8, url_SECCIONES, String.valueOf(idEdicionActiva), "");
				    	} 
			    	}
		    	}
			}
		}
		catch (Exception e) 
		{
			Log.w("CargaValoresInicialesParaEdicion", e.toString());
			e.printStackTrace();
			returnStringJson = null;
		}
    	
		return returnStringJson;
	}	

    /**
     * Reloads the portals and the active edition's sections using the edition id saved in
     * preferences. Returns an empty string on success or when no positive edition is stored, and
     * null if either download fails or throws.
     */
    private String CambioEdicion(String sSize_Screen) throws IOException, Exception 
	{
		int idEdicionActiva;
		String returnStringJson ="";
		
		try {
			String resultado = "";
			returnStringJson = "";
			 
			idEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			if(idEdicionActiva>0)
			{
		    	String url_PORTALES = "http://www.agencia-noticias.example/apps_android/JSON/Portales.aspx?szScreen=*&idEdicion=".replace("szScreen=*", "szScreen=" +  sSize_Screen); 
		    	url_PORTALES += "0";  //siempre cargamos todos los portales
				
		    	resultado = descarga_Cachea_y_Devuelve_Json(6, url_PORTALES, "", "");
		    	if(resultado!=null)
		    	{
		    		String url_SECCIONES = "http://www.agencia-noticias.example/apps_android/JSON/Secciones.aspx?szScreen=*&idEdicion=".replace("szScreen=*", "szScreen=" +  sSize_Screen); 
		    	    url_SECCIONES += String.valueOf(idEdicionActiva);	
		    		resultado = descarga_Cachea_y_Devuelve_Json(8, url_SECCIONES, String.valueOf(idEdicionActiva), "");
		    	} 
			}
			
			// resultado starts as an empty string, so skipping the downloads counts as success.
			if(resultado==null)
				returnStringJson = null; 
		}
		catch (Exception e) 
		{
			Log.w("CambioEdicion error", e.toString());			
			returnStringJson = null;
		}
		
		return returnStringJson;
	}
}
