/*
 * Shows one purchase request with its image banner. onCreate takes an id from the intent extras
 * and getData fetches it. The reply's Tables object supplies both the request, the first row of
 * Table mapped to Need, and the images, Table1 mapped to a list of Buy. Once need is set, the
 * phone row dials the stored mobile and the call button opens a RongIM private chat with the
 * poster. When no token or userid is stored, the call button opens login instead. The image list
 * drives a ViewPager whose dot indicators pagerListener keeps in step with the page.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.BuyImageAdapter;
import com.bradano.entity.Buy;
import com.bradano.entity.Need;
import com.bradano.shunde.R;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BuyDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	
	@ViewInject(id = R.id.buy_detail_name)
	TextView buy_detail_name;
	@ViewInject(id = R.id.buy_detail_content)
	TextView buy_detail_content;
	@ViewInject(id = R.id.buy_detail_phone)
	TextView buy_detail_phone;
	@ViewInject(id = R.id.buy_detail_view,click = "clickEvent")
	View buy_detail_view;
	@ViewInject(id = R.id.product_hits)
	TextView product_hits;
	@ViewInject(id = R.id.price)
	TextView price;
	@ViewInject(id = R.id.buy_call,click = "clickEvent")
	Button buy_call;
	@ViewInject(id = R.id.banner_box)
	View banner_box;

	/**
	 * One dot per banner image, rebuilt by initBanner and indexed by page position in
	 * pagerListener.
	 */
	private ImageView[] images;
	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.viewGroup)
	ViewGroup group;
	List<Buy> mList = new ArrayList<Buy>();
	/**
	 * Null until getData's reply parses; both tap actions check it, so taps made before the load
	 * finishes do nothing.
	 */
	Need need;
	/**
	 * Static, so the last selected page index is shared across all instances of this activity.
	 */
	public static int currentItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_detail);
		topText.setText("求购详情");
		right.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras or without an id no request is made, and the screen keeps its layout
		// contents.
		if(bundle!=null){
			String id = bundle.getString("id");
			if(id!=null)
				getData(id);
		}
		
	}
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.buy_detail_view:
			// ACTION_CALL places the call directly with the mobile number as a tel: URI rather
			// than opening the dialer.
			if(need!=null && need.getMobile()!=null){
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,Uri.parse("tel:" + need.getMobile()));
				startActivity(phoneIntent);
			}
			break;
		case R.id.buy_call:
			if (need == null)
				break;
			 // An empty token means not signed in, so the login screen opens and no chat starts.
			 // With a token, initIM runs first, and then userid is checked separately before the
			 // chat.
			 if(!preferences.getString("token", "").equals("")){
				 initIM(preferences);
			 }else {
				openActivity(LoginActivity.class);
				break;
			 }
			 if(!preferences.getString("userid", "").equals(""))
			      new Handler().post(new Runnable() {
					      public void run() {

			     RongIM.getInstance().startPrivateChat(BuyDetailActivity.this,need.getBs_userid() ,need.getTitle());
				             }
		      });
			 else {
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
	 * Builds one 13x13 dot per image with a 10px left margin, highlighting the first to match page
	 * 0. It then installs the listener and adapter and sizes the banner box.
	 */
	private void initBanner(List<Buy> mList) {
		int num =mList.size();
		group.removeAllViews();
		images=new ImageView[num];
		for (int i=0;i<num;i++){
			images[i] = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(13, 13);
			layout.setMargins(10, 0, 0, 0);
			images[i].setLayoutParams(layout);
			if (i == 0)
				images[i].setImageResource(R.drawable.home_banner_ico_2);
			else
				images[i].setImageResource(R.drawable.home_banner_ico_1);
			group.addView(images[i]);
		}
		
		viewPager.setOnPageChangeListener(new pagerListener());
		BuyImageAdapter mAdapter= new BuyImageAdapter(this, mList);
		viewPager.setAdapter(mAdapter);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box.getLayoutParams();
		// Height keeps a 192:480 ratio to screen width, scaled by 1.5 and rounded. For example,
		// width 720 gives 720*192/480 = 288, and 288*1.5 = 432.
		linearParams.height = (int) ((width * 192 / 480) * 1.5 + 0.5);
		banner_box.setLayoutParams(linearParams);

	}
	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		finalHttp.get("http://api.service.example/Interface/GetNeedList.aspx",params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(BuyDetailActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				try {
					 // Dates in the reply are read with this pattern, where hh is
					 // SimpleDateFormat's 12-hour field.
					 Gson gson = new GsonBuilder()  
                     .setDateFormat("yyyy-MM-dd hh:mm:ss")  
                     .create();
					// Both parts come from reparsing the same body. A missing Tables, Table or
					// Table1, or an empty Table array, throws and shows the load-failure toast.
					JsonArray jsonArray1 = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table1").getAsJsonArray();
					JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table").getAsJsonArray().get(0).getAsJsonObject();
					mList= gson.fromJson(jsonArray1.toString(),
							new TypeToken<List<Buy>>(){}.getType());
					 need= gson.fromJson(jsonObject.toString(),
							 new TypeToken<Need>(){}.getType());
					 
					buy_detail_name.setText(need.getTitle());
					buy_detail_phone.setText(need.getMobile());
					buy_detail_content.setText(need.getContent());
					price.setText("预算价格："+need.getNprice());
					product_hits.setText(need.getHits());
					// The banner is built last, after every text field has been filled from need.
					initBanner(mList);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(BuyDetailActivity.this, "加载数据失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BuyDetailActivity.this, "请检查网络");
				
			}
			
		});
		
	}

	
	private class pagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the dot initBanner highlights first.
		 */
		private int oldPosition = 0;

		/**
		 * Records the page, highlights the new dot, clears the previous one, and remembers the new
		 * position for the next change.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			images[position].setImageResource(R.drawable.home_banner_ico_2);
			images[oldPosition].setImageResource(R.drawable.home_banner_ico_1);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

	}
	
}
