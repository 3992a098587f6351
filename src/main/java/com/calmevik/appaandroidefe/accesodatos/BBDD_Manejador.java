package com.calmevik.appaandroidefe.accesodatos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.calmevik.appaandroidefe.clases.ConfiguracionPortadas;
import com.calmevik.appaandroidefe.clases.Ediciones;
import com.calmevik.appaandroidefe.clases.Noticias;
import com.calmevik.appaandroidefe.clases.Portales;
import com.calmevik.appaandroidefe.clases.Secciones;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * SQLiteOpenHelper subclass: the platform calls onCreate when the database file does not exist
 * yet, and onUpgrade when the stored version is lower than VERSION_BASE_DATOS.
 */
public class BBDD_Manejador extends SQLiteOpenHelper {

	/**
	 * File name of the database, passed to the SQLiteOpenHelper constructor. Changing it starts a
	 * new, empty database instead of the existing one.
	 */
	private final static String NOMBRE_BASE_DATOS = "bbdd_efe_androidapp";
	/**
	 * Raising this number makes the platform run onUpgrade on existing installs. onUpgrade drops
	 * and rebuilds every table, so all cached data and settings are lost.
	 */
	private final static int VERSION_BASE_DATOS = 2;

	/**
	 * General settings table. AddConfiguracion deletes every row before inserting one, and the
	 * update* methods run without a WHERE clause, so they change every row. The code therefore
	 * works with a single row.
	 */
	public static final String TABLA_CONFIGURACION_GENERAL = "confgral";
	private static final String CG_idEdicionActiva = "idEdicionActiva";
	private static final String CG_tamañoLetra = "sizeLetra";
	private static final String CG_alertas = "alertas";
	/**
	 * Projection for dameConfiguracionCacheada. Readers look columns up with getColumnIndex, so
	 * the order of these names does not matter.
	 */
	private String[] arrayCamposConfGeneral = new String[] {
			CG_idEdicionActiva, CG_tamañoLetra, CG_alertas };

	/**
	 * Front-page layout table, keyed by (idSeccion, idEdicion). Entries created by
	 * AddBusquedaPortada are stored with idEdicion 0 and get their search text and title in the
	 * last two columns.
	 */
	public static final String TABLA_CONFIGURACION_PORTADA = "confportada";
	private static final String CP_idSeccion = "idSeccion";
	private static final String CP_orden = "orden";
	private static final String CP_tituloBusqueda = "tituloBusqueda";
	private static final String CP_busqueda = "busqueda";
	private static final String CP_idEdicion = "idEdicion";

	/**
	 * Projection used by AddNuevaSeccionMIEfe and dameBusquedasCacheadas when reading front-page
	 * entries.
	 */
	private String[] arrayCamposPortada = new String[] { CP_idSeccion,
			CP_orden, CP_tituloBusqueda, CP_busqueda, CP_idEdicion };

	/**
	 * Editions table. Its id is an INTEGER PRIMARY KEY, so a repeated id fails to insert.
	 */
	public static final String TABLA_EDICIONES = "ediciones";
	private static final String ED_idEdicion = "id_edicion";
	private static final String ED_edicion = "edicion";
	private String[] arrayCamposEdiciones = new String[] { ED_idEdicion,
			ED_edicion };

	/**
	 * Portals table, keyed by (id_Portal, idEdicion). The same portal id can be stored once per
	 * edition, which is why damePortal may match several rows.
	 */
	public static final String TABLA_PORTALES = "portales";
	private static final String PO_id_Portal = "id_Portal";
	private static final String PO_idEdicion = "idEdicion";
	private static final String PO_nombrePortal = "portal";
	private static final String PO_color = "color";
	private static final String PO_logo = "logo";
	/**
	 * Stored as INTEGER. Every reader in this class treats only the value 1 as true.
	 */
	private static final String PO_navegacionHorizontal = "navegacionHorizontal";
	/**
	 * Projection for the portal queries. Values are read by column name, so the order is free.
	 */
	private String[] arrayCamposPortales = new String[] { PO_id_Portal,
			PO_nombrePortal, PO_idEdicion, PO_color, PO_logo,
			PO_navegacionHorizontal };

	/**
	 * Sections table, keyed by idSeccion alone. idPortal is matched against portales.id_Portal in
	 * the join queries further down.
	 */
	public static final String TABLA_SECCIONES = "secciones";
	private static final String SE_idSeccion = "idSeccion";
	private static final String SE_seccion = "seccion";
	/**
	 * Declared INTEGER but read with getString. It is also concatenated into a text list by
	 * dameBuzonesSeccionesCacheadas.
	 */
	private static final String SE_buzon = "buzon";
	private static final String SE_idPortal = "idPortal";
	private static final String SE_orden = "orden";
	/**
	 * Projection for the section readers. No column name here clashes with a portales column, so
	 * joins can read columns by bare name.
	 */
	private String[] arrayCamposSecciones = new String[] { SE_idSeccion,
			SE_seccion, SE_idPortal, SE_orden, SE_buzon };

	/**
	 * News cache, keyed by (idNoticia, idSeccion), so one news id could sit under several
	 * sections. Several methods nevertheless delete or look up by idNoticia alone.
	 */
	public static final String TABLA_NOTICIAS = "noticias";
	private static final String NO_idNoticia = "idNoticia";
	private static final String NO_idSeccion = "idSeccion";
	private static final String NO_titulo = "titulo";
	private static final String NO_img_PQ = "img_PQ";
	private static final String NO_img_GR = "img_GR";
	/**
	 * Holds the full JSON of a news item. dameDetalleNoticiaCacheada parses it again to build the
	 * detail object.
	 */
	private static final String NO_json = "json";
	/**
	 * Sort key used by dameNoticiasCacheadasBySeccion, ascending.
	 */
	private static final String NO_orden = "orden";
	private String[] arrayCamposNoticias = new String[] { NO_idNoticia,
			NO_idSeccion, NO_titulo, NO_img_PQ, NO_img_GR, NO_json, NO_orden };

	/**
	 * Shared helper created lazily by dameInstanciaBBDD. The read, update and delete methods call
	 * getReadableDatabase/getWritableDatabase on it directly, not on this.
	 */
	private static BBDD_Manejador instancia_BBDD = null;

	private SharedPreferences sharedPrefs;
	/**
	 * Context passed to ConfiguracionGeneral in AddConfiguracion. The constructor and every
	 * dameInstanciaBBDD call overwrite it, so it holds the most recent context handed in.
	 */
	static Context miContexto = null;

	/**
	 * Building the helper does not open the file. The tables are created on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public BBDD_Manejador(Context context) {
		super(context, NOMBRE_BASE_DATOS, null, VERSION_BASE_DATOS);
		miContexto = context;
	}

	/**
	 * The first call builds the helper with the context it receives. Later calls return that same
	 * object and only replace miContexto.
	 */
	public static BBDD_Manejador dameInstanciaBBDD(Context ctx) {
		miContexto = ctx;
		if (instancia_BBDD == null) {
			instancia_BBDD = new BBDD_Manejador(ctx);
		}
		return instancia_BBDD;
	}

