package com.calmevik.appaandroidefe.clases;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListPreference de eleccion multiple. El valor guardado son los valores elegidos unidos por ","
 * (p. ej. "3,7", o "" si no hay ninguno). Al cerrar el dialogo con Aceptar, el oyente recibe la
 * lista como texto "[3, 7]" (o "[]" si no se eligio ninguno) y, si la acepta, se guarda "3,7".
 */
public class ListPreferenceMultiSelect extends ListPreference
	{
	private static final String SEPARADOR = ",";

	private boolean[] marcados = new boolean[0];

	// ############################################################
	public ListPreferenceMultiSelect ( Context contexto )
		{
		super ( contexto );
		}

	// ############################################################
	public ListPreferenceMultiSelect ( Context contexto, AttributeSet atributos )
		{
		super ( contexto, atributos );
		}

	// ############################################################
	@Override
	protected void onPrepareDialogBuilder ( AlertDialog.Builder constructor )
		{
		// No se llama a super: la version de ListPreference es de eleccion unica y falla sin entradas.
		CharSequence[] entradas = getEntries ();
		CharSequence[] valores = getEntryValues ();
		if ( entradas == null || valores == null )
			{
			entradas = new CharSequence[0];
			valores = new CharSequence[0];
			}
		// Entries and values are paired by index. The shorter array decides how many items get a
		// checkbox. Extra values are simply never indexed.
		int n = Math.min ( entradas.length, valores.length );
		if ( n < entradas.length )
			{
			entradas = Arrays.copyOf ( entradas, n );
			}

		// Values are trimmed before matching, so a stored "3, 7" or "[3, 7]" checks the entries
		// whose values are "3" and "7".
		List<String> actuales = separaValores ( getValue () );
		// This array is rebuilt on every opening. The click listener writes into it and
		// onDialogClosed reads it.
		marcados = new boolean[n];
		for ( int i = 0; i < n; i++ )
			{
			// An entry with a null value is always shown unchecked.
			marcados[i] = valores[i] != null && actuales.contains ( valores[i].toString ().trim () );
			}
		constructor.setMultiChoiceItems ( entradas, marcados, new DialogInterface.OnMultiChoiceClickListener ()
			{
			@Override
			public void onClick ( DialogInterface dialogo, int posicion, boolean marcado )
				{
				marcados[posicion] = marcado;
				}
			} );
		}

	// ############################################################
	@Override
	protected void onDialogClosed ( boolean resultadoPositivo )
		{
		// No se llama a super: usaria el indice de eleccion unica.
		if ( !resultadoPositivo )
			{
			return;
			}
		CharSequence[] valores = getEntryValues ();
		List<String> elegidos = new ArrayList<String> ();
		if ( valores != null )
			{
			// Both bounds are checked because the checked array and the entry values may differ in
			// length.
			for ( int i = 0; i < marcados.length && i < valores.length; i++ )
				{
				if ( marcados[i] )
					{
					elegidos.add ( valores[i].toString () );
					}
				}
			}
		// If the listener rejects the change, the stored value stays as it was.
		if ( callChangeListener ( elegidos.toString () ) )
			{
			setValue ( uneValores ( elegidos ) );
			}
		}

	// ############################################################
	/** "3,7", "[3, 7]" o "" a lista de valores sin espacios. */
	private static List<String> separaValores ( String valor )
		{
		List<String> lista = new ArrayList<String> ();
		if ( valor == null )
			{
			return lista;
			}
		// Brackets are stripped so the listener's list text parses like the stored form. For
		// example "[3, 7]" gives ["3","7"], while "" or ",," give an empty list.
		String limpio = valor.replace ( "[", "" ).replace ( "]", "" );
		for ( String trozo : limpio.split ( SEPARADOR ) )
			{
			if ( trozo.trim ().length () > 0 )
				{
				lista.add ( trozo.trim () );
				}
			}
		return lista;
		}

	// ############################################################
	private static String uneValores ( List<String> valores )
		{
		// No leading separator is added, and an empty list gives "".
		StringBuilder texto = new StringBuilder ();
		for ( String valor : valores )
			{
			if ( texto.length () > 0 )
				{
				texto.append ( SEPARADOR );
				}
			texto.append ( valor );
			}
		return texto.toString ();
		}
	}
