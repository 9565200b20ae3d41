/*
 * Drives the news list, the contact screen, the feedback and complaint forms and the share board,
 * and checks what each screen shows and which intent or popup each tap leaves behind. Each test
 * starts its screens fresh. login(PERSON) must come before any step that needs a logged-in person.
 * locate must run before the contact screen starts, so that navigation has a start point.
 */
package com.bradano.activity;

import static com.bradano.activity.PlacesTest.assertNavi;
import static com.bradano.activity.PlacesTest.assertOpens;
import static com.bradano.activity.PlacesTest.chat;
import static com.bradano.activity.PlacesTest.column;
import static com.bradano.activity.PlacesTest.idle;
import static com.bradano.activity.PlacesTest.locate;
import static com.bradano.activity.PlacesTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradano.shunde.R;
import com.bradano.widget.SharePopuWindow;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News, the contact page, feedback and the share board. */
public class ConnectTest extends AppTest {

	/**
	 * The download link the app puts into the contact screen's QR code and at the end of the SMS
	 * share text; both tests compare against this one value.
	 */
	static final String DOWNLOAD = "http://www.download.example/app_download.html?from=singlemessage&isappinstalled=0";

	static PopupWindow popup() {
		// Robolectric keeps only the application's latest popup window, so each call sees
		// whichever popup was shown last, not one tied to a given screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void newsListDetailShareAndPartnerSites() throws Exception {
		MarketActivity news = start(MarketActivity.class, null);
		ListView rows = (ListView) news.findViewById(R.id.market_listview);
		// The rows come from the backend, so the list is waited for before its titles are read.
		awaitRows(rows);
		assertEquals(Arrays.asList("顺德家具出口订单回暖", "龙江家具材料价格行情", "春季家具博览会开幕"), column(rows, R.id.market_title));
		// Row 1 is the second title; its detail page must load the html of id 52.
		tapItem(rows, 1);
		WebViewActivity page = follow(news);
		assertEquals(Arrays.asList("新闻详情", "龙江家具材料价格行情", "分享"),
				Arrays.asList(text(page, R.id.topText), text(page, R.id.find_job_type), text(page, R.id.right)));
		assertEquals("http://service.example/Interface/GetHtml.aspx?id=52",
				shadowOf((WebView) page.findViewById(R.id.my_webiview)).getLastLoadedUrl());
		tap(page, R.id.right);
		// Tapping 分享 in the detail page's title bar shows the share board as a popup.
		assertTrue(popup() instanceof SharePopuWindow && popup().isShowing());

		// The news screen is still usable after the detail page, and its partner-site button hands
		// a plain VIEW intent to the browser.
		tap(news, R.id.market_baidu);
		Intent site = next(news);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://m.baidu.com"), site.getData());
	}

	@Test
	public void feedbackAndComplaintAreSent() throws Exception {
		ConnectActivity connect = start(ConnectActivity.class, null);
		// Without a login both buttons lead to the login screen. The same id order is reused
		// below, so buttons[i] matches sent[i].
		int[] buttons = { R.id.suggest, R.id.complain };
		for (int b : buttons) {
			tap(connect, b);
			assertOpens(LoginActivity.class, connect);
		}
		login(PERSON);
		// Each pair holds the title of the form its button opens and the toast shown once that
		// form is sent.
		String[][] sent = { { "意见反馈", "提交成功，感谢您的反馈" }, { "投诉商家", "投诉已提交，我们会尽快处理" } };
		for (int i = 0; i < 2; i++) {
			tap(connect, buttons[i]);
			WriteWordActivity write = follow(connect);
			assertEquals(sent[i][0], text(write, R.id.topText));
			type(write, R.id.suggestion_content, "送货太慢");
			tap(write, R.id.right);
			awaitToast(sent[i][1]);
			// A sent form finishes itself, so the next button opens a new form.
			assertTrue(write.isFinishing());
		}
	}

	@Test
	public void contactRecordQrCodeCallNavigationChatAndAbout() throws Exception {
		// The device location is set before the screen starts, so navigation below starts at
		// (22.80, 113.20).
		locate(22.80, 113.20);
		login(PERSON);
		ConnectActivity connect = start(ConnectActivity.class, null);
		// The contact record arrives from the backend, so the title is polled until it holds the
		// name.
		await(() -> text(connect, R.id.connect_title).equals("顺德家具导购中心"));
		assertEquals("地址：佛山市顺德区乐从镇家具大道1号", text(connect, R.id.connect_address));
		assertEquals("电话：0757-28880000", text(connect, R.id.connect_phone));

		tap(connect, R.id.connect_zcode);
		assertTrue(popup().isShowing());
		// The QR image is read from the popup's bitmap as ARGB pixels and decoded with ZXing, so
		// the test checks what the code holds rather than how it looks.
		Bitmap code = ((BitmapDrawable) ((ImageView) popup().getContentView().findViewById(R.id.zcode_image)).getDrawable()).getBitmap();
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		assertEquals(DOWNLOAD, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

		tap(connect, R.id.connect_call);
		Intent call = next(connect);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0757-28880000", call.getDataString());
		tap(connect, R.id.connect_map);
		// The map button asks for confirmation first; the navigation intent exists only after
		// yes() accepts it.
		yes();
		// The start is the location set above; the end is the centre's own coordinates.
		assertNavi(next(connect), 22.80, 113.20, 22.8360, 113.1790);
		tap(connect, R.id.connect_chat);
		assertEquals("rong://com.bradano.shunde/conversation/customer_service?targetId=YOUR_KEFU_ID&title=在线客服", chat(connect));
		tap(connect, R.id.about_us);
		Intent about = next(connect);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://api.shop.example/Interface/GetHtml.aspx?code=0402", about.getStringExtra("url"));
	}

	@Test
	public void shareBoardAnswersAsOnAPhoneWithoutTheApps() throws Exception {
		ConnectActivity connect = start(ConnectActivity.class, null);
		tap(connect, R.id.connect_share);
		int[] buttons = { R.id.share_qq, R.id.share_qzone, R.id.share_sina, R.id.share_wechat, R.id.share_wxcircle };
		// A null entry means no toast at all: the first two buttons report failure, the third
		// reports a version that is too old, and the last two stay silent.
		String[] toasts = { "分享失败", "分享失败", "您当前的新浪微博版本太低!", null, null };
		for (int i = 0; i < buttons.length; i++) {
			// Toasts are cleared before each click, so a toast left by the previous button cannot
			// be taken for this one.
			ShadowToast.reset();
			popup().getContentView().findViewById(buttons[i]).performClick();
			idle();
			assertEquals(toasts[i], toast());
		}
		// None of the five buttons started an activity.
		assertNull(next(connect));
		// Only the SMS button starts an activity: a VIEW intent of the SMS type, whose body is the
		// share text followed by the download link.
		popup().getContentView().findViewById(R.id.share_duanxing).performClick();
		Intent sms = next(connect);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("买家具找工作，有导航不腿软，有对比不坑爹，同款家具隔壁哪里多！     " + DOWNLOAD, sms.getStringExtra("sms_body"));
	}
}
