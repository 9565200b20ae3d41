/*
 * Runs the password-recovery screen: the user enters a phone number, requests an SMS code, then
 * moves on to PasswordActivity with the phone and the code. find posts the request through the
 * shared static FinalHttp. On a success status it disables the get-code view and starts a worker
 * thread that posts message 0 once a second. The main-thread handler counts the shared time field
 * down and relabels the view until it reaches zero, then restores it. onStart registers an
 * SmsContent observer on the SMS provider with the code field, and onDestroy unregisters it and
 * zeroes time so the worker loop ends.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.shunde.R;
import com.bradano.utils.SmsContent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindpasswordActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.find_password_phone,click="clickEvent")
	EditText find_password_phone;
	@ViewInject(id = R.id.find_password_code,click="clickEvent")
	EditText find_password_code;
	@ViewInject(id = R.id.find_password_get_code,click="clickEvent")
	TextView find_password_get_code;
	@ViewInject(id = R.id.find_password_next,click="clickEvent")
	Button find_password_next;
	@ViewInject(id = R.id.back,click="clickEvent")
	TextView back;
	/** 右按钮 */
	@ViewInject(id = R.id.right,click="clickEvent")
	TextView right;
	
	/**
	 * Shared by every instance of this activity; find reapplies the timeout on each request.
	 */
	static FinalHttp finalHttp = new FinalHttp();
	
	SmsContent smsContent;
	/**
	 * Seconds left in the resend countdown: the handler decrements it on the main thread, and the
	 * worker thread's loop condition reads it.
	 */
	private int time=60;
	Thread timeThread;
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@SuppressLint("ResourceAsColor") @Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Each message 0 is one tick: starting from 60, the first tick shows 59, and the
			// sixtieth tick brings time to 0 and takes the else branch.
			if (msg.what==0){
				time--;
				if (time>0){
					find_password_get_code.setText("重新获取"+time);
				}else {
					find_password_get_code.setClickable(true);
					find_password_get_code.setText("获取验证码");
					find_password_get_code.setBackgroundResource(R.drawable.register_btn);
					// The worker may be asleep; the interrupt is caught inside its loop, which
					// then sees time at 0 and exits.
					timeThread.interrupt();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		topText.setText("找回密码");
		right.setText("注册");
	}
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			finish();
			openActivity(RegisterActivity.class);
			break;
		case R.id.find_password_get_code:
			if (!find_password_phone.getText().toString().equals("")) {
				// Reset here because a finished countdown leaves time at 0, which would stop the
				// next worker loop at once.
				time=60;
				find("pwd");
			}else {
				showToast(this, "请输入手机号");
			}
			break;
		case R.id.find_password_next:
			// Only the code field is checked; the phone text is passed on as it stands.
			if (!find_password_code.getText().toString().equals("")) {
				Bundle bundle=new Bundle();
				bundle.putString("phone", find_password_phone.getText().toString());
				bundle.putString("code", find_password_code.getText().toString());
				openActivity(PasswordActivity.class, bundle);
			}else {
				showToast(this, "请输入验证码");
			}
			break;
		case R.id.back:
			finish();
			break;
			default:
				break;
		}
	}
	
	private void find(final String flag) {
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		String url = null;
		// This screen only calls find with "pwd", and onSuccess only parses the reply for that
		// flag.
		if (flag.equals("register")) {
			params.put("action", "reg");
			url = "https://api.example/Interface/AjaxMember.aspx";
		}else if (flag.equals("pwd")){
			params.put("type", "pwd");
			params.put("mobile",find_password_phone.getText().toString());
			url = "https://api.example/Interface/MsgCode.aspx";
		}
		System.out.println(params.getParamString());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog=createLoadingDialog(FindpasswordActivity.this, "提交中...");
				dialog.show();
			}
			@SuppressLint("ResourceAsColor") @Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				if (!t.toString().equals("")) {
					try {
						// The reply is a JSON object: status "success" starts the countdown, and
						// any other status shows the server's content text; bad JSON or missing
						// fields land in the catch and show nothing.
						if (flag.equals("pwd")) {
							String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
							if (status.equals("success")) {
								showToast(FindpasswordActivity.this, "验证码已发送");
								// Making the view unclickable keeps a second request, and a second
								// worker thread, from starting while the countdown runs.
								find_password_get_code.setClickable(false);
								find_password_get_code.setBackgroundResource(R.color.register_press);
								timeThread=new Thread(new Runnable(){
									@Override
									public void run() {
										while (time>0) {
											try {
												Thread.sleep(1000);
												handler.sendEmptyMessage(0);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
								timeThread.start();
							}else {
								String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content").getAsString();
								showToast(FindpasswordActivity.this, content);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
			}
			});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, and the null check keeps a single observer
		// registered for the activity's life.
		if (smsContent == null) {
			smsContent = new SmsContent(this,new Handler(), find_password_code);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time = 0;
		getContentResolver().unregisterContentObserver(smsContent);
	}
}
