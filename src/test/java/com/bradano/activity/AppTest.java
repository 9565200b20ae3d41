/*
 * Base for the screen tests. Before each test it starts the backend and resets the static city and
 * sort flags the app keeps between screens, and after each test it closes every window. Helpers
 * start screens with extras, read what the screens started, and drive taps and typing. Anything
 * that waits on the backend goes through await, which advances the main looper in 10 ms steps so
 * that answers posted from worker threads get delivered, and fails after ten seconds.
 */
package com.bradano.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.Backend;

import com.bradano.utils.Constants;
import com.bradano.utils.JobSort;
import com.bradano.utils.ProductSort;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend replacement and drives the app's screens as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Phone numbers the tests log in and publish with.
	 */
	public static final String SHOP = "13800000001";
	public static final String PERSON = "13800000002";

	@Before
	public void startBackend() {
		Backend.start();
		// These statics survive between tests in one process, so each test starts from the same
		// city and descending sort.
		Constants.DEFAULT_CITY = "顺德";
		ProductSort.sortASC = false;
		JobSort.sortASC = false;
	}

	/** Closes the test's windows, so that work the app left running (countdowns, image loads) lays out nothing after it. */
	@After
	public void closeWindows() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// The list is copied first because removeView changes the live list being iterated.
		for (View window : new ArrayList<View>(windows.getWindowViews())) {
			windows.removeView(window, true);
		}
	}

	/** Launches a screen as the app does, with these extras. */
	public static <T extends Activity> T start(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() runs create, start and resume and lays the screen out, so its views can be found
		// and tapped at once.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Keys and values alternate; every value is put as a String.
	 */
	public static Bundle extras(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return bundle;
	}

	/** The intent the screen started last, or null. */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The screen `from` started for a result last, taken off the list of started screens too. */
	public static IntentForResult nextForResult(Activity from) {
		// The plain start queue holds this start as well; pulling it off first keeps a later
		// next() from returning the same intent.
		next(from);
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Waits until the screen starts another and returns that intent. */
	public static Intent awaitNext(Activity from) throws Exception {
		// The one-element array lets the lambda hand out the intent it found.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = next(from)) != null);
		return started[0];
	}

	/** Opens, as Android would, the screen that `from` starts (once the backend has answered). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = awaitNext(from);
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (answers arrive from the backend on other threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Sets a deadline ten seconds out; the condition is always checked again after a step,
		// before the deadline is tested.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-looper tasks due within 10 ms, then sleeps 10 ms of real time so
			// worker threads can post more.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static void tap(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		// Drains the main looper so anything the click posted has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps row `position` of a list or grid. */
	public static void tapItem(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter instead of taken from the list, so rows
		// that are off screen can be tapped too; the id passed is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast with this text. */
	public static void awaitToast(final String text) throws Exception {
		await(() -> text.equals(toast()));
	}

	/** Waits until the list shows rows. */
	public static void awaitRows(final AdapterView<?> list) throws Exception {
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/** Logs in afresh through the login screen (it closes at once while someone is logged in). */
	public static void login(String phone) throws Exception {
		// Clearing the user preferences first keeps the login screen open long enough for the
		// fields to be filled.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, com.bradano.shunde.R.id.login_phone, phone);
		type(login, com.bradano.shunde.R.id.login_passwrod, "123456");
		tap(login, com.bradano.shunde.R.id.login);
		// The screen finishing is the sign that the backend accepted the login.
		await(login::isFinishing);
	}

	/** The texts of every shown TextView under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its whole subtree, so nothing below it is collected; empty TextViews
		// are skipped, and the order is depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
