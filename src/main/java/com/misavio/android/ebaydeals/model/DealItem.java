package com.misavio.android.ebaydeals.model;

/**
 * One listing, as read from a search page or the watchlist; endTime is in Unix seconds.
 */
public final class DealItem {
    public long id;
    public String title;
    public String description;
    public String imageUrl;
    public String largeImageUrl;
    public int bids;
    public double price;
    /**
     * Multiply by 1000 to compare with System.currentTimeMillis or alarm times, as the reminder
     * check in WatchlistTest does.
     */
    public long endTime;
    public String timeLeft;
    public String endsDate;
    public int categoryId;
    public String categoryName;
    public String url;
    public String shortLink;
    public String postcode;
    public String map;
    public int page;
    public int position;
    public boolean loadingRow;
}
