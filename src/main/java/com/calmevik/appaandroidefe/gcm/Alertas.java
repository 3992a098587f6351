package com.calmevik.appaandroidefe.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calmevik.appaandroidefe.clases.ConfiguracionGeneral;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One stored notification. The whole list is kept as a single Gson JSON string under key
 * "pref_alertas" in the "pref_alertas" preferences file, so each method reads, rewrites and
 * commits the entire list. fecha must be yyyyMMdd and hora HH?mm (e.g. "20240105", "09:30") or
 * date parsing fails.
 */
public class Alertas implements Serializable {
	 
	 public String idnoticia = "";
	 public String buzon ="";
	 public String idseccion = "";
	 public String titulo = "";
	 public String texto = "";
	 public String html = "";
	 public String url = "";
	 public String imagen = "";
	 public String fecha = "";
	 public String hora = "";
	 public boolean mostrar = false;
     public boolean alertaLeida = false;
	

	


	/**
	 * Any exception while reading the setting is logged and reported as false, so alerts stay off.
	 */
	public boolean ControlSqLiteAlertasSolicitadas(Context miContexto) {
        boolean alertame = false;
		try {
	        alertame = ConfiguracionGeneral.Recuperar_NOTIFICACIONES_de_Preferences(miContexto);
		}catch(Exception e){
            Log.e("ControlSqLiteAlertasSolicitadas", e.toString());
		} 
	  return alertame;
	}
	
	
	
