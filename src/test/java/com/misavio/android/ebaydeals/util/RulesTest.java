package com.misavio.android.ebaydeals.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misavio.android.ebaydeals.App;
import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.adapter.SpinnerAdapter;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchParams;
import com.misavio.android.ebaydeals.util2.LocaleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void end() {
		App.end();
	}

	@Test
	public void spinnerAdapterLooksUpValuesAndSwapsThePoundSign() {
		SpinnerAdapter minPrice = new SpinnerAdapter(R.array.minprice_name, R.array.minprice_value, 1);
		assertEquals(3, minPrice.indexOfIntValue(25));
		assertEquals(0, minPrice.indexOfIntValue(7));
		assertEquals(25, minPrice.getIntValue(3));
		assertEquals("25", minPrice.getValueText(3));
		assertEquals("£25", minPrice.getItem(3));

		SpinnerAdapter sortBy = new SpinnerAdapter(R.array.sortby_name, R.array.sortby_value, 0);
		assertEquals(2, sortBy.indexOfValue("pricelow"));
		assertEquals(0, sortBy.indexOfValue("unknown"));
		assertEquals("pricelow", sortBy.getValueText(2));

		LocaleHelper.setLocale("en_US");
		assertEquals("$25", new SpinnerAdapter(R.array.minprice_name, R.array.minprice_value, 1).getItem(3));
	}

	@Test
	public void localeHelperTakesUsAndMakesEverythingElseUk() {
		LocaleHelper.setLocale("en_US");
		assertEquals(Locale.US, EbayDealsApplication.locale);
		assertEquals("$", EbayDealsApplication.currencySymbol);
		assertEquals(Locale.US, EbayDealsApplication.resources.getConfiguration().locale);
		LocaleHelper.setLocale("fr_FR");
		assertEquals(Locale.UK, EbayDealsApplication.locale);
		assertEquals("£", EbayDealsApplication.currencySymbol);
		LocaleHelper.setLocale("en_US");
		LocaleHelper.setLocale("not a locale");
		assertEquals(Locale.US, EbayDealsApplication.locale);
	}

	@Test
	public void formatPriceShowsWholeAmountsWithoutPence() {
		assertEquals("£5", ItemActions.formatPrice(5.0));
		assertEquals("£5.50", ItemActions.formatPrice(5.5));
	}

	@Test
	public void jsonParserReadsQueriesResultsAndErrors() {
		SearchParams params = new SearchParams();
		params.postcode = "SW1A 1AA";
		params.distance = 5;
		params.minPrice = 10;
		params.maxPrice = 50;
		params.category = 267;
		params.keywords = "old lamp";
		params.sortBy = "ends";
		SearchParams back = JsonParser.parseQuery(JsonParser.toJson(params));
		assertEquals("SW1A 1AA", back.postcode);
		assertEquals(5, back.distance);
		assertEquals(10, back.minPrice);
		assertEquals(50, back.maxPrice);
		assertEquals(267, back.category);
		assertEquals("old lamp", back.keywords);
		assertEquals("ends", back.sortBy);

		String item = "\"title\": \"Lamp\", \"image\": \"i\", \"bids\": 2, \"ends\": 100, \"endsString\": \"1 hour\","
				+ " \"categoryID\": 1, \"categoryName\": \"c\", \"where\": \"w\", \"map\": \"m\"";
		ArrayList items = JsonParser.parseResults(2, "{\"totalResults\": 2, \"data\": ["
				+ "{\"id\": 1, \"price\": \"£12.50\", \"url\": \"http://h/item/123456?x=1\", " + item + "},"
				+ "{\"id\": 2, \"price\": 3, \"url\": \"http://h/item/abc\", " + item + "}]}");
		DealItem first = (DealItem) items.get(0), second = (DealItem) items.get(1);
		assertEquals(12.5, first.price, 0);
		assertEquals("http://shortlinks.example/ebay/123456", first.shortLink);
		assertEquals(2, first.page);
		assertNull(second.shortLink);

		assertNull(JsonParser.parseQuery("{broken"));
		assertTrue(JsonParser.parseResults(1, "{broken").isEmpty());
		assertEquals(0, JsonParser.getIntOrZero("{broken", "currentPage"));
		assertEquals(EbayDealsApplication.context.getString(R.string.toast_search_failed),
				JsonParser.getErrorMessage(EbayDealsApplication.context, "{broken"));
		assertEquals("No such postcode", JsonParser.getErrorMessage(EbayDealsApplication.context, "{\"message\": \"No such postcode\"}"));
	}

	@Test
	public void setParamsEncodesValues() {
		HttpRequest request = new HttpRequest(null, "http://h/api.php", "search_1");
		HashMap params = new LinkedHashMap();
		params.put("item", "old lamp & shade");
		params.put("pageNumber", "2");
		request.setParams(params);
		assertEquals("http://h/api.php?item=old+lamp+%26+shade&pageNumber=2", request.url);
	}

	@Test
	public void downloadToFileKeepsNoErrorPageOrCutBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/error", x -> {
			x.sendResponseHeaders(500, 5);
			x.getResponseBody().write("error".getBytes());
			x.close();
		});
		server.createContext("/cut", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[10]);
			x.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		server.start();
		try {
			for (String path : new String[] { "error", "cut" }) {
				File file = new File(EbayDealsApplication.imageCacheDir, path + ".jpg");
				ArrayList<Response> replies = new ArrayList<>();
				HttpRequest request = new HttpRequest(replies::add, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path, "image");
				request.setOutputFile(file.toString());
				request.execute();
				App.await(() -> !replies.isEmpty());
				assertFalse(path, file.exists());
			}
		} finally {
			server.stop(0);
		}
	}
}
