/*
 * Sends Google Analytics screen-view hits named after the current activity's class. Depending on
 * which method is called, the hit carries custom dimensions for the portal name, the news title,
 * the news id and the active edition. getTracker creates trackers lazily, one per TrackerName, and
 * caches them in a map for the life of this object. Every send method casts the stored context to
 * Activity, so the object must be built with an Activity.
 */
package com.calmevik.appaandroidefe.clases;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnaliticsGoogle{
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
			
	String nombrePortal="";
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	Context miContexto;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    String TituloDeNoticia="";
    String IdNoticia="";

	public AnaliticsGoogle(Context tis) {
		miContexto=tis;
	}

	public AnaliticsGoogle(Context tis,String PortaL) {
		miContexto=tis;
		nombrePortal=PortaL;
	}

    public AnaliticsGoogle(Context tis, String PortaL, String idNoticia, String tituloDeNoticia) {
        miContexto=tis;
        nombrePortal=PortaL;
        IdNoticia=idNoticia;
        TituloDeNoticia=tituloDeNoticia;
    }

    /**
     * Synchronized lazy creation: the first call for a name builds a Tracker and stores it, and
     * later calls return the cached one. All three names build their tracker from the same
     * PROPERTY_ID, but each name gets its own instance.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(miContexto);
			Tracker t = null;

			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else {
				t = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Sends a screen view with no custom dimensions.
	 */
	public void onStart() {
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(((Activity)(miContexto)).getClass().getCanonicalName());
		Map<String, String> parametros = new HitBuilders.AppViewBuilder().build();
		t.send(parametros);
	}

	public void onStop() {
	}

	/**
	 * Adds the portal name as dimension 2; with the single-context constructor it is sent as an
	 * empty string.
	 */
	public void onListado() {
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(((Activity)(miContexto)).getClass().getCanonicalName());
		Map<String, String> parametros = new HitBuilders.AppViewBuilder()
				.setCustomDimension(2, this.nombrePortal).build();
		t.send(parametros);
	}

	/**
	 * Sends dimensions 2 to 5: the portal, the news title, the news id, and the active edition
	 * read from preferences at call time.
	 */
	public void onDetalle() {
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(((Activity)(miContexto)).getClass().getCanonicalName());
		Map<String, String> parametros = new HitBuilders.AppViewBuilder()
				.setCustomDimension(2, this.nombrePortal)
                .setCustomDimension(3, this.TituloDeNoticia)
                .setCustomDimension(4, this.IdNoticia)
                .setCustomDimension(5, String.valueOf(ConfiguracionGeneral.Recuperar_EDICION_ACTIVA_de_Preferences(miContexto)))
                .build();
		t.send(parametros);
	}

}
