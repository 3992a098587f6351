/*
 * Builds the ViewPager pages for a news item's multimedia objects in one of two modes chosen at
 * construction. TIPO_LISTA_DETALLE makes compact previews in code: a photo, a video thumbnail with
 * a play overlay, or a fixed breaking-news image, where a tap opens ObjetosDetalleActivity at that
 * position. Any other mode inflates full layouts: a zoomable photo with its title, scrollable
 * text, or a playable video. instantiateItem adds each LinearLayout page to the pager and
 * destroyItem removes it, and isViewFromObject compares against that same object. Photo zoom
 * attachers kept in fields are refreshed in finishUpdate, and a video auto-starts at most once, at
 * the position given to the constructor.
 */
package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calmevik.appaandroidefe.DetalleActivity;
import com.calmevik.appaandroidefe.ObjetosDetalleActivity;
import com.calmevik.appaandroidefe.R;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.viewpagerindicator.IconPagerAdapter;
import com.calmevik.appaandroidefe.utiles_images.ImageLoader;
import com.calmevik.appaandroidefe.utiles_images.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorDetalles extends PagerAdapter implements IconPagerAdapter {
	
	/**
	 * Replaced by the constructor's list; getCount uses its size and every position indexes
	 * straight into it.
	 */
	List<ObjetoMM> listaObjetosMM= new ArrayList<ObjetoMM>();
    /**
     * Source of the news and section ids put into the click intents in detail mode; they are read
     * at click time, not when the page is built.
     */
    Noticias NOTICIA=null;
	/**
	 * Compared only against TIPO_LISTA_DETALLE; any other value, including
	 * TIPO_LISTA_OBJETOS_DETALLE, takes the full-layout branch.
	 */
	int TipoLista=0;
	int iColorPortal=0x88FF0000;
	
	public static int TIPO_LISTA_DETALLE=1;
	public static int TIPO_LISTA_OBJETOS_DETALLE=2;
    /**
     * Cleared by DaleAlPlayAlVideo on the first playback, whether manual or automatic, so
     * auto-play can happen at most once per adapter.
     */
    public boolean bInicioParaPlayVideo=true;
	public int positionSeleccionadaInicioParaPlayVideo;
	
	/**
	 * Attacher of the most recently built photo page; it is overwritten each time a photo page is
	 * instantiated.
	 */
	PhotoViewAttacher attacher;
	/**
	 * Set to the first attacher ever created and never replaced afterwards; later photo pages only
	 * call update on it.
	 */
	PhotoViewAttacher attacheranterior;
	
	/**
	 * The cast assumes the page object is the LinearLayout that instantiateItem returned.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((LinearLayout) view);
	}
	
	/**
	 * Runs after the pager finishes a round of page changes and calls update on both stored
	 * attachers, so the zoom state is recomputed for the current and the first photo page.
	 */
	@Override
	public void finishUpdate(View arg0) {
		if(attacher!=null){
			attacher.update();
		}
        if(attacheranterior!=null){
            attacheranterior.update();
        }
	}

	@Override
	public int getCount() {
		return listaObjetosMM.size();
	}

	/**
	 * The title is just the index as text, for example position 3 gives "3".
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return String.valueOf(position);
	}

	/**
	 * Eight identical entries; getIconResId cycles through them, so every page shows the same
	 * indicator icon.
	 */
	protected final int[] ICONS = new int[] {
            R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen,
    		R.drawable.circlegreen
    };
	
	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	private final Context contexto;
	
	/**
	 * positionObjetosDetalle becomes the only position whose video may start on its own.
	 */
	public AdaptadorDetalles(Context conte, List<ObjetoMM> listaObjetos, Noticias noticia, int tipolistadetalle, int icolorportal, int positionObjetosDetalle) {
		this.listaObjetosMM=listaObjetos;
		this.contexto = conte;
		TipoLista=tipolistadetalle;
        NOTICIA=noticia;
        iColorPortal=icolorportal;
        positionSeleccionadaInicioParaPlayVideo=positionObjetosDetalle;
	}

	/**
	 * The modulo keeps any index in range, for example index 10 gives 10 % 8 = 2.
	 */
	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(View vista, final int position) {
		// In the full-layout branch this stays null, and null is returned, for any object type not
		// handled by its switch.
		LinearLayout l = null;
		if(TipoLista==TIPO_LISTA_DETALLE){
			l = new LinearLayout(contexto);
			l.setPadding(4, 4, 4, 0); 
			l.setGravity(Gravity.CENTER);
			
			// Types not handled by the cases below leave the padded LinearLayout empty, and it is
			// still added to the pager.
			int iTipo=listaObjetosMM.get(position).getTipoObjeto();
			
			switch (iTipo) {
				case 1: // foto
					final ImageView imagen = new ImageView(contexto);
					imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imagen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// The position is stored as a string tag so the click listener can send it
					// back as the "position" extra, for example page 2 sends "2".
					imagen.setTag(String.valueOf(position));

					ImageLoader cargadorImagen = new ImageLoader(contexto);
					cargadorImagen.DisplayImage(listaObjetosMM.get(position).getIma_GR(),imagen,R.drawable.imagen_recurso_a);

					// The cast to DetalleActivity for the transition animation requires that this
					// mode's adapter be built with that activity as its context.
					imagen.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(contexto, ObjetosDetalleActivity.class);
							String idNoticia=String.valueOf(NOTICIA.getId_NoticiaMM());
							String idSeccion=String.valueOf(NOTICIA.getIdSeccion());
							intent.putExtra("idNoticia", idNoticia);
							intent.putExtra("idSeccion", idSeccion);
							intent.putExtra("position", (String)imagen.getTag());
							contexto.startActivity(intent);
							((DetalleActivity)(contexto)).overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
						}
					});
					
					l.addView(imagen);
	
					break;
	
				case 3: // video
					
					// A RelativeLayout stacks the preview image and a play icon centred over it;
					// the tap opens the same detail screen as a photo.
					RelativeLayout relativeLayout = new RelativeLayout(this.contexto);
					final ImageView imagenvideo = new ImageView(contexto);
					imagenvideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imagenvideo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					imagenvideo.setTag(String.valueOf(position));
					ImageLoader cargador = new ImageLoader(this.contexto);
					cargador.DisplayImage(listaObjetosMM.get(position).getUrlVideoPreview(), imagenvideo, R.drawable.imagen_recurso_a);
					imagenvideo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(contexto, ObjetosDetalleActivity.class);
							String idNoticia=String.valueOf(NOTICIA.getId_NoticiaMM());
							String idSeccion=String.valueOf(NOTICIA.getIdSeccion());
							intent.putExtra("idNoticia", idNoticia);
							intent.putExtra("idSeccion", idSeccion);
							intent.putExtra("position", (String)imagenvideo.getTag());
							contexto.startActivity(intent);
							((DetalleActivity)(contexto)).overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
						}
					});
	
					
					relativeLayout.addView(imagenvideo);
					
					ImageView VIDEO_imgPlay=new ImageView(this.contexto);
					VIDEO_imgPlay.setImageResource(R.drawable.play);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					VIDEO_imgPlay.setLayoutParams(params);
					relativeLayout.addView(VIDEO_imgPlay);
					
					l.addView(relativeLayout);
					break;
				
				case 11: // ultima hora
					final ImageView imagenalerta = new ImageView(contexto);
	                imagenalerta.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                imagenalerta.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                imagenalerta.setImageResource(R.drawable.ultimahorav2);
	                l.addView(imagenalerta);
					break;
			}
			
			((ViewPager) vista).addView(l, 0);
		}else{
			switch (listaObjetosMM.get(position).getTipoObjeto()) {
				case 1: // foto
					l = (LinearLayout) View.inflate(contexto, R.layout.objetomm_foto, null);
					
					TextViewEfe_J lblTituloFoto = (TextViewEfe_J) l.findViewById(R.id.objetommfoto_title); 
					lblTituloFoto.setText(listaObjetosMM.get(position).getTitulo());
									
					
					final ImageView imagen = (ImageView) l.findViewById(R.id.objetomm_foto_imagen);

					ImageLoader cargadorImagen = new ImageLoader(contexto);
					cargadorImagen.DisplayImage(listaObjetosMM.get(position).getIma_GR(),imagen,R.drawable.imagen_recurso_a);

					// The screen height in pixels becomes the photo's height, so the image fills
					// the display vertically whatever its aspect ratio.
					DisplayMetrics dm = new DisplayMetrics();
					((ObjetosDetalleActivity)(contexto)).getWindowManager().getDefaultDisplay().getMetrics(dm);
					int height = dm.heightPixels;
					int width = dm.widthPixels;

					// The attacher gets both the image and the title view, and is stored in the
					// field that finishUpdate refreshes later.
					attacher = new PhotoViewAttacher(imagen, lblTituloFoto);
					
					imagen.getLayoutParams().height=height;
					
					((ViewPager) vista).addView(l, 0);
					
					// update runs after the page is added to the pager, so the attacher works with
					// the attached image.
					if(attacher!=null){
						attacher.update();
					}
					
					// The first attacher created is kept for good in attacheranterior; when one
					// already exists it is only refreshed.
					if(attacheranterior!=null){
						attacheranterior.update();
					}else{
						attacheranterior=attacher;
					}

					break;

				case 2: // texto
					l = (LinearLayout) View.inflate(contexto, R.layout.objetomm_texto, null);
					
					TextViewEfe_J lblTitulo = (TextViewEfe_J) l.findViewById(R.id.objetomm_texto_titulo);
					lblTitulo.setText(listaObjetosMM.get(position).getTitulo());
					lblTitulo.setTextColor(iColorPortal);
					
					TextViewEfe_J lblTexto = (TextViewEfe_J) l.findViewById(R.id.objetomm_texto_texto);
					lblTexto.setText(listaObjetosMM.get(position).getTexto());
					
					// A high line cap combined with ScrollingMovementMethod lets long body text
					// scroll inside the TextView instead of being cut off.
					lblTexto.setMaxLines(1000);
					lblTexto.setMovementMethod(new ScrollingMovementMethod());
					
					((ViewPager) vista).addView(l, 0);
					break;
					
				case 3: // video
					final LinearLayout lineardelvideo = (LinearLayout) View.inflate(contexto, R.layout.objetomm_video, null);

					final String urlvideo=listaObjetosMM.get(position).getUrlVideo();
					// Only a URL that is not blank after trimming gets the title, the preview and
					// the playback handlers.
					if(urlvideo!=null && !urlvideo.trim().equals("")){
						final String titulo=listaObjetosMM.get(position).getTitulo();
						final TextViewEfe_J txtTitulo = (TextViewEfe_J) lineardelvideo.findViewById(R.id.objetomm_video_titulo);
						txtTitulo.setText(titulo);


						final ProgressBar progreso=(ProgressBar) lineardelvideo.findViewById(R.id.progressBarVideo);

						final ImageView VIDEO_imgPlay=(ImageView) lineardelvideo.findViewById(R.id.VIDEO_imgPlay);
						
						final ImageView VIDEO_imgLoading=(ImageView) lineardelvideo.findViewById(R.id.VIDEO_imgLoading);
						ImageLoader cargador = new ImageLoader(contexto);
						// The preview frame loads into the loading image, with splash shown as the
						// placeholder until it arrives.
						cargador.DisplayImage(listaObjetosMM.get(position).getUrlVideoPreview(), VIDEO_imgLoading, R.drawable.splash);

						// Tapping the preview starts playback for this page's own widgets, which
						// are captured as finals.
						VIDEO_imgLoading.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DaleAlPlayAlVideo(progreso, urlvideo, txtTitulo, VIDEO_imgPlay, VIDEO_imgLoading, lineardelvideo);
                            }
                        });
						
						((ViewPager) vista).addView(lineardelvideo, 0);

                        // reproduce automaticamente solo la primera vez y en la posicion elegida
                        if(bInicioParaPlayVideo && positionSeleccionadaInicioParaPlayVideo==position){
                            DaleAlPlayAlVideo(progreso, urlvideo, txtTitulo, VIDEO_imgPlay, VIDEO_imgLoading, lineardelvideo);
						}
					
                    }
					// The inflated video layout is returned as the page object whatever the URL
					// check decided.
					l=lineardelvideo;
					break;
			}
		}	
		return l;
	}

    /**
     * Starts playback inside one video page. It clears the auto-play flag first, shows the
     * progress bar, attaches a MediaController to the page's VideoView and sets the parsed URI.
     * The title, play icon, preview and progress overlays stay visible until the player reports it
     * is prepared; then they are hidden and playback starts.
     */
    private void DaleAlPlayAlVideo(final ProgressBar progreso, String urlvideo, final TextViewEfe_J txtTitulo, final ImageView VIDEO_imgPlay, final ImageView VIDEO_imgLoading, final LinearLayout lineardelvideo) {
        try{
            bInicioParaPlayVideo=false;

            progreso.setVisibility(View.VISIBLE);
            // The VideoView is looked up inside the given page layout, so each page controls only
            // its own player.
            final VideoView videoView = (VideoView) lineardelvideo.findViewById(R.id.video);
            MediaController mediaController = new MediaController(contexto);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(urlvideo);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
                                            
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                	txtTitulo.setVisibility(View.GONE);
                	VIDEO_imgPlay.setVisibility(View.GONE);
                	VIDEO_imgLoading.setVisibility(View.GONE);
                	progreso.setVisibility(View.GONE);
                	videoView.start();

                }
            });
        }catch(Exception ex){
            // Any exception during setup is only logged, and the spinner is hidden so the page
            // does not stay in a loading state.
            Log.w("carga video", ex.toString());
            progreso.setVisibility(View.GONE);
        }
    }

    /**
     * Intentionally empty; the pager calls it before updating pages.
     */
    public void startUpdate(View arg0) {
		
	}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	/**
	 * Returning null means the pager saves no adapter state, and restoreState above ignores what
	 * it receives.
	 */
	public Parcelable saveState() {
		return null;
	}



}
