/*
 * Models a news item and builds it from JSON text with three static parsers. One reads the lead
 * item of each section across all portals, one reads a flat list of items, and one reads a single
 * item with its texts, photos and videos as ObjetoMM children. Each parser fills a fresh Noticias
 * through its setters and keeps raw JSON in datosJson. On any JSONException a parser drops
 * everything built so far and returns null instead of a partial result, so callers must check for
 * null.
 */
package com.calmevik.appaandroidefe.clases;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Noticias {
	/**
	 * Raw JSON kept with the item: the per-item object for the two list parsers, but the whole
	 * input text for the single-item parser.
	 */
	private String datosJson = null;
	private int idSeccion;
	/**
	 * Position taken from a loop index at parse time; which index depends on the parser.
	 */
	private int ordenacion;
	private int id_NoticiaMM;
	private String nombreSeccion;
	
	private String titulo = null;
	private String img_PREVIEW = null;  
	/**
	 * Portal ids read from the optional listaportales value. It starts as an empty list, not null,
	 * so the parser can add to it straight away.
	 */
	private List<Integer> listaPortales = new ArrayList<Integer>();  
	private String img_GRANDE= null; 
	private String url = null;
	private String fecha = null;
	private String hora = null;
	private String guia = null;
 
	/**
	 * Child objects filled only by the single-item parser. Each list starts empty and stays empty
	 * when its JSON key is absent.
	 */
	List<ObjetoMM> listaFotos = new ArrayList<ObjetoMM>();
	List<ObjetoMM> listaTextos = new ArrayList<ObjetoMM>();
	List<ObjetoMM> listaVideos = new ArrayList<ObjetoMM>();
	List<ObjetoMM> listaAudios = new ArrayList<ObjetoMM>();
 

	/**
	 * Walks PortalSecciones, then each portal's secciones array, and makes one item per section.
	 * Every key read here (id, idNMM, guiaNMM, tituloNMM, imgNMM, imgNMM_GR) is required. For
	 * example, two portals with two sections each give four items, in portal order.
	 */
	public static ArrayList<Noticias> parseaPrimeraNoticiaSeccionesDesdeJSON(String newsJson,int idSeccion){
		ArrayList<Noticias> listaNoticias = new ArrayList<Noticias>();
		try {
        	final JSONObject json = new JSONObject(newsJson);
	    	final JSONArray arrayPortales = json.getJSONArray("PortalSecciones");
	    		     	
	    	  for (int i = 0; i < arrayPortales.length(); i++) {
	               final JSONArray arraySeccionesPortal = arrayPortales.getJSONObject(i).getJSONArray("secciones");
	               for (int j = 0; j < arraySeccionesPortal.length(); j++) { 
	            	   final JSONObject currentSeccion = arraySeccionesPortal.getJSONObject(j);
	            	   
		            	Noticias noticia = new Noticias();
		            	
		            	noticia.setIdSeccion(currentSeccion.getInt("id"));
		            	// The ordering is the portal index i, not the section index j, so all
		            	// sections of one portal share a value; both sections of the second portal
		            	// get 1.
		            	noticia.setOrdenacion(i);
		            	noticia.setId_NoticiaMM(currentSeccion.getInt("idNMM"));
		            	// Stores only this section's object, not the whole response.
		            	noticia.setDatosJson(currentSeccion.toString());
		            	noticia.setGuia(currentSeccion.getString("guiaNMM"));
		            	noticia.setTitulo(currentSeccion.getString("tituloNMM"));
		            	noticia.setImg_PREVIEW(currentSeccion.getString("imgNMM"));
		            	noticia.setImg_GRANDE(currentSeccion.getString("imgNMM_GR"));
		            		           	
		            	listaNoticias.add(noticia);
	               }
	    	  }  
	    	    
		  } catch (JSONException e) {
		            e.printStackTrace();
		            // One missing key in any section discards the whole list, not just that
		            // section.
		            listaNoticias=null;
		  }
			
		return listaNoticias;
	} 
	
	
	/**
	 * Reads only the noticias array of the first element of listado; any later elements of listado
	 * are ignored. The keys id, guia, titulo, img and img_GR are required for each entry, while
	 * listaportales is optional.
	 */
	public static ArrayList<Noticias> parseaListaNoticiaDesdeJSON(String newsJson,int idSeccion){
		ArrayList<Noticias> listaNoticias = new ArrayList<Noticias>();
		try {
        	final JSONObject json = new JSONObject(newsJson);
	    	final JSONArray arrayNews = json.getJSONArray("listado").getJSONObject(0).getJSONArray("noticias");
	    	
	    	final int countNews = arrayNews.length();
	    	      
	          for (int i = 0; i < countNews; i++) { 
	          
	        	  final JSONObject currentNews = arrayNews.getJSONObject(i);
	            
	            	Noticias noticia = new Noticias();
	            	
	            	// The section id is set only when the caller passes one; otherwise it stays 0.
	            	if (idSeccion != 0){
	            			noticia.setIdSeccion(idSeccion);
	            	}
	            	// Ordering is the item's position in the array, starting at 0.
	            	noticia.setOrdenacion(i);
	            	noticia.setId_NoticiaMM(currentNews.getInt("id"));
	            	noticia.setDatosJson(currentNews.toString());
	            	noticia.setGuia(currentNews.getString("guia"));
	            	noticia.setTitulo(currentNews.getString("titulo"));
	            	 
	            	if (currentNews.has("listaportales")){
	            		// The portal ids are parsed in their own try, so a malformed value never
	            		// drops the item itself; ids added before the failing piece are kept.
	            		// Example: 3,"7", 9 splits into 3, "7" and " 9", which become 3, 7 and 9
	            		// once quotes are stripped and spaces trimmed. In 3,,7 the empty middle
	            		// piece is skipped.
	            		try {
		            		String [] alistaPortales = currentNews.getString("listaportales").split(",");
		            		for (int index = 0;index < alistaPortales.length;index++){
		            			String p = alistaPortales[index].replace("\"", "").replace(",","").trim();
		            			if (!p.isEmpty()){
		            				noticia.getListaPortales().add(Integer.parseInt(p));
		            			}
		            		}
	            		} catch (Exception e) {
	            			e.printStackTrace();
	        	        }
	            	}
	            	
	            	// These keys are read after the portal list, so a missing img still sends the
	            	// whole result to the outer catch.
	            	noticia.setImg_PREVIEW(currentNews.getString("img"));
	            	noticia.setImg_GRANDE(currentNews.getString("img_GR"));
	            	
	            	listaNoticias.add(noticia);
	          }  
	    	  
		  } catch (JSONException e) {
		            e.printStackTrace();
		            listaNoticias=null;
		  }
			
		return listaNoticias;
	}
	

	public List<Integer> getListaPortales() {
		return listaPortales;
	}


	public void setListaPortales(List<Integer> listaPortales) {
		this.listaPortales = listaPortales;
	}
	
	/**
	 * Reads the first element of the noticia array and copies idNMM, fecha, hora, guia, titulo and
	 * url, all of them required; textos, fotos and videos are optional. On any JSONException it
	 * returns null, never a half-filled item.
	 */
	public static Noticias parseaUnaNoticiaDesdeJSON(String newsJson){
		Noticias noticia = new Noticias();
		try {
        	final JSONObject json = new JSONObject(newsJson);
	    	final JSONArray arrayNoticia = json.getJSONArray("noticia");

	    	final JSONObject currentNews = arrayNoticia.getJSONObject(0);
	    	noticia.setId_NoticiaMM(currentNews.getInt("idNMM"));
	    	noticia.setFecha(currentNews.getString("fecha"));
	    	noticia.setHora(currentNews.getString("hora"));
	    	noticia.setGuia(currentNews.getString("guia"));
        	noticia.setTitulo(currentNews.getString("titulo"));
        	noticia.setUrl(currentNews.getString("url"));
        	Log.i("parseaUnaNoticiaDesdeJSON getUrl",currentNews.getString("url"));
        	noticia.setDatosJson(newsJson);

	    	if (currentNews.has("textos")){
        		
        		final JSONArray arrayTextos = currentNews.getJSONArray("textos");
        		
	        	if (arrayTextos.length() > 0){
			    	for (int t = 0;t<arrayTextos.length();t++){
			    		ObjetoMM otexto = new ObjetoMM();
			    		// Texts are stored with type 2, and each needs both titulo and texto.
			    		otexto.setTipoObjeto(2);
			    		otexto.setTitulo(arrayTextos.getJSONObject(t).getString("titulo"));
			    		otexto.setTexto(arrayTextos.getJSONObject(t).getString("texto"));
			    		noticia.getListaTextos().add(otexto);
			    	}
	        	}
	    	}
	    	
	    	if (currentNews.has("fotos")){
        		
        		final JSONArray arrayFotos = currentNews.getJSONArray("fotos");
        		
	        	if (arrayFotos.length() > 0){
			    	for (int f = 0;f<arrayFotos.length();f++){
			    		ObjetoMM ofoto = new ObjetoMM();
			    		// Photos are stored with type 1: small image from img and large image from
			    		// img_GR.
			    		ofoto.setTipoObjeto(1);
			    		ofoto.setTitulo(arrayFotos.getJSONObject(f).getString("titulo"));
			    		ofoto.setIma_PQ(arrayFotos.getJSONObject(f).getString("img"));
			    		ofoto.setIma_GR(arrayFotos.getJSONObject(f).getString("img_GR"));
			    		noticia.getListaFotos().add(ofoto);
			    		
			    		// The first photo also becomes the item's preview and large image; with no
			    		// fotos key both stay null.
			    		if (f == 0){
			    			noticia.setImg_GRANDE(arrayFotos.getJSONObject(f).getString("img_GR"));
			    			noticia.setImg_PREVIEW(arrayFotos.getJSONObject(f).getString("img"));
			    		}
			    	}
	        	}
	    	}
	    	
	    	
	    	if (currentNews.has("videos")){
        		final JSONArray arrayVideos = currentNews.getJSONArray("videos");
        		if (arrayVideos.length() > 0){
			    	for (int v = 0;v<arrayVideos.length();v++){
			    		final JSONObject jsonvideo = arrayVideos.getJSONObject(v); 
			    		Log.w("parseaUnaNoticiaDesdeJSON jsonvideo ",jsonvideo.toString());
			    		// An entry without titulo or url is skipped instead of failing the parse.
			    		// previo is optional, and the preview url stays null when it is absent.
			    		if (jsonvideo.has("titulo") && jsonvideo.has("url")){
			    			ObjetoMM ovideo = new ObjetoMM();
				    		ovideo.setTipoObjeto(3);
				    		ovideo.setTitulo(jsonvideo.getString("titulo"));
				    		ovideo.setUrlVideo(jsonvideo.getString("url"));
				    		 
				    		if (jsonvideo.has("previo")){
				    			ovideo.setUrlVideoPreview(jsonvideo.getString("previo"));
				    		}
				    		
				    		noticia.getListaVideos().add(ovideo);
			    		}
			    	}
        		}
	    	}
	    	
	    	
		}catch (JSONException e) {
			// Logs a warning instead of printing the stack trace as the list parsers do.
			Log.w("parseaUnaNoticiaDesdeJSON",e.toString());
			    noticia=null;
		}
		
		return noticia;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getNombreSeccion() {
		return nombreSeccion;
	}


	public void setNombreSeccion(String nombreSeccion) {
		this.nombreSeccion = nombreSeccion;
	}


	public String getImg_GRANDE() {
		return img_GRANDE;
	}


	public void setImg_GRANDE(String img_GRANDE) {
		this.img_GRANDE = img_GRANDE;
	}


	public int getId_NoticiaMM() {
		return id_NoticiaMM;
	}


	public void setId_NoticiaMM(int id_Noticia) {
		this.id_NoticiaMM = id_Noticia;
	}


	public String getFecha() {
		return fecha;
	}


	public void setFecha(String fecha) {
		this.fecha = fecha;
	}


	public String getHora() {
		return hora;
	}


	public void setHora(String hora) {
		this.hora = hora;
	}


	public String getGuia() {
		return guia;
	}


	public void setGuia(String guia) {
		this.guia = guia;
	}


	public int getIdSeccion() {
		return idSeccion;
	}


	public void setIdSeccion(int idSeccion) {
		this.idSeccion = idSeccion;
	}


	public int getOrdenacion() {
		return ordenacion;
	}


	public void setOrdenacion(int ordenacion) {
		this.ordenacion = ordenacion;
	}


	public String getTitulo() {
		return titulo;
	}


	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}


	public String getImg_PREVIEW() { 
		return img_PREVIEW;
	}


	public void setImg_PREVIEW(String img_PREVIEW) {
		this.img_PREVIEW = img_PREVIEW;
	}


	public String getDatosJson() {
		return datosJson;
	}


	public void setDatosJson(String datosJson) {
		this.datosJson = datosJson;
	}


	public List<ObjetoMM> getListaFotos() {
		return listaFotos;
	}


	public void setListaFotos(List<ObjetoMM> listaFotos) {
		this.listaFotos = listaFotos;
	}


	public List<ObjetoMM> getListaTextos() {
		return listaTextos;
	}


	public void setListaTextos(List<ObjetoMM> listaTextos) {
		this.listaTextos = listaTextos;
	}


	public List<ObjetoMM> getListaVideos() {
		return listaVideos;
	}


	public void setListaVideos(List<ObjetoMM> listaVideos) {
		this.listaVideos = listaVideos;
	}


	public List<ObjetoMM> getListaAudios() {
		return listaAudios;
	}


	public void setListaAudios(List<ObjetoMM> listaAudios) {
		this.listaAudios = listaAudios;
	}

}
