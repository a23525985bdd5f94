package com.misavio.android.ebaydeals.model;

/**
 * Plain holder for one search's criteria; fields are left at Java defaults until assigned.
 */
public final class SearchParams {
    public String keywords;
    public String title;
    public int minPrice;
    public int maxPrice;
    public int sortBy;
    public int distance;
    public String postcode;
}
