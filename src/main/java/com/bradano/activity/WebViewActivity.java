/*
 * Shows a web page named by the intent extras in an embedded WebView under a title bar, and for
 * job listings fills a bottom panel with company details and actions to call, navigate or chat.
 * onCreate configures the WebView through initData before reading the extras, then picks job mode,
 * news mode (the right label becomes a share trigger) or a bundled error page when there are no
 * extras. clickEvent handles the clicks of the injected views and reads the job, name, content and
 * urlString fields that onCreate set. TestWebViewClient shows the progress bar during each load
 * and swaps in the error page when a load fails.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.google.gson.JsonParser;
import com.bradano.entity.Job;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.SharePopuWindow;

import io.rong.imkit.RongIM;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WebViewActivity extends BaseActivity {

	@ViewInject(id = R.id.my_webiview)
	WebView view;

	@ViewInject(id = R.id.webview_progressbar)
	ProgressBar progressBar;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	String urlString;

	@ViewInject(click = "clickEvent", id = R.id.webview_bottom)
	View webview_bottom;

	@ViewInject(click = "clickEvent", id = R.id.job_nav)
	TextView job_nav;

	@ViewInject(click = "clickEvent", id = R.id.job_call)
	TextView job_call;

	@ViewInject(click = "clickEvent", id = R.id.job_chat)
	TextView job_chat;

	Job job = null;

	@ViewInject(id = R.id.find_job_type)
	TextView find_job_type;
	@ViewInject(click = "clickEvent", id = R.id.find_word_company_name)
	TextView find_word_company_name;
	@ViewInject(click = "clickEvent", id = R.id.find_word_company_address)
	TextView find_word_company_address;
	@ViewInject(click = "clickEvent", id = R.id.find_word_name)
	TextView find_word_name;
	@ViewInject(click = "clickEvent", id = R.id.find_word_phone)
	TextView find_word_phone;
	private ProgressDialog mRouteCalculatorProgressDialog;
	String name;
	String content;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_comman);
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// The WebView is configured before any loadUrl call, so JavaScript, DOM storage and the
		// custom client already apply to the first page.
		initData();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			urlString = bundle.getString("url");
			String topString = bundle.getString("top");
			String type = bundle.getString("type");

			view.loadUrl(urlString);
			topText.setText(topString);

			// Job mode is chosen by the "type" extra. In this mode the extras must carry a Job
			// under "job", because the labels below read it without a null check.
			if ("职位信息".equals(type)) {
				job = (Job) bundle.getSerializable("job");
				webview_bottom.setVisibility(View.VISIBLE);
				right.setText("浏览量" + job.getHits());

				find_word_company_name.setText(job.getCompany());
				find_word_company_address.setText("地址：" + job.getC_add());
				find_word_name.setText("联系人：" + job.getC_name());
				find_word_phone.setText("电话：" + job.getC_phone());
				find_job_type.setVisibility(View.VISIBLE);
				find_job_type.setText(job.getHyname());

			} else if ("新闻详情".equals(topString)) {
				right.setText("分享");
				find_job_type.setVisibility(View.VISIBLE);
				name = bundle.getString("name");
				find_job_type.setText(name);
				content = bundle.getString("content");
			}
		} else {
			// With no extras, no job or share data is set, so the bottom panel and the right label
			// keep their layout defaults.
			view.loadUrl("file:///android_asset/error.html");
		}

		// The dialog is only created and made cancelable here. Nothing in this class shows it.
		mRouteCalculatorProgressDialog = new ProgressDialog(this);
		mRouteCalculatorProgressDialog.setCancelable(true);
	}

	/**
	 * The client set here replaces the default one, so page errors go to TestWebViewClient instead
	 * of showing the WebView's own error page.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(false);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.requestFocus();
		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setLoadWithOverviewMode(true);
		view.setWebViewClient(new TestWebViewClient());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// The click opens the popup only when the label holds the share text. In job mode the
		// label shows the hit count, so clicking it does nothing.
		case R.id.right:
			if (right.getText().toString().equals("分享")) {
				SharePopuWindow menu = new SharePopuWindow(WebViewActivity.this,
						name, content, urlString);
				menu.showAtLocation((View) findViewById(R.id.webview_main),
						Gravity.CENTER, 0, 0);
			}
			break;

		case R.id.back:
			this.finish();
			break;
		case R.id.job_call:
			// ACTION_CALL dials the number straight away instead of opening the dialer. job is
			// non-null only in job mode, which is also the only mode that shows this panel.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + job.getC_phone()));
			startActivity(phoneIntent);
			break;
		case R.id.job_nav:
			// Both points use BD09_MC coordinates. The start comes from Constants, and the end
			// parses the job's longitude and latitude strings, so a non-numeric value makes
			// parseDouble throw NumberFormatException.
			if (getLocation()) {
				BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude,
						Constants.latitude, "起点", BNaviPoint.CoordinateType.BD09_MC);
				BNaviPoint mEndPoint = new BNaviPoint(Double.parseDouble(job
						.getC_lo()), Double.parseDouble(job.getC_la()), "终点",
						BNaviPoint.CoordinateType.BD09_MC);
				launchNavigator(this, mStartPoint, mEndPoint);
			} else {
				showToast(this, "定位失败，请检查GPS开关");
			}

			break;
		case R.id.job_chat:
			// Without a stored token only the login screen opens. initIM runs only with a stored token.
			if (!preferences.getString("token", "").equals("")) {
				initIM(preferences);
			} else {
				openActivity(LoginActivity.class);
				break;
			}

			// Chat also needs a stored userid. Posting to a Handler on the main thread runs
			// startPrivateChat after the current click handling and the initIM call have returned.
			if (!preferences.getString("userid", "").equals("")) {
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						RongIM.getInstance().startPrivateChat(
								WebViewActivity.this, job.getId(),
								job.getCompany());
					}

				});
			} else {
				openActivity(LoginActivity.class);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends an add_fav GET request that pairs the stored userid with the job id. The timeout is
	 * 5000 ms, and the server's message is shown as a toast.
	 */
	private void collect() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "add_fav");
		params.put("userid", preferences.getString("userid", ""));
		params.put("favid", job.getId());
		params.put("type", "job");

		System.out.println(params.getParamString());

		finalHttp.get("http://app-server.example/Interface/AjaxMember.aspx",
				params, new AjaxCallBack<Object>() {

					// Created in onStart and dismissed in onSuccess or onFailure, so it relies on
					// onStart always running first.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(WebViewActivity.this,
								"提交中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// An empty body is ignored. Any other body must be a JSON object with
						// "status" and "content" strings, and both branches show "content".
						if (!t.toString().equals("")) {
							String status = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("status").getAsString();
							String content = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("content").getAsString();

							if (status.equals("success")) {
								showToast(WebViewActivity.this, content);
							} else {
								showToast(WebViewActivity.this, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(WebViewActivity.this, "加载数据失败");
					}
				});

	}

	/**
	 * The progress bar is visible from page start until the page finishes or fails. Loading the
	 * error asset starts a new load, which runs these callbacks again.
	 */
	private class TestWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

}
