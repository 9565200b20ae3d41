/*
 * Tests a shop's page, its messages and replies, the star and price views of reused list rows, and
 * the person's favourites with their swipe-to-delete panel. Lists are read through their adapters
 * or their shown children. Swipes and taps are sent as real touch events, so the list's own touch
 * handling decides between scrolling the panel, deleting and opening. Favourites a test needs are
 * added at the backend first and removed in finally. Messages carry a nanoTime suffix so rows from
 * earlier runs cannot match.
 */
package com.bradano.activity;

import static com.bradano.activity.PlacesTest.column;
import static com.bradano.activity.PlacesTest.shopPage;
import static com.bradano.activity.ProductTest.fav;
import static com.bradano.activity.ProductTest.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.shunde.R;
import com.bradano.widget.MyDialog;
import com.bradano.widget.SwipeListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShopTest extends AppTest {

	static final String SHOP11 = "顺德名家家具";

	/**
	 * Reaches shop 11 as a person would: from the sofa's page, through its shop view.
	 */
	static ShopMessageActivity shop11() throws Exception {
		ProductDetailActivity sofa = ProductTest.sofa();
		tap(sofa, R.id.product_detail_view);
		return follow(sofa);
	}

	/** The texts of every row, once the list has them. */
	static List<String> shown(ListView list) throws Exception {
		// Waits for an adapter, then gathers every text of every row in order.
		await(() -> list.getAdapter() != null);
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return all;
	}

	static int indexOf(ListView list, String text) throws Exception {
		await(() -> list.getAdapter() != null);
		// The loop has no upper bound; it returns the lowest index whose row texts contain the
		// text.
		for (int i = 0;; i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
	}

	@Test
	public void shopPageFromProductShowsShopCollectsCallsAndShares() throws Exception {
		login(PERSON);
		ShopMessageActivity shop = shop11();
		assertEquals(SHOP11, text(shop, R.id.shop_message_name));
		assertEquals("顺德区乐从镇家具大道8号", text(shop, R.id.shopadd));
		assertEquals("0757-28880001", text(shop, R.id.shopphone));
		assertEquals("0757-23330001", text(shop, R.id.factoryphone));
		assertEquals("暂无", text(shop, R.id.factoryfax));
		assertEquals("800001", text(shop, R.id.qq));
		assertEquals(asList(ProductTest.SOFA, ProductTest.BED), rows(shop.shop_message_listview));

		try {
			tap(shop, R.id.shop_collect);
			awaitToast("收藏成功");
		} finally {
			// The shop favourite is deleted at the backend whether or not the toast came.
			fav("del_fav", "sj", "11");
		}

		tap(shop, R.id.shopphone);
		MyDialog ask = (MyDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否拨打该商家电话"));
		// Accepting the dialog starts a call to the shop's phone number.
		ask.positive.performClick();
		Intent call = next(shop);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0757-28880001", call.getDataString());

		tap(shop, R.id.right);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void messagesAreListedWrittenAnsweredByTheShopAndListedForThePerson() throws Exception {
		// nanoTime makes the words and the reply unique, so rows left by earlier runs cannot match
		// them.
		String words = "有没有三人位？" + System.nanoTime(), reply = "有的，" + System.nanoTime();
		login(PERSON);
		ShopMessageActivity shop = shop11();
		tap(shop, R.id.see_words);
		SeeWrodsActivity seen = follow(shop);
		assertEquals("查看留言", text(seen, R.id.topText));
		assertTrue(shown(seen.see_words_listview).contains("请问真皮沙发有现货吗？"));
		tap(seen, R.id.right);
		WriteWordActivity write = follow(seen);
		assertEquals("签写留言", text(write, R.id.topText));
		type(write, R.id.suggestion_content, words);
		tap(write, R.id.right);
		awaitToast("留言成功");
		assertTrue(write.isFinishing());
		tap(shop, R.id.see_words);
		assertTrue(shown(((SeeWrodsActivity) follow(shop)).see_words_listview).contains(words));

		// With the shop logged in, the same comment button is labelled 我的回复 and lists the messages
		// the shop can answer.
		login(SHOP);
		MessageActivity mine = start(MessageActivity.class, null);
		assertEquals("我的回复", text(mine, R.id.message_comment));
		tap(mine, R.id.message_comment);
		SeeWrodsActivity replies = follow(mine);
		assertEquals("我的回复", text(replies, R.id.topText));
		ListView list = replies.see_words_listview;
		tapItem(list, indexOf(list, words));
		WriteWordActivity answer = follow(replies);
		assertEquals("回复留言", text(answer, R.id.topText));
		// The answer form shows the message being answered above its input.
		assertEquals(words, text(answer, R.id.word_top));
		type(answer, R.id.suggestion_content, reply);
		tap(answer, R.id.right);
		awaitToast("回复成功");
		tap(mine, R.id.message_comment);
		assertTrue(shown(((SeeWrodsActivity) follow(mine)).see_words_listview).contains(reply));

		// Back as the person, 我的留言 lists both the person's own words and the shop's reply.
		login(PERSON);
		mine = start(MessageActivity.class, null);
		tap(mine, R.id.message_comment);
		SeeWrodsActivity own = follow(mine);
		assertEquals("我的留言", text(own, R.id.topText));
		List<String> texts = shown(own.see_words_listview);
		assertTrue(texts.contains(words));
		assertTrue(texts.contains(reply));

		// A form started with no extras has no shop, so sending it shows a toast and the form
		// stays open.
		WriteWordActivity bare = start(WriteWordActivity.class, null);
		type(bare, R.id.suggestion_content, words);
		tap(bare, R.id.right);
		awaitToast("商家不存在");
		assertFalse(bare.isFinishing());
	}

	/** Row `to` drawn in the view that row `from` was drawn in, as a list reuses its rows. */
	private static View reused(AdapterView<?> list, int from, int to) {
		// The view of row from is passed as the convertView for row to, as a list does when it
		// recycles a row. Row to must therefore reset whatever row from had set.
		return list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list);
	}

	/** The shown star views under the view (ids such as message_star1 and logistics_star1). */
	private static int stars(View view) {
		// A hidden view counts as zero, together with everything inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return 0;
		}
		// A view counts once when its id's entry name contains _star, and its visible children's
		// counts are added. For example, a row with three visible star views gives 3.
		int n = view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).contains("_star") ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += stars(((ViewGroup) view).getChildAt(i));
		}
		return n;
	}

	@Test
	public void reusedRowsShowOnlyTheirOwnStarsAndPrice() throws Exception {
		ShopMessageActivity shop = shopPage("11");
		// Product 1 is replaced by one with an empty price and grade 2. After reusing row 0's
		// view, the row must show exactly two stars and no price.
		shop.products.set(1, new Gson().fromJson("{\"id\":\"9\",\"name\":\"床头柜\",\"price\":\"\",\"grade\":2,\"pic_xt\":\"\"}", Product.class));
		View row = reused(shop.shop_message_listview, 0, 1);
		assertEquals(2, stars(row));
		assertEquals("", ((TextView) row.findViewById(R.id.message_prices)).getText().toString());

		LogisticsActivity companies = start(LogisticsActivity.class, extras("title", "行业服务", "code", "02"));
		ListView rows = (ListView) companies.findViewById(R.id.logistics_listview);
		awaitRows(rows);
		List<String> titles = column(rows, R.id.logistics_title);
		// The row of 顺德家具批发中心 is redrawn as 龙江五金配件行 and must then show three stars.
		assertEquals(3, stars(reused(rows, titles.indexOf("顺德家具批发中心"), titles.indexOf("龙江五金配件行"))));

		fav("add_fav", "sj", "11");
		fav("add_fav", "sj", "13");
		fav("add_fav", "cp", "1");
		fav("add_fav", "cp", "8");
		try {
			login(PERSON);
			MessageActivity mine = start(MessageActivity.class, null);
			SwipeListView list = mine.my_message_listview;
			// In the shop favourites, the row of SHOP11 redrawn as 龙江雅居酒店家具 shows three stars; in
			// the products, SOFA redrawn as 户外休闲椅 shows one.
			assertEquals(3, stars(reused(list, indexOf(list, SHOP11), indexOf(list, "龙江雅居酒店家具"))));
			tap(mine, R.id.product_collect);
			row(list, "户外休闲椅");
			assertEquals(1, stars(reused(list, indexOf(list, ProductTest.SOFA), indexOf(list, "户外休闲椅"))));
		} finally {
			fav("del_fav", "sj", "11");
			fav("del_fav", "sj", "13");
			fav("del_fav", "cp", "1");
			fav("del_fav", "cp", "8");
		}
	}

	private static void touch(ListView list, int action, float x, View row) {
		long now = SystemClock.uptimeMillis();
		// y is the middle of the row in list coordinates, and x is chosen by the caller. The event
		// is recycled and the looper idled, so its effects are done when this returns.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, row.getTop() + row.getHeight() / 2f, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipe(ListView list, View row, float from, float to) {
		touch(list, MotionEvent.ACTION_DOWN, from, row);
		// A move halfway between the start and the end makes the list see a drag rather than a
		// jump.
		touch(list, MotionEvent.ACTION_MOVE, (from + to) / 2, row);
		touch(list, MotionEvent.ACTION_MOVE, to, row);
		touch(list, MotionEvent.ACTION_UP, to, row);
	}

	/** The shown row whose texts hold this text. */
	private static View row(ListView list, String text) throws Exception {
		// Waits until a shown child holds the text; the loop then returns the first such child.
		await(() -> list.getChildCount() > 0 && texts(list).contains(text));
		for (int i = 0;; i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
	}

	@Test
	public void favouritesListShopsAndProductsOpenThemAndDeleteBySwipe() throws Exception {
		fav("add_fav", "sj", "13");
		fav("add_fav", "cp", "7");
		try {
			login(PERSON);
			MessageActivity mine = start(MessageActivity.class, null);
			SwipeListView list = mine.my_message_listview;
			tapItem(list, indexOf(list, "龙江雅居酒店家具"));
			// Tapping a shop row opens its page with the Shop passed as the shop extra.
			assertEquals("龙江雅居酒店家具", ((Shop) awaitNext(mine).getSerializableExtra("shop")).getP_name());

			tap(mine, R.id.product_collect);
			View product = row(list, "酒店客房床");
			tapItem(list, indexOf(list, "酒店客房床"));
			Intent page = awaitNext(mine);
			assertEquals(ProductDetailActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("酒店客房床", ((Shop) page.getSerializableExtra("product")).getName());

			// Swiping left from x 200 to 100 opens the right panel. Tapping half the panel's width
			// in from the list's right edge then deletes the favourite.
			swipe(list, product, 200, 100);
			touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - list.getRightViewWidth() / 2, product);
			touch(list, MotionEvent.ACTION_UP, list.getWidth() - list.getRightViewWidth() / 2, product);
			awaitToast("已取消收藏");
			assertFalse(rows(list).contains("酒店客房床"));
			ListAdapter shown = list.getAdapter();
			tap(mine, R.id.product_collect);
			// Reloading the product favourites gives a new adapter, and the deleted row must still
			// be gone.
			await(() -> list.getAdapter() != shown);
			assertFalse(rows(list).contains("酒店客房床"));
		} finally {
			fav("del_fav", "sj", "13");
			fav("del_fav", "cp", "7");
		}
	}

	@Test
	public void swipeShowsAndHidesTheRightPanelAndATapOpensTheRow() throws Exception {
		fav("add_fav", "sj", "12");
		try {
			login(PERSON);
			MessageActivity mine = start(MessageActivity.class, null);
			SwipeListView list = mine.my_message_listview;
			View row = row(list, "乐从华美办公家具");
			swipe(list, row, 200, 100);
			// A left swipe scrolls the row by the panel's full width, and a right swipe scrolls it
			// back to 0.
			assertEquals(list.getRightViewWidth(), row.getScrollX());
			assertTrue(list.getRightViewWidth() > 0);
			swipe(list, row, 100, 200);
			assertEquals(0, row.getScrollX());
			// A tap at x 100 with the panel closed opens the shop instead of deleting it.
			touch(list, MotionEvent.ACTION_DOWN, 100, row);
			touch(list, MotionEvent.ACTION_UP, 100, row);
			assertEquals("乐从华美办公家具", ((Shop) awaitNext(mine).getSerializableExtra("shop")).getP_name());
			assertFalse("已取消收藏".equals(toast()));
		} finally {
			fav("del_fav", "sj", "12");
		}
	}
}
