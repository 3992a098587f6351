/*
 * Holds one section's id, name, buzon string, portal id, portal name and order, and builds lists
 * of them from JSON text. The two static parsers read different JSON shapes. One takes a flat
 * "secciones" array for a portal id supplied by the caller. The other walks a "PortalSecciones"
 * array in which each portal carries its own id and sections. Both return null rather than a
 * partial list when the text fails to parse or a required key is missing or of the wrong type, and
 * neither sets the portal name, so it keeps its empty default.
 */
package com.calmevik.appaandroidefe.clases;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Secciones {
	private int id_Seccion = 0;
	private String nombreSeccion = "";
	private String buzon = "";
	private int idPortal = 0;
	private String nombrePortal = "";
	private int orden= 0;
	
	public Secciones() {    }
	
	/**
	 * Leaves buzon and nombrePortal at their empty defaults, so callers that need them must use
	 * the setters.
	 */
	public Secciones(int id_seccion, int idportal, String nombreseccion, int orden) {
		this.id_Seccion = id_seccion;
		this.idPortal = idportal;
		this.nombreSeccion = nombreseccion;
		this.orden = orden;
	}
    
    
    public String getBuzon() {
        return buzon;
    }

    public void setBuzon(String buzon) {
        this.buzon = buzon;
    }
	
	public int getId_Seccion() { return id_Seccion; }

	public void setId_Seccion(int id_Seccion) { this.id_Seccion = id_Seccion;  }

	public int getIdPortal() { return idPortal;  }

	public void setIdPortal(int idPortal) {  this.idPortal = idPortal; }

	public String getNombrePortal() {  return nombrePortal; }

	public void setNombrePortal(String nombrePortal) { this.nombrePortal = nombrePortal; }

	public String getNombreSeccion() { return nombreSeccion; }

	public void setNombreSeccion(String seccion) { this.nombreSeccion = seccion;	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}


    /**
     * Expects an object whose "secciones" array has entries with "id", "nombre" and "buzon". Every
     * result gets the caller's portal id and order 0, and an empty array yields an empty list.
     */
    public static ArrayList<Secciones> parseaSeccionesDesdeJsonByPortal(String valoresJson, int idPortal) {
        ArrayList<Secciones> listaSecciones = new ArrayList<Secciones>();      // Array Local que contendrá la información
        try {
            JSONObject jsonResponse;
            jsonResponse = new JSONObject(valoresJson);


            // llega JSON por URL:
            // var resul = { 'secciones' : [ {'id' : 1, 'buzon': 'buzon', 'nombre':'seccion'}, {'id' : 2, 'buzon': 'buzon', 'nombre':'seccion 2'},   ] };
            JSONArray arrayNews = jsonResponse.getJSONArray("secciones");
            int countNews = arrayNews.length(); 		// como se que estan recorriendo los que me importan.
            for (int i = 0; i < countNews; i++) {
                JSONObject currentNews = arrayNews.getJSONObject(i);
                Secciones seccion = new Secciones();
                seccion.setId_Seccion(currentNews.getInt("id"));
                seccion.setNombreSeccion(currentNews.getString("nombre"));
                seccion.setBuzon(currentNews.getString("buzon"));
                seccion.setIdPortal(idPortal);
                seccion.setOrden(0);
                listaSecciones.add(seccion);
            }
        } catch (JSONException e) {
            // Any failure discards the entries already built, so callers get null instead of a
            // partial list; this catch does not log.
            listaSecciones = null;
        }
        return listaSecciones;
    }


	/**
	 * Flattens every portal's sections into one list in document order, each tagged with its own
	 * portal's "idPortal". For example, two portals with 2 and 3 sections give 5 entries. Each
	 * section must also carry "orden".
	 */
	public static ArrayList<Secciones> parseaSeccionesDesdeJSON(String valoresJson) {
        ArrayList<Secciones> listaSecciones = new ArrayList<Secciones>();
		try {
			JSONObject jsonResponse; 
			jsonResponse = new JSONObject(valoresJson);
		
			JSONArray arrayPortales = jsonResponse.getJSONArray("PortalSecciones");		
			
			for (int i = 0; i < arrayPortales.length(); i++) {
				JSONObject currentPortal = arrayPortales.getJSONObject(i);

	            JSONArray arraySecciones = currentPortal.getJSONArray("secciones");
	            int idportal = currentPortal.getInt("idPortal");
	            
	            
	            for (int ii = 0; ii < arraySecciones.length(); ii++) {
		            JSONObject currentSeccion = arraySecciones.getJSONObject(ii);
		            Secciones seccion = new Secciones(); 
		            seccion.setId_Seccion(currentSeccion.getInt("id"));
		            seccion.setNombreSeccion(currentSeccion.getString("nombre"));
					seccion.setIdPortal(idportal);
					seccion.setOrden(currentSeccion.getInt("orden"));
                    seccion.setBuzon(currentSeccion.getString("buzon"));
		            
		            listaSecciones.add(seccion);
	            }
			}
		} catch (JSONException e) {
            Log.e("error parseaSeccionesDesdeJSON",e.toString());
            // As in the other parser, one bad entry anywhere makes the whole result null.
            listaSecciones = null;
		}
        return listaSecciones;
	}      


	
}
