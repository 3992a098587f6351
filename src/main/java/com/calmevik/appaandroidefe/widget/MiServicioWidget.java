package com.calmevik.appaandroidefe.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.calmevik.appaandroidefe.R;
import com.calmevik.appaandroidefe.SplashActivity;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.utiles.ScreenUtil;
import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.calmevik.appaandroidefe.utiles_images.MemoryCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The service stops itself after every command. The news list, the index, the views and the widget
 * id live in static fields so they outlast each start and are shared with the async tasks and the
 * timer.
 */
public class MiServicioWidget extends Service {

	public static final String LOG_WIDGET_TAG_LOGCAT="LOG_WIDGET_TAG_LOGCAT";
	public static final String ACCION = "accion";
	private static RemoteViews views = null;
	private static int appWidgetId = 0;
	private static ArrayList<Noticias> listaNoticias = null;
	//El count es para saber que numero de noticia visible estamos.
	private static int iNumeroNoticiaVisible = 0;
	//Variable de estado actual.
    public static int ValorEstadoActual = 0;
	// Tiempo por noticia
	private static int TIEMPOINTERNOTICIAS = 6; //en SEGUNDOS

	private static long startTime = 0;
	// the Runnable
	private static Handler manejadorInterNoticias = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    /**
     * Clearing every pending callback first keeps a single timer loop running. With bSoloArranca
     * false it also advances one item and wraps after the last: with 5 news, index 4 becomes 5,
     * which is not below the size, so it goes back to 0.
     */
    private void lanzaTemporizadorInterNoticias(boolean bSoloArranca){
		//Lanzo temporizador para saber cuando se pueden pasar las noticias internas
		startTime = System.currentTimeMillis();
		manejadorInterNoticias.removeCallbacksAndMessages(null);
		manejadorInterNoticias.postDelayed(ejecutableInterNoticias, 0);
		//Aqui provocamos la accion que muestra todo cada 6 segundos
		if(!bSoloArranca){
			if(listaNoticias!=null&&listaNoticias.size()>0){
				iNumeroNoticiaVisible += 1;
				if(listaNoticias.size()>iNumeroNoticiaVisible){
					cargaListaNoticiasEnView();
				}else{
					iNumeroNoticiaVisible=0;
					cargaListaNoticiasEnView();
				}
			}
		}
    }

	AppWidgetManager appWidgetMan = null;
	
	/*
	 * Método que se repite mostrando las fotos y noticias con cada intervalo de tiempo establecido
	 * */
	Runnable ejecutableInterNoticias = new Runnable() {
		@Override
		public void run() {
			// This polls every 500 ms and fires when the elapsed whole seconds, taken modulo 60,
			// equal TIEMPOINTERNOTICIAS. For 6 that is anywhere from 6.0 to 6.999 s. If every poll
			// misses that window, the next match is only at 66 s.
			final long start = startTime;
			long millis = System.currentTimeMillis() - start;
			int seconds = (int) (millis / 1000);
			seconds = seconds % 60;

			if (seconds == TIEMPOINTERNOTICIAS) {
				lanzaTemporizadorInterNoticias(false);
				return;	//lanzaTemporizadorInterNoticias ya lo ha vuelto a poner en cola
			}

			manejadorInterNoticias.postDelayed(this, 500);
		}
	};

