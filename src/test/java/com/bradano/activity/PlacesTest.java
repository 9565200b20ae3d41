/*
 * Tests companies of a kind, the maps of shops and companies, navigation from the device location
 * and the chat buttons, and also holds static helpers that the other test classes import. The
 * helpers read list columns, confirm dialogs, set a GPS fix, compare navigation intents, fetch
 * backend data over plain HTTP, and open the shop, job and company pages the way the app does.
 * Many steps idle the main looper after a click, so posted work has run before anything is read.
 * locate must run before the screen that reads the location, and a login must come before the map
 * buttons open the map.
 */
package com.bradano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.bradano.entity.Job;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.MyDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Companies, maps, navigation and chat; the static helpers serve the other tests of this set too. */
public class PlacesTest extends AppTest {


	/** The text of view `id` in each row of the list. */
	static List<String> column(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		// Each row view is built fresh from the adapter with no view to reuse, so rows are read
		// even when they are off screen. An empty adapter gives an empty list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}


	static void assertOpens(Class<?> screen, Activity from) {
		// The component's class name is compared, so an intent with no component throws instead of
		// failing the assertion.
		assertEquals(screen.getName(), next(from).getComponent().getClassName());
	}

	static void idle() {
		// Runs everything posted to the main looper, so the effects of a click have finished
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps 确定 of the latest MyDialog. */
	static void yes() {
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		// Idling lets the dialog's action finish before the caller reads toasts or started
		// intents.
		idle();
	}

	static void locate(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The location permissions are granted first. The fix is set only for the GPS provider,
		// stamped with the current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Asserts the intent opens navigation from (lat, lng) to (lat, lng). */
	static void assertNavi(Intent i, double... ll) {
		assertEquals(SimpleNaviActivity.class.getName(), i.getComponent().getClassName());
		// A missing start or end extra makes the getters below throw.
		BNaviPoint start = (BNaviPoint) i.getSerializableExtra("start"), end = (BNaviPoint) i.getSerializableExtra("end");
		// The expected numbers and the four read from the points are both printed with
		// Arrays.toString without spaces, so they must match exactly. For example, 22.80 prints as
		// 22.8 on both sides.
		assertEquals(Arrays.toString(ll).replace(" ", ""), Arrays.toString(new double[] { start.getLatitude(), start.getLongitude(),
				end.getLatitude(), end.getLongitude() }).replace(" ", ""));
	}

	static String chat(Activity from) {
		// The data URI is decoded so that the title reads as plain text, and the target id and
		// title can be compared as one string.
		return Uri.decode(next(from).getData().toString());
	}

	/** GET (form null) or form POST straight to the backend. */
	static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With a form, the request becomes a POST: output is turned on and the UTF-8 bytes are
		// written before the response is read. Without a form it stays a GET.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// The body is copied byte by byte and decoded only at the end, so multi-byte UTF-8
			// characters are never split.
			for (int n; (n = in.read()) >= 0;) {
				b.write(n);
			}
		}
		return b.toString("UTF-8");
	}

	/** The shop page as the app opens it, with the shop and its products from the backend. */
	static ShopMessageActivity shopPage(String id) throws Exception {
		// The reply holds its tables under Tables. The first entry of Table is the shop and Table1
		// holds its products, and both go into the bundle under the keys the shop page reads.
		JsonObject t = JsonParser.parseString(http("http://api.example/Interface/GetUserInfo.aspx?type=shopinfo&shopid=" + id, null))
				.getAsJsonObject().getAsJsonObject("Tables");
		Bundle b = new Bundle();
		b.putSerializable("shop", new Gson().fromJson(t.getAsJsonArray("Table").get(0), Shop.class));
		// A TypeToken keeps the element type, so Gson builds Product objects rather than maps.
		b.putSerializable("product", new Gson().<ArrayList<Product>>fromJson(t.get("Table1"), new TypeToken<ArrayList<Product>>() {
		}.getType()));
		return start(ShopMessageActivity.class, b);
	}

	/** The job page as the job list opens it. */
	static WebViewActivity jobPage(String id) throws Exception {
		// All jobs are fetched, and the one with the id is passed with the same top, type and url
		// extras the job list uses. An unknown id fails with the id as the message.
		for (Job j : new Gson().fromJson(http("http://api.example/Interface/GetJob.aspx", null), Job[].class)) {
			if (j.getId().equals(id)) {
				Bundle b = extras("top", "木工", "type", "职位信息", "url", "http://api.shop.example/Interface/GetJob.aspx?id=" + id);
				b.putSerializable("job", j);
				return start(WebViewActivity.class, b);
			}
		}
		throw new AssertionError(id);
	}

	static LogisticsDetailActivity companyPage(String code) throws Exception {
		// Lists the companies of code and follows the first row to its detail page.
		LogisticsActivity list = start(LogisticsActivity.class, extras("title", "物流", "code", code));
		ListView rows = (ListView) list.findViewById(R.id.logistics_listview);
		awaitRows(rows);
		tapItem(rows, 0);
		return follow(list);
	}

	/** Where a marker view of the map stands: its bottom centre through the map's projection. */
	static LatLng at(MapView map, View marker) {
		// The bottom centre is the translation plus half the width and the full height, rounded to
		// pixels. For example, a 40×60 marker at (100, 200) stands at (120, 260).
		return map.getMap().getProjection().fromScreenLocation(new Point(Math.round(marker.getTranslationX() + marker.getWidth() / 2f),
				Math.round(marker.getTranslationY() + marker.getHeight())));
	}

	/** Opens the map from the screen's map button, which asks the person to log in first. */
	static MapsActivity mapFrom(Activity list, int button) throws Exception {
		// The first tap only leads to the login screen; after login(PERSON) the same tap opens the
		// map.
		tap(list, button);
		assertOpens(LoginActivity.class, list);
		login(PERSON);
		tap(list, button);
		return follow(list);
	}

	static View tapMarker(MapView map, int i) {
		// Child i is a marker. After idling, the bubble it shows is the map's last child.
		map.getChildAt(i).performClick();
		idle();
		return map.getChildAt(map.getChildCount() - 1);
	}

	@Test
	public void companiesOfAKindAndTheirPage() throws Exception {
		LogisticsActivity list = start(LogisticsActivity.class, extras("title", "其他服务", "code", "0204"));
		assertEquals("其他服务", text(list, R.id.topText));
		ListView rows = (ListView) list.findViewById(R.id.logistics_listview);
		awaitRows(rows);
		assertEquals(Arrays.asList("顺风家具物流"), column(rows, R.id.logistics_title));
		tapItem(rows, 0);
		LogisticsDetailActivity page = follow(list);
		assertEquals(Arrays.asList("顺风家具物流", "顺德区大良街道物流园5号", "13900000024", "珠三角当日达"),
				Arrays.asList(text(page, R.id.shop_message_name), text(page, R.id.shopadd), text(page, R.id.shopphone),
						text(page, R.id.logistics_notes)));
	}

	@Test
	public void productMapShowsShopsOpensThemAndNavigates() throws Exception {
		locate(22.80, 113.20);
		ProductActivity products = start(ProductActivity.class, extras("title", "民用家具", "code", "0101"));
		awaitRows((ListView) products.findViewById(R.id.product_list_listview));
		MapsActivity maps = mapFrom(products, R.id.map_btn1);
		MapView map = (MapView) maps.findViewById(R.id.bmapView);
		// Three marker children are shown before any bubble is added.
		assertEquals(3, map.getChildCount());
		View bubble = tapMarker(map, 1);
		assertEquals("容桂欧风家私", ((TextView) bubble).getText().toString());
		bubble.performClick();
		// The bubble opens a dialog whose detail entry opens the shop page.
		ShadowDialog.getLatestDialog().findViewById(R.id.map_dialog_shop_detail).performClick();
		ShopMessageActivity shop = follow(maps);
		assertEquals("容桂欧风家私", text(shop, R.id.shop_message_name));
		assertEquals("顺德区容桂街道容奇大道18号", text(shop, R.id.shopadd));

		bubble.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map_dialog_nav).performClick();
		assertNavi(next(maps), 22.80, 113.20, 22.7705, 113.2811);

		Projection p = map.getMap().getProjection();
		// Before 定位 is tapped, the device location is not at the map's horizontal centre.
		assertNotEquals(map.getWidth() / 2, p.toScreenLocation(new LatLng(22.80, 113.20)).x);
		tap(maps, R.id.location);
		Point me = map.getMap().getProjection().toScreenLocation(new LatLng(22.80, 113.20));
		// After 定位 the device location is within one pixel of the map's centre on both axes.
		assertEquals(map.getWidth() / 2.0, me.x, 1);
		assertEquals(map.getHeight() / 2.0, me.y, 1);
	}

