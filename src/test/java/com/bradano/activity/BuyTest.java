/*
 * Drives the purchase request screens against the backend. It lists a category and opens a detail,
 * and it publishes with an area chosen on the city screen and a photo taken through the camera and
 * crop steps. It also lists and swipe-deletes one's own requests, and checks the order in which
 * publishing refuses missing fields. Results between screens are handed back with receiveResult,
 * since Robolectric does not deliver them by itself. Tests that create requests give them random
 * titles and delete them afterwards through the HTTP interface.
 */
package com.bradano.activity;

import static com.bradano.activity.PlacesTest.column;
import static com.bradano.activity.PlacesTest.http;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradano.entity.Need;
import com.bradano.shunde.R;
import com.bradano.widget.SwipeListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class BuyTest extends AppTest {

	/**
	 * Opens a screen for an intent already taken from a start queue, so the screen gets the extras
	 * exactly as sent.
	 */
	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The phone's media store, which Android asks to scan the camera's output file (arg); it answers the file's Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Ignores method and extras: every call answers a file Uri for the path given as arg.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations go unused here and answer null or zero.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void requestsOfAKindAndTheirDetail() throws Exception {
		// Code 0001 must list the first two requests but not 求购橡木板材, which shows the list is
		// filtered by code.
		BuyListActivity list = start(BuyListActivity.class, extras("title", "成品求购", "code", "0001"));
		ListView rows = (ListView) list.findViewById(R.id.buy_listview);
		awaitRows(rows);
		List<String> names = column(rows, R.id.buy_name);
		assertTrue(names.containsAll(Arrays.asList("求购酒店客房家具200套", "求购办公桌椅一批")));
		assertFalse(names.contains("求购橡木板材"));
		tapItem(rows, names.indexOf("求购办公桌椅一批"));
		// follow waits for the start that the row tap triggers and opens that screen.
		BuyDetailActivity detail = follow(list);
		await(() -> text(detail, R.id.buy_detail_name).length() > 0);
		assertEquals(Arrays.asList("求购办公桌椅一批", "13800000001", "新办公室，约40个工位。", "预算价格：50000"),
				Arrays.asList(text(detail, R.id.buy_detail_name), text(detail, R.id.buy_detail_phone), text(detail, R.id.buy_detail_content),
						text(detail, R.id.price)));
		// Two pictures give two pager pages and two children in viewGroup.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());

		login(PERSON);
		// An id the backend does not have brings up the network toast, and the call button then
		// starts nothing.
		BuyDetailActivity gone = start(BuyDetailActivity.class, extras("id", "9999"));
		awaitToast("请检查网络");
		tap(gone, R.id.buy_call);
		assertNull(next(gone));
	}

	/** Takes a photo for the first picture through the camera and the crop screen; answers the camera's file. */
	static Uri photo(BuyPublishActivity publish, Bitmap photo) throws Exception {
		tap(publish, R.id.comment_add_picture_1);
		// The picture button shows a popup window, and its camera entry starts the capture for a
		// result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_dialog_camera).performClick();
		IntentForResult camera = nextForResult(publish);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		// The camera is simulated by writing the bitmap into the file the app asked the capture to
		// fill.
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(file.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning OK for request 2 makes the screen start the crop on that same file as request
		// 3.
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = nextForResult(publish);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(3, crop.requestCode);
		assertEquals(file, crop.intent.getData());
		// The cropped picture comes back as the data extra; waiting for smallList to hold one
		// entry confirms the screen took it.
		shadowOf(publish).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		await(() -> publish.smallList.size() == 1);
		return file;
	}

	@Test
	public void publishWithAreaAndPhotoThenListed() throws Exception {
		login(PERSON);
		// The screen needs mounted external storage for the camera's file and a media store that
		// answers the scan.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		BuyListActivity list = start(BuyListActivity.class, extras("title", "材料求购", "code", "0002"));
		ListView rows = (ListView) list.findViewById(R.id.buy_listview);
		awaitRows(rows);
		tap(list, R.id.right);
		// The publish button starts the publish screen for a result; this intent is kept so the
		// result can be handed back to the list later.
		Intent publishing = nextForResult(list).intent;
		BuyPublishActivity publish = open(publishing, BuyPublishActivity.class);
		assertEquals("材料求购", text(publish, R.id.buy_category));

		tap(publish, R.id.buy_area);
		CityActivity city = follow(publish);
		ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
		// Row 0 is the nationwide option and row 2 is the one picked.
		assertEquals("全国", cities.getAdapter().getItem(0));
		assertEquals("广州", cities.getAdapter().getItem(2));
		tapItem(cities, 2);
		assertTrue(city.isFinishing());
		// The city screen's own starting intent identifies the request, so Robolectric can find
		// its request code.
		shadowOf(publish).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), null);
		assertEquals("广州", text(publish, R.id.buy_area));

		photo(publish, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		// A first photo is deleted before a red one is taken, so the upload checked below must
		// match the second file.
		tap(publish, R.id.image_delete);
		Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Uri file = photo(publish, red);

		String title = "求购红木茶台" + new Random().nextInt(1000000);
		type(publish, R.id.buy_name, title);
		type(publish, R.id.buy_phone, PERSON);
		type(publish, R.id.buy_price, "9000");
		type(publish, R.id.buy_detail, "两张，老挝红酸枝");
		tap(publish, R.id.publish);
		// Finishing with result code 1 is what the list is given to reload.
		await(publish::isFinishing);
		assertEquals(1, shadowOf(publish).getResultCode());
		shadowOf(list).receiveResult(publishing, 1, shadowOf(publish).getResultIntent());
		await(() -> column(rows, R.id.buy_name).contains(title));
		Need need = (Need) rows.getAdapter().getItem(column(rows, R.id.buy_name).indexOf(title));
		// The uploaded picture must equal the camera file's bytes.
		try (InputStream in = new URL("http://shop.example/upload/" + need.getPic()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(file.getPath())), readAll(in));
		}
		// Deletes the new request so reruns do not accumulate rows.
		http(AfinalTest.AJAX, "action=del_need&userid=100&id=" + need.getId());
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1.
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		return b.toByteArray();
	}

	@Test
	public void myRequestsAndDeletingOne() throws Exception {
		String title = "求购藤编椅" + new Random().nextInt(1000000);
		// Created directly over HTTP, under userid 100, so the user's list holds a known row with
		// a unique title.
		http(AfinalTest.AJAX, "action=add_need&b_kind=0001&province=" + URLEncoder.encode("全国", "UTF-8")
				+ "&mobile=" + PERSON + "&userid=100&sl_price=100&content=x&pro_name=" + URLEncoder.encode(title, "UTF-8"));
		login(PERSON);
		MessageActivity me = start(MessageActivity.class, null);
		tap(me, R.id.message_buy);
		BuyListActivity mine = follow(me);
		assertEquals("我的求购", text(mine, R.id.topText));
		SwipeListView rows = (SwipeListView) mine.findViewById(R.id.buy_listview);
		List<String> names = column(rows, R.id.buy_name);
		assertTrue(names.containsAll(Arrays.asList(title, "求购酒店客房家具200套", "求购橡木板材")));
		assertFalse(names.contains("求购办公桌椅一批"));

		// Only rows laid out as children can be swiped, so the test waits until the list has built
		// a child at that index.
		await(() -> rows.getChildCount() > names.indexOf(title));
		View row = rows.getChildAt(names.indexOf(title));
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A 100-pixel drag to the left across the row's middle; afterwards the row must be
		// scrolled by exactly the right view's width, which reveals the delete button.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, y, 0));
		assertEquals(rows.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.message_right).performClick();
		awaitToast("删除成功");
		// The row leaves the list at once, without the screen being reopened.
		assertFalse(column(rows, R.id.buy_name).contains(title));

		tap(me, R.id.message_buy);
		// peek leaves the intent queued for next() below; its list extra must no longer hold the
		// deleted title.
		await(() -> shadowOf(me).peekNextStartedActivity() != null);
		for (Object n : (List<?>) next(me).getSerializableExtra("list")) {
			assertNotEquals(title, ((Need) n).getTitle());
		}
	}

	@Test
	public void publishRefusesAnIncompleteRequest() throws Exception {
		BuyPublishActivity publish = start(BuyPublishActivity.class, extras("title", "成品求购", "code", "0001"));
		// The area field is cleared so that the area check is reached like the others.
		type(publish, R.id.buy_area, "");
		// Each tap must be refused on the first empty field in this order, and filling that field
		// moves the refusal to the next one; the 0 entry stands for the picture check, which has
		// no field to type into.
		int[] fields = { R.id.buy_name, R.id.buy_area, R.id.buy_phone, R.id.buy_price, R.id.buy_detail, 0 };
		String[] refusals = { "请输入名称", "请选择发布地区", "请输入联系方式", "请输入预算", "请输入详情", "请至少上传一张图片" };
		for (int i = 0; i < fields.length; i++) {
			tap(publish, R.id.publish);
			assertEquals(refusals[i], toast());
			if (fields[i] != 0) {
				type(publish, fields[i], "1");
			}
		}
		// Refusals come only as toasts: no dialog appears and the screen stays open.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(publish.isFinishing());
	}
}