	MemoryCache memoryCache = MemoryCache.getInstance();

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent,startId);

		//Desde aqui cargamos los datos del proveedor en sí, para el primer momento.
		Bundle extras = intent.getExtras();
		// Every start must carry extras, because a null Bundle from getExtras() throws here.
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
		// When no action is given, accion stays "", neither branch runs and the service just
		// stops.
		String accion = "";
		if(extras.containsKey(ACCION)){
			accion = extras.getString(ACCION);
		}
		Log.w(LOG_WIDGET_TAG_LOGCAT, "onStartCommand accion:" + accion);

		// REFRESCO shows the progress bar, downloads the list again and restarts from the first
		// item.
		if( accion.equals("REFRESCO") ){
			appWidgetMan = AppWidgetManager.getInstance(this);
			views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
			views.setViewVisibility(R.id.WIDGET_barraProgreso, View.VISIBLE);
			appWidgetMan.updateAppWidget(appWidgetId, views);
			DatosTask(this,"");

			//Aprovecho y la pongo a 0 para que empiece en la primera noticia descargada
			iNumeroNoticiaVisible = 0;
		}else if( accion.equals("ENTRADA") ){

			Log.w(LOG_WIDGET_TAG_LOGCAT, " ACCION: ENTRADA EN MiServicioWidget" + String.valueOf(ValorEstadoActual));

			//Si el estado actual es el 0 actualizamos con la foto y datos
			if(ValorEstadoActual==0){
				// The first ENTRADA after a provider update shows the next item. Later ones open
				// SplashActivity with the id of the item on screen.
				Actualiza(intent);
				//Y ponemos el estado actual en el 1 para la próxima vez...
				ValorEstadoActual=1;
			}else{
				try{
					//Compruebo si tengo info para mandar al SplashActivity
					Intent intentToSplashActivity = new Intent(this, SplashActivity.class);
					//Usaremos la info par mandar el intent al splashActivity en este caso
					if(listaNoticias!=null&&listaNoticias.size()>0){
						Noticias noticia = listaNoticias.get(iNumeroNoticiaVisible);
						if(noticia!=null){
							intentToSplashActivity.putExtra("idNoticia",String.valueOf(noticia.getId_NoticiaMM()));
							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
							// replaces its idNoticia extra with the current one.
							PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToSplashActivity, PendingIntent.FLAG_UPDATE_CURRENT);
							pendingIntent.send();
						}
					}
				}catch(Exception ex){
					Log.e(LOG_WIDGET_TAG_LOGCAT, "onStartCommand Error:" + ex.toString());
				}
			}

		}

		//Nos autodestruimos
		stopSelf(startId);

		// The system does not recreate the service after killing it. The next click or widget
		// update starts it again.
		return START_NOT_STICKY;
	}

	private void Actualiza(Intent intent){
		if (intent != null) {

			appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			//Compruebo que se haya montado bien el appWidgetId
			if(appWidgetId>0){
				try{
					appWidgetMan = AppWidgetManager.getInstance(this);
					views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
					views.setViewVisibility(R.id.WIDGET_barraProgreso, View.VISIBLE);
					appWidgetMan.updateAppWidget(appWidgetId, views);

					//Aqui voy accediendo a la info cargada previamente en panel, para mostrar con cada recarga sin volver a pedir a cgi un JSON distinto
					if(listaNoticias!=null&&listaNoticias.size()>0){
						// Each call advances one item. Past the last one it does not wrap to the
						// first item but reloads the list from the network.
						iNumeroNoticiaVisible += 1;
						if(listaNoticias.size()>iNumeroNoticiaVisible){
							Log.w(LOG_WIDGET_TAG_LOGCAT, "*** MIENTRAS HAYA NOTICIAS EN LISTA ****");
							cargaListaNoticiasEnView();
						}else{
							//PAra que cuando llegue al limite empiece por el principio
							Log.w(LOG_WIDGET_TAG_LOGCAT, "*** ACTUALIZA AL FINAL ****");
							iNumeroNoticiaVisible=0;
							views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
							views.setTextViewText(R.id.WIDGET_appName, getString(R.string.actualizando));
							appWidgetMan.updateAppWidget(appWidgetId, views);
							DatosTask(this,"");
						}
					}else{
						Log.w(LOG_WIDGET_TAG_LOGCAT, "*** PRIMERA VEZ ****");
						iNumeroNoticiaVisible=0;
						views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
						views.setTextViewText(R.id.WIDGET_appName, getString(R.string.actualizando));
						appWidgetMan.updateAppWidget(appWidgetId, views);
						DatosTask(this,"");
					}
				}catch(Exception ex){
					Log.e(LOG_WIDGET_TAG_LOGCAT, "error Actualiza: " + ex.toString());
				}
			}
		}
	}

	//MEtodo que carga y muestra en pantalla el título y la img correspendiente
	private void cargaListaNoticiasEnView(){
			
		// Get the layout for the Widget
		appWidgetMan = AppWidgetManager.getInstance(this);
		// A fresh RemoteViews applies only the changes made below, so nothing from the previous
		// item is carried over.
		views = new RemoteViews(this.getPackageName(), R.layout.widgetlayout);
		//Compruebo que me llegan datos del JSON
		if(views!=null){
			if(listaNoticias!=null&&listaNoticias.size()>0){
				Noticias noticia = listaNoticias.get(iNumeroNoticiaVisible);
				if(noticia!=null){
					String titulo= null;
					// An item with an empty or blank title leaves the widget untouched, still
					// showing the previous content.
					if(noticia.getTitulo()!=null&&!noticia.getTitulo().toString().trim().equals("")){
						titulo = noticia.getTitulo();
						//Pongo a visible el título y el contador
						views.setTextViewText(R.id.WIDGET_Titulo, titulo);
						views.setTextViewText(R.id.WIDGET_appName, getString(R.string.app_name));
						// The counter is 1-based, so index 2 of 10 items shows "3/10".
						views.setTextViewText(R.id.WIDGET_contador, String.valueOf(iNumeroNoticiaVisible+1) + "/" + String.valueOf(listaNoticias.size()));
						views.setViewVisibility(R.id.WIDGET_textoinfo, View.GONE);
						views.setViewVisibility(R.id.WIDGET_barraProgreso, View.GONE);

						//Si tenemos imagen intentamos recogerla y montarlo en la vista
						if(noticia.getImg_GRANDE()!=null&&!noticia.getImg_GRANDE().toString().trim().equals("")){
							//Cogemos desde la memoria caché si la hemos guardado ya previamente...
							Bitmap bitmap = memoryCache.get(noticia.getImg_GRANDE());
							if(bitmap!=null){
								Log.w(LOG_WIDGET_TAG_LOGCAT, " TIENE FOTO EN CACHE " + noticia.getImg_GRANDE());
								views.setImageViewBitmap(R.id.WIDGET_Image, bitmap);
								views.setViewVisibility(R.id.WIDGET_Image, View.VISIBLE);

								appWidgetMan.updateAppWidget(appWidgetId, views);
							}else{
								Log.w(LOG_WIDGET_TAG_LOGCAT, " NO TIENE FOTO EN CACHE " + noticia.getImg_GRANDE());
								// On a cache miss the title set above is pushed only when
								// BitmapTask finishes, through the static views field.
								BitmapTask(noticia.getImg_GRANDE());
							}
						}
						//Si no tenemos imagen la ocultamos y actualizamos
						else{
							views.setViewVisibility(R.id.WIDGET_Image, View.GONE);
							appWidgetMan.updateAppWidget(appWidgetId, views);
						}

					}
				}
			}
		}
	}
	
	/**
	 * This downloads the news list and passes pagina as the p parameter. On a non-200 response or
	 * an error it returns null, and the current list is kept.
	 */
	private void DatosTask(Context mContxt,String pagina){
		
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... args) {

		        InputStream is = null;
		        HttpURLConnection conn = null;
		        String returnStringJson = null;
				 
		        try{
                    ScreenUtil screen_util = new ScreenUtil();
                    String sSize_Screen = screen_util.sizeScreen(mContxt);
                    String urlLlamadaCGI = "http://www.agencia-noticias.example/apps_android/json/listado.aspx?szScreen=*&fmt=json&b=";
                    // The placeholder is replaced with the screen size reported by ScreenUtil.
                    urlLlamadaCGI = urlLlamadaCGI.replace("szScreen=*","szScreen="+sSize_Screen);
                    //La b que se pasa es el nombre del portal
                    urlLlamadaCGI += "EFECOM-PORTADA-ESP&p="+pagina;

                    URL urlAux = new URL(urlLlamadaCGI);
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URI, such as those coming from the screen size or pagina.
                    URI uri = new URI(urlAux.getProtocol(), urlAux.getUserInfo(),
                            urlAux.getHost(), urlAux.getPort(), urlAux.getPath(),
                            urlAux.getQuery(), urlAux.getRef());

                    URL url = uri.toURL();
                    conn = (HttpURLConnection) url.openConnection();
                    // The read timeout is 20 s and the connect timeout 40 s.
                    conn.setReadTimeout(20000);//milliseconds
                    conn.setConnectTimeout(40000);//milliseconds
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();
                    int response = conn.getResponseCode();
                    if(response == HttpURLConnection.HTTP_OK){
                    	is = conn.getInputStream();
				        //Convierto el string de la respuesta
				        returnStringJson = StringUtils.convertStreamToString(is);
                    }else{
                        returnStringJson = null;
                    }
		        }
	            catch(XmlPullParserException ex) {
			        Log.e(LOG_WIDGET_TAG_LOGCAT, " DatosTask: XmlPullParserException msg:" +ex.toString());
		        }
	            catch (Exception e) {
	            	Log.e(LOG_WIDGET_TAG_LOGCAT, " DatosTask: Exception msg:" +e.toString());
		        } 
		        finally { 
		            if (is != null) {   
		                try {
		                    is.close(); 
		                } catch (IOException e) {
		                	Log.e(LOG_WIDGET_TAG_LOGCAT, " Error DatosTask doInBackground:" + e.toString());
		                } 
		            } 
		            if (conn != null) {
		                conn.disconnect();
		            }
		        }
				 
				return returnStringJson;
			}
	
			@Override
			protected void onPostExecute(String StringJson) {

				// A failed download changes nothing: the old list stays and the timer is not
				// restarted.
				if(StringJson!=null){
					try{
						//CONVIERTO EL JSON EN UNA LISTA DE NOTICIAS
						listaNoticias = Noticias.parseaListaNoticiaDesdeJSON(StringJson,0);

						//Lanzo temporizador para saber cuando se pueden pasar las noticias internas
						lanzaTemporizadorInterNoticias(true);
						
						cargaListaNoticiasEnView();
					}catch(Exception ex){
						Log.e(LOG_WIDGET_TAG_LOGCAT, " Error DatosTask onPostExecute:" + ex.toString());
					}
				}
			}		        
		};
		   
		task.execute(null, null, null);
		
	}
		
	/**
	 * This downloads and decodes the image. A decode that returns null or an IO error hides the
	 * image view.
	 */
	private void BitmapTask(final String url){
		
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... args) {
														
				Bitmap bm = null;
			      try {
			          URL aURL = new URL(url);
			          URLConnection conn = aURL.openConnection();
			          conn.connect();
			          InputStream is = conn.getInputStream();
			          BufferedInputStream bis = new BufferedInputStream(is);
			          bm = BitmapFactory.decodeStream(bis);
			          bis.close();
			          is.close();
			      } catch (IOException e) {
			    	  Log.e(LOG_WIDGET_TAG_LOGCAT, " Error getting bitmap AsyncTask:" + e.toString());
			      }
			      return bm;                
			}
	
			@Override
			protected void onPostExecute(Bitmap bm) {
				try{
					if(bm!=null){
                        views.setViewVisibility(R.id.WIDGET_Image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.WIDGET_Image, bm);
						appWidgetMan.updateAppWidget(appWidgetId, views);
						// Only decoded images are cached, keyed by their URL, so the next pass
						// over this item takes the cache path.
						memoryCache.put(url, bm);
					}else{
						views.setViewVisibility(R.id.WIDGET_Image, View.GONE);
						appWidgetMan.updateAppWidget(appWidgetId, views);
					}
				}catch(Exception ex){
					Log.e(LOG_WIDGET_TAG_LOGCAT, " Error getting bitmap onPostExecute:" + ex.toString());
				}
			}
		};
		   
		task.execute(null, null, null);
		
	}

}