	  /** Recuperamos la lista de alertas almacenadas en el móvil **/
		public static ArrayList<Alertas> Recuperar_Alertas_de_Preferences(Context context) {
             ArrayList<Alertas> listaAlertasPreferences = null;
	        try {
	            //antes de recogerlas, borramos las antiguas por si hay...
	            delete_Alerta_antigua_de_Preferences(context);
	            SharedPreferences prefs = context.getSharedPreferences("pref_alertas", Context.MODE_PRIVATE);
	            String oldAlertasJson = prefs.getString("pref_alertas", "");
	            Gson gson = new Gson();
                if(!oldAlertasJson.equals("")) {
                    Type listType = new TypeToken<ArrayList<Alertas>>(){}.getType();
                    listaAlertasPreferences = gson.fromJson(oldAlertasJson, listType);
                }

                // ordenamos de la más reciente a la más antigua
                Collections.sort(listaAlertasPreferences, new Comparator<Alertas>() {
                    @Override
                    public int compare (Alertas emp1, Alertas emp2) {
                        int year = Integer.parseInt(emp1.fecha.substring(0,4));
                        int month  = Integer.parseInt(emp1.fecha.substring(4,6))-1;
                        int day = Integer.parseInt(emp1.fecha.substring(6,8));
                        int hourOfDay = Integer.parseInt(emp1.hora.substring(0, 2));
                        int minute = Integer.parseInt(emp1.hora.substring(3, 5));
                        // Calendar.getInstance keeps the current seconds and milliseconds, so two
                        // alerts with the same minute may not compare equal.
                        Calendar cal1 = Calendar.getInstance();
                        cal1.set(year,month,day,hourOfDay,minute);
                        Date fecha1 = cal1.getTime();
                        int year2 = Integer.parseInt(emp2.fecha.substring(0,4));
                        int month2  = Integer.parseInt(emp2.fecha.substring(4,6))-1;
                        int day2 = Integer.parseInt(emp2.fecha.substring(6,8));
                        int hourOfDay2 = Integer.parseInt(emp2.hora.substring(0, 2));
                        int minute2 = Integer.parseInt(emp2.hora.substring(3, 5));
                        Calendar cal = Calendar.getInstance();
                        cal.set(year2,month2,day2,hourOfDay2,minute2);
                        Date fecha2 = cal.getTime();

                        return fecha2.compareTo(fecha1);
                    }
                });

	        }catch (Exception e){
	        	listaAlertasPreferences=null;
				Log.e("ALERTAS", "Recuperar_Alertas_de_Preferences catch:  "+e.toString());
	        }
	        return listaAlertasPreferences;
	   }
	
	
		/** Guarda una alerta nueva si no existia ya previamente en las preferencesen el móvil/ **/
		public static boolean Guardar_alerta_en_Preferences(Context context, Alertas nuevaAlerta){
	       boolean guardada = false;
		   try{
				SharedPreferences prefs = context.getSharedPreferences("pref_alertas", Context.MODE_PRIVATE);
				  
	            ArrayList<Alertas> listaAlertasPreferences = new ArrayList<Alertas>();
	            
	            //primero compruebo si existe alguna key en mis preferenecs
				String oldAlertasJson = prefs.getString("pref_alertas", "");
				Gson gson = new Gson();
				
				// An empty string is the "no alerts" value also written by
				// delete_Alertas_de_Preferences.
				if(oldAlertasJson!=null && !oldAlertasJson.equals(""))
				{ 
						Type listType = new TypeToken<ArrayList<Alertas>>(){}.getType();
			 			listaAlertasPreferences = gson.fromJson(oldAlertasJson, listType);
				}

				///en mi lista actual que ha recuperado de preferences me aseguro que no exista ya la noticia mandada.
                //Si no existe la añado, sino es que ya se guardó y no la guardo.
				boolean booladd = true;
				for (Alertas alertas : listaAlertasPreferences) {
					if(TextUtils.equals(alertas.idnoticia, nuevaAlerta.idnoticia)){
                        booladd = false;
                    }
				}
				if (booladd){
					listaAlertasPreferences.add(nuevaAlerta);
					
					//una vez añadida, guardamos la lista actualizada en preferencas // cargamos lista como String json
                    String NUevasAlertasJson = gson.toJson(listaAlertasPreferences);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("pref_alertas", NUevasAlertasJson);
					
					// commit writes synchronously; the read-modify-write is not atomic, so
					// concurrent callers can overwrite each other's additions.
					editor.commit();
				}
				guardada = true;
		   	}catch (Exception e) {
				Log.e("Guardar_alerta_en_Preferences catch", e.toString());
		   }
		   return guardada;
	}
	
			
		///actualizo una alerta existente en las preferencias....
		public boolean update_Alerta_leida_en_Preferences(Context context, String idNoticia){
	    	
		   
		   boolean actualizada = false;
		   try{
		 
	            Log.w("update_Alerta_leida_en_Preferences",idNoticia);
				SharedPreferences prefs = context.getSharedPreferences("pref_alertas", Context.MODE_PRIVATE);
				  
	            ArrayList<Alertas> listaAlertasPreferences = new ArrayList<Alertas>();
	            
	            //primero compruebo si existe alguna key en mis preferenecs
				String oldAlertasJson = prefs.getString("pref_alertas", "");
				Gson gson = new Gson();
				
				if(!oldAlertasJson.equals(""))
				{ 
						Type listType = new TypeToken<ArrayList<Alertas>>(){}.getType();
			 			listaAlertasPreferences = gson.fromJson(oldAlertasJson, listType);
				}
	            		
				
				
				if (listaAlertasPreferences != null){
					//en mi lista actual que ha recuperado de preferences me tengo que ver que exista la noticia mandada.
					for (Alertas alertas : listaAlertasPreferences) { 
						// Throws if a stored alert has a null idnoticia, which makes the method
						// return false.
						if(alertas.idnoticia.equals(idNoticia)){
							Log.w("update true", alertas.titulo);
							alertas.alertaLeida=true;
							break;
						}
					}
				}
				
				
				//una vez marcada, guardamos la lista actualizada en preferencas
				//cargamos lista como String json
				String AlertasEditadasJson = gson.toJson(listaAlertasPreferences);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_alertas", AlertasEditadasJson);
				
				editor.commit();
				actualizada=true;
				
		   	}catch (Exception e) {
					  Log.e("update_Alerta_leida_en_Preferences catch", e.toString());
					  actualizada=false;
		   }
	       return actualizada;
	}	
	

	
	
