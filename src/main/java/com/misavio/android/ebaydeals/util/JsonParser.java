/*
 * Converts between server JSON and the app's models with org.json. parseQuery and toJson map
 * SearchParams to and from the same seven keys. parseResults and parseWatchlistItems build
 * DealItem lists from search and watchlist responses. Every public method catches exceptions and
 * returns a fallback: null, an empty string, zero, an empty or partial list or map, or a default
 * message.
 */
package com.misavio.android.ebaydeals.util;

import android.content.Context;

import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonParser {
	/**
	 * Compiled on the first buildShortLink call with a non-empty URL, then reused.
	 */
	private static Pattern shortLinkPattern;

	private static double parsePrice(final JSONObject json, final String key) {
		try {
			return json.getDouble(key);
		} catch (final Exception e) {
			// Fallback for values getDouble rejects: "£1,234.50" keeps only digits and dots and
			// gives 1234.5. "1.2.3" still fails and yields 0.0, as does a missing key.
			try {
				final String rawPrice = json.getString(key);
				return Double.parseDouble(rawPrice.replaceAll("[^\\d\\.]", ""));
			} catch (final Exception e2) {
				return 0.0;
			}
		}
	}

	/**
	 * Any missing or mistyped key makes the whole result null, not a half-filled object.
	 */
	public static SearchParams parseQuery(final String json) {
		SearchParams params = new SearchParams();

		try {
			final JSONObject jsonParams = new JSONObject(json);
			params.postcode = jsonParams.getString("postcode");
			params.distance = jsonParams.getInt("distance");
			params.minPrice = jsonParams.getInt("minPrice");
			params.maxPrice = jsonParams.getInt("maxPrice");
			params.category = jsonParams.getInt("category");
			params.keywords = jsonParams.getString("item");
			params.sortBy = jsonParams.getString("sortby");
		} catch (final Exception e) {
			params = null;
		}

		return params;
	}

	public static String getErrorMessage(final Context context, final String json) {
		if (json != null) {
			try {
				return new JSONObject(json).getString("message");
			} catch (final Exception e) {
			}
		}
		return context.getString(R.string.toast_search_failed);
	}

	/**
	 * A null postcode, keywords or sortBy drops its key in put, so parseQuery returns null for
	 * that output. A null params gives "".
	 */
	public static String toJson(final SearchParams params) {
		String json = "";

		try {
			final JSONObject jsonParams = new JSONObject();
			jsonParams.put("postcode", params.postcode);
			jsonParams.put("distance", params.distance);
			jsonParams.put("minPrice", params.minPrice);
			jsonParams.put("maxPrice", params.maxPrice);
			jsonParams.put("category", params.category);
			jsonParams.put("item", params.keywords);
			jsonParams.put("sortby", params.sortBy);
			json = jsonParams.toString();
		} catch (final Exception e) {
		}

		return json;
	}

	public static ArrayList parseResults(final int page, final String json) {
		final ArrayList items = new ArrayList();

		try {
			final JSONObject jsonResults = new JSONObject(json);

			// A missing totalResults, or a value of zero or less, yields an empty list.
			if (jsonResults.getInt("totalResults") > 0) {
				final JSONArray jsonItems = jsonResults.getJSONArray("data");
				final int len = jsonItems.length();

				// A bad field in item k keeps items 0 to k-1 and drops the rest.
				for (int i = 0; i < len; i++) {
					final JSONObject jsonItem = jsonItems.getJSONObject(i);
					final DealItem item = new DealItem();
					item.id = jsonItem.getLong("id");
					item.title = jsonItem.getString("title");
					item.imageUrl = jsonItem.getString("image");
					item.bids = jsonItem.getInt("bids");
					item.price = parsePrice(jsonItem, "price");
					item.endTime = jsonItem.getLong("ends");
					item.timeLeft = jsonItem.getString("endsString");
					item.categoryId = jsonItem.getInt("categoryID");
					item.categoryName = jsonItem.getString("categoryName");
					item.url = jsonItem.getString("url");
					item.shortLink = buildShortLink(item.url);
					item.postcode = jsonItem.getString("where");
					item.map = jsonItem.getString("map");
					item.page = page;

					items.add(item);
				}
			}
		} catch (final Exception e) {
		}

		return items;
	}

	public static ArrayList parseWatchlistItems(final String keys, final String json) {
		final ArrayList items = new ArrayList();

		// keys lists ids separated by commas, each also a key of json; for example, "111,222"
		// reads "111" then "222".
		if (keys != null) {
			try {
				final JSONObject jsonItems = new JSONObject(json);

				final String[] keyArray = keys.split(",");

				for (final String key : keyArray) {
					// A key missing from json, or one Long.parseLong rejects, ends parsing with
					// the items read so far.
					final JSONObject jsonItem = (JSONObject) jsonItems.get(key);
					final DealItem item = new DealItem();
					item.id = Long.parseLong(key);
					item.title = jsonItem.getString("title");
					item.description = jsonItem.getString("description");
					item.imageUrl = jsonItem.getString("thumb");
					item.largeImageUrl = jsonItem.getString("image");
					item.bids = jsonItem.getInt("bids");
					item.price = parsePrice(jsonItem, "price");
					item.map = jsonItem.getString("map");
					item.endTime = jsonItem.getLong("ends");
					item.timeLeft = jsonItem.getString("endsHuman");
					item.endsDate = jsonItem.getString("endsDate");
					item.categoryName = jsonItem.getString("categoryName");
					item.postcode = jsonItem.getString("postcode");
					item.url = jsonItem.getString("url");
					item.shortLink = buildShortLink(item.url);

					items.add(item);
				}
			} catch (final Exception e) {
			}
		}

		return items;
	}

	/**
	 * A real zero, bad json and a missing key all return 0.
	 */
	public static int getIntOrZero(final String json, final String key) {
		int val = 0;

		try {
			final JSONObject jsonObj = new JSONObject(json);
			val = jsonObj.getInt(key);
		} catch (final Exception e) {
		}

		return val;
	}

	/**
	 * getString turns numbers and nested objects into text; a parse failure returns the entries
	 * read so far.
	 */
	public static HashMap jsonToMap(String json) {
		HashMap map = new HashMap();

		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator keys = jsonObject.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				map.put(key, jsonObject.getString(key));
			}

		} catch (Exception e) {
		}

		return map;
	}
	
	/**
	 * Takes the first digits between "/" and "?": ".../itm/123456?hash=x" gives a link ending in
	 * "/ebay/123456". Any other shape, or an empty or null URL, gives null.
	 */
	private static String buildShortLink(String url) {
		if(url != null && url.length() > 0) {
			if(shortLinkPattern == null) {
				shortLinkPattern = Pattern.compile("/(\\d+)\\?");
			}
			Matcher matcher = shortLinkPattern.matcher(url);
			if (matcher.find()) {
				String itemId = matcher.group(1);
				return "http://shortlinks.example/ebay/" + itemId;
			}
		}
		
		return null;
	}
}
