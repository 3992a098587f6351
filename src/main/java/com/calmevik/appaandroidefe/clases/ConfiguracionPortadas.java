/*
 * Models one front-page section slot: section id, position order, search title and query, edition
 * id and an optional cover news item. Two static parsers turn a "seccionesPortada" JSON array into
 * a list of slots. One reads only the section, order and edition ids. The other keeps only entries
 * with a positive section id and a positive news id, and attaches a Noticias built from that
 * entry's fields. Both return null rather than a partial list when the input is empty or any entry
 * is malformed.
 */
package com.calmevik.appaandroidefe.clases;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionPortadas {

    private int idSeccion = 0;
    private int orden = 0;
    private String tituloBusqueda = "";
    private String busqueda = "";
    private int idEdicion = 0;
    /**
     * Stays null unless set; only the news-aware parser fills it.
     */
    private Noticias noticiaPortada = null;

    public final static int ORDEN_POSICION_DESTACADA = 1;

    public ConfiguracionPortadas() {

    }

    /**
     * Leaves idEdicion at 0 and noticiaPortada null.
     */
    public ConfiguracionPortadas(int idSeccion, int orden, String tituloBusqueda, String busqueda) {
        this.idSeccion = idSeccion;
        this.orden = orden;
        this.tituloBusqueda = tituloBusqueda;
        this.busqueda = busqueda;
    }


    public int getIdSeccion() {
        return idSeccion;
    }

    public void setIdSeccion(int idSeccion) {
        this.idSeccion = idSeccion;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getTituloBusqueda() {
        return tituloBusqueda;
    }

    public void setTituloBusqueda(String tituloBusqueda) {
        this.tituloBusqueda = tituloBusqueda;
    }

    public String getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(String busqueda) {
        this.busqueda = busqueda;
    }

    public int getIdEdicion() {
        return idEdicion;
    }

    public void setIdEdicion(int idEdicion) {
        this.idEdicion = idEdicion;
    }

    public Noticias getNoticiaPortada() {
        return noticiaPortada;
    }

    public void setNoticiaPortada(Noticias noticiaPortada) {
        this.noticiaPortada = noticiaPortada;
    }

    /**
     * An empty array yields an empty list, while a null or empty string yields null. A
     * JSONException on any element discards the entries already parsed and also returns null. Each
     * slot takes its edition from the element's own "idEdicion" value.
     */
    public static ArrayList<ConfiguracionPortadas> parseaConfiguracionPortadaDesdeJSON(String valoresJson, int idEdicion) {
        ArrayList<ConfiguracionPortadas> listadoConfiguracionPortadas = null;

        if(valoresJson != null && !valoresJson.equals("")) {
            listadoConfiguracionPortadas = new ArrayList<ConfiguracionPortadas>();
            // Estructura del JSON   ==>
            //{"seccionesPortada":[{"idSeccion":..., "orden":..., "idEdicion":...}]}
            JSONArray arrayNews;
            JSONObject currentNews;
            ConfiguracionPortadas cp;


            try {
                JSONObject jsonObject = new JSONObject(valoresJson);

                arrayNews = jsonObject.getJSONArray("seccionesPortada");

                int countNews = arrayNews.length();

                for (int i=0; i < countNews; i++) {

                    currentNews = arrayNews.getJSONObject(i);

                    cp = new ConfiguracionPortadas();
                    cp.setIdSeccion(currentNews.getInt("idSeccion"));
                    cp.setOrden(currentNews.getInt("orden"));
                    cp.setIdEdicion( currentNews.getInt("idEdicion"));

                    listadoConfiguracionPortadas.add(cp);

                }

            } catch (JSONException e) {
                listadoConfiguracionPortadas = null;
            }

        }

        return listadoConfiguracionPortadas;
    }


    public static ArrayList<ConfiguracionPortadas> parseaConfiguracionPortadaConNoticiaDesdeJSON(String valoresJson) {
        ArrayList<ConfiguracionPortadas> listadoConfiguracionPortadas = null;

        if(valoresJson != null && !valoresJson.equals("")) {
            listadoConfiguracionPortadas = new ArrayList<ConfiguracionPortadas>();
            // Estructura del JSON   ==>
            //{"seccionesPortada":[{"nombre":..., "id":..., "orden":..., "idNMM":..., "tituloNMM":..., "guiaNMM":..., "imgNMM":..., "imgNMM_GR":...}]}
            JSONArray arrayNews;
            JSONObject currentNews;
            ConfiguracionPortadas cp;


            try {
                JSONObject jsonObject = new JSONObject(valoresJson);

                arrayNews = jsonObject.getJSONArray("seccionesPortada");

                int countNews = arrayNews.length();

                for (int i=0; i < countNews; i++) {

                    currentNews = arrayNews.getJSONObject(i);

                    // A slot object is created for every element, but it is only added when the
                    // check below passes.
                    cp = new ConfiguracionPortadas();

                    // Entries with idNMM or id at zero or below are skipped: {"id":3,"idNMM":0}
                    // adds nothing, while {"id":3,"idNMM":57,...} adds a slot. Both keys are read
                    // before the check, so an entry missing either one throws and nulls the whole
                    // list.
                    if(currentNews.getInt("idNMM") > 0 && currentNews.getInt("id") > 0){

                        cp.setIdSeccion(currentNews.getInt("id"));
                        cp.setOrden(currentNews.getInt("orden"));
                        // The search fields are set to empty strings for these slots.
                        cp.setTituloBusqueda("");
                        cp.setBusqueda("");

                        Noticias noticiaportad = new Noticias();
                        noticiaportad.setId_NoticiaMM(currentNews.getInt("idNMM"));
                        // The section id is copied into the news item so the item carries its
                        // section on its own.
                        noticiaportad.setIdSeccion(currentNews.getInt("id"));
                        // The whole entry's JSON is kept on the news item as raw data.
                        noticiaportad.setDatosJson(currentNews.toString());
                        // getString throws for a missing key, so all five string fields must be
                        // present or the whole list becomes null.
                        noticiaportad.setNombreSeccion(currentNews.getString("nombre"));
                        noticiaportad.setGuia(currentNews.getString("guiaNMM"));
                        noticiaportad.setTitulo(currentNews.getString("tituloNMM"));
                        noticiaportad.setImg_PREVIEW(currentNews.getString("imgNMM"));
                        noticiaportad.setImg_GRANDE(currentNews.getString("imgNMM_GR"));

                        cp.setNoticiaPortada(noticiaportad);

                        listadoConfiguracionPortadas.add(cp);
                    }

                }

            } catch (JSONException e) {
                listadoConfiguracionPortadas = null;
            }

        }

        return listadoConfiguracionPortadas;
    }



}
