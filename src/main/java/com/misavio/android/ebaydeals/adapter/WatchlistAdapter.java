/*
 * Feeds the watchlist screen: setItems sorts the given list by end time and replaces the adapter's
 * contents, and getView binds each row with a ticking mm:ss countdown in the last hour before the
 * end. An arrow tap expands at most one row's dropdown, whose buttons pass the tagged item to
 * ItemActions, or open a delete confirmation. removeItem drops an item from the stored Watchlist
 * and the local list, then asks the activity to reload.
 */
package com.misavio.android.ebaydeals.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.WatchlistActivity;
import com.misavio.android.ebaydeals.ui.custom.ItemDialog;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.DialogHelper;
import com.misavio.android.ebaydeals.util.ItemActions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class WatchlistAdapter extends BaseAdapter implements View.OnClickListener
{
	private WatchlistActivity activity;
	/**
	 * Sorted by ascending end time whenever set through setItems.
	 */
	private ArrayList items = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * Cached item count used by getCount and the bounds checks, kept in step by setItems and
	 * removeItem.
	 */
	private int count;
	private DealItem selectedItem;
	private ItemDialog progressDialog;
	
	/**
	 * Formats a remaining duration held in a Date; only used for durations under one hour, so
	 * minutes never pass 59.
	 */
	private static final SimpleDateFormat elapsedFormat = new SimpleDateFormat( "mm:ss", EbayDealsApplication.locale );
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", EbayDealsApplication.locale );
	
	public WatchlistAdapter( WatchlistActivity activity )
	{
		this.activity = activity;
		this.inflater = LayoutInflater.from( EbayDealsApplication.context );
		this.count = 0;
		this.selectedItem = null;
	}

	private void clearSelection()
	{
		this.selectedItem = null;
		// Redraws so the previously expanded row collapses.
		this.refresh();
	}
	
	public final DealItem getListing( int position )
	{
		DealItem item = null;
		// Returns null for any position outside 0..count-1.
		if( position >= 0 && position < this.count )
			item = (DealItem) this.items.get( position );
		
		return item;
	}
	
	public final void refresh()
	{
		// Redraws are skipped while the progress dialog is showing.
		if( this.progressDialog == null || !this.progressDialog.isShowing() )
			this.notifyDataSetChanged();
	}
	
	public final synchronized void removeItem( DealItem item )
	{
		// Selection is cleared first so no row stays expanded for an item that is about to
		// disappear.
		this.clearSelection();
		Watchlist.removeItem( item.id, item.title );

		// Removal goes through ArrayList.remove, which matches by equals, and count drops only
		// when the item was actually present.
		if( this.count > 0 && this.items.contains(item) )
		{
			this.items.remove( item );
			this.count--;
		}

		this.selectedItem = null;
		// The activity reloads the watchlist after local removal.
		this.activity.loadWatchlist();
	}
	
	/**
	 * Synchronized with removeItem so the list and count change together.
	 */
	public final synchronized void setItems( ArrayList items )
	{
		// Sorts the caller's list in place and keeps that same list, so the caller sees the new
		// order.
		Collections.sort( items, new EndTimeComparator(this) );
		this.items = items;
		this.count = items.size();
		this.notifyDataSetChanged();
	}
	
	
	/*********************************************************
	 * listview adapter methods 
	 *********************************************************/

	@Override
	public int getCount()
	{
		return this.count;
	}

	@Override
	public Object getItem( int position )
	{
		return this.getListing(position);
	}

	@Override
	public long getItemId( int position )
	{
		long listingId = 0;
		if( position >= 0 && position < this.count )
		{
			DealItem item = (DealItem) this.items.get(position);
			listingId = item.id;
		}

		return listingId;
	}
	
	@Override
	public final View getView( int position, View view, ViewGroup parent )
	{
        WatchlistViewHolder rh = null;
        // Only one row layout exists here, so any recycled view already carries a holder.
        if( view == null )
		{
			view = inflater.inflate(R.layout.item_watchlist, null);
			
            rh = new WatchlistViewHolder();
            rh.image = (ImageView) view.findViewById(R.id.watchlist_image);
            rh.title = (TextView) view.findViewById(R.id.watchlist_title);
            rh.price = (TextView) view.findViewById(R.id.watchlist_price);
            rh.bids = (TextView) view.findViewById(R.id.watchlist_bids);
            rh.timeLeft = (TextView) view.findViewById(R.id.watchlist_timeleft);
            rh.dropdown = (ViewGroup) view.findViewById(R.id.watchlist_dropdown);
            rh.deleteButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_delete);
            rh.deleteButton.setOnClickListener( this );
            rh.shareButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_share);
            rh.shareButton.setOnClickListener( this );
            rh.locateButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_locate);
            rh.locateButton.setOnClickListener( this );
            rh.bidButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_bid);
            rh.bidButton.setOnClickListener( this );
            rh.arrow = (ImageView) view.findViewById( R.id.watchlist_arrow );
            rh.arrow.setOnClickListener( this );
            
            view.setTag(rh);
        }
        else
        	rh = (WatchlistViewHolder) view.getTag();
        
        try
        {
        	DealItem item = (DealItem) this.items.get( position );
        	// Stored so the arrow click can scroll back to this row.
        	item.position = position;
			rh.arrow.setTag( item );
			rh.deleteButton.setTag( item );
			rh.shareButton.setTag( item );
			rh.locateButton.setTag( item );
			rh.bidButton.setTag( item );
			rh.title.setText( Html.fromHtml(item.title) );
			rh.price.setText( ItemActions.formatPrice(item.price) );
			rh.bids.setText( Integer.toString(item.bids)+" bid"+((item.bids!=1)?"s":"") );

			// endTime is in seconds; remaining time subtracts now and a fixed 27 s margin, e.g. an
			// end 30 min away gives 1800000-27000 = 1773000 ms.
			long timeLeftMsec = (item.endTime*1000L) - System.currentTimeMillis() - 27000L;
			// Expired when the margin-adjusted time is used up or the provided text already reads
			// "0 mins".
			if( timeLeftMsec > 0 && !item.timeLeft.equals("0 mins") )
			{
				// Under one hour the countdown is shown as mm:ss, so 1773000 ms becomes 29:33;
				// otherwise the item's own timeLeft text is shown.
				if( timeLeftMsec > 0 && timeLeftMsec < 3600000 )	// under 1hr
				{
					Date elapsed = new Date( timeLeftMsec );
					String timeLeft = elapsedFormat.format( elapsed );
					rh.timeLeft.setText( timeLeft );
				}

				else if( timeLeftMsec > 0 && timeLeftMsec >= 3600000 )
					rh.timeLeft.setText( item.timeLeft );
			}
			else
				rh.timeLeft.setText( R.string.watchlist_expired );

			File imageFile = new File( EbayDealsApplication.imageCacheDir+"/"+item.id+".jpg" );
			// With no cached file, a recycled row's previous bitmap and click tag are cleared.
			if( imageFile.exists() )
			{
				Bitmap imageBitmap = BitmapFactory.decodeFile( imageFile.toString() );
				rh.image.setImageBitmap( imageBitmap );
				rh.image.setTag( item );
				rh.image.setOnClickListener( this );
			}
			else
			{
				rh.image.setImageDrawable( null );
				rh.image.setTag( null );
			}
			
			// Expansion is matched by id, so only the selected item's row shows the up arrow and
			// dropdown.
			if( this.selectedItem != null && item.id == this.selectedItem.id )
			{
				rh.arrow.setImageResource( R.drawable.arrow_up );
				rh.dropdown.setVisibility( View.VISIBLE );
			}
			else
			{
				rh.arrow.setImageResource( R.drawable.arrow_down );
				rh.dropdown.setVisibility( View.GONE );
			}
        }
        catch( Exception e ){ ClassNameLogger.logClassTag( this ); }
        
		return view;
	}

	/*********************************************************
	 * implementation of OnClickListener for more menu buttons
	 *********************************************************/

	@Override
	public final void onClick(View v)
	{
		ClassNameLogger.logClassName( this );
		int viewId = v.getId();
		if( viewId == R.id.watchlist_arrow )
		{
			DealItem item = (DealItem) v.getTag();
			// Tapping the open row's arrow collapses it; another row's arrow moves the selection,
			// keeping at most one row expanded.
			if( this.selectedItem != null && item.id == this.selectedItem.id )
			{
				this.clearSelection();
			}
			else
			{
				this.selectedItem = item;
				this.refresh();
				this.activity.scrollToPosition( item.position );
			}
		}

		else if( viewId == R.id.resultsicon_layout_delete )
		{
			// Delete only opens a confirmation dialog; nothing is removed here.
			DialogHelper.showDeleteConfirm( this.activity, (DealItem)v.getTag() );
		}

		else if( viewId == R.id.resultsicon_layout_share )
		{
			ItemActions.share( this.activity, (DealItem)v.getTag() );
		}

		else if( viewId == R.id.resultsicon_layout_locate )
		{
			ItemActions.openLocation( this.activity, (DealItem)v.getTag() );
		}

		else if( viewId == R.id.resultsicon_layout_bid )
		{
			ItemActions.openEbayPage( this.activity, (DealItem)v.getTag() );
		}
	}
}
