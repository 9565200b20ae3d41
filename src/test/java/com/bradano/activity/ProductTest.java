/*
 * Tests the product screens: filtering and sorting a kind's list, the product page with its image
 * pager and collecting, and the search screen reached from home and from each list. Shared helpers
 * read the first text of each row, compare image resources, set favourites at the backend, and
 * hand a search result back to the screen that asked for it. Favourites added during a test are
 * removed in finally, so later tests start from the same backend data.
 */
package com.bradano.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ProductTest extends AppTest {

	/**
	 * The three products of kind 0101, in their listed order.
	 */
	static final String SOFA = "头层真皮沙发", CORNER = "布艺转角沙发", BED = "实木双人床";


	/** The first text of each row. */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		// A list without an adapter gives an empty list instead of failing. Each row contributes
		// only the first of its texts.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return rows;
	}

	static int image(View view) {
		// The drawable's resource id is read from its shadow, which tells the up and down arrow
		// images apart.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Adds or deletes a favourite of the person (userid 100) at the backend. */
	static void fav(String action, String type, String id) throws Exception {
		// Favourites are changed at the backend directly, so tests can set them up and then remove
		// them in finally.
		PlacesTest.http("http://127.0.0.1/Interface/AjaxMember.aspx?userid=100&action=" + action + "&type=" + type + "&favid=" + id, null);
	}

	static ProductActivity kind0101() throws Exception {
		ProductActivity list = start(ProductActivity.class, extras("title", "民用家具", "code", "0101"));
		awaitRows(list.product_list_listview);
		return list;
	}

	/** The sofa's page, opened from its row in the list of its kind. */
	static ProductDetailActivity sofa() throws Exception {
		ProductActivity list = kind0101();
		tapItem(list.product_list_listview, 0);
		return follow(list);
	}

	/**
	 * Picks entry in the chooser's dialog and waits until the list has a new adapter, which is how
	 * a filtered result arrives. Waiting on adapter identity means the old rows are never read by
	 * mistake.
	 */
	private static void choose(ProductActivity list, int chooser, int entry) throws Exception {
		tap(list, chooser);
		ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		ListView rows = list.product_list_listview;
		ListAdapter before = rows.getAdapter();
		tapItem(entries, entry);
		await(() -> rows.getAdapter() != before);
	}

	@Test
	public void kindListFiltersByStyleAndMaterialAndSortsByPriceAndGrade() throws Exception {
		ProductActivity list = kind0101();
		ListView rows = list.product_list_listview;
		assertEquals("民用家具", text(list, R.id.topText));
		assertEquals(asList(SOFA, CORNER, BED), rows(rows));

		choose(list, R.id.prodcut_style, 3);
		assertEquals("新中式", text(list, R.id.prodcut_style));
		assertEquals(asList(BED), rows(rows));
		choose(list, R.id.prodcut_style, 0);
		assertEquals("所有风格", text(list, R.id.prodcut_style));
		assertEquals(asList(SOFA, CORNER, BED), rows(rows));
		choose(list, R.id.prodcut_material, 3);
		assertEquals("布艺皮革", text(list, R.id.prodcut_material));
		assertEquals(asList(SOFA, CORNER), rows(rows));
		choose(list, R.id.prodcut_material, 0);
		assertEquals(3, rows.getAdapter().getCount());

		// The first price tap gives CORNER, BED, SOFA with the up arrow; a second tap gives the
		// reverse with the down arrow. product_quan behaves the same way, starting from BED,
		// CORNER, SOFA.
		tap(list, R.id.product_price);
		assertEquals(asList(CORNER, BED, SOFA), rows(rows));
		assertEquals(R.drawable.job_select_up, image(list.product_list_price_image));
		tap(list, R.id.product_price);
		assertEquals(asList(SOFA, BED, CORNER), rows(rows));
		assertEquals(R.drawable.job_select_down, image(list.product_list_price_image));
		tap(list, R.id.product_quan);
		assertEquals(asList(BED, CORNER, SOFA), rows(rows));
		assertEquals(R.drawable.job_select_up, image(list.product_list_quan_image));
		tap(list, R.id.product_quan);
		assertEquals(asList(SOFA, BED, CORNER), rows(rows));
		assertEquals(R.drawable.job_select_down, image(list.product_list_quan_image));
	}

	@Test
	public void productPageShowsProductPagesImagesAndCollectsForPersonsOnly() throws Exception {
		ProductDetailActivity detail = sofa();
		assertEquals(SOFA, text(detail, R.id.product_detail_name));
		assertEquals("￥ 6800", text(detail, R.id.product_detail_price));
		// The hit count only grows as the page is opened, so only a lower bound is checked.
		assertTrue(Integer.parseInt(text(detail, R.id.product_hits)) > 320);
		ViewPager banner = (ViewPager) detail.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.viewGroup);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		banner.setCurrentItem(2);
		// Idling lets the pager's page change update the dots, so dot 2 shows home_banner_ico_2
		// and dot 0 home_banner_ico_1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.home_banner_ico_1, image(dots.getChildAt(0)));
		assertEquals(R.drawable.home_banner_ico_2, image(dots.getChildAt(2)));

		tap(detail, R.id.right);
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		// With a shop login, collecting is refused with a toast.
		login(SHOP);
		tap(detail, R.id.right);
		assertEquals("企业用户不能收藏", toast());
		login(PERSON);
		try {
			tap(detail, R.id.right);
			awaitToast("收藏成功");
			MessageActivity mine = start(MessageActivity.class, null);
			ListView favs = mine.my_message_listview;
			await(() -> favs.getAdapter() != null);
			tap(mine, R.id.product_collect);
			await(() -> rows(favs).contains(SOFA));
		} finally {
			// The favourite is removed in finally, so a failed check does not leave it at the
			// backend for other tests.
			fav("del_fav", "cp", "1");
		}
	}

	/** Searches `key` from the screen's 搜索 as a person would, once its hot words are shown, and hands the result back to it. */
	static void searchBack(Activity from, String type, String key) throws Exception {
		// The screen's 搜索 starts the search for a result, with type telling it which data to
		// search. The search is built from that intent and, once it finishes, its result code and
		// intent are handed back to the screen as a returned result.
		tap(from, R.id.right);
		IntentForResult request = nextForResult(from);
		assertEquals(type, request.intent.getStringExtra("type"));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
		awaitRows(search.search_gridview);
		type(search, R.id.filter_edit, key);
		tap(search, R.id.search);
		await(search::isFinishing);
		shadowOf(from).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	@Test
	public void searchFindsProductsCompaniesAndNews() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		tap(home, R.id.home_top_right);
		SearchActivity search = follow(home);
		AdapterView<?> words = search.search_gridview;
		awaitRows(words);
		assertEquals(asList("沙发", "床", "餐桌", "办公桌", "椅"), rows(words));
		tap(search, R.id.search);
		// An empty key is refused with a toast.
		assertEquals("请输入关键词", toast());
		type(search, R.id.filter_edit, "衣柜");
		tap(search, R.id.search);
		awaitToast("没有相关记录");
		// A search with no hits keeps the search screen open.
		assertFalse(search.isFinishing());
		// Tapping a hot word searches at once, finishes the search and opens the found products.
		tapItem(words, 0);
		await(search::isFinishing);
		ProductActivity found = follow(search);
		assertEquals("沙发", text(found, R.id.topText));
		assertEquals(asList(SOFA, CORNER), rows(found.product_list_listview));

		ProductActivity office = start(ProductActivity.class, extras("title", "办公家具", "code", "0102"));
		awaitRows(office.product_list_listview);
		// Each screen passes its own type: shop for products, wl for companies and hq for news.
		searchBack(office, "shop", "床");
		assertEquals("床", text(office, R.id.topText));
		assertEquals(asList(BED, "酒店客房床"), rows(office.product_list_listview));

		LogisticsActivity trade = start(LogisticsActivity.class, extras("title", "批发代理", "code", "0201"));
		awaitRows(trade.logistics_listview);
		searchBack(trade, "wl", "物流");
		assertEquals(asList("顺风家具物流"), rows(trade.logistics_listview));

		MarketActivity news = start(MarketActivity.class, null);
		awaitRows(news.market_listview);
		searchBack(news, "hq", "博览会");
		assertEquals(asList("春季家具博览会开幕"), rows(news.market_listview));
	}
}
