/*
 * Builds a search header bar from a layout and wires its buttons. The buttons cover returning to
 * the front page, a floating settings menu, news alerts, typed and spoken search, and saving a
 * search to the local database. The constructor inflates the layout first, then runs each setup
 * method, because every one of them looks up views inside that layout. The host activity sets
 * activityPadre and bundleDePadre, calls cambiaValoresEnBuscador or GeneraMenuConfiguracion to
 * attach the floating menu to its own container, and must pass its onActivityResult calls here so
 * spoken searches run. The Context passed in must be an Activity, because several handlers cast it
 * to Activity.
 */
package com.calmevik.appaandroidefe.clases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevik.appaandroidefe.AlertasNoticiasActivity;
import com.calmevik.appaandroidefe.AyudaActivity;
import com.calmevik.appaandroidefe.CargaWebViewActivity;
import com.calmevik.appaandroidefe.ConfiguracionPortadasActivity;
import com.calmevik.appaandroidefe.ListadoActivity;
import com.calmevik.appaandroidefe.PortadaActivity;
import com.calmevik.appaandroidefe.R;
import com.calmevik.appaandroidefe.SettingsActivity;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.gcm.Alertas;
import com.calmevik.appaandroidefe.utiles.Animaciones;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles_images.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header view that sits inside the host activity's layout and starts other activities through
 * miContexto.
 */
public class ControlBusqueda extends RelativeLayout 
{
	
	public Activity activityPadreActivity;
	/**
	 * Canonical class name of the host activity, set by the host; the logo button compares it with
	 * PortadaActivity and the menu sends it on as the activityOrigen extra.
	 */
	public String activityPadre;
	/**
	 * The Context given to the constructor, used for every inflate, toast and startActivity call.
	 */
	private Context miContexto;
	
	
	String idSeccion = null;
	String buzon = null; 
	private ImageButton btnPortada;
	/**
	 * Starts as a color resource id; once cambiaBackgroundColor_Logo or cambiaValoresEnBuscador
	 * parses a colour string, it holds that ARGB value, and GeneraMenuConfiguracion paints the
	 * menu with it.
	 */
	public int colorFondo = R.color.fondo_miEFE;
	/**
	 * Floating menu created by GeneraMenuConfiguracion and shown or hidden by toggleMenu; it stays
	 * null until GeneraMenuConfiguracion has run.
	 */
	RelativeLayout relativeMenuFantasma = null;
	/**
	 * Extras the host wants passed on when the menu opens the settings screens.
	 */
	public Bundle bundleDePadre = null; 
	

