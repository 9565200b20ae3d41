/*
 * Shows a list of logistics entries fetched by a code passed in the launching extras, and lets the
 * user search, open an entry or navigate to the entries on a map. getData fills mList from the
 * JSON array reply and binds it to the list view; a search result returned from SearchActivity
 * replaces both the list and the adapter. mList is the only source for item clicks and for the
 * map, so it must stay in step with what the adapter shows. Navigation needs a stored user type;
 * otherwise the login screen opens instead.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.LogisticsAdapter;
import com.bradano.entity.Logistics;
import com.bradano.shunde.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LogisticsActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back,click="clickEvent")
	TextView back;
	/** 右按钮 */
	@ViewInject(id = R.id.right,click="clickEvent")
	TextView right;
	@ViewInject(id = R.id.logistics_nav,click="clickEvent")
	Button logistics_nav;
	@ViewInject(id = R.id.logistics_listview,itemClick="listItemClick")
	ListView logistics_listview;
	/**
	 * getData and onActivityResult replace this list rather than append to it, and item positions
	 * index straight into it.
	 */
	List<Logistics> mList = new ArrayList<Logistics>();
	LogisticsAdapter mAdapter;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics);
		topText.setText("物流");
		right.setText("搜索");
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		Bundle bundle=getIntent().getExtras();
		// Without extras no request is made and the list stays empty.
		if (bundle!=null) {
			String title = bundle.getString("title");
			topText.setText(title);
			String code=bundle.getString("code");
			getData(code);
		}
	}
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			Bundle b=new  Bundle();
			b.putString("type", "wl");
			// onActivityResult does not check request code 1; it takes any result that carries
			// RESULT_FIRST_USER.
			openActivityForResult(SearchActivity.class, 1, b);
			break;
		case R.id.logistics_nav:
			if (!preferences.getString("type", "").equals("")) {
				if (mList.size()>0) {
					Bundle bundle=new Bundle();
					bundle.putString("type", "logistic");
					// Passes the whole current list, so the map receives whatever was last loaded
					// or searched.
					bundle.putSerializable("nav_list", (Serializable) mList);
					openActivity(MapsActivity.class, bundle);
				}else {
					showToast(this, "请选择要导航的物流公司！");
				}
			}else {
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_FIRST_USER) {
			List<Logistics> logistics = (List<Logistics>) data.getExtras().getSerializable("logistics");
			// keep item clicks and navigation in step with the shown search results
			if (logistics != null) {
				mList = logistics;
			}
			mAdapter=new LogisticsAdapter(this, logistics);
			logistics_listview.setAdapter(mAdapter);
		}
	}
	public void listItemClick(AdapterView<?> lisView, View v, int position, long id){
		Bundle bundle=new Bundle();
		// position comes from the adapter, so this relies on mList holding the same list the
		// adapter was given.
		bundle.putSerializable("logistics", mList.get(position));
		openActivity(LogisticsDetailActivity.class, bundle);
	}
	/**
	 *获得数据
	 */
	private void getData(String code) {
		FinalHttp fh=new FinalHttp();
		fh.configTimeout(5000);
		AjaxParams params=new AjaxParams();
		params.put("code", code);	
		System.out.println(params.getParamString());
		fh.get("http://api.example/Interface/GetNewsList.aspx",params, new AjaxCallBack<Object>() {
			Dialog dialog=null;
			@Override
			public void onStart() {
				super.onStart();
				dialog=createLoadingDialog(LogisticsActivity.this, "加载中...");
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
							JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonArray();
							// Gson reads the array into Logistics objects and parses date fields
							// with the given pattern; a reply that is not a JSON array throws and
							// shows the failure toast.
							mList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Logistics>>(){}.getType());
							// An empty array still replaces mList, so the navigation button then
							// reports that nothing is selected.
							if (mList.size() > 0) {
								mAdapter = new LogisticsAdapter(LogisticsActivity.this, mList);
								logistics_listview.setAdapter(mAdapter);
							}else {
								showToast(LogisticsActivity.this, "暂无数据!");
							}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(LogisticsActivity.this, "加载数据失败");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(LogisticsActivity.this, "请检查网络！");
			}
		});
	}
}
