/*
 * Shows the signed-in user's profile screen: a swipe list of favourite shops, products or jobs,
 * plus buttons that open account, password, message and purchase-request screens. Every server
 * call follows the same pattern: build AjaxParams with the stored user id, fire an asynchronous
 * FinalHttp request, show a loading dialog in onStart and dismiss it in onSuccess or onFailure.
 * collect fills the shared lists and adapters and records in the type field which list is on
 * screen. delete and the row listeners then read that list and type by position, so they act on
 * whatever collect loaded last. openShop and getProduct fetch details and hand them to another
 * activity in a Bundle.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CollectAdapter;
import com.bradano.adapter.JobAdapter;
import com.bradano.adapter.ShopAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Job;
import com.bradano.entity.Need;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.entity.Shop2;
import com.bradano.shunde.R;
import com.bradano.widget.SharePopuWindow;
import com.bradano.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Click handling relies on the ViewInject annotations, which route each annotated view's taps to
 * clickEvent by name.
 */
public class MessageActivity extends BaseActivity {

	/**
	 * Header image whose height onCreate scales from the screen width.
	 */
	@ViewInject(id = R.id.message_top)
	ImageView message_top;
	@ViewInject(click = "clickEvent", id = R.id.product_collect)
	TextView product_collect;
	@ViewInject(click = "clickEvent", id = R.id.shop_collect)
	TextView shop_collect;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.message_collect)
	TextView message_collect;
	@ViewInject(click = "clickEvent", id = R.id.message_manager)
	TextView message_manager;
	@ViewInject(id = R.id.message_collect_linear)
	LinearLayout message_collect_linear;
	@ViewInject(id = R.id.message_manager_linear)
	LinearLayout message_manager_linear;
	@ViewInject(click = "clickEvent", id = R.id.message_account)
	TextView message_account;
	@ViewInject(click = "clickEvent", id = R.id.message_password_manager)
	TextView message_password_manager;
	@ViewInject(click = "clickEvent", id = R.id.message_comment)
	TextView message_comment;
	@ViewInject(click = "clickEvent", id = R.id.message_buy)
	TextView message_buy;
	/**
	 * Single list reused for shops, products and jobs; each collect call replaces its adapter.
	 */
	@ViewInject(id = R.id.my_message_listview)
	SwipeListView my_message_listview;
	/**
	 * Last fetched favourite shops, read by position in the row listeners and in delete.
	 */
	List<Shop2> shops = new ArrayList<Shop2>();
	List<Product> products = new ArrayList<Product>();
	ShopAdapter mAdapter;
	CollectAdapter mAdapter2;
	List<Job> jobs = new ArrayList<Job>();
	JobAdapter mAdapter3;
	/**
	 * Label of the list currently bound to the swipe list, set only when a non-empty list is
	 * loaded; delete sends it back as its flag and checks it again when the response arrives.
	 */
	String type = null;
	/**
	 * Purchase requests loaded by getBuy, passed whole to the next screen.
	 */
	List<Need> mList = new ArrayList<Need>();
	/**
	 * The "user" preferences supply the "userid" sent with every request and the "type" that picks
	 * the comment button label.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);

		topText.setText("我的信息");
		right.setText("搜索");
		// The search button is hidden, so its clickEvent case is only reachable if another path
		// makes it visible.
		right.setVisibility(View.GONE);

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// Account type "01" gets the reply label and every other value, including a missing one,
		// gets the message label.
		if (preferences.getString("type", "").equals("01")) {
			message_comment.setText("我的回复");
		} else {
			message_comment.setText("我的留言");
		}

		// Keeps the header at a fixed aspect ratio: with a 1080-pixel width, 1080*101/480 is 227
		// after integer division, then 227*1.5+0.5 is 341.0, cast to 341 pixels.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) message_top
				.getLayoutParams();
		linearParams.height = (int) ((width * 101 / 480) * 1.5 + 0.5);
		message_top.setLayoutParams(linearParams);

		// The shop favourites load first, matching the initial tab.
		collect("shop");
	}

	/** 分享回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards the result to the share helper's Tencent client when one exists; other
		// results are ignored.
		if (SharePopuWindow.mTencent != null) {
			SharePopuWindow.mTencent.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Receives taps for every view whose ViewInject annotation names clickEvent and dispatches on
	 * the view id.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			openActivity(SearchActivity.class);
			break;
		case R.id.shop_collect:
			// Greys the selected favourites tab and whitens the other before reloading, so the
			// highlight follows the list being shown.
			shop_collect.setBackgroundColor(Color.parseColor("#cccccc"));
			product_collect.setBackgroundColor(Color.parseColor("#ffffff"));
			collect("shop");
			break;
		// Switches between the favourites panel and the account-management panel by swapping
		// visibility and highlight colours; no data is loaded.
		case R.id.message_collect:
			message_collect_linear.setVisibility(View.VISIBLE);
			message_manager_linear.setVisibility(View.GONE);
			message_collect.setBackgroundColor(Color.parseColor("#F1F1F1"));
			message_manager.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.message_manager:
			message_manager_linear.setVisibility(View.VISIBLE);
			message_collect_linear.setVisibility(View.GONE);
			message_manager
					.setBackgroundColor(Color.parseColor("#F1F1F1"));
			message_collect.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.product_collect:
			shop_collect.setBackgroundColor(Color.parseColor("#ffffff"));
			product_collect.setBackgroundColor(Color.parseColor("#cccccc"));
			collect("product");
			break;
		case R.id.message_account:
			openActivity(AccountActivity.class);
			break;
		case R.id.message_password_manager:
			openActivity(PasswordActivity.class);
			break;
		// Always passes the message label as the type, whatever label onCreate put on the button.
		case R.id.message_comment:
			Bundle bundle = new Bundle();
			bundle.putString("type", "我的留言");
			openActivity(SeeWrodsActivity.class, bundle);
			break;
		case R.id.message_buy:
			getBuy();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Loads one kind of favourite ("shop", "product" or "job") and rebinds the swipe list with a
	 * matching adapter, listeners and type label.
	 */
	private void collect(final String flag) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// An unrecognised flag adds no "type" parameter, and the response then matches none of the
		// parsing branches.
		if (flag.equals("shop")) {
			params.put("type", "get_shop_fav");
		} else if (flag.equals("product")) {
			params.put("type", "get_pro_fav");
		} else if (flag.equals("job")) {
			params.put("type", "get_job_fav");
		}
		params.put("userid", preferences.getString("userid", ""));
		System.out.println(params.getParamString());
		finalHttp.get("http://app-server.example/Interface/GetUserInfo.aspx", params,
				new AjaxCallBack<Object>() {
					// Created in onStart and dismissed in onSuccess or onFailure, so those
					// callbacks depend on onStart having run first.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(MessageActivity.this, "提交中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// An empty body leaves the lists, adapter and type as they were.
						if (!t.toString().equals("")) {
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();
							JsonArray jsonArray = new JsonParser()
									.parse(t.toString()).getAsJsonArray();

							if (flag.equals("shop")) {
								// Only the shop parse is guarded; if it throws, shops keeps its
								// previous contents and that list is shown.
								try {
									shops = gson
											.fromJson(
													jsonArray.toString(),
													new TypeToken<List<Shop2>>() {
													}.getType());
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (shops.size() > 0) {

									// Sets the swipe-out width before the adapter reads it back:
									// on a 1080-pixel screen, 1080*50/480 is 112, then 112*1.5+0.5
									// is 168.5, cast to 168 pixels.
									my_message_listview
											.setRightViewWidth((int) ((getWidth() * 50 / 480) * 1.5 + 0.5));
									mAdapter = new ShopAdapter(
											MessageActivity.this, shops,
											my_message_listview
													.getRightViewWidth());
									my_message_listview.setAdapter(mAdapter);
									// Recorded only for a non-empty list, so delete knows which
									// list and adapter the row position refers to.
									type = "商家";
									mAdapter.setOnRightItemClickListener(new ShopAdapter.onRightItemClickListener() {

										@Override
										public void onRightItemClick(View v,
												int position) {
											// Reads type when the button is tapped, not when the
											// listener was created.
											delete(type, position);
										}
									});
									my_message_listview
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													// Looks up the row's shop id and fetches its details
													// before opening the shop screen.
													openShop(shops
															.get(position)
															.getShopid());
												}
											});
								} else {
									// An empty result still binds an empty adapter so the previous
									// rows disappear, but type keeps its old value.
									my_message_listview
											.setRightViewWidth((int) ((getWidth() * 50 / 480) * 1.5 + 0.5));
									mAdapter = new ShopAdapter(
											MessageActivity.this, shops,
											my_message_listview
													.getRightViewWidth());
									my_message_listview.setAdapter(mAdapter);
									showToast(MessageActivity.this, "暂无商家收藏");
								}

							} else if (flag.equals("product")) {
								products = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Product>>() {
												}.getType());

								if (products.size() > 0) {
									my_message_listview
											.setRightViewWidth((int) ((getWidth() * 50 / 480) * 1.5 + 0.5));
									mAdapter2 = new CollectAdapter(
											MessageActivity.this, products,
											my_message_listview
													.getRightViewWidth());
									my_message_listview.setAdapter(mAdapter2);
									type = "商品";
									mAdapter2
											.setOnRightItemClickListener(new CollectAdapter.onRightItemClickListener() {

												@Override
												public void onRightItemClick(
														View v, int position) {
													delete(type, position);
												}
											});
									my_message_listview
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													// Fetches the product details and attributes by id
													// before opening the detail screen.
													getProduct(products.get(
															position).getId());
												}
											});
								} else {
									my_message_listview
											.setRightViewWidth((int) ((getWidth() * 50 / 480) * 1.5 + 0.5));
									mAdapter2 = new CollectAdapter(
											MessageActivity.this, products,
											my_message_listview
													.getRightViewWidth());
									my_message_listview.setAdapter(mAdapter2);
									showToast(MessageActivity.this, "暂无商品收藏");
								}

							} else if (flag.equals("job")) {
								jobs = gson.fromJson(jsonArray.toString(),
										new TypeToken<List<Job>>() {
										}.getType());
								if (jobs.size() > 0) {
									// Built without a swipe width, unlike the shop and product
									// adapters.
									mAdapter3 = new JobAdapter(
											MessageActivity.this, jobs);
									my_message_listview.setAdapter(mAdapter3);
									type = "工作";
									mAdapter3
											.setOnRightItemClickListener(new JobAdapter.onRightItemClickListener() {

												@Override
												public void onRightItemClick(
														View v, int position) {
													delete(type, position);
												}
											});
									my_message_listview
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													Bundle bundle = new Bundle();
													bundle.putString("top",
															"职位信息");
													// The detail page is a web view whose address is
													// built from the job id; the Job object is also
													// passed in the Bundle.
													bundle.putString(
															"url",
															"http://app-server.example/Interface/GetJob.aspx?id="
																	+ jobs.get(
																			position)
																			.getId());
													bundle.putSerializable(
															"job",
															jobs.get(position));
													openActivity(
															WebViewActivity.class,
															bundle);
												}
											});
								} else {
									mAdapter3 = new JobAdapter(
											MessageActivity.this, jobs);
									my_message_listview.setAdapter(mAdapter3);
									showToast(MessageActivity.this, "暂无工作收藏");
								}
							}
						}
					}

					// Network failure or timeout closes the dialog and leaves the current list as
					// it was.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(MessageActivity.this, "加载数据失败");
					}
				});

	}

	/**
	 * Removes one favourite on the server, then drops the same position from the local list if the
	 * server reports success.
	 */
	private void delete(final String flag, final int position) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "del_fav");
		params.put("userid", preferences.getString("userid", ""));
		// The flag picks which list supplies the favid and which code goes in "type"; position
		// must be valid in that list.
		if (flag.equals("商品")) {
			params.put("favid", products.get(position).getId());
			params.put("type", "cp");
		} else if (flag.equals("商家")) {
			params.put("favid", shops.get(position).getShopid());
			params.put("type", "sj");
		} else if (flag.equals("工作")) {
			params.put("favid", jobs.get(position).getId());
			params.put("type", "job");
		}

		System.out.println(params.getParamString());
		finalHttp.get("http://app-server.example/Interface/AjaxMember.aspx", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(MessageActivity.this, "提交中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// The reply is a JSON object whose "status" and "content" fields are both
						// read; content is shown as a toast on success or failure.
						if (!t.toString().equals("")) {
							String status = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("status").getAsString();
							String content = new JsonParser()
									.parse(t.toString()).getAsJsonObject()
									.get("content").getAsString();

							if (status.equals("success")) {
								showToast(MessageActivity.this, content);
								// Uses the type field at reply time to choose the list to trim;
								// position is the index captured when delete was called.
								if (type.equals("商家")) {
									shops.remove(position);
									mAdapter.notifyDataSetChanged();
								} else if (type.equals("商品")) {
									products.remove(position);
									mAdapter2.notifyDataSetChanged();
								} else if (type.equals("工作")) {
									jobs.remove(position);
									mAdapter3.notifyDataSetChanged();
								}
							} else {
								showToast(MessageActivity.this, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(MessageActivity.this, "请求失败");
					}
				});
	}

	/**
	 * Fetches shop info and its products, then opens the shop screen with both in a Bundle.
	 */
	private void openShop(String shopid) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("type", "shopinfo");
		ajaxParams.put("shopid", shopid);
		finalHttp.post("http://app-server.example/Interface/GetUserInfo.aspx",
				ajaxParams, new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(MessageActivity.this, "加载中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
								// The reply nests rows under "Tables": "Table" holds the shop row
								// and "Table1" its products; a missing key throws into the catch
								// below.
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();

								JsonArray jsonArray2 = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table1").getAsJsonArray();
								// Only the first shop row is used; an empty "Table" array throws
								// and shows the failure toast.
								Shop shop = gson.fromJson(jsonArray.get(0)
										.getAsJsonObject().toString(),
										new TypeToken<Shop>() {
										}.getType());
								// This local list shadows the products field, so opening a shop
								// never changes the favourites list.
								List<Product> products = gson.fromJson(
										jsonArray2.toString(),
										new TypeToken<List<Product>>() {
										}.getType());
								// Nothing opens when the shop row parses to null.
								if (shop != null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("shop", shop);
									bundle.putSerializable("product",
											(Serializable) products);
									openActivity(ShopMessageActivity.class, bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(MessageActivity.this, "加载数据失败");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(MessageActivity.this, "请检查网络");
					}
				});
	}

	/**
	 * Fetches one product by id and opens the detail screen with the product row and its
	 * attributes.
	 */
	private void getProduct(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		finalHttp.get("http://app-server.example/Interface/GetShop.aspx", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(MessageActivity.this, "加载中....");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								// The first "Table" row is the product and "Table1" holds its
								// attributes; any missing part lands in the catch.
								JsonObject jsonObject = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray().get(0)
										.getAsJsonObject();
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table1").getAsJsonArray();

								Shop shop = gson.fromJson(
										jsonObject.toString(),
										new TypeToken<Shop>() {
										}.getType());
								List<Attrs> attrs = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Attrs>>() {
												}.getType());
								if (shop != null) {
									Bundle bundle = new Bundle();
									// The product row is parsed with the Shop type and passed
									// under the "product" key, together with the "true" flag
									// string.
									bundle.putSerializable("product", shop);
									bundle.putSerializable("attrs",
											(Serializable) attrs);
									bundle.putString("flag", "true");
									openActivity(ProductDetailActivity.class,
											bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(MessageActivity.this, "加载数据失败");
							}

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(MessageActivity.this, "请检查网络");
					}
				});
	}

	/**
	 * 加载我的求购列表并跳转求购列表界面
	 */
	private void getBuy() {

		// The user id is the only parameter; the reply is a JSON array of purchase requests.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		AjaxParams ap = new AjaxParams();
		ap.put("userid", preferences.getString("userid", ""));
		fh.get("http://app-server.example/Interface/GetNeedList.aspx", ap, new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(MessageActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						if (!t.toString().equals("")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonArray();
								// Replaces mList with the parsed requests, so a repeated tap sends
								// fresh data.
								mList = gson.fromJson(jsonArray.toString(),
										new TypeToken<List<Need>>() {
										}.getType());

								// An empty list shows a toast instead of opening the list screen.
								if (mList.size() > 0) {

									Bundle bundle = new Bundle();
									bundle.putSerializable("list",
											(Serializable) mList);
									bundle.putString("title", "我的求购");
									openActivity(BuyListActivity.class, bundle);
								} else {
									showToast(MessageActivity.this, "暂无求购信息!");
								}

							} catch (Exception e) {
								// A parse failure is only printed, with no toast, after the dialog
								// has already been dismissed.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(MessageActivity.this, "请检查网络");
					}

				});
	}
}
