/*
 * Shows one news item in full screen. It reads the item id, section, mailbox, portal colour and
 * logo, search state and a list of neighbouring ids from the launching Intent. It looks up the
 * section and portal in the local database, then asks the shared AccesoDatos instance to load the
 * item remotely, with this activity registered as its listener. The success or failure callback
 * unregisters the listener, falls back to a cached copy on failure, and fills the title, text,
 * media pager and indicator. The activity also builds a breadcrumb, arrows to step to the previous
 * or next id, the search bar and Smart AdServer ads.
 */
package com.calmevik.appaandroidefe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AdaptadorDetalles;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ControlBusqueda;
import com.calmevik.appaandroidefe.clases.Defines;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.ObjetoMM;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.DialogUtils;
import com.calmevik.appaandroidefe.utiles.StringUtils;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.calmevik.appaandroidefe.utiles.viewpagerindicator.LinePageIndicator;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;

import java.util.ArrayList;
import java.util.List;

public class DetalleActivity extends Activity implements AccesoDatos.interfaceOyente_AccesoDatos {

    /**
     * Starts as a stub that holds only the id and section from the Intent, and is replaced by the
     * object AccesoDatos returns once loading finishes.
     */
    Noticias NOTICIA = null;
    Secciones seccion = null;
    Portales portal = null;
    
    /**
     * Stays 0 when the extra is missing or not numeric, and in that case onCreate skips both
     * loading and the breadcrumb.
     */
    int id_Noticia = 0;
    int idSeccion = 0;
    String buzon = null;
    
    /**
     * Set only when the Intent carries bBuscando=true; it makes the breadcrumb link back to the
     * search results and is forwarded when stepping between items.
     */
    boolean bBuscando = false;
    String textoBusqueda = null;
    
    private boolean bDesdeAlertas = false;
    boolean bDesdeSplash = false;
    
    /*Navegacion entre detalles*/
    ArrayList<Integer> listaids = null;
    
    
    
    String sLogoPortal = "";

    private PagerAdapter adaptadorPagina;
   
    /*
     * BANNER PUBLI 
     */
	private SASBannerView mBannerView;
	private Context miContexto;
	
    /**
     * An empty colour falls back to "#999999" and that default is stored, so later calls and
     * Color.parseColor get a parseable value.
     */
    public String getsColorPortal() {
		if("".equals(sColorPortal)){
			sColorPortal = "#999999";
		}
		return sColorPortal;
	}
	public void setsColorPortal(String sColorPortal) {
		this.sColorPortal = sColorPortal;
	}
	private String sColorPortal="";
	




	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every later step looks up views in it.
        setContentView(R.layout.activity_detalle);
        
        miContexto =  this;
       
       comScore_Create();

       Ediciones.ControlProgressBar(miContexto);
       
       
        
        // Intent values must be read before anything else, since loading, the breadcrumb and
        // navigation all depend on id_Noticia, idSeccion and the flags.
        entradaValoresDeIntents();
        
        
    	if (id_Noticia > 0) {
    		NOTICIA = new Noticias ();
    		NOTICIA.setId_NoticiaMM(id_Noticia);
    		NOTICIA.setIdSeccion(idSeccion);
    		// recogidaDatos sets seccion synchronously from the database before starting the
    		// remote load, so MigaPan can already use the section and portal names.
    		recogidaDatos();
    		
    		MigaPan();
    	}
    	
    	
    	// Runs even when id_Noticia is 0.
    	NavegacionDetalles();


    	
    	// buscador must exist before onActivityResult can forward results to it.
    	buscador =	(ControlBusqueda)findViewById(R.id.controlbusqueda);
    	
    	buscador.activityPadre  = DetalleActivity.class.getCanonicalName();
		
		buscador.cambiaValoresEnBuscador(getsColorPortal(),sLogoPortal,this,false);
		
