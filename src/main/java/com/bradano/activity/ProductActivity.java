/*
 * Shows a sortable, filterable list of shops held as Product entries, and opens detail, search and
 * map screens from it. Unless it is started with a search result, onCreate begins a chain of GET
 * requests: style options, then material options, then the list itself, filtered by the category
 * code, the chosen style and material codes and the default city. A search result either arrives
 * in the starting extras or comes back through onActivityResult, and it replaces mList directly.
 * Sorting reorders mList in place with ProductSort, the filter dialogs reload the list, and
 * tapping a row fetches that shop's detail before opening ProductDetailActivity.
 */
package com.bradano.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.MessageAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.entity.Style;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.utils.ProductSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ProductActivity extends BaseActivity{

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.product_price, click = "clickEvent")
	View product_price;
	@ViewInject(id = R.id.product_quan, click = "clickEvent")
	View product_quan;
	@ViewInject(id = R.id.product_list_listview, itemClick = "listItemClick")
	ListView product_list_listview;
	@ViewInject(id = R.id.product_list_price_image)
	ImageView product_list_price_image;
	@ViewInject(id = R.id.product_list_quan_image)
	ImageView product_list_quan_image;

	@ViewInject(id = R.id.prodcut_style, click = "clickEvent")
	TextView prodcut_style;
	@ViewInject(id = R.id.prodcut_material, click = "clickEvent")
	TextView prodcut_material;
	@ViewInject(id = R.id.map_btn1, click = "clickEvent")
	Button map_btn1;
	SharedPreferences preferences;
	/**
	 * The one list behind the adapter, sorting, the map screen and row clicks; every reload or
	 * sort builds a new MessageAdapter around it instead of notifying the old one.
	 */
	List<Product> mList = new ArrayList<Product>();
	MessageAdapter mAdapter;
	/**
	 * Set only when a "title" extra is present, and sent as the "code" filter of the list request.
	 */
	String code = null;

	List<Style> styles = new ArrayList<Style>();
	List<Style> materials = new ArrayList<Style>();
	/**
	 * null stands for "all" in that filter; showListView sets these codes and getData("list")
	 * sends them.
	 */
	String styleCode = null;
	String materialCode = null;
	List<Shop> checkShops = new ArrayList<Shop>();
	/**
	 * Starts at -1 and becomes 1 each time a list response is handled.
	 */
	int end = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			topText.setText(title);
			code = getIntent().getStringExtra("code");
		}		
		Bundle bundle=this.getIntent().getExtras();
		// With no extras at all, nothing is loaded; with extras, only a "search" type skips the
		// request chain.
		if(null!=bundle){
			if("search".equals(bundle.getString("type"))){
				mList=(List<Product>) bundle.getSerializable("shop");
				mAdapter = new MessageAdapter(ProductActivity.this, mList,0);
				product_list_listview.setAdapter(mAdapter);
			}else {
				getData("style");
			}
		}	
		right.setText("搜索");
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_FIRST_USER is handled; its extras must carry the "shop" list and a "title",
		// which replace the current rows and heading.
		if(resultCode==RESULT_FIRST_USER){
			Bundle bundle=data.getExtras();
			mList=(List<Product>) bundle.getSerializable("shop");
			System.out.println("shop:"+mList.size());
			topText.setText(bundle.getString("title"));
			mAdapter = new MessageAdapter(ProductActivity.this, mList,0);
			product_list_listview.setAdapter(mAdapter);
		}
	}
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			Bundle bundle=new Bundle();
			bundle.putString("type", "shop");
			openActivityForResult(SearchActivity.class,1, bundle );
			break;
		case R.id.product_quan:
			// Both sort buttons flip the same static ProductSort.sortASC, so the direction
			// alternates across them: tapping quantity (false to true, arrow up) and then price
			// sets false and shows the price arrow down. Being static, the flag also outlives this
			// activity instance.
			if (!ProductSort.sortASC) {
				ProductSort.sortASC = true;
				product_list_quan_image.setImageResource(R.drawable.job_select_up);
			} else {
				ProductSort.sortASC = false;
				product_list_quan_image
						.setImageResource(R.drawable.job_select_down);
			}
			ProductSort gradeSort = new ProductSort();
			gradeSort.sortByGrade = true;
			// Sorting in place means later row positions and the map screen see the sorted order.
			Collections.sort(mList, gradeSort);
			mAdapter = new MessageAdapter(ProductActivity.this, mList,0);
			product_list_listview.setAdapter(mAdapter);
			break;
		case R.id.product_price:
			if (!ProductSort.sortASC) {
				ProductSort.sortASC = true;
				product_list_price_image
						.setImageResource(R.drawable.job_select_up);
			} else {
				ProductSort.sortASC = false;
				product_list_price_image
						.setImageResource(R.drawable.job_select_down);
			}
			ProductSort priceSort = new ProductSort();
			priceSort.sortByPrice = true;
			Collections.sort(mList, priceSort);
			mAdapter = new MessageAdapter(ProductActivity.this, mList,0);
			product_list_listview.setAdapter(mAdapter);
			break;
		case R.id.prodcut_style:
			showListView(styles, "style");
			break;
		case R.id.prodcut_material:
			showListView(materials, "material");
			break;
		case R.id.map_btn1:
			// The map opens only when the stored "type" preference is non-empty; otherwise
			// LoginActivity opens instead, and an empty list only gets a toast.
			if(!preferences.getString("type", "").equals("")){
				if(mList.size()>0){
					Bundle bundle2=new Bundle();
					bundle2.putString("type", "shop");
					bundle2.putSerializable("shop", (Serializable)mList);
					openActivity(MapsActivity.class,bundle2);
				}else{
					showToast(ProductActivity.this, "暂无数据");
				}
			}else 
				openActivity(LoginActivity.class);
			break;
		case R.id.back:
			finish();
			break;
		}
	}



	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {			
		// position indexes mList directly, which holds because the current adapter was built on
		// this same list.
		getProduct(mList.get(position).getId());
		
	}

	/**
	 * The flag picks the parameters and URL: "style" and "material" share GetClass.aspx, and
	 * "list" calls GetShop.aspx. Each success starts the next step, so one call with "style" leads
	 * to three requests, each with its own loading dialog.
	 */
	private void getData(final String flag) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		String url = null;
		AjaxParams params = new AjaxParams();
		if (flag.equals("style")) {
			params.put("type", "style");
			url = "http://shop.example/Interface/GetClass.aspx";
		} else if (flag.equals("material")) {
			params.put("type", "material");
			url = "http://shop.example/Interface/GetClass.aspx";
		} else if (flag.equals("list")) {
			params.put("code", code);
			params.put("style", styleCode);
			params.put("cz", materialCode);
			params.put("city", Constants.DEFAULT_CITY);
			url = "http://shop.example/Interface/GetShop.aspx";
		}
		System.out.println(params.getParamString());
		finalHttp.get(url, params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(ProductActivity.this, "加载中...");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				// An empty body ends the chain silently; a blank style reply means neither
				// materials nor the list is fetched.
				if (t.toString().equals("")) {
					return;
				}
				// The outer catch turns a malformed reply, such as an object where an array is
				// expected, into a logged stack trace; for style or material this also stops the
				// chain there.
				try {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
					if (flag.equals("style")) {
						JsonArray jsonArray = new JsonParser().parse(
								t.toString()).getAsJsonArray();
						styles = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<Style>>() {
								}.getType());
						getData("material");
					} else if (flag.equals("material")) {
						JsonArray jsonArray = new JsonParser().parse(
								t.toString()).getAsJsonArray();
						materials = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<Style>>() {
								}.getType());
						getData("list");
					} else if (flag.equals("list")) {
						JsonArray jsonArray = new JsonParser().parse(
								t.toString()).getAsJsonArray();
						// If the rows can't be mapped, this catch leaves mList as it was, so the
						// previous rows are shown again with no error toast.
						try {
							mList = gson.fromJson(jsonArray.toString(),
									new TypeToken<List<Product>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						end = 1;
						// Both branches set a new adapter, so a filter that matches nothing clears
						// the rows; the empty case also toasts.
						if (mList.size() > 0) {
							mAdapter = new MessageAdapter(ProductActivity.this,
									mList,0);
							product_list_listview.setAdapter(mAdapter);
						} else {
							mAdapter=new MessageAdapter(ProductActivity.this, mList,0);
							product_list_listview.setAdapter(mAdapter);
							showToast(ProductActivity.this, "暂无数据");
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(ProductActivity.this, "请检查网络");
			}
		});
	}
	/**
	 * Uses the same GetShop.aspx endpoint as the list but sends only "id"; the reply is an object
	 * whose "Tables" holds a "Table" array, whose first row becomes the Shop, and a "Table1" array
	 * that becomes the attribute list.
	 */
	private void getProduct(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		finalHttp.get("http://shop.example/Interface/GetShop.aspx",
				params, new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								ProductActivity.this, "加载中....");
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
								// If "Table" is empty, get(0) throws, the catch logs it, and no
								// detail screen opens.
								JsonObject jsonObject = new JsonParser().parse(
										t.toString()).getAsJsonObject().get("Tables").getAsJsonObject()
								.get("Table").getAsJsonArray().get(0).getAsJsonObject();
								JsonArray jsonArray = new JsonParser().parse(
										t.toString()).getAsJsonObject().get("Tables").getAsJsonObject()
								.get("Table1").getAsJsonArray();
								Shop shop = gson.fromJson(jsonObject.toString(),
										new TypeToken<Shop>() {
										}.getType());
								List<Attrs> attrs = gson.fromJson(jsonArray.toString(), new TypeToken<List<Attrs>>() {}.getType());
								if (shop!=null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("product", shop);
									bundle.putSerializable("attrs", (Serializable)attrs);
									// The detail screen receives the shop, its attributes and the
									// string flag "true".
									bundle.putString("flag", "true");
									openActivity(ProductDetailActivity.class,bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(ProductActivity.this, "请检查网络");
					}
				});
	}
	/**
	 * Builds a one-choice dialog over options, with the "all" entry at index 0 so that row i+1
	 * shows options[i].
	 */
	private void showListView(final List<Style> options, final String flag) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_listview,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
		final ListView listView = (ListView) v
				.findViewById(R.id.listview);
		// first entry stands for "no filter"
		String[] mItems = new String[options.size() + 1];
		if (flag.equals("style")) {
			mItems[0] = "所有风格";
		} else {
			mItems[0] = "所有材质";
		}
		for (int i = 0; i < options.size(); i++) {
			mItems[i + 1] = options.get(i).getName();
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_textview, mItems);
		listView.setAdapter(mAdapter);
		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		// The dialog_view2 child of the inflated layout becomes the dialog content at full width
		// and height.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				loadingDialog.dismiss();
				if (flag.equals("style")) {
					// Positions map back by one: position 0 clears the code, while position 3
					// picks options.get(2).
					if (position == 0) {
						prodcut_style.setText("所有风格");
						styleCode = null;
					} else {
						prodcut_style.setText(options.get(position - 1).getName());
						styleCode = options.get(position - 1).getCode();
					}
					// Reloads the list with both current codes, so picking a style keeps the
					// material already chosen.
					getData("list");
				} else if (flag.equals("material")) {
					if (position == 0) {
						prodcut_material.setText("所有材质");
						materialCode = null;
					} else {
						prodcut_material
								.setText(options.get(position - 1).getName());
						materialCode = options.get(position - 1).getCode();
					}
					getData("list");
				}
			}
		});

	}
}