	/**
	 * Runs once, when the database file is first created, and again from onUpgrade. It builds all
	 * six tables with one execSQL each.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(TABLA_CONFIGURACION_GENERAL);
		sql.append(" ( ");
		sql.append(CG_idEdicionActiva + " INTEGER,");
		sql.append(CG_tamañoLetra + " INTEGER,");
		sql.append(CG_alertas + " INTEGER");
		sql.append(" ) ; ");
		db.execSQL(sql.toString());

		StringBuilder sql1 = new StringBuilder();
		sql1.append(" CREATE TABLE ");
		sql1.append(TABLA_CONFIGURACION_PORTADA);
		sql1.append(" ( ");
		// Both key columns are NOT NULL. AddBusquedaPortada relies on 0 being a valid idEdicion
		// for its search entries.
		sql1.append(CP_idSeccion + " INTEGER  NOT NULL," + CP_idEdicion
				+ " INTEGER  NOT NULL," + CP_orden + " INTEGER,"
				+ CP_tituloBusqueda + " TEXT," + CP_busqueda + " TEXT, ");
		sql1.append(" PRIMARY KEY (" + CP_idSeccion + ", " + CP_idEdicion + ")");
		sql1.append(" ) ;");
		db.execSQL(sql1.toString());

		StringBuilder sql2 = new StringBuilder();
		sql2.append(" CREATE TABLE ");
		sql2.append(TABLA_EDICIONES);
		sql2.append(" ( ");
		// An INTEGER PRIMARY KEY column is the SQLite rowid alias, so insert returns the edition
		// id itself.
		sql2.append(ED_idEdicion + " INTEGER  PRIMARY KEY," + ED_edicion
				+ " TEXT");
		sql2.append(" ) ;");
		db.execSQL(sql2.toString());

		StringBuilder sql3 = new StringBuilder();
		sql3.append(" CREATE TABLE ");
		sql3.append(TABLA_PORTALES);
		sql3.append(" ( ");
		sql3.append(PO_id_Portal + " INTEGER  NOT NULL," + PO_nombrePortal
				+ " TEXT," + PO_idEdicion + " INTEGER  NOT NULL," + PO_color
				+ " TEXT," + PO_logo + " TEXT," + PO_navegacionHorizontal
				+ " INTEGER, ");
		sql3.append(" PRIMARY KEY (" + PO_id_Portal + ", " + PO_idEdicion + ")");
		sql3.append(" ) ;");
		db.execSQL(sql3.toString());

		StringBuilder sql4 = new StringBuilder();
		sql4.append(" CREATE TABLE ");
		sql4.append(TABLA_SECCIONES);
		sql4.append(" ( ");
		// idSeccion is the rowid alias here too. A second section with the same id makes insert
		// return -1.
		sql4.append(SE_idSeccion + " INTEGER  PRIMARY KEY," + SE_seccion
				+ " TEXT," + SE_buzon + " INTEGER," + SE_idPortal + " INTEGER,"
				+ SE_orden + " INTEGER");
		sql4.append(" ) ;");
		db.execSQL(sql4.toString());

		StringBuilder sql5 = new StringBuilder();
		sql5.append(" CREATE TABLE ");
		sql5.append(TABLA_NOTICIAS);
		sql5.append(" ( ");
		// The composite key lets the same idNoticia be stored once per idSeccion.
		sql5.append(NO_idNoticia + " INTEGER  NOT NULL," + NO_idSeccion
				+ " INTEGER NOT NULL," + NO_titulo + " TEXT," + NO_img_PQ
				+ " TEXT," + NO_img_GR + " TEXT," + NO_json + " TEXT,"
				+ NO_orden + " INTEGER, ");
		sql5.append(" PRIMARY KEY (" + NO_idNoticia + ", " + NO_idSeccion + ")");
		sql5.append(" ) ;");
		db.execSQL(sql5.toString());

	}

	/**
	 * Ignores oldVersion and newVersion: every table is dropped and onCreate rebuilds the schema
	 * empty. IF EXISTS keeps the drops from failing when a table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String sql = " DROP TABLE IF EXISTS " + TABLA_CONFIGURACION_GENERAL;
		db.execSQL(sql);

		sql = " DROP TABLE IF EXISTS " + TABLA_CONFIGURACION_PORTADA;
		db.execSQL(sql);

		sql = " DROP TABLE IF EXISTS " + TABLA_EDICIONES;
		db.execSQL(sql);

		sql = " DROP TABLE IF EXISTS " + TABLA_PORTALES;
		db.execSQL(sql);

		sql = " DROP TABLE IF EXISTS " + TABLA_SECCIONES;
		db.execSQL(sql);

		sql = " DROP TABLE IF EXISTS " + TABLA_NOTICIAS;
		db.execSQL(sql);

		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Borra todas las noticias cacheadas y guarda la primera noticia de cada
	 * página (portada y secciones)
	 */
	public String AddPrimeraNoticiaSecciones(String jsonNews) {

		// Obtenemos un módulo por cada página, es decir 
		// pondremos solo la primera noticia de cada página (Portada y secciones)
		int idseccionPortada = 0;
		// The parser receives 0 as the front-page section id. If it returns null, the method
		// returns null without opening the database.
		ArrayList<Noticias> listaNoticias = Noticias
				.parseaPrimeraNoticiaSeccionesDesdeJSON(jsonNews, idseccionPortada);

		if (listaNoticias != null) {
			SQLiteDatabase db = getWritableDatabase();
			int idnoticia;

			// Uso una transacción para las inserciones
			db.beginTransaction();
			// The delete of all news and every insert run inside one transaction. If anything
			// throws before setTransactionSuccessful, endTransaction rolls back and the previous
			// cache is kept intact.
			try {
				// Borro todas las anteriores
				db.delete(TABLA_NOTICIAS, "1", null);
				try {
					for (int i = 0; i < listaNoticias.size(); i++) {

						Noticias noticiaInsert = listaNoticias.get(i);
						idnoticia = noticiaInsert.getId_NoticiaMM();
						ContentValues values = new ContentValues();
						values.put(NO_idNoticia, idnoticia);
						values.put(NO_idSeccion, noticiaInsert.getIdSeccion());
						values.put(NO_titulo, noticiaInsert.getTitulo());
						values.put(NO_img_PQ, noticiaInsert.getImg_PREVIEW());
						values.put(NO_img_GR, noticiaInsert.getImg_GRANDE());
						values.put(NO_json, noticiaInsert.getDatosJson());
						values.put(NO_orden, noticiaInsert.getOrdenacion());
						// SQLiteDatabase.insert reports constraint failures by returning -1, not
						// by throwing. Any exception that does occur here is only logged, so one
						// bad row neither stops the loop nor rolls back the transaction.
						try {
							db.insert(TABLA_NOTICIAS, null, values);
						} catch (Exception e) {
							Log.w("AddPrimeraNoticiaSecciones", "insert(TABLA_NOTICIAS Exception:" + e.toString());
						}

					}
					// Reached only after the whole loop has finished. Only then does
					// endTransaction commit instead of rolling back.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				db.close();
				Log.w("AddPrimeraNoticiaSecciones", "Exception:" + e.toString());
				// Returning null tells the caller that the cache rewrite failed; the rollback has
				// already restored the old rows.
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		// On success the input JSON is handed back unchanged, so the caller can keep using it.
		return jsonNews;
	}


	/**
	 * Parses front-page items that each carry a news object, and caches each such news that is not
	 * stored yet. Despite its name it writes only to the news table, not to the front-page table.
	 * There is no transaction, so each insert commits on its own.
	 */
	public String AddConfiguracionPortadasConNoticias(String stringJson) {
		ArrayList<ConfiguracionPortadas> listaItemsPortada = ConfiguracionPortadas
				.parseaConfiguracionPortadaConNoticiaDesdeJSON(stringJson);

		if (listaItemsPortada != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				for (int i = 0; i < listaItemsPortada.size(); i++) {
					boolean bNoticiaYaExiste = false;

					// Vamos a extraer la noticia de cada ítem de la portada
					Noticias noticia = listaItemsPortada.get(i)
							.getNoticiaPortada();
					// Items whose news id or section id is 0 or negative are skipped without any
					// database work.
					if (noticia.getId_NoticiaMM() > 0
							&& noticia.getIdSeccion() > 0) {

						// The lookup uses idNoticia only. A news already cached under any section
						// counts as existing: if news 42 sits under section 3, an item with news
						// 42 for section 7 is not inserted.
						Cursor cursor = db.query(TABLA_NOTICIAS,
								arrayCamposNoticias, NO_idNoticia + "=?",
								new String[] { String.valueOf(noticia
										.getId_NoticiaMM()) }, null, null, null,
								null);
						if (cursor != null && !cursor.isClosed()) {
							if (cursor.moveToFirst()) {
								bNoticiaYaExiste = true;
							}
							cursor.close();
						}
						if (!bNoticiaYaExiste) {
							ContentValues values = new ContentValues();
							values.put(NO_idNoticia, noticia.getId_NoticiaMM());
							values.put(NO_idSeccion, noticia.getIdSeccion());
							values.put(NO_titulo, noticia.getTitulo());
							values.put(NO_img_PQ, noticia.getImg_PREVIEW());
							values.put(NO_img_GR, noticia.getImg_GRANDE());
							values.put(NO_json, noticia.getDatosJson());
							values.put(NO_orden, noticia.getOrdenacion());
							// The insert result is not checked. A failed insert leaves nothing
							// behind and the loop carries on.
							db.insert(TABLA_NOTICIAS, null, values);
						} else {
							Log.w("AddConfiguracionPortadasConNoticias",
									"bNoticiaYaExiste:" + noticia.getTitulo());

						}
					}
				}
			} catch (Exception e) {
				db.close();
				Log.w("AddConfiguracionPortadasConNoticias", "Exception:"+e.toString());
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Cachea la lista de noticias de una sección.
	 * Antes borramos la sección si existe.
	 */
	public String AddListaNoticiasCacheo(String jsonNews, int idSeccion) {
		// Replaces the cache of one section with the parsed list. Null from the parser means
		// nothing is changed and null is returned.
		ArrayList<Noticias> listaNoticias = Noticias.parseaListaNoticiaDesdeJSON(jsonNews, idSeccion);
		
		if (listaNoticias != null) {
			SQLiteDatabase db = getWritableDatabase();
			int idnoticia;
			// Clears this section first. The ids collected next therefore belong to news that
			// remain cached under other sections.
			db.delete(TABLA_NOTICIAS, NO_idSeccion + " = ?", new String[] { Integer.toString(idSeccion) });
			ArrayList<Integer> listaNoticiasCacheadas = null;
			// Obtengo todas las cacheadas
			Cursor cursor = db.query(BBDD_Manejador.TABLA_NOTICIAS,
					arrayCamposNoticias, null, null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				listaNoticiasCacheadas = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					listaNoticiasCacheadas.add(cursor.getInt(cursor
							.getColumnIndex(NO_idNoticia)));
				}
				cursor.close();
			}

			// Gate for the loop: once an insert returns -1, every later item is skipped. For items
			// A, B and C where B fails, only A is stored.
			long result = 0; // para poder controlar si ocurre algún problema al
								// insertar
			
				try {
					for (int i = 0; i < listaNoticias.size(); i++) {
						if (result > -1) {
							idnoticia = listaNoticias.get(i).getId_NoticiaMM();
							ContentValues values = new ContentValues();
							values.put(NO_idNoticia, idnoticia);
							// The section goes in as text. The INTEGER column affinity makes
							// SQLite store a text such as "7" as the number 7.
							values.put(NO_idSeccion, Integer.toString(idSeccion));
							values.put(NO_titulo, listaNoticias.get(i).getTitulo());
							values.put(NO_img_PQ, listaNoticias.get(i).getImg_PREVIEW());
							values.put(NO_img_GR, listaNoticias.get(i).getImg_GRANDE());
							values.put(NO_json, listaNoticias.get(i).getDatosJson());
							values.put(NO_orden, listaNoticias.get(i).getOrdenacion());
							// contains autoboxes the int and compares by value. A news cached
							// under another section is deleted first, so it moves here: news 42
							// under section 3, when section 7 is refreshed, becomes the row (42,
							// 7).
							if (listaNoticiasCacheadas.contains(idnoticia)) {
								db.delete(TABLA_NOTICIAS, NO_idNoticia + " = ?",new String[] { Integer.toString(idnoticia) });
							} 
							result = db.insert(TABLA_NOTICIAS, null, values);

						}
					}
				} catch (Exception e) {
					db.close();
					return null;
				} finally {
					db.close();
				}
		} else {
			return null;
		}
				
		return jsonNews;
	}

	/**
	 * Guarda las noticias devueltas por una búsqueda que no estén ya
	 * cacheadas
	 * 
	 */
	public String AddListaNoticiasBusquedas(String jsonNews) {
		// 0 is passed to the parser as the section id, but each row is stored with the section the
		// parsed item reports.
		int idseccionPortada = 0;
		ArrayList<Noticias> listaNoticias = Noticias.parseaListaNoticiaDesdeJSON(jsonNews,idseccionPortada);

		if (listaNoticias != null) {
			SQLiteDatabase db = getWritableDatabase();
			int idnoticia;
			
			/* Obtengo las noticias cacheadas, para insertar solo las que todavía no existen */
			ArrayList<Integer> listaNoticiasCacheadas = null;
			// Snapshot of every cached news id, taken once before the loop. An id added during the
			// loop is not in it, so a second copy of the same (idNoticia, idSeccion) pair returns
			// -1, and the gate then skips the remaining items.
			Cursor cursor = db.query(BBDD_Manejador.TABLA_NOTICIAS,
					arrayCamposNoticias, null, null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				listaNoticiasCacheadas = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					listaNoticiasCacheadas.add(cursor.getInt(cursor.getColumnIndex(NO_idNoticia)));
				}
				cursor.close();
			}
			long result = 0; // para poder controlar si ocurre algún problema al
								// insertar
			
				try {
					for (int i = 0; i < listaNoticias.size(); i++) {
						if (result > -1) {
							idnoticia = listaNoticias.get(i).getId_NoticiaMM();
							ContentValues values = new ContentValues();
							values.put(NO_idNoticia, idnoticia);
							values.put(NO_idSeccion,listaNoticias.get(i).getIdSeccion());
							values.put(NO_titulo, listaNoticias.get(i).getTitulo());
							values.put(NO_img_PQ, listaNoticias.get(i).getImg_PREVIEW());
							values.put(NO_img_GR, listaNoticias.get(i).getImg_GRANDE());
							values.put(NO_json, listaNoticias.get(i).getDatosJson());
							values.put(NO_orden, listaNoticias.get(i).getOrdenacion());
							
							 
							// Search results never overwrite a cached news. Only ids absent from
							// the snapshot are inserted, whatever their section.
							if (!listaNoticiasCacheadas.contains(idnoticia)) {
								result = db.insert(TABLA_NOTICIAS, null, values);
							}

						}
					}
				} catch (Exception e) {
					db.close();
					return null;
				} finally {
					db.close();
				}
		} else {
			return null;
		}
				
		return jsonNews;
	}
	
	/**
	 * Stores one news item parsed from its own JSON. The cached rows for that news id are replaced
	 * with a single row. Null from the parser returns null without opening the database.
	 */
	public String AddUnaNoticiaCacheo(String jsonNews,int idNoticia, int idseccion) {
		Noticias noticia = Noticias.parseaUnaNoticiaDesdeJSON(jsonNews);
		if (noticia != null) {
			SQLiteDatabase db = getWritableDatabase();
			// Removes the news id from every section before inserting. This delete sits outside
			// the try, so an exception from it reaches the caller instead of returning null.
			db.delete(TABLA_NOTICIAS, NO_idNoticia + " = ?", new String[] { Integer.toString(noticia.getId_NoticiaMM()) });
				try {
					ContentValues values = new ContentValues();
					values.put(NO_idNoticia, noticia.getId_NoticiaMM());
					 values.put(NO_titulo, noticia.getTitulo());
					 values.put(NO_img_PQ, noticia.getImg_PREVIEW());
					 values.put(NO_img_GR, noticia.getImg_GRANDE());
					 values.put(NO_json, noticia.getDatosJson());
					 values.put(NO_orden, noticia.getOrdenacion());

					 // The parsed section wins when it is positive; otherwise the idseccion
					 // argument is used. A parsed section of 0 with idseccion 12 is stored as 12.
					 if (noticia.getIdSeccion() > 0) {
						 values.put(NO_idSeccion, noticia.getIdSeccion());
					} else {
						values.put(NO_idSeccion, idseccion);
					}
				
					// The insert result is not checked, so the JSON is returned even if the row
					// was not written.
					db.insert(TABLA_NOTICIAS, null, values);
				} catch (Exception e) {
					db.close();
					Log.w("AddUnaNoticiaCacheo ERROR ",e.toString());
					return null;
				} finally {
					db.close();
				}
		} else {
			return null;
		}

		return jsonNews;
	}

	/**
	 * Inserts one news row exactly as given. A duplicate (idNoticia, idSeccion) makes insert
	 * return -1, and every exception is swallowed, so the caller gets no signal either way.
	 */
	public  void addNoticia(Noticias noticia) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(NO_idNoticia, noticia.getId_NoticiaMM());
		values.put(NO_idSeccion, noticia.getIdSeccion());
		values.put(NO_titulo, noticia.getTitulo());
		values.put(NO_img_PQ, noticia.getImg_PREVIEW());
		values.put(NO_img_GR, noticia.getImg_GRANDE());
		values.put(NO_json, noticia.getDatosJson());
		values.put(NO_orden, noticia.getOrdenacion());

		try {
			db.insert(TABLA_NOTICIAS, null, values);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * Saco las noticias cacheadas de una sección ordenadas por su orden.
	 * Si iNumNoticias es 0 se usa 999 como tope.
	 */
	public ArrayList<Noticias> dameNoticiasCacheadasBySeccion(String idSeccion, int iNumNoticias) {
		// The section id is bound as a string to the "?" placeholder. Results are sorted by orden
		// ascending.
		SQLiteDatabase db = null;
		Noticias noticia;
		ArrayList<Noticias> listaNoticias = null;
		Cursor cursor = null;

		try {
			int iContaNoticias = 0;
			if (iNumNoticias == 0) {
				iNumNoticias = 999;
			}
			
			db = instancia_BBDD.getReadableDatabase();
			// No LIMIT is given to SQLite. Every matching row is read and the cap is applied in
			// the loop below.
			cursor = db.query(BBDD_Manejador.TABLA_NOTICIAS,
					arrayCamposNoticias, NO_idSeccion + "=?",
					new String[] { idSeccion }, null, null, NO_orden, null);
			if (cursor != null && !cursor.isClosed()) {
				// An existing cursor always yields a non-null list, empty when the section has no
				// news. The result is null only if an exception happens before this line.
				listaNoticias = new ArrayList<Noticias>();
				while (cursor.moveToNext()) {
					// At most iNumNoticias rows are returned. Example: 10 gives at most 10 rows;
					// 0 becomes 999.
					if (iContaNoticias <  iNumNoticias) {
						noticia = new Noticias();
						noticia.setIdSeccion(cursor.getInt(cursor.getColumnIndex(NO_idSeccion)));
						noticia.setId_NoticiaMM(cursor.getInt(cursor.getColumnIndex(NO_idNoticia)));
						noticia.setTitulo(cursor.getString(cursor.getColumnIndex(NO_titulo)));
						noticia.setOrdenacion(cursor.getInt(cursor.getColumnIndex(NO_orden)));
						noticia.setDatosJson(cursor.getString(cursor.getColumnIndex(NO_json)));
						noticia.setImg_PREVIEW(cursor.getString(cursor.getColumnIndex(NO_img_PQ)));
						noticia.setImg_GRANDE(cursor.getString(cursor.getColumnIndex(NO_img_GR)));
						listaNoticias.add(noticia);
						iContaNoticias++;
					}
				}
			}
		} catch (Exception ex) {
			// Errors are logged and whatever list exists is returned: null, partial or complete.
			String sMsg = ex.getMessage();
			Log.e("**** dameNoticiasCacheadasBySeccion:", "Error Sqlite:" + sMsg,ex);
		} finally {
			// The cursor and the database are closed even when reading fails, so nothing stays
			// open after the method returns.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaNoticias;
	}

	/**
	 * Saco TODAS las noticias cacheadas
	 */
	public ArrayList<Noticias> dameNoticiasCacheadas() {

		SQLiteDatabase db = null;
		Noticias noticia;
		ArrayList<Noticias> listaNoticias = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_NOTICIAS,
					arrayCamposNoticias, null, null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				listaNoticias = new ArrayList<Noticias>();
				while (cursor.moveToNext()) {
					noticia = new Noticias();
					noticia.setIdSeccion(cursor.getInt(cursor
							.getColumnIndex(NO_idSeccion)));
					noticia.setId_NoticiaMM(cursor.getInt(cursor
							.getColumnIndex(NO_idNoticia)));
					noticia.setTitulo(cursor.getString(cursor
							.getColumnIndex(NO_titulo)));
					noticia.setOrdenacion(cursor.getInt(cursor
							.getColumnIndex(NO_orden)));
					noticia.setDatosJson(cursor.getString(cursor
							.getColumnIndex(NO_json)));
					listaNoticias.add(noticia);
				}
			}
		} catch (Exception e) {
			Log.e("**** dameNoticiasCacheadas:", "Error Sqlite:" + e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaNoticias;
	}

	/**
	 * Saco todas las noticias cacheadas ordenadas por sección
	 */
	public ArrayList<Noticias> dameNoticiasCacheadasOrdenadasPorSeccion() {

		SQLiteDatabase db = null;
		Noticias noticia;
		ArrayList<Noticias> listaNoticias = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_NOTICIAS,
					arrayCamposNoticias, null, null, null, null, NO_idSeccion,
					null);
			if (cursor != null && !cursor.isClosed()) {
				listaNoticias = new ArrayList<Noticias>();
				while (cursor.moveToNext()) {
					noticia = new Noticias();
					noticia.setIdSeccion(cursor.getInt(cursor
							.getColumnIndex(NO_idSeccion)));
					noticia.setId_NoticiaMM(cursor.getInt(cursor
							.getColumnIndex(NO_idNoticia)));
					noticia.setTitulo(cursor.getString(cursor
							.getColumnIndex(NO_titulo)));
					noticia.setOrdenacion(cursor.getInt(cursor
							.getColumnIndex(NO_orden)));
					noticia.setDatosJson(cursor.getString(cursor
							.getColumnIndex(NO_json)));
					listaNoticias.add(noticia);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaNoticias;
	}

	/**
	 * Obtiene el detalle de la noticia para mostrar
	 * 
	 * @param idNoticia
	 *            id de la noticia cacheada
	 */
	public Noticias dameDetalleNoticiaCacheada(String idNoticia) {

		SQLiteDatabase db = null;
		Noticias noticia = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(TABLA_NOTICIAS, arrayCamposNoticias, NO_idNoticia
					+ "=?", new String[] { idNoticia }, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					noticia = Noticias
							.parseaUnaNoticiaDesdeJSON(cursor.getString(cursor
									.getColumnIndex(NO_json)));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return noticia;

	}

	/**
	 * Borro la noticia
	 * 
	 * @param idnoticia
	 */
	public void deleteNoticia(int idnoticia) {
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		try {
			db.delete(BBDD_Manejador.TABLA_NOTICIAS, NO_idNoticia + " = ?",
					new String[] { Integer.toString(idnoticia) });
		} catch (Exception e) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Borro las noticias mediante un array
	 * 
	 * @param arrayIdnoticias
	 */
	public void deleteNoticiasArray(String[] arrayIdnoticias) {
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		try {
			String whereClause = NO_idNoticia + " = ?";
			// Un marcador por cada id del array
			if (arrayIdnoticias != null && arrayIdnoticias.length > 1) {
				StringBuilder marcadores = new StringBuilder("?");
				for (int i = 1; i < arrayIdnoticias.length; i++) {
					marcadores.append(",?");
				}
				whereClause = NO_idNoticia + " IN (" + marcadores + ")";
			}
			db.delete(BBDD_Manejador.TABLA_NOTICIAS, whereClause,
					arrayIdnoticias);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * CONFIGURACION GENERAL *
	 */
	public ConfiguracionGeneral dameConfiguracionCacheada() {
		SQLiteDatabase db = null;
		ConfiguracionGeneral configuracionGral = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_CONFIGURACION_GENERAL,
					arrayCamposConfGeneral, null, null, null, null, null, null);

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					configuracionGral = new ConfiguracionGeneral();
					configuracionGral.setIdEdicionActiva(cursor.getInt(cursor
							.getColumnIndex(CG_idEdicionActiva)));
					configuracionGral.setTamañoLetra(cursor.getInt(cursor
							.getColumnIndex(CG_tamañoLetra)));
					if (cursor.getInt(cursor.getColumnIndex(CG_alertas)) == 1) {
						configuracionGral.setAlertas(true);
					} else {
						configuracionGral.setAlertas(false);
					}
				}
			}

		} catch (Exception e) {
			Log.e("dameConfiguracionCacheada()", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return configuracionGral;
	}

	/**
	 * Returns 2 when there is no settings row or the query fails; otherwise the stored size.
	 */
	public int dameTamañoLetraConfiguracionCacheada() {
		SQLiteDatabase db = null;
		int tamaño = 2;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_CONFIGURACION_GENERAL,
					new String[] { CG_tamañoLetra }, null, null, null, null,
					null, null);

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					tamaño = cursor.getInt(cursor.getColumnIndex(CG_tamañoLetra));
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return tamaño;
	}

	/**
	 * Parses the settings, saves them to preferences, then rewrites the single row of the settings
	 * table. Returns the JSON on success, or null if parsing or the insert fails.
	 */
	public String AddConfiguracion(String stringJson) {

		ConfiguracionGeneral configuracionGral = ConfiguracionGeneral
				.parseaConfiguracionDesdeJSON(stringJson);

		// Guardamos la configuración General en Preferences
		ConfiguracionGeneral.Guardar_ConfiguracionGeneral_en_Preferences(
				miContexto, configuracionGral);

		if (configuracionGral != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Deleting every row before the insert keeps a single settings row. There is no
				// transaction, so if the insert then fails the table is left empty and null is
				// returned.
				db.delete(TABLA_CONFIGURACION_GENERAL, null, null);
				ContentValues values = new ContentValues();
				values.put(CG_idEdicionActiva,
						configuracionGral.getIdEdicionActiva());
				values.put(CG_tamañoLetra, configuracionGral.getTamañoLetra());
				// A Boolean in ContentValues is stored as 1 or 0, which matches the == 1 check in
				// dameConfiguracionCacheada.
				values.put(CG_alertas, configuracionGral.isAlertas());
				long result = db.insert(TABLA_CONFIGURACION_GENERAL, null,	values);
				// insert returns -1 on failure. The finally block still closes the database before
				// null is returned.
				if (result < 0) {
					return null;
				}
			} catch (Exception e) {
				Log.w("Tamaño de Letra instalando", e.toString());
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}

		return stringJson;
	}

	/**
	 * Actualiza el tamaño de letra de la configuración general
	 * 
	 * @param sizeLetra
	 * @return filas actualizadas o -1 si hay error
	 */
	public int updateSizeLetra(int sizeLetra) {
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		int result;
		ContentValues values = new ContentValues();
		values.put(CG_tamañoLetra, sizeLetra);
		try {
			result = db.update(TABLA_CONFIGURACION_GENERAL, values, null, null);
		} catch (Exception e) {
			return -1;
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Same single-row update as updateSizeLetra. Readers treat only 1 as enabled, so callers
	 * should pass 1 or 0.
	 */
	public int updateAlertasSqLite(int ialerta) {
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		int result;
		ContentValues values = new ContentValues();
		values.put(CG_alertas, ialerta);
		try {
			result = db.update(TABLA_CONFIGURACION_GENERAL, values, null, null);
		} catch (Exception e) {
			return -1;
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Pone la Edición Activa (id Edicion)
	 * 
	 * @param idEdicion
	 * @return filas actualizadas o -1 si hay error
	 */
	public int updateEdicionActiva(int idEdicion) {
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		int result;
		ContentValues values = new ContentValues();
		values.put(CG_idEdicionActiva, idEdicion);
		try {
			result = db.update(TABLA_CONFIGURACION_GENERAL, values, null, null);
		} catch (Exception e) {
			return -1;
		} finally {
			db.close();
		}
		return result;
	}

	// **********************************************//
	// * CONFIGURACION DE PORTADA DE MI EFE *//
	// Podemos crear las secciones internas; Búsquedas
	// Por ello hay ids de secciones superiores a 1000
	//
	// **********************************************//

	public String AddConfiguracionPortadas(String stringJson, int idEdicion) {

		if (idEdicion <= 0) {
			return null;
		}

		ArrayList<ConfiguracionPortadas> listaItemsPortada;

		listaItemsPortada = ConfiguracionPortadas
				.parseaConfiguracionPortadaDesdeJSON(stringJson, idEdicion);

		if (listaItemsPortada != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Primero borro los que existan de esta edición
				db.delete(TABLA_CONFIGURACION_PORTADA, CP_idEdicion + " = ?", new String[] { String.valueOf(idEdicion) });
				// Ahora los inserto (actualizo) todos
				for (int i = 0; i < listaItemsPortada.size(); i++) {
					ContentValues values = new ContentValues();
					// Values come from each parsed item. The delete above cleared only rows of the
					// idEdicion argument, so items carrying another edition may collide with rows
					// still stored.
					values.put(CP_idSeccion, listaItemsPortada.get(i)
							.getIdSeccion());
					values.put(CP_idEdicion, listaItemsPortada.get(i)
							.getIdEdicion());
					values.put(CP_orden, listaItemsPortada.get(i).getOrden());
					values.put(CP_busqueda, listaItemsPortada.get(i)
							.getBusqueda());
					values.put(CP_tituloBusqueda, listaItemsPortada.get(i)
							.getTituloBusqueda());

					// The key is (idSeccion, idEdicion), so a pair already stored or repeated in the
					// JSON fails to insert and is skipped without an error.
					db.insert(TABLA_CONFIGURACION_PORTADA, null, values);
				}

			} catch (Exception e) {
				Log.e("AddConfiguracionPortadas",e.toString());
				db.close();
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Adds a saved search as a front-page entry under edition 0. Its id is the highest idSeccion
	 * in the table plus 1000, and its orden is the highest edition-0 orden plus 5. With a highest
	 * id of 57 and no edition-0 rows, the entry gets id 1057 and orden 5.
	 */
	public boolean AddBusquedaPortada(String textoBuqueda, String tituloBusqueda) {
		boolean bresultado = false;
		SQLiteDatabase db = null;
		int ultimoIdSeccion = 0;
		int orden = 0;

		// A null search text returns false without opening the database.
		if (textoBuqueda != null) {
			db = getWritableDatabase();
			try {
				// Obtengo el último id de seccion
				ultimoIdSeccion = dameUltimoID__TABLA_CONFIGURACION_PORTADA(db);
				// An empty front-page table gives 0 here, so no search can be added until at least
				// one entry exists.
				if (ultimoIdSeccion > 0) {
					ultimoIdSeccion = ultimoIdSeccion + 1000;
					orden = dameUltimoOrdenConfiguracionPortadas(db, 0);
					orden = orden + 5;
					ContentValues values = new ContentValues();
					values.put(CP_idSeccion, ultimoIdSeccion);
					values.put(CP_idEdicion, 0);
					values.put(CP_orden, orden);
					values.put(CP_busqueda, textoBuqueda);
					values.put(CP_tituloBusqueda, tituloBusqueda);
					// The table has a composite key, so insert returns a separate positive rowid
					// on success and -1 on failure.
					if (db.insert(TABLA_CONFIGURACION_PORTADA, null, values) > 0) {
						bresultado = true;
					} else {
						bresultado = false;
					}

				} else {
					bresultado = false;
				}
			} catch (Exception e) {
				db.close();
				bresultado = false;

			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return bresultado;
	}

	/**
	 * The int edition is concatenated into the SQL, so only digits reach the query. Search
	 * entries, stored under edition 0, appear only when 0 is requested. Rows come back sorted by
	 * orden.
	 */
	public  ArrayList<ConfiguracionPortadas> dameConfiguracionPortada_MiEFE_Cacheada(int idEdicion) {
		SQLiteDatabase db = null;
		ArrayList<ConfiguracionPortadas> listaItemsPortada = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();

			// SELECT * returns every column; values are still read by name below.
			String MY_QUERY = "SELECT * FROM " + TABLA_CONFIGURACION_PORTADA
					+ " WHERE " + CP_idEdicion + "="
					+ String.valueOf(idEdicion) + " ORDER BY " + CP_orden;
			cursor = db.rawQuery(MY_QUERY, null);

			if (cursor != null && !cursor.isClosed()) {
				listaItemsPortada = new ArrayList<ConfiguracionPortadas>();
				while (cursor.moveToNext()) {
					ConfiguracionPortadas conf = new ConfiguracionPortadas();
					conf.setIdSeccion(cursor.getInt(cursor
							.getColumnIndex(CP_idSeccion)));
					conf.setOrden(cursor.getInt(cursor.getColumnIndex(CP_orden)));
					conf.setTituloBusqueda(cursor.getString(cursor
							.getColumnIndex(CP_tituloBusqueda)));
					conf.setBusqueda(cursor.getString(cursor
							.getColumnIndex(CP_busqueda)));
					conf.setIdEdicion(cursor.getInt(cursor
							.getColumnIndex(CP_idEdicion)));
					listaItemsPortada.add(conf);
				}
			}
		} catch (Exception e) {
			Log.e("ERROR dameConfiguracionPortada_MiEFE_Cacheada",e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaItemsPortada;
	}

	/**
	 * Same mapping as the overload above, but over every edition, search entries included, sorted
	 * by orden. Exceptions are swallowed and null or a partial list is returned.
	 */
	public ArrayList<ConfiguracionPortadas> dameConfiguracionPortada_MiEFE_Cacheada() {
		SQLiteDatabase db = null;
		ArrayList<ConfiguracionPortadas> listaItemsPortada = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();

			String MY_QUERY = "SELECT * FROM " + TABLA_CONFIGURACION_PORTADA
					+ " ORDER BY " + CP_orden;
			cursor = db.rawQuery(MY_QUERY, null);

			if (cursor != null && !cursor.isClosed()) {
				listaItemsPortada = new ArrayList<ConfiguracionPortadas>();
				while (cursor.moveToNext()) {
					ConfiguracionPortadas conf = new ConfiguracionPortadas();
					conf.setIdSeccion(cursor.getInt(cursor
							.getColumnIndex(CP_idSeccion)));
					conf.setOrden(cursor.getInt(cursor.getColumnIndex(CP_orden)));
					conf.setTituloBusqueda(cursor.getString(cursor
							.getColumnIndex(CP_tituloBusqueda)));
					conf.setBusqueda(cursor.getString(cursor
							.getColumnIndex(CP_busqueda)));
					conf.setIdEdicion(cursor.getInt(cursor
							.getColumnIndex(CP_idEdicion)));
					listaItemsPortada.add(conf);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaItemsPortada;
	}

	/**
	 * Se añadirá la sección del usuario en la base de datos
	 * 
	 * @param itemPortada
	 *            ítem que ha marcado el usuario
	 * @return true si se ha insertado o ya estaba en portada
	 */
	public boolean AddNuevaSeccionMIEfe(ConfiguracionPortadas itemPortada) {
		boolean bresultado;
		SQLiteDatabase db;
		Cursor cursor = null;

		if (itemPortada != null) {
			db = getWritableDatabase();
			try {

				// Verificar si existe el registro a guardar
				boolean bYaEstaEnPortada = false;

				// Reads the whole table and compares ids in Java. The edition is ignored, so a
				// section stored under another edition already counts as present.
				cursor = db.query(TABLA_CONFIGURACION_PORTADA,
						arrayCamposPortada, null, null, null, null, null, null);
				if (cursor != null && !cursor.isClosed()) {
					while (cursor.moveToNext()) {
						if (cursor.getInt(cursor.getColumnIndex(CP_idSeccion)) == itemPortada
								.getIdSeccion()) {
							bYaEstaEnPortada = true;
						}
					}
				}

				if (!bYaEstaEnPortada) {
					// Sacamos el último orden
					int orden = dameUltimoOrdenConfiguracionPortadas(db,
							itemPortada.getIdEdicion());
					orden += 5;

					ContentValues values = new ContentValues();
					values.put(CP_idSeccion, itemPortada.getIdSeccion());
					values.put(CP_idEdicion, itemPortada.getIdEdicion());
					values.put(CP_orden, orden);
					// Empty search text keeps this entry out of dameBusquedasCacheadas, which
					// selects rows whose busqueda differs from the empty string.
					values.put(CP_busqueda, "");
					values.put(CP_tituloBusqueda, "");
					long result = db.insert(TABLA_CONFIGURACION_PORTADA, null, values);

					if (result > 0) {
						bresultado = true;
					} else {
						bresultado = false;
					}
				} else { // no ha fallado porque ya existe en portada
					bresultado = true;
				}
			} catch (Exception e) {
				bresultado = false;
			} finally {
				// The database is closed before the cursor. The cursor is only reachable when the
				// query ran, and a null itemPortada never opens the database.
				db.close();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			bresultado = false;
		}
		return bresultado;
	}

	/**
	 * UPDATE orden de sección MI EFE
	 * 
	 * @param idSeccion
	 *            id de la sección para saber cuál voy a hacer el UPDATE
	 * @param orden
	 *            nuevo orden
	 * @return true si se ha actualizado alguna fila
	 */
	public boolean UpdateOrdenSeccionMIEfe(int idSeccion, int orden) {
		boolean bresultado;
		SQLiteDatabase db;

		if (idSeccion > 0) {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CP_orden, orden);
			try {
				int result = db.update(TABLA_CONFIGURACION_PORTADA, values,
						CP_idSeccion + " = ?",
						new String[] { Integer.toString(idSeccion) });
				if (result > 0) {
					bresultado = true;
				} else {
					bresultado = false;
				}
			} catch (Exception e) {
				bresultado = false;
			} finally {
				db.close();
			}
		} else {
			bresultado = false;
		}
		return bresultado;
	}

	/**
	 * 
	 * @param idSeccion
	 *            idSeccion a borrar
	 * @return true si se ha borrado alguna fila
	 */
	public boolean DeleteSeccionMIEfe(int idSeccion) {
		boolean bresultado;
		SQLiteDatabase db;

		if (idSeccion > 0) {
			db = getWritableDatabase();
			try {
				int result = db.delete(TABLA_CONFIGURACION_PORTADA,
						CP_idSeccion + " = ?",
						new String[] { Integer.toString(idSeccion) });
				if (result > 0) {
					bresultado = true;
				} else {
					bresultado = false;
				}
			} catch (Exception e) {
				bresultado = false;
			} finally {
				db.close();
			}
		} else {
			bresultado = false;
		}
		return bresultado;
	}

	// **********************************************//
	// * EDICIONES EFE *//
	// **********************************************//
	/**
	 * Añadimos las ediciones a la base de datos
	 * 
	 * @param stringJson
	 * @return el json recibido o null si hay error
	 */
	public String AddEdiciones(String stringJson) {
		ArrayList<Ediciones> listaEdiciones = Ediciones
				.parseaEdicionesDesdeJSON(stringJson);
		if (listaEdiciones != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Primero borro todos los que existan
				db.delete(TABLA_EDICIONES, null, null);

				// Ahora los inserto (actualizo) todos
				for (int i = 0; i < listaEdiciones.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(ED_idEdicion, listaEdiciones.get(i)
							.getId_Edicion());
					values.put(ED_edicion, listaEdiciones.get(i)
							.getNombreEdicion());
					db.insert(TABLA_EDICIONES, null, values);
				}
			} catch (Exception e) {
				db.close();
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Obtenemos las ediciones de la base de datos
	 * 
	 * @return lista de ediciones
	 */
	public ArrayList<Ediciones> dameEdicionesCacheadas() {
		ArrayList<Ediciones> listaEdiciones = new ArrayList<Ediciones>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Ediciones edicion;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_EDICIONES,
					arrayCamposEdiciones, null, null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					edicion = new Ediciones();
					edicion.setId_Edicion(cursor.getInt(cursor
							.getColumnIndex(ED_idEdicion)));
					edicion.setNombreEdicion(cursor.getString(cursor
							.getColumnIndex(ED_edicion)));
					listaEdiciones.add(edicion);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaEdiciones;
	}

	/**
	 * Borra todos los portales y guarda los de la edición indicada.
	 * 
	 * @param stringJson
	 * @param idEdicion
	 * @return el json recibido o null si hay error
	 */
	public String AddPortalesByEdicion(String stringJson, int idEdicion) {

		if (idEdicion <= 0) {
			return null;
		}

		ArrayList<Portales> listaPortales;

		listaPortales = Portales
				.parseaPortalesDesdeJSON(stringJson, idEdicion);

		if (listaPortales != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Primero borro todos los que existan
				db.delete(TABLA_PORTALES, null, null);
				long result = 0; // para poder controlar si ocurre algún
									// problema al insertar
				

				for (int i = 0; i < listaPortales.size(); i++) {
					// Once an insert returns -1, later portals are skipped. An exception inside
					// insert is logged and leaves result at its previous value, so the loop
					// continues.
					if (result > -1) {
						if (listaPortales.get(i).getIdEdicion() == idEdicion) {
							ContentValues values = new ContentValues();
							values.put(PO_id_Portal, listaPortales.get(i).getId_Portal());
							values.put(PO_idEdicion, listaPortales.get(i).getIdEdicion());
							values.put(PO_color, listaPortales.get(i).getColorPortal());
							values.put(PO_logo, listaPortales.get(i).getLogoPortal());
							values.put(PO_navegacionHorizontal, listaPortales.get(i).getNavegacionHorizontal());
							values.put(PO_nombrePortal, listaPortales.get(i).getNombrePortal());
							try {
								result = db.insert(TABLA_PORTALES, null, values);
							} catch (Exception e) {
								Log.w("TABLA_PORTALES insert", e.toString());
							}
						}
					}

				}
			} catch (Exception e) {
				db.close();
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Borra todos los portales y guarda todos los recibidos
	 * 
	 * @param stringJson
	 * @return el json recibido o null si hay error
	 */
	public String AddPortalesTodos(String stringJson) {

		ArrayList<Portales> listaPortales;

		listaPortales = Portales.parseaPortalesDesdeJSON_TODOS(stringJson);

		if (listaPortales != null) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Primero borro todos los que existan
				db.delete(TABLA_PORTALES, null, null);

				// Para poder controlar si ocurre algún problema al insertar
				long result = 0;
				for (int i = 0; i < listaPortales.size(); i++) {
					if (result > -1) {
						ContentValues values = new ContentValues();
						values.put(PO_id_Portal, listaPortales.get(i).getId_Portal());
						values.put(PO_idEdicion, listaPortales.get(i).getIdEdicion());
						values.put(PO_color, listaPortales.get(i).getColorPortal());
						values.put(PO_logo, listaPortales.get(i).getLogoPortal());
						values.put(PO_navegacionHorizontal, listaPortales.get(i).getNavegacionHorizontal());
						values.put(PO_nombrePortal, listaPortales.get(i).getNombrePortal());

						try {
							result = db.insert(TABLA_PORTALES, null, values);
							// Logs each portal name with a tag that tells whether its insert
							// succeeded.
							if (result > -1) {
								Log.w("insert(TABLA_PORTALES 1",listaPortales.get(i).getNombrePortal());
							}else{
								Log.w("insert(TABLA_PORTALES -1",listaPortales.get(i).getNombrePortal());
							}
						} catch (Exception e) {
							Log.w("TABLA_PORTALES insert", e.toString());
						}
					}

				}
			} catch (Exception e) {
				db.close();
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Obtenemos el portal a través del id
	 * 
	 * @param idPortal
	 * @return el portal o null si no existe
	 */
	public Portales damePortal(int idPortal) {
		SQLiteDatabase db = null;
		Portales portal = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();

			String MY_QUERY = "SELECT * FROM " + BBDD_Manejador.TABLA_PORTALES
					+ " WHERE " + BBDD_Manejador.PO_id_Portal + "=?";
			cursor = db.rawQuery(MY_QUERY, new String[] { String
					.valueOf(idPortal) });

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					portal = new Portales();
					portal.setId_Portal(cursor.getInt(cursor
							.getColumnIndex(PO_id_Portal)));
					portal.setIdEdicion(cursor.getInt(cursor
							.getColumnIndex(PO_idEdicion)));
					portal.setNombrePortal(cursor.getString(cursor
							.getColumnIndex(PO_nombrePortal)));
					portal.setColorPortal(cursor.getString(cursor
							.getColumnIndex(PO_color)));
					portal.setLogoPortal(cursor.getString(cursor
							.getColumnIndex(PO_logo)));
					if (cursor.getInt(cursor
							.getColumnIndex(PO_navegacionHorizontal)) == 1) {
						portal.setNavegacionHorizontal(true);
					} else {
						portal.setNavegacionHorizontal(false);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return portal;
	}

	/**
	 * Obtenemos los portales de su edicion
	 * 
	 * @param idEdicion
	 * @param bSoloActivosEnNavegacion
	 *            si viene activado solo devuelve los que deben estar visibles
	 *            con el flag
	 * @param bSoloPortalesEFE
	 *            solo portales que pertenecen a EFE, es decir los que tengan un
	 *            id_Portal inferiores a 9000
	 * @return lista de portales
	 */
	public ArrayList<Portales> damePortalesCacheadosByEdicion(int idEdicion,
			boolean bSoloActivosEnNavegacion, boolean bSoloPortalesEFE) {
		ArrayList<Portales> listaPortales = new ArrayList<Portales>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Portales portal;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_PORTALES,
					arrayCamposPortales, PO_idEdicion + "=?",
					new String[] { Integer.toString(idEdicion) }, null, null,
					null, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					int idPortal = cursor.getInt(cursor
							.getColumnIndex(PO_id_Portal));
					// && binds tighter than ||, so this reads (only-active AND flag == 1) OR NOT
					// only-active. With bSoloActivosEnNavegacion true, a portal whose flag is 0 is
					// skipped; with it false, every portal passes.
					if ((bSoloActivosEnNavegacion
							&& (cursor.getInt(cursor
									.getColumnIndex(PO_navegacionHorizontal)) == 1) || !bSoloActivosEnNavegacion)) {
						// no visualizo los portales externos
						if ((bSoloPortalesEFE && (cursor.getInt(cursor
								.getColumnIndex(PO_id_Portal)) < 9000))
								|| (!bSoloPortalesEFE)) {
							portal = new Portales();
							portal.setId_Portal(idPortal);
							portal.setIdEdicion(cursor.getInt(cursor
									.getColumnIndex(PO_idEdicion)));
							portal.setColorPortal(cursor.getString(cursor
									.getColumnIndex(PO_color)));
							portal.setLogoPortal(cursor.getString(cursor
									.getColumnIndex(PO_logo)));
							portal.setNombrePortal(cursor.getString(cursor
									.getColumnIndex(PO_nombrePortal)));
							if (cursor.getInt(cursor
									.getColumnIndex(PO_navegacionHorizontal)) == 1) {
								portal.setNavegacionHorizontal(true);
							} else {
								portal.setNavegacionHorizontal(false);
							}
							listaPortales.add(portal);
						}
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaPortales;
	}

	/**
	 * Obtenemos TODOS los portales con sus ediciones
	 * 
	 * @return lista de portales
	 */
	public ArrayList<Portales> damePortalesCacheadosTODOS() {
		ArrayList<Portales> listaPortales = new ArrayList<Portales>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Portales portal;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_PORTALES,
					arrayCamposPortales, null,
					null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					int idPortal = cursor.getInt(cursor
							.getColumnIndex(PO_id_Portal));
						portal = new Portales();
						portal.setId_Portal(idPortal);
						portal.setIdEdicion(cursor.getInt(cursor
								.getColumnIndex(PO_idEdicion)));
						portal.setColorPortal(cursor.getString(cursor
								.getColumnIndex(PO_color)));
						portal.setLogoPortal(cursor.getString(cursor
								.getColumnIndex(PO_logo)));
						portal.setNombrePortal(cursor.getString(cursor
								.getColumnIndex(PO_nombrePortal)));
						if (cursor.getInt(cursor
								.getColumnIndex(PO_navegacionHorizontal)) == 1) {
							portal.setNavegacionHorizontal(true);
						} else {
							portal.setNavegacionHorizontal(false);
						}
						listaPortales.add(portal);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaPortales;
	}	
	
	/**
	 * updateVisualizacionPortalesEnNavegacion oculta o muestra el portal en la
	 * navegacion horizontal
	 * 
	 * @param idPortal
	 *            el id que queremos modificar
	 * @param IdEdicionActiva
	 *            
	 * @param bMostrarPortalNavegacion
	 *            true para mostralo o false para ocultarlo
	 * @return filas actualizadas o -1 si hay error
	 */
	public int updateVisualizacionPortalesEnNavegacion(int idPortal,
			int IdEdicionActiva, boolean bMostrarPortalNavegacion) {
		String[] whereArgs;
		SQLiteDatabase db = instancia_BBDD.getWritableDatabase();
		int result;
		ContentValues values = new ContentValues();
		// The Boolean is stored as 1 or 0, which matches how every portal reader decodes this
		// column.
		values.put(PO_navegacionHorizontal, bMostrarPortalNavegacion);
		// The portal id is bound through "?", while the int edition is concatenated into the
		// clause.
		String whereClause = PO_id_Portal + "=? AND " + PO_idEdicion + " ="
				+ String.valueOf(IdEdicionActiva);
		whereArgs = new String[] { String.valueOf(idPortal) };

		try {
			result = db.update(TABLA_PORTALES, values, whereClause, whereArgs);
			// finally closes the database before this value is returned. After an exception the
			// code falls through to -1.
			return result;
		} catch (Exception e) {
			Log.w("updateVisualizacionPortalesEnNavegacion",e.toString());
		} finally {
			db.close();
		}
		return -1;
	}

	/**
	 * Replaces all sections without a transaction. An empty or null parse returns null without
	 * touching the table; a repeated section id fails its insert silently.
	 */
	public String AddSeccionesTodasOld(String stringJson) {
		ArrayList<Secciones> listaSecciones = Secciones
				.parseaSeccionesDesdeJSON(stringJson);
		if (listaSecciones != null && listaSecciones.size() > 0) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// borro todas las anteriores
				db.delete(TABLA_SECCIONES, null, null);
				for (int i = 0; i < listaSecciones.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(SE_idSeccion, listaSecciones.get(i)
							.getId_Seccion());
					values.put(SE_idPortal, listaSecciones.get(i).getIdPortal());
					values.put(SE_orden, listaSecciones.get(i).getOrden());
					values.put(SE_seccion, listaSecciones.get(i)
							.getNombreSeccion());
					values.put(SE_buzon, listaSecciones.get(i).getBuzon());
					db.insert(TABLA_SECCIONES, null, values);
				}

			} catch (Exception e) {
				Log.w("AddSeccionesTodas error ",e.toString());
				db.close();
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}
	/**
	 * Añadir secciones
	 * @param stringJson
	 * @return el json recibido o null si hay error
	 */
	public String AddSeccionesTodas(String stringJson) {
		ArrayList<Secciones> listaSecciones = Secciones.parseaSeccionesDesdeJSON(stringJson);
		if (listaSecciones != null && listaSecciones.size() > 0) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				// borro todas las anteriores
				db.delete(TABLA_SECCIONES, null, null);
				try {
					for (int i = 0; i < listaSecciones.size(); i++) {
						ContentValues values = new ContentValues();
						values.put(SE_idSeccion, listaSecciones.get(i).getId_Seccion());
						values.put(SE_idPortal, listaSecciones.get(i).getIdPortal());
						values.put(SE_orden, listaSecciones.get(i).getOrden());
						values.put(SE_seccion, listaSecciones.get(i).getNombreSeccion());
						values.put(SE_buzon, listaSecciones.get(i).getBuzon());
						// Per-row exceptions are swallowed here, so a failing section neither
						// stops the loop nor rolls back the others.
						try {
							db.insert(TABLA_SECCIONES, null, values);
						} catch (Exception e) {
						}
					}
					// Reached only when the loop finishes. Only then does endTransaction commit
					// the new set; otherwise the old sections are restored.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				db.close();
				Log.w("AddSeccionesTodas", "Exception:"+e.toString());
				return null;
			} finally {
				db.close();
			}
		} else {
			return null;
		}
		return stringJson;
	}

	/**
	 * Obtenemos las secciones de un portal ordenadas
	 * @param idPortal
	 * @return Lista de secciones o null si idPortal no es positivo
	 */
	public ArrayList<Secciones> dameSeccionesCacheadasByPortal(int idPortal) {
		SQLiteDatabase db = null;
		ArrayList<Secciones> listaSecciones = null;
		Cursor cursor = null;
		Secciones seccion;

		if (idPortal > 0) {
			listaSecciones = new ArrayList<Secciones>();
			try {
				db = instancia_BBDD.getReadableDatabase();
				cursor = db.query(BBDD_Manejador.TABLA_SECCIONES,
						arrayCamposSecciones, SE_idPortal + "=?",
						new String[] { String.valueOf(idPortal) }, null, null,
						SE_orden, null);
				if (cursor != null && !cursor.isClosed()) {
					while (cursor.moveToNext()) {
						seccion = new Secciones();
						seccion.setId_Seccion(cursor.getInt(cursor
								.getColumnIndex(SE_idSeccion)));
						seccion.setIdPortal(cursor.getInt(cursor.getColumnIndex(SE_idPortal)));
						seccion.setOrden(cursor.getInt(cursor.getColumnIndex(SE_orden)));
						seccion.setNombreSeccion(cursor.getString(cursor.getColumnIndex(SE_seccion)));
						seccion.setBuzon(cursor.getString(cursor.getColumnIndex(SE_buzon)));
						listaSecciones.add(seccion);
					}
				}
			} catch (Exception ex) {
				Log.w("**** dameSeccionesCacheadasByPortal:","Error Sqlite:" + ex.toString());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return listaSecciones;
	}
	
	/**
	 * Obtenemos las búsquedas cacheadas
	 * 	
	 * @return Lista de secciones
	 */
	public ArrayList<Secciones> dameBusquedasCacheadas() {
		SQLiteDatabase db = null;
		ArrayList<Secciones> listaBusquedas = new ArrayList<Secciones>();
		Cursor cursor = null;
		Secciones seccion;
		
		
		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_CONFIGURACION_PORTADA,
					arrayCamposPortada, CP_busqueda + "!=?",
					new String[] { "" }, null, null, CP_orden, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					seccion = new Secciones();
					seccion.setId_Seccion(cursor.getInt(cursor.getColumnIndex(CP_idSeccion)));
					seccion.setIdPortal(0);
					seccion.setOrden(cursor.getInt(cursor.getColumnIndex(CP_orden)));
					seccion.setNombreSeccion(cursor.getString(cursor.getColumnIndex(CP_tituloBusqueda)));
					seccion.setBuzon(cursor.getString(cursor.getColumnIndex(CP_busqueda)));
					listaBusquedas.add(seccion);
				}
			}
		} catch (Exception ex) {
			Log.w("**** dameBusquedasCacheadas:", "Error Sqlite:"+ ex.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaBusquedas;
	}	

	/**
	 * Obtenemos las secciones cacheadas
	 * 	
	 * @return Lista de secciones
	 */
	public ArrayList<Secciones> dameSeccionesCacheadasTodas() {
		SQLiteDatabase db = null;
		ArrayList<Secciones> listaSecciones = new ArrayList<Secciones>();
		Cursor cursor = null;
		Secciones seccion;

		try {
			db = instancia_BBDD.getReadableDatabase();
			cursor = db.query(BBDD_Manejador.TABLA_SECCIONES,
					arrayCamposSecciones, null, null, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					seccion = new Secciones();
					seccion.setId_Seccion(cursor.getInt(cursor.getColumnIndex(SE_idSeccion)));
					seccion.setIdPortal(cursor.getInt(cursor.getColumnIndex(SE_idPortal)));
					seccion.setOrden(cursor.getInt(cursor.getColumnIndex(SE_orden)));
					seccion.setNombreSeccion(cursor.getString(cursor.getColumnIndex(SE_seccion)));
					seccion.setBuzon(cursor.getString(cursor.getColumnIndex(SE_buzon)));
					listaSecciones.add(seccion);
				}
			}
		} catch (Exception ex) {
			Log.e("**** dameSeccionesCacheadasByPortal:", "Error Sqlite:", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaSecciones;
	}
	/**
	 * Obtenemos las secciones para mostrar la cabecera Mi EFE
	 * 	
	 * @return Lista de secciones
	 */
	public ArrayList<Secciones> dameSeccionesCacheadasByListaIdSecciones(String listaIdSecciones, int iIdEdicion) {
		SQLiteDatabase db = null;
		ArrayList<Secciones> listaSecciones = new ArrayList<Secciones>();
		Cursor cursor = null;
		Secciones seccion;

		try {
			db = instancia_BBDD.getReadableDatabase();

			// Un marcador por cada id de la lista
			String[] arrayIdSecciones = listaIdSecciones.split(",");
			StringBuilder marcadores = new StringBuilder();
			for (int i = 0; i < arrayIdSecciones.length; i++) {
				arrayIdSecciones[i] = arrayIdSecciones[i].trim();
				if (i > 0) {
					marcadores.append(",");
				}
				marcadores.append("?");
			}
			
			// Only sections that have a front-page row and whose portal is cached for iIdEdicion
			// come back. The portal name is added to the section columns.
			String sSQL = "SELECT S.*, P." +PO_nombrePortal
					+ " FROM secciones AS S"
					+ ", "+TABLA_CONFIGURACION_PORTADA +" as CP"
					+ ", portales as P " 
					+ " WHERE P."+ PO_idEdicion +" = " +iIdEdicion +" AND S."+SE_idSeccion +"= CP."+CP_idSeccion +" AND " +"S."+SE_idPortal +"= P."+PO_id_Portal +" AND S."+SE_idSeccion +" IN (" + marcadores +")"
					+ " order by CP." +CP_orden;
			cursor = db.rawQuery(sSQL, arrayIdSecciones);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					seccion = new Secciones();
					seccion.setId_Seccion(cursor.getInt(cursor.getColumnIndex(SE_idSeccion)));
					seccion.setIdPortal(cursor.getInt(cursor.getColumnIndex(SE_idPortal)));
					seccion.setNombrePortal(cursor.getString(cursor.getColumnIndex(PO_nombrePortal)));
					seccion.setOrden(cursor.getInt(cursor.getColumnIndex(SE_orden)));
					seccion.setNombreSeccion(cursor.getString(cursor.getColumnIndex(SE_seccion)));
					seccion.setBuzon(cursor.getString(cursor.getColumnIndex(SE_buzon)));
					listaSecciones.add(seccion);
				}
			}
		} catch (Exception ex) {
			Log.e("dameSeccionesCacheadasByListaIdSecciones", ex.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaSecciones;
	}
	

	/**
	 * Obtenemos las secciones de una edición
	 * 	
	 * @param iIdEdicion edición de la que queremos sacar las secciones
	 * @return Lista de secciones
	 */
	public ArrayList<Secciones> dameSeccionesCacheadasByEdicion(int iIdEdicion) {
		SQLiteDatabase db = null;
		ArrayList<Secciones> listaSecciones = new ArrayList<Secciones>();
		Cursor cursor = null;
		Secciones seccion;

		try {
			db = instancia_BBDD.getReadableDatabase();
			// iIdEdicion is an int concatenated into the SQL, so only digits reach the query.
			String sSQL = "SELECT * FROM secciones AS S"
					+ ",portales as P " 
					+ " WHERE P."+ PO_idEdicion +" = " +iIdEdicion +" AND  " +"S."+SE_idPortal +"= P."+PO_id_Portal +" " 
					+ " order by S." +SE_idSeccion;
			cursor = db.rawQuery(sSQL, null);
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					seccion = new Secciones();
					seccion.setId_Seccion(cursor.getInt(cursor.getColumnIndex(SE_idSeccion)));
					seccion.setIdPortal(cursor.getInt(cursor.getColumnIndex(SE_idPortal)));
					seccion.setNombrePortal(cursor.getString(cursor.getColumnIndex(PO_nombrePortal)));
					seccion.setOrden(cursor.getInt(cursor.getColumnIndex(SE_orden)));
					seccion.setNombreSeccion(cursor.getString(cursor.getColumnIndex(SE_seccion)));
					seccion.setBuzon(cursor.getString(cursor.getColumnIndex(SE_buzon)));
					listaSecciones.add(seccion);
				}
			}
		} catch (Exception ex) {
			Log.e("dameSeccionesCacheadasByEdicion", ex.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return listaSecciones;
	}	
	/**
	 * dameBuzonesSeccionesCacheadas
	 * 	
	 * Sacamos todas las secciones para poder crear un array con el buzon de cada uno
	 * 
	 * @return Una cadena separada por comas con cada uno de los buzones
	 */
	public String dameBuzonesSeccionesCacheadas() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder buzones = new StringBuilder();

		try {
			db = instancia_BBDD.getReadableDatabase();
			String sSQL = "SELECT * FROM secciones";
				cursor = db.rawQuery(sSQL, null);					
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					buzones.append(cursor.getString(cursor.getColumnIndex(SE_buzon)));
					buzones.append(",");
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return buzones.toString();
	}	
	/**
	 * Obtenemos la sección a través del id
	 * 
	 * @param idSeccion
	 * @return la sección con el nombre de su portal, o null si no existe
	 */
	public Secciones dameSeccion(int idSeccion) {
		SQLiteDatabase db = null;
		Secciones seccion = null;
		Cursor cursor = null;

		try {
			db = instancia_BBDD.getReadableDatabase();
			
			String MY_QUERY = "SELECT * FROM " + BBDD_Manejador.TABLA_SECCIONES+ " sec"+
					" INNER JOIN "+BBDD_Manejador.TABLA_PORTALES+" por"+
					" ON sec."+BBDD_Manejador.SE_idPortal+"="+"por."+BBDD_Manejador.PO_id_Portal+
					" WHERE sec." + BBDD_Manejador.SE_idSeccion + "=?"; 					
			cursor = db.rawQuery(MY_QUERY, new String[] { String.valueOf(idSeccion) });

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					seccion = new Secciones();
					seccion.setId_Seccion(cursor.getInt(cursor
							.getColumnIndex(SE_idSeccion)));
					seccion.setIdPortal(cursor.getInt(cursor
							.getColumnIndex(SE_idPortal)));
					seccion.setOrden(cursor.getInt(cursor
							.getColumnIndex(SE_orden)));
					seccion.setNombreSeccion(cursor.getString(cursor
							.getColumnIndex(SE_seccion)));
					seccion.setBuzon(cursor.getString(cursor
							.getColumnIndex(SE_buzon)));
					seccion.setNombrePortal(cursor.getString(cursor
							.getColumnIndex(PO_nombrePortal)));				
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return seccion;
	}

	/*
	 * Sacamos el mayor idSeccion de la configuración de portada, para poder
	 * añadir más secciones. Devuelve 0 si no hay ninguno.
	 */
	private int dameUltimoID__TABLA_CONFIGURACION_PORTADA(SQLiteDatabase db) {
		Cursor cursor = null;
		int resultado = 0;

		try {
			SQLiteDatabase readableDatabase = instancia_BBDD.getReadableDatabase();

			String MY_QUERY = "SELECT * FROM " + TABLA_CONFIGURACION_PORTADA
					+ "  order by " + CP_idSeccion + " desc LIMIT 0 , 1";
			cursor = readableDatabase.rawQuery(MY_QUERY, null);

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					resultado = cursor.getInt(cursor
							.getColumnIndex(CP_idSeccion));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultado;
	}

	/**
	 * An inner, non-static class: it can only be created through an existing helper, as
	 * manejador.new OrdenSeccionComparator(). It sorts Secciones by getOrden ascending.
	 */
	public class OrdenSeccionComparator implements Comparator<Secciones> {

		@Override
		public int compare(Secciones left, Secciones right) {
			Integer orden1 = left.getOrden();
			Integer orden2 = right.getOrden();
			// compareTo avoids the int overflow that subtracting two large orders could cause.
			return orden1.compareTo(orden2);
		}
	}

	/*
	 * Sacamos el mayor orden de la configuración de portada de una edición.
	 * Devuelve 0 si no hay ninguno.
	 */
	private int dameUltimoOrdenConfiguracionPortadas(SQLiteDatabase db,
			int iEdicion) {
		Cursor cursor = null;
		int resultado = 0;

		try {
			SQLiteDatabase readableDatabase = instancia_BBDD.getReadableDatabase();

			// The int edition is concatenated into the query; sorting by orden descending with
			// LIMIT 0, 1 keeps only the top row.
			String MY_QUERY = "SELECT * FROM " + TABLA_CONFIGURACION_PORTADA
					+ " WHERE " + CP_idEdicion + " = " + iEdicion
					+ " ORDER BY " + CP_orden + " desc  LIMIT 0 , 1";
			// The query and, further down, its result are written to the log at warning level on
			// every call.
			Log.w("MY_QUERY",MY_QUERY);
			
			cursor = readableDatabase.rawQuery(MY_QUERY, null);

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					resultado = cursor.getInt(cursor.getColumnIndex(CP_orden));
					Log.w("MY_QUERY resultado",String.valueOf(resultado));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultado;
	}

}
