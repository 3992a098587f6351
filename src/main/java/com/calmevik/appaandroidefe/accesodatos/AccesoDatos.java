package com.calmevik.appaandroidefe.accesodatos;

import android.content.Context;

import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Noticias;

import java.util.ArrayList;

public class AccesoDatos implements LectorAsincrono.interfaceOyenteLector {

	//region PUBLIC

	//region Atributos

	/**
	 * Lista de las interfaces registradas para recibir eventos de la clase
	 */
	private ArrayList<interfaceOyente_AccesoDatos> listaOyentes;

	// Instancia mediante patron singlenton
	private static AccesoDatos instancia_AccesoDatos = null;

	/**
	 * Recupera o instancia una instancia de la clase
	 * @param ctx - Contexto de la clase
	 * @return AccesoDatos - Retorna la clase de la instancia
	 */
	public static AccesoDatos dameInstancia_AccesoDatos(Context ctx) {
		// The first call fixes the context for the lifetime of the instance, and later ctx values
		// are ignored. Passing an application context avoids keeping an Activity alive.
		if (instancia_AccesoDatos == null) {
			instancia_AccesoDatos = new AccesoDatos();
			instancia_AccesoDatos.miContexto = ctx;
			instancia_AccesoDatos.listaOyentes = new ArrayList<>();
		}
		return instancia_AccesoDatos;
	}

	/**
	 * Inserta un nuevo elemento en la lista de oyentes para recibir datos
	 * @param listener - Objeto que implementa la interface para recibir la respuesta
	 */
	public void add_Oyente(interfaceOyente_AccesoDatos listener) {
		if(listaOyentes != null) {
			// The list is emptied first, so only the most recently added listener receives events.
			// Adding a second listener replaces the first.
			listaOyentes.clear();
			listaOyentes.add(listener);
		}
	}

	public void borra_Oyente(interfaceOyente_AccesoDatos listener) {
		// This reads the same list as this.listaOyentes, because the only instance is the
		// singleton.
		if(listaOyentes != null && instancia_AccesoDatos.listaOyentes.contains(listener)) {
			instancia_AccesoDatos.listaOyentes.remove(listener);
		}
	}

	/**
	 * Interfase para la notificación de eventos del acceso
	 */
	public interface interfaceOyente_AccesoDatos {
		/**
		 * Metodo que se lanza cuando se ha cargado correctamente los parámetros
		 */
		void on_CargaDatos_OK();

		/**
		 * Metodo que se lanza cuando NO se ha cargado correctamente los parámetros
		 */
		void on_FalloCargaDatos();

	}

