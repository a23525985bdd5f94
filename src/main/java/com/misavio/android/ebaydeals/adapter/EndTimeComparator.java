/*
 * Sorts DealItem objects by ascending endTime, soonest-ending first, for
 * WatchlistAdapter.setItems.
 */
package com.misavio.android.ebaydeals.adapter;

import com.misavio.android.ebaydeals.model.DealItem;

import java.util.Comparator;

// used by Collections.sort to sort watchlist items by end time
final class EndTimeComparator implements Comparator
{
	final WatchlistAdapter adapter;
	
	EndTimeComparator( WatchlistAdapter adapter )
	{
		this.adapter = adapter;
	}
	
	@Override
	public final int compare( Object obj1, Object obj2 )
	{
		DealItem a = (DealItem) obj1;
		DealItem b = (DealItem) obj2;
		
		// Comparing rather than subtracting cannot overflow; ties return 0, keeping their order
		// under the stable Collections.sort.
		return ( a.endTime < b.endTime ) ? -1 : (( a.endTime > b.endTime ) ? 1 : 0);
	}
}
