/*
 * Feeds the search-results list: each SearchResults page passed to addPage is stored by its id,
 * and its items are appended to one flat list that getView renders, with an optional trailing
 * placeholder row while the next page loads. addLoadingRow and removeLoadingRow manage that
 * placeholder, and addPage removes it before appending, so it stays last. setAnimate sets a flag
 * and always redraws; getView fades images into recycled rows only while that flag is false.
 * Tapping a row's arrow expands at most one dropdown, whose buttons hand the row's tagged item to
 * ItemActions or the Watchlist.
 */
package com.misavio.android.ebaydeals.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchResults;
import com.misavio.android.ebaydeals.ui.ResultsActivity;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.DialogHelper;
import com.misavio.android.ebaydeals.util.ItemActions;
import com.misavio.android.ebaydeals.util.ThumbnailListener;

import java.io.File;
import java.util.ArrayList;

public final class ResultsAdapter extends BaseAdapter implements View.OnClickListener, ThumbnailListener
{
	private ResultsActivity activity;
	/**
	 * Flat list of listings from every added page in arrival order, possibly ending with one
	 * placeholder whose loadingRow flag is set.
	 */
	private ArrayList items;
	/**
	 * Page for id n sits at index n-1, so getPage takes 1-based numbers.
	 */
	private ArrayList pages;
	/**
	 * itemCount is taken in addPage right after the placeholder is removed, so it counts listings
	 * only; a loading row added later lies at index itemCount, outside the range getListing and
	 * getItemId accept.
	 */
	private int pageCount, itemCount;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor, so a later change to the preference does not reach this
	 * adapter.
	 */
	private boolean showImages;
	private boolean animate;
	/**
	 * The single row whose dropdown is open, matched by id rather than by object, or null when
	 * every row is collapsed.
	 */
	private DealItem selectedItem;
	
	public ResultsAdapter( ResultsActivity activity )
	{
		this.activity = activity;
		this.items = new ArrayList();
		this.pages = new ArrayList();
		this.pageCount = 0;
		this.itemCount = 0;
		this.inflater = LayoutInflater.from( EbayDealsApplication.context );
		this.showImages = Prefs.getBoolean( PrefKey.SHOW_IMAGES );
		this.animate = false;
		this.selectedItem = null;
	}
	
	/*********************************************************
	 * implementation of ThumbnailListener methods
	 *********************************************************/
	
	@Override
	public final void onItemLoaded(DealItem item)
	{
		// Redraws the whole list so getView re-checks the image cache file for each visible row.
		this.setAnimate( true );
	}
	
	/*********************************************************
	 * methods to help store items and handle loading 
	 *********************************************************/

	public final SearchResults getPage( int pageNum )
	{
		SearchResults page = null;
		// Returns null when no pages are stored or pageNum falls outside 1..pageCount, e.g. 0 or
		// pageCount+1.
		if( this.pages != null && this.pageCount > 0 && pageNum > 0 && pageNum <= this.pageCount )
			page = (SearchResults) this.pages.get( pageNum-1 );
		return page;
	}
	
	public final ArrayList getItems()
	{
		return this.items;
	}
	
	public final void addPage( SearchResults page )
	{
		ClassNameLogger.logClassName( this );
		// Pages with no items or an id of 0 or less are ignored and change nothing.
		if( page.count > 0 && page.id > 0 )
		{
			// ArrayList.add at index id-1 requires id-1 <= current size: with two stored pages, id
			// 3 goes to index 2 at the end, while id 5 would throw and leave the lists unchanged.
			this.pages.add( page.id-1, page );
			this.pageCount = this.pages.size();
			// The placeholder must go before the new items are appended, otherwise it would end up
			// between two pages' listings.
			this.removeLoadingRow();
			
			this.items.addAll( page.items );
			this.itemCount = this.items.size();
			this.setAnimate( true );
		}
	}
	
	public final void addLoadingRow()
	{
		try
		{
			// The count is read after the old loading row is removed, so the new one follows
			// the last listing; a list holding only a loading row gets none.
			this.removeLoadingRow();
			int count = this.items.size();
			if( count > 0 )
			{
				// The tail is checked so a second placeholder is never stacked after an existing
				// one.
				DealItem lastItem = (DealItem) this.items.get( count-1 );
				if( !lastItem.loadingRow )
				{
					ClassNameLogger.logClassName( this );
					// A bare DealItem with only loadingRow set; getView recognises it by that flag
					// and swaps in the loading layout.
					DealItem loadingItem = new DealItem();
					loadingItem.loadingRow = true;
					this.items.add( loadingItem );
					this.setAnimate( true );
				}
			}
		}
		catch( Exception e ) { }
	}
	
