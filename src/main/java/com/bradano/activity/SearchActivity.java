/*
 * Runs a keyword search in one content category, chosen by the "type" extra: "shop", "job", "hq"
 * or "wl". onCreate sets the input hint and calls getWord, which fills the grid with suggested
 * keywords. Tapping search with typed text, or tapping a grid word, calls search. search sends the
 * type, the word and Constants.DEFAULT_CITY, parses the Tables→Table array into the matching
 * entity list, and returns it with RESULT_FIRST_USER. The exception is "shop" with flag "new",
 * which opens ProductActivity directly instead.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Job;
import com.bradano.entity.Logistics;
import com.bradano.entity.Market;
import com.bradano.entity.Product;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends BaseActivity {

	@ViewInject(id = R.id.search_gridview, itemClick = "listItemClick")
	GridView search_gridview;

	@ViewInject(click = "clickEvent", id = R.id.search_left)
	TextView search_left;
	@ViewInject(click = "clickEvent", id = R.id.search)
	TextView search;
	@ViewInject(click = "clickEvent", id = R.id.filter_edit)
	EditText filter_edit;

	/**
	 * One list per category; search replaces the matching list with each parsed reply and hands it
	 * on as a Serializable extra.
	 */
	List<Product> products = new ArrayList<Product>();
	List<Logistics> logistics = new ArrayList<Logistics>();
	List<Job> jobs = new ArrayList<Job>();
	List<Market> markets = new ArrayList<Market>();
	/**
	 * Suggested keywords in grid order, so listItemClick can turn a position straight into its
	 * word.
	 */
	List<String> words = new ArrayList<String>();
	/**
	 * Taken from the launching bundle; search sends it and branches on it, and onCreate calls
	 * equals on it, so a caller passing extras must include it.
	 */
	String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			// "shop" keeps the layout's default hint.
			if (type.equals("shop")) {
				
			} else if (type.equals("job")) {
				filter_edit.setHint("请输入工作名");
			} else if (type.equals("hq")) {
				filter_edit.setHint("请输入新闻名");
			} else if (type.equals("wl")) {
				filter_edit.setHint("请输入公司名");
			}
		}
		getWord();
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.search_left:
			finish();
			setResult(RESULT_CANCELED);
			break;
		case R.id.search:
			// Empty input only shows a toast. Otherwise the text is sent as typed, without
			// trimming.
			if (!filter_edit.getText().toString().equals("")) {
				search(filter_edit.getText().toString());
			} else {
				showToast(SearchActivity.this, "请输入关键词");
			}
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {
		// words holds exactly the items given to the adapter, so position indexes it directly.
		search(words.get(position));
	}

	private void getWord() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		// Expects a JSON array of objects, each with a "name" string.
		finalHttp.get("http://api.service.example/Interface/GetAd.aspx?code=0199",
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(SearchActivity.this,
								"获取中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// Each element's "name" is appended to words. The adapter is set only when
						// at least one word arrived, so an empty array leaves the grid blank.
						if (!t.toString().equals("")) {
							JsonArray jsonArray = new JsonParser()
									.parse(t.toString()).getAsJsonArray();
							for (int i = 0; i < jsonArray.size(); i++) {
								words.add(jsonArray.get(i).getAsJsonObject()
										.get("name").getAsString());
							}
							if(words.size()>0){
								ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.search_grid_text, words);
								search_gridview.setAdapter(mAdapter);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(SearchActivity.this, "请检查网络");
					}
				});
	}

	/**
	 * word is sent as "key" and reused as the result title for "shop".
	 */
	private void search(final String word) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		params.put("key", word);
		params.put("area", Constants.DEFAULT_CITY);
		finalHttp.get("http://api.service.example/Interface/GetNewsList.aspx", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(SearchActivity.this,
								"搜索中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						if (!t.toString().equals("")) {
							// One Gson, with this date pattern, is shared by all four branches to
							// convert the Table array into entity lists.
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();
							// Every branch requires the reply to hold an object "Tables"
							// containing a "Table" array. Zero rows show a no-records toast and
							// keep the screen open for another search.
							if (type.equals("shop")) {
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();
								products = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Product>>() {
												}.getType());
								if (products.size() > 0) {
									// With flag "new", the results go to a new ProductActivity
									// with the word as "title" and "search" as "type", and this
									// screen closes. Otherwise the same bundle returns to the
									// caller through setResult.
									if ("new".equals(getIntent().getExtras()
											.getString("flag"))) {
										Intent intent = new Intent(
												SearchActivity.this,
												ProductActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("shop",
												(Serializable) products);
										bundle.putString("title", word);
										bundle.putString("type", "search");
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("shop",
												(Serializable) products);
										bundle.putString("title", word);
										bundle.putString("type", "search");
										intent.putExtras(bundle);
										setResult(RESULT_FIRST_USER, intent);
										finish();
									}
								} else {
									showToast(SearchActivity.this, "没有相关记录");
								}
							}
							// type holds one value, so at most one of the category branches runs
							// for any reply.
							if (type.equals("wl")) {
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();
								logistics = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Logistics>>() {
												}.getType());
								// Non-empty results finish this screen with RESULT_FIRST_USER and
								// the list under "logistics".
								if (logistics.size() > 0) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("logistics",
											(Serializable) logistics);
									intent.putExtras(bundle);
									setResult(RESULT_FIRST_USER, intent);
									finish();
								} else {
									showToast(SearchActivity.this, "没有相关记录");
								}
							} else if (type.equals("job")) {
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();
								jobs = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Job>>() {
												}.getType());
								// Jobs return the same way, under the "jobs" key.
								if (jobs.size() > 0) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("jobs",
											(Serializable) jobs);
									intent.putExtras(bundle);
									setResult(RESULT_FIRST_USER, intent);
									finish();
								} else {
									showToast(SearchActivity.this, "没有相关记录");
								}
							} else if (type.equals("hq")) {
								JsonArray jsonArray = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("Tables").getAsJsonObject()
										.get("Table").getAsJsonArray();
								markets = gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<Market>>() {
												}.getType());
								// Market news returns the same way, under the "markets" key.
								if (markets.size() > 0) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("markets",
											(Serializable) markets);
									intent.putExtras(bundle);
									setResult(RESULT_FIRST_USER, intent);
									finish();
								} else {
									showToast(SearchActivity.this, "没有相关记录");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(SearchActivity.this, "请检查网络");
					}
				});
	}

}