	@Test
	public void companyMapBubbleNavigates() throws Exception {
		locate(22.80, 113.20);
		LogisticsActivity list = start(LogisticsActivity.class, extras("title", "批发代理", "code", "0201"));
		awaitRows((ListView) list.findViewById(R.id.logistics_listview));
		MapsActivity maps = mapFrom(list, R.id.logistics_nav);
		MapView map = (MapView) maps.findViewById(R.id.bmapView);
		assertEquals(1, map.getChildCount());
		View bubble = tapMarker(map, 0);
		assertEquals("顺德家具批发中心", ((TextView) bubble).getText().toString());
		bubble.performClick();
		assertNavi(next(maps), 22.80, 113.20, 22.8360, 113.1790);
	}

	@Test
	public void navigationFromTheDeviceLocation() throws Exception {
		// Without a location fix, confirming navigation only shows a toast and starts nothing.
		ShopMessageActivity shop = shopPage("11");
		tap(shop, R.id.shopadd);
		yes();
		assertEquals("定位失败，请检查GPS开关", toast());
		assertNull(next(shop));

		locate(22.80, 113.20);
		tap(shop, R.id.shopadd);
		yes();
		// With a fix, the app stores it in Constants before starting navigation.
		assertEquals(22.80, Constants.latitude, 0);
		assertEquals(113.20, Constants.longitude, 0);
		SimpleNaviActivity navi = follow(shop);
		MapView map = (MapView) navi.findViewById(R.id.simplenavimap);
		// Idling places the start and end markers before they are counted.
		idle();
		assertEquals(2, map.getChildCount());
		double[][] points = { { 22.80, 113.20 }, { 22.8452, 113.2496 } };
		for (int i = 0; i < 2; i++) {
			View marker = map.getChildAt(i);
			assertEquals(i == 0 ? "起点" : "终点", ((TextView) marker).getText().toString());
			// Each marker's bottom centre is mapped back to coordinates, which must agree within
			// 1e-4 degrees. Both markers must also lie wholly inside the map.
			LatLng ll = at(map, marker);
			assertEquals(points[i][0], ll.latitude, 1e-4);
			assertEquals(points[i][1], ll.longitude, 1e-4);
			assertTrue(marker.getTranslationX() >= 0 && marker.getTranslationX() + marker.getWidth() <= map.getWidth());
			assertTrue(marker.getTranslationY() >= 0 && marker.getTranslationY() + marker.getHeight() <= map.getHeight());
		}
	}

