/*
 * Exercises the HTTP client and the click wiring the screens rely on, plus the countdown clock,
 * against the running backend. Each request reports through an Answer callback, which records the
 * thread that ran onStart, the thread that delivered the answer, and either the body or the error
 * number. get() fires one request and then blocks in await, which keeps pumping the main looper so
 * the answer can be delivered there. The clock test changes the default time zone and the static
 * end time, so it restores the zone in finally.
 */
package com.bradano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradano.entity.City;
import com.bradano.entity.Need;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.CustomDigitalClock;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;

/** The afinal replacement the screens rest on (FinalHttp, FinalActivity) and the countdown clock. */
public class AfinalTest extends AppTest {

	static final String AJAX = "http://api.service.example/Interface/AjaxInterface.aspx";

	/**
	 * Records what the client reports: started and answered hold the threads the callbacks ran on,
	 * body and error are volatile because the test thread polls them, and error stays -1 until
	 * onFailure runs.
	 */
	static class Answer extends AjaxCallBack<Object> {
		Thread started, answered;
		volatile String body;
		volatile int error = -1;

		public void onStart() {
			started = Thread.currentThread();
		}

		public void onSuccess(Object t) {
			answered = Thread.currentThread();
			body = t.toString();
		}

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			answered = Thread.currentThread();
			error = errorNo;
		}

