/*
 * Called with each DealItem whose thumbnail download ended with a success status.
 */
package com.misavio.android.ebaydeals.util;

import com.misavio.android.ebaydeals.model.DealItem;

public interface ThumbnailListener {
	
    public void onItemLoaded(DealItem item);

}
