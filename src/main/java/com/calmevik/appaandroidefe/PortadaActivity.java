package com.calmevik.appaandroidefe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.CargaDatosLayouts;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.ControlBusqueda;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.Reachability;
import com.calmevik.appaandroidefe.utiles.ScreenUtil;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.calmevik.appaandroidefe.utiles_images.ImageLoader;
import com.calmevik.appaandroidefe.utiles_images.Utils;
import com.smartadserver.android.library.SASInterstitialView;

import java.util.ArrayList;
import java.util.Iterator;

public class PortadaActivity extends Activity implements AccesoDatos.interfaceOyente_AccesoDatos {

	ViewPager mViewPager;

	int IdEdicionActiva = 0;
	ControlBusqueda buscador;
	private Context miContexto;

	ArrayList<Portales> listaPortalesDeEdicion = null;
	ArrayList<Portales> listaPortalesDeEdicion_Activos = null;
	ArrayList<ConfiguracionPortadas> listaSecciones_MiEFE_Portada = null;
	int iPortal = 0;
	int idPortal = 0;

	int iCurrentItem = 1;
	
	RelativeLayout PORTADA_listasecciones = null;
	
	/***************************** method / Function Definition ************************/
	@Override
	protected void onCreate(Bundle SavedInstanceState) {

		super.onCreate(SavedInstanceState);
		setContentView(R.layout.activity_portada);
		miContexto = this;
		
		// Create comScore Activity Special, without page view (Template Activity)
		comScore_Create();
		
		// Ocultamos el boton de choose, y mostramos el progressbar
		Ediciones.ControlProgressBar(miContexto);

		PrimeraEntrada();

		// The portal lists must be loaded before procesoPpal builds the adapter and reads
		// listaPortalesDeEdicion_Activos.get(iPortal).
		recogidaDatos(false);
		// Gestion de carga de Publicidad (interfaz)
		Publicitando();
		procesoPpal();
		
		// Gestionamos si viene de clickar en splash una notificacion push que
		// se muestra en el splash
		if (getIntent().getExtras() != null) {

			// A notification opened from the splash screen goes straight to its detail, on top of
			// the portada that has just been built.
			if (getIntent().getExtras().containsKey("bDesdeSplash") && getIntent().getExtras().containsKey("idNoticia")) {
				boolean bDesdeSplash = getIntent().getExtras().getBoolean("bDesdeSplash");
				if (bDesdeSplash) {
					
					Intent intent = new Intent(this, DetalleActivity.class);
					String idNoticia = getIntent().getExtras().getString("idNoticia");

					intent.putExtra("bDesdeSplash", true);
					intent.putExtra("idNoticia", idNoticia);

					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	
	private void procesoPpal() {
	
		// A new adapter is built on every call, including each refresh, and replaces the previous
		// one on the pager.
		PortalesPagerAdapter mPortales = new PortalesPagerAdapter(this, listaPortalesDeEdicion_Activos, listaPortalesDeEdicion,listaSecciones_MiEFE_Portada );
		mViewPager = (ViewPager) findViewById(R.id.PORTADA_viewpagerPortales);
		mViewPager.setAdapter(mPortales);
		mViewPager.setCurrentItem(iPortal);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(this, listaPortalesDeEdicion_Activos));
		

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.PORTADA_pager_title_strip);
		// El titulo de cada pestaña se genera en PortalesPagerAdapter.getPageTitle(int position)
		pagerTabStrip.setTabIndicatorColor(Color.parseColor(listaPortalesDeEdicion_Activos.get(iPortal).getColorPortal()));
		pagerTabStrip.setDrawFullUnderline(false);
		pagerTabStrip.setTextSpacing(20);
		
			// Gestion Pestañas de Portal
						// /////////////////////////////////////
						for (int i = 0; i < pagerTabStrip.getChildCount(); i++) {
							View pestaña = pagerTabStrip.getChildAt(i);
							pestaña.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String sPestaña = ((TextView) v).getText().toString();
									MenuDesplegableConSecciones(sPestaña);
								}// onClick
							});
						}// for pestañas del pagerTabStrip
						
		// Control DE LA BUSQUEDA
		buscador = (ControlBusqueda) findViewById(R.id.controlbusqueda);
		buscador .activityPadre = PortadaActivity.class.getCanonicalName();
		buscador.GeneraMenuConfiguracion(PortadaActivity.this);
		buscador.cambiaValoresEnBuscador(listaPortalesDeEdicion_Activos.get(iPortal).getColorPortal(), listaPortalesDeEdicion_Activos.get(iPortal).getLogoPortal(), this, true);
		