	@Test
	public void chatButtonsOpenTheConversationOnceLoggedIn() throws Exception {
		BuyDetailActivity buy = start(BuyDetailActivity.class, extras("id", "43"));
		await(() -> text(buy, R.id.buy_detail_name).length() > 0);
		// Pages and buttons are paired by index. Without a login each button leads to the login
		// screen and starts nothing else.
		Activity[] pages = { shopPage("11"), companyPage("0202"), jobPage("32"), buy };
		int[] buttons = { R.id.shop_chat, R.id.right, R.id.job_chat, R.id.buy_call };
		for (int i = 0; i < 4; i++) {
			tap(pages[i], buttons[i]);
			assertOpens(LoginActivity.class, pages[i]);
			assertNull(next(pages[i]));
		}
		// A stored userid alone is not enough: the shop page still asks for a login.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("userid", "100").commit();
		tap(pages[0], buttons[0]);
		assertOpens(LoginActivity.class, pages[0]);
		assertNull(next(pages[0]));
		login(PERSON);
		// Each entry is the target id followed by the decoded title parameter of that page's
		// conversation.
		String[] chats = { "11&title=顺德名家家具", "22&title=乐从木工加工厂", "32&title=容桂欧风家私", "11&title=求购办公桌椅一批" };
		for (int i = 0; i < 4; i++) {
			tap(pages[i], buttons[i]);
			assertEquals("rong://com.bradano.shunde/conversation/private?targetId=" + chats[i], chat(pages[i]));
		}
	}
}
