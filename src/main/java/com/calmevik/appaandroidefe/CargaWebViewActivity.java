/*
 * Loads a URL passed in the intent into a WebView and keeps followed links inside that view. It
 * shows a header with the given text unless the ConCabecera extra is 0. recogeParametros must run
 * before loadUrl, since the URL and the header settings come only from the extras. Analytics and
 * comScore follow the lifecycle, as in the other screens.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.clases.CabeceraSinBuscador;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;

public class CargaWebViewActivity extends Activity {
	/**
	 * Stays empty when the url extra is missing, so an empty string is passed to loadUrl.
	 */
	String sURLAMostrar="";
	String sTextoCabecera="";
	int iConCabecera = 1;
	Context miContexto = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carga_web_view);
		
		comScore_Create();
		
		recogeParametros();
		WebView wvGeneral = (WebView) findViewById(R.id.webViewGeneral);
		// Returning true after loading the URL in the same view stops the system from handing
		// links to an external browser.
		wvGeneral.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}
		});
		wvGeneral.loadUrl(sURLAMostrar);

		// The header is hidden only when ConCabecera is 0. Without that key, the field keeps its
		// default of 1.
		if (iConCabecera==0){
			CabeceraSinBuscador cab = (CabeceraSinBuscador) findViewById(R.id.CargaWebViews_CabeceraSinBuscador);
			cab.setVisibility(View.GONE);
		}
		else{
			TextView tvCabeceraSinBuscador= (TextView) findViewById(R.id.tvCabeceraSinBuscador);
			tvCabeceraSinBuscador.setText(sTextoCabecera);
		}
	}

	@Override
	protected void onStart() {
		new AnaliticsGoogle(this).onStart();
		super.onStart();
	}
	@Override
	protected void onStop() {
		new AnaliticsGoogle(this).onStop();
	    super.onStop();
	}
	
	private void comScore_Create(){
		comScore.setAppContext(this.getApplicationContext()) ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	public void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		//controlFlujoTemporalEntreVisualizaciones
		UtilesEfe.controlFlujoTemporalEntreVisualizaciones_Reinicia(this);
	}
	
	//Recoger parametros de entrada
	public void recogeParametros(){
		if(getIntent().getExtras()!=null){	
			//Recoger URL a cargar en el WebView
			if (getIntent().getExtras().getString("url")!=null)
				sURLAMostrar = getIntent().getExtras().getString("url");
			
			//Recoger texto para colocar en cabecera
			if (getIntent().getExtras().getString("textoCabecera")!=null)
				sTextoCabecera = getIntent().getExtras().getString("textoCabecera");
			
			//Recuperar si lleva cabecera o no
			iConCabecera = getIntent().getExtras().getInt("ConCabecera", iConCabecera);
		}

	}
	

}
