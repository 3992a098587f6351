/*
 * Shows a pull-to-refresh list of news items for either a section or a search text, chosen from
 * the launching intent's extras. onCreate reads the extras and loads the edition's portals and the
 * section from the local database. It then registers itself as listener on the shared AccesoDatos
 * instance and asks for page pagina. on_CargaDatos_OK or on_FalloCargaDatos removes the listener,
 * fills or appends listaNoticias, rebuilds the adapter and redraws the breadcrumb. Pulling down
 * reloads from page 0, pulling up asks for the next page and appends, and tapping a row opens
 * DetalleActivity.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.AccesoDatos;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.CargaDatosLayouts;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ControlBusqueda;
import com.calmevik.appaandroidefe.clases.Defines;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Publicidad;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.DialogUtils;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshBase;
import com.calmevik.appaandroidefe.utiles.pulltorefresh.PullToRefreshListView;
import com.smartadserver.android.library.SASInterstitialView;

import java.util.ArrayList;

public class ListadoActivity extends Activity implements AdapterView.OnItemClickListener ,AccesoDatos.interfaceOyente_AccesoDatos
{
	NoticiasAdapter adapter;
	ControlBusqueda buscador;
	/**
	 * Breadcrumb text color, parsed from sColorPortal by ColorLetraMiga, or white for portals
	 * listed in Defines.arrayPortalesControlMiga.
	 */
	int iColorPortal;

	private Context miContexto;

	int idEdicionActiva=0;
	/**
	 * News shown in the list; replaced on a fresh load and appended to during a pull-up load, and
	 * null until the first callback arrives.
	 */
	ArrayList<Noticias> listaNoticias=null;
	ArrayList<Portales> listaPortalesDeEdicion=null;
	/**
	 * Loaded only outside search mode; MigaPan and the adapter's cells read it.
	 */
	Secciones seccion=null;
	int idSeccion =0;
	String buzon =null;
	
	String textoBusqueda=null;
	/**
	 * Page number sent with each remote request; pull-down sets it to 0, and pull-up increments it
	 * and skips 1, so the first pull-up after the initial load asks for page 2.
	 */
	int pagina=1;
	/**
	 * True while a pull-up load is pending, so on_CargaDatos_OK appends instead of replacing and
	 * configuraLista scrolls to posicionDeRefrescoParaOnPullToRefresh.
	 */
	boolean bAñadiendoItemsPorFinalScroll = false;
	/**
	 * True when the intent carried a search text; it selects the kind of request, the breadcrumb
	 * text and the failure handling.
	 */
	boolean bBuscando =false;
	String sColorPortal ="",sLogoPortal  ="",idPortal ="";
	
	private SASInterstitialView mInterstitialView=null;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Row to scroll to after appending a page: one past the first visible row recorded when the
	 * last row became visible.
	 */
	private int posicionDeRefrescoParaOnPullToRefresh  = 0;
	
	
	private int FirstVisibleItem =0;
	/**
	 * Transparent 13-pixel footer added when each background load finishes, and removed on the
	 * next scroll or list rebuild.
	 */
	TextView capaauxiliar=null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_listado);
		miContexto = this;
		
		comScore_Create();
		Publicitando();
		
		Ediciones.ControlProgressBar(miContexto);		
		// Extras must be read before the local and remote loads, since they set bBuscando,
		// idSeccion and buzon, which those loads use.
		entradaValoresDeIntents();
		recogidaDatosLocales();
		recogidaDatosRemotos();
					
		// entradaValoresDeIntents may already have looked up this control in search mode; here it
		// also receives the intent extras and the portal color and logo.
		buscador = (ControlBusqueda)findViewById(R.id.controlbusqueda);	
		buscador.activityPadre = ListadoActivity.class.getCanonicalName();
		if(getIntent().getExtras() != null)buscador.bundleDePadre = getIntent().getExtras();
		buscador.cambiaValoresEnBuscador(sColorPortal,sLogoPortal,this, false);	
		buscador.GeneraMenuConfiguracion(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
		// Every result goes to the search control before the default handling.
		buscador.onActivityResult(requestCode, resultCode, data); 
		super.onActivityResult(requestCode, resultCode, data);		
	}	
	/**
	 * Creates the interstitial ad view only when the "listado" ad settings enable both ads and
	 * interstitials; otherwise mInterstitialView stays null, which onKeyUp and onDestroy check
	 * for.
	 */
	private void Publicitando()
	{
		Publicidad p = new Publicidad(miContexto, "listado");
		if(p.isPubliActiva() && p.isCargaPubliIntersticial())
		{
			mInterstitialView = new SASInterstitialView(this);
			p.CargaInterticial(mInterstitialView);			
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if(mInterstitialView!=null)mInterstitialView.handleKeyUpEvent(keyCode, event);   
        return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(mInterstitialView!=null)mInterstitialView.onDestroy();
		// Unregisters from the shared AccesoDatos instance in case a load is still pending.
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
	}
	

	/**
	 * A non-null textoBuqueda extra switches to search mode: the text goes into the search box,
	 * the save button is shown, the box is opened and the soft keyboard is kept hidden. Otherwise
	 * the section id and buzon are read.
	 */
	private void entradaValoresDeIntents() 
	{
		if (getIntent().getExtras() != null) 
		{			
			if(getIntent().getExtras().getString("textoBuqueda")!=null)
			{
				textoBusqueda = getIntent().getExtras().getString("textoBuqueda");	

				//ACTIVAR BUSCADOR
				buscador = (ControlBusqueda)findViewById(R.id.controlbusqueda);
			    EditText ed = (EditText)buscador.findViewById(R.id.BUSQUEDA_txtBuscar);
			    ed.setText(textoBusqueda);
			    ImageButton btnGuardar =(ImageButton)findViewById(R.id.BUSQUEDA_btnGuardaBusqueda);
			    btnGuardar.setVisibility(View.VISIBLE);
			    buscador.AbreCajaBusqueda();
			    
			    bBuscando  = true;
			    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //para que no se abra el teclado del buscador.
				overridePendingTransition( R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida );		
			}
			else
			{
				try 
				{ 
					if(getIntent().getExtras().containsKey("idSeccion"))
					{
						
						// getString gives the default "0" when the extra was stored as an int, so
						// idSeccion is 0 and the second read then tries the int form.
						idSeccion = Integer.parseInt(getIntent().getExtras().getString("idSeccion", "0"));
						if(idSeccion==0){idSeccion = getIntent().getExtras().getInt("idSeccion");} //idSeccion puede venir como int
					}
				}
				catch(Exception e){e.printStackTrace();}
				
				// buzon stays null when the extra is absent; it is passed on unchanged to the
				// remote load and to DetalleActivity.
				buzon = getIntent().getExtras().getString("buzon");
			    bBuscando = false;
			}
			
		
			
			// Logo, portal id and color are optional, and each keeps its empty default when
			// missing.
			if(getIntent().getExtras().getString("logoportal")!=null)
			{
				sLogoPortal = getIntent().getExtras().getString("logoportal");
			}	
			if(getIntent().getExtras().getString("idPortal")!=null)
			{
				idPortal = getIntent().getExtras().getString("idPortal");
			}
			if(getIntent().getExtras().getString("colorportal")!=null)
			{
				sColorPortal = getIntent().getExtras().getString("colorportal");
			}
			
			// Depends on sColorPortal and idPortal being set above.
			ColorLetraMiga();
		}
		
	}
	
	/**
	 * Parses the portal color, so "#FF0000" gives opaque red, then forces white when idPortal is
	 * in Defines.arrayPortalesControlMiga. If parseColor cannot read the string, it throws: the
	 * error is logged, the white override is skipped, and iColorPortal keeps its previous value.
	 */
	private void ColorLetraMiga()
	{
		try
		{
				iColorPortal = Color.parseColor(sColorPortal);
				if(idPortal !="")
				{
					for(int i=0;i< Defines.arrayPortalesControlMiga.length;i++)
					{
						if(Defines.arrayPortalesControlMiga[i].equals(idPortal)){iColorPortal = Color.parseColor("#FFFFFF");break;}
					}
					
					
					
						
				}
				
		}
		catch(Exception e)
		{
			Log.e("entradaValoresDeIntents sColorPortal", e.toString());
		}
		
	}
	
	/**
	 * Reads the active edition from preferences, that edition's cached portals and, outside search
	 * mode, the section for idSeccion. These values feed the adapter cells, the breadcrumb and the
	 * color lookup in onItemClick.
	 */
	private void recogidaDatosLocales()
	{	
		idEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
		listaPortalesDeEdicion = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(idEdicionActiva, false, false);
		if(!bBuscando) seccion = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccion(idSeccion);
		}	

	
	/**
	 * Registers as listener before starting the request, so the result comes back through
	 * on_CargaDatos_OK or on_FalloCargaDatos. A search request sends the text, edition and page; a
	 * section request sends the section id, buzon and page. GetDataTask also calls this from its
	 * background thread.
	 */
	private void recogidaDatosRemotos()
	{
		miContexto = this;
		if(bBuscando)
		{
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaNoticiasRemotasByBusqueda(textoBusqueda,String.valueOf(	idEdicionActiva),	String.valueOf(	pagina));
		}
		else
		{
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).add_Oyente(this);
			AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaNoticiasRemotasByIdSeccion(String.valueOf(idSeccion),	buzon,String.valueOf(	pagina));
		}		
	}

	/**
	 * Unregisters first, so each request yields one callback. A pull-up page is appended to the
	 * current list; otherwise the list object from AccesoDatos is taken as is. An empty result
	 * hides the list and shows the no-results label, and the breadcrumb count is redrawn in every
	 * case.
	 */
	@Override
	public void on_CargaDatos_OK() 
	{
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
		if(bAñadiendoItemsPorFinalScroll)
		{		
			listaNoticias.addAll( AccesoDatos.dameInstancia_AccesoDatos(miContexto).getListaNoticias());
		}
		else
		{
			listaNoticias = AccesoDatos.dameInstancia_AccesoDatos(miContexto).getListaNoticias();
		}
		
		
		if (listaNoticias==null || listaNoticias.size() == 0)
		{
			TextViewEfe_J tv = (TextViewEfe_J) findViewById(R.id.LISTADO_noHayResultados);
			tv.setVisibility(View.VISIBLE);
			mPullRefreshListView  = (PullToRefreshListView) findViewById(R.id.lISTADO_listView);
			mPullRefreshListView.setVisibility(View.GONE);
		}
		else
		{
			configuraLista();
		}		
		MigaPan();	
	}


	/**
	 * In search mode, a failure shows the no-results label only when nothing is loaded yet. For a
	 * section, cached news for idSeccion are loaded instead; if none are cached, an error alert is
	 * shown through DialogUtils.showAlertDialogExitApp.
	 */
	@Override
	public void on_FalloCargaDatos() 
	{
		AccesoDatos.dameInstancia_AccesoDatos(miContexto).borra_Oyente(this);
		
		if(bBuscando)
		{
			if(listaNoticias ==null || listaNoticias.size() == 0)
			{
				TextViewEfe_J tv = (TextViewEfe_J) findViewById(R.id.LISTADO_noHayResultados);
				tv.setVisibility(View.VISIBLE);
				mPullRefreshListView  = (PullToRefreshListView) findViewById(R.id.lISTADO_listView);
				mPullRefreshListView.setVisibility(View.GONE);
			}			
		}
		else
		{
			if(AccesoDatos.dameInstancia_AccesoDatos(miContexto).cargaNoticiasCacheada(String.valueOf(	idSeccion)))
			{
				listaNoticias = AccesoDatos.dameInstancia_AccesoDatos(miContexto).getListaNoticias();	
				configuraLista();
			}
			else
			{
				DialogUtils.showAlertDialogExitApp(miContexto, getString(R.string.error_recuperaciondatos_texto), getString(R.string.error_recuperaciondatos));
			}
		}
		MigaPan();
	}

	
	/**
	 * The row position is shifted down by one to index listaNoticias, so position 1 opens item 0.
	 * When no portal color came in, the first portal of the tapped item supplies one, and it is
	 * kept in sColorPortal for later taps. With more than one item, all ids are sent in reverse
	 * order, so ids 10, 20 and 30 become [30, 20, 10]. Any exception is only logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View vista, int posicion,long id)
	{
		int valorarecoger = 0;
		valorarecoger = posicion-1;
		
		try
		{
			Intent intent = new Intent(this, DetalleActivity.class);
			String idNoticia =String.valueOf(listaNoticias.get(valorarecoger).getId_NoticiaMM());		
				
			intent.putExtra("idSeccion", String.valueOf(idSeccion));
			intent.putExtra("idNoticia", idNoticia);
			intent.putExtra("buzon", buzon);
			if(sColorPortal.equals("") && listaNoticias.get(valorarecoger).getListaPortales()!=null && listaNoticias.get(valorarecoger).getListaPortales().size()>0)
			{
				sColorPortal = Portales.sDameColorDePortal(listaNoticias.get(valorarecoger).getListaPortales().get(0), listaPortalesDeEdicion,false);
			}							
			intent.putExtra("colorportal", sColorPortal);
			
			
			if(listaNoticias.size()>1)
			{
				ArrayList<Integer> listaids = new ArrayList<Integer>();
				for(int i=listaNoticias.size()-1;i>=0;i--)
				{
					listaids.add(listaNoticias.get(i).getId_NoticiaMM());
				}
				intent.putIntegerArrayListExtra("listaids", (listaids));
			}	
			
			intent.putExtra("bBuscando", bBuscando);
			intent.putExtra("textoBuqueda", textoBusqueda);
			startActivity(intent);
			overridePendingTransition( R.anim.push_right_in, R.anim.push_left_out );
			
		}
		catch(Exception e)
		{
			Log.w("Listadoactivity onItemClick", e.toString());
			
		}
		
		
		
	}


	/**
	 * Rebuilds the whole list after each successful load: the listeners are set again and a new
	 * adapter receives every item in listaNoticias. An empty list leaves the view untouched, and
	 * listaNoticias must not be null here.
	 */
	private void configuraLista() 
	{
		if(listaNoticias.size()>0)
		{

			mPullRefreshListView  = (PullToRefreshListView) findViewById(R.id.lISTADO_listView);
		
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);	
			mPullRefreshListView.setShowIndicator(true);// muestra que direccion de pull es
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
				{
			    	try
					{
			    		// Pull-down restarts at page 0 and replaces the list on success.
			    		bAñadiendoItemsPorFinalScroll = false;
		    			pagina = 0;	    			
				        new GetDataTask().execute();//tarea en segundo plano
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
				{				
					try
					{
						// After the initial page 1, pagina++ gives 2; after a pull-down it goes
						// from 0 to 1 and is then raised to 2 as well.
						bAñadiendoItemsPorFinalScroll = true;
						pagina++;
						if(pagina==1)pagina=2;						
						new GetDataTask().execute();//tarea en segundo plano
					}
					catch (Exception e) {e.printStackTrace();}
				}  
			});	
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() 
			{
				@Override
				public void onLastItemVisible() 
				{		 
					// Records the row just past the first visible one, so the view can return near
					// it after the next page is appended.
					posicionDeRefrescoParaOnPullToRefresh  = FirstVisibleItem+1; 
				}
			});
			mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() 
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
				{
					
					FirstVisibleItem  = firstVisibleItem;
					// Any scroll removes the spacer footer left by the last refresh.
					if(capaauxiliar !=null)
					{					
						ListView lv = mPullRefreshListView.getRefreshableView(); 
						lv.removeFooterView(capaauxiliar);					
					}
				}
			});
			mPullRefreshListView.setOnItemClickListener(this);

			// A fresh adapter each time, filled one item at a time; each addItem notifies the list
			// of the change.
			final NoticiasAdapter adapter = new NoticiasAdapter(miContexto);
			for (int i = 0; i < listaNoticias.size(); i++) 
			{
				adapter.addItem(listaNoticias.get(i));
			}
			mPullRefreshListView.setAdapter(adapter);	
			if(bAñadiendoItemsPorFinalScroll)
			{
				mPullRefreshListView.getRefreshableView().setSelection(posicionDeRefrescoParaOnPullToRefresh); //hago scrol en la lista hasta el punto en que de un paso mas de lo q estaba
			}
			if(capaauxiliar !=null)
			{
				ListView lv = mPullRefreshListView.getRefreshableView(); 
				lv.removeFooterView(capaauxiliar);
			}
		}	
	}

	/**
	 * Keeps its own list of items added through addItem and draws each row through
	 * CargaDatosLayouts, using the activity's section and edition portals. A row is inflated only
	 * when no recycled view is passed in.
	 */
	private class NoticiasAdapter extends BaseAdapter 
	{
		private ArrayList<Noticias> listaNews = new ArrayList<Noticias>();
		private Context ctx = null;
		private LayoutInflater mInflater;
		public NoticiasAdapter(Context context) 
		{
			this.ctx = context;
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 		
		}

		public void addItem(Noticias info) 
		{
			listaNews.add(info);
			notifyDataSetChanged();
		}

		public int getCount() 
		{
			return listaNews.size();
		}

		public Noticias getItem(int position) 
		{
			return listaNews.get(position);
		}

		public long getItemId(int position) 
		{
			// The position doubles as the row id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Noticias noticia = getItem(position);
			if (convertView == null)
			{
				convertView =mInflater.inflate(R.layout.cell_listado , null);			
			}		
			CargaDatosLayouts cargaDatos = new CargaDatosLayouts();
			return cargaDatos.cargaNoticiaListado(convertView,ctx,seccion,noticia,listaPortalesDeEdicion, false);
		}
	}
	
	/**
	 * Rebuilds the breadcrumb bar from scratch: in search mode, a results label and a count;
	 * otherwise, portal name, section name and count in iColorPortal. The count shows "(0)" when
	 * listaNoticias is null, and outside search mode seccion must already be loaded.
	 */
	private void MigaPan()
	{
		int numeronoticias=0;
		if(listaNoticias!=null)
		{
			numeronoticias =listaNoticias.size();
			
		}
		LinearLayout linearMiga = (LinearLayout)findViewById(R.id.miga_pan_listado);
		linearMiga.removeAllViews();
		if(bBuscando)
		{
			TextViewEfe_J lblPortal = new TextViewEfe_J(this);
			lblPortal.setText(getString(R.string.ResultadosBusqueda));
			lblPortal.setPadding(4, 0, 4, 0);
			TextViewEfe_J numero = new TextViewEfe_J(this);
			numero.setText("(" +String.valueOf(numeronoticias) + ")");
			numero.setPadding(8, 0, 4, 0);
			linearMiga.addView(lblPortal);
			linearMiga.addView(numero);
		}
		else
		{ 
			TextViewEfe_J lblPortal = new TextViewEfe_J(this);
			lblPortal.setText(seccion.getNombrePortal() + " >");
			lblPortal.setPadding(4, 0, 4, 0);
			lblPortal.setTextColor(iColorPortal);
			TextViewEfe_J lblSeccion = new TextViewEfe_J(this);
			lblSeccion.setText(seccion.getNombreSeccion());
			lblSeccion.setPadding(4, 0, 4, 0);
			lblSeccion.setTextColor(iColorPortal);
			TextViewEfe_J numero = new TextViewEfe_J(this);
			numero.setText("(" +String.valueOf(numeronoticias) + ")");
			numero.setPadding(8, 0, 4, 0);
			numero.setTextColor(iColorPortal);
			numero.setTextSize(15);
			linearMiga.addView(lblPortal);
			linearMiga.addView(lblSeccion);
			linearMiga.addView(numero);
		}
	}
	
	/**
	 * Back finishes this screen and starts PortadaActivity with the current idPortal, clearing any
	 * activities above it in the task, and then still passes the key on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			 this.finish();
			 
			 
				Intent intent = new Intent(miContexto, PortadaActivity.class);
				intent.putExtra("idPortal", idPortal);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				miContexto.startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	
	/**
	 * Finds the name of the portal whose id matches the idPortal extra and reports a list view
	 * with it; no match leaves the name empty. A missing extra or extras bundle, an id that does
	 * not parse, or a null portal list falls through to the generic start event.
	 */
	@Override
	protected void onStart() 
	{
		try
		{
			String portal = "";
			for(Portales portala : listaPortalesDeEdicion)
			{
				if(portala.getId_Portal() == Integer.parseInt(getIntent().getExtras().getString("idPortal"))) 
				{
					portal = portala.getNombrePortal();
					break;
				}
			}
			new AnaliticsGoogle(this, portal).onListado();
		}
		catch(Exception e)
		{
			new AnaliticsGoogle(this).onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		new AnaliticsGoogle(this).onStop();
		super.onStop();
	}	


	
	/**
	 * Runs recogidaDatosRemotos off the main thread and then waits two seconds before
	 * onPostExecute ends the refresh animation and adds the spacer footer. The news itself arrives
	 * through the listener callbacks, not through this task's result, which is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
	    @Override
	    protected String[] doInBackground(Void... params) 
	    {		 
	        recogidaDatosRemotos();
	        try
	        {
	        	 Thread.sleep(2000);	        
	        }catch(InterruptedException f){}
	       
	       
	        return null;
	    }
	   
	    @Override
	    protected void onPostExecute(String[] result) 
	    {
	    	mPullRefreshListView.onRefreshComplete();
	    	ListView lv = mPullRefreshListView.getRefreshableView();
    		capaauxiliar = new TextView(miContexto);
    		capaauxiliar.setHeight(13);
    		capaauxiliar.setBackgroundColor( Color.TRANSPARENT);
    		lv.addFooterView(capaauxiliar);
	        super.onPostExecute(result);
	    }
	}
	

  	private void comScore_Create() 
    {
    	// Gives comScore the application context; onCreate calls this before any foreground event
    	// is reported.
    	comScore.setAppContext(this.getApplicationContext());
    }
  	@Override
	public void onPause() 
	{
		super.onPause();
	    comScore.onExitForeground();
	}	
	@Override
	public void onResume() 
	{
		// Each time the screen returns, reports the foreground state to comScore and checks the
		// visit timing and the edition progress bar again.
		super.onResume();
		comScore.onEnterForeground();
		UtilesEfe.controlFlujoTemporalEntreVisualizaciones(this);
		Ediciones.ControlProgressBar(miContexto);
	}
}
