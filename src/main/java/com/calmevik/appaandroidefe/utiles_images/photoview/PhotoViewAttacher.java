package com.calmevik.appaandroidefe.utiles_images.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.calmevik.appaandroidefe.utiles.TextViewEfe_J;

/**
 * Zoom sobre la foto de la pantalla de objetos: pellizco, doble toque (ajustada / ampliada /
 * maxima), arrastre y lanzamiento. La imagen se pinta con una matriz: la base la ajusta a la vista
 * y la suplementaria guarda el zoom y el desplazamiento del usuario.
 * El titulo de la foto se oculta o muestra con un toque simple y se esconde mientras hay zoom.
 * Mientras la foto no esta ampliada, o esta en su borde, el ViewPager padre recibe los arrastres.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener
	{
	private static final float ESCALA_MINIMA = 1.0f;
	private static final float ESCALA_MEDIA = 1.75f;
	private static final float ESCALA_MAXIMA = 3.0f;
	private static final int DURACION_ZOOM_MS = 200;

	/**
	 * Says which horizontal edges of the image sit on the view's edges. BORDE_AMBOS also covers an
	 * image narrower than the view.
	 */
	private static final int BORDE_NINGUNO = -1, BORDE_IZQUIERDO = 0, BORDE_DERECHO = 1, BORDE_AMBOS = 2;

	private final ImageView imagen;
	private final TextViewEfe_J titulo;

	private final Matrix matrizBase = new Matrix ();
	private final Matrix matrizSuplementaria = new Matrix ();
	private final Matrix matrizVisible = new Matrix ();
	private final float[] valores = new float[9];
	private final RectF rectangulo = new RectF ();

	private final ScaleGestureDetector detectorEscala;
	private final GestureDetector detectorGestos;

	private int borde = BORDE_AMBOS;
	private boolean tituloPedidoVisible = true;
	private Lanzamiento lanzamiento;

	// Datos del ultimo ajuste, para recalcular solo si cambian la vista o la imagen.
	private int ultimoAncho, ultimoAlto;
	private Drawable ultimoDibujo;

	// ############################################################
	public PhotoViewAttacher ( ImageView imageView, TextViewEfe_J tituloFoto )
		{
		imagen = imageView;
		titulo = tituloFoto;

		// The matrix set in aplicaMatriz only takes effect with the MATRIX scale type.
		imagen.setScaleType ( ImageView.ScaleType.MATRIX );
		imagen.setOnTouchListener ( this );
		ViewTreeObserver observador = imagen.getViewTreeObserver ();
		if ( observador != null )
			{
			observador.addOnGlobalLayoutListener ( this );
			}

		detectorEscala = new ScaleGestureDetector ( imagen.getContext (), new ScaleGestureDetector.SimpleOnScaleGestureListener ()
			{
			@Override
			public boolean onScale ( ScaleGestureDetector detector )
				{
				float factor = detector.getScaleFactor ();
				if ( Float.isNaN ( factor ) || Float.isInfinite ( factor ) )
					{
					return false;
					}
				float escala = getEscala ();
				// Clamped to 1..3. Example: scale 2.8 times factor 1.2 gives 3.36, clamped to 3.0,
				// so the relative factor is 3.0/2.8.
				float nueva = Math.max ( ESCALA_MINIMA, Math.min ( ESCALA_MAXIMA, escala * factor ) );
				// Relative because postScale multiplies the current scale.
				escalaRelativa ( nueva / escala, detector.getFocusX (), detector.getFocusY () );
				return true;
				}
			} );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			{
			// El "quick scale" (doble toque y arrastre) chocaria con nuestro doble toque.
			detectorEscala.setQuickScaleEnabled ( false );
			}

		detectorGestos = new GestureDetector ( imagen.getContext (), new GestureDetector.SimpleOnGestureListener ()
			{
			@Override
			public boolean onDown ( MotionEvent e )
				{
				// Returning true on down lets the detector go on to report scroll, fling and taps.
				return true;
				}

			@Override
			public boolean onScroll ( MotionEvent e1, MotionEvent e2, float dx, float dy )
				{
				// Panning is ignored while a pinch is in progress.
				if ( detectorEscala.isInProgress () )
					{
					return false;
					}
				// The distances are negated so the image follows the finger.
				matrizSuplementaria.postTranslate ( -dx, -dy );
				aplicaMatriz ();
				// Sin zoom o en el borde hacia el que se arrastra, el pager puede pasar de pagina.
				boolean cedePadre = getEscala () <= ESCALA_MINIMA + 0.01f
						|| borde == BORDE_AMBOS
						|| ( borde == BORDE_IZQUIERDO && dx <= -1f )
						|| ( borde == BORDE_DERECHO && dx >= 1f );
				// At the left edge a rightward drag (dx <= -1) goes to the pager, and likewise for
				// the right edge. The 1 px margin keeps jitter from handing it over.
				permiteInterceptarPadre ( cedePadre );
				return true;
				}

			@Override
			public boolean onFling ( MotionEvent e1, MotionEvent e2, float vx, float vy )
				{
				// The 0.01 tolerance absorbs float drift around scale 1. Without zoom, returning
				// false leaves the fling to the parent.
				if ( getEscala () > ESCALA_MINIMA + 0.01f )
					{
					paraLanzamiento ();
					// Negated because the scroller position grows as the image moves left or up.
					lanzamiento = new Lanzamiento ( -vx, -vy );
					animaEnVista ( lanzamiento );
					return true;
					}
				return false;
				}

			@Override
			public boolean onSingleTapConfirmed ( MotionEvent e )
				{
				// Confirmed taps arrive only after the double-tap timeout, so a double tap does
				// not toggle the title.
				tituloPedidoVisible = !tituloPedidoVisible;
				actualizaTitulo ();
				return true;
				}

			@Override
			public boolean onDoubleTap ( MotionEvent e )
				{
				float escala = getEscala ();
				float destino;
				// Cycles 1.0 -> 1.75 -> 3.0 -> 1.0. A pinched 2.0 goes to 3.0.
				if ( escala < ESCALA_MEDIA - 0.01f )
					{
					destino = ESCALA_MEDIA;
					}
				else if ( escala < ESCALA_MAXIMA - 0.01f )
					{
					destino = ESCALA_MAXIMA;
					}
				else
					{
					destino = ESCALA_MINIMA;
					}
				animaEnVista ( new ZoomAnimado ( escala, destino, e.getX (), e.getY () ) );
				return true;
				}
			} );

		update ();
		}

	// ############################################################
	/**
	 * Vuelve a ajustar la imagen actual al tamano actual de la vista (la imagen puede llegar tarde
	 * desde ImageLoader) y quita el zoom.
	 */
	public void update ()
		{
		imagen.setScaleType ( ImageView.ScaleType.MATRIX );
		paraLanzamiento ();
		// The size and drawable are recorded so onGlobalLayout and onTouch refit only when they
		// change.
		ultimoAncho = imagen.getWidth ();
		ultimoAlto = imagen.getHeight ();
		ultimoDibujo = imagen.getDrawable ();
		calculaMatrizBase ( ultimoDibujo );
		// Any refit drops the user's zoom and offset.
		matrizSuplementaria.reset ();
		aplicaMatriz ();
		}

	// ############################################################
	@Override
	public void onGlobalLayout ()
		{
		// La vista cambia de tamano tras construir (altura de pantalla) y la imagen llega despues.
		if ( imagen.getWidth () != ultimoAncho || imagen.getHeight () != ultimoAlto || imagen.getDrawable () != ultimoDibujo )
			{
			update ();
			}
		}

	// ############################################################
	@Override
	public boolean onTouch ( View v, MotionEvent evento )
		{
		if ( imagen.getDrawable () == null )
			{
			// With no image, events are not consumed and reach the parent.
			return false;
			}
		if ( imagen.getDrawable () != ultimoDibujo )
			{
			// The drawable can change before a layout pass, so the image is refitted here.
			update ();
			}
		if ( evento.getActionMasked () == MotionEvent.ACTION_DOWN )
			{
			// Nos quedamos el gesto; onScroll lo devuelve al pager si no hay nada que desplazar.
			permiteInterceptarPadre ( false );
			// A new touch stops any running fling.
			paraLanzamiento ();
			}
		// The scale detector runs first so isInProgress is current when onScroll checks it.
		boolean consumido = detectorEscala.onTouchEvent ( evento );
		// The gesture detector is called first in the expression, so it sees every event even when
		// the scale detector consumed it.
		consumido = detectorGestos.onTouchEvent ( evento ) || consumido;
		return consumido;
		}

	// ############################################################
	private void permiteInterceptarPadre ( boolean permite )
		{
		ViewParent padre = imagen.getParent ();
		if ( padre != null )
			{
			padre.requestDisallowInterceptTouchEvent ( !permite );
			}
		}

	// ############################################################
	private void actualizaTitulo ()
		{
		if ( titulo != null )
			{
			// Zooming hides the title without clearing the request, so it returns at scale 1.
			boolean visible = tituloPedidoVisible && getEscala () <= ESCALA_MINIMA + 0.01f;
			titulo.setVisibility ( visible ? View.VISIBLE : View.INVISIBLE );
			}
		}

	// ############################################################
	private float getEscala ()
		{
		matrizSuplementaria.getValues ( valores );
		// This is the user's zoom only: 1.0 means fitted. Scaling is always uniform and never
		// rotated, so X is enough.
		return valores[Matrix.MSCALE_X];
		}

	// ############################################################
	private void escalaRelativa ( float factor, float focoX, float focoY )
		{
		matrizSuplementaria.postScale ( factor, factor, focoX, focoY );
		aplicaMatriz ();
		}

	// ############################################################
	private void calculaMatrizBase ( Drawable dibujo )
		{
		matrizBase.reset ();
		float anchoVista = imagen.getWidth () - imagen.getPaddingLeft () - imagen.getPaddingRight ();
		float altoVista = imagen.getHeight () - imagen.getPaddingTop () - imagen.getPaddingBottom ();
		// Unknown sizes leave the base matrix as the identity.
		if ( dibujo == null || anchoVista <= 0 || altoVista <= 0 || dibujo.getIntrinsicWidth () <= 0 || dibujo.getIntrinsicHeight () <= 0 )
			{
			return;
			}
		RectF origen = new RectF ( 0, 0, dibujo.getIntrinsicWidth (), dibujo.getIntrinsicHeight () );
		RectF destino = new RectF ( 0, 0, anchoVista, altoVista );
		// The image fits inside the view, keeping its aspect ratio, and is centred. Example:
		// 2000x1000 in a 1000x1600 view becomes 1000x500 at y 550.
		matrizBase.setRectToRect ( origen, destino, Matrix.ScaleToFit.CENTER );
		}

	// ############################################################
	/**
	 * Corrige el desplazamiento para no dejar huecos (o centrar si la imagen cabe), anota en que
	 * borde esta la imagen y pinta la matriz resultante.
	 */
	private void aplicaMatriz ()
		{
		Drawable dibujo = imagen.getDrawable ();
		if ( dibujo != null && dibujo.getIntrinsicWidth () > 0 && dibujo.getIntrinsicHeight () > 0 )
			{
			matrizVisible.set ( matrizBase );
			matrizVisible.postConcat ( matrizSuplementaria );
			rectangulo.set ( 0, 0, dibujo.getIntrinsicWidth (), dibujo.getIntrinsicHeight () );
			// The image bounds as shown, in view coordinates.
			matrizVisible.mapRect ( rectangulo );

			float anchoVista = imagen.getWidth () - imagen.getPaddingLeft () - imagen.getPaddingRight ();
			float altoVista = imagen.getHeight () - imagen.getPaddingTop () - imagen.getPaddingBottom ();
			float dx = 0, dy = 0;

			if ( rectangulo.height () <= altoVista )
				{
				// An image shorter than the view is centred. Example: 500 px tall in 1600 px puts
				// its top at 550.
				dy = ( altoVista - rectangulo.height () ) / 2 - rectangulo.top;
				}
			else if ( rectangulo.top > 0 )
				{
				dy = -rectangulo.top;
				}
			else if ( rectangulo.bottom < altoVista )
				{
				dy = altoVista - rectangulo.bottom;
				}

			if ( rectangulo.width () <= anchoVista )
				{
				dx = ( anchoVista - rectangulo.width () ) / 2 - rectangulo.left;
				borde = BORDE_AMBOS;
				}
			else if ( rectangulo.left >= 0 )
				{
				// A gap on the left is closed by snapping the image left edge to the view.
				dx = -rectangulo.left;
				borde = BORDE_IZQUIERDO;
				}
			else if ( rectangulo.right <= anchoVista )
				{
				dx = anchoVista - rectangulo.right;
				borde = BORDE_DERECHO;
				}
			else
				{
				borde = BORDE_NINGUNO;
				}
			// The correction is folded into the user matrix, so the next gesture starts from the
			// clamped position.
			matrizSuplementaria.postTranslate ( dx, dy );
			}
		else
			{
			// With no measurable image, the pager receives every drag.
			borde = BORDE_AMBOS;
			}
		matrizVisible.set ( matrizBase );
		matrizVisible.postConcat ( matrizSuplementaria );
		imagen.setImageMatrix ( matrizVisible );
		actualizaTitulo ();
		}

	// ############################################################
	private RectF rectanguloVisible ()
		{
		RectF r = new RectF ();
		Drawable dibujo = imagen.getDrawable ();
		if ( dibujo != null )
			{
			r.set ( 0, 0, dibujo.getIntrinsicWidth (), dibujo.getIntrinsicHeight () );
			// Uses the last matrix applied, so the result holds only after aplicaMatriz.
			matrizVisible.mapRect ( r );
			}
		return r;
		}

	// ############################################################
	private void paraLanzamiento ()
		{
		if ( lanzamiento != null )
			{
			lanzamiento.cancela ();
			lanzamiento = null;
			}
		}

	// ############################################################
	private void animaEnVista ( Runnable r )
		{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
			// postOnAnimation runs on the next frame, on API 16 and up.
			SDK16.postOnAnimation ( imagen, r );
			}
		else
			{
			// Integer division gives 16 ms, about one frame at 60 fps.
			imagen.postDelayed ( r, 1000 / 60 );
			}
		}

	// ############################################################
	/** Zoom animado del doble toque, de la escala actual a la de destino alrededor del punto tocado. */
	private class ZoomAnimado implements Runnable
		{
		private final float escalaInicio, escalaFin, focoX, focoY;
		private final long inicio = System.currentTimeMillis ();
		private final Interpolator interpolador = new AccelerateDecelerateInterpolator ();

		ZoomAnimado ( float desde, float hasta, float x, float y )
			{
			escalaInicio = desde;
			escalaFin = hasta;
			focoX = x;
			focoY = y;
			}

		@Override
		public void run ()
			{
			// Example: 100 ms into the 200 ms animation, t is 0.5.
			float t = Math.min ( 1f, ( System.currentTimeMillis () - inicio ) / (float) DURACION_ZOOM_MS );
			float objetivo = escalaInicio + ( escalaFin - escalaInicio ) * interpolador.getInterpolation ( t );
			// Relative to the current scale, so the final step at t = 1 lands exactly on
			// escalaFin.
			escalaRelativa ( objetivo / getEscala (), focoX, focoY );
			if ( t < 1f )
				{
				animaEnVista ( this );
				}
			}
		}

	// ############################################################
	/** Desplazamiento por inercia tras un lanzamiento con la foto ampliada. */
	private class Lanzamiento implements Runnable
		{
		private final OverScroller desplazador = new OverScroller ( imagen.getContext () );
		private int xActual, yActual;
		private boolean cancelado = false;

		Lanzamiento ( float velocidadX, float velocidadY )
			{
			// Posicion como desplazamiento desde el borde izquierdo/superior de la foto ampliada,
			// limitada a lo que sobresale de la vista.
			RectF visible = rectanguloVisible ();
			int anchoVista = imagen.getWidth () - imagen.getPaddingLeft () - imagen.getPaddingRight ();
			int altoVista = imagen.getHeight () - imagen.getPaddingTop () - imagen.getPaddingBottom ();
			// Example: an image whose left edge is at -300 starts at x 300.
			xActual = Math.round ( -visible.left );
			yActual = Math.round ( -visible.top );
			int maxX = Math.max ( 0, Math.round ( visible.width () - anchoVista ) );
			int maxY = Math.max ( 0, Math.round ( visible.height () - altoVista ) );
			// The upper bound is at least the current position, so the fling never starts out of
			// range.
			desplazador.fling ( xActual, yActual, (int) velocidadX, (int) velocidadY,
					0, Math.max ( xActual, maxX ), 0, Math.max ( yActual, maxY ) );
			}

		void cancela ()
			{
			cancelado = true;
			desplazador.forceFinished ( true );
			}

		@Override
		public void run ()
			{
			// Not reposted once cancelled or finished, which ends the loop.
			if ( cancelado || !desplazador.computeScrollOffset () )
				{
				return;
				}
			int x = desplazador.getCurrX (), y = desplazador.getCurrY ();
			// Only the change since the last step is applied. aplicaMatriz clamps it at the image
			// edges.
			matrizSuplementaria.postTranslate ( xActual - x, yActual - y );
			aplicaMatriz ();
			xActual = x;
			yActual = y;
			animaEnVista ( this );
			}
		}
	}
