/*
 * Plain mutable holder for search filters: keywords, price range, category, postcode distance and
 * sort order.
 */
package com.misavio.android.ebaydeals.model;

public final class SearchParams {
    public String sortBy;
    public String postcode;
    public int distance;
    public int minPrice;
    public int category;
    public int maxPrice;
    public String keywords;
}
