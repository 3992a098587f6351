/*
 * Holds one media element of a news item: a title with text, a small and large image, or a video
 * url with an optional preview, with tipoObjeto telling which. Noticias creates these with the
 * empty constructor and setters, using 1 for photos, 2 for texts and 3 for videos. The cantidad
 * counters and the audio url are set only through the full constructor or their own setters.
 */
package com.calmevik.appaandroidefe.clases;

public class ObjetoMM {
	private int id_ObjetoMM;
	/**
	 * Kind code. The Noticias parser sets 1, 2 or 3, and the empty constructor leaves it at 0.
	 */
	private int tipoObjeto;
	private int cantidadFotos;
	private int cantidadTextos;
	private int cantidadVideos;
	private int cantidadAudios;
	private String titulo = null;
	private String texto = null;			
	private String ima_PQ = null;
	private String ima_GR = null;
	private String urlAudio = null;
	private String urlVideo = null;
	private String urlVideoPreview = null;
	
	/**
	 * Leaves every string null and every number 0 until the setters fill them.
	 */
	public ObjetoMM(){
		
	}
	
	/**
	 * Argument order differs from field order: the four counters come last, after the url
	 * arguments, so check positions when calling.
	 */
	public ObjetoMM(int id_ObjetoMM, int tipoObjeto, String titulo,
			String texto, String ima_PQ, String ima_GR, String urlAudio,
			String urlVideo, String urlVideoPreview, int cantidadFotos,
			int cantidadTextos, int cantidadVideos, int cantidadAudios) {
		super();
		this.id_ObjetoMM = id_ObjetoMM;
		this.tipoObjeto = tipoObjeto;
		this.titulo = titulo;
		this.texto = texto;
		this.ima_PQ = ima_PQ;
		this.ima_GR = ima_GR;
		this.urlAudio = urlAudio;
		this.urlVideo = urlVideo;
		this.urlVideoPreview = urlVideoPreview;
		this.cantidadFotos = cantidadFotos;
		this.cantidadTextos = cantidadTextos;
		this.cantidadVideos = cantidadVideos;
		this.cantidadAudios = cantidadAudios;
	}

	public int getId_ObjetoMM() {
		return id_ObjetoMM;
	}

	public void setId_ObjetoMM(int id_ObjetoMM) {
		this.id_ObjetoMM = id_ObjetoMM;
	}

	public int getTipoObjeto() {
		return tipoObjeto;
	}

	public void setTipoObjeto(int tipoObjeto) {
		this.tipoObjeto = tipoObjeto;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getIma_PQ() {
		return ima_PQ;
	}

	public void setIma_PQ(String ima_PQ) {
		this.ima_PQ = ima_PQ;
	}

	public String getIma_GR() {
		return ima_GR;
	}

	public void setIma_GR(String ima_GR) {
		this.ima_GR = ima_GR;
	}

	public String getUrlAudio() {
		return urlAudio;
	}

	public void setUrlAudio(String urlAudio) {
		this.urlAudio = urlAudio;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}

	public String getUrlVideoPreview() {
		return urlVideoPreview;
	}

	public void setUrlVideoPreview(String urlVideoPreview) {
		this.urlVideoPreview = urlVideoPreview;
	}

	public int getCantidadFotos() {
		return cantidadFotos;
	}

	public void setCantidadFotos(int cantidadFotos) {
		this.cantidadFotos = cantidadFotos;
	}

	public int getCantidadTextos() {
		return cantidadTextos;
	}

	public void setCantidadTextos(int cantidadTextos) {
		this.cantidadTextos = cantidadTextos;
	}

	public int getCantidadVideos() {
		return cantidadVideos;
	}

	public void setCantidadVideos(int cantidadVideos) {
		this.cantidadVideos = cantidadVideos;
	}

	public int getCantidadAudios() {
		return cantidadAudios;
	}

	public void setCantidadAudios(int cantidadAudios) {
		this.cantidadAudios = cantidadAudios;
	}

	
}