	/**
	 * Called when the view is inflated from XML; the setup order only requires inicializaControl
	 * to come first.
	 */
	public ControlBusqueda(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Se crea el control a partir del archivo de layout
		miContexto = context;
		inicializaControl();
		BotonVolverPortada();
		BotonConfiguracion();
		// Se configuran los botones para mostrar el cuadro de búsqueda,
		// ejecutar la búsqueda y cerrar el cuadro
		botonesBuscar();
		
		// se pone el comportamiento del botón del reconocimiento de voz
		ReconocimientoDeVoz();

		// Se configura el campo de texto de búsqueda para que al pulsar
		// la acción de buscar del teclado se realice la búsqueda
		CajaBusqueda();
		
		//Botón para guardar esta búsqueda para el futuro
		botonGuardarBusqueda();
		
		//Notificaciones
		IrAlertas();
	}
	/**
	 * Inflates activity_busqueda with this view as parent, so every later findViewById on this
	 * view resolves inside that layout.
	 */
	private void inicializaControl()
	{
		LayoutInflater inflater = (LayoutInflater) miContexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_busqueda, this);
			
		
		
	}
	
	/**
	 * Paints the header with a colour string and swaps the logo drawable; a malformed colour makes
	 * Color.parseColor throw, and the catch only logs it, leaving the earlier colour and logo in
	 * place.
	 */
	public void cambiaBackgroundColor_Logo (String bckcolor, String logo)
	{
	       
        try
        {   
			RelativeLayout rl_Buscador = (RelativeLayout)this.findViewById(R.id.BUSQUEDA_rl_cabecera);
			rl_Buscador.setBackgroundColor(Color.parseColor(bckcolor));
			colorFondo = Color.parseColor(bckcolor);
			
	        //Importante obtener los recursos desde el contexto de la propia actividad
	        //sino sale failed resource not found!
	        int idIMG = 0;
	        String stringImagen = logo;
			// An empty logo name falls back to the default logo drawable.
			if ("".equals(stringImagen)) stringImagen = "logo_miefe";
	        
			ImageButton imgLogoPortal = (ImageButton) this.findViewById(R.id.BUSQUEDA_btnPortada);
			// Clears the old image first; if getIdentifier finds no drawable it returns 0, so the
			// button then shows no image at all.
			imgLogoPortal.setImageResource(0);
		    idIMG = this.getResources().getIdentifier("com.calmevik.appaandroidefe:drawable/" + stringImagen, null, null);
			imgLogoPortal.setImageResource(idIMG);
			
			
		  

          }
          catch(Exception e)
          {
              Log.w("Cambio de color", e.toString());
          }
	     }
	/**
	 * Does the same recolouring as cambiaBackgroundColor_Logo, shows the refresh button only when
	 * bEsPortada is true, and then rebuilds the floating menu when an activity is given. Because
	 * the menu is built after colorFondo is set, it picks up the new colour. A bad colour string
	 * throws before the menu step, so the menu is not rebuilt.
	 */
	public void cambiaValoresEnBuscador(String bckcolor, String logo, Activity activityPadreActivity, Boolean  bEsPortada)
	{
		try
        {   
			ImageButton btn_Refresh = (ImageButton) this.findViewById(R.id.BUSQUEDA_btnRefresh);
			// Unboxes the Boolean, so a null argument throws here and ends up in the catch below.
			if (bEsPortada)
				btn_Refresh.setVisibility(View.VISIBLE);
			else
				btn_Refresh.setVisibility(View.GONE);
				
			RelativeLayout rl_Buscador = (RelativeLayout)this.findViewById(R.id.BUSQUEDA_rl_cabecera);
			rl_Buscador.setBackgroundColor(Color.parseColor(bckcolor));
			colorFondo = Color.parseColor(bckcolor);
			
			Log.d("*** Cambio de color: **** LOGO: ", logo);
			
	        //Importante obtener los recursos desde el contexto de la propia actividad
	        //sino sale failed resource not found!
	        int idIMG = 0;
	        String stringImagen = logo;
			if ("".equals(stringImagen)) stringImagen = "logo_miefe";
	        
			ImageButton imgLogoPortal = (ImageButton) this.findViewById(R.id.BUSQUEDA_btnPortada);
			imgLogoPortal.setImageResource(0);
		    idIMG = this.getResources().getIdentifier("com.calmevik.appaandroidefe:drawable/" + stringImagen, null, null);
			imgLogoPortal.setImageResource(idIMG);
			
			if (activityPadreActivity != null ) 
				GeneraMenuConfiguracion(activityPadreActivity);
		    
			
		  

          }
          catch(Exception e)
          {
              Log.w("Cambio de color", e.toString());
          }
	
	}
	/**
	 * Shows the share button and binds it to this news item; with a null item the button keeps
	 * whatever visibility the layout gave it.
	 */
	public void Compartir (final Noticias NOTICIA)
	{
		if (NOTICIA != null)
		{
			ImageButton shareButton = (ImageButton)this.findViewById(R.id.BUSQUEDA_btnCompartir);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                Compartir_Redes.shareNoticia(miContexto, NOTICIA);
	            }
	        });			
		}
	}
	/**
	 * The settings button only toggles the floating menu, so it depends on GeneraMenuConfiguracion
	 * having created relativeMenuFantasma.
	 */
	private void BotonConfiguracion()
	{
		ImageButton btnc = (ImageButton) findViewById(R.id.BUSQUEDA_btnconfiguracionNueva);
        btnc.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
         		         		
         		toggleMenu();
            }
        });
	}

	/**
	 * Anything not VISIBLE counts as hidden, so a menu that is GONE or INVISIBLE slides in and a
	 * visible one slides out. The menu starts as GONE, so the first call shows it.
	 */
	private void toggleMenu() 
	{
		if(relativeMenuFantasma.getVisibility() == View.VISIBLE)
		{
			
			Animation a = AnimationUtils.makeOutAnimation(miContexto, true);
			relativeMenuFantasma.startAnimation(a);
			relativeMenuFantasma.setVisibility(View.INVISIBLE);
			
	        
		}
		else
		{
			

			Animation a = AnimationUtils.makeInAnimation(miContexto, false);
			relativeMenuFantasma.startAnimation(a);
			relativeMenuFantasma.setVisibility(View.VISIBLE);

			
		}

	}
    
   
    /**
     * Builds the floating menu and adds it to the host's relative_contenedor, placed just below
     * this search bar on the right. The host layout must contain both R.id.controlbusqueda and
     * R.id.relative_contenedor. Each menu entry hides the menu and then opens its screen.
     */
    public void GeneraMenuConfiguracion(Activity activityPadreActivity)
    {

		if (activityPadreActivity != null)
		{
			/* quita el anterior */
			final int idunicorelativeMenuFantasma = 123456789;
			ControlBusqueda buscador = (ControlBusqueda) activityPadreActivity.findViewById(R.id.controlbusqueda);
			RelativeLayout relativeContenedoraBuscador = (RelativeLayout) activityPadreActivity.findViewById(R.id.relative_contenedor);
			if (relativeContenedoraBuscador.getChildCount() > 0)
			{
				int childcount = relativeContenedoraBuscador.getChildCount();
				for (int i = 0; i< childcount;i++)
					if (relativeContenedoraBuscador.getChildAt(i).getId()== idunicorelativeMenuFantasma)
					{
						View vi = relativeContenedoraBuscador.getChildAt(i);
						relativeContenedoraBuscador.removeView(vi);								
					}
			}
			
			RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams( 
				     RelativeLayout.LayoutParams.WRAP_CONTENT, 
				     RelativeLayout.LayoutParams.WRAP_CONTENT); 
	
		    parametros.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		    parametros.addRule(RelativeLayout.BELOW,buscador.getId() );
		    // Leaves a 6-pixel gap on the right edge.
		    parametros.setMargins(0, 0, 6, 0); 
		    
		    /**** creamos el relativelayout con su contenido dentro ***/
		    
		    relativeMenuFantasma = (RelativeLayout) View.inflate(miContexto, R.layout.menu_fantasma, null); 
		    // Tags the new menu with the marker id so the next call can find and remove it.
		    relativeMenuFantasma.setId(idunicorelativeMenuFantasma);
		    relativeMenuFantasma.setBackgroundColor(colorFondo);
		    
		    // The menu starts hidden and only appears through toggleMenu.
		    relativeMenuFantasma.setVisibility(View.GONE);
		    
		    // Added as the last child; RelativeLayout draws later children on top, so the menu
		    // overlaps the content already in the container.
		    relativeContenedoraBuscador.addView(relativeMenuFantasma, relativeContenedoraBuscador.getChildCount(), parametros);
		    
		    ImageView cerrar = (ImageView)relativeMenuFantasma.findViewById(R.id.MENU_FANTASMA_cerrar);
		    // The close icon is built from navigation_cancel together with colorFondo.
		    Bitmap mutable = Utils.DameimagenConColorModificado(miContexto, R.drawable.navigation_cancel, colorFondo);
		    cerrar.setImageBitmap(mutable);
		    
		    cerrar.setOnClickListener(new OnClickListener() 
		    {
	            @Override
	            public void onClick(View v) 
	            {
	            	toggleMenu();
	            }
	        });
		    
		    TextViewEfe_J txtConfiguracion = (TextViewEfe_J)relativeMenuFantasma.findViewById(R.id.MENU_FANTASMA_configuracion);
		    txtConfiguracion.setOnClickListener(new OnClickListener() 
		    {
	            @Override
	            public void onClick(View v) 
	            {
	            	toggleMenu();
	            	Intent intent = new Intent(miContexto, SettingsActivity.class);
	            	// mBundle is the same object as bundleDePadre, so activityOrigen is also
	            	// written into the host's bundle.
	            	if (bundleDePadre != null)
	            	{
		     			Bundle mBundle = bundleDePadre;
		     			mBundle.putString("activityOrigen", activityPadre );
		     			intent.putExtras(mBundle);		    
		     			
	            	}
	             	miContexto.startActivity(intent);
	            }
	        });
		    
		    TextViewEfe_J txtMIEFE = (TextViewEfe_J)relativeMenuFantasma.findViewById(R.id.MENU_FANTASMA_configuracion_miefe);
		    txtMIEFE.setOnClickListener(new OnClickListener() 
		    {
			            @Override
			            public void onClick(View v) 
			            {
			            	toggleMenu();
			            	// toggleMenu leaves the menu INVISIBLE, which still takes up layout
			            	// space; setting GONE afterwards removes it from layout as well.
			            	relativeMenuFantasma.setVisibility(View.GONE);
			            	Intent intent = new Intent(miContexto, ConfiguracionPortadasActivity.class);
			            	if (bundleDePadre != null)
			            	{
				     			Bundle mBundle = bundleDePadre;
				     			mBundle.putString("activityOrigen", activityPadre );
				     			intent.putExtras(mBundle);		    
				     			
			            	}
			             	miContexto.startActivity(intent);
			            }
		    });
		    
		    
		    TextViewEfe_J tv = (TextViewEfe_J)relativeMenuFantasma.findViewById(R.id.MENU_FANTASMA_ayuda);
		    tv.setOnClickListener(new OnClickListener() 
		    {
			            @Override
			            public void onClick(View v) 
			            {
			            	toggleMenu();
			            	relativeMenuFantasma.setVisibility(View.GONE);
			            	Intent intent = new Intent(miContexto, AyudaActivity.class);
			            	// activamos la animación interna de cambio de letra
			            	intent.putExtra("animacionInternaCambioLetra", true); 
			            	// 0 here and 1 in the about entry set ConCabecera; the about entry
			            	// marks 1 as having its own header.
			            	intent.putExtra("ConCabecera", 0);
			             	miContexto.startActivity(intent);
			            }
			        });
		    
		    TextViewEfe_J tvEFE = (TextViewEfe_J)relativeMenuFantasma.findViewById(R.id.MENU_FANTASMA_acerca_de);
		    tvEFE.setOnClickListener(new OnClickListener() 
		    {
	            @Override
	            public void onClick(View v) 
	            {
	            	toggleMenu();
	            	relativeMenuFantasma.setVisibility(View.GONE);
	            	Intent intent = new Intent(miContexto, CargaWebViewActivity.class);
	            	// activamos la animación interna de cambio de letra
	            	intent.putExtra("animacionInternaCambioLetra", true); 
	            	 
	            	intent.putExtra("url", "http://www.agencia.example/recursos/android/acerca-de.html");
	            	intent.putExtra("textoCabecera", miContexto.getString(R.string.ACercaDe));
	            	// Passes the colour resource id, not a parsed colour value.
	            	intent.putExtra("colorCabecera", R.color.fondo_miEFE);
	            	
	            	intent.putExtra("ConCabecera", 1); // 1 = tiene cabecera propia 
	             	miContexto.startActivity(intent);
	            }
	        });
		
	
		
		}
    }
	
	/**
	 * Replaces the alerts button icon with the warning drawable.
	 */
	public void cambia_LogoCabecera()
	{
		ImageButton btnalerta = (ImageButton) findViewById(R.id.BUSQUEDA_btnAlertas);
		btnalerta.setImageResource(R.drawable.ic_action_warning);
	}
	
	/**
	 * Sets up the alerts button from saved preferences. With notifications off, the button is
	 * hidden. With them on and at least one saved alert, the icon changes if any alert is unread,
	 * and a click opens the alerts screen. With them on but no saved alerts, the button stays
	 * visible and has no click handler.
	 */
	private void IrAlertas() 
	{
		
		boolean alertame =ConfiguracionGeneral.Recuperar_NOTIFICACIONES_de_Preferences(miContexto);
		if (alertame)
		{
			ImageButton btnalerta = (ImageButton) findViewById(R.id.BUSQUEDA_btnAlertas);
			ArrayList<Alertas> listaAlertas = Alertas.Recuperar_Alertas_de_Preferences(miContexto);
			if (listaAlertas != null && listaAlertas.size() > 0 ) 
			{
				for (Alertas alertas : listaAlertas) 
				{
					// One unread alert is enough to switch the icon, so the loop stops at the
					// first one.
					if (!alertas.alertaLeida)
					{
						btnalerta.setImageResource(R.drawable.alerta_icono);
						break;
					}
				}
				btnalerta.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						// Le metemos una animación para visualizar que ha habido pulsación/click
						RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						// A 100 ms single full turn around the button centre; fillAfter keeps the
						// final frame, which matches the start after 360 degrees.
						rotateAnim.setDuration(100);
						rotateAnim.setRepeatCount(0);
						rotateAnim.setFillAfter(true);
						rotateAnim.setAnimationListener(new Animation.AnimationListener() 
						{
		
			                @Override
			                public void onAnimationStart(Animation animation) {}
			 
			                @Override
			                public void onAnimationRepeat(Animation animation) {}
			 
			                @Override
			                public void onAnimationEnd(Animation animation) 
			                {
			                	
			                	// The activity starts only when the spin ends, so the user sees
			                	// the feedback first; CLEAR_TOP reuses an existing alerts screen
			                	// on the back stack.
			                	Intent intent = new Intent(miContexto, AlertasNoticiasActivity.class);
			                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                	miContexto.startActivity(intent);
			                	((Activity) miContexto).overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
			                }
		
			            });
						btnalerta.startAnimation(rotateAnim);
			            
					}
				});
			}
		}
		else
		{
			ImageButton btnalerta = (ImageButton) findViewById(R.id.BUSQUEDA_btnAlertas);
			btnalerta.setVisibility(View.GONE);
		}
		
	}

		
	// Aquí se podría configurar la acción de volver a la portada de la aplicación
	// así como incluir una imagen característica de mi aplicación
	private void BotonVolverPortada()
	{
		// Keeps the logo button in a field; the logo image itself is set by the recolouring
		// methods.
		btnPortada = (ImageButton) findViewById(R.id.BUSQUEDA_btnPortada);
		btnPortada.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// Le metemos una animación para visualizar que ha habido pulsación/click
				RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnim.setDuration(100);
				rotateAnim.setRepeatCount(0);
				rotateAnim.setFillAfter(true);
            	rotateAnim.setAnimationListener(new Animation.AnimationListener() 
				{

	                @Override
	                public void onAnimationStart(Animation animation) {}
	 
	                @Override
	                public void onAnimationRepeat(Animation animation) {}
	 
	                @Override
	                public void onAnimationEnd(Animation animation) 
	                {
	                	// A null activityPadre counts as not the front page. In that case the
	                	// current activity is finished instead of launching PortadaActivity again
	                	// with CLEAR_TOP.
	                	if (activityPadre!= null  &&  activityPadre.equals(PortadaActivity.class.getCanonicalName()))
	                	{
	                		Intent intent = new Intent(miContexto, PortadaActivity.class);
	                		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                		miContexto.startActivity(intent);
	                		((Activity) miContexto).overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);

	                	}
	                	else ((Activity) miContexto).finish();
	                }

	            });
            	btnPortada.startAnimation(rotateAnim);
       
            }
        });
	}
	
	private void CajaBusqueda()
	{
		final EditText editText = (EditText) findViewById(R.id.BUSQUEDA_txtBuscar);
		// ARGB colour string: semi-transparent white for the hint text.
		editText.setHintTextColor(Color.parseColor("#C0ffffff"));
        
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{        

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        // Returns true only for the keyboard's search action, which marks that event as
		        // consumed; any other action is left to default handling.
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            LanzaBusqueda();
		            handled = true;
		        }
		        return handled;
		    }
		});
	}
	
	
	/**
	 * Wires the three search-mode buttons: open the text box, run the search, and close the text
	 * box.
	 */
	private void botonesBuscar()
	{
        ImageButton btns = (ImageButton) findViewById(R.id.BUSQUEDA_btnMuestraBuscar);
        btns.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                AbreCajaBusqueda();
            }
        });
        
        ImageButton btn = (ImageButton) findViewById(R.id.BUSQUEDA_btnBuscar);
        btn.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                LanzaBusqueda();
            }
        });
        
        ImageButton btnc = (ImageButton) findViewById(R.id.BUSQUEDA_btnCerrarBusqueda);
        btnc.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                CierraCajaBusqueda();
            }
        });
        
	}

	
	/**
	 * Switches the header into search mode by sliding out the right-hand buttons and the logo and
	 * sliding in the text field, each over 500 ms. Visibility is set straight after each animation
	 * starts.
	 */
	public void AbreCajaBusqueda()
	{
		LinearLayout li2 = (LinearLayout) findViewById(R.id.BUSQUEDA_linear_botonesderecha);
		Animaciones.animarSalida(li2, false,500);
		li2.setVisibility(View.GONE);
		   
		LinearLayout li3 = (LinearLayout) findViewById(R.id.BUSQUEDA_linearBUSQUEDA_btnPortada);
		Animaciones.animarSalida(li3, false,500);
		li3.setVisibility(View.GONE);
		
		LinearLayout li1 = (LinearLayout) findViewById(R.id.BUSQUEDA_linear_txtBuscar);
		li1.setVisibility(View.VISIBLE);
		Animaciones.animarEntrada(li1, true,500);
		
		
				
	}
	/**
	 * Reverses AbreCajaBusqueda, clears the typed text so reopening starts empty, and hides the
	 * save-search button.
	 */
	private void CierraCajaBusqueda()
	{
		LinearLayout li1 = (LinearLayout) findViewById(R.id.BUSQUEDA_linear_txtBuscar);
		Animaciones.animarSalida(li1, true,500);
		li1.setVisibility(View.GONE);
		   
		LinearLayout li2 = (LinearLayout) findViewById(R.id.BUSQUEDA_linear_botonesderecha);
		li2.setVisibility(View.VISIBLE);
		Animaciones.animarEntrada(li2, false,500);
		
		LinearLayout li3 = (LinearLayout) findViewById(R.id.BUSQUEDA_linearBUSQUEDA_btnPortada);
		li3.setVisibility(View.VISIBLE);
		Animaciones.animarEntrada(li3, false,500);
		
		EditText editText = (EditText) findViewById(R.id.BUSQUEDA_txtBuscar);
		editText.setText("");
		
		// y también retiro el botón de guardar búsqueda en futuro
		ImageButton btnGuardar = (ImageButton) findViewById(R.id.BUSQUEDA_btnGuardaBusqueda);
		btnGuardar.setVisibility(View.GONE);
		
		
	}
	
	
	
	/**
	 * Runs a search on the trimmed text. Empty text shows the required-text toast, and more than
	 * 50 characters shows the too-long toast. Otherwise ListadoActivity opens with the text.
	 * Example: "  madrid  " trims to "madrid", 6 characters, and launches the search; a
	 * 51-character query only shows the toast.
	 */
	private void LanzaBusqueda()
	{
		// Evento no estándar lanzado al presionar el botón de búsqueda
		// o al pulsar intro en el cuadro de texto de búsqueda
		EditText ed = (EditText) findViewById(R.id.BUSQUEDA_txtBuscar);
		String textoBuqueda = ed.getText().toString().trim(); 
		
		if(!textoBuqueda.equals(""))
		{
			//validacion texto longitud máxima
			if (textoBuqueda.length() > 50)
				Toast.makeText(miContexto, miContexto.getResources().getString(R.string.validacionTextoLargo), Toast.LENGTH_SHORT).show();
			else
			{
				Intent intent = new Intent(miContexto, ListadoActivity.class);
				// pasando 0 signfica que no queremos concretar sobre ninguna sección 
				intent.putExtra("idPortal", "0");
				// Portal and section go as the string "0", not as an int.
				intent.putExtra("idSeccion", "0");
				intent.putExtra("textoBuqueda", textoBuqueda);
				miContexto.startActivity(intent);
			}
			
		}
		else
		{
			Toast.makeText(miContexto, miContexto.getResources().getString(R.string.validacionTextoRequerido), Toast.LENGTH_SHORT).show();
		}

	}
	
	/** GUARDAR BUSQUEDA PARA USO FUTURO **/
	private void botonGuardarBusqueda()
	{
        // Uses the same trim, empty and 50-character checks as LanzaBusqueda before asking for
        // confirmation.
        ImageButton btn = (ImageButton) findViewById(R.id.BUSQUEDA_btnGuardaBusqueda);
        
        btn.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		EditText ed = (EditText) findViewById(R.id.BUSQUEDA_txtBuscar);
        		String textoBuqueda = ed.getText().toString().trim(); 
        		
        		if(!textoBuqueda.equals(""))
        		{
        			//validacion texto longitud máxima
        			if (textoBuqueda.length() > 50)
        			{
        				Toast.makeText(miContexto, miContexto.getResources().getString(R.string.validacionTextoLargo), Toast.LENGTH_SHORT).show();
        			}
        			else
        			{
        				// SI TODO CORRECTO, pedimos confirmación para la inserción
        				ConfirmarGuardarBusqueda (miContexto, textoBuqueda);
        			}
        			
        		}
        		else
        		{
        			Toast.makeText(miContexto, miContexto.getResources().getString(R.string.validacionTextoRequerido), Toast.LENGTH_SHORT).show();
        		}
        		
            }
        });
	}
	
	
	
	/**
	 * Shows a yes/no dialog with a title field, and on yes stores the search through
	 * BBDD_Manejador. An empty title falls back to the search text itself. A title over 20
	 * characters is cut to its first 20, so "Noticias de economía hoy" (24 characters) is saved as
	 * "Noticias de economía". It is static, so it uses only the Context and text it is given.
	 */
	private static void ConfirmarGuardarBusqueda(final Context ctx, final String textoBuqueda)
	{
		// LAS BUSQUEDAS SE GUARDAN DE FORMA GENERAL 
		// SIN ENMARCARLAS EN UN PORTAL ESPECIFICO
		
		// SE LANZA EL DIALOGO DE SI O NO
		
		// I. CREAMOS LA CAJA DE TEXTO 
        View inflador = LayoutInflater.from(ctx).inflate(R.layout.confirmarguardarbusqueda, null);
		// Final so the click listener can read the title the user typed once the dialog closes.
		final  EditText CONFIRMARGUARDARBUSQUEDA_txt = (EditText) inflador.findViewById(R.id.CONFIRMARGUARDARBUSQUEDA_txt);          

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE: // SI
					{
						String tituloBusqueda = CONFIRMARGUARDARBUSQUEDA_txt.getText().toString().trim();
	        			//validacion del tituloBusqueda
	        			if (tituloBusqueda.equals(""))
	        				tituloBusqueda = textoBuqueda;
	        			else
	        			{
	        				if (tituloBusqueda.length() > 20)
	        					tituloBusqueda = tituloBusqueda.substring(0, 20);
	        			}

						
						// insercion real de la búsuqeda...
						BBDD_Manejador gestorBBDD = BBDD_Manejador.dameInstanciaBBDD(ctx);
						// The result drives which toast is shown: a long one on success, a short
						// one on failure.
						boolean resultado = gestorBBDD.AddBusquedaPortada(textoBuqueda, tituloBusqueda);
						if (resultado)
						{
							Toast.makeText(ctx, R.string.OK_insercion_busqueda, Toast.LENGTH_LONG).show();
							
						}
						else
							Toast.makeText(ctx, R.string.error_insercion_busqueda, Toast.LENGTH_SHORT).show();
	
					}
					break;
					case DialogInterface.BUTTON_NEGATIVE: // NO
						// Only confirms the choice with a toast; nothing is stored.
						Toast.makeText(ctx, "NO GUARDAR -- " + textoBuqueda, Toast.LENGTH_SHORT).show();
					break;
					default:
					break;
				}
			}
		};

		AlertDialog.Builder dialogo = new AlertDialog.Builder(ctx);
		dialogo.setMessage(R.string.ConfirmaGuardaBusqueda);
		dialogo.setTitle(R.string.PreguntaGuardaBusqueda);
		
		dialogo.setView(inflador);
		
		dialogo.setIcon(android.R.drawable.ic_search_category_default);
	    //El primer parametro es el texto del boton el segundo el objeto DialogInterface.OnclickListener que contiene lo que se ha de ejecutar.
		dialogo.setPositiveButton(R.string.accept, dialogClickListener);
		// The same listener serves both buttons and tells them apart by the which value.
		dialogo.setNegativeButton(R.string.cancel, dialogClickListener);
		dialogo.show();
	}
	
	/** RECONOCIMIENTO DE VOZ **/
	private static final int CODIGO_REQUEST_RECONOCIMIENTO = 1234;
	private void ReconocimientoDeVoz()
	{
		// The voice button, checked once at construction time.
		ImageButton speakButton = (ImageButton) findViewById(R.id.BUSQUEDA_btnBuscarVoz);

		// Se comprueba si el servicio de reconocimiento de voz está
		// disponible; si no lo está, se desactiva el botón

		PackageManager pm = miContexto.getPackageManager();

		// Asks whether any installed activity handles speech recognition; with none, the button is
		// disabled and a toast explains why.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (activities.size() == 0) 
		{
			speakButton.setEnabled(false);

			Toast.makeText(miContexto,miContexto.getResources().getString(R.string.ReconocimientoVozNoDisponible),Toast.LENGTH_SHORT).show();

		} 
		else
		{

			speakButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Toast.makeText(miContexto,miContexto.getResources().getString(R.string.llamandoReconocimiento),Toast.LENGTH_SHORT).show();

					// Free-form language model with a prompt; the result comes back to the host
					// activity under CODIGO_REQUEST_RECONOCIMIENTO.
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, miContexto.getResources().getString(R.string.ReconocimientoVoz) + " ...");

					((Activity) miContexto).startActivityForResult(intent,
							CODIGO_REQUEST_RECONOCIMIENTO);

				}
			});
		}

	}
	
	/* Handle the results from the voice recognition activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Acts only on this view's request code and a successful result, so the host can forward
		// every result here.
		if (requestCode == CODIGO_REQUEST_RECONOCIMIENTO
				&& resultCode == Activity.RESULT_OK)
		{
			// Textos que el motor de reconocimiento cree haber oído;
			// se usa el primero para la búsqueda
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			EditText editText = (EditText) findViewById(R.id.BUSQUEDA_txtBuscar);
			// The first recognised text fills the search box, and LanzaBusqueda then applies the
			// usual empty and 50-character checks to it.
			editText.setText(matches.get(0));
			
			LanzaBusqueda();
	
		}
	}
	
}
