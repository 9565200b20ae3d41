/*
 * Lists purchase requests in one of two modes chosen by the intent. With a code extra, it fetches
 * the list for that code and the stored city, and the publish button stays visible. Without one,
 * it shows a list passed in the extras, gives rows a swipe-revealed delete area and hides publish.
 * Tapping a row opens BuyDetailActivity with that row's id unless the title equals the fixed
 * own-list heading. Publishing goes through BuyPublishActivity for a result and refetches on
 * return. A delete removes the row only after the server reports success.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.BuyAdapter;
import com.bradano.entity.Need;
import com.bradano.shunde.R;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BuyListActivity extends BaseActivity implements BuyAdapter.onRightItemClickListener {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.buy_listview, itemClick = "listItemClick")
	SwipeListView buy_listview;
	

	SharedPreferences preferences;
	/**
	 * Backs the adapter; row positions from clicks and deletes index straight into it.
	 */
	List<Need> mList = new ArrayList<Need>();
	BuyAdapter mAdapter;
	/**
	 * Category code from the intent; when present it drives the fetch and is forwarded to the
	 * publish screen.
	 */
	String code = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_list);
		right.setText("发布");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		
		code = getIntent().getStringExtra("code");
		
		if(code!=null){
			String title = getIntent().getStringExtra("title");
			topText.setText(title);
			getData(code);
		}else {
			// In this mode getExtras() must be non-null and is expected to carry both "title" and
			// a serialized "list".
			String title = getIntent().getExtras().getString("title");
			topText.setText(title);
			mList = (List<Need>) getIntent().getExtras().getSerializable("list");
			// Delete area width scales 50px on a 480-wide design by 1.5 and rounds. If getWidth()
			// returns 720, then 720*50/480 = 75, and 75*1.5 + 0.5 = 113.
			buy_listview.setRightViewWidth((int) (getWidth()*50 / 480 * 1.5 + 0.5));
			mAdapter = new BuyAdapter(this, mList,buy_listview.getRightViewWidth());
			buy_listview.setAdapter(mAdapter);
			mAdapter.setOnRightItemClickListener(this);
			right.setVisibility(View.GONE);
		}
			
	}
	
	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3) {
		// Rows do nothing when the title matches this fixed heading; every other title opens the
		// detail screen.
		if(!topText.getText().toString().equals("我的求购")){
			Bundle bundle = new Bundle();
			bundle.putString("id", mList.get(position).getId());
			openActivity(BuyDetailActivity.class, bundle);
		}
		
		
	}

	private void getData(String code) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("code", code);
		// The stored cityName narrows the results; it is an empty string when none is stored.
		params.put("area",preferences.getString("cityName", ""));
		finalHttp.get("http://api.service.example/Interface/GetNeedList.aspx", params,
				new AjaxCallBack<Object>() {
			Dialog dialog = null;
					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								BuyListActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						try {
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();
							JsonArray jsonArray = new JsonParser()
									.parse(t.toString()).getAsJsonArray();
							mList = gson.fromJson(jsonArray.toString(),
									new TypeToken<List<Need>>() {
									}.getType());
							// Fetched lists get a right view width of 0, so their rows have no
							// delete area. An empty reply clears the adapter and shows a toast
							// instead.
							if (mList.size() > 0) {
								mAdapter = new BuyAdapter(
										BuyListActivity.this, mList,0);
								buy_listview.setAdapter(mAdapter);
							}
							else {
								buy_listview.setAdapter(null);
								showToast(BuyListActivity.this, "暂无数据");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(BuyListActivity.this, "加载数据失败");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(BuyListActivity.this, "请检查网络");

					}
				

				});
	}
	
	/**
	 * Only RESULT_FIRST_USER triggers a refetch, and it uses the code returned in data rather than
	 * the code field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_FIRST_USER) {
			getData(data.getStringExtra("code"));
		}
	}
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Publishing needs a stored userid; otherwise login opens. Request code 0 brings the
			// result back to onActivityResult.
			if(!preferences.getString("userid", "").equals("")) {
				Bundle bundle = new Bundle();
			    bundle.putString("code", code);
			    bundle.putString("title",topText.getText().toString());
				openActivityForResult(BuyPublishActivity.class, 0, bundle);
			} else {
				openActivity(LoginActivity.class);
			}	
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * position is captured at tap time and used when the reply arrives, to remove that index from
	 * mList and refresh the adapter.
	 */
	private void delete(String id, String userid, final int position) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "del_need");
		params.put("id", id);
		params.put("userid", userid);
		
		finalHttp.post("http://api.service.example/Interface/AjaxInterface.aspx", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(BuyListActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());

				// An empty body is ignored. A parse error only prints a stack trace, so the list
				// is left unchanged with no toast.
				if (!t.toString().equals("")) {
					try {
						String statues = new JsonParser().parse(t.toString()).getAsJsonObject().get("status")
								.getAsString();
						String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content")
								.getAsString();
						// The content toast is shown for either status; only "success" removes the
						// row.
						if (statues.equals("success")) {
							mList.remove(position);
							mAdapter.notifyDataSetChanged();
						}
						showToast(BuyListActivity.this, content);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure only dismisses the dialog and shows no message.
				dialog.dismiss();
			}

		});
	
	}

	@Override
	public void onRightItemClick(View v, int position) {
		delete(mList.get(position).getId(), preferences.getString("userid", ""), position);
	}
}