	public final void removeLoadingRow()
	{
		try
		{
			int count = this.items.size();
			if( count > 0 )
			{
				// Only the last entry is examined, since addLoadingRow only ever appends the
				// placeholder at the end.
				DealItem lastItem = (DealItem) this.items.get( count-1 );
				if( lastItem.loadingRow )
				{
					ClassNameLogger.logClassName( this );
					this.items.remove( count-1 );
					this.setAnimate( true );
				}
			}
		}
		catch( Exception e ) { }
	}
	
	public final void setAnimate( boolean onOff )
	{
		// Every call also notifies the list, so setAnimate doubles as the adapter's refresh
		// trigger even when passed false.
		this.animate = onOff;
		this.notifyDataSetChanged();
	}

	public final void stopAnimate()
	{
		// Unlike setAnimate this does not redraw; the change takes effect on the next getView
		// pass.
		this.animate = false;
	}
	
	public final int getPageNumber( int position )
	{
		int pageNum = 0;
		// Positions outside the counted listings, including the loading row, yield page 0.
		if( this.itemCount > 0 && position >= 0 && position < this.itemCount )
		{
			DealItem item = this.getListing( position );
			pageNum = item.page;
		}
		
		return pageNum;
	}
	
	/*********************************************************
	 * listview adapter methods 
	 *********************************************************/

	@Override
	public int getCount()
	{
		// Uses the live list size, so unlike itemCount this includes a trailing loading row.
		return this.items.size();
	}

	@Override
	public Object getItem( int position )
	{
		return getListing( position );
	}

	@Override
	public long getItemId( int position )
	{
		// Id 0 is returned for positions outside the counted listings, including the loading row.
		long listingId = 0;
		if( position >= 0 && position < this.itemCount )
		{
			DealItem item = (DealItem) this.items.get(position);
			listingId = item.id;
		}

		return listingId;
	}
	
	public final DealItem getListing( int position )
	{
		DealItem item = null;
		if( position >= 0 && position < this.itemCount )
			item = (DealItem) this.items.get( position );
		
		return item;
	}
	
