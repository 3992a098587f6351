/*
 * Describes a portal (id, name, colour, logo, edition and a navigation flag) and parses lists of
 * them from the Portales array of a JSON response. The two parsers differ only in where the
 * edition id comes from. Two lookups search a parsed list by portal id to return its colour or
 * logo. Both parsers set horizontal navigation to true for every entry, so false comes only from
 * the default or an explicit setter.
 */
package com.calmevik.appaandroidefe.clases;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Portales {
	/**
	 * The defaults keep strings empty rather than null, so a default-built portal returns an empty
	 * string from its text getters.
	 */
	private int id_Portal = 0;
	private String nombrePortal = "";
	private String colorPortal = "";
	private String logoPortal = "";
	private int idEdicion = 0;
	private boolean navegacionHorizontal = false;
	public Portales(){
	}
	/**
	 * navegacionHorizontal is unboxed on assignment, so a null argument throws
	 * NullPointerException.
	 */
	public Portales(int id_Portal, String nombrePortal, int idEdicion,
			Boolean navegacionHorizontal,String colorPortal,String logoPortal) {
		super();
		this.id_Portal = id_Portal;
		this.nombrePortal = nombrePortal;
		this.idEdicion = idEdicion;
		this.navegacionHorizontal = navegacionHorizontal;
		this.colorPortal = colorPortal;
		this.logoPortal = logoPortal;
	}
	public String getColorPortal() {
		return colorPortal;
	}
	public void setColorPortal(String colorPortal) {
		this.colorPortal = colorPortal;
	}	
	public String getLogoPortal() {
		return logoPortal;
	}
	public void setLogoPortal(String logoPortal) {
		this.logoPortal = logoPortal;
	}
	public int getId_Portal() {
		return id_Portal;
	}
	public void setId_Portal(int id_Portal) {
		this.id_Portal = id_Portal;
	}
	public String getNombrePortal() {
		return nombrePortal;
	}
	public void setNombrePortal(String nombrePortal) {
		this.nombrePortal = nombrePortal;
	}
	public int getIdEdicion() {
		return idEdicion;
	}
	public void setIdEdicion(int idEdicion) {
		this.idEdicion = idEdicion;
	}
	public boolean  getNavegacionHorizontal() {
		return navegacionHorizontal;
	}
	public void setNavegacionHorizontal(boolean navegacionHorizontal) {
		this.navegacionHorizontal = navegacionHorizontal;
	}
	
	/**
	 * The edition id comes from the caller and is stamped on every portal. The keys idPortal,
	 * portal, color and logo are required, and any missing key makes the method return null
	 * instead of a list.
	 */
	public static ArrayList<Portales> parseaPortalesDesdeJSON(String valoresJson,int idEdicion){
		ArrayList<Portales> listaPortales = new ArrayList<Portales>();
		try {
        	final JSONObject json = new JSONObject(valoresJson);
	    	final JSONArray arrayNews = json.getJSONArray("Portales");
	    	
	    	final int countNews = arrayNews.length();
	    	      
	          for (int i = 0; i < countNews; i++) { 
	          
	        	  final JSONObject currentNews = arrayNews.getJSONObject(i);
	            
	            	Portales portal = new Portales();
	            	
	            	portal.setId_Portal(currentNews.getInt("idPortal"));
	            	
	            	portal.setNombrePortal(currentNews.getString("portal"));
	            	portal.setIdEdicion(idEdicion);
	            	portal.setColorPortal(currentNews.getString("color"));
	            	portal.setLogoPortal(currentNews.getString("logo"));
	            	portal.setNavegacionHorizontal(true);
	            	
	            	listaPortales.add(portal);
	          }  
	    	  
		  } catch (JSONException e) {
		            listaPortales=null;
		  }
			
		return listaPortales;
	}
	
	/**
	 * Same as the other parser, but it reads idEdicion from each entry, so that key is required
	 * too.
	 */
	public static ArrayList<Portales> parseaPortalesDesdeJSON_TODOS(String valoresJson){
		ArrayList<Portales> listaPortales = new ArrayList<Portales>();
		try {
        	final JSONObject json = new JSONObject(valoresJson);
	    	final JSONArray arrayNews = json.getJSONArray("Portales");
	    	
	    	final int countNews = arrayNews.length();
	    	      
	          for (int i = 0; i < countNews; i++) { 
	          
	        	  final JSONObject currentNews = arrayNews.getJSONObject(i);
	            
	            	Portales portal = new Portales();
	            	
	            	portal.setId_Portal(currentNews.getInt("idPortal"));
	            	
	            	portal.setNombrePortal(currentNews.getString("portal"));
	            	portal.setIdEdicion(currentNews.getInt("idEdicion"));
	            	portal.setColorPortal(currentNews.getString("color"));
	            	portal.setLogoPortal(currentNews.getString("logo"));
	            	portal.setNavegacionHorizontal(true);
	            	
	            	listaPortales.add(portal);
	          }  
	    	  
		  } catch (JSONException e) {
		            listaPortales=null;
		  }
			
		return listaPortales;
	}
	
	/**
	 * Returns the colour of the first portal with the given id, or an empty string when none
	 * matches; the list must not be null. With bCambioAlpha, a colour shorter than 8 characters
	 * gets aa inserted after the hash, so #1a2b3c becomes #aa1a2b3c, a partly transparent colour
	 * in #AARRGGBB form. Colours of 8 or more characters are returned as they are.
	 */
	public static String sDameColorDePortal(int idPortal,ArrayList<Portales> lportales,boolean bCambioAlpha){
		String sColorPortal = "";
		for (Portales portal:lportales){
			if (portal.id_Portal == idPortal){
				// A colour without a hash passes through replace unchanged, so it gains no alpha
				// even when bCambioAlpha is set.
				if(bCambioAlpha && portal.getColorPortal().length()<8 ){
					sColorPortal = portal.getColorPortal().replace("#","#aa");	
				}else{
				   sColorPortal = portal.getColorPortal();
				}
				break;
			}
		}
		return sColorPortal;
	}
	
	/**
	 * The first portal with a matching id wins; the result is an empty string when no portal has
	 * that id. The list must not be null.
	 */
	public static String sDameLogoDePortal(int idPortal,ArrayList<Portales> lportales){
		String sLogoPortal = "";
		for (Portales portal:lportales){
			if (portal.id_Portal == idPortal){
				sLogoPortal = portal.getLogoPortal();
				break;
			}
		}
		return sLogoPortal;
	}
	
}