		ImageButton ib_Refresh = (ImageButton) buscador.findViewById(R.id.BUSQUEDA_btnRefresh);
		ib_Refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cargaNoticias();
			}
		});
	}// procesoPpal

	

	
	private void cargaNoticias(){
		ProgressBar testigoProgress = (ProgressBar) ((Activity) miContexto).findViewById(R.id.progressBar);
		testigoProgress.setVisibility(View.VISIBLE);
		try{
			// This activity is registered as the data listener before the load starts. Both
			// callbacks unregister it, so each refresh needs a new registration.
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente (PortadaActivity.this);
			int EDICIONACTIVA = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaPrimeraNoticiaSecciones(String.valueOf(EDICIONACTIVA));
		}catch(Exception ex){}
	}

	// /////////////////////////////////////////////////////////
	// ///////////  CallBack de Acceso a datos  ////////////////
	// /////////////////////////////////////////////////////////
	@Override
	public void on_CargaDatos_OK() {
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(PortadaActivity.this);	
		// After a successful load the lists are re-read with bEsRefresh = true and the whole pager
		// is rebuilt.
		recogidaDatos(true);
		procesoPpal();
		ProgressBar testigoProgress = (ProgressBar) ((Activity) miContexto).findViewById(R.id.progressBar);
		testigoProgress.setVisibility(View.GONE);
		
	}
	
	@Override
	public void on_FalloCargaDatos() {
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(PortadaActivity.this);
		ProgressBar testigoProgress = (ProgressBar) ((Activity) miContexto).findViewById(R.id.progressBar);
		testigoProgress.setVisibility(View.GONE);
	}

	// //////////////////////////////////////////////////////
	// //////////////  Fin clase Callback  //////////////////
	// //////////////////////////////////////////////////////
	
	
	
	private void PrimeraEntrada() {
		// PRIMERA ENTRADA
		SharedPreferences pref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// The flag defaults to true, so help is shown on the very first launch. Later launches
		// only warn when there is no connection.
		boolean bEsPrimeraEntrada = pref.getBoolean("primeraEjecucion", true);

		if (bEsPrimeraEntrada) {
			// Código que solo se ejecuta la primera vez
			cargaAyuda();
			// commit() writes the flag synchronously, so help is not shown again even if the
			// process ends right away.
			getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("primeraEjecucion", false).commit();
		} else {
			// Comprobamos si hay Internet. Si no hay avisamos al usuario
			if (!Reachability.isOnline(PortadaActivity.this)) {
				Toast.makeText(getBaseContext(), getString(R.string.NoHayInternet), Toast.LENGTH_LONG).show();
			}
		}
	} // PrimeraEntrada

	// /////////////////////////////////////////////////////////
	// //////////////////// Publicidad /////////////////////////
	// /////////////////////////////////////////////////////////
	private SASInterstitialView mInterstitialView = null;

	private void Publicitando() {
		Publicidad p = new Publicidad(miContexto, "portada");
		if (p.isPubliActiva()) {
			// Recuperamos soporte de interticiales
			if (p.isCargaPubliIntersticial()) {
				mInterstitialView = new SASInterstitialView(PortadaActivity.this);
				p.CargaInterticial(mInterstitialView);
			}
		}
	}// Publicitando

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Optional: To track Viewability of ad
		if (mInterstitialView != null) {
			mInterstitialView.handleKeyUpEvent(keyCode, event);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();
		}
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(PortadaActivity.this);
		
	    Runtime.getRuntime().gc(); 
	    System.gc();
	}
	// /////////////////////////////////////////////////////////
	// /////////////// Fin Gestión de publicidad ///////////////
	// /////////////////////////////////////////////////////////

	// /////////////////////////////////////
	// Analitics GOOGLE
	// /////////////////////////////////////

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
	
	// comScore
	private void comScore_Create (){
		// se inicializa la aplicacion en comScore
		comScore.setAppContext(this.getApplicationContext()); 
	}

    /*
     * Pause the session and disable the LifeCycle automatic updates. This is required for accurate time spent tracking
	 */
    @Override
    public void onPause() {
  	   super.onPause();
  	   comScore.onExitForeground();
  	   Runtime.getRuntime().gc(); 
  	   System.gc();
    }

	// ///////////
	// onResume //
	// ///////////
	@Override
	public void onResume() {

		super.onResume();
		// Método encargado de reiniciar establecer una visualizacion activa
		// una vez tras otra y controlar visualizaciones
		UtilesEfe.controlFlujoTemporalEntreVisualizaciones(miContexto);
		
		// Ocultamos el boton de choose, y mostramos el progressbar
		Ediciones.ControlProgressBar(miContexto);
		
		// Resume the LifeCycle state	
		comScore.onEnterForeground();
		
	}// fin onResume


	// /////////////////////////////////////////
	// // MUESTRA LA AYUDA ( solo portada por primera vez)  ////
	// /////////////////////////////////////////

	private void cargaAyuda(){
		Intent intent = new Intent(miContexto, AyudaActivity.class);
		intent.putExtra("animacionInternaCambioLetra", true);
		intent.putExtra("ConCabecera", 0);
		miContexto.startActivity(intent);
	}

	// /////////////////////////////////////////////////
	// ///// Fin muestra la Ayuda solo en portada //////
	// /////////////////////////////////////////////////
	
	// //////////////////////////////////////////////
	// ////Sobreescribimos las animaciones entre  ////
	// ////activities.                            ////
	// /////////////////////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
		buscador.onActivityResult(requestCode, resultCode, data);
	}

	// ////////////////////////////////////
	// ////Fin sobreescirbir animacion ////
	// ////////////////////////////////////

	// ///////////////////////////////////////////
	// /// Gestionamos la pulsación del botón Atrás ////
	// ///////////////////////////////////////////
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The exit dialog is shown and BACK is consumed, so the activity waits for the answer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(PortadaActivity.this);
			alertbox.setTitle(getString(R.string.quieressalir));
			alertbox.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					// On accept, the task goes to the background, the activity finishes and the
					// process is killed.
					moveTaskToBack(true);
					PortadaActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			alertbox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// funciona por defecto
				}
			});
			alertbox.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}// onKeyDown


	// //////////////////////////////////////////////////
	// ///////////// PIE DE ACTIVITY ///////////////////
	// ////////////////////////////////////////////////



	// //////////////////////
	// /////  LA LISTA  /////
	// //////////////////////
	public class PortalesPagerAdapter extends PagerAdapter {
		private final ArrayList<Portales> portales;
		private final ArrayList<Portales> portales_activos;
		private ArrayList<ConfiguracionPortadas> listaSecciones_MiEFE_Portada = null;
		private ArrayList<Secciones> listaSeccionesPortada = null;
		private ArrayList<Secciones> listaBusquedas = null;
		private final Context miContexto;

		private boolean bEsMiEFE = false;
		private boolean bEsPortalEspecial = false;
		/**
		 * Holds the page most recently inflated in instantiateItem. cargaDatosPortada,
		 * cargaPortalEspecial, cargaListaSecciones and cargaNotSeccionesMIEFE all add their cells
		 * into this view, so they must run after it has been inflated for the current position.
		 */
		private View view;

		public PortalesPagerAdapter(Context ctx, ArrayList<Portales> listaPortalesDeEdicion_Activos, ArrayList<Portales> listaPortalesDeEdicion, ArrayList<ConfiguracionPortadas> listaSecc_MiEFE_Portada) {
			this.portales = listaPortalesDeEdicion;
			this.portales_activos= listaPortalesDeEdicion_Activos;
			this.listaSecciones_MiEFE_Portada = listaSecc_MiEFE_Portada;
			this.miContexto = ctx;
		}

		// ///////////////////////////////
		// Metodo para destrir las vistas
		// ///////////////////////////////
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView(((View) view));
			// These lists are shared by the whole adapter, not kept per page. Destroying any page
			// clears them, and the next instantiateItem reloads them.
			listaSeccionesPortada = null;
			listaBusquedas = null;
			Runtime.getRuntime().gc();
		}

		@Override
		public int getCount() {
			return portales_activos.size();
		}



		@Override
		public CharSequence getPageTitle(int position) {
			
			CharSequence sequence;
			
			// Only the tab of the current page gets the expand icon. Two spaces are appended to
			// the name, and the image span replaces the second one. Example: for "Deportes"
			// (length 8) the text becomes "Deportes  " and the span covers [9, 10).
			if(iCurrentItem==position) {
			    SpannableStringBuilder ssb = new SpannableStringBuilder(portales_activos.get(position).getNombrePortal() + "  ");
			    Drawable myDrawable = getResources().getDrawable(R.drawable.ic_action_expand);
			    myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
			    ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BOTTOM);
			    ssb.setSpan(span, portales_activos.get(position).getNombrePortal().length() + 1, portales_activos.get(position).getNombrePortal().length() + 2,
			             Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sequence = ssb;
			}
			else {
			    sequence = portales_activos.get(position).getNombrePortal();
			}
			return sequence;
		}

		/********* Creamos el inflater ******************/
		@Override
		public Object instantiateItem(View collection, int position) {
			
			int iIdPortal = portales_activos.get(position).getId_Portal();
			
			//Si existe la preferencia de la edicion activa que la recoja 
			IdEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
			
			bEsMiEFE = false;
			bEsPortalEspecial = false;
			// Portal id 0 marks the Mi EFE page and ids of 9000 or more mark a special portal.
			// Every other id is a normal portal built from its cached sections.
			if (iIdPortal == 0) {
				bEsMiEFE = true;
			} else if(iIdPortal >= 9000) {
				//Si viene algun codigo de portal mayor o igual a 9000 sabremos que es un portal espcial 
				bEsPortalEspecial = true; 
			}
			
			
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (bEsMiEFE) {
				view = inflater.inflate(R.layout.activity_portada_miefe, null);
				
				// Cargamos las secciones del Portal MI EFE
				StringBuilder secciones = new StringBuilder();
				// Only Mi EFE entries for the active edition are included; entries from other
				// editions are skipped.
				for (ConfiguracionPortadas seccion : listaSecciones_MiEFE_Portada) {
					if (IdEdicionActiva == seccion.getIdEdicion()) {
						secciones.append(String.valueOf(seccion.getIdSeccion()) + ", ");
					}
				}
				// The builder holds "id, " for each matching section. Removing the last comma
				// turns "3, 7, " into "3, 7 ", leaving the trailing space. When no section
				// matched, the builder is empty, indexOf returns -1 and nothing is removed.
				if (secciones.indexOf(",") > 0) {
					secciones.deleteCharAt(secciones.lastIndexOf(","));
				}

				listaSeccionesPortada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByListaIdSecciones(secciones.toString(), IdEdicionActiva);
				
				// Cargamos las búsquedas configuradas
				listaBusquedas = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameBusquedasCacheadas();
				if (listaBusquedas != null && listaBusquedas.size() > 0) {
					// Configured searches are appended after the sections, so they appear as the
					// last cells of the Mi EFE grid.
					listaSeccionesPortada.addAll(listaBusquedas);
				}
				
				cargaDatosPortada(bEsMiEFE);
				
			} else if(bEsPortalEspecial){
				
				view = inflater.inflate(R.layout.activity_portadaportal, null);
				//Cargar todas las secciones acordes al portal
				listaSeccionesPortada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(iIdPortal);
				
				// The special portal shows its promo only when it has at least one section,
				// because cargaPortalEspecial reads element 0.
				if(listaSeccionesPortada.size()>0){
					cargaPortalEspecial();
				}
				
			
			} else {
				view = inflater.inflate(R.layout.activity_portadaportal, null);
				// Cargar todas las secciones acordes al portal
				listaSeccionesPortada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(iIdPortal);
				cargaDatosPortada(bEsMiEFE);
			}
			
			((ViewPager) collection).addView(view, 0);
			return view;
		}
		
		private void cargaPortalEspecial(){
			
			String sImg_URL = "http://media.example/apps_android/promos/promo1.jpg";

			
			// Se cargan los elementos de la vista de cada una de las secciones
			// obtenidas
			LayoutInflater inflater = (LayoutInflater) PortadaActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mViewNoticiaPpal = inflater.inflate(R.layout.cell_portada_not_ppal, null);

			// Capturamos la Imagen con LoaderImage
			ImageLoader mImageLoader = new ImageLoader(PortadaActivity.this.getApplicationContext());

			// Recuperamos el ImageView de la Noticia Ppal
			ImageView ivImg = (ImageView) mViewNoticiaPpal.findViewById(R.id.NotPpal_Img);

			// Ancho y alto al 100 % del layout
			RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(android.widget.ListView.LayoutParams.MATCH_PARENT, android.widget.ListView.LayoutParams.MATCH_PARENT);

			// Le ponemos sus parametros
			ivImg.setLayoutParams(pa);

			// Le daremos el Width al 100 % del layout
			ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Cargamos la imagen de la promo, con la imagen por defecto mientras tanto
			mImageLoader.DisplayImage(sImg_URL, ivImg, R.drawable.imagen_recurso_a);
			
			//Recuperamos la seccion para poder acceder a ella
	
			TextView tvSeccion = (TextView) mViewNoticiaPpal.findViewById(R.id.NotPpal_Seccion);
			
			//Ocultamos el nombre de la seccion
			tvSeccion.setVisibility(View.INVISIBLE);
			
			//Cogemos la primera seccion del portal
			Secciones seccion = listaSeccionesPortada.get(0);
			String idSeccion = String.valueOf(listaSeccionesPortada.get(0).getId_Seccion());
			String buzon = listaSeccionesPortada.get(0).getBuzon();
			
			boolean bVieneAlpha = true;
			String colorPortalAlpha = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneAlpha);

			bVieneAlpha = false;
			String colorPortal = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneAlpha);
			
			String logoPortal = Portales.sDameLogoDePortal(9000, portales);
			
			// This method is only reached from the special-portal branch, where bEsMiEFE is false,
			// so the id passed on is "9000".
			final String sIdPortalf = bEsMiEFE == true ? String.valueOf(idPortal) : String.valueOf(9000);
			
			ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(miContexto, ListadoActivity.class);
					intent.putExtra("colorportal", colorPortal);
					intent.putExtra("logoportal", logoPortal);
					intent.putExtra("idSeccion", idSeccion);
					intent.putExtra("idPortal", sIdPortalf);
					intent.putExtra("buzon", buzon);
					miContexto.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});
			
			// Recuperamos el relative al cual le seteamos un IdSeccion
			RelativeLayout rlPortada = (RelativeLayout) mViewNoticiaPpal.findViewById(R.id.Portada_rl_NotPpal);
			// The header cell of a special portal is tagged "9000" rather than a section id.
			String sIdSeccion = "9000";
			rlPortada.setTag(sIdSeccion);
		
			// Y añadimos al layout mViewNoticia
			LinearLayout ll_Portada = (LinearLayout) view.findViewById(R.id.Portada_ll_Portal);
			
			//Insertar la noticia en el primer apartado ppal de tipo cabecera
			ll_Portada.addView(mViewNoticiaPpal, 0 );
			}
			
			
		
		
		private void cargaDatosPortada(boolean bEsMiEFE) {
			// Obtenemos la noticia que enseñar PPAL que es siempre la primera
			if (listaSeccionesPortada != null && listaSeccionesPortada.size() > 0) {
			
				// PONEMOS NOTICIA PPAL
				try {
					Secciones seccion = listaSeccionesPortada.get(0);
					ArrayList<Noticias> listaNoticias = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasBySeccion(Integer.toString(seccion.getId_Seccion()), 1);
					if (listaNoticias != null && listaNoticias.size() > 0) {
						Noticias noticia = listaNoticias.get(0);
						// MUESTRA NOTICIA PPAL
						cargaNotPPal(seccion, noticia, bEsMiEFE);
					}
				} catch (Exception e) {
					Log.w("cargaDatosPortada ERROR", e.toString());
				}

				// PONEMOS NOTICIAS SECUNDARIAS DE SECCIONES NORMALES
				if (bEsMiEFE) {
					cargaNotSeccionesMIEFE(bEsMiEFE);
				} else {
					cargaListaSecciones();
				}
			}
		}//cargaDatosPortada

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void cargaNotPPal(final Secciones seccion, final Noticias noticiaPPal, boolean bEsMiEFE) {
			// Recuperamos los layout
			LayoutInflater inflater = (LayoutInflater) PortadaActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mViewNoticiaPpal = inflater.inflate(R.layout.cell_portada_not_ppal, null);

			// //Obtenemos datos necesarios  para despues
			final String idSeccion = String.valueOf(listaSeccionesPortada.get(0).getId_Seccion());
			final String buzon = listaSeccionesPortada.get(0).getBuzon();
			
			// Hay que recoger el color del portal para poner el color a la seccion
			boolean bVieneAlpha = true;
			final String colorPortalAlpha = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneAlpha);

			bVieneAlpha = false;
			final String colorPortal = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneAlpha);

			final String logoPortal = Portales.sDameLogoDePortal(seccion.getIdPortal(), portales);

			final String sIdPortalf;
			// Mi EFE links pass the current idPortal; normal portals pass the section's own portal
			// id.
			if (bEsMiEFE) {
				sIdPortalf = String.valueOf(idPortal);
			} else {
				sIdPortalf = String.valueOf(seccion.getIdPortal());
			}

			TextView tvSeccion = (TextView) mViewNoticiaPpal.findViewById(R.id.NotPpal_Seccion);
			tvSeccion.setBackgroundColor(Color.parseColor(colorPortalAlpha));
			if (bEsMiEFE) {
				// In Mi EFE, the word "Portada" in a section name is replaced by the portal name,
				// so each portal's front page is distinguishable.
				tvSeccion.setText(seccion.getNombreSeccion().replace("Portada", seccion.getNombrePortal()));
			} else {
				tvSeccion.setText(seccion.getNombreSeccion());
			}

			tvSeccion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(miContexto, ListadoActivity.class);
					intent.putExtra("colorportal", colorPortal);
					intent.putExtra("logoportal", logoPortal);
					intent.putExtra("idSeccion", idSeccion);
					intent.putExtra("idPortal", sIdPortalf);
					intent.putExtra("buzon", buzon);
					miContexto.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			// Capturamos la Imagen con LoaderImage
			ImageLoader mImageLoader = new ImageLoader(PortadaActivity.this.getApplicationContext());

			// Recuperamos el ImageView de la Noticia Ppal
			ImageView ivImg = (ImageView) mViewNoticiaPpal.findViewById(R.id.NotPpal_Img);
			mImageLoader.DisplayImage(noticiaPPal.getImg_GRANDE(), ivImg, R.drawable.imagen_recurso_a);

			// Establecemos altura
			WindowManager wm = (WindowManager) PortadaActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// ALTURA
			int iCellHeight = (int) (display.getWidth() * 0.6f);
			// DE ESTA FORMA LE INDICO A LA IMAGEN QUE SE AJUSTE AL TAMAÑO
			RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(ivImg.getLayoutParams());
			ivLayoutParams.height = iCellHeight;
			ivImg.setLayoutParams(ivLayoutParams);

			// Texto Noticia
			TextView tvTitulo = (TextView) mViewNoticiaPpal.findViewById(R.id.NotPpal_Titulo);
			tvTitulo.setText(noticiaPPal.getTitulo());

			// Tag
			RelativeLayout rlPortada = (RelativeLayout) mViewNoticiaPpal.findViewById(R.id.Portada_rl_NotPpal);
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iCellHeight);
			rlPortada.setLayoutParams(pa);
			LinearLayout llDragDrop = (LinearLayout) mViewNoticiaPpal.findViewById(R.id.ll_Dragdrop);

			// DRAG & DROP
			if (bEsMiEFE) {
				// Drag and drop on views needs API level 11 (Android 3.0); on older versions the
				// cells are not draggable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// Android 3.0 o superior
					rlPortada.setOnLongClickListener(new MyLongClickListener());
					llDragDrop.setOnDragListener(new MyDragListener());
				}
			}

			final Noticias mNotPpal = noticiaPPal;
			rlPortada.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(PortadaActivity.this, DetalleActivity.class);

					String idNoticia = String.valueOf(mNotPpal.getId_NoticiaMM());
					String idSeccion = String.valueOf(mNotPpal.getIdSeccion());

					intent.putExtra("colorportal", colorPortal);
					intent.putExtra("logoportal", logoPortal);
					intent.putExtra("idSeccion", idSeccion);
					intent.putExtra("idNoticia", idNoticia);
					intent.putExtra("buzon", buzon);

					PortadaActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			// Obtenemos el LinearLayout de la VISTA PADRE
			LinearLayout ll_Portada = (LinearLayout) view.findViewById(R.id.Portada_ll_Portal);
			rlPortada.setTag(String.valueOf(mNotPpal.getIdSeccion()));
			// Y añadimos al layout mViewNoticia
			ll_Portada.addView(mViewNoticiaPpal, 0);
		}// fin cargaNotPpal

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void cargaListaSecciones() {

			// Recogemos la lista de secciones obtenidas de la BBDD
			LinearLayout ll_Portada = (LinearLayout) view.findViewById(R.id.Portada_ll_Portal);

			ArrayList<Noticias> listaNoticias;
			Boolean bEsPrimera = true;
			Noticias noticiaSeccion;
			// Recorremos la lista
			for (Secciones seccion : listaSeccionesPortada) {
				// The first section is skipped here because its lead story is already shown as the
				// main news by cargaNotPPal.
				if (!bEsPrimera) {
					// Obtenemos las noticias de esas secciones
					listaNoticias = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasBySeccion(Integer.toString(seccion.getId_Seccion()), 1);

					// Si hay una noticia para dicha seccion, entonces sino
					// empezar
					// por la siguiente seccion
					if (listaNoticias != null && listaNoticias.size() > 0) {
						if (!listaNoticias.get(0).getTitulo().isEmpty()) {
							noticiaSeccion = listaNoticias.get(0);

							// Se cargan los elementos de la vista de cada una
							// de las
							// secciones obtenidas
							LayoutInflater inflater = (LayoutInflater) PortadaActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View mViewNoticiaPpal = inflater.inflate(R.layout.cell_listado, null);
							
							CargaDatosLayouts cargaDatos = new CargaDatosLayouts();
							boolean bVieneCabecera = true;
							final View vNoticiaListado = cargaDatos.cargaNoticiaListado(mViewNoticiaPpal,  miContexto, seccion, noticiaSeccion, portales, bVieneCabecera);
							
							final String idSeccion = String.valueOf(seccion.getId_Seccion());
							final String idPortalf = String.valueOf(idPortal);
							final String buzon = seccion.getBuzon();
							bVieneCabecera = true;
							final String colorPortal = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneCabecera);
							final String logoPortal = Portales.sDameLogoDePortal(seccion.getIdPortal(), portales);
							
							final Noticias notListado = noticiaSeccion;
							vNoticiaListado.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(PortadaActivity.this, DetalleActivity.class);
									
									String idNoticia = String.valueOf(notListado.getId_NoticiaMM());
									String idSeccion = String.valueOf(notListado.getIdSeccion());
									
									intent.putExtra("colorportal", colorPortal);
									intent.putExtra("logoportal", logoPortal);
									intent.putExtra("idSeccion", idSeccion);
									intent.putExtra("idNoticia", idNoticia);
									
									
									
									PortadaActivity.this.startActivity(intent);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
							});
							
							// Y añadimos al layoput PADRE
							ll_Portada.addView(vNoticiaListado);
						}
					}
				}
				bEsPrimera = false;
			}// Para cada seccion
		}// cargaListaSecciones
		
		
		



		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void cargaNotSeccionesMIEFE(final boolean bEsMiEFE) {

			// Recogemos la lista de secciones obtenidas de la BBDD

			LinearLayout ll_Portada = (LinearLayout) view.findViewById(R.id.Portada_ll_Portal);

			// Capa para eliminar secciones mediante Drag & Drop
			LinearLayout ll_DragDropEliminar = (LinearLayout) view.findViewById(R.id.ll_DragdropCapaEliminar);
			if (bEsMiEFE) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// Android 3.0 o superior
					if (ll_DragDropEliminar != null) {
						ll_DragDropEliminar.setOnDragListener(new MyDragListener());
					}
				}
			}

			// POR SECCION
			// Recogemos la lista principal deberemos agrupar de dos en dos
			Noticias noticiaSeccion;
			Boolean bEsBusqueda;
			Noticias nBusqueda;

			// Creamos dos linearlayout invisibles para meter dos entradas
			LinearLayout llFilasSecciones = new LinearLayout(PortadaActivity.this);
			llFilasSecciones.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llFilasSecciones.setLayoutParams(lParams);

			int iNumColums = 2;
			int iContaColumns = 0;

			Boolean bEsPrimera = true;
			Boolean bFilaCompleta = false;

			WindowManager wm = (WindowManager) PortadaActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Each cell is half the screen width, with a height of 70% of that width. Example: a
			// 1080 px display gives cells of 540 x 378.
			int iCellWidth = display.getWidth() / iNumColums;
			int iCellHeight = (int) (iCellWidth * 0.70f);

			float fWColumn = 1f / iNumColums;//

			for (Secciones seccion : listaSeccionesPortada) {
				// As in cargaListaSecciones, the first section is skipped because it is shown as
				// the main news at the top.
				if (!bEsPrimera) {
					ArrayList<Noticias> listaNoticias = new ArrayList<Noticias>();
					bEsBusqueda = false;

					// Sections with a portal id of 0 or less are saved searches, not news
					// sections. For these a synthetic Noticias is built with an empty title and
					// the search text in the url, so no cached news is queried.
					if (seccion.getIdPortal() > 0) {
						// Obtenemos las noticias de esas secciones
						listaNoticias = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasBySeccion(Integer.toString(seccion.getId_Seccion()), 1);
					} else {
						// Es una búsqueda!!!
						bEsBusqueda = true;
						nBusqueda = new Noticias();
						nBusqueda.setIdSeccion(seccion.getId_Seccion());
						nBusqueda.setTitulo("");
						nBusqueda.setNombreSeccion(seccion.getNombreSeccion());
						nBusqueda.setUrl(seccion.getBuzon());

						listaNoticias.add(nBusqueda);
					}
					// Si hay una noticia para dicha seccion, entonces sino
					// empezar
					// por la siguiente seccion
					if (listaNoticias != null && listaNoticias.size() > 0) {
						// Search cells have an empty title on purpose, so bEsBusqueda lets them
						// through where a normal section with an empty first headline is skipped.
						if (!listaNoticias.get(0).getTitulo().isEmpty() || bEsBusqueda) {
							noticiaSeccion = listaNoticias.get(0);
							// de la columna, hay sumar el margen a uno u otro
							// segùn sea la izq o drcha. ColumnaLatIzq = 0 , colLatDrcha = 1
							boolean bColumnaLatIzq = false;
							// iContaColumns is 0 for the left column and 1 for the right one. The
							// 2-pixel margin goes on the inner side of each cell, leaving a
							// 4-pixel gutter between the two columns.
							if (iContaColumns == 0) {
								bColumnaLatIzq = true;
							}

							// Para las noticias secundarias se hará LISTADO
							// de dos
							// columnas
							LayoutInflater inflater = (LayoutInflater) PortadaActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View mViewNoticiaSeccion = inflater.inflate(R.layout.cell_portada_not_seccion, null);

							// Establecemos tamaño
							LinearLayout.LayoutParams lVParams = new LinearLayout.LayoutParams(iCellWidth, iCellHeight, fWColumn);

							// Primer elemento de línea
							// Indicamos que se parta a la izquierda
							if (bColumnaLatIzq) {
								// izquierda, superior, derecha, abajo
								lVParams.setMargins(0, 0, 2, 0);
							} else { // lateral derecha
								lVParams.setMargins(2, 0, 0, 0);
							}
							mViewNoticiaSeccion.setLayoutParams(lVParams);

							// Parametros para despues
							final String idSeccion = String.valueOf(seccion.getId_Seccion());
							final String idPortalf = String.valueOf(idPortal);
							final String buzon = seccion.getBuzon();

							boolean bVieneAlpha = true;
							final String colorPortal = Portales.sDameColorDePortal(seccion.getIdPortal(), portales, bVieneAlpha);

							final String logoPortal = Portales.sDameLogoDePortal(seccion.getIdPortal(), portales);

							// Se recogen noticias de la seccion

							TextView tvSeccion = (TextView) mViewNoticiaSeccion.findViewById(R.id.NotSeccion_Seccion);
							if (colorPortal != null && !colorPortal.equals("")) {
								tvSeccion.setBackgroundColor(Color.parseColor(colorPortal));
							}
							tvSeccion.setText(seccion.getNombreSeccion().replace("Portada", seccion.getNombrePortal()));
							tvSeccion.setVisibility(View.VISIBLE);
							if (!bEsBusqueda) {
								tvSeccion.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(miContexto, ListadoActivity.class);
										if (colorPortal != null && !colorPortal.equals("")) {
											intent.putExtra("colorportal", colorPortal);
										}
										intent.putExtra("logoportal", logoPortal);
										intent.putExtra("idSeccion", idSeccion);
										intent.putExtra("idPortal", idPortalf);
										intent.putExtra("buzon", buzon);
										miContexto.startActivity(intent);
										overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
								});
							}

							// Capturamos la Imagen con LoaderImage
							ImageLoader mImageLoader = new ImageLoader(PortadaActivity.this.getApplicationContext());

							// Recuperamos el ImageView de la Noticia Ppal
							ImageView ivImg = (ImageView) mViewNoticiaSeccion.findViewById(R.id.NotSeccion_Img);
							if (!bEsBusqueda) {
								mImageLoader.DisplayImage(noticiaSeccion.getImg_PREVIEW(), ivImg, R.drawable.imagen_recurso_a);
							} else {
								mImageLoader.DisplayImage(noticiaSeccion.getImg_PREVIEW(), ivImg, R.drawable.busqueda);
							}

							// DE ESTA FORMA LE INDICO A LA IMAGEN QUE SE
							// AJUSTE AL TAMAÑO
							RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(ivImg.getLayoutParams());
							ivLayoutParams.width = iCellWidth;
							ivLayoutParams.height = iCellHeight;
							ivImg.setLayoutParams(ivLayoutParams);

							// Texto Noticia
							TextView tvTitulo = (TextView) mViewNoticiaSeccion.findViewById(R.id.NotSeccion_Titulo);
							final Noticias mNotSecc = noticiaSeccion;

							ScreenUtil utilScreen = new ScreenUtil();
							// La pantalla no es peque, por lo tanto mostramos Titulo de Noticia
							if (!utilScreen.bEsPantallaPeque(miContexto)) {
								tvTitulo.setText(noticiaSeccion.getTitulo());
							}

							// ASOCIAMOS DRAG & DROP
							LinearLayout llDragDrop = (LinearLayout) mViewNoticiaSeccion.findViewById(R.id.ll_Dragdrop);
							final RelativeLayout rlPortada = (RelativeLayout) mViewNoticiaSeccion.findViewById(R.id.Portada_rl_NotSeccion);
							rlPortada.setTag(String.valueOf(mNotSecc.getIdSeccion()));

							if (bEsMiEFE) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// Android 3.0 o superior
									rlPortada.setOnLongClickListener(new MyLongClickListener());
									llDragDrop.setOnDragListener(new MyDragListener());
								}
							}

							if (!bEsBusqueda) {
								// Con pantalla normal se abre la noticia; con pantalla peque, la seccion
								if (!utilScreen.bEsPantallaPeque(miContexto)) {
									rlPortada.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(PortadaActivity.this, DetalleActivity.class);

											String idNoticia = String.valueOf(mNotSecc.getId_NoticiaMM());
											String idSeccion = String.valueOf(mNotSecc.getIdSeccion());

											intent.putExtra("colorportal", colorPortal);
											intent.putExtra("logoportal", logoPortal);
											intent.putExtra("idSeccion", idSeccion);
											intent.putExtra("idNoticia", idNoticia);
											PortadaActivity.this.startActivity(intent);
											overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
										}
									});
								}// isPantallaPeque
								else {// Para pantallas pequeñas
									rlPortada.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(miContexto, ListadoActivity.class);
											intent.putExtra("colorportal", colorPortal);
											intent.putExtra("logoportal", logoPortal);
											intent.putExtra("idSeccion", idSeccion);
											intent.putExtra("idPortal", idPortalf);
											intent.putExtra("buzon", buzon);
											miContexto.startActivity(intent);
											overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
										}
									});
								} // Fin else para pantallas pequeñas
								
							} else { // Es busqueda
								rlPortada.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(PortadaActivity.this, ListadoActivity.class);
										intent.putExtra("textoBuqueda", mNotSecc.getUrl());
										intent.putExtra("idPortal", idPortalf);
										PortadaActivity.this.startActivity(intent);
										overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
								});
							}

							// Y añadimos primer elemento al layout mViewNoticia
							llFilasSecciones.addView(mViewNoticiaSeccion);
							bFilaCompleta = false;

							// Cells are grouped two per horizontal row. When a row fills up, it is
							// added to the page and a fresh row starts with the same layout
							// params.
							iContaColumns++;
							// Si ambas columnas estan llenas inicializamos a cero					
							if (iContaColumns == iNumColums) {
								iContaColumns = 0;
								bFilaCompleta = true;
								ll_Portada.addView(llFilasSecciones);
								llFilasSecciones = new LinearLayout(PortadaActivity.this);
								llFilasSecciones.setOrientation(LinearLayout.HORIZONTAL);
								llFilasSecciones.setLayoutParams(lParams);
							}
						}
					}
				}// bEsPrimera
				bEsPrimera = false;
			}// Para cada seccion
			// When the last row has one cell, or no cells were added at all, the free slot is
			// filled. On Mi EFE it gets the "add content" cell, placed as a left column; elsewhere
			// it gets an empty cell, so a lone cell never stretches across both columns.
			if (!bFilaCompleta) {

				View vUltimaCelda;
				if (bEsMiEFE) {
					vUltimaCelda = dameViewAddContenidoMiEFE(iCellWidth, iCellHeight, fWColumn, true);
				} else {
					vUltimaCelda = dameViewCeldaVacia(iCellWidth, iCellHeight, fWColumn);
				}
				llFilasSecciones.addView(vUltimaCelda);
				ll_Portada.addView(llFilasSecciones);
			} else { // fila completa
				// When every row is full, Mi EFE still gets its "add content" cell, on a new row
				// padded with an empty cell.
				if (bEsMiEFE) {
					// EXTRA - VISTA INFORMATIVA PARA AÑADIR SECCIONES BUSQUEDAS Y PORTALES
					// Creamos un nuevo layout para meter dos entradas
					LinearLayout llFilasSeccionesUltima = new LinearLayout(PortadaActivity.this);
					llFilasSeccionesUltima.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lParamsA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llFilasSeccionesUltima.setLayoutParams(lParamsA);

					View vUltimaCelda = dameViewAddContenidoMiEFE(iCellWidth, iCellHeight, fWColumn, false);
					llFilasSeccionesUltima.addView(vUltimaCelda);

					vUltimaCelda = dameViewCeldaVacia(iCellWidth, iCellHeight, fWColumn);
					llFilasSeccionesUltima.addView(vUltimaCelda);

					ll_Portada.addView(llFilasSeccionesUltima);
				}
			}// Fila completa
		}// cargaNotSeccionesMIEFE

		// ***********************************
		// RELLENA LAS COLUMNAS QUE NO SE LLENAN EN UNA FILA
		// ***********************************
		private View dameViewCeldaVacia(int iCellWidth, int iCellHeight, float fWColumn) {
			View mViewNoticiaPpal = new LinearLayout(miContexto);
			LinearLayout.LayoutParams lVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, fWColumn);
			lVParams.width = iCellWidth;
			lVParams.height = iCellHeight;
			mViewNoticiaPpal.setLayoutParams(lVParams);
			return mViewNoticiaPpal;
		}

		private View dameViewAddContenidoMiEFE(int iCellWidth, int iCellHeight, float fWColumn, boolean bEsColIZQD) {
			// Se cargan los elementos de la vista de cada una de las secciones
			// obtenidas
			LayoutInflater inflater = (LayoutInflater) PortadaActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mViewNoticiaPpal = inflater.inflate(R.layout.cell_portada_add_miefe, null);

			ImageButton btnaddmiefe = (ImageButton) mViewNoticiaPpal.findViewById(R.id.Btn_add_miefe);
			btnaddmiefe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The current portada is finished, so returning from the configuration screen
					// does not come back to this instance with the old layout.
					Intent intent = new Intent(PortadaActivity.this, ConfiguracionPortadasActivity.class);
					intent.putExtra("origen", "miefe");
					PortadaActivity.this.startActivity(intent);
					PortadaActivity.this.finish();
					overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
				}
			});

			LinearLayout.LayoutParams lVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, fWColumn);
			lVParams.width = iCellWidth;
			lVParams.height = iCellHeight;
			if (bEsColIZQD) {
				// izquierda, superior, derecha, abajo
				lVParams.setMargins(0, 0, 2, 0);
			} else { // lateral derecha
				lVParams.setMargins( 2, 0, 0, 0);
			}
			mViewNoticiaPpal.setLayoutParams(lVParams);
			return mViewNoticiaPpal;
		}

		// ***********************************************
		// Buscamos orden de la Section en el MI EFE
		// ***********************************************
		private int iDameOrdenDeSeccion(String sIdSeccion) {
			// Returns 0 when the section is not in the Mi EFE configuration. Integer.parseInt
			// throws when the tag is not numeric.
			int iOrden = 0;
			for (ConfiguracionPortadas seccionMiEFE : listaSecciones_MiEFE_Portada) {
				if (seccionMiEFE.getIdSeccion() == Integer.parseInt(sIdSeccion)) {
					iOrden = seccionMiEFE.getOrden();
					break;
				}
			}
			return iOrden;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages inflated in instantiateItem are matched with this cast, so their root
			// views must be RelativeLayouts.
			return view == ((RelativeLayout) object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		// ***************************************************
		// ************** DRAG and DROP ****************
		// ***************************************************
		private final class MyLongClickListener implements View.OnLongClickListener {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onLongClick(View view) {
				// Datos vacíos, la vista arrastrada viaja como estado local
				ClipData dragData = ClipData.newPlainText("", "");
				View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
				view.startDrag(dragData, // the data to be dragged
						myShadow, // the drag shadow builder
						view, // local state: la vista arrastrada
						0 // flags (not currently used, set to 0)
				);
				// The original cell is hidden while its shadow is dragged. ACTION_DRAG_ENDED makes
				// it visible again if no drop happened.
				view.setVisibility(View.INVISIBLE);

				return true;
			}
		}// Fin drag

		// Mirar que tipo de padre tiene el destino y origen. Hay que tener en
		// cuenta que la padre de la noticia PPAL tiene otro layout
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		class MyDragListener implements View.OnDragListener {
			// Data members
			Drawable dReceptor = getResources().getDrawable(R.drawable.portada_drop_receptor);
			Drawable dReceptorCapaELiminar = getResources().getDrawable(R.drawable.portada_drop_receptorcapaeliminar);
			Drawable dOrigen = getResources().getDrawable(R.drawable.portada_drag_origen);
			Drawable dNormal = getResources().getDrawable(R.drawable.portada_dragdrop_nulo);
			Drawable dCapaELiminar = getResources().getDrawable(R.drawable.portada_capaeliminar);
			Boolean bEsElem_NOTPPAL = false;
			Boolean bEsContenedorDestino_NOTPPAL = false;
			Boolean bEsCapaEliminar = false;
			Boolean bDropDone = false;
			String sIdSeccionDestino;
			String sIdSeccionOrigen;
			LinearLayout rlCapaEliminar;
			LinearLayout contenedorDestino;
			LinearLayout contenedorOrigen;

			View viewDragDrop;
			View viewSustituir;

			@Override
			public boolean onDrag(final View v, DragEvent event) {

				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					// Every registered drag listener receives ACTION_DRAG_STARTED, so each one
					// records the dragged view, its container and its section id from the tag set
					// when the cell was built.
					viewDragDrop = (View) event.getLocalState();

					if (viewDragDrop.getId() == R.id.Portada_rl_NotPpal) {
						bEsElem_NOTPPAL = true;
					} else {
						bEsElem_NOTPPAL = false;
					}
					contenedorOrigen = (LinearLayout) viewDragDrop.getParent();
					contenedorOrigen.setBackgroundDrawable(dOrigen);
					// The delete layer is only visible while a drag is in progress and is hidden
					// again in ACTION_DRAG_ENDED.
					rlCapaEliminar = (LinearLayout) findViewById(R.id.ll_DragdropCapaEliminar);
					rlCapaEliminar.setVisibility(View.VISIBLE);

					sIdSeccionOrigen = (String) viewDragDrop.getTag();
					break;

				case DragEvent.ACTION_DRAG_ENDED:
					// Si no hubo drop restauramos la vista y los fondos
					if (!bDropDone) {
						viewDragDrop.setVisibility(View.VISIBLE);
						contenedorOrigen.setBackgroundDrawable(dNormal);
						if (contenedorDestino != null) {
							if (!bEsCapaEliminar) {
								contenedorDestino.setBackgroundDrawable(dNormal);
							} else {
								contenedorDestino.setBackgroundDrawable(dCapaELiminar);
							}
						}
					}
					rlCapaEliminar.setVisibility(View.GONE);
					break;

				case DragEvent.ACTION_DRAG_ENTERED:
					contenedorDestino = (LinearLayout) v;

					// The target is identified by which cell it contains: a section cell, the main
					// news cell, or neither. A container with neither is the delete layer.
					viewSustituir = contenedorDestino.findViewById(R.id.Portada_rl_NotSeccion);
					bEsContenedorDestino_NOTPPAL = false;
					if (viewSustituir == null) {
						viewSustituir = contenedorDestino.findViewById(R.id.Portada_rl_NotPpal);
						bEsContenedorDestino_NOTPPAL = true;

					}

					if (viewSustituir == null) {
						bEsCapaEliminar = true;
						contenedorDestino.setBackgroundDrawable(dReceptorCapaELiminar);
					} else {
						if (contenedorDestino != contenedorOrigen) {
							contenedorDestino.setBackgroundDrawable(dReceptor);
						}
						viewSustituir.setVisibility(View.INVISIBLE);
					}
					// The delete layer has no cell and so no tag; only a real cell provides the
					// destination section id.
					if (!bEsCapaEliminar) {
						sIdSeccionDestino = (String) viewSustituir.getTag();
					}
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					if (contenedorDestino != contenedorOrigen) {
						if (!bEsCapaEliminar) {
							contenedorDestino.setBackgroundDrawable(dNormal);
						} else {
							contenedorDestino.setBackgroundDrawable(dCapaELiminar);
						}
					}
					// Restore the View's visibility
					if ((viewSustituir != null) && (viewDragDrop != viewSustituir)) {
						viewSustituir.setVisibility(View.VISIBLE);
					}
					break;

				case DragEvent.ACTION_DROP:
					// Dropping on the delete layer removes the section from the Mi EFE
					// configuration and restarts this activity with no transition, so the grid is
					// rebuilt from the database.
					if (bEsCapaEliminar) {
						contenedorOrigen.removeView(viewDragDrop);
						
						contenedorOrigen.setBackgroundDrawable(dNormal);
						contenedorDestino.setBackgroundDrawable(dCapaELiminar);

						// Borramos la seccion y recargamos la portada
						BBDD_Manejador.dameInstanciaBBDD(miContexto).DeleteSeccionMIEfe(Integer.parseInt(sIdSeccionOrigen));
						// finish() comes before startActivity, and each is followed by
						// overridePendingTransition(0, 0), so the reload shows no exit or enter
						// animation.
						final Intent intent = new Intent(miContexto, PortadaActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						 PortadaActivity.this.finish();
				         overridePendingTransition(0, 0);
				         startActivity(intent);
				         overridePendingTransition(0, 0);

					} else {

						// Dropping a cell on its own container does nothing apart from marking the
						// drop as done.
						if (contenedorDestino != contenedorOrigen) {

							// Capturamos el tamaño del drag
							try {
								ImageView ivImgDrag;
								if (bEsElem_NOTPPAL) {
									ivImgDrag = (ImageView) viewDragDrop.findViewById(R.id.NotPpal_Img);
								} else {
									ivImgDrag = (ImageView) viewDragDrop.findViewById(R.id.NotSeccion_Img);
								}

								RelativeLayout.LayoutParams ivLayoutParamsDrag = new RelativeLayout.LayoutParams(ivImgDrag.getLayoutParams());
								int iW = ivLayoutParamsDrag.width;
								int iH = ivLayoutParamsDrag.height;

								// Ahora consultamos el tamaño de la sustitución
								ImageView ivImgSustituir;
								if (bEsContenedorDestino_NOTPPAL) {
									ivImgSustituir = (ImageView) viewSustituir.findViewById(R.id.NotPpal_Img);
								} else {
									ivImgSustituir = (ImageView) viewSustituir.findViewById(R.id.NotSeccion_Img);
								}
								RelativeLayout.LayoutParams ivLayoutParamsSustituir = new RelativeLayout.LayoutParams(ivImgSustituir.getLayoutParams());
								int iW_Sust = ivLayoutParamsSustituir.width;
								int iH_Sust = ivLayoutParamsSustituir.height;

								// DrageMItad con tamanyo Sustitucion
								ivLayoutParamsDrag.height = iH_Sust;
								ivLayoutParamsDrag.width = iW_Sust;
								ivImgDrag.setLayoutParams(ivLayoutParamsDrag);
								// Sustitucion con tamaño Drag
								ivLayoutParamsSustituir.height = iH;
								ivLayoutParamsSustituir.width = iW;
								ivImgSustituir.setLayoutParams(ivLayoutParamsSustituir);

								// The views are moved in a posted Runnable, so the hierarchy
								// changes after the current drag event has been handled rather
								// than inside it.
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Removemos elementos al padre
										contenedorOrigen.removeView(viewDragDrop);
										contenedorDestino.removeView(viewSustituir);
										// Ponemos el padre al que corresponda
										contenedorOrigen.addView(viewSustituir);
										contenedorDestino.addView(viewDragDrop);
										// Resetamos colores de fondo
										contenedorOrigen.setBackgroundDrawable(dNormal);
										contenedorDestino.setBackgroundDrawable(dNormal);
									}
								});

								// Both orders are read before either update, so the two database
								// writes swap the stored orders. Example: origin order 2 and
								// destination order 5 become 5 and 2.
								int iOrdenOrigen = iDameOrdenDeSeccion(sIdSeccionOrigen);
								int iOrdenDestino = iDameOrdenDeSeccion(sIdSeccionDestino);
								// Actualizar Order Origen en BBDD
								BBDD_Manejador.dameInstanciaBBDD(miContexto).UpdateOrdenSeccionMIEfe(Integer.parseInt(sIdSeccionOrigen), iOrdenDestino);

								// Actualizar Order Destino en BBDD
								BBDD_Manejador.dameInstanciaBBDD(miContexto).UpdateOrdenSeccionMIEfe(Integer.parseInt(sIdSeccionDestino), iOrdenOrigen);

								// Si interviene la noticia principal se recarga la portada
								if (bEsElem_NOTPPAL || bEsContenedorDestino_NOTPPAL) {
									final Intent intent1 = new Intent(miContexto, PortadaActivity.class);
									intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									PortadaActivity.this.finish();
							         overridePendingTransition(0, 0);
							         startActivity(intent1);
							         overridePendingTransition(0, 0);
								} else {
									viewSustituir.setVisibility(View.VISIBLE);
									viewDragDrop.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								Log.w("D&D: ", e.toString());
							}
						}
					} // bEsCapaEliminar

					// Set for every drop, including the delete case, so ACTION_DRAG_ENDED skips
					// its restore step.
					bDropDone = true;
					break;

				case DragEvent.ACTION_DRAG_LOCATION:
					break;
				}
				return true;
			}// fin drag
		}

	}// Fin PortalesPagerAdapter
	
	
	
	/*
	 * Menu desplegable que permite seleccionar la sección a mostrar.
	 * Si se pulsa la pestaña del portal actual muestra las secciones del portal
	 * (o de Mi EFE); si se pulsa otra pestaña se navega al portal anterior o siguiente.
	 */
	
	private void MenuDesplegableConSecciones(String tituloSeleccionado){
		
		Portales portal = null;
		boolean bMuestraDesplegable = false;    
		String tituloActualCentral, tituloBucle;
		
		// The portal at iCurrentItem in the active list is taken as the central one; its name
		// decides whether a tap opens the menu or changes page.
		portal = listaPortalesDeEdicion_Activos.get(iCurrentItem);
		tituloActualCentral = portal.getNombrePortal().toLowerCase().trim();
		
		// Recupereamos el iCurrentItem de la tab pulsada si es la misma la actual desplegamos
		if(tituloSeleccionado.toLowerCase().trim().equals(tituloActualCentral)){
			bMuestraDesplegable = true;
		}
		
		// Para el resto de casos, es decir, que se pulse en un portal que no es el actual
		// vamos a calcular los portales que hay a la izquierda y a al derecha del mismo y si estan
		// en el array listaPortales
		if(!bMuestraDesplegable){
			boolean bIrAnterior = false;
			
			// The full list is walked up to the central portal. If the tapped title appears before
			// it, the pager moves one page back; otherwise it moves one page forward.
			for(Iterator<Portales> it = listaPortalesDeEdicion.iterator(); it.hasNext();) {
				Portales portalito = it.next();
				tituloBucle = portalito.getNombrePortal().toLowerCase().trim();
				
				if(tituloActualCentral.toLowerCase().trim().equals(tituloBucle)){
					break;
				}
				else {
					//Compara si la misma cadena  de cuaquier otro portal que no sea el central
					if(tituloSeleccionado.toLowerCase().trim().equals(tituloBucle)){
						bIrAnterior = true;
						break;
					} 
				}
			}
		
			if(bIrAnterior)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1 );
			else
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1 );
		}
		else { //Desplegamos ( bMuestraDesplegable == true ) 
			
			//Muestra el menu desplegable con secciones para el portal activo
			PORTADA_listasecciones = (RelativeLayout) findViewById(R.id.PORTADA_listasecciones);
			PORTADA_listasecciones.setVisibility(View.VISIBLE);
			
			LinearLayout PORTADA_capacontendorasecciones = (LinearLayout) findViewById(R.id.PORTADA_capacontendorasecciones);
			PORTADA_capacontendorasecciones.setVisibility(View.VISIBLE);
			PORTADA_capacontendorasecciones.removeAllViews();
			
			int colorFondo = Color.parseColor(portal.getColorPortal());
			
			//Comprobamos si es la parte de MiEFE y recogemos los resultados del arrayList asociada 
			boolean bEsMiEFE = false;
			String strMiEFE = getString(R.string.miefe).toLowerCase().trim();

			if(tituloSeleccionado.toLowerCase().trim().equals(strMiEFE))
				bEsMiEFE = true;
			
			ArrayList<Secciones> listaSeccionesPortada; 
			if(bEsMiEFE){
				// Cargamos las secciones del Portal MI EFE
				StringBuilder secciones = new StringBuilder();
				// Unlike the Mi EFE page, all configured entries are listed here without filtering
				// by edition; the edition is applied in the database query instead.
				for (ConfiguracionPortadas seccion : listaSecciones_MiEFE_Portada) {
					secciones.append(String.valueOf(seccion.getIdSeccion()) + ", ");
				}
				if (secciones.indexOf(",") > 0) {
					secciones.deleteCharAt(secciones.lastIndexOf(","));
				}
				
				//Idedicion activa!!
				IdEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
				listaSeccionesPortada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByListaIdSecciones(secciones.toString(), IdEdicionActiva);
			}
			else
				listaSeccionesPortada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(portal.getId_Portal());

			//Recoge las secciones del arraList y las muestra como resultados
			for(final Secciones seccion:listaSeccionesPortada){
				final LinearLayout capa = (LinearLayout) LinearLayout.inflate(miContexto, R.layout.item_menu_secciones, null);
				TextView texto = (TextView)capa.findViewById(R.id.ITEM_SECCIONES_texto);
				
				if(!bEsMiEFE){
					texto.setText(seccion.getNombreSeccion());
				}else {
					texto.setText(seccion.getNombreSeccion().replace("Portada", seccion.getNombrePortal()));
				}
				
				final String idSeccion= String.valueOf(seccion.getId_Seccion());
				final String idPortalf = String.valueOf(seccion.getIdPortal());
				final String buzon = seccion.getBuzon();
				final String colorPortal = Portales.sDameColorDePortal(seccion.getIdPortal(), listaPortalesDeEdicion, false);
				final String logoPortal = Portales.sDameLogoDePortal(seccion.getIdPortal(), listaPortalesDeEdicion );
						
				capa.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						capa.setBackgroundColor(Color.parseColor(colorPortal));
						Intent intent = new Intent(miContexto, ListadoActivity.class);
						intent.putExtra("colorportal", colorPortal);
						intent.putExtra("logoportal", logoPortal);
						intent.putExtra("idSeccion", idSeccion);
						intent.putExtra("idPortal", idPortalf);
						intent.putExtra("buzon", buzon);
						PortadaActivity.this.startActivity(intent);	
					}
				});
				
				PORTADA_capacontendorasecciones.addView(capa);
			}
			
			//CERRAR EL MENU QUE MUESTRA LAS SECCIONES DEL ARRAGLIST
			ImageView cerrar = (ImageView) PORTADA_listasecciones.findViewById(R.id.PORTADA_listasecciones_cerrar);
			// The close icon is tinted with the colour of the central portal.
			Bitmap mutable = Utils.DameimagenConColorModificado(miContexto, R.drawable.navigation_cancel, colorFondo) ;
			cerrar.setImageBitmap(mutable);
	
			cerrar.setOnClickListener( new View.OnClickListener() {	
				public void onClick(View v) { //False: alterna la visibilidad del menu
					toggleMenuDesplegableConSecciones(false);
    			}
			});
			
			
		}
	}
	
	
	/*
	 * Controla el cerrado del menu de secciones. Con bSoloOcultar (al hacer swipe)
	 * solo se oculta; si no, alterna su visibilidad y anima la apertura.
	 */
	
	private void toggleMenuDesplegableConSecciones( boolean bSoloOcultar){
		if (PORTADA_listasecciones != null) {
			
			// true comes from a page change and only hides the menu. false comes from a user tap
			// and toggles the menu, animating it when it opens.
			if(bSoloOcultar){ 
				//Viene del cambio de pagina: ocultamos el menu
				PORTADA_listasecciones.setVisibility(View.INVISIBLE);
			}else{
				//Vienen del click del usuario al abrirlo o cerrarlo
				if (PORTADA_listasecciones.getVisibility() == View.VISIBLE) {
					//Si esta visible lo cerramos
					PORTADA_listasecciones.setVisibility(View.INVISIBLE);
				} else { 
					//Si esta oculto lo abrimos con animación 
					Animation in = AnimationUtils.makeInAnimation(miContexto, false);
					PORTADA_listasecciones.startAnimation(in);
					PORTADA_listasecciones.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	
	/*
	 * Rellena las listas de portales y la configuración de Mi EFE
	 * de la edición activa a partir de los datos cacheados en la BBDD.
	 */
	private void recogidaDatos(Boolean bEsRefresh) {

		IdEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
		
		// Portals, Mi EFE configuration and the start page are only loaded when an active edition
		// exists; otherwise a toast is shown and the lists stay as they were.
		if(IdEdicionActiva > 0){
			
			// CARGA DEL PORTAL en la variable publica
			//Todos los portales disponible para buscarlos  si inactivos (false)
			listaPortalesDeEdicion = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(IdEdicionActiva, false, false);
			
			//Solo los portales que se mostraran siendo el activo true los que apareceran
			listaPortalesDeEdicion_Activos = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(IdEdicionActiva, true, false);
						
			// CARGA DE LA CONFIGURACION PARA LOS LISTADOS DE MI EFE de la edicion activa
		
			listaSecciones_MiEFE_Portada = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada(IdEdicionActiva);

			// The Mi EFE page exists only when the active edition has at least one configured Mi
			// EFE entry.
			if (listaSecciones_MiEFE_Portada != null && !listaSecciones_MiEFE_Portada.isEmpty()) {
				// ADD CLASE PORTALES MI EFE
				addPortalMiEFE(IdEdicionActiva);
			}
		
			dameiPortal(bEsRefresh);
		
		
		} else {
			// AVISO DE ERROR NO HAY EDICION ACTIVA
			Toast.makeText(miContexto, "this.configuracionGral  Edicion activa KO error", Toast.LENGTH_LONG).show();
			
		}
	} //End RecogidaDatos
	
	
	/**
	 * Picks the starting page. idPortal comes from the "idPortal" intent extra when present and
	 * this is not a refresh; otherwise it keeps its value, initially 0, which matches the Mi EFE
	 * portal, and on a refresh the portal last shown. If no active
	 * portal has that id, iPortal keeps the index set by addPortalMiEFE (or 0) and iCurrentItem is
	 * left unchanged. Any exception, such as a non-numeric extra, is swallowed and leaves the
	 * previous values.
	 */
	private void dameiPortal(Boolean bEsRefresh){
		
		try{
			if (!bEsRefresh && getIntent().getExtras() != null && getIntent().getExtras().getString("idPortal") != null && !getIntent().getExtras().getString("idPortal").equals("")) {
				String sIdPortal = getIntent().getExtras().getString("idPortal");
				idPortal = Integer.parseInt(sIdPortal);
			}

			// Le indico Current Item del portal recibido
			for (int i = 0; i< listaPortalesDeEdicion_Activos.size(); i++) {
				if (listaPortalesDeEdicion_Activos.get(i).getId_Portal() == idPortal) {
					iPortal = i;
					iCurrentItem = i;
					break;
				}
			}
			
		}catch(Exception ex){
			
		}
		
	}
	

	// los Datos
	private void addPortalMiEFE(int IdEdicionActiva) {

		Portales portal = new Portales();
		portal.setId_Portal(0);
		portal.setColorPortal(getResources().getString(R.color.fondo_miEFE));
		portal.setIdEdicion(IdEdicionActiva);
		portal.setNombrePortal(getString(R.string.miefe));
		portal.setNavegacionHorizontal(true);

		// Mi EFE is inserted as a synthetic portal with id 0. It goes at index 1 when the first
		// active portal has id 1, and at index 0 otherwise. The same index is used in both lists,
		// and iPortal is set to it, so by default the pager opens on Mi EFE. Example: active ids
		// [1, 4, 7] become [1, 0, 4, 7] and iPortal = 1; active ids [3, 5] become [0, 3, 5] and
		// iPortal = 0.
		int iPos = 9999;
		// Mi EFE va en segunda posicion si el primer portal es el 1, si no en la primera
		if (listaPortalesDeEdicion_Activos.size() > 0 && listaPortalesDeEdicion_Activos.get(0).getId_Portal() == 1) {
			iPos = 1;
		} else {
			iPos = 0;
		}

		iPortal = iPos;
		listaPortalesDeEdicion.add(iPos, portal);
		listaPortalesDeEdicion_Activos.add(iPos, portal);

	} // addPortalMiEFE
	
	
	
	
	//-------------------------------------------------------------------------------------------
	//---------------------LISTENER PARA GESTIONAR FLECHAS PORTADAS---------------------
	//-------------------------------------------------------------------------------------------
	
	
	public class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final ArrayList<Portales> portales;
		private final Context context;
		private View view;

		public MyPageChangeListener(Context context, ArrayList<Portales> listaPortalesDeEdicion) {
			this.portales = listaPortalesDeEdicion;
			this.context = context;
		}

		@Override
		public void onPageSelected(int position) {
			
			// iCurrentItem drives which tab title carries the expand icon in getPageTitle and
			// which portal MenuDesplegableConSecciones treats as central.
			iCurrentItem = position;
			idPortal = portales.get(position).getId_Portal();
			
			buscador.cambiaValoresEnBuscador(portales.get(position).getColorPortal(), portales.get(position).getLogoPortal(), PortadaActivity.this, true);
	
			 try { //Todo puede ocurrir
		            PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.PORTADA_pager_title_strip);
		            pagerTabStrip.setTabIndicatorColor(Color.parseColor(portales.get(position).getColorPortal()));
			 } catch(Exception ex){
				 
			 }
			 
			 // Changing page only hides the sections menu; it never toggles it open.
			 toggleMenuDesplegableConSecciones(true);
		}
	}//fin clase listener sobre los listener
	
	
	
	
}
