package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AdaptadorDetalles;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.ObjetoMM;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.DialogUtils;
import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.calmevik.appaandroidefe.utiles.viewpagerindicator.LinePageIndicator;
import com.smartadserver.android.library.SASInterstitialView;

import java.util.ArrayList;
import java.util.List;

/*
 * ObjetosDetalleActivity:
 * 		Activity que muestra los OBJETOS de una NOTICIA.
 * 		Recibe el ID de la NOTICIA
 * 		Invoca a recogida de datos (lee del ACCESO DATOS)
 * 		Llama a AdaptadorDetalles
 * */

public class ObjetosDetalleActivity extends Activity {
	/**
	 * Stays null unless a positive news id arrives; recogidaDatos then replaces it with the cached
	 * copy.
	 */
	Noticias 							NOTICIA 			= null;
	
	private Context 					miContexto;
	
	int 								iColorPortal 		= 0x88FF0000;	//COLOR POR DEFECTO
	String 								sColorPortal 		= "#33cccccc";	//COLOR GRIS POR DEFECTO AL 20% PARA BORDE
	int									idSeccion			= 0;
	/**
	 * Index into the combined list built in configuraVista, photos first and then videos.
	 */
	int									position			= 0;
	
	// Controles
	private ViewPager	 				visorObjetosMM;


	/* Propiedades del ADAPTADOR y el Scroll,
	 * junto con su vector de datos */
	private PagerAdapter 				adaptadorPagina;
	
