/*
 * Fills a recycled news-list cell view with one news item. It sizes the image area from the screen
 * width, loads the preview image, and then decorates the cell in one of two ways. Either it shows
 * a clickable section label in the portal colour, or it shows a portal-coloured corner triangle
 * and a left bar, before setting the title. Colours and logos come from Portales lookups by portal
 * id. The method uses only the view and context passed in, not any state of this Activity
 * subclass.
 */
package com.calmevik.appaandroidefe.clases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevik.appaandroidefe.ListadoActivity;
import com.calmevik.appaandroidefe.R;
import com.calmevik.appaandroidefe.utiles_images.ImageLoader;
import com.calmevik.appaandroidefe.utiles_images.Utils;

import java.util.ArrayList;

public class CargaDatosLayouts extends Activity{
	//GESTIONA LA CARGA DE LOS DATOS EN LOS LAYOUTS

	public View cargaNoticiaListado(View vNoticia, final Context contxt, final Secciones seccion, Noticias noticia, ArrayList<Portales> portales, Boolean bMostrarSeccion) {

		Display display = ((WindowManager) contxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The cell is 40% of the screen width and its height is 70% of that; for example a 1080 px
		// width gives 432 × 302, since 432 × 0.7 = 302.4 is truncated.
		int iCellWidth = (int) (display.getWidth() * 0.40f); 
		int iCellHeight = (int) (iCellWidth * 0.70f);
				
		RelativeLayout rl_img = (RelativeLayout) vNoticia.findViewById(R.id.CELL_LISTADO_RL_imagen);
		// New LinearLayout params are copied from the current ones so that other settings carry
		// over, and only the width and height are overwritten.
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(rl_img.getLayoutParams());
		ivLayoutParams.width = iCellWidth; 
		ivLayoutParams.height = iCellHeight; 
		rl_img.setLayoutParams(ivLayoutParams);
		
		ImageView img = (ImageView) vNoticia.findViewById(R.id.CELL_LISTADO_imagen);
		// An empty preview URL shows the placeholder drawable and logs the title for tracing,
		// instead of starting a load.
		if(noticia.getImg_PREVIEW().equals("")){
			img.setImageResource(R.drawable.imagen_recurso_a);
			Log.e("cargaNoticiaListado getImg_PREVIEW VACIA NO DATOS ¿ES ERROR?", noticia.getTitulo());
		}else{
			ImageLoader mImageLoader=new ImageLoader(contxt.getApplicationContext());
			mImageLoader.DisplayImage(noticia.getImg_PREVIEW(), img, R.drawable.imagen_recurso_a);
		}
		
		// This branch dereferences seccion without a null check, so a section must be passed
		// whenever bMostrarSeccion is true.
		if(bMostrarSeccion){
			///PONER EL LAYOUT DE SECCION
			final String idSeccion=String.valueOf(seccion.getId_Seccion());
			final String buzon=seccion.getBuzon();
			// The alpha variant is the label's resting background; the full colour is applied on
			// tap, just before navigating.
			final String colorPortalAlpha=Portales.sDameColorDePortal(seccion.getIdPortal(), portales,true); 
			final String colorPortal=Portales.sDameColorDePortal(seccion.getIdPortal(), portales,false);
			final String logoPortal=Portales.sDameLogoDePortal(seccion.getIdPortal(), portales);
			
			final String sIdPortalf=String.valueOf(seccion.getIdPortal());
			
			TextView tvSeccion=(TextView) vNoticia.findViewById(R.id.NotSeccion_Seccion);
			
			tvSeccion.setBackgroundColor(Color.parseColor(colorPortalAlpha));
			tvSeccion.setText(seccion.getNombreSeccion());
			tvSeccion.setVisibility(View.VISIBLE);
			// The tap opens ListadoActivity for this section, passing the portal id, colour, logo,
			// section id and buzon as string extras.
			tvSeccion.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 v.setBackgroundColor(Color.parseColor(colorPortal));
					 Intent intent = new Intent(contxt, ListadoActivity.class);
					 intent.putExtra("idPortal", sIdPortalf);
					 intent.putExtra("colorportal", colorPortal);
					 intent.putExtra("logoportal", logoPortal);
					 intent.putExtra("idSeccion", idSeccion);
					 intent.putExtra("buzon", buzon);
					 contxt.startActivity(intent);
				 }
			});
			
		}else{
			///PONER BARRA SOLO PORTAL Y COLOR AUXILIAR
			String colorPortal="";
			// The colour comes from the section's portal when its id is positive, otherwise from
			// the news item's first portal; if neither exists it stays an empty string.
			if(seccion!=null && seccion.getIdPortal()>0){//procede_de_portada NO MOSTRAR SECCION
				colorPortal=Portales.sDameColorDePortal(seccion.getIdPortal(), portales,false);
			}else{
				if(noticia.getListaPortales()!=null && noticia.getListaPortales().size()>0){
					colorPortal=Portales.sDameColorDePortal(noticia.getListaPortales().get(0), portales,false);
				}
			}
			
			
			LinearLayout CELL_LISTADO_esquinaderecha=(LinearLayout) vNoticia.findViewById(R.id.CELL_LISTADO_esquinaderecha);
			ImageView CELL_LISTADO_esquinaderecha_imagen=(ImageView) vNoticia.findViewById(R.id.CELL_LISTADO_esquinaderecha_imagen);
			CELL_LISTADO_esquinaderecha.setVisibility(View.VISIBLE);
			
			
			// The corner triangle drawable is tinted with the chosen portal colour.
			Bitmap bm = Utils.DameimagenConColorModificado(contxt, R.drawable.trianguloesquina,colorPortal);
			CELL_LISTADO_esquinaderecha_imagen.setImageBitmap(bm);
			
			LinearLayout CELL_LISTADO_barraizquierda=(LinearLayout) vNoticia.findViewById(R.id.CELL_LISTADO_barraizquierda);

		    // Color.parseColor throws on an empty or malformed string; the exception is logged,
		    // and the bar keeps its default background.
		    try{
		    	CELL_LISTADO_barraizquierda.setBackgroundColor(Color.parseColor(colorPortal));
		    }catch(Exception ex){
		    	Log.w("cargaNoticiaListado String colorPortal", colorPortal + " error  " + ex.toString());
		    }
			
			// The bar is 7 px wide and 2 px shorter than the image cell, for example 302 − 2 = 300
			// px tall.
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(7,iCellHeight-2);
			CELL_LISTADO_barraizquierda.setLayoutParams(par);
			
			CELL_LISTADO_barraizquierda.setVisibility(View.VISIBLE);
		}

        // The title is set in both branches, after the image and decoration are configured.
        TextView titulo=(TextView) vNoticia.findViewById(R.id.CELL_LISTADO_Titulo);
        titulo.setText(noticia.getTitulo());
		
		return vNoticia;
	}

}