		if (getIntent().getExtras() != null){
			 // Hands the Intent extras to the search control, which keeps them as bundleDePadre.
			 buscador.bundleDePadre = getIntent().getExtras();
		}
		
		
		buscador.GeneraMenuConfiguracion(this);
		
        
    	// Ads are set up last, after the layout and the portal colour are known.
    	Publicitando();
    }


    private void Publicitando(){
		
		// The banner is hidden first and shown only when the Publicidad settings allow a banner,
		// so with ads disabled it takes no space.
		mBannerView = (SASBannerView)findViewById(R.id.banner);		
		mBannerView.setVisibility(View.GONE);
		
		Publicidad p = new Publicidad( miContexto, "detalle");
		
		if (p.isPubliActiva() && p.Recuperar_BOOL_EMPRESA_MUESTRA_PUBLI(1)){

			
			
	    	if (p.isCargaPubliBanner()){
	    		mBannerView.setVisibility(View.VISIBLE);
	    		
	    		
	    		p.CargaBanner_MuchoMove(mBannerView);
	    		
				try{
					// The portal colour comes from the Intent or database and may not parse, so a
					// failure is only logged and the banner keeps its default background.
					mBannerView.setBackgroundColor(Color.parseColor(getsColorPortal()));						
				}catch(Exception e ){
					Log.e("Cambio de color",e.toString());
				}
    		}
    	
	    	if (p.isCargaPubliIntersticial()){
	    		mInterstitialView = new SASInterstitialView(this);
				p.CargaInterticial(mInterstitialView);
	    	}
		}
	}
	
    private SASInterstitialView mInterstitialView = null;

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Key releases are forwarded to whichever ad views exist, since either may be null when
		// ads are off.
		if (mBannerView!=null) mBannerView.handleKeyUpEvent(keyCode, event);
		if (mInterstitialView!=null) mInterstitialView.handleKeyUpEvent(keyCode, event);
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBannerView!=null) mBannerView.onDestroy();
		if (mInterstitialView!=null) mInterstitialView.onDestroy();
		// Mirrors add_Oyente in recogidaDatos so this activity is not left in the AccesoDatos
		// listener list after destruction.
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Results go to the search control first, since it may have started the activity that
    	// returns here.
    	buscador.onActivityResult(requestCode, resultCode, data);
    	
		super.onActivityResult(requestCode, resultCode, data);

	}
    
    
    private void entradaValoresDeIntents(){
    	
    	
    	 // With no extras every field keeps its default, and id_Noticia stays 0.
    	 if (getIntent().getExtras() != null) {

    		/*RECOGE SI VIENE DE LAS NOTIFICACIONES */
    			if (getIntent().getExtras().getBoolean("bDesdeAlertas"))
    				 bDesdeAlertas = true;
    			else bDesdeAlertas = false;
    			
        	 //RECUPERA IDNOTICIA
        	 if (getIntent().getExtras().getString("idNoticia") != null) {
        		 // Only numeric strings are parsed, so a value such as "abc" leaves id_Noticia at
        		 // 0 instead of throwing.
        		 if (StringUtils.isIntegerParseInt(getIntent().getExtras().getString("idNoticia"))){
        			 id_Noticia = Integer
        				 .parseInt(getIntent().getExtras().getString("idNoticia"));
        			 if (bDesdeAlertas){}
        		 }
 
        	 }
        	 // RECUPERA IDSECCION 
        	 try {
	             // idSeccion may arrive as a String or as an int. The String form is tried first,
	             // then getInt is used if the result is still 0. Bundle.getString returns null for
	             // an int value, so that case falls through to getInt.
	             if (getIntent().getExtras().containsKey("idSeccion")) {
	            	 if (getIntent().getExtras().getString("idSeccion") != null && !getIntent().getExtras().getString("idSeccion").equals("")) {
	            		 if (StringUtils.isIntegerParseInt(getIntent().getExtras().getString("idSeccion")))
	            		 	idSeccion = Integer.parseInt(getIntent().getExtras().getString("idSeccion"));
	            	 }
	
	            	 if (idSeccion == 0) {
	            		idSeccion = getIntent().getExtras().getInt("idSeccion");
	            	 } 
	             }
        	 }catch (Exception e){e.printStackTrace();}
        	 
        	// RECUPERAMOS EL BUZON

        	 if (getIntent().getExtras().containsKey("buzon")) {
	
        		 // Stored as received, possibly null, and forwarded when returning to the list or
        		 // stepping to another item.
        		 buzon = getIntent().getExtras().getString("buzon");
        	 }

        	  /*Color de portal*/
        	 if (getIntent().getExtras().getString("colorportal") != null && !getIntent().getExtras().getString("colorportal").equals("")) { 
        	 	 // The Intent colour is applied here but can be overwritten by the portal colour
        	 	 // in recogidaDatos.
        	 	 setsColorPortal(getIntent().getExtras().getString("colorportal"));
        	 }
        		 
        	 /*Logo del portal*/
        	 if (getIntent().getExtras().getString("logoportal") != null && !getIntent().getExtras().getString("logoportal").equals("")) { 
        	 	 sLogoPortal = getIntent().getExtras().getString("logoportal");
        	 }
     		
        	 bDesdeSplash = getIntent().getExtras().getBoolean("bDesdeSplash");
        	 
        	 
        	 /*Navegacion entre fichas 'anterior','siguiente' en Detalle*/
        	 if (getIntent().getIntegerArrayListExtra("listaids") != null ){
        		 // The list is kept as the same reference and passed unchanged to the next
        		 // DetalleActivity.
        		 listaids = getIntent().getIntegerArrayListExtra("listaids");
        	 }
        	 
        	 
        		
        	 
        	 if (getIntent().getExtras().containsKey("bBuscando")) {
        		 if (getIntent().getExtras().getBoolean("bBuscando")){
        			 bBuscando = true;
        		 }
        	 }
        		 
        	 // The search text is read only in search mode; the key is spelled "textoBuqueda"
        	 // everywhere it is written and read.
        	 if (bBuscando) {
        		// RECUPERA textoBusqueda
       	 		if (getIntent().getExtras().containsKey("textoBuqueda")) {
       	 			if (getIntent().getExtras().getString("textoBuqueda") != null){
       	 	       		textoBusqueda = getIntent().getExtras().getString("textoBuqueda");
	       	 		}
       	 	 	}
        	 }
        	 
    	 }
    }
    
	/**
	 * Builds the breadcrumb with one of three mutually exclusive labels, checked in this priority:
	 * notifications, search results, or portal and section.
	 */
	private void MigaPan(){
		
	    if (bDesdeAlertas){
			// From notifications the label is plain text with no click action.
			final TextViewEfe_J  lblAlerta = new TextViewEfe_J(this);
			lblAlerta.setText(getString(R.string.Notificaciones));
			lblAlerta.setPadding(4,0,4,0);
			LinearLayout linearMiga = (LinearLayout) findViewById(R.id.miga_pan);
			
			linearMiga.addView(lblAlerta);
	    	
	    	}else if (bBuscando){
			
			final TextViewEfe_J  lbl = new TextViewEfe_J(this);
			lbl.setText(getString(R.string.ResultadosBusqueda));
			lbl.setPadding(4,0,4,0);
			lbl.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				lbl.setTextColor(Color.parseColor("#FFFFFF"));
				Intent intentListado = new Intent(miContexto, ListadoActivity.class);	
				intentListado.putExtra("textoBuqueda", textoBusqueda);
				// No solo se borra el Activity del Back sino también las posibilidades de ir hacia atras
				intentListado.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				miContexto.startActivity(intentListado);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				

			}});
			
			
			LinearLayout linearMiga = (LinearLayout) findViewById(R.id.miga_pan);
			linearMiga.addView(lbl);
		} else if ( seccion != null){

	    	int iColorPortal = Color.parseColor(getsColorPortal());
	    	
	    	// Portals listed in Defines.arrayPortalesControlMiga get white breadcrumb text instead
	    	// of the portal colour.
	    	for (int i=0;i<Defines.arrayPortalesControlMiga.length;i++){
	    		if (Defines.arrayPortalesControlMiga[i].equals(String.valueOf(seccion.getIdPortal()))){
		    		iColorPortal = Color.parseColor("#FFFFFF");
		    		break;
		    	}
	    	}
			final TextViewEfe_J  lblPortal = new TextViewEfe_J(this);
			lblPortal.setText(seccion.getNombrePortal()+" >");
			lblPortal.setPadding(4,0,4,0);
			lblPortal.setTextColor(iColorPortal);
			
			final TextViewEfe_J  lblSeccion = new TextViewEfe_J(this);
			lblSeccion.setText(seccion.getNombreSeccion());
			lblSeccion.setPadding(4,0,0,0);
			lblSeccion.setTextColor(iColorPortal);
			
			
			
			lblSeccion.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					lblSeccion.setTextColor(Color.parseColor("#FFFFFF"));
					Intent intentListado = new Intent(miContexto, ListadoActivity.class);	
					intentListado.putExtra("colorportal", getsColorPortal());
					intentListado.putExtra("logoportal",sLogoPortal);
					// Sent as a String, matching the String form that entradaValoresDeIntents
					// parses first.
					intentListado.putExtra("idSeccion", String.valueOf(idSeccion));
					intentListado.putExtra("buzon",buzon);
					// No solo se borra el Activity del Back sino también las posibilidades de ir hacia atras
					intentListado.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					miContexto.startActivity(intentListado);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
									
				}
			});
	    	
			LinearLayout linearMiga = (LinearLayout) findViewById(R.id.miga_pan);
			
			RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			parametros.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			// Keeps the breadcrumb to the right of the left arrow, so the arrow and the labels do
			// not overlap.
			parametros.addRule(RelativeLayout.RIGHT_OF,R.id.DETALLE_flechaizquierda);
	    	
			linearMiga.setLayoutParams(parametros);
			linearMiga.addView(lblPortal);
			linearMiga.addView(lblSeccion);
	    }
		
		    
	    
	}
	
    private ViewPager visorFotos;
	/**
	 * configuraVista can run only after loading succeeds, because it dereferences NOTICIA and its
	 * lists without a null check on NOTICIA itself.
	 */
	@SuppressLint("NewApi")
	private void configuraVista(){
    	
    	buscador =	(ControlBusqueda)findViewById(R.id.controlbusqueda);
    	// buscador is looked up again and given the loaded item for sharing.
    	buscador.Compartir(NOTICIA);
    	
    	
    TextViewEfe_J lblTitulo = (TextViewEfe_J) findViewById(R.id.DETALLE_titulo);
		// The title comes from the first text entry when texts exist; otherwise it comes from the
		// first photo, and then no body text is set.
		if (NOTICIA.getListaTextos() != null && NOTICIA.getListaTextos().size() > 0){
    		
			lblTitulo.setText(NOTICIA.getListaTextos().get( 0 ).getTitulo());
			lblTitulo.setTextColor(Color.parseColor(getsColorPortal()));

    		TextViewEfe_J lblTexto = (TextViewEfe_J) findViewById(R.id.DETALLE_lbltexto);
    		String texto = NOTICIA.getListaTextos().get( 0 ).getTexto();
    		
    		lblTexto.setText(texto);
            
    	} else if (NOTICIA.getListaFotos() != null && NOTICIA.getListaFotos().size() > 0){
    		lblTitulo.setText(NOTICIA.getListaFotos().get( 0 ).getTitulo());
    		lblTitulo.setTextColor(Color.parseColor(getsColorPortal()));
    	}
		
		
		
		// Pager contents are all photos followed by all videos, in that order.
		List<ObjetoMM> listaObjetosMM = new ArrayList<ObjetoMM>();
		
		if (NOTICIA.getListaFotos() != null && NOTICIA.getListaFotos().size() > 0){
			listaObjetosMM.addAll(NOTICIA.getListaFotos());
			
		}else 
			if (bDesdeAlertas) { /*Sin fotos desde alertas: se añade un objeto de tipo 11*/
				// An item from notifications with no photos gets one object of type 11, so the
				// pager still has a page.
				ObjetoMM objetoAlerta = new ObjetoMM();
				objetoAlerta.setTipoObjeto(11);
				listaObjetosMM.add(objetoAlerta);
			}

		if (NOTICIA.getListaVideos() != null && NOTICIA.getListaVideos().size() > 0){
			listaObjetosMM.addAll(NOTICIA.getListaVideos());
		}
		
		final LinearLayout DETALLE_contenedorlistafotos = (LinearLayout) findViewById(R.id.DETALLE_contenedorlistafotos);
		
		// With no media at all, the pager is skipped and its container is hidden in the else
		// branch.
		if (listaObjetosMM.size() >0){
			adaptadorPagina = new AdaptadorDetalles(this, listaObjetosMM , NOTICIA, AdaptadorDetalles.TIPO_LISTA_DETALLE,Color.parseColor(getsColorPortal()),0);
		    visorFotos = (ViewPager) findViewById(R.id.DETALLE_view_pager);
		    visorFotos.setAdapter(adaptadorPagina);
				
			
			if (!bDesdeAlertas){
				// The line indicator is configured only when the item did not come from
				// notifications.
				LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.DETALLE_view_pager_indicator);
			    indicator.setViewPager(visorFotos);
			    final float density = getResources().getDisplayMetrics().density;
			    indicator.setSelectedColor(Color.parseColor(getsColorPortal()));
			    try{
			    	// Turns the colour into a translucent one by replacing the leading character
			    	// with "#33": "#999999" becomes "#33999999", alpha 0x33. A value that does not
			    	// parse is logged and the default unselected colour stays.
			    	indicator.setUnselectedColor(Color.parseColor(getsColorPortal().replace(getsColorPortal().substring(0, 1),"#33")));
		    	}catch(Exception e){
		    		Log.w("sColorPortal error ",getsColorPortal());
		    	}
			    indicator.setStrokeWidth(16 * density);
			    indicator.setLineWidth(36 * density);
			}
		
		
		
		int alto = 0;
		
		try{
			Display display2 = getWindowManager().getDefaultDisplay();
			// Display.getHeight is tried first; if it returns 0 or throws, the height is taken
			// from getSize instead.
			alto  = display2.getHeight();
			
			if (alto == 0){
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				alto = size.y;	
			}
			
		}catch (Exception e){
			
			e.printStackTrace();
			try{
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				alto = size.y;	
			}catch (Exception e2){
				e2.printStackTrace();
			}
		}
		
		if (alto > 0){
			try{
				// Integer division runs before the multiplication: a height of 1920 gives
				// 1920/5=384 and then 768, so the media area takes about two fifths of the screen.
				alto = alto / 5 *2;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.MATCH_PARENT, alto);
			    
				// The container is placed below the breadcrumb; replacing its LayoutParams drops
				// any rules from the XML layout.
				params.addRule(RelativeLayout.BELOW, R.id.miga_pan);
			    DETALLE_contenedorlistafotos.setLayoutParams(params);
			}catch (Exception e){e.printStackTrace();}
		}
		
		
		}else{
			DETALLE_contenedorlistafotos.setVisibility(View.GONE);
			
		}
    }
    
    private void recogidaDatos(){
    	try{
	    	// From notifications the section and portal are not looked up, so seccion and portal
	    	// stay null. This changes the breadcrumb and the analytics call.
	    	if (!bDesdeAlertas){
	    		seccion = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccion(NOTICIA.getIdSeccion());
	    		
	    		if (seccion != null){
	    			portal = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortal( seccion.getIdPortal()  );
	    			// The portal colour replaces any colour passed in the Intent.
	    			setsColorPortal(portal.getColorPortal());
	    		}
	    	}
	    	
	    	int idEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			
			// The listener must be registered before the load request, so the OK or failure
			// callback reaches this activity.
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);

			// Any exception here is only logged; then no callback is expected and the screen stays
			// unfilled.
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaNoticiaRemotasByIdNoticia( NOTICIA.getId_NoticiaMM() ,NOTICIA.getIdSeccion(),idEdicionActiva);			
    	}
    	catch(Exception e){
    		Log.w("recogidaDatos Detalle",e.toString());
    	}
    	
    }
    
	@Override
	public void on_CargaDatos_OK() {
		// The listener is removed first, so a later load started by another screen does not call
		// back here.
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
		
		NOTICIA = AccesoDatos.dameInstancia_AccesoDatos(miContexto).getNoticia();
		
		
		
		if (NOTICIA != null) {
			// If the loaded item has no section (0 or less), the section from the Intent is kept,
			// so navigation and the breadcrumb still carry it.
			if ( (NOTICIA.getIdSeccion() <= 0) && (idSeccion > 0)){
				NOTICIA.setIdSeccion(idSeccion);				
			}
			configuraVista();
		} 
		 
		// Analytics run whether or not NOTICIA is null.
		CargaAnalyticsTrasDatos();
	}
	
	

	@Override
	public void on_FalloCargaDatos() {
		
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
		
		// Uses the id of the stub NOTICIA, because the remote load produced no object.
		if ( AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaDetalleNoticiaCacheada(NOTICIA.getId_NoticiaMM() )){
			
			NOTICIA = AccesoDatos.dameInstancia_AccesoDatos(miContexto).getNoticia();
			if (NOTICIA != null) {
				if ( (NOTICIA.getIdSeccion() <= 0) && (idSeccion > 0)){
					NOTICIA.setIdSeccion(idSeccion);				
				}
				configuraVista();
			} 
			else{DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto),getString(R.string.error_recuperaciondatos));}
		}else{
			// Without a cached copy, an error dialog replaces the content.
			DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto),getString(R.string.error_recuperaciondatos));
			
		}
		CargaAnalyticsTrasDatos();
	}

    private void CargaAnalyticsTrasDatos(){
    	
    	// portal is non-null only when the database lookup ran, so notification items and unknown
    	// sections send the generic onStart event instead of the detail event.
    	if (NOTICIA != null && portal != null){
    		
    		new AnaliticsGoogle(this, portal.getNombrePortal(),String.valueOf( NOTICIA.getId_NoticiaMM() ), NOTICIA.getTitulo()).onDetalle();
    	}else{
    		new AnaliticsGoogle(this).onStart();
    	}
    }
	

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			 try{
           	   
	           // Back from a notification opens AlertasNoticiasActivity before finishing. Every
	           // other origin just finishes, and super.onKeyDown still runs afterwards.
	           if (bDesdeAlertas) { //ALERTAS
	                Intent intent = new Intent(this, AlertasNoticiasActivity.class);
	      			miContexto.startActivity(intent);
	      			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	      			
	      		}else if (bDesdeSplash) { //SPLASH
	      	
	      			
	      			
	      		}
	            
	            finish();
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	
	
	/*comScore*/	private void comScore_Create(){
		// The application context is passed so comScore does not hold this activity.
		comScore.setAppContext(this.getApplicationContext());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();    
		// The onExitForeground and onEnterForeground calls pair up across onPause and onResume, so
		// comScore sees each visible period.
		comScore.onExitForeground();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		comScore.onEnterForeground();
		UtilesEfe.controlFlujoTemporalEntreVisualizaciones(this);
		// Re-runs the progress bar control on every return to the foreground, as onCreate did at
		// start.
		Ediciones.ControlProgressBar(miContexto);

		
	}

	
	int anchopantalla=0;
	
	private void NavegacionDetalles(){

    	Display display = getWindowManager().getDefaultDisplay();
		anchopantalla = display.getWidth();
		   	controlFlechasNavegacionEntreDetalles();
	   	 

	}   	 

	private void controlFlechasNavegacionEntreDetalles() {
		// The arrows are configured only when there are at least two ids; otherwise they keep
		// their XML state.
		if (listaids != null && listaids.size() > 1){
			boolean naveIzquierda = false;
			boolean naveDerecha = false;
			for (int i =0; i< listaids.size();i++){
				// Both sides are unboxed to int for the comparison. With listaids [5,8,9] and the
				// current id 8 at index 1, both arrows are shown; with id 9, only the right arrow
				// is shown.
				if (listaids.get(i) == NOTICIA.getId_NoticiaMM()){
					if (i+1 <= listaids.size()-1){
						// The left arrow leads to the next id in the list (index i+1), matching
						// NavegacionDetalleDetalle(true).
						naveIzquierda = true;
					}
					if (i-1 >= 0){
						naveDerecha = true;
					}
				}
			}
			
	   	 LinearLayout imgderecha = (LinearLayout) findViewById(R.id.DETALLE_flechaderecha);
	   	 LinearLayout imgizquierda = (LinearLayout) findViewById(R.id.DETALLE_flechaizquierda);
	    	
	    	imgderecha.setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {
	        	NavegacionDetalleDetalle(false);
	        }
	    	});     
	    	
	    	imgizquierda.setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {
	        	NavegacionDetalleDetalle(true);
	        }
	    	});
			 
			if (naveIzquierda){
				imgizquierda.setVisibility(View.VISIBLE);
			}else{
				imgizquierda.setVisibility(View.GONE);
			}
			
			if (naveDerecha){
				imgderecha.setVisibility(View.VISIBLE);
			}else{
				imgderecha.setVisibility(View.GONE);
			}
		}
		
	}	
	    
	/**
	 * With derecha true the target is the id at index i+1, otherwise the id at index i-1. For
	 * [5,8,9] at id 8, true gives 9 and false gives 5. When no neighbour exists the target stays 0
	 * and nothing happens.
	 */
	private void NavegacionDetalleDetalle(boolean derecha) {
		
		
		try{
			if (listaids.size() >1){
				int idsiguientenoticia = 0;
				for (int i =0; i< listaids.size();i++){
					if (listaids.get(i) == NOTICIA.getId_NoticiaMM()){
						if (derecha){
							if (i+1 <= listaids.size()-1){
								idsiguientenoticia = listaids.get(i+1);
							}
						}else{
							if (i-1 >= 0){
								idsiguientenoticia = listaids.get(i-1);
							}
						}
					}
				}
			
				
				if (idsiguientenoticia > 0){
					// Opens a new DetalleActivity with the same context extras and the same id
					// list, then finishes this one, so stepping does not grow the back stack.
					Intent intent = new Intent(this, DetalleActivity.class);
					intent.putExtra("idNoticia", String.valueOf(idsiguientenoticia));
					
					if (idSeccion>0){
						intent.putExtra("idSeccion", String.valueOf(idSeccion));
					}
					intent.putExtra("colorportal", getsColorPortal());
					
					intent.putExtra("buzon", buzon);
					
					if (bBuscando){				
						intent.putExtra("bBuscando", bBuscando);		
						intent.putExtra("textoBuqueda", textoBusqueda);
					}
					
					if (sLogoPortal != null){
						intent.putExtra("logoportal",sLogoPortal);
					}
					intent.putIntegerArrayListExtra("listaids",listaids);
					
					startActivity(intent);
					
					// The slide animation follows the direction, so forward and backward moves
					// look opposite.
					if (derecha){
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}else{
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
					finish();
				}
				
			}
			
			
			
		}catch(Exception e){
			// Failures, for example a null listaids, are only logged and the current item stays on
			// screen.
			Log.w("NavegacionDetalleDetalle error",e.toString());
		}
		
	}
	
	
	
    /*BUSCADOR*/
   ControlBusqueda buscador;
	
}
