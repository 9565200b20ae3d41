/*
 * Shows one Logistics record passed in the launching intent under the "logistics" extra: onCreate
 * fills the name, address, phone and notes views, loads a per-record HTML page into the WebView
 * and draws the record's picture through the shared ImageLoader. initData sets up the WebView
 * before that first load, so its settings and TestWebViewClient apply from the start. clickEvent
 * handles taps by view id: the "聊天" button opens a RongIM private chat after login checks, the
 * address asks before starting navigation to the record's coordinates, the phone asks before
 * dialing, and back closes the screen. TestWebViewClient replaces any page that fails to load with
 * a bundled error page.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.bradano.entity.Logistics;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商家信息
 */
public class LogisticsDetailActivity extends BaseActivity {
	@ViewInject(id=R.id.message_pic)
	ImageView message_pic;
	/**
	 * Views whose annotation has click="clickEvent" send their taps to clickEvent, which switches
	 * on the view id; shop_message_name and logistics_notes are wired this way but fall to the
	 * default case.
	 */
	@ViewInject(click="clickEvent",id=R.id.shop_message_name)
	TextView shop_message_name;
	@ViewInject(click="clickEvent",id=R.id.shopadd)
	TextView shopadd;
	@ViewInject(click="clickEvent",id=R.id.shopphone)
	TextView shopphone;
	@ViewInject(click="clickEvent",id=R.id.logistics_notes)
	TextView logistics_notes;
	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	@ViewInject(id=R.id.logistics_webview)
	WebView webView;
	private ProgressDialog mRouteCalculatorProgressDialog;  //算路计算读取
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Set only in onCreate from the "logistics" extra, and left null when the intent carries no
	 * extras or no such key; the click handlers read it later.
	 */
	Logistics logistics;
	/**
	 * 加载图片options
	 */
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_detail);
		// 加载图片
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Runs before the record is read so JavaScript, DOM storage, wide viewport and the
		// error-redirecting client are in place when loadUrl starts the first page.
		initData();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			logistics=(Logistics) bundle.getSerializable("logistics");
			if(logistics!=null){
				shop_message_name.setText(logistics.getTitle());
				shopadd.setText(logistics.getAddress());
				shopphone.setText(logistics.getMobile());
				logistics_notes.setText(logistics.getNotes());
				// The detail page is chosen by the record id appended as the id query parameter;
				// if loading fails, TestWebViewClient swaps in the bundled error page.
				webView.loadUrl("http://shop-backend.example/Interface/GetHtml.aspx?id="+logistics.getId());
				// The record's picture name is appended to the upload path; with the options
				// above, the decoded image skips the memory cache but is kept on disc, and RGB_565
				// uses two bytes per pixel instead of four.
				imageLoader.displayImage("http://shop-backend.example/upload/"+logistics.getPic(),message_pic, options);
			}
		}
		topText.setText("商家信息");
		right.setVisibility(View.VISIBLE);
		right.setText("聊天");
		
		mRouteCalculatorProgressDialog = new ProgressDialog(this);
        mRouteCalculatorProgressDialog.setCancelable(true);
	}
	
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.right:
			// An empty or missing "token" preference sends the user to LoginActivity and ends the
			// case; otherwise initIM receives the preferences before the chat is opened.
			if(!preferences.getString("token", "").equals("")){
				initIM(preferences);
			}else{
				openActivity(LoginActivity.class);
				break;
			}
			// The chat partner id and title come from the logistics record; posting to a new
			// Handler runs startPrivateChat on a later turn of the main thread's message queue,
			// after this click has been handled.
			if(!preferences.getString("userid", "").equals("")){
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						RongIM.getInstance().startPrivateChat(LogisticsDetailActivity.this, logistics.getId(), logistics.getTitle());
					}
				});
				
			}else{
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.shopadd:
			final MyDialog dialog = new MyDialog(this, "提示", "是否导航");
			dialog.show();
			dialog.positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Navigation starts only when getLocation reports success and both record
					// coordinates are non-empty; the start point is Constants.longitude/latitude
					// and the end point is the record's strings parsed as doubles, each passed
					// longitude first and tagged BD09_MC.
					if(getLocation()){
						if(!logistics.getLatitude().equals("")&&!logistics.getLongitude().equals("")){
							BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude, Constants.latitude, "起点", BNaviPoint.CoordinateType.BD09_MC);
	    					BNaviPoint mEndPoint = new BNaviPoint(Double.parseDouble(logistics.getLongitude()),Double.parseDouble(logistics.getLatitude()), "终点", BNaviPoint.CoordinateType.BD09_MC);
	    					launchNavigator(LogisticsDetailActivity.this, mStartPoint, mEndPoint);
						}
						
					}else{
						showToast(LogisticsDetailActivity.this, "定位失败，请检查GPS开关");
					}
				}
			});
			dialog.negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.shopphone:
			final MyDialog phoneDialog = new MyDialog(this, "提示", "是否拨打该商家电话");
			phoneDialog.show();
			phoneDialog.positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					phoneDialog.dismiss();
					// The number is read back from the view that onCreate filled from getMobile;
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission.
					if(!shopphone.getText().toString().equals("")){
						Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ shopphone.getText().toString()));// 直接拨打电话
						startActivity(dialIntent);
					}
				}
			});
			phoneDialog.negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					phoneDialog.dismiss();
				}
			});
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets up the WebView once: vertical scrolling only, zoom support, JavaScript and DOM storage
	 * on, wide viewport with overview mode so the page is scaled to the screen width, and
	 * TestWebViewClient to handle load errors.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage
															// API 功能
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		// 设置webview推荐使用的窗口
		webSettings.setUseWideViewPort(true);
		// 设置webview加载的页面的模式
		// 这个方法是设置网页适合手机显示页面的大小
		webSettings.setLoadWithOverviewMode(true);
		// 辅助进行对网页的解析
		webView.setWebViewClient(new TestWebViewClient());
	}

	private class TestWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the failing page with error.html from the app's assets.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}
