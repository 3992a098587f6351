package com.calmevik.appaandroidefe.utiles.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmevik.appaandroidefe.utiles.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * ListView con "tirar para refrescar". La capa de carga superior va dentro de la lista como su
 * unica cabecera (fila 0, de altura 0 en reposo), asi que las posiciones de los clics cuentan esa
 * fila. Avisa cuando el ultimo elemento del adaptador se hace visible.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
	{
	// Sin inicializadores: creaVistaRefrescable se ejecuta desde el constructor de la base.
	private AbsListView.OnScrollListener oyenteScroll;
	private OnLastItemVisibleListener oyenteUltimoVisible;
	private boolean ultimoVisibleAvisado;

	// ############################################################
	public PullToRefreshListView ( Context contexto )
		{
		super ( contexto );
		}

	// ############################################################
	public PullToRefreshListView ( Context contexto, AttributeSet atributos )
		{
		super ( contexto, atributos );
		}

	// ############################################################
	@Override
	protected ListView creaVistaRefrescable ( Context contexto, AttributeSet atributos )
		{
		// Los atributos XML (id, padding, fondo) son del contenedor; la lista interna no los repite.
		ListaInterna lista = new ListaInterna ( contexto );
		// Uses the platform's standard list id for the inner list.
		lista.setId ( android.R.id.list );
		// Without header dividers, the zero-height header row draws no divider line above the
		// first item.
		lista.setHeaderDividersEnabled ( false );
		lista.setOnScrollListener ( new AbsListView.OnScrollListener ()
			{
			@Override
			public void onScrollStateChanged ( AbsListView vista, int estado )
				{
				if ( oyenteScroll != null )
					{
					oyenteScroll.onScrollStateChanged ( vista, estado );
					}
				}

			@Override
			public void onScroll ( AbsListView vista, int primeroVisible, int visibles, int total )
				{
				if ( oyenteScroll != null )
					{
					oyenteScroll.onScroll ( vista, primeroVisible, visibles, total );
					}
				// The cast holds because this listener is only set on the ListaInterna created
				// above.
				compruebaUltimoVisible ( (ListView) vista, primeroVisible, visibles, total );
				}
			} );
		return lista;
		}

	// ############################################################
	@Override
	protected void colocaCapaInicio ( View capa )
		{
		FrameLayout marco = new FrameLayout ( getContext () );
		// The layer starts at height 0 inside a full-width frame, so the header row takes no space
		// at rest.
		marco.addView ( capa, new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, 0 ) );
		// The header is not selectable, but it still counts in item positions, so the first
		// adapter item is position 1.
		getRefreshableView ().addHeaderView ( marco, null, false );
		}

	// ############################################################
	private void compruebaUltimoVisible ( ListView lista, int primeroVisible, int visibles, int total )
		{
		// Example: with total 12, one header and one footer, the last adapter item is position 10.
		int ultimoDelAdaptador = total - lista.getFooterViewsCount () - 1;
		// Requiring the last item to be at or after the header count excludes an empty adapter,
		// where only header and footer rows exist. Example: primero 8 and visibles 3 reach
		// position 10.
		boolean visible = visibles > 0 && ultimoDelAdaptador >= lista.getHeaderViewsCount ()
				&& primeroVisible + visibles - 1 >= ultimoDelAdaptador;
		// The listener fires once each time the last item comes into view. The flag clears only
		// when it leaves, so the next appearance fires again.
		if ( visible && !ultimoVisibleAvisado )
			{
			ultimoVisibleAvisado = true;
			if ( oyenteUltimoVisible != null )
				{
				oyenteUltimoVisible.onLastItemVisible ();
				}
			}
		else if ( !visible )
			{
			ultimoVisibleAvisado = false;
			}
		}

	// ############################################################
	@Override
	protected boolean isListoParaTirarDesdeInicio ()
		{
		ListView lista = getRefreshableView ();
		// With no adapter rows (only header and footer), pulling is allowed at once.
		if ( lista.getCount () <= lista.getHeaderViewsCount () + lista.getFooterViewsCount () )
			{
			return true;
			}
		View primero = lista.getChildAt ( 0 );
		// Child 0 at position 0 is the header row. Its top at the top padding means the list is
		// scrolled fully up. A list not yet laid out has no child and is not ready.
		return lista.getFirstVisiblePosition () == 0 && primero != null && primero.getTop () >= lista.getPaddingTop ();
		}

	// ############################################################
	@Override
	protected boolean isListoParaTirarDesdeFinal ()
		{
		ListView lista = getRefreshableView ();
		if ( lista.getCount () <= lista.getHeaderViewsCount () + lista.getFooterViewsCount () )
			{
			return true;
			}
		// Basta con ver entero el ultimo elemento del adaptador: un pie que quede justo en el
		// borde (p. ej. de altura 0) no llega a colocarse en la lista.
		View ultimo = lista.getChildAt ( lista.getChildCount () - 1 );
		// Example: count 12 with one footer requires position 10 to be visible, with its bottom no
		// lower than the bottom padding.
		return lista.getLastVisiblePosition () >= lista.getCount () - 1 - lista.getFooterViewsCount () && ultimo != null
				&& ultimo.getBottom () <= lista.getHeight () - lista.getPaddingBottom ();
		}

	// ############################################################
	public void setOnLastItemVisibleListener ( OnLastItemVisibleListener oyente )
		{
		oyenteUltimoVisible = oyente;
		}

	// ############################################################
	/**
	 * El oyente recibe los eventos de la lista interna antes de la deteccion del ultimo elemento,
	 * asi onLastItemVisible ve lo que el oyente apunto de ese mismo desplazamiento.
	 */
	public void setOnScrollListener ( AbsListView.OnScrollListener oyente )
		{
		oyenteScroll = oyente;
		}

	// ############################################################
	/** Las posiciones incluyen la fila de cabecera (posicion 0). */
	public void setOnItemClickListener ( AdapterView.OnItemClickListener oyente )
		{
		getRefreshableView ().setOnItemClickListener ( oyente );
		}

	// ############################################################
	public void setAdapter ( ListAdapter adaptador )
		{
		// Reset so a new adapter whose last item is already visible notifies again.
		ultimoVisibleAvisado = false;
		getRefreshableView ().setAdapter ( adaptador );
		}

	// ############################################################
	/**
	 * Lista interna. Una vista vacia sin padre se coloca en el contenedor, bajo la lista, para que
	 * pueda mostrarse cuando la lista se oculta.
	 */
	class ListaInterna extends ListView implements EmptyViewMethodAccessor
		{
		ListaInterna ( Context contexto )
			{
			super ( contexto );
			}

		@Override
		public void setEmptyView ( View vistaVacia )
			{
			if ( vistaVacia != null && vistaVacia.getParent () == null )
				{
				// Placed right after the list in the container. Height 0 with weight 1 lets it
				// take the space the list leaves.
				PullToRefreshListView.this.addView ( vistaVacia, PullToRefreshListView.this.indexOfChild ( this ) + 1,
						new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f ) );
				}
			// A view that already has a parent is only registered with the list, not moved.
			setEmptyViewInternal ( vistaVacia );
			}

		@Override
		public void setEmptyViewInternal ( View vistaVacia )
			{
			// Calls ListView directly, without the reparenting done in setEmptyView.
			super.setEmptyView ( vistaVacia );
			}
		}
	}
