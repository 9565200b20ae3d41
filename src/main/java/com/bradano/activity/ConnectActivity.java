/*
 * Shows a contact screen. On creation it sizes the banner to the screen width and then fetches one
 * JSON record of contact details to fill the text views. The phone number and the lo/la coordinate
 * strings from that record are kept in fields, and the call and map buttons read them later, so
 * both buttons do nothing until the request has succeeded. Every click goes through clickEvent,
 * which picks an action by view id. The suggestion and complaint entries open the login screen
 * when the stored "type" preference is empty, and the chat button does the same for the "token"
 * preference.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.navisdk.BNaviPoint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.utils.Utils;
import com.bradano.widget.MyDialog;
import com.bradano.widget.SharePopuWindow;
import com.bradano.widget.ZcodePopuWindow;

import io.rong.imkit.RongIM;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ConnectActivity extends BaseActivity{

	@ViewInject(id=R.id.topText)TextView topText;
	@ViewInject(click="clickEvent",id=R.id.right)TextView right;
	
	@ViewInject(click="clickEvent",id=R.id.suggest)View suggest;
	@ViewInject(click="clickEvent",id=R.id.complain)View complain;
	@ViewInject(click="clickEvent",id=R.id.about_us)View about_us;
	
	@ViewInject(click="clickEvent",id=R.id.connect_zcode)View connect_zcode;
	@ViewInject(click="clickEvent",id=R.id.connect_share)View connect_share;
	@ViewInject(click="clickEvent",id=R.id.connect_map)View connect_map;
	@ViewInject(click="clickEvent",id=R.id.connect_call)Button connect_call;
	@ViewInject(click="clickEvent",id=R.id.connect_chat)Button connect_chat;

	@ViewInject(id=R.id.connect_title)TextView connect_title;
	@ViewInject(id=R.id.connect_address)TextView connect_address;
	@ViewInject(id=R.id.connect_phone)TextView connect_phone;
	@ViewInject(id=R.id.connect_fax)TextView connect_fax;
	@ViewInject(id=R.id.connect_site)TextView connect_site;
	@ViewInject(id=R.id.connect_qq)TextView connect_qq;
	
	@ViewInject(id=R.id.connect_banner)ImageView connect_banner;
	
	@ViewInject(click="clickEvent",id=R.id.back)TextView back;
	
	/**
	 * Opened in onCreate from the private "user" file; its "type" and "token" strings decide
	 * whether the login screen is shown instead of the requested screen.
	 */
	SharedPreferences preferences;
	LocationClient mLocationClient = null;
	
	/**
	 * These three stay null until onSuccess in initData parses the response, so connect_call and
	 * connect_map stay inert before that.
	 */
	String phoneString = null;
	String lo = null;
	String la = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);
		preferences = getSharedPreferences("user",MODE_PRIVATE);
		topText.setText("联系我们");
		right.setText("搜索");
		right.setVisibility(View.GONE);	
		//获取屏幕宽度，放置宣传图片资源
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)connect_banner.getLayoutParams();
		// Here width*189/480 is integer arithmetic and is truncated before the 1.5 factor; the
		// +0.5 rounds the cast. For width 720: 136080/480 = 283, 283*1.5 = 424.5, plus 0.5 gives a
		// height of 425.
		linearParams.height = (int) (width*189/480*1.5+0.5);
		connect_banner.setLayoutParams(linearParams);
		
		// This runs after setContentView, so the injected views exist when the response fills
		// them.
		initData();
	}
	
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.about_us:{
			Bundle bundle= new Bundle();
			bundle.putString("url", "http://api.shop.example/Interface/GetHtml.aspx?code=0402");
			bundle.putString("top", "联系我们");
			openActivity(WebViewActivity.class, bundle);
			}
			break;
		case R.id.suggest:
			//会员意见投诉
			if(!preferences.getString("type","").equals("")){
				Bundle bundle = new Bundle();
				bundle.putString("top", "意见反馈");
				openActivity(WriteWordActivity.class, bundle);
			}
			else{
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.complain:
			if(!preferences.getString("type","").equals("")){
				//会员意见投诉
				Bundle bundle = new Bundle();
				bundle.putString("top", "投诉商家");
				openActivity(WriteWordActivity.class, bundle);
			}
			else{
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.connect_zcode:
			ZcodePopuWindow menu1 = new ZcodePopuWindow(this,Utils.create2DCode("http://www.download.example/app_download.html?from=singlemessage&isappinstalled=0"));
			menu1.showAtLocation((View) findViewById(R.id.connect_main),Gravity.CENTER, 0, 0);
			break;
		case R.id.connect_share:
			SharePopuWindow menu2=new SharePopuWindow(this,"家具实体店导购"
					,"买家具找工作，有导航不腿软，有对比不坑爹，同款家具隔壁哪里多！","http://www.download.example/app_download.html?from=singlemessage&isappinstalled=0");
			menu2.showAtLocation((View) findViewById(R.id.connect_main),Gravity.CENTER, 0, 0);
			break;
		case R.id.connect_map:
			// The dialog appears only when both coordinates were loaded and are non-empty;
			// otherwise the click has no effect.
			if(la!=null&&lo!=null&&!la.equals("")&&!lo.equals("")){
				final MyDialog dialog = new MyDialog(this,"提示","是否导航");
				dialog.show();
				dialog.positive.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Navigation starts only if getLocation returns true. The start point
						// comes from Constants and the end point from lo/la, both tagged BD09_MC.
						// Double.parseDouble throws if lo or la is not numeric text.
						if(getLocation()){
							BNaviPoint mStartPoint  = new BNaviPoint(Constants.longitude,Constants.latitude, "起点", BNaviPoint.CoordinateType.BD09_MC);
							BNaviPoint mEndPoint = new BNaviPoint(Double.parseDouble(lo), Double.parseDouble(la), "终点", BNaviPoint.CoordinateType.BD09_MC);
							launchNavigator(ConnectActivity.this, mStartPoint, mEndPoint);
						}
					}
				});
				dialog.negative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;
		case R.id.connect_call:
			if(phoneString!=null)
			{
				// ACTION_CALL dials immediately rather than opening the dialer, which on Android
				// needs the CALL_PHONE permission.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneString)); // 启动
				startActivity(phoneIntent); 
			}
			break;
		case R.id.connect_chat:
			// The "token" preference decides whether the IM session is set up. Without it only
			// the login screen opens; with it the customer-service chat opens.
			if(!preferences.getString("token","").equals("")){
				
				initIM(preferences);
				
			}
			else{
				// This break keeps a logged-out user from reaching startCustomerServiceChat below.
				openActivity(LoginActivity.class);
				break;
			}
			
			// This is reached only after initIM has run with the stored preferences.
			RongIM.getInstance().startCustomerServiceChat(ConnectActivity.this, "YOUR_KEFU_ID", "在线客服");
			break;
		}
	}
	private void initData() {
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is 5000 ms; a timeout goes to onFailure, which dismisses the dialog and
		// shows a toast.
		finalHttp.configTimeout(5000);
		finalHttp.get("http://api.shop.example/Interface/GetHtml.aspx?code=0401", new AjaxCallBack<Object>() {
			// The dialog is created in onStart, and both onSuccess and onFailure dismiss it, so
			// those callbacks depend on onStart having run first.
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(ConnectActivity.this, "加载中...");
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				// An empty body skips parsing, and the views keep their layout text.
				if(!t.toString().equals("")){
					try {
						// The response must be an array whose first element holds the keys read
						// below. A missing key makes get return null, and the exception is caught.
						// Fields assigned before it keep their values: if "fax" is missing,
						// phoneString is already set but lo and la stay null, so calling works and
						// the map does not.
						JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonArray().get(0).getAsJsonObject();
						String titleString = jsonObject.get("title").getAsString();
						String addressString = jsonObject.get("address").getAsString();
						String siteString = jsonObject.get("site").getAsString();
						String qqString = jsonObject.get("qq").getAsString();
						phoneString = jsonObject.get("phone").getAsString();
						String faxString = jsonObject.get("fax").getAsString();
						lo = jsonObject.get("lo").getAsString();
						la = jsonObject.get("la").getAsString();
						
						connect_title.setText(titleString);
						connect_address.setText("地址："+addressString);
						connect_phone.setText("电话："+phoneString);
						connect_fax.setText("传真："+faxString);
						connect_site.setText("网址："+siteString);
						connect_qq.setText("营销QQ："+qqString);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(ConnectActivity.this, "加载数据失败");
			}
		});
	}

}