	// Controles INTERSTICIALES
	private SASInterstitialView 		mInterstitialView 			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objetos_detalle);
		
		miContexto 					= this; 
		
		comScore_Create();

		Publicitando();
		
		int id_Noticia				= 0;

		if(getIntent().getExtras().getString("idNoticia")!=null){
			if ( StringUtils.isIntegerParseInt(getIntent().getExtras().getString("idNoticia")) ) {
				id_Noticia				= Integer.parseInt(getIntent().getExtras().getString("idNoticia"));
			}
		}
		
		if(getIntent().getExtras().getString("idSeccion")!=null && !getIntent().getExtras().getString("idSeccion").equals("")){
			if ( StringUtils.isIntegerParseInt(getIntent().getExtras().getString("idSeccion")) ) {
				idSeccion				= Integer.parseInt(getIntent().getExtras().getString("idSeccion"));
			}
		}
		
		if(getIntent().getExtras().getString("position")!=null){
			if ( StringUtils.isIntegerParseInt(getIntent().getExtras().getString("position")) ) {
				position			= Integer.parseInt(getIntent().getExtras().getString("position"));
			}
		}
		
		// With no valid positive id, nothing is loaded and the pager is never configured.
		if ( id_Noticia > 0 ) {
			NOTICIA					= new Noticias();
			NOTICIA.setId_NoticiaMM(id_Noticia);
			if ( id_Noticia > 0 ) {
				NOTICIA.setIdSeccion(idSeccion);
			}
			recogidaDatos();
		}
	}
	
	/*
	 * PUBLICITANDO
	 * 		Se encarga de realizar las llamadas correspondientes según los parámetros recibidos de configuración remota sobre la pantalla actual
	 * */
	private void Publicitando(){
		Publicidad p 			= new Publicidad(miContexto,"objetos");
		if ( p.isPubliActiva() ) {
			if ( p.isCargaPubliIntersticial() ) {
				mInterstitialView = new SASInterstitialView(this);
		        
		        p.CargaInterticial(mInterstitialView);
			}
		}
	}
	
	/**
     * Helper to forward hardware key events to the interstitial view for processing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        // An interstitial exists only when Publicitando created one. Otherwise key events go
        // straight to the default handling.
        if (mInterstitialView != null) {
        	mInterstitialView.handleKeyUpEvent(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
	    
    /**
     * Activity on destroy.
     */
    public void onDestroy()	{
        super.onDestroy();
      
        // Releases the interstitial only if this screen created it.
        if (mInterstitialView != null) {
        	mInterstitialView.onDestroy();
		}
    }
	
	private void configuraVista(){
		// Photos go before videos, and "position" indexes this combined order.
		List<ObjetoMM> listaObjetosMM 	= new ArrayList<ObjetoMM>();
		listaObjetosMM.addAll(NOTICIA.getListaFotos());
		listaObjetosMM.addAll(NOTICIA.getListaVideos());
		adaptadorPagina 				= new AdaptadorDetalles(	ObjetosDetalleActivity.this,
																listaObjetosMM,
																NOTICIA,
																AdaptadorDetalles.TIPO_LISTA_OBJETOS_DETALLE,
																iColorPortal,
																position );
		
		visorObjetosMM 					= (ViewPager) findViewById(R.id.OBJETOS_DETALLE_view_pager);
		visorObjetosMM.setAdapter(adaptadorPagina);
		
		visorObjetosMM.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	    	 
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
//		set the current item based on the extra passed in to this activity    	    	
	    visorObjetosMM.setCurrentItem(position);
	    
		final LinePageIndicator indicator 	= (LinePageIndicator)findViewById(R.id.OBJETOS_DETALLE_view_pager_indicator);
		indicator.setViewPager(visorObjetosMM);

        final float density = getResources().getDisplayMetrics().density;
        indicator.setSelectedColor(iColorPortal);
        indicator.setUnselectedColor(Color.parseColor(sColorPortal));
        // Sizes are in dp scaled to pixels. At density 2.0 the stroke is 32 px and each line is 36
        // dp, or 72 px.
        indicator.setStrokeWidth(16 * density);
        indicator.setLineWidth(18*2 * density);
        
        // Called after setViewPager so the indicator starts on the same page as the pager.
        indicator.setCurrentItem(position);
	}
	
	/* Recogida de datos:
	 * 		1.-Carga los datos cacheados de la noticia desde ACCESO DATOS
	 * 		2.-Obtiene el color del portal de la sección
	 * 		3.-Realizo la carga de la vista
	 * 		Si no hay datos, muestra el error y sale
	 * */
	private void recogidaDatos(){
		if ( AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaDetalleNoticiaCacheada(NOTICIA.getId_NoticiaMM()) ) {
			NOTICIA				= AccesoDatos.dameInstancia_AccesoDatos(miContexto).getNoticia();
			if ( NOTICIA != null ) {
				try {
					// The cached news may carry no section, so the section id from the intent is
					// used as a fallback.
					if ( NOTICIA.getIdSeccion() <= 0 && idSeccion > 0) {
						NOTICIA.setIdSeccion(idSeccion);
					}	
					if ( NOTICIA.getIdSeccion() > 0 ) {	
						Secciones seccion				= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccion(NOTICIA.getIdSeccion());
						// Any exception from here, such as a missing section or portal, is caught
						// by the outer catch. The view is still configured, using the default
						// colours.
						Portales portal					= BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortal(seccion.getIdPortal());	
						try {
							// If the colour does not parse, neither colour field is assigned, so
							// both defaults stay as a matching pair.
							iColorPortal				= Color.parseColor(portal.getColorPortal());
							sColorPortal				= portal.getColorPortal();
							// Swaps the leading character for "#33", which puts an alpha of 0x33
							// (about 20% opacity) in front of the portal colour. For example
							// "#0066CC" becomes "#330066CC". replace() swaps every occurrence of
							// that first character, not only the first one.
							sColorPortal				= sColorPortal.replace(sColorPortal.substring(0, 1), "#33");
						}catch(Exception e){
							Log.w("parseColor Detalle", e.toString());
						}
					}
				}catch(Exception e){
					Log.w("parseColor Detalle", e.toString());
				}
				configuraVista();
			}else{
				DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto), getString(R.string.error_recuperaciondatos));
			}
		}else{
			DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto), getString(R.string.error_recuperaciondatos));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes explicitly, then still lets the default handling see the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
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
