/*
 * Shows one product received in the launching intent: its name, price, notes and hit count, an
 * HTML description in a WebView, and an image carousel built from the small images in its
 * attribute list. The favourite button checks the login data in the "user" preferences before
 * sending an add-favourite request. The shop entry fetches the shop's info and its products, then
 * passes both to ShopMessageActivity. initData configures the WebView before onCreate loads a
 * page. In the carousel, pagerListener swaps the indicator dots and writes the static currentItem.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ProductImageAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 产品详细介绍
 */
public class ProductDetailActivity extends BaseActivity {

	@ViewInject(click = "clickEvent", id = R.id.product_detail_name)
	TextView product_detail_name;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_price)
	TextView product_detail_price;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_view)
	View product_detail_view;

	@ViewInject(id = R.id.prodcut_detail_content)
	TextView prodcut_detail_content;

	@ViewInject(id = R.id.product_webview)
	WebView webView;

	@ViewInject(id = R.id.product_webview_progressbar)
	ProgressBar product_webview_progressbar;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;

	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.topText)
	TextView topText;

	@ViewInject(id = R.id.product_hits)
	TextView product_hits;

	// 轮播
	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;

	@ViewInject(id = R.id.banner_box)
	View banner_box;

	@ViewInject(id = R.id.viewGroup)
	ViewGroup group;

	/**
	 * Indicator dots, one per carousel image; index i matches pager page i. initBanner builds them
	 * and pagerListener recolours them.
	 */
	private ImageView[] images;
	
	/**
	 * Static, so the value is shared by every instance of this activity; each page selection in
	 * the carousel overwrites it.
	 */
	public static int currentItem = 0;		//定位轮播图

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	SharedPreferences preferences;
	
	Shop shop;

	List<String> imaList = new ArrayList<String>();
	
	List<Attrs> attrs = new ArrayList<Attrs>();
	
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		topText.setText("商品介绍");
		right.setText("收藏");

		preferences = getSharedPreferences("user", MODE_PRIVATE);

		// Runs before the loadUrl below so the settings and TestWebViewClient (progress bar, error
		// page, certificate handling) already apply to the first load.
		initData();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			
			shop = (Shop) bundle.getSerializable("product");
			
			// Replaces the empty default list with the list sent by the caller; the size check
			// below reads whatever list is stored here.
			attrs = (List<Attrs>) bundle.getSerializable("attrs");
			
			product_detail_name.setText(shop.getName());
			// With an empty price the view keeps its layout text and no currency prefix is shown.
			if (!shop.getPrice().equals("")) {
				product_detail_price.setText("￥ " + shop.getPrice());
			}
			prodcut_detail_content.setText(shop.getNotes());
			webView.loadUrl("http://shop.example/Interface/GetHtml_az.aspx?id=" + shop.getId());
			product_hits.setText(shop.getHits());
			// The carousel is built only when there is at least one attribute; each attribute adds
			// its small image, in list order.
			if(attrs.size() > 0){
				for (int i = 0; i < attrs.size(); i++) {
					imaList.add(attrs.get(i).getSmall_img());
				}
				initBanner(imaList);
			}
			
			// A "flag" extra equal to "false" hides the view that opens the shop.
			if(bundle.getString("flag").equals("false"))product_detail_view.setVisibility(View.GONE);
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Outcomes: empty type means not logged in, so the user is sent to login; type "02"
			// with a userid favourites the product; type "02" without a userid also goes to login;
			// any other non-empty type gets the toast refusing enterprise users.
			if (!preferences.getString("type", "").equals("")) {
				if (preferences.getString("type", "").equals("02")) {
					if (!preferences.getString("userid", "").equals("")) {
						collect();
					} else {
						showToast(ProductDetailActivity.this, "登录后收藏商品，下载手机客户端同步导航到实体店铺");
						openActivity(LoginActivity.class);
					}
				} else {
					showToast(ProductDetailActivity.this, "企业用户不能收藏");
				}
			} else {
				showToast(ProductDetailActivity.this, "登录后收藏商品，下载手机客户端同步导航到实体店铺");
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.product_detail_view:
			openShop(shop.getShopid());
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts type=shopinfo with the shop id. The reply must be a JSON object whose Tables member
	 * holds a Table array of shop rows and a Table1 array of product rows.
	 */
	private void openShop(String shopid) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("type", "shopinfo");
		params.put("shopid", shopid);
		
		finalHttp
				.post("http://shop.example/Interface/GetUserInfo.aspx", params, new AjaxCallBack<Object>() {
					// Created in onStart and dismissed in onSuccess or onFailure, so those
					// handlers rely on onStart running first.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								ProductDetailActivity.this, "加载中...");
						dialog.show();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());

						// An empty reply only closes the dialog and opens nothing.
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd hh:mm:ss")
										.create();
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();
								JsonArray jsonArray2 = new JsonParser()
								.parse(t.toString()).getAsJsonObject()
								.get("Tables").getAsJsonObject()
								.get("Table1").getAsJsonArray();
							
								// Only the first row of Table is used as the shop; an empty Table
								// throws here and reaches the catch below.
								Shop s = gson.fromJson(jsonArray.get(0).getAsJsonObject().toString(), new TypeToken<Shop>() {
								}.getType());
							
								List<Product> products = gson.fromJson(jsonArray2.toString(), new TypeToken<List<Product>>() {
								}.getType());
							
							
								// When a shop was parsed, opens ShopMessageActivity with the shop
								// under "shop" and the product list under "product".
								if (s != null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("shop", s);
									bundle.putSerializable("product", (Serializable)products);
									openActivity(ShopMessageActivity.class, bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(ProductDetailActivity.this, "加载数据失败");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(ProductDetailActivity.this, "请检查网络");
					}
				});
	}

	private void collect() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// Favourites this product (favid is the product's id) for the stored user, with type "cp".
		params.put("action", "add_fav");
		params.put("userid", preferences.getString("userid", ""));
		params.put("favid", shop.getId());
		params.put("type", "cp");
		
		finalHttp
				.get("http://shop.example/Interface/AjaxMember.aspx", params, new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(ProductDetailActivity.this,
								"提交中...");
						dialog.show();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());

						if (!t.toString().equals("")) {
							String status = new JsonParser().parse(t.toString())
									.getAsJsonObject().get("status")
									.getAsString();
							String content = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("content").getAsString();
							// Both branches show the server's content text, so the user sees the
							// server's message whether it succeeded or not.
							if (status.equals("success")) {
								showToast(ProductDetailActivity.this, content);
							} else {
								showToast(ProductDetailActivity.this, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(ProductDetailActivity.this, "加载数据失败");
					}
				});
	}
	
	
	private void initBanner(List<String> mList) {
		int num = mList.size();
		// Clears earlier dots so that a second call does not add a second row of indicators.
		group.removeAllViews();
		images = new ImageView[num];
		for (int i = 0; i < num; i++) {
			images[i] = new ImageView(ProductDetailActivity.this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Fixed 13×13 pixel dots with a 10 pixel left margin, overriding the
			// FILL_PARENT/WRAP_CONTENT given to the constructor.
			layout.width = 13;
			layout.height = 13;
			layout.setMargins(10, 0, 0, 0);
			images[i].setLayoutParams(layout);
			// The first dot starts highlighted, matching the pager's first page and
			// pagerListener's starting oldPosition of 0.
			if (i == 0) {
				images[i]
						.setImageResource(R.drawable.home_banner_ico_2);
			} else {
				images[i]
						.setImageResource(R.drawable.home_banner_ico_1);
			}
			group.addView(images[i]);
		}
		viewPager
				.setOnPageChangeListener(new pagerListener());
		ProductImageAdapter mAdapter = new ProductImageAdapter(ProductDetailActivity.this, mList);
		viewPager.setAdapter(mAdapter);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box.getLayoutParams();
		// Height keeps a 192:480 ratio to the screen width, scaled by 1.5 and rounded. For a width
		// of 720: 720*192/480 = 288 in integer arithmetic, times 1.5 gives 432.0, plus 0.5
		// truncates to 432.
		linearParams.height = (int)((width * 192 / 480) * 1.5 + 0.5);
		
		banner_box.setLayoutParams(linearParams);
	}
	

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);

		// 以下内容为自适应网页的设置
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true); // 允许手势缩屏
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.requestFocus();
		webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合WebView的大小
		webView.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

		webView.setWebViewClient(new TestWebViewClient());

	}

	private class TestWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			product_webview_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error, shows the error page bundled in the app's assets and hides the
			// progress bar.
			view.loadUrl("file:///android_asset/error.html");
			product_webview_progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			product_webview_progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);

			// A certificate error always stops the load instead of proceeding.
			handler.cancel();// 证书无效时不继续加载
		}
	}
	
	/**
	 * 每当页面改变时的监听器
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {

		// 当前页面的位置
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Highlights the new page's dot and resets the dot that was highlighted before;
			// oldPosition then records the new page so the next change can reset it.
			currentItem = position;
			images[position]
					.setImageResource(R.drawable.home_banner_ico_2);
			images[oldPosition]
					.setImageResource(R.drawable.home_banner_ico_1);
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	
}
