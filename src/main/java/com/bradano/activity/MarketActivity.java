/*
 * Shows a list of market news fetched from a web service, plus a row of shortcut links that open
 * sites in an external viewer and a search screen whose results can replace the list. onCreate
 * sizes the header and calls init, which downloads a JSON array, parses it into mList and binds it
 * through MarketAdapter. Tapping a row passes that item's id, title and content to
 * WebViewActivity. mList must stay the list behind the adapter, because item clicks index into it
 * by position.
 */
package com.bradano.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.MarketAdapter;
import com.bradano.entity.Market;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MarketActivity extends BaseActivity{
	@ViewInject(id=R.id.market_listview,itemClick="listItemClick")
	ListView market_listview;
	@ViewInject(id=R.id.market_top)
	View market_top;
	@ViewInject(id=R.id.topText)
	TextView topText;
	
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	
	@ViewInject(click="clickEvent",id=R.id.market_baidu)
	TextView market_baidu;
	@ViewInject(click="clickEvent",id=R.id.market_tencent)
	TextView market_tencent;
	@ViewInject(click="clickEvent",id=R.id.market_youku)
	TextView market_youku;
	@ViewInject(click="clickEvent",id=R.id.market_xiecheng)
	TextView market_xiecheng;
	@ViewInject(click="clickEvent",id=R.id.market_sogou)
	TextView market_sogou;
	@ViewInject(click="clickEvent",id=R.id.market_weibo)
	TextView market_weibo;
	@ViewInject(click="clickEvent",id=R.id.market_qiy)
	TextView market_qiy;
	@ViewInject(click="clickEvent",id=R.id.market_taobao)
	TextView market_taobao;
	
	MarketAdapter mAdapter;
	/**
	 * Starts empty, so the list is blank until the download or a search result replaces it.
	 */
	List<Market> mList=new ArrayList<Market>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		topText.setText("行业行情");
		right.setText("搜索");
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) market_top.getLayoutParams();
		// Scales the header height from the value of getWidth() and rounds by adding 0.5 before
		// the int cast: a width of 480 gives 178.5 * 1 * 1.5 + 0.5 = 268.25, so 268; a width of
		// 720 gives 401.625 + 0.5, so 402.
		linearParams.height = (int) (178.5 * getWidth() / 480 * 1.5 + 0.5);
		market_top.setLayoutParams(linearParams);
		init();
	}
	
	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3){
		Bundle bundle=new Bundle();
		// The detail page URL is built from the clicked item's id; title and content travel
		// alongside for the next screen.
		bundle.putString("url", "http://service.example/Interface/GetHtml.aspx?id="+mList.get(position).getId());
		bundle.putString("top", "新闻详情");
		bundle.putString("name", mList.get(position).getTitle());
		bundle.putString("content", mList.get(position).getContent());
		openActivity(WebViewActivity.class, bundle);
	}

	/**
	 * One handler serves all clickable views; the view id picks the action, and ids not listed do
	 * nothing.
	 */
	public void clickEvent(View v){
		switch(v.getId()){
		case R.id.right:
			Bundle bundle=new Bundle(); 
			bundle.putString("type", "hq");
			// Request code 1 is sent, but onActivityResult checks only the result code, not this
			// request code.
			openActivityForResult(SearchActivity.class, 1, bundle);
			break;
		case R.id.market_baidu:
			open("http://m.baidu.com");
			break;
		case R.id.market_tencent:
			open("http://3g.qq.com");
			break;
		case R.id.market_youku:
			open("http://www.youku.com/");
			break;
		case R.id.market_xiecheng:
			open("http://m.ctrip.com/html5/");
			break;
		case R.id.market_sogou:
			open("http://m.sogou.com");
			break;
		case R.id.market_weibo:
			open("http://sina.cn");
			break;
		case R.id.market_qiy:
			open("http://m.iqiyi.com/");
			break;
		case R.id.market_taobao:
			open("http://m.taobao.com/");
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it, so the page opens outside this
	 * app.
	 */
	private void open(String url){
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url =Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent); 
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_FIRST_USER replaces the list; any other result leaves the current list and
		// adapter as they were.
		if(resultCode==Activity.RESULT_FIRST_USER){
			List<Market> markets=(List<Market>) data.getExtras().getSerializable("markets");
			// keep item clicks in step with the list being shown
			mList=markets;
			mAdapter=new MarketAdapter(MarketActivity.this, markets);
			market_listview.setAdapter(mAdapter);
		}
	}
	private void init(){
		FinalHttp finalHttp=new FinalHttp();
		// Requests give up after 5000 ms and then go to onFailure.
		finalHttp.configTimeout(5000);
		finalHttp.get("http://service.example/Interface/GetNewsList.aspx?code=0501", new AjaxCallBack<Object>() {
			// Shared between callbacks: created in onStart and dismissed in either onSuccess or
			// onFailure.
			Dialog dialog=null;
			@Override
			public void onStart() {
				super.onStart();
				dialog=BaseActivity.createLoadingDialog(MarketActivity.this, "加载中...");
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				// An empty response body skips parsing and shows no message, keeping whatever list
				// is already shown.
				if(!t.toString().equals("")){
					try{					
						Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// The body must be a JSON array; anything else throws and lands in the
						// catch, which shows the failure toast.
						JsonArray jsonArray=new JsonParser().parse(t.toString()).getAsJsonArray();
						mList=gson.fromJson(jsonArray.toString(),new TypeToken<List<Market>>(){}.getType());
						// An empty array still replaces mList, but the old adapter stays bound and
						// a no-data toast is shown instead.
						if(mList.size()>0){
							System.out.println(mList.get(0).getPic());
							mAdapter=new MarketAdapter(MarketActivity.this, mList);
							market_listview.setAdapter(mAdapter);
						}else{
							BaseActivity.showToast(MarketActivity.this, "暂无数据");
						}
					}catch(Exception e){
						e.printStackTrace();
						BaseActivity.showToast(MarketActivity.this, "加载数据失败");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				BaseActivity.showToast(MarketActivity.this, "请检查网络");
			}
		});
	}
}
