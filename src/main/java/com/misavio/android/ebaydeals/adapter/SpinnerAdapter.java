package com.misavio.android.ebaydeals.adapter;

import android.widget.ArrayAdapter;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util.ClassNameLogger;

/**
 * Spinner adapter whose labels come from one resource array and whose values come from a parallel
 * array, read as strings when mode is 0 and as integers otherwise.
 */
public final class SpinnerAdapter extends ArrayAdapter
{
	private String[] labels;		// display text
	private String[] values;		// values (string types)
	private int[] intValues;		// values (integer types)
	private int mode;				// 0=string values, 1=integer values
	
	public SpinnerAdapter( int namesRes, int valuesRes, int mode )
	{
		super( EbayDealsApplication.context, R.layout.item_spinner, R.id.spinner_text );
		
		// load the display strings as an array
		this.mode = mode;
		this.labels = EbayDealsApplication.resources.getStringArray( namesRes );
			
		int[] listvals;
		// An integer array read as strings gives null entries, so a null first label means
		// namesRes holds integers; only the first entry is checked.
		if( labels[0]==null )
		{
			// if no String values found, load as integer array
			listvals = EbayDealsApplication.resources.getIntArray( namesRes );
			for( int i=0; i<labels.length; i++ )
			labels[i] = Integer.toString( listvals[i] );
		}

		for( int j=0; j<labels.length; j++ )
		{
			// Every character 163 in a label becomes the app's currency symbol, so resource
			// strings can be written with one fixed symbol.
			labels[j] = labels[j].replace( new String(new int[]{163}, 0, 1), EbayDealsApplication.currencySymbol );
			ClassNameLogger.logClassName( this );
		}

		for( int i=0; i<labels.length; i++ )
			this.add( labels[i] );

		// load the values (could be int or String)
		if( mode == 0 )
			this.values = EbayDealsApplication.resources.getStringArray( valuesRes );
		else
			this.intValues = EbayDealsApplication.resources.getIntArray( valuesRes );
	}
	
	// get value index by matching string
	public final int indexOfValue( String match )
	{
		int i = 0;
		// Only filled in mode 0; in mode 1 values is null and this loop throws.
		for( String value: this.values )
		{
			if( value.equals( match ) )
				return i;
			
			i++;
		}
		
		// A missing match returns 0, the same as a match on the first entry, so callers can't tell
		// the two apart.
		return 0;
	}

	// get value text by index (return int values as a string)
	public final String getValueText( int index )
	{
		String value = "";
		try
		{
			if( mode == 0 )
				value = values[index];
			else
				value = Integer.toString( getIntValue(index) );
		}
		catch( Exception e ) { }
		
		return value;
	}
	
	// get integer value by index
	public final int getIntValue( int index )
	{
		int value = 0;
		try
		{
			if( mode == 1 )
				value = intValues[index];
			else
				value = Integer.parseInt(values[index]);
		}
		catch( Exception e ) { }
		
		return value;
	}
	
	// get value index by integer match
	public final int indexOfIntValue( int match )
	{
		int i = 0;
		// Only filled in mode 1; in mode 0 intValues is null and this loop throws.
		for( int value: this.intValues )
		{
			if( value == match )
				return i;
			
			i++;
		}
		
		// Falls back to index 0 when no value matches, as indexOfValue does.
		return 0;
	}
}