	///borramos las alertas antiguas.
	///lo comparo por fecha y si tiene más de 24 horas, se elimina....
	public static boolean delete_Alerta_antigua_de_Preferences (Context context){
	   
		boolean actualizada = false;
	    try{
            SharedPreferences prefs = context.getSharedPreferences("pref_alertas", Context.MODE_PRIVATE);
			  
            ArrayList<Alertas> listaAlertasPreferences = null;
            
            //primero compruebo si existe alguna key en mis preferenecs
			String oldAlertasJson = prefs.getString("pref_alertas", "");
			Gson gson = new Gson();
			
			if(!oldAlertasJson.equals(""))
			{ 
					Type listType = new TypeToken<ArrayList<Alertas>>(){}.getType();
		 			listaAlertasPreferences = gson.fromJson(oldAlertasJson, listType);
			}
                		 
			ArrayList<Alertas> alertasYaActualizadas = new ArrayList<Alertas>();
			  
			boolean estaActualizada = true;
			
			
			if (listaAlertasPreferences != null){
				for (Alertas alerta : listaAlertasPreferences) {
							//esto no debería pasar, pero si viene sin fecha, la descarto para borrarla...ya que no puedo saber cuándo salió
							if(alerta.fecha==null){estaActualizada = false;
							}else if(alerta.fecha.equals("")){ estaActualizada = false;
							 }else{
								//si tiene más de 1 día, se descarta
								if(comparaFecha(alerta.fecha,alerta.hora)==false){estaActualizada=false;
								 }
							 }
							///si se conserva, la vuelvo a añadir a la nueva lista para preferencias....
							if(estaActualizada){
								alertasYaActualizadas.add(alerta);
							}
							// Reset so the next alert starts as kept.
							estaActualizada=true;
					
				}
			}
			
			///volvemos a escribir en las preferences la nueva lista de notificaciones 	
			String AlertasActualizadasJson = gson.toJson(alertasYaActualizadas);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_alertas", AlertasActualizadasJson);
			editor.commit();
			actualizada=true;

    }catch (Exception e) {
        Log.e("ALERTAS", "delete_Alerta_antigua_de_Preferences catch  "+e.toString());
		actualizada=false;
    }
    return actualizada;
	}
	
	
	
	
	// borro TODA lista de alertas en preferences.
		@SuppressWarnings("unused")
		public static boolean delete_Alertas_de_Preferences (Context context){
	      boolean actualizada = false;
	      try{
	            SharedPreferences prefs = context.getSharedPreferences("pref_alertas", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit(); 
				editor.putString("pref_alertas", "");
				editor.commit();
				actualizada=true;
	    } catch (Exception e) {
	    	Log.e("ALERTAS", "delete_Alertas_de_Preferences catch : "+e.toString());
	    }
	    return actualizada;
		}
	
		
	
		 /**
		  * True when fecha and hora are not earlier than now minus 24 hours, truncated to the
		  * minute. E.g. at 10:15:40 the cutoff is 10:15 yesterday; an alert at 10:14 yesterday is
		  * false. Any parse error also gives false, so callers drop such an alert.
		  */
		 private static boolean comparaFecha(String fecha,String hora){////compara formato yyyyMMddHHmm y H+
		       boolean fechaok = true;
		       
		       try{
		    	     //fecha del sistema 
				     SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmm");                    
				     Calendar hoy = Calendar.getInstance();
                     // Calendar.HOUR with -24 moves back one full day of hours, equivalent to
                     // HOUR_OF_DAY for add.
                     hoy.add(Calendar.HOUR, -24); ///le quito  24 horas
				     Date hoy_menos_24hrs = hoy.getTime();
					 //asi pasamos formato sin segundos
                     String fechaSistema = formateador.format( hoy.getTime());
                     // Round-trip through the pattern drops seconds and milliseconds from the
                     // cutoff.
                     Date fechaSistemaTope = formateador.parse(fechaSistema);
		         
					//then parseo fecha y time de la noticia a date
                     int year = Integer.parseInt(fecha.substring(0,4));
                     int month  = Integer.parseInt(fecha.substring(4,6))-1;
                     int day = Integer.parseInt(fecha.substring(6,8));
                     int hourOfDay = Integer.parseInt(hora.substring(0, 2));
                     // Characters 3-4 of hora are the minutes; position 2 is skipped as a
                     // separator.
                     int minute = Integer.parseInt(hora.substring(3, 5));
                     Calendar cal1 = Calendar.getInstance();
                     cal1.set(year,month,day,hourOfDay,minute);
                     Date dateAlerta = cal1.getTime();
                     if(dateAlerta.before(fechaSistemaTope)){
                         fechaok=false;
                     }

		       }catch(Exception e){
                   fechaok=false;
                   Log.e("ALERTAS", "Alertas.Java comparaFecha catch:  "+e.toString());
                }
		       
		       return fechaok;
		    }
		 
		
		
	
}