	@Override
	public final View getView( int position, View view, ViewGroup parent )
	{
		boolean fadeIn = false;
        
        ResultsViewHolder rh = null;
		// A recycled loading-row view is tagged with a string instead of a holder, so it is
		// treated like a missing view and a full listing row is inflated.
		if( view == null || view.getTag().equals("dummyitem") )
		{
			view = this.inflater.inflate(R.layout.item_results, null);
			
			// use ViewHolder to access listview components
			// (improve performance - stop findViewById being called every time)
            rh = new ResultsViewHolder();
            rh.image = (ImageView) view.findViewById(R.id.results_image);
            rh.title = (TextView) view.findViewById(R.id.results_title);
            rh.price = (TextView) view.findViewById(R.id.results_price);
            rh.bids = (TextView) view.findViewById(R.id.results_bids);
            rh.timeLeft = (TextView) view.findViewById(R.id.results_timeleft);
            rh.dropdown = (ViewGroup) view.findViewById(R.id.results_dropdown);
            rh.shareButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_share);
            rh.shareButton.setOnClickListener( this );
            rh.watchButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_watch);
            rh.watchButton.setOnClickListener( this );
            rh.locateButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_locate);
            rh.locateButton.setOnClickListener( this );
            rh.bidButton = (ViewGroup) view.findViewById(R.id.resultsicon_layout_bid);
            rh.bidButton.setOnClickListener( this );
            rh.arrow = (ImageView) view.findViewById( R.id.results_arrow );
            rh.arrow.setOnClickListener( this );
            
            // Visibility is fixed once per inflated row from the preference; the bind step below
            // only toggles between VISIBLE and INVISIBLE.
            if( !this.showImages )
            	rh.image.setVisibility( View.GONE );
            else
            	rh.image.setVisibility( View.VISIBLE );
            
            view.setTag(rh);
		}
        else if( !this.animate )
        {
        	rh = (ResultsViewHolder) view.getTag();
        	fadeIn = true;
        }
        else
        	rh = (ResultsViewHolder) view.getTag();
        
        try
        {
        	DealItem item = (DealItem) this.items.get( position );

        	if( item != null )
        	{
        		if( item.loadingRow )
        		{
        			// The placeholder gets its own newly inflated view, and the holder-bearing
        			// view passed in is not returned; the string tag keeps this view from being
        			// reused as a listing row.
        			view = this.inflater.inflate( R.layout.item_results_loading, null );
        			view.setTag("dummyitem");
        		}
        		else
        		{
        			// Stored so the arrow click can scroll the list back to this row.
        			item.position = position;
    				// Each button carries its item as a tag, which is how onClick knows which
    				// listing was tapped.
    				rh.arrow.setTag( item );
    				rh.shareButton.setTag( item );
    				rh.watchButton.setTag( item );
    				rh.locateButton.setTag( item );
    				rh.bidButton.setTag( item );
    				rh.title.setText( Html.fromHtml(item.title) );
    				rh.price.setText( ItemActions.formatPrice(item.price) );
    				// Pluralises by count: 1 gives "1 bid", 0 gives "0 bids", 3 gives "3 bids".
    				rh.bids.setText( Integer.toString(item.bids)+" bid"+((item.bids != 1)?"s":"") );
    				rh.timeLeft.setText( item.timeLeft );
    				
    				// Thumbnails are looked up by listing id as a JPEG in the image cache
    				// directory.
    				File imageFile = new File( EbayDealsApplication.imageCacheDir+"/"+item.id+".jpg" );
    				if( this.showImages )
    				{
	    				// A missing file makes the image INVISIBLE rather than GONE, keeping the
	    				// row layout stable until the thumbnail arrives.
	    				if( imageFile.exists() )
	    				{
	    					rh.image.setVisibility( View.VISIBLE );
	    					Bitmap imageBitmap = BitmapFactory.decodeFile( imageFile.toString() );
	    					rh.image.setImageBitmap( imageBitmap );
	    					if( fadeIn )
	    					{
	    						Animation fadeAnimation = AnimationUtils.loadAnimation(EbayDealsApplication.context, R.anim.anim_fade_in);
	    						rh.image.startAnimation( fadeAnimation );
	    					}
	    				}
	    				else
	    					rh.image.setVisibility( View.INVISIBLE );
    				}
    				
					// Compared by id so the expansion holds even if the selected item's object
					// differs from the one in the list.
					if( this.selectedItem != null && item.id == this.selectedItem.id )
					{
						rh.arrow.setImageResource( R.drawable.arrow_up );
						rh.dropdown.setVisibility(View.VISIBLE);
					}
					else
					{
						rh.arrow.setImageResource( R.drawable.arrow_down );
						rh.dropdown.setVisibility(View.GONE);
					}
        		}
        	}
        	else
        		view = null;
        }
        catch( Exception e )
        {
        	// On failure the exception is only logged, and whatever view was already set up is
        	// returned.
        	ClassNameLogger.logClassTag( this );
        }
        
		return view;
	}

	/*********************************************************
	 * implementation of OnClickListener for more menu buttons
	 *********************************************************/

	@Override
	public final void onClick(View v)
	{
		// All row buttons share this one listener, so the action is chosen by the clicked view's
		// id.
		int viewId = v.getId();
		if( viewId == R.id.results_arrow )
		{
			DealItem item = (DealItem) v.getTag();
			// Tapping the open row's arrow collapses it; tapping another row's arrow moves the
			// selection there, so at most one row is ever expanded.
			if( this.selectedItem != null && item.id == this.selectedItem.id )
			{
				this.selectedItem = null;
				this.setAnimate(true);
			}
			else
			{
				this.selectedItem = item;
				this.setAnimate(true);
				// Uses the position getView stored on the item when the row was last bound.
				this.activity.scrollToPosition( item.position );
			}
		}

		else if( viewId == R.id.resultsicon_layout_share )
		{
			ItemActions.share( this.activity, (DealItem)v.getTag() );
		}

		else if( viewId == R.id.resultsicon_layout_locate )
		{
			ItemActions.openLocation( this.activity, (DealItem)v.getTag() );
		}

		else if( viewId == R.id.resultsicon_layout_watch )
		{
			DealItem item = (DealItem) v.getTag();
			if( item != null )
			{
				// Any exception from adding, scheduling or showing the dialog is swallowed, so the
				// user sees no message in that case.
				try
				{
					AnalyticsTracker.sendButtonEvent( this.activity, "AddToWatchlistButtonTouched", 0L );
					Watchlist.addItem( item.id );
					// scheduleReminder returns a string resource id, which picks both the message
					// and its highlighted argument below; any other id shows no dialog.
					int result = Watchlist.scheduleReminder( this.activity, item );
					// show a message matching the watchlist result
					if( result == R.string.watchlist_added )
						DialogHelper.showHighlightedDialog( this.activity, result, Watchlist.getNotificationName() );
					else if( result == R.string.watchlist_added_soon )
						DialogHelper.showHighlightedDialog( this.activity, result, item.timeLeft );
					else if( result == R.string.watchlist_no_notification )
						DialogHelper.showHighlightedDialog( this.activity, result, null );
				}
				catch( Exception e ) { }
			}
		}

		else if( viewId == R.id.resultsicon_layout_bid )
		{
			ItemActions.openEbayPage( this.activity, (DealItem)v.getTag() );
		}
	}
}
