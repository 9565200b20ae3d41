/*
 * A TextView that counts down to the shared endTime and shows the rest as HH:MM:SS, refreshed once
 * a second. Attaching the view creates a Handler on the attaching thread and a single-thread
 * scheduled executor whose task posts message 1 each second. The handler works out the remaining
 * milliseconds, splits them with toHMS, styles them with hmsToString and sets the text. Two
 * switches gate this loop: mTickerStopped stops the posting, and flag stops the redraw. Detaching
 * shuts the executor down, and the next attach builds a new handler and executor.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的时钟
 */

public class CustomDigitalClock extends TextView {
	/**
	 * Static, so every clock instance counts down to the same instant, in milliseconds; left at 0
	 * the remaining time is negative and shows 00:00:00.
	 */
	public static long endTime = 0;
	private boolean mTickerStopped = false;
	BackgroundColorSpan bcs = new BackgroundColorSpan(Color.BLACK);
	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
	private Calendar mCalendar;
	private Handler mHandler;
	private ScheduledExecutorService scheduledExecutorService;
	private boolean flag = true;

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance(Locale.CHINA);
		}
	}

	/**
	 * Pads only single-digit values, so 5 becomes "05" while 123 stays "123"; toHMS never passes a
	 * negative value here.
	 */
	public String format(long value) {
		String text = String.valueOf(value);
		if (text.length() == 1) {
			text = "0" + text;
		}
		return text;
	}

	public SpannableStringBuilder hmsToString(long[] hms) {
		String h = format(hms[0]);
		String m = format(hms[1]);
		String s = format(hms[2]);
		String txt = h + ":" + m + ":" + s;
		SpannableStringBuilder sb = new SpannableStringBuilder(txt);
		// Characters 0 to 7 cover the whole text only while hours stay below 100; three-digit
		// hours leave the last character outside this black background.
		sb.setSpan(bcs, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colons at index 2 and 5 get a white background and black text, the inverse of the
		// white-on-black digits.
		sb.setSpan(new BackgroundColorSpan(Color.WHITE), 2, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(Color.BLACK), 2, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new BackgroundColorSpan(Color.WHITE), 5, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(fcs, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The text colour applies to the whole view, so the digits, which have no foreground span,
		// draw white.
		setTextColor(Color.WHITE);
		return sb;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// With flag false the messages still arrive every second but are ignored, so the
				// text stays frozen until flag is set again.
				if (flag) {
					if (msg.what == 1) {
						invalidate();
						// The current time plus 25,200,000 ms is taken from endTime; with endTime
						// that far past now plus 90,061,000 ms, toHMS gives {25, 1, 1} and the
						// text reads "25:01:01".
						long remaining = endTime - (System.currentTimeMillis() + 7 * 3600 * 1000);
						setText(hmsToString(toHMS(remaining)));
					}
				}
			}
		};
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// The first tick comes after one second, then one every second, until the view is detached.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Stopping here leaves the executor running; it only stops posting until the flag
				// is cleared.
				if (!mTickerStopped) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scheduledExecutorService.shutdown();
	}

	/**
	 * 设置暂停时钟
	 * 
	 * @param mTickerStopped true:停止时钟刷新，false:继续时钟刷新
	 */
	public void setTickerStopped(boolean mTickerStopped) {
		this.mTickerStopped = mTickerStopped;
	}

	/**
	 * 设置暂停时钟
	 * 
	 * @param flag false:停止时钟刷新，true:继续时钟刷新
	 */
	public void stopTicker(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 毫秒转换为 时、分、秒
	 * 
	 * @param millis 毫秒数
	 * @return {时, 分, 秒}
	 */
	public long[] toHMS(long millis) {
		// Counts the span itself, whatever the time zone: hours may pass 23, and a span that has
		// already ended shows 00:00:00.
		millis = Math.max(millis, 0);
		// Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds.
		long time_hours = millis / 3600000;
		long time_minutes = millis / 60000 % 60;
		long time_seconds = millis / 1000 % 60;
		return new long[] { time_hours, time_minutes, time_seconds };
	}
}