		/**
		 * True once either callback has fired; a failure with errorNo 0 still counts, because only
		 * -1 means unanswered.
		 */
		boolean done() {
			return body != null || error != -1;
		}
	}

	/**
	 * Keys and values alternate, so ("a","1","b",null) puts a=1 and b=null; an odd count throws on
	 * the last key because kv[i + 1] is out of range.
	 */
	static AjaxParams params(String... kv) {
		AjaxParams p = new AjaxParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/**
	 * Uses a fresh FinalHttp and returns only after await sees an answer, so callers can read body
	 * or error directly.
	 */
	static Answer get(String url, AjaxParams p) throws Exception {
		Answer a = new Answer();
		new FinalHttp().get(url, p, a);
		await(a::done);
		return a;
	}

	@Test
	public void valuesAreEncodedInQueryAndFormAndNullsLeftOut() throws Exception {
		// The random suffix keeps the title unique across runs, and the ampersand, equals, percent
		// and plus check that values are encoded instead of splitting the query or form.
		String title = "床 & 沙发=" + new Random().nextInt(1000000) + "%+";
		// The trailing null city is sent along to check that a null value is left out of the
		// request instead of breaking it.
		Answer byGet = get(AJAX, params("action", "add_need", "pro_name", title + "甲", "b_kind", "0002", "content", "x", "province", "全国",
				"mobile", PERSON, "userid", "100", "city", null));
		Answer byPost = new Answer();
		new FinalHttp().post(AJAX, params("action", "add_need", "pro_name", title + "乙", "b_kind", "0002", "content", "x", "province", "全国",
				"mobile", PERSON, "userid", "100"), byPost);
		await(byPost::done);
		// Each of the two requests must have returned the success text; on failure the message
		// shows both bodies.
		assertTrue(byGet.body + byPost.body, (byGet.body + byPost.body).matches(".*发布成功.*发布成功.*"));
		List<String> titles = new ArrayList<String>();
		// Collects every title the user has and deletes the two rows this test created, so
		// repeated runs do not pile up requests.
		for (Need n : new Gson().fromJson(get("http://api.service.example/Interface/GetNeedList.aspx", params("userid", "100")).body, Need[].class)) {
			titles.add(n.getTitle());
			if (n.getTitle().startsWith(title)) {
				get(AJAX, params("action", "del_need", "id", n.getId(), "userid", "100"));
			}
		}
		assertTrue(titles.containsAll(Arrays.asList(title + "甲", title + "乙")));
		// A null id is dropped while code still selects the shop.
		assertTrue(get("http://api.example/Interface/GetShop.aspx", params("id", null, "code", "0103")).body.contains("酒店客房床"));
	}

	@Test
	public void onStartOnTheCallersThreadAnswersOnTheMainLooper() throws Exception {
		Answer a = new Answer();
		// The request is issued from another thread; after join, onStart must already have run
		// there while no answer has arrived, because answers wait for the main looper, which only
		// await runs.
		Thread caller = new Thread(() -> new FinalHttp().get("http://api.example/Interface/GetAd.aspx?code=0199", a));
		caller.start();
		caller.join();
		assertSame(caller, a.started);
		assertNull(a.answered);
		await(a::done);
		assertSame(Looper.getMainLooper().getThread(), a.answered);
		assertTrue(a.body.contains("沙发"));
	}

	@Test
	public void failuresWhenTheServerIsDownOrAnswers404() throws Exception {
		// A missing page reports its HTTP status as errorNo and leaves body null.
		Answer missing = get("http://api.example/Interface/Nothing.aspx", null);
		assertEquals(404, missing.error);
		assertNull(missing.body);
		// When no connection is made errorNo is 0, and the failure is still delivered on the main
		// looper's thread.
		Answer down = get("http://127.0.0.1:9/Interface/GetAd.aspx", null);
		assertEquals(0, down.error);
		assertNull(down.body);
		assertSame(Looper.getMainLooper().getThread(), down.answered);
	}

	@Test
	public void clicksReachClickEventAndItemTapsListItemClick() throws Exception {
		// Tapping back on the web page must finish it, which shows that click handlers are wired.
		WebViewActivity page = start(WebViewActivity.class, null);
		tap(page, R.id.back);
		assertTrue(page.isFinishing());
		City all = new City();
		all.setCounty("全国");
		Bundle b = new Bundle();
		// CityActivity takes two serialized city lists; the single entry in the first list gives
		// row 0 to tap.
		b.putSerializable("city1", new ArrayList<City>(Arrays.asList(all)));
		b.putSerializable("city2", new ArrayList<City>());
		CityActivity city = start(CityActivity.class, b);
		tapItem((ListView) city.findViewById(R.id.country_lvcountry), 0);
		// Tapping the row stores the county in the shared default city and sets result code 1.
		assertEquals("全国", Constants.DEFAULT_CITY);
		assertEquals(1, shadowOf(city).getResultCode());
	}

	/** The threads of the scheduled executors that Executors made, now alive. */
	static List<Thread> tickers() {
		// Matches threads by the default executor name prefix and by a ScheduledThreadPoolExecutor
		// frame in the stack, so ordinary pool threads are not counted.
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getName().startsWith("pool-") && Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor")) {
				threads.add(e.getKey());
			}
		}
		return threads;
	}

	@Test
	public void clockCountsDown() throws Exception {
		ProfessionActivity screen = start(ProfessionActivity.class, null);
		TimeZone zone = TimeZone.getDefault();
		// The text asserted below is checked under this zone; the previous zone is put back in
		// finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// endTime is static, so it is set before the clock is built and is shared by every
			// clock.
			CustomDigitalClock.endTime = System.currentTimeMillis() + 7 * 3600 * 1000 + 30 * 60 * 1000;
			List<Thread> detachedOn = new ArrayList<Thread>();
			// This subclass records the thread that detaches the view, so the test can check that
			// detaching happens once, on the main thread, and only at removal.
			CustomDigitalClock clock = new CustomDigitalClock(screen) {
				@Override
				protected void onDetachedFromWindow() {
					detachedOn.add(Thread.currentThread());
					super.onDetachedFromWindow();
				}
			};
			screen.addContentView(clock, new ViewGroup.LayoutParams(-2, -2));
			await(() -> clock.getText().length() > 0);
			String first = clock.getText().toString();
			// Allows for a tick before the first read, hence 29:5x as well as 30:00.
			assertTrue(first, first.matches("00:(30:00|29:5\\d)"));
			await(() -> !clock.getText().toString().equals(first));
			// Zero-padded text of the same length compares like the time it shows, so a smaller
			// string means the clock counted down.
			assertTrue(clock.getText().toString().compareTo(first) < 0);

			// Stopping the ticker must not detach the view; the flag is cleared again before the
			// real removal.
			clock.setTickerStopped(true);
			Thread.sleep(1500);
			assertTrue(detachedOn.isEmpty());
			clock.setTickerStopped(false);
			ViewGroup parent = (ViewGroup) clock.getParent();
			// These are the scheduler threads alive before removal; afterwards at least one must
			// end, which shows that detaching shuts its executor down.
			List<Thread> ticking = tickers();
			parent.removeView(clock);
			assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), detachedOn);
			await(() -> !tickers().containsAll(ticking));

			// With an end time already passed, the clock must settle on all zeros.
			CustomDigitalClock.endTime = System.currentTimeMillis() - 1000;
			parent.addView(clock);
			await(() -> clock.getText().toString().equals("00:00:00"));
			parent.removeView(clock);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
