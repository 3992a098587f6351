/*
 * A vertical container that wraps a scrolling view and turns a drag past its top or bottom edge
 * into a refresh request. On ACTION_DOWN it records the finger's y, and on each ACTION_MOVE
 * empiezaATirar checks the touch slop, the mode and whether the inner view is at that edge before
 * switching estado to a pulling state. From then on onInterceptTouchEvent takes every event, and
 * onTouchEvent sets the matching CapaCarga's height to the drag divided by FRICCION. On release, a
 * pull of at least alturaCapa calls empiezaRefresco and the listener; a shorter pull resets. While
 * estado is REFRESCANDO no new pull can start until the caller invokes onRefreshComplete.
 */
package com.calmevik.appaandroidefe.utiles.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Contenedor vertical con una vista desplazable (T) que se refresca tirando de ella: hacia abajo
 * estando arriba del todo (onPullDownToRefresh) o hacia arriba estando al final
 * (onPullUpToRefresh). Mientras se tira y refresca se muestra una capa con una etiqueta;
 * onRefreshComplete() la vuelve a ocultar.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
	{
	/** Desde que extremo se permite tirar. */
	public static enum Mode
		{
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permiteInicio ()
			{
			return this == PULL_FROM_START || this == BOTH;
			}

		boolean permiteFinal ()
			{
			return this == PULL_FROM_END || this == BOTH;
			}
		}

	public static interface OnRefreshListener2<V extends View>
		{
		public void onPullDownToRefresh ( PullToRefreshBase<V> refreshView );

		public void onPullUpToRefresh ( PullToRefreshBase<V> refreshView );
		}

	public static interface OnLastItemVisibleListener
		{
		public void onLastItemVisible ();
		}

	/**
	 * The layer grows at half the finger's speed: a 120 px drag gives a 60 px layer.
	 */
	private static final float FRICCION = 2.0f;

	/**
	 * Only REPOSO allows a new pull to start, so REFRESCANDO holds until onRefreshComplete.
	 */
	private static final int REPOSO = 0, TIRANDO_INICIO = 1, TIRANDO_FINAL = 2, REFRESCANDO = 3;

	private final T vistaRefrescable;
	private final CapaCarga capaInicio;
	private final CapaCarga capaFinal;

	private Mode modo = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> oyenteRefresco;

	private int estado = REPOSO;
	private final int umbralToque;
	/**
	 * 60 dp in pixels, so 120 px at density 2.0. It is both the post-friction distance needed to
	 * trigger a refresh and the fixed height of the layer while refreshing.
	 */
	private final int alturaCapa;
	/**
	 * The finger's y at ACTION_DOWN, later moved by the touch slop so the distance counts from
	 * where the pull started.
	 */
	private float yInicial;
	/**
	 * Set by a DOWN that arrives while no refresh is running, and cleared on UP or CANCEL.
	 */
	private boolean posibleTirar = false;

	// ############################################################
	public PullToRefreshBase ( Context contexto )
		{
		this ( contexto, null );
		}

	// ############################################################
	public PullToRefreshBase ( Context contexto, AttributeSet atributos )
		{
		super ( contexto, atributos );
		setOrientation ( VERTICAL );
		umbralToque = ViewConfiguration.get ( contexto ).getScaledTouchSlop ();
		alturaCapa = Math.round ( 60 * contexto.getResources ().getDisplayMetrics ().density );

		vistaRefrescable = creaVistaRefrescable ( contexto, atributos );
		// A height of 0 with weight 1 makes the inner view fill whatever space the layers leave,
		// and the layers start at 0.
		addView ( vistaRefrescable, new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f ) );

		capaInicio = new CapaCarga ( contexto, true );
		capaFinal = new CapaCarga ( contexto, false );
		// This overridable call runs during construction, before any subclass constructor body or
		// field initializer.
		colocaCapaInicio ( capaInicio );
		addView ( capaFinal, new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, 0 ) );
		// reinicia needs the layout params that addView just set, so it must come after the layers
		// are added.
		capaInicio.reinicia ();
		capaFinal.reinicia ();
		}

	// ############################################################
	/** Crea la vista interna (lista, etc.) que envuelve este contenedor. */
	protected abstract T creaVistaRefrescable ( Context contexto, AttributeSet atributos );

	/** true si la vista interna esta en su inicio y se puede tirar hacia abajo. */
	protected abstract boolean isListoParaTirarDesdeInicio ();

	/** true si la vista interna esta en su final y se puede tirar hacia arriba. */
	protected abstract boolean isListoParaTirarDesdeFinal ();

	/** Por defecto la capa de inicio va encima de la vista interna; las subclases pueden moverla. */
	protected void colocaCapaInicio ( View capa )
		{
		addView ( capa, 0, new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, 0 ) );
		}

	// ############################################################
	public final T getRefreshableView ()
		{
		return vistaRefrescable;
		}

	// ############################################################
	public void setMode ( Mode nuevoModo )
		{
		// A null mode disables all touch handling rather than being stored.
		modo = nuevoModo == null ? Mode.DISABLED : nuevoModo;
		}

	// ############################################################
	public void setShowIndicator ( boolean mostrar )
		{
		capaInicio.muestraIndicador ( mostrar );
		capaFinal.muestraIndicador ( mostrar );
		}

	// ############################################################
	public void setOnRefreshListener ( OnRefreshListener2<T> oyente )
		{
		oyenteRefresco = oyente;
		}

	// ############################################################
	/** Termina el refresco en curso: oculta la capa de carga y permite volver a tirar. */
	public void onRefreshComplete ()
		{
		// Also cancels a pull that was released short or cancelled, not only a finished refresh.
		estado = REPOSO;
		capaInicio.reinicia ();
		capaFinal.reinicia ();
		}

	// ############################################################
	@Override
	public boolean onInterceptTouchEvent ( MotionEvent evento )
		{
		if ( !isEnabled () || modo == Mode.DISABLED )
			{
			return false;
			}
		// Once a pull has begun, every later event is kept here so the inner view does not scroll
		// as well.
		if ( estado == TIRANDO_INICIO || estado == TIRANDO_FINAL )
			{
			return true;
			}
		switch ( evento.getActionMasked () )
			{
			case MotionEvent.ACTION_DOWN:
				yInicial = evento.getY ();
				// A gesture that starts during a refresh can never become a pull.
				posibleTirar = estado != REFRESCANDO;
				break;
			case MotionEvent.ACTION_MOVE:
				// Returns true only when empiezaATirar has just changed the state, which routes
				// the rest of the gesture to onTouchEvent.
				return posibleTirar && empiezaATirar ( evento.getY () - yInicial );
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				posibleTirar = false;
				break;
			}
		return false;
		}

	// ############################################################
	@Override
	public boolean onTouchEvent ( MotionEvent evento )
		{
		if ( !isEnabled () || modo == Mode.DISABLED )
			{
			return false;
			}
		switch ( evento.getActionMasked () )
			{
			case MotionEvent.ACTION_DOWN:
				// Llega aqui si la vista interna no consume el toque (p. ej. lista vacia).
				yInicial = evento.getY ();
				posibleTirar = estado != REFRESCANDO;
				// The DOWN is claimed only when the view sits at an edge, so that the following
				// MOVE events keep arriving here.
				return posibleTirar && ( isListoParaTirarDesdeInicio () || isListoParaTirarDesdeFinal () );
			case MotionEvent.ACTION_MOVE:
				float distancia = evento.getY () - yInicial;
				// While at rest, a move counts only once it passes the slop in a permitted
				// direction toward a ready edge.
				if ( estado == REPOSO && !( posibleTirar && empiezaATirar ( distancia ) ) )
					{
					return false;
					}
				if ( estado == TIRANDO_INICIO )
					{
					// Dragging back above the start point clamps to 0, which hides the layer. A 90
					// px drag gives a 45 px layer.
					capaInicio.tirando ( Math.max ( 0, distancia ) / FRICCION, alturaCapa );
					}
				else if ( estado == TIRANDO_FINAL )
					{
					capaFinal.tirando ( Math.max ( 0, -distancia ) / FRICCION, alturaCapa );
					}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				posibleTirar = false;
				if ( estado == TIRANDO_INICIO || estado == TIRANDO_FINAL )
					{
					// With alturaCapa at 120 px, the finger must travel 240 px past the
					// slop-adjusted start point.
					float tirado = Math.abs ( evento.getY () - yInicial ) / FRICCION;
					boolean desdeInicio = estado == TIRANDO_INICIO;
					// A CANCEL never triggers a refresh, whatever the distance; it only resets.
					if ( evento.getActionMasked () == MotionEvent.ACTION_UP && tirado >= alturaCapa )
						{
						empiezaRefresco ( desdeInicio );
						}
					else
						{
						onRefreshComplete ();
						}
					return true;
					}
				return false;
			}
		return false;
		}

	// ############################################################
	/** Decide si un arrastre de "distancia" pixeles empieza a tirar y en que sentido. */
	private boolean empiezaATirar ( float distancia )
		{
		// Both directions need more than umbralToque pixels of movement, and the view must be at
		// rest.
		if ( estado != REPOSO || Math.abs ( distancia ) <= umbralToque )
			{
			return false;
			}
		// A positive distance means the finger moved down, which is a pull from the start. It
		// still needs the mode to allow it and the inner view at its top.
		if ( distancia > 0 && modo.permiteInicio () && isListoParaTirarDesdeInicio () )
			{
			estado = TIRANDO_INICIO;
			}
		else if ( distancia < 0 && modo.permiteFinal () && isListoParaTirarDesdeFinal () )
			{
			estado = TIRANDO_FINAL;
			}
		else
			{
			return false;
			}
		// La distancia cuenta desde que se supera el umbral, para que la capa no salte.
		yInicial += distancia > 0 ? umbralToque : -umbralToque;
		return true;
		}

	// ############################################################
	private void empiezaRefresco ( boolean desdeInicio )
		{
		estado = REFRESCANDO;
		( desdeInicio ? capaInicio : capaFinal ).refrescando ( alturaCapa );
		// Without a listener the layer stays in its loading look until onRefreshComplete is
		// called.
		if ( oyenteRefresco != null )
			{
			if ( desdeInicio )
				{
				oyenteRefresco.onPullDownToRefresh ( this );
				}
			else
				{
				oyenteRefresco.onPullUpToRefresh ( this );
				}
			}
		}

	// ############################################################
	/**
	 * Capa de carga: indicador de sentido, icono, rueda de progreso y etiquetas. Su altura crece
	 * al tirar; a 0 se oculta.
	 */
	static class CapaCarga extends LinearLayout implements ILoadingLayout
		{
		private final TextView indicador;
		private final ImageView icono;
		private final ProgressBar progreso;
		private final TextView etiqueta;
		private final TextView ultimaActualizacion;
		private CharSequence textoTirar, textoSoltar, textoRefrescando;
		/**
		 * Defaults to false, so the arrow stays hidden until setShowIndicator(true).
		 */
		private boolean conIndicador = false;

		CapaCarga ( Context contexto, boolean inicio )
			{
			super ( contexto );
			setOrientation ( HORIZONTAL );
			setGravity ( Gravity.CENTER );

			indicador = new TextView ( contexto );
			// The start layer shows a down arrow and the end layer an up arrow.
			indicador.setText ( inicio ? "\u2193" : "\u2191" );
			indicador.setTextSize ( TypedValue.COMPLEX_UNIT_SP, 18 );
			indicador.setPadding ( 0, 0, 12, 0 );
			addView ( indicador );

			icono = new ImageView ( contexto );
			icono.setVisibility ( GONE );
			addView ( icono );

			progreso = new ProgressBar ( contexto, null, android.R.attr.progressBarStyleSmall );
			progreso.setVisibility ( GONE );
			addView ( progreso );

			LinearLayout textos = new LinearLayout ( contexto );
			textos.setOrientation ( VERTICAL );
			textos.setGravity ( Gravity.CENTER_HORIZONTAL );
			textos.setPadding ( 12, 0, 0, 0 );
			etiqueta = new TextView ( contexto );
			etiqueta.setTextSize ( TypedValue.COMPLEX_UNIT_SP, 14 );
			textos.addView ( etiqueta );
			ultimaActualizacion = new TextView ( contexto );
			ultimaActualizacion.setTextSize ( TypedValue.COMPLEX_UNIT_SP, 11 );
			ultimaActualizacion.setVisibility ( GONE );
			textos.addView ( ultimaActualizacion );
			addView ( textos );

			// Default labels; the ILoadingLayout setters below replace them.
			textoTirar = inicio ? "Tira para actualizar" : "Tira para cargar m\u00e1s";
			textoSoltar = "Suelta para actualizar";
			textoRefrescando = "Cargando\u2026";
			etiqueta.setText ( textoTirar );
			}

		void muestraIndicador ( boolean mostrar )
			{
			conIndicador = mostrar;
			// The arrow stays hidden while the spinner is visible, even when it is requested.
			indicador.setVisibility ( mostrar && progreso.getVisibility () != VISIBLE ? VISIBLE : GONE );
			}

		void tirando ( float distancia, int umbral )
			{
			progreso.setVisibility ( GONE );
			indicador.setVisibility ( conIndicador ? VISIBLE : GONE );
			// The label turns to "release" at the same threshold that onTouchEvent uses to start
			// the refresh.
			etiqueta.setText ( distancia >= umbral ? textoSoltar : textoTirar );
			setAltura ( Math.round ( distancia ) );
			}

		void refrescando ( int altura )
			{
			indicador.setVisibility ( GONE );
			progreso.setVisibility ( VISIBLE );
			etiqueta.setText ( textoRefrescando );
			setAltura ( altura );
			}

		void reinicia ()
			{
			progreso.setVisibility ( GONE );
			indicador.setVisibility ( conIndicador ? VISIBLE : GONE );
			etiqueta.setText ( textoTirar );
			setAltura ( 0 );
			}

		private void setAltura ( int altura )
			{
			ViewGroup.LayoutParams parametros = getLayoutParams ();
			// Params are null until the layer has been added to a parent, and an unchanged height
			// skips a relayout.
			if ( parametros != null && parametros.height != altura )
				{
				parametros.height = altura;
				setLayoutParams ( parametros );
				}
			// A height of 0 also hides the layer, so a collapsed layer takes no space.
			setVisibility ( altura > 0 ? VISIBLE : GONE );
			}

		@Override
		public void setPullLabel ( CharSequence texto )
			{
			textoTirar = texto;
			}

		@Override
		public void setRefreshingLabel ( CharSequence texto )
			{
			textoRefrescando = texto;
			}

		@Override
		public void setReleaseLabel ( CharSequence texto )
			{
			textoSoltar = texto;
			}

		@Override
		public void setLoadingDrawable ( Drawable dibujo )
			{
			icono.setImageDrawable ( dibujo );
			icono.setVisibility ( dibujo == null ? GONE : VISIBLE );
			}

		@Override
		public void setTextTypeface ( Typeface tipo )
			{
			etiqueta.setTypeface ( tipo );
			}

		@Override
		public void setLastUpdatedLabel ( CharSequence texto )
			{
			ultimaActualizacion.setText ( texto );
			// A null or empty text hides the line instead of leaving a blank row.
			ultimaActualizacion.setVisibility ( texto == null || texto.length () == 0 ? GONE : VISIBLE );
			}
		}
	}
