/*
 * Lets the user choose which sections of each portal in the active edition go into the personal
 * "Mi EFE" front page, stored through BBDD_Manejador. onCreate reads the cached portals, their
 * sections and the current selection, then builds one coloured header row with a checkbox per
 * portal, followed by square section tiles three to a row, each showing an ok or ko image. Tapping
 * a tile or a portal checkbox adds or deletes rows in the database. It then reloads the cached
 * selection into the shared fields and updates the views, which it finds again through numeric ids
 * built by concatenating the portal id, a kind code and the section id. When no portal has
 * horizontal navigation, a guard stops the last selected section from being removed. The back key
 * returns to PortadaActivity, and the lifecycle methods report to Google Analytics and comScore.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;
import com.calmevik.appaandroidefe.utiles_images.ImageLoader;

import java.util.ArrayList;

public class ConfiguracionPortadasActivity extends Activity {
    private Context miContexto;
    /**
     * Portals of the active edition, loaded once in onCreate and read by index while the screen is
     * built.
     */
    ArrayList<Portales> listaPortales = null;
    /**
     * Shared field that is overwritten for each portal during onCreate and reloaded by the click
     * handlers, so it holds the sections of whichever portal was loaded last.
     */
    ArrayList<Secciones> listaSeccionesDePortal = null;
    /**
     * Current Mi EFE selection for the edition; each click handler replaces it with a fresh
     * database read, and DimeSiSeccionSeleccionadaEnMiEfe and DimeSiCheckPortalSeleccionado read
     * it.
     */
    ArrayList<ConfiguracionPortadas> listaSeccionesEnPortadaMiEfe = null;
    boolean bHayPortalesActivosEnNavegacionPortada = false; //para comprobar que no se puedan desactivar si no hay navegacion portada
    /**
     * Number of selected sections; reset to the list size after every reload and decremented on
     * deletes, and the last-section guard reads it.
     */
    int contadorSeccionesMiEfeActivas = 0;

    /**
     * Tiles per row; it both divides the screen width and decides, through y % OBJETOS_POR_LINEA,
     * when a new row starts.
     */
    int OBJETOS_POR_LINEA=3;
    /**
     * Applied as the left and right margin of every tile row and also subtracted from each tile's
     * width.
     */
    int PADDING_LATERALES = 5;
    /**
     * Read from preferences in onCreate; every add and query uses it, and nothing is built unless
     * it is positive.
     */
    int idEdicionActiva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_portadas);
        miContexto= this;
        // Sets the comScore application context before onResume calls onEnterForeground.
        comScore_Create();
        idEdicionActiva = ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto);
        // Only a positive edition id builds the screen; otherwise a generic error toast is shown
        // and the container stays empty.
        if(idEdicionActiva>0){
            //poner array de miefe cacheado
            listaSeccionesEnPortadaMiEfe= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada(idEdicionActiva);
            // Starts the counter at the number of sections already in the selection, so the
            // last-section guard works before any click.
            contadorSeccionesMiEfeActivas = listaSeccionesEnPortadaMiEfe.size() ;
            //el arbol de portales cacheado
            listaPortales= BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(idEdicionActiva,false,true);
            // Stops at the first portal with horizontal navigation; the flag is computed only here
            // and never recomputed after a click.
            for (Portales portal : listaPortales) {

                if (portal.getNavegacionHorizontal()) {
                    bHayPortalesActivosEnNavegacionPortada =true;
                    break;
                }
            }

            LinearLayout linearSecciones = null;
            // Computed once for all tiles; for example, a 1080 px display gives 1080 / 3 = 360,
            // minus 5 = 355 px square tiles.
            int sizeobjetosporlinea =   DimeAnchoObjeto(PADDING_LATERALES,OBJETOS_POR_LINEA);
            if ( listaPortales.size()>0){
                LinearLayout contenedor=(LinearLayout)findViewById(R.id.CONFIGURACIONPORTADAS_linearcontenedor);
                for (int i=0;i<listaPortales.size();i++){
                    // An empty TextView is added as vertical spacing before each portal's header.
                    contenedor.addView(new TextView(miContexto));
                    //secciones de este portal
                    listaSeccionesDePortal= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(listaPortales.get(i).getId_Portal());

                        RelativeLayout linearDelTitulo =new RelativeLayout(miContexto);
                        // Header row is a fixed 100 px tall with a 20 px top margin, holding the
                        // checkbox, the title and an optional logo.
                        RelativeLayout.LayoutParams paramstit = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,//width
                                100);//height
                        paramstit.setMargins(0,20,0,0);
                        linearDelTitulo.setLayoutParams(paramstit);
                        // Stored colours may come with or without '#'; for example, "FF0000" is
                        // parsed as "#FF0000". A null or empty colour leaves the default
                        // background.
                        if(listaPortales.get(i).getColorPortal()!=null && !listaPortales.get(i).getColorPortal().equals("")){
                            if (listaPortales.get(i).getColorPortal().contains("#")) {
                                linearDelTitulo.setBackgroundColor(Color.parseColor(listaPortales.get(i).getColorPortal()));
                            } else {
                                linearDelTitulo.setBackgroundColor(Color.parseColor("#" + listaPortales.get(i).getColorPortal()));
                            }
                        }
                        final CheckBox CHK_PORTAL=new CheckBox(this);
                        // The id is derived from the portal id so tile listeners can later find
                        // this checkbox by id; the tag keeps the portal id for this checkbox's own
                        // listener.
                        CHK_PORTAL.setId(DameIdUnicoCheckPortal(listaPortales.get(i).getId_Portal()));
                        CHK_PORTAL.setTag(listaPortales.get(i).getId_Portal());


                        RelativeLayout.LayoutParams parametrosCHK_PORTAL = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,//width
                                RelativeLayout.LayoutParams.WRAP_CONTENT);//height

                        parametrosCHK_PORTAL.setMargins(10,0,0,0);//left, top, right, bottom

                        parametrosCHK_PORTAL.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        CHK_PORTAL.setLayoutParams(parametrosCHK_PORTAL);
                        CHK_PORTAL.setTextColor(Color.parseColor("#FFFFFF"));
                        CHK_PORTAL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isChecked already reflects the new state when onClick runs, so
                                // it says whether the whole portal is being added or removed.
                                boolean checked = ((CheckBox) v).isChecked();
                                int idportal= Integer.parseInt(((CheckBox) v).getTag().toString());
                                //primero añadir las secciones a miefe
                                onPortalCheckBoxSeccionClicked(checked,idportal);
                                //despues cambiar el check de todas las secciones de ese portal

                                //actualizar el listado de miefe cacheado
                                listaSeccionesEnPortadaMiEfe= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada(idEdicionActiva);
                                contadorSeccionesMiEfeActivas = listaSeccionesEnPortadaMiEfe.size() ;
                                // At this point the shared section list holds the clicked portal's
                                // sections, because onPortalCheckBoxSeccionClicked reloaded it for
                                // idportal just above.
                                if ( listaSeccionesDePortal.size()>0) {
                                    LinearLayout contenedor=(LinearLayout)findViewById(R.id.CONFIGURACIONPORTADAS_linearcontenedor);
                                    for (int y = 0; y < listaSeccionesDePortal.size(); y++) {
                                        boolean seccionChequeda= DimeSiSeccionSeleccionadaEnMiEfe( listaSeccionesDePortal.get(y).getId_Seccion());
                                        ((RelativeLayout) contenedor.findViewById(DameIdUnicoObjetoRelativeLayoutSeccion(idportal, listaSeccionesDePortal.get(y).getId_Seccion()))).setTag(seccionChequeda);
                                        if( seccionChequeda){
                                           ((ImageView) contenedor.findViewById(DameIdUnicoImagenOk(idportal, listaSeccionesDePortal.get(y).getId_Seccion()))).setVisibility(View.VISIBLE);
                                           ((ImageView) contenedor.findViewById(DameIdUnicoImagenKo(idportal, listaSeccionesDePortal.get(y).getId_Seccion()))).setVisibility(View.GONE);
                                       }else{
                                            ((ImageView) contenedor.findViewById(DameIdUnicoImagenOk(idportal, listaSeccionesDePortal.get(y).getId_Seccion()))).setVisibility(View.GONE);
                                            ((ImageView) contenedor.findViewById(DameIdUnicoImagenKo(idportal, listaSeccionesDePortal.get(y).getId_Seccion()))).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                        linearDelTitulo.addView(CHK_PORTAL);


                        TextViewEfe_J TITULO_PORTAL =new TextViewEfe_J(miContexto);
                        TITULO_PORTAL.setText(listaPortales.get(i).getNombrePortal());
                        TITULO_PORTAL.setTextSize(18);
                        TITULO_PORTAL.setTypeface(null, Typeface.BOLD);
                        TITULO_PORTAL.setGravity(Gravity.CENTER_VERTICAL);
                        TITULO_PORTAL.setTextColor(Color.parseColor("#FFFFFF"));
                        RelativeLayout.LayoutParams parametrosTITULO_PORTAL = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,//width
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Placing the title to the right of the checkbox relies on the checkbox id
                        // set above.
                        parametrosTITULO_PORTAL.addRule(RelativeLayout.RIGHT_OF, CHK_PORTAL.getId());
                        parametrosTITULO_PORTAL.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        parametrosTITULO_PORTAL.setMargins(10,0,0,0);//left, top, right, bottom
                        TITULO_PORTAL.setLayoutParams(parametrosTITULO_PORTAL);
                        linearDelTitulo.addView(TITULO_PORTAL);

                        // The logo name is resolved as a drawable in the app package; any
                        // exception while building the image is swallowed, so the header still
                        // shows its checkbox and title.
                        if(listaPortales.get(i).getLogoPortal()!=null ){
                            try {
                                // Add image dynamically
                                ImageView IMAGEN_PORTAL = new ImageView(miContexto);
                                IMAGEN_PORTAL.setScaleType(ImageView.ScaleType.FIT_START);
                                RelativeLayout.LayoutParams parametrosImagen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,//width
                                        60);//height

                                parametrosImagen.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                parametrosImagen.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
                                IMAGEN_PORTAL.setLayoutParams(parametrosImagen);
                                int idIMG = getResources().getIdentifier("com.calmevik.appaandroidefe:drawable/" + (listaPortales.get(i).getLogoPortal()), null, null);
                                IMAGEN_PORTAL.setImageResource(idIMG);
                                // Opacidad de un 26%
                                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.26f);
                                alpha.setDuration(0); //This animation is immediate
                                alpha.setFillAfter(true);//This animation will live on as the final visual state of the view
                                IMAGEN_PORTAL.startAnimation(alpha);
                                linearDelTitulo.addView(IMAGEN_PORTAL);
                            } catch (Exception e) {
                            }
                        }


                        // The header is added after its children, and before the section rows, so
                        // the rows appear beneath it in the container.
                        contenedor.addView(linearDelTitulo);
                        if ( listaSeccionesDePortal.size()>0) {

                            for (int y = 0; y < listaSeccionesDePortal.size(); y++) {
                                // A new horizontal row starts at every multiple of three; for
                                // example, sections 0-2 go in the first row and 3-5 in the second.
                                if (y%OBJETOS_POR_LINEA==0) {
                                    //incio de linea
                                    linearSecciones = new LinearLayout(miContexto);
                                    linearSecciones.setOrientation(LinearLayout.HORIZONTAL);

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,//width
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                    // The same PADDING_LATERALES is subtracted from each tile's
                                    // width in DimeAnchoObjeto.
                                    params.setMargins(PADDING_LATERALES,0,PADDING_LATERALES,0);
                                    linearSecciones.setLayoutParams(params);
                                    contenedor.addView(linearSecciones);
                                }

                                final int idSeccion =listaSeccionesDePortal.get(y).getId_Seccion();
                                // Each tile is inflated from the same layout and sized as a square
                                // of the computed width.
                                final RelativeLayout objeto = (RelativeLayout) View.inflate(miContexto, R.layout.objeto_configuracion_miefe, null);
                                objeto.setLayoutParams(new ViewGroup.LayoutParams(sizeobjetosporlinea, sizeobjetosporlinea));
                                // The tile gets a portal-plus-section id so the portal checkbox
                                // listener can find it and update its tag.
                                objeto.setId(DameIdUnicoObjetoRelativeLayoutSeccion(listaPortales.get(i).getId_Portal(), idSeccion));
                                try {
                                    // The preview is taken from the first cached news item of the
                                    // section; any exception while fetching or loading it is
                                    // swallowed, so the tile still shows its title and state.
                                    String urlimage = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasBySeccion(Integer.toString(idSeccion), 1).get(0).getImg_PREVIEW();
                                    ImageLoader mImageLoader = new ImageLoader(getApplicationContext());
                                    final ImageView foto =(ImageView) objeto.findViewById(R.id.CONF_MIEFE_foto);
                                    // R.drawable.imagen_recurso_a is passed as the image shown in
                                    // place of the preview.
                                    mImageLoader.DisplayImage(urlimage, foto, R.drawable.imagen_recurso_a);
                                } catch (Exception e) {
                                }
                                TextViewEfe_J tituloseccion=(TextViewEfe_J)objeto.findViewById(R.id.CONF_MIEFE_titulo);
                                tituloseccion.setText(listaSeccionesDePortal.get(y).getNombreSeccion());
                                final ImageView ok =(ImageView) objeto.findViewById(R.id.CONF_MIEFE_ok);
                                // Every inflated tile has the same layout ids, so ok and ko are
                                // given portal-plus-section ids; this lets container-wide
                                // findViewById reach this tile's images.
                                ok.setId(DameIdUnicoImagenOk(listaPortales.get(i).getId_Portal(),idSeccion));
                                final ImageView ko =(ImageView) objeto.findViewById(R.id.CONF_MIEFE_ko);
                                ko.setId(DameIdUnicoImagenKo(listaPortales.get(i).getId_Portal(),idSeccion));
                                // Only one of ok and ko is made visible here; the other keeps
                                // whatever visibility the layout gives it.
                                if( DimeSiSeccionSeleccionadaEnMiEfe(idSeccion)){
                                    //poner en el objeto propiedad checked
                                    ok.setVisibility(View.VISIBLE);
                                    objeto.setTag(true);
                                }else{
                                    //poner en el objeto propiedad no checked
                                    ko.setVisibility(View.VISIBLE);
                                    objeto.setTag(false);
                                }
                                // Final copy of the portal id, so the tile listener can reload
                                // this portal's sections and find its checkbox.
                                final int IDPORTAL=listaPortales.get(i).getId_Portal();

                                objeto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The tag holds a Boolean, so the state is read back by
                                        // parsing its string form.
                                        boolean checked =  Boolean.parseBoolean(String.valueOf(((RelativeLayout) v).getTag()));

                                        //ANIMACION
                                        final Animation rotacion = AnimationUtils.loadAnimation(miContexto,R.anim.rotacion);
                                        final Animation rotacionvuelta = AnimationUtils.loadAnimation(miContexto,R.anim.rotacionvuelta);
                                        // The flip animation hides the current image when it
                                        // starts, then plays the return rotation and shows the
                                        // opposite image when it ends.
                                        rotacion.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                //Ocultamos los botones
                                                if(checked){
                                                    ok.setVisibility(View.GONE);
                                                }else{
                                                    ko.setVisibility(View.GONE);
                                                }

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {  //Cuando la animación ha terminado
                                                //volver a poner  // GIRAR 180
                                                objeto.startAnimation(rotacionvuelta);
                                                //en la animacion de vuelta se debe poner a visible o gone he invisible lo contrario
                                                if(checked){
                                                    ko.setVisibility(View.VISIBLE);
                                                }else{
                                                    ok.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        });
                                        //Finalmente ejecutamos la animación.
                                        objeto.startAnimation(rotacion);

                                        //FIN ANIMACION

                                        if(checked){
                                            objeto.setTag(false);
                                            onCheckBoxSeccionClicked(false,idSeccion,objeto,ok,ko);
                                        }else{
                                            objeto.setTag(true);
                                            onCheckBoxSeccionClicked(true,idSeccion,objeto,ok,ko);
                                        }
                                        //actualizar el arbol de secciones de este portal
                                        listaSeccionesDePortal= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(IDPORTAL);
                                        //actualizar el listado de miefe cacheado
                                        listaSeccionesEnPortadaMiEfe= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada(idEdicionActiva);
                                        contadorSeccionesMiEfeActivas = listaSeccionesEnPortadaMiEfe.size() ;

                                        //marcar el check del portal si esque todas estan seleccionadas
                                        final LinearLayout contenedor=(LinearLayout)findViewById(R.id.CONFIGURACIONPORTADAS_linearcontenedor);
                                        ((CheckBox) contenedor.findViewById(DameIdUnicoCheckPortal(IDPORTAL))).setChecked(DimeSiCheckPortalSeleccionado(listaSeccionesDePortal));

                                    }
                                });


                                linearSecciones.addView(objeto);
                            }
                            //marcar el check del portal si todas sus secciones estan en Mi EFE
                            CHK_PORTAL.setChecked(DimeSiCheckPortalSeleccionado(listaSeccionesDePortal));
                        }
                    }
            } else {
                    // Shown when the edition has no cached portals; the container keeps only its
                    // layout content.
                    Toast.makeText(getApplicationContext(), ( "error no hay portales " ) , Toast.LENGTH_SHORT).show();
                }
        }else{
            Toast.makeText(getApplicationContext(), ( "error  " ) , Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the id by string concatenation; for example, portal 7 gives "7" + "010" + "7" =
     * 70107. Integer.parseInt throws NumberFormatException if the joined digits exceed the int
     * range.
     */
    private int DameIdUnicoCheckPortal(int IDPORTAL) {
        String idUnico= (String.valueOf(IDPORTAL) +  "010" + String.valueOf(IDPORTAL));
        return Integer.parseInt(idUnico);
    }
    /**
     * Kind code "020" marks tiles; for example, portal 7 and section 12 give 702012.
     */
    private int DameIdUnicoObjetoRelativeLayoutSeccion(int IDPORTAL, int idSeccion) {
        String idUnico= (String.valueOf(IDPORTAL) +  "020" + String.valueOf(idSeccion));
        return Integer.parseInt(idUnico);
    }
    /**
     * Kind code "030" marks ko images, which separates them from tiles and ok images that have the
     * same portal and section.
     */
    private int DameIdUnicoImagenKo(int IDPORTAL, int idSeccion) {
        String idUnico= (String.valueOf(IDPORTAL) +  "030" + String.valueOf(idSeccion));
        return Integer.parseInt(idUnico);
    }
    /**
     * Kind code "040" marks ok images; for example, portal 7 and section 12 give 704012.
     */
    private int DameIdUnicoImagenOk(int IDPORTAL, int idSeccion) {
        String idUnico= (String.valueOf(IDPORTAL) +  "040" + String.valueOf(idSeccion));
        return Integer.parseInt(idUnico);
    }


    /**
     * Adds or removes one section from the selection in the database; ok and ko are used only when
     * a removal is refused and the flip has to be undone.
     */
    public void onCheckBoxSeccionClicked( boolean checked, int idSeccion, final RelativeLayout objeto, final ImageView ok, final ImageView ko) {
        if (checked) {
            ConfiguracionPortadas itemPortada= new ConfiguracionPortadas();
            itemPortada.setIdEdicion(idEdicionActiva);
            itemPortada.setIdSeccion(idSeccion);
            // The add result chooses the toast; the counter is not changed here because the tile
            // listener reloads the list and the counter right after this call.
            if( BBDD_Manejador.dameInstanciaBBDD(miContexto).AddNuevaSeccionMIEfe(itemPortada)){
                Toast.makeText(getApplicationContext(),  ( getString(R.string.AddSeccionMiEfe) ) , Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), ( getString(R.string.error_accion) ) , Toast.LENGTH_SHORT).show();
            }
        } else {

            // si no hay portales con navegacion portada y solo queda una sección activa, no se puede desactivar
            if (!bHayPortalesActivosEnNavegacionPortada && contadorSeccionesMiEfeActivas==1) {
                Toast tostada= Toast.makeText(miContexto, miContexto.getString(R.string.APP_sinContenido_NO),
                        Toast.LENGTH_LONG);
                tostada.setGravity(Gravity.CENTER, 0, 0);
                tostada.show();
                // Restores the selected tag, which the tile listener had already set to false, so
                // the next tap tries a removal again.
                objeto.setTag(true);

                //ANIMACION
                final Animation rotacion = AnimationUtils.loadAnimation(miContexto, R.anim.rotacion);
                final Animation rotacionvuelta = AnimationUtils.loadAnimation(miContexto, R.anim.rotacionvuelta);
                rotacion.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ko.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //Cuando la animación ha terminado
                        //volver a poner  // GIRAR 180
                        objeto.startAnimation(rotacionvuelta);
                        //en la animacion de vuelta se debe poner a visible o gone he invisible lo contrario
                        ok.setVisibility(View.VISIBLE);
                    }
                });
                //Finalmente ejecutamos la animación.
                objeto.startAnimation(rotacion);
                //FIN ANIMACION


            } else {
                // The counter is decremented only when the delete succeeds, so the guard sees the
                // real count until the next reload.
                if( BBDD_Manejador.dameInstanciaBBDD(miContexto).DeleteSeccionMIEfe(idSeccion)){
                    contadorSeccionesMiEfeActivas--;
                    Toast.makeText(getApplicationContext(),  ( getString(R.string.DeleteSeccionMiEfe) ) , Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), ( getString(R.string.error_accion) ) , Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Applies a portal checkbox click to every section of that portal, leaving the portal's
     * sections in the shared field for the caller's redraw.
     */
    public void onPortalCheckBoxSeccionClicked( boolean checked, int IDPORTAL) {
        listaSeccionesDePortal= BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByPortal(IDPORTAL);
        if ( listaSeccionesDePortal.size() > 0) {
            if (checked) {
                for (int y = 0; y < listaSeccionesDePortal.size(); y++) {
                    ConfiguracionPortadas itemPortada= new ConfiguracionPortadas();
                    itemPortada.setIdEdicion(idEdicionActiva);
                    itemPortada.setIdSeccion(listaSeccionesDePortal.get(y).getId_Seccion());
                    // Add results are ignored here; the portal listener reloads the selection and
                    // the counter afterwards.
                    BBDD_Manejador.dameInstanciaBBDD(miContexto).AddNuevaSeccionMIEfe(itemPortada);
                }
            } else {
                for (int y = 0; y < listaSeccionesDePortal.size(); y++) {
                    // The guard is checked before each section, so deletion stops once the count
                    // reaches 1. For example, with a count of 3 and three sections to remove, two
                    // are deleted (3 to 2 to 1) and the third gets the toast. The counter is
                    // decremented whatever DeleteSeccionMIEfe returns.
                    if (!bHayPortalesActivosEnNavegacionPortada && contadorSeccionesMiEfeActivas == 1) {
                        Toast tostada = Toast.makeText(miContexto, miContexto.getString(R.string.APP_sinContenido_NO),
                                Toast.LENGTH_LONG);
                        tostada.setGravity(Gravity.CENTER, 0, 0);
                        tostada.show();
                    } else {
                        BBDD_Manejador.dameInstanciaBBDD(miContexto).DeleteSeccionMIEfe(listaSeccionesDePortal.get(y).getId_Seccion());
                        contadorSeccionesMiEfeActivas--;
                    }
                }
            }
        }
    }




    /**
     * Linear scan of the cached selection; ids of zero or less never match, and a null or empty
     * list gives false.
     */
    private boolean DimeSiSeccionSeleccionadaEnMiEfe( int idSeccion){
        boolean checked = false; //FALSE POR QUE  las imagenes de miefe parten a false

        if( idSeccion>0 && listaSeccionesEnPortadaMiEfe != null && listaSeccionesEnPortadaMiEfe.size()>0 ) {
            int y;
            for ( y = 0; y < listaSeccionesEnPortadaMiEfe.size(); y++) {
                int id=listaSeccionesEnPortadaMiEfe .get(y).getIdSeccion();
                if(id>0 && idSeccion == id  ){
                 return  true;
            }
        }
        }
        return  checked;
    }





    /**
     * Returns true only if every section in the given list appears in the selection. For example,
     * sections {3, 5} with selection {5, 3, 9} give true, while {3, 5} with {3} gives false. An
     * empty selection or an empty section list gives false.
     */
    private boolean DimeSiCheckPortalSeleccionado(ArrayList<Secciones> listaSeccionesDeEstePortal) {
        if(listaSeccionesEnPortadaMiEfe.size()>0 && listaSeccionesDeEstePortal .size()>0 ) {//si no tiene secciones no se marca
            //revisar que estas esten asociadas a miefe
            boolean nSeccionSelecionada;
            for (int i = 0; i < listaSeccionesDeEstePortal.size(); i++) {
                nSeccionSelecionada = false;
                int y;
                for (y = 0; y < listaSeccionesEnPortadaMiEfe.size(); y++) {
                    if (listaSeccionesDeEstePortal.get(i).getId_Seccion() == listaSeccionesEnPortadaMiEfe.get(y).getIdSeccion()) {
                        nSeccionSelecionada = true;
                        break;
                    }
                }
                if (!nSeccionSelecionada) {
                    return false;
                }
            }
            // si ha salido todo seguido es por que todos son seleccionados
            return true;
        }else{//estavacio
            return false;
        }
    }





    /**
     * Tile width is the display width divided by the tiles per row, minus the margin; if the
     * display width cannot be read it stays 0 and the result is -margentotal.
     */
    private int  DimeAnchoObjeto(int margentotal, int objetosporlinea){
    //objetos por linea
        Display display;
        int anchopantalla=0;
        try {
            display = this.getWindowManager().getDefaultDisplay();
                    anchopantalla = display.getWidth();
        }
        catch (Exception nfe){
       nfe.printStackTrace();
        }
        if(anchopantalla>0) {

            //todos del mismo ancho
            try{
            // Integer division already truncates before Math.round sees the value; for example,
            // 1000 / 3 gives 333.
            anchopantalla = Math.round( anchopantalla / objetosporlinea);
            Log.w("anchopantalla", String.valueOf(anchopantalla));
        }
            catch (Exception nfe){
                nfe.printStackTrace();
            }
        }

        return anchopantalla-margentotal;
    }


    /**
     * Back opens PortadaActivity and finishes this screen. The transition is set to slide up
     * unless the extras carry "origen" equal to "miefe", in which case a second
     * overridePendingTransition replaces it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //tecla atras
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Intent intent = new Intent(this, PortadaActivity.class);
                miContexto.startActivity(intent);

                finish();  //cerramos la pantalla
                overridePendingTransition(R.anim.anim_sube_in, R.anim.anim_sube_out);
                if(getIntent().getExtras()!=null) {
                    // If extras exist without an "origen" key, getString returns null and equals
                    // throws; the catch below only prints it, after the slide transition has
                    // already been set.
                    if (getIntent().getExtras().getString("origen").equals("miefe")) {
                        overridePendingTransition(R.anim.encoge_y_rota_entrada, R.anim.encoge_y_rota_salida);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Even after finishing, the back key is still passed to the superclass.
            return super.onKeyDown(keyCode, event);

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }





    @Override
    protected void onStart() {
        // The analytics start is reported before super.onStart, and the matching stop in onStop is
        // also reported before the superclass call.
        new AnaliticsGoogle(this).onStart();
        super.onStart();
    }
    @Override
    protected void onStop() {
        new AnaliticsGoogle(this).onStop();
        super.onStop();
    }







////// comScore
private void comScore_Create() {
    // Only the application context is given to comScore, so it does not hold a reference to this
    // Activity.
    comScore.setAppContext(this.getApplicationContext());
}

    @Override
    public void onPause() {
        super.onPause();
        // Foreground exit is reported after the superclass pause, and onResume mirrors it with
        // onEnterForeground.
        comScore.onExitForeground();
    }
    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        // Called on every resume, after comScore has been told the app is in the foreground.
        UtilesEfe.controlFlujoTemporalEntreVisualizaciones(this);
    }

}
