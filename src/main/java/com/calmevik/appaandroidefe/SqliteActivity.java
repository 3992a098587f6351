/*
 * Debug screen that lets the user browse locally cached data and stored preferences. onCreate
 * builds a grid of buttons, one per entry in tablasDisponibles, with PintaMenu, and puts a
 * Preferences button under the last one. Tapping a table button passes the button's own text to
 * lanzaBusqueda. That method reads the matching records from BBDD_Manejador, fills one or two
 * SqliteAdapterV2 instances and shows the right ListView. The adapter decides how to print each
 * row by reading the shared tablaSelecionada field, so that field must be set before any list is
 * drawn. The Preferences button instead hides the lists and prints SharedPreferences values as
 * text.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calmevik.appaandroidefe.accesodatos.BBDD_Manejador;
import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Secciones;
import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;

import java.util.ArrayList;

public class SqliteActivity extends Activity {

    private Context                 miContexto;
    /**
     * Lazily bound to the three ListViews in activity_sqlite; each is looked up again with
     * findViewById whenever its visibility changes.
     */
    private ListView                LISTADO, LISTADO2,LISTADO3;
    ConfiguracionGeneral            configuracionGral = null;
    ArrayList<Ediciones>            listaEdiciones = null;
    ArrayList<Portales>             listaPortales = null;
    ArrayList<ConfiguracionPortadas> listaConfiguracionPortadas = null;
    ArrayList<Noticias>             listaNoticias = null;
    ArrayList<Secciones>            listaSecciones = null;
    RelativeLayout fondo = null;
    String colorString = "#ffa500";
    /**
     * Each string is a button label and also the key that lanzaBusqueda and getView compare
     * against, so renaming one entry means updating the matching equals branches too.
     */
    String[] tablasDisponibles = new String[]{"confgral","confportada","ediciones","portales","portales todos","secciones","noticias"};
    Object objetoclase = null;
    /**
     * Written by lanzaBusqueda before any adapter is attached; every SqliteAdapterV2.getView reads
     * it to pick the cast and the column mapping.
     */
    String tablaSelecionada ="" ;
    /**
     * Button columns per row in the menu grid; used both for the button width and for the
     * BELOW/RIGHT_OF rules in PintaMenu.
     */
    int OBJETOS_POR_LINEA = 3;
    public static ArrayList<String> ArrayofName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite);
        miContexto = this ;
        fondo = (RelativeLayout)findViewById(R.id.SQLITE_CAPA_CONTENEDORA);
        // The same colour string is reused for every button container so the menu blends with this
        // background.
        fondo.setBackgroundColor(Color.parseColor(colorString));
        // The menu is built in code once the container exists, because each button's
        // RelativeLayout rules refer to ids assigned in PintaMenu.
        PintaMenu();
    }
    /**
     * Carga los registros de la tabla elegida y los muestra en los listados.
     * @param tabla
     */
    private void lanzaBusqueda(String tabla) {
        // Must be stored before any setAdapter call below, because the adapters read it in getView
        // to choose how to cast each item.
        tablaSelecionada = tabla ;
        //Ocultamos zona preferencias
        ((ScrollView)findViewById(R.id.zonapreferences)).setVisibility(View.GONE);

        // All three adapters are created for every table; only the "secciones" branch uses
        // adaptador2 and adaptador3, and the others use adaptador alone.
        SqliteAdapterV2 adaptador = new SqliteAdapterV2(miContexto),
                        adaptador2 = new SqliteAdapterV2(miContexto),
                        adaptador3 = new SqliteAdapterV2(miContexto);
        TextViewEfe_J text = (TextViewEfe_J)findViewById(R.id.LISTADO_SQLITE_contador);
        TextViewEfe_J campos = (TextViewEfe_J)findViewById(R.id.LISTADO_SQLITE_campos);

        // A tabla that matches no branch leaves adaptador empty, so the main list is shown with no
        // rows.
        if(tabla.equals("confgral")){
            configuracionGral           = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionCacheada();
            adaptador.addItem(configuracionGral);
            // Only one configuration object is added here and the counter text is not changed, so
            // it keeps whatever total the previous query wrote.
            campos.setText("activa-letra-alertas");
        } else if(tabla.equals("confportada")){
            configuracionGral           = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionCacheada();
            listaConfiguracionPortadas  = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionPortada_MiEFE_Cacheada();
            for (int i=0;i<listaConfiguracionPortadas.size();i++){
                adaptador.addItem(listaConfiguracionPortadas.get(i));
            }
            text.setText("Total: "+String.valueOf(listaConfiguracionPortadas.size()));
            campos.setText("edicion --- id-orden --- -busqueda  -----titulo busqueda");
        } else if(tabla.equals("ediciones")){
            listaEdiciones              = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameEdicionesCacheadas();
            for (int i=0;i<listaEdiciones.size();i++){
                adaptador.addItem(listaEdiciones.get(i));
            }
            text.setText("Total: "+String.valueOf(listaEdiciones.size()));
            campos.setText("id-nombre");
        } else if(tabla.equals("noticias")){
            listaNoticias               = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasOrdenadasPorSeccion();
            for (int i=0;i<listaNoticias.size();i++){
                adaptador.addItem(listaNoticias.get(i));
            }
            text.setText("Total : "+String.valueOf(listaNoticias.size()));
            campos.setText("id-idseccion-seccion-titulo");
        } else if(tabla.equals("portales")){
            configuracionGral           = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionCacheada();
            // Portals are filtered by the edition currently active in the cached general
            // configuration, with both boolean flags passed as false.
            listaPortales               = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosByEdicion(configuracionGral.getIdEdicionActiva(),false,false);
            for (int i=0;i<listaPortales.size();i++){
                adaptador.addItem(listaPortales.get(i));
            }
            text.setText("Total : "+String.valueOf(listaPortales.size()));
            campos.setText("idportal-nombreportal-navegacion-color");
        } else if(tabla.equals("portales todos")){

            listaPortales               = BBDD_Manejador.dameInstanciaBBDD(miContexto).damePortalesCacheadosTODOS();
            for (int i=0;i<listaPortales.size();i++){
                adaptador.addItem(listaPortales.get(i));
            }
            text.setText("Total : "+String.valueOf(listaPortales.size()));
            campos.setText("idportal-nombreportal-navegacion-edicion");
        } else if(tabla.equals("secciones")){
            // Nulling adaptador is harmless because the final block below skips setAdapter for
            // "secciones"; this branch binds its own two lists instead.
            adaptador = null ;
            ArrayList<Secciones> listaSecciones2, listaSecciones3 ;
            int i;
            //traemos secciones por edicion.
            listaSecciones2              = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByEdicion(1);
            for (i=0;i<listaSecciones2.size();i++){
                adaptador2.addItem(listaSecciones2.get(i));
            }
            listaSecciones3              = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameSeccionesCacheadasByEdicion(2);
            for (i=0;i<listaSecciones3.size();i++){
                adaptador3.addItem(listaSecciones3.get(i));
            }
            text.setText("Total edicion 1 : "+String.valueOf(listaSecciones2.size())+"  ****  "+
                         "Total edicion 2 : "+String.valueOf(listaSecciones3.size()));
            campos.setText("idseccion-idportal-orden-nombreseccion");
            LISTADO                 = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView);
            LISTADO.setVisibility(View.GONE);
            LISTADO2                = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView2);
            LISTADO3                = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView3);
            LISTADO2.setVisibility(View.VISIBLE);
            LISTADO3.setVisibility(View.VISIBLE);
            LISTADO2.setAdapter(adaptador2);
            LISTADO3.setAdapter(adaptador3);
        }
        // For every other table, hide the two side-by-side lists and attach adaptador to the
        // single main list, undoing any earlier "secciones" layout.
        if(!tabla.equals("secciones")) {
            LISTADO2 = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView2);
            LISTADO3 = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView3);
            LISTADO2.setVisibility(View.GONE);
            LISTADO3.setVisibility(View.GONE);
            LISTADO = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView);
            LISTADO.setVisibility(View.VISIBLE);
            LISTADO.setAdapter(adaptador);
        }
    }
    /**
     * Pone el boton preferencias
     */
    private void PintaPreferences(int debajode) {
        LinearLayout lin;
        lin = new LinearLayout(miContexto);
        lin.setBackgroundColor(Color.parseColor(colorString));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the preferences row under the view whose id is debajode; PintaMenu passes the id
        // of the last menu button so this row sits below the grid.
        params1.addRule(RelativeLayout.BELOW, debajode);
        lin.setLayoutParams(params1);
        Button btn = new Button(miContexto);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(params);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzaPreferences();
            }
        });
        btn.setText("Preferences");
        lin.addView(btn);
        // Adds to the same RelativeLayout as the menu, so debajode must be the id of a view
        // already added to fondo for BELOW to take effect.
        fondo.addView(lin);
    }
    /**
     * Muestra las que hay cargadas.
     */
    private void LanzaPreferences() {
        // Hides all three lists so the preferences text is the only content shown; lanzaBusqueda
        // hides this scroll area again on the next table tap.
        LISTADO                 = (ListView) findViewById(R.id.LISTADO_SQLITE_ListView);
        LISTADO.setVisibility(View.GONE);
        findViewById(R.id.LISTADO_SQLITE_ListView2).setVisibility(View.GONE);
        findViewById(R.id.LISTADO_SQLITE_ListView3).setVisibility(View.GONE);
        ScrollView zonapreferences = (ScrollView)findViewById(R.id.zonapreferences);
        zonapreferences.setVisibility(View.VISIBLE);
        TextViewEfe_J text = (TextViewEfe_J)findViewById(R.id.LISTADO_SQLITE_preferences);

        StringBuilder txt       = new StringBuilder();
        // Each key is read with an explicit default, so a missing key prints that default rather
        // than failing; for example an unset letras_tamanio prints 0.
        SharedPreferences preferencias = miContexto.getSharedPreferences(
                            "COMPARTIDAS", Context.MODE_PRIVATE);
        txt.append("\n");txt.append("b_notificaciones"); txt.append(" ->  ");txt.append(
                String.valueOf(preferencias.
                    getBoolean("b_notificaciones", false)));txt.append("\n"); txt.append("\n");
        txt.append("tono_notificaciones");txt.append(" ->  ");txt.append(
                preferencias.
                    getString("tono_notificaciones", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));txt.append("\n"); txt.append("\n");
        txt.append("vibra_notificaciones");txt.append(" ->  ");txt.append(
                String.valueOf(preferencias.getBoolean("vibra_notificaciones", false)));txt.append("\n"); txt.append("\n");
        txt.append("letras_tamanio");txt.append(" ->  ");txt.append(
                String.valueOf(preferencias.getInt("letras_tamanio", 0)));txt.append("\n"); txt.append("\n");
        txt.append("edicion_activa");txt.append(" ->  ");txt.append(
                String.valueOf(preferencias.getInt("edicion_activa", 0)));txt.append("\n"); txt.append("\n");
        txt.append("-------------------- MUCHO MOVE -------------------------");txt.append("\n"); txt.append("\n");
        txt.append("PUBLICIDAD_SPLASH");txt.append(" ->  ");
        // Recuperar_INTERVALO returns 0 for a missing key, so each advertising flag prints TRUE
        // unless a negative interval has been stored for that key.
        if(Recuperar_INTERVALO("splash")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
            txt.append("\n");
        txt.append("PUBLICIDAD_PORTADA");txt.append(" ->  ");
        if(Recuperar_INTERVALO("portada")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
            txt.append("\n");
        txt.append("PUBLICIDAD_LISTADO");txt.append(" ->  ");
        if(Recuperar_INTERVALO("listado")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
            txt.append("\n");
        txt.append("PUBLICIDAD_DETALLE");txt.append(" ->  ");
        if(Recuperar_INTERVALO("detalle")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
            txt.append("\n");
        txt.append("PUBLICIDAD_OBJETOSDETALLE");txt.append(" ->  ");
        if(Recuperar_INTERVALO("objetos")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
            txt.append("\n");
        txt.append("PUBLICIDAD_ALERTAS");txt.append(" ->  ");
        if(Recuperar_INTERVALO("alertas")>-1){txt.append(" TRUE ");}else{txt.append(" FALSE ");}
        txt.append("\n");
        txt.append("-------------------- GCM -------------------------");txt.append("\n"); txt.append("\n");
        // GCM registration data lives in a separate preference file named after SplashActivity's
        // simple class name, not in "COMPARTIDAS".
        final SharedPreferences prefs = miContexto.getSharedPreferences(SplashActivity.class.getSimpleName(),
                                        Context.MODE_PRIVATE);
        txt.append("registration_id");txt.append(" ->  ");txt.append(
                prefs.getString("registration_id", ""));txt.append("\n"); txt.append("\n");
        txt.append("appVersion");txt.append(" ->  ");txt.append(
                prefs.getInt("appVersion", Integer.MIN_VALUE));txt.append("\n"); txt.append("\n");


        // El token no se escribe en el log, solo si existe
        Log.w("MensajesGcm.ID_REGISTRO_GCM_USUARIO",
                "registration_id presente: " + String.valueOf(!prefs.getString("registration_id", "").isEmpty()));

        text.setText(txt.toString());

        text.setVisibility(View.VISIBLE);
    }

    /**
     * Saca el intervalo de publicidad guardado para esa clave.
     * @param tabla
     */
    private int Recuperar_INTERVALO(String tabla){
        int intervalo = 0 ;
        try {
            // getInt throws ClassCastException if the key holds a non-int value; the catch turns
            // that into 0, the same result as a missing key.
            intervalo = miContexto.getSharedPreferences("preferenciaspublicidad", Context.MODE_PRIVATE).
                    getInt(tabla, 0);

        } catch (Exception e) {
            intervalo = 0;
        }
        return intervalo ;
    }

    /**
     * Pinta la botonera.
     */
    private void PintaMenu() {
        LinearLayout lin;
        // Every button gets the same width, a third of the screen; with a 1080 px wide display
        // that is 1080/3 = 360.
        int sizeobjetosporlinea = DimeAnchoObjeto(0,OBJETOS_POR_LINEA);
        int ultimoid = 0 ;
        // Each button sits in its own LinearLayout with a predictable id, so later items can place
        // themselves relative to earlier ones.
        for(int i=0;i<tablasDisponibles.length;i++) {
            lin = new LinearLayout(miContexto);
            lin.setId(DameIdUnico(i));
            lin.setBackgroundColor(Color.parseColor(colorString));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Trace for 7 items and 3 per row: 1 and 2 are RIGHT_OF the previous item; 3 is BELOW
            // item 1; 4 is BELOW 1 and RIGHT_OF 3; 5 is BELOW 2 and RIGHT_OF 4; 6 is BELOW item 4.
            // Item 0 has no rules and sits at the top-left.
            if(i>0){
                if(i%OBJETOS_POR_LINEA==0){
                    // The first item of each new row is placed below item i-2 and gets no
                    // RIGHT_OF, so it starts at the left edge.
                    params1.addRule(RelativeLayout.BELOW, DameIdUnico(i - (OBJETOS_POR_LINEA-1)));
                }else{
                    if(i>OBJETOS_POR_LINEA){
                        params1.addRule(RelativeLayout.BELOW, DameIdUnico(i - OBJETOS_POR_LINEA));
                    }
                    params1.addRule(RelativeLayout.RIGHT_OF, DameIdUnico(i - 1));

                }
            }
            lin.setLayoutParams(params1);
            Button btn = new Button(miContexto);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            sizeobjetosporlinea,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(params);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label is the table key, so tablasDisponibles must keep the same
                    // strings that lanzaBusqueda tests.
                    lanzaBusqueda(((Button)v).getText().toString());
                }
            });
            btn.setText(tablasDisponibles[i]);

            lin.addView(btn);
            fondo.addView(lin);
            // Remembers the last container's id so the Preferences row can be anchored under it
            // once the loop ends.
            ultimoid = DameIdUnico(i);
        }
        //Ponemos las preferences al final.
        PintaPreferences(ultimoid);
    }

    /**
     * Dame id unico de la vista.
     * @param valor
     * @return
     */
    private int DameIdUnico(int valor) {
        // The index is wrapped as "1" + n + "010" + n, so index 0 gives 10100 and index 6 gives
        // 160106; for indexes 0 to 6 the results are distinct positive ints.
        String idUnico = "1"+String.valueOf(valor)+"010"+String.valueOf(valor);
        // parseInt throws NumberFormatException for a negative valor, since the '-' lands
        // mid-string, and for an index large enough to overflow int.
        return Integer.parseInt(idUnico);
    }
    /**
     * Saca el ancho del objeto a pintar.
     * @param margenesObjeto
     * @param objetosporlinea
     * @return
     */
    private int DimeAnchoObjeto(int margenesObjeto,int objetosporlinea){
        // Stays 0 if the display cannot be read; the method then returns 0 minus the margin
        // instead of a usable width.
        int anchopantalla=0;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            //noinspection deprecation
            anchopantalla = display.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(anchopantalla>0) {
            try {
                // Integer division already truncates before Math.round, e.g. 1000/3 = 333. An
                // objetosporlinea of 0 throws ArithmeticException, which is caught here and leaves
                // the full screen width.
                anchopantalla =  Math.round(anchopantalla/objetosporlinea);
                Log.w("anchopantalla",String.valueOf(anchopantalla));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The margin is subtracted from the per-item width, not from the whole screen; PintaMenu
        // passes 0.
        return (anchopantalla-margenesObjeto);
    }
    /****** CONTROLADOR LISTVIEW **********************************************************************/
    private class SqliteAdapterV2 extends BaseAdapter {

        /**
         * Holds items of any record type; the type actually stored depends on the branch of
         * lanzaBusqueda that filled the adapter.
         */
        ArrayList<Object> lista = new ArrayList<Object>();
        private LayoutInflater mInflater;
        private Context ctx;

        public SqliteAdapterV2(Context context) {
            ctx = context;
            // Uses the enclosing Activity's getSystemService rather than the passed context; ctx
            // is stored but not read in this class.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Object info) {
            lista.add(info);
            // Notifies after every single add; lanzaBusqueda fills each adapter before attaching
            // it, so these calls happen while no list is watching.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int position) {
            return lista.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are only stable while the list is
            // unchanged.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Object valor = getItem(position);
            if (convertView == null) {
                // Rows are reused by the ListView; a recycled view keeps the text set the last
                // time it was bound unless the branch below overwrites it.
                convertView = mInflater.inflate(R.layout.cell_listado_sqlite, null);
            }

            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.SQLITE_linearSqlite);
            TextViewEfe_J campo1 = (TextViewEfe_J) convertView.findViewById(R.id.CELL_SQLITE_campo1);
            TextViewEfe_J campo2 = (TextViewEfe_J) convertView.findViewById(R.id.CELL_SQLITE_campo2);
            TextViewEfe_J campo3 = (TextViewEfe_J) convertView.findViewById(R.id.CELL_SQLITE_campo3);
            TextViewEfe_J campo4 = (TextViewEfe_J) convertView.findViewById(R.id.CELL_SQLITE_campo4);

            // The cast in each branch assumes every item matches tablaSelecionada; a mismatch
            // throws ClassCastException while the row is drawn.
            if(tablaSelecionada.equals("confgral")){
                String texto = "edicion activa: " + String.valueOf(((ConfiguracionGeneral)valor).getIdEdicionActiva()) +
                               " -- letra: " + String.valueOf(((ConfiguracionGeneral)valor).getTamañoLetra())+
                               " -- alertas: " + String.valueOf(((ConfiguracionGeneral)valor).isAlertas());
                campo1.setText(texto);
                // Only the first two cells are written for this table, and also for "ediciones";
                // campo3 and campo4 keep their layout text or whatever a recycled row left there.
                campo2.setText("");
            } else if(tablaSelecionada.equals("confportada")){
                // campo2 joins section id and order with a dash, e.g. section 12 at order 3 shows
                // "12-3", following the column header set in lanzaBusqueda.
                campo1.setText(String.valueOf(((ConfiguracionPortadas)valor).getIdEdicion()));
                campo2.setText(String.valueOf(((ConfiguracionPortadas)valor).getIdSeccion())+"-"+String.valueOf(((ConfiguracionPortadas)valor).getOrden()));
                campo3.setText(String.valueOf(((ConfiguracionPortadas)valor).getBusqueda()));
                campo4.setText(String.valueOf(((ConfiguracionPortadas)valor).getTituloBusqueda()));
            } else if(tablaSelecionada.equals("ediciones")){
                campo1.setText(String.valueOf(((Ediciones)valor).getId_Edicion()));
                campo2.setText(String.valueOf(((Ediciones)valor).getNombreEdicion()));
            } else if(tablaSelecionada.equals("noticias")){
                campo1.setText(String.valueOf(((Noticias)valor).getId_NoticiaMM()));
                campo2.setText(String.valueOf(((Noticias)valor).getIdSeccion()));
                campo3.setText(String.valueOf(((Noticias)valor).getNombreSeccion()));
                campo4.setText(String.valueOf(((Noticias)valor).getTitulo()));
            } else if( tablaSelecionada.equals("portales")) {
                campo1.setText(String.valueOf(((Portales) valor).getId_Portal()));
                campo2.setText(String.valueOf(((Portales) valor).getNombrePortal()));
                campo3.setText(String.valueOf(((Portales) valor).getNavegacionHorizontal()));
                campo4.setText(String.valueOf(((Portales) valor).getColorPortal()));
            }else if( tablaSelecionada.equals("portales todos")){
                campo1.setText(String.valueOf(((Portales)valor).getId_Portal()));
                campo2.setText(String.valueOf(((Portales)valor).getNombrePortal()));
                campo3.setText(String.valueOf(((Portales)valor).getNavegacionHorizontal()));
                campo4.setText(String.valueOf(((Portales)valor).getIdEdicion()));
            }else if( tablaSelecionada.equals("secciones")){
                    // Both section lists use this same branch; which edition a row belongs to
                    // depends only on whether adaptador2 or adaptador3 was filled with it.
                    campo1.setText(String.valueOf(((Secciones) valor).getId_Seccion()));
                    campo2.setText(String.valueOf(((Secciones) valor).getIdPortal()));
                    campo3.setText(String.valueOf(((Secciones) valor).getOrden()));
                    campo4.setText(String.valueOf(((Secciones) valor).getNombreSeccion()));
            }

            return convertView;
        }
    }
}
