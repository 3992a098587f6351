/*
 * Shows a help screen that closes when its root view is tapped. It reports lifecycle events to
 * Google Analytics and comScore and restarts the shared timer between views in onResume, in the
 * same way as the other screens.
 */
package com.calmevik.appaandroidefe;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.comscore.analytics.comScore;
import com.calmevik.appaandroidefe.clases.AnaliticsGoogle;
import com.calmevik.appaandroidefe.utiles.UtilesEfe;

public class AyudaActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);

		comScore_Create();
		
		View rlAyuda = findViewById(R.id.rlAyuda);
		
		rlAyuda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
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
}