	/**
	 * Metodo de la interfaceOyenteLector que se lanza cuando termina la ejecución correcta
	 * @param returnStringJson - Devuelve el valor en formato JSON con el valor calculado y código de la llamada
	 */
	@Override
	public void onEjecucionCorrecta(String returnStringJson) {
		if (returnStringJson != null && !returnStringJson.trim().equals("")) {
			int identificadorLlamada;
			int idSeccion;
			// returnJSON tiene que contener los datos y el código de la llamada
			// formato -> "{datos}||##9999" al final se le añade el código del elemento de  inicio de página y por lo tanto todas las llamadas al terminar deben de devolver el código también
			// en caso de querer añadir otros valores se añadirán separados por otro split ||##
			// formato -> "{datosDeLaCache}||##9999||##Num"
			String splitDevolucionesSeparador = "\\|\\|##";
			// The reply is split on the literal "||##" (the pipes are escaped because split takes
			// a regex). Example: "{...}||##10||##25" gives data "{...}", call code 10 and section
			// 25.
			String[] arrayValores = returnStringJson.split(splitDevolucionesSeparador);
			String returnedJSON = arrayValores[0];
			if (arrayValores.length > 1) {
				String sidentificadorLlamada = arrayValores[1];
				// A code that is not a number throws NumberFormatException here, and that
				// exception leaves this method without notifying any listener.
				identificadorLlamada = Integer.parseInt(sidentificadorLlamada);
			} else {
				// With no code the value is 0, which matches no case below, so no listener hears
				// anything about this reply.
				identificadorLlamada = 0;
			}

			if (arrayValores.length > 2) {
				String sidSeccion = arrayValores[2];
				// A missing section is 0, and call 10 treats 0 as a failure. So section replies
				// must always carry the third field.
				idSeccion = Integer.parseInt(sidSeccion);
			} else {
				idSeccion = 0;
			}

			// The codes must match the first parameter sent to LectorAsincrono by the load
			// methods: 1, 9, 10, 11, 12, 13 and 14. Any other code, including 3 from
			// cargaConfiguracionRemota, falls through with no callback.
			switch (identificadorLlamada) {
				case 1:
					if (dameConfiguracionDesdeJSON(returnedJSON))   respuestaCorrecta();
					else                                            respuestaFallida();
					break;
				case 11:
					if (damePortadaDesdeJSON(returnedJSON))         respuestaCorrecta();
					else                                            respuestaFallida();
					break;
				case 14:
					// Call 14 reports success whatever data came back, and stores nothing.
					respuestaCorrecta();
					break;
				case 12:
					if (dameNoticiaDeJSON(returnedJSON))            respuestaCorrecta();
					else                                            respuestaFallida();
					break;
				case 10:
					if (idSeccion > 0 && dameListaNoticiasJSON(returnedJSON, idSeccion))      respuestaCorrecta();
					else                                                                    respuestaFallida();
					break;
				case 9:
					// Call 9 only checks that data came back. It does not parse or keep the data.
					if (returnedJSON != null && !returnedJSON.equals(""))                     respuestaCorrecta();
					else                                                                    respuestaFallida();
					break;
				case 13:
					// Search results are not tied to a section, so they are parsed with section 0.
					// They overwrite the same listaNoticias that call 10 fills.
					if (dameListaNoticiasJSON(returnedJSON, 0))  respuestaCorrecta();
					else                                            respuestaFallida();
					break;
			}

		}
		else {
			//Caso que no devuelva nada.
			respuestaFallida();
		}
	}

	/**
	 * Metodo de la interfaceOyenteLector que se lanza cuando termina la ejecución con algún problema
	 */
	@Override
	public void onFalloEjecucion() {
		// Any failure reported by the reader reaches listeners as the same on_FalloCargaDatos,
		// with no cause attached.
		respuestaFallida();
	}

	/**
	 * Responde a la clase principal que la carga a fallado
	 */
	private void respuestaFallida() {
		if (listaOyentes != null) {
			// The loop uses the index, so a listener that removes itself during the callback
			// shrinks the list. Because add_Oyente keeps at most one listener, the loop still
			// ends.
			for (int i = 0; i < listaOyentes.size(); i++) {
				listaOyentes.get(i).on_FalloCargaDatos();
			}
		}
	}

	/**
	 * Responde a la clase principal que la carga ha sido correcta
	 */
	private void respuestaCorrecta() {
		if (listaOyentes != null) {
			for (int i = 0; i < listaOyentes.size(); i++) {
				listaOyentes.get(i).on_CargaDatos_OK();
			}
		}
	}
	//endregion Atributos

