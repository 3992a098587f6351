/*
 * Draws one short horizontal line per page of a ViewPager, centred in the padded area, with the
 * current page in the selected paint. setViewPager makes this view the pager's page-change
 * listener and reads its current item. From then on, onPageSelected moves the highlight and
 * redraws, and all three pager callbacks are passed on to an optional external listener. The page
 * count is read from the pager's adapter on each measure and draw; with no pager or adapter it is
 * 0 and nothing is drawn.
 */
package com.calmevik.appaandroidefe.utiles.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicador de paginas de un ViewPager: una linea horizontal por pagina, centradas, la actual en
 * el color seleccionado y las demas en el no seleccionado.
 */
public class LinePageIndicator extends View implements PageIndicator
	{
	/**
	 * Both paints get the same stroke width, and the selected one's width alone gives the measured
	 * height.
	 */
	private final Paint pinturaSeleccionada = new Paint ( Paint.ANTI_ALIAS_FLAG );
	private final Paint pinturaNoSeleccionada = new Paint ( Paint.ANTI_ALIAS_FLAG );

	private ViewPager visor;
	private ViewPager.OnPageChangeListener oyenteExterno;
	/**
	 * Not clamped to the page count, so a value outside 0..pages-1 leaves every line unselected.
	 */
	private int paginaActual;

	/** Largo de cada linea y hueco entre lineas, en pixeles. */
	private float anchoLinea;
	private float hueco;

	// ############################################################
	public LinePageIndicator ( Context contexto )
		{
		this ( contexto, null );
		}

	// ############################################################
	public LinePageIndicator ( Context contexto, AttributeSet atributos )
		{
		super ( contexto, atributos );
		// Sizes are given in dp and converted here: at density 2 each line is 24 px long, gaps are
		// 8 px and the stroke is 2 px.
		float densidad = contexto.getResources ().getDisplayMetrics ().density;
		anchoLinea = 12 * densidad;
		hueco = 4 * densidad;
		pinturaSeleccionada.setColor ( 0xFF33B5E5 );
		pinturaNoSeleccionada.setColor ( 0xFFBBBBBB );
		pinturaSeleccionada.setStrokeWidth ( 1 * densidad );
		pinturaNoSeleccionada.setStrokeWidth ( 1 * densidad );
		}

	// ############################################################
	public void setSelectedColor ( int color )
		{
		pinturaSeleccionada.setColor ( color );
		invalidate ();
		}

	// ############################################################
	public void setUnselectedColor ( int color )
		{
		pinturaNoSeleccionada.setColor ( color );
		invalidate ();
		}

	// ############################################################
	/** Grosor de las lineas, en pixeles. */
	public void setStrokeWidth ( float grosor )
		{
		pinturaSeleccionada.setStrokeWidth ( grosor );
		pinturaNoSeleccionada.setStrokeWidth ( grosor );
		// The stroke width sets the desired height, so a new layout pass is needed and not just a
		// redraw.
		requestLayout ();
		invalidate ();
		}

	// ############################################################
	/** Largo de cada linea, en pixeles. */
	public void setLineWidth ( float ancho )
		{
		anchoLinea = ancho;
		requestLayout ();
		invalidate ();
		}

	// ############################################################
	private int numeroPaginas ()
		{
		if ( visor == null )
			{
			return 0;
			}
		PagerAdapter adaptador = visor.getAdapter ();
		return adaptador == null ? 0 : adaptador.getCount ();
		}

	// ############################################################
	@Override
	protected void onDraw ( Canvas lienzo )
		{
		super.onDraw ( lienzo );
		int paginas = numeroPaginas ();
		if ( paginas == 0 )
			{
			return;
			}
		// Example: 3 pages, 24 px lines and 8 px gaps give 3*24 + 2*8 = 88 px. In a 200 px content
		// width, the first line starts 56 px after the left padding.
		float total = paginas * anchoLinea + ( paginas - 1 ) * hueco;
		float disponibleAncho = getWidth () - getPaddingLeft () - getPaddingRight ();
		float disponibleAlto = getHeight () - getPaddingTop () - getPaddingBottom ();
		float x = getPaddingLeft () + ( disponibleAncho - total ) / 2f;
		// Lines are stroked across this vertical centre of the content area.
		float y = getPaddingTop () + disponibleAlto / 2f;
		for ( int i = 0; i < paginas; i++ )
			{
			Paint pintura = ( i == paginaActual ) ? pinturaSeleccionada : pinturaNoSeleccionada;
			lienzo.drawLine ( x, y, x + anchoLinea, y, pintura );
			x += anchoLinea + hueco;
			}
		}

	// ############################################################
	@Override
	protected void onMeasure ( int medidaAncho, int medidaAlto )
		{
		int paginas = numeroPaginas ();
		// Math.max keeps 0 pages from adding a negative gap, and ceil rounds fractional pixel
		// sizes up before resolveSize applies the parent's constraints.
		int anchoDeseado = (int) Math.ceil ( getPaddingLeft () + getPaddingRight () + paginas * anchoLinea + Math.max ( 0, paginas - 1 ) * hueco );
		int altoDeseado = (int) Math.ceil ( getPaddingTop () + getPaddingBottom () + pinturaSeleccionada.getStrokeWidth () );
		setMeasuredDimension ( resolveSize ( anchoDeseado, medidaAncho ), resolveSize ( altoDeseado, medidaAlto ) );
		}

	// ############################################################
	@Override
	public void setViewPager ( ViewPager nuevoVisor )
		{
		// Setting the same pager again changes nothing, so paginaActual is not re-read.
		if ( visor == nuevoVisor )
			{
			return;
			}
		if ( nuevoVisor.getAdapter () == null )
			{
			throw new IllegalStateException ( "El ViewPager no tiene adaptador." );
			}
		if ( visor != null )
			{
			// Unhooks the previous pager so it stops reporting to this indicator.
			visor.setOnPageChangeListener ( null );
			}
		visor = nuevoVisor;
		// This replaces any listener already on the pager, so other code must register through the
		// indicator's setOnPageChangeListener to keep getting pager events.
		visor.setOnPageChangeListener ( this );
		paginaActual = visor.getCurrentItem ();
		requestLayout ();
		invalidate ();
		}

	// ############################################################
	@Override
	public void setViewPager ( ViewPager nuevoVisor, int posicionInicial )
		{
		setViewPager ( nuevoVisor );
		// The order matters: setCurrentItem throws unless a pager is already set.
		setCurrentItem ( posicionInicial );
		}

	// ############################################################
	@Override
	public void notifyDataSetChanged ()
		{
		// The count is re-read from the adapter when measuring and drawing, so a new layout and
		// redraw are all that is needed.
		requestLayout ();
		invalidate ();
		}

	// ############################################################
	@Override
	public void setCurrentItem ( int pagina )
		{
		if ( visor == null )
			{
			throw new IllegalStateException ( "Falta llamar a setViewPager." );
			}
		visor.setCurrentItem ( pagina );
		// Also set here directly, so the highlight follows the requested page without waiting for
		// onPageSelected.
		paginaActual = pagina;
		invalidate ();
		}

	// ############################################################
	@Override
	public void setOnPageChangeListener ( ViewPager.OnPageChangeListener oyente )
		{
		oyenteExterno = oyente;
		}

	// ############################################################
	@Override
	public void onPageScrolled ( int posicion, float desplazamiento, int desplazamientoPixeles )
		{
		if ( oyenteExterno != null )
			{
			oyenteExterno.onPageScrolled ( posicion, desplazamiento, desplazamientoPixeles );
			}
		}

	// ############################################################
	@Override
	public void onPageSelected ( int posicion )
		{
		// The indicator updates itself before it forwards the event, so the external listener sees
		// the new highlight already set.
		paginaActual = posicion;
		invalidate ();
		if ( oyenteExterno != null )
			{
			oyenteExterno.onPageSelected ( posicion );
			}
		}

	// ############################################################
	@Override
	public void onPageScrollStateChanged ( int estado )
		{
		if ( oyenteExterno != null )
			{
			oyenteExterno.onPageScrollStateChanged ( estado );
			}
		}
	}
