package com.misavio.android.ebaydeals.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

// use ViewHolder to access listview components (improve performance - stop findViewById being called every time)
final class ResultsViewHolder
{
    public ImageView image;
	public TextView title;
	public TextView price;
	public TextView bids;
	public TextView timeLeft;
	public ViewGroup dropdown;
	public ImageView arrow;
	public ViewGroup shareButton;
	public ViewGroup watchButton;
	public ViewGroup locateButton;
	public ViewGroup bidButton;
}
