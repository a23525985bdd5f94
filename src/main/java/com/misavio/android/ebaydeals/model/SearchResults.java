/*
 * Wraps one page of search results under an id and fixes the item count at construction; a null
 * list becomes an empty one with count zero.
 */
package com.misavio.android.ebaydeals.model;

import java.util.ArrayList;

public final class SearchResults {
    public int page;
    public final int count;
    public final ArrayList items;
    public final int id;
    /**
     * Starts false and changes only through setLoaded.
     */
    private boolean loaded;

    public SearchResults(int id, ArrayList items) {
        this.id = id;
        if (items != null) {
            this.items = items;
            // The count is a snapshot: items added to the list later do not change it.
            this.count = items.size();
        } else {
            this.items = new ArrayList();
            this.count = 0;
        }
        this.loaded = false;
        this.page = 0;
    }

    public void setLoaded(boolean state) {
        this.loaded = state;
    }

    public boolean getLoaded() {
        return this.loaded;
    }
}
