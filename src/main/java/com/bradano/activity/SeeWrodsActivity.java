/*
 * Shows the messages for a shop, or for the signed-in user, fetched over HTTP into a list view.
 * onCreate reads the launch extras and the "user" preferences to choose the title and the
 * right-hand button, and whether getData queries by shop id or by user id. onResume repeats the
 * shop query for users whose stored type is "01". Each successful load replaces the comments
 * field, and listItemClick indexes that same list. Tapping an item or the right button opens
 * WriteWordActivity with the shop id and, for replies, the comment id.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.WrodsAdapter;
import com.bradano.entity.Comment;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SeeWrodsActivity extends BaseActivity {
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.see_words_listview, itemClick = "listItemClick")
	ListView see_words_listview;
	/**
	 * Taken from the "shopID" extra, or set to the user's own id on the reply page; stays null
	 * when the user's own messages are listed.
	 */
	String shop_id = null;
	List<Comment> comments = new ArrayList<Comment>();

	WrodsAdapter mAdapter;
	SharedPreferences preferences;

	/**
	 * Launch mode from the "type" extra; only two values are handled, and any other value, or no
	 * extras at all, leaves the list empty.
	 */
	String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_words);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			if (type.equals("对商家留言")) {
				shop_id = bundle.getString("shopID");
				topText.setText("查看留言");

				// Users with stored type "01" get no button for writing a new message; all others
				// see it.
				if (preferences.getString("type", "").equals("01")) {
					right.setVisibility(View.GONE);
				} else {
					right.setText("留言");
				}
				getData("shop");
			} else if (type.equals("我的留言")) {
				if (preferences.getString("type", "").equals("01")) {
					topText.setText("我的回复");
					right.setVisibility(View.GONE);
					// The user's own id doubles as the shop id, so the shop query returns messages
					// left for their shop.
					shop_id = preferences.getString("userid", "");
					getData("shop");
				} else {
					topText.setText("我的留言");
					right.setVisibility(View.GONE);
					getData("person");

				}

			}

		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// The right button is visible only in the shop-message mode, so shop_id has been set
		// whenever this runs.
		case R.id.right:
			Bundle bundle = new Bundle();
			bundle.putString("top", "签写留言");
			bundle.putString("shopID", shop_id);
			openActivity(WriteWordActivity.class, bundle);
			break;

		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on return, for example from WriteWordActivity, so a new reply appears; since
		// onResume also runs right after onCreate, type "01" users send a second shop request at
		// launch.
		if (preferences.getString("type", "").equals("01")) {
			getData("shop");
		}
	}

	private void getData(String flag) {
		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds; a timeout ends in onFailure.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// "shop" queries by shop_id, "person" by the stored userid; any other flag sends no type
		// parameter.
		if (flag.equals("shop")) {
			params.put("type", "msglist_shop");
			params.put("shopid", shop_id);
		}

		if (flag.equals("person")) {
			params.put("type", "msglist_user");
			params.put("userid", preferences.getString("userid", ""));
		}

		System.out.println(params.getParamString());
		finalHttp.get("http://api.example/Interface/GetUserInfo.aspx", params,
				new AjaxCallBack<Object>() {
					// Created in onStart and dismissed in onSuccess or onFailure, so each request
					// shows one loading dialog.
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(SeeWrodsActivity.this,
								"加载中...");
						dialog.show();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// An empty body keeps the previous list and adapter unchanged.
						if (!t.toString().equals("")) {
							// "hh" in this pattern is the 12-hour clock field.
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();
							JsonParser jsonParser = new JsonParser();
							JsonArray jsonArray = jsonParser.parse(
									t.toString()).getAsJsonArray();
							// Replaces the list rather than appending, keeping listItemClick
							// positions in step with the adapter's rows.
							comments = gson.fromJson(
									jsonArray.toString(),
									new TypeToken<List<Comment>>() {
									}.getType());
							if (comments.size() > 0) {
								mAdapter = new WrodsAdapter(
										SeeWrodsActivity.this, comments);

								see_words_listview.setAdapter(mAdapter);

							} else {
								// An empty result still gets an adapter, clearing rows from an
								// earlier load, before the toast.
								mAdapter = new WrodsAdapter(
										SeeWrodsActivity.this, comments);

								see_words_listview.setAdapter(mAdapter);

								showToast(SeeWrodsActivity.this, "暂无留言");

							}

						}

						
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(SeeWrodsActivity.this, "加载失败");
					}
				});

	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		// Only type "01" users reach the reply screen; taps from others do nothing.
		if (preferences.getString("type", "").equals("01")) {
			// 当前页面为"我的回复"
			if (topText.getText().toString().equals("我的回复")) {
				Bundle bundle = new Bundle();
				bundle.putString("top", "回复留言");
				bundle.putString("title", comments.get(position).getContent());
				bundle.putString("shopID",
						preferences.getString("userid", ""));
				bundle.putString("comment_id", comments.get(position).getId());

				openActivity(WriteWordActivity.class, bundle);
			} else {
				// 判断是否为当前用户的店铺

				if (shop_id.equals(preferences.getString("userid", ""))) {
					Bundle bundle = new Bundle();
					bundle.putString("top", "回复留言");
					bundle.putString("title", comments.get(position)
							.getContent());
					bundle.putString("shopID", shop_id);
					bundle.putString("comment_id", comments.get(position)
							.getId());
					openActivity(WriteWordActivity.class, bundle);
				}

			}
		}

	}
}