	/**
	 * Carga de la configuración de forma remota
	 */
	public void cargaConfiguracionInicialRemota(String sGeo) {
		// Position 0 is the call code that comes back after "||##". The remaining items are the
		// request arguments.
		String[] parametros = {Integer.toString(1), sGeo};
		// Each call starts a new task and keeps only the newest one in lector. Replies from
		// earlier tasks still arrive at onEjecucionCorrecta and overwrite the shared fields.
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	public void cargaCambioEdicion(){
		String[] parametros = {Integer.toString(14)};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	//region ConfiguracionGeneral

	ConfiguracionGeneral configuracionGral = null;

	public ConfiguracionGeneral getConfiguracionGral() {
		return configuracionGral;
	}

	public void setConfiguracionGral(ConfiguracionGeneral configuracionGral) {
		this.configuracionGral = configuracionGral;
	}

	//region CARGA CONFIGURACION CACHEADA

	/**
	 * Carga la configuración recuperada desde la memoria cacheada de la lista
	 * @return boolean - indica si la carga ha sido correcta
	 */
	public boolean cargaConfiguracionCacheada() { //TODO Combierte este metodo en recupera configuracion. No tiene ninguna logica de creación de objetos,
		boolean bRet;
		try {
			// A cache read that returns null without throwing still counts as success, so callers
			// must check getConfiguracionGral() for null.
			configuracionGral = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameConfiguracionCacheada();
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	//endregion CARGA CONFIGURACION CACHEADA

	//region CARGA CONFIGURACION REMOTA

	/**
	 * Carga la configuración de forma remota
	 */
	public void cargaConfiguracionRemota() { //TODO No hace nada simpelemente llama al lector async. Se puede eliminar el metodo.
		String[] parametros = {Integer.toString(3)};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Se recoge la cadena en JSON y se convierte a ConfiguracionGeneral
	 * @param returnedJSON
	 */
	private boolean dameConfiguracionDesdeJSON(String returnedJSON) {
		boolean bRet = false;
		if (returnedJSON != null && !returnedJSON.equals("")) {
			// The field is replaced even when parsing returns null, so a failed parse discards the
			// configuration loaded earlier.
			configuracionGral = ConfiguracionGeneral.parseaConfiguracionDesdeJSON(returnedJSON);
			if(configuracionGral != null) bRet = true;
		}
		return bRet;
	}

	//endregion CARGA CONFIGURACION REMOTA

	//endregion ConfiguracionGeneral

	//region ConfiguracionPortadas

	ArrayList<ConfiguracionPortadas> listaConfiguracionPortadas = null;

	public ArrayList<ConfiguracionPortadas> getListaConfiguracionPortadas() {
		return listaConfiguracionPortadas;
	}

	public void setListaConfiguracionPortadas(ArrayList<ConfiguracionPortadas> listaConfiguracionPortadas) {
		this.listaConfiguracionPortadas = listaConfiguracionPortadas;
	}

	//region CARGA PORTADA CON NOTICIAS CACHEADAS

	//TODO No existe metodo que haga la carga desde la cache

	//endregion CARGA PORTADA CON NOTICIAS CACHEADAS

	//region CARGA PORTADA CON NOTICIAS REMOTAS

	/**
	 * Carga las noticias recuperadas de la portada indicada (lista de id de las secciones)
	 * @param idSecciones - Lista de las secciones que se cargarán
	 */
	public void cargaPortadaRemotaBySecciones(String idSecciones) {
		String[] parametros = {Integer.toString(11), idSecciones};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Se recoge la cadena en JSON y se convierte a Portada con NoticiaActiva
	 * @param returnedJSON
	 */
	private boolean damePortadaDesdeJSON(String returnedJSON) {
		boolean bRet = false;
		if (returnedJSON != null && !returnedJSON.equals("")) {
			// As with the configuration, a null parse result clears the covers loaded earlier.
			listaConfiguracionPortadas = ConfiguracionPortadas.parseaConfiguracionPortadaConNoticiaDesdeJSON(returnedJSON);
			if(listaConfiguracionPortadas != null) bRet = true;
		}
		return bRet;
	}

	//endregion CARGA PORTADA CON NOTICIAS REMOTAS

	//endregion ConfiguracionPortadas

	//region Noticias

	ArrayList<Noticias> listaNoticias = null;

	public ArrayList<Noticias> getListaNoticias() {
		return listaNoticias;
	}

	public void setListaNoticias(ArrayList<Noticias> listaNoticias) {
		this.listaNoticias = listaNoticias;
	}

	//region CARGA LISTA NOTICIA CACHEADA

	/**
	 * Carga las noticias de una sección recuperadas desde la memoria cacheada
	 * @return - indica si la carga ha sido correcta
	 */
	public boolean cargaNoticiasCacheada(String idSeccion) { //TODO Crea un metodo para recuperar dada un ID. Se enviará por parametros y este metodo cogera los datos y los devolverá en vez de asignarlo a una variable global
		boolean bRet;
		try {
			// The second argument is fixed at 0. A null result without an exception is still
			// reported as true.
			listaNoticias = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameNoticiasCacheadasBySeccion(idSeccion, 0);
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	//endregion CARGA LISTA NOTICIA CACHEADA

	//region CARGA LISTA NOTICIAS REMOTAS

	/**
	 * Carga el primer elemento de las noticias recuperadas para cada una de las secciones y edición activa
	 * @param idEdicionActiva - Identificador de la edición activa
	 */
	public void cargaPrimeraNoticiaSecciones(String idEdicionActiva) {
		String[] parametros = {Integer.toString(9), idEdicionActiva};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Carga las noticias recuperadas de una sección
	 * @param idSeccion - Identificador de la sección
	 * @param buzon - Buzón de la edición a cargar
	 * @param pagina - Página de resultados a cargar
	 */
	public void cargaNoticiasRemotasByIdSeccion(String idSeccion, String buzon, String pagina) {
		// Call 10 needs the section to come back as the third field of the reply, or
		// onEjecucionCorrecta reports failure.
		String[] parametros = {Integer.toString(10), idSeccion, buzon, pagina};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Carga las noticias recuperadas de las búsquedas realizadas
	 * @param textoBusqueda - texto usado para realizar la búsqueda
	 * @param edicionActiva - edición de la búsqueda
	 * @param pagina - página de resultados a cargar
	 */
	public void cargaNoticiasRemotasByBusqueda(String textoBusqueda, String edicionActiva, String pagina) {
		String[] parametros = {Integer.toString(13), textoBusqueda, edicionActiva, pagina};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Se recoge la cadena en JSON y se convierte a ListaNoticias
	 * @param returnedJSON devuelto por el lector asincrono
	 * @param idSeccion idSección de las noticias, 0 si no corresponde a una sección
	 */
	private boolean dameListaNoticiasJSON(String returnedJSON, int idSeccion) {
		boolean bRet = false;
		if (returnedJSON != null && !returnedJSON.equals("")) {
			// idSeccion 0 means the news items are not linked to any section, as in the search
			// results.
			listaNoticias = Noticias.parseaListaNoticiaDesdeJSON(returnedJSON, idSeccion);
			if(listaNoticias != null) bRet = true;
		}
		return bRet;
	}

	//endregion CARGA LISTA NOTICIAS REMOTAS

	//endregion Noticias

	//region DetalleNoticia

	Noticias noticia = null;

	public Noticias getNoticia() {
		return noticia;
	}

	public void setNoticia(Noticias noticia) {
		this.noticia = noticia;
	}

	//region CARGA DETALLE NOTICIA CACHEADA

	/**
	 * Carga el detalle de una noticia recuperado desde la memoria cacheada
	 * @return - indica si la carga ha sido correcta
	 */
	public boolean cargaDetalleNoticiaCacheada(int idNoticia) {
		boolean bRet;
		try {
			// The id is sent as text. A null result without an exception is still reported as
			// true.
			noticia = BBDD_Manejador.dameInstanciaBBDD(miContexto).dameDetalleNoticiaCacheada(String.valueOf(idNoticia));
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	//endregion CARGA DETALLE NOTICIA CACHEADA

	//region CARGA DETALLE NOTICIA REMOTA

	public void cargaNoticiaRemotasByIdNoticia(int idNoticia, int idSeccion, int idEdicionActiva) {
		String[] parametros = {Integer.toString(12), String.valueOf(idNoticia), String.valueOf(idSeccion), String.valueOf(idEdicionActiva)};
		lector = (LectorAsincrono) new LectorAsincrono(this, miContexto).execute(parametros);
	}

	/**
	 * Se recoge la cadena en JSON y se convierte a noticiaActiva
	 * @param returnedJSON
	 */
	private boolean dameNoticiaDeJSON(String returnedJSON) {
		boolean bRet = false;
		if (returnedJSON != null && !returnedJSON.equals("")) {
			// A failed parse sets noticia to null and so drops the detail loaded earlier.
			noticia = Noticias.parseaUnaNoticiaDesdeJSON(returnedJSON);
			if(noticia != null) bRet = true;
		}
		return bRet;
	}

	//endregion CARGA DETALLE NOTICIA REMOTA

	//endregion DetalleNoticia

	//endregion PUBLIC

	//region PRIVATE

	/**
	 * Última tarea asíncrona lanzada
	 */
	private LectorAsincrono lector;

	/**
	 * This constructor is public, so new AccesoDatos() creates an instance without a context or
	 * listener list. Calling its load methods then passes a null context, and it never notifies
	 * anyone.
	 */
	public AccesoDatos() {
	}

	/**
	 * Contexto de la clase
	 */
	private Context miContexto;
	//endregion PRIVATE
}
