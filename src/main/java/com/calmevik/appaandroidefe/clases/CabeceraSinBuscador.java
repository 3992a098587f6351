/*
 * A RelativeLayout header that inflates the cabecera_sin_buscador layout into itself as soon as it
 * is built from XML attributes.
 */
package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calmevik.appaandroidefe.R;

public class CabeceraSinBuscador extends RelativeLayout {

	private Context miContexto=null;

	public CabeceraSinBuscador(Context context, AttributeSet attrs) {
		super(context, attrs);
		miContexto=context;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li;
	    li = (LayoutInflater) miContexto.getSystemService(infService);
	    // Passing this as the root attaches the inflated children directly under this view.
	    li.inflate(R.layout.cabecera_sin_buscador, this);
	}

}
