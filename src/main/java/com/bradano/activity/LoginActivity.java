/*
 * Handles sign-in: clickEvent validates the phone and password fields and calls login, which posts
 * them to the member endpoint. On a success status, the reply's userid, type, token, name and pic
 * are saved with the entered credentials into the private "user" preferences. initIM then receives
 * those preferences and the screen closes. onResume closes the screen whenever a userid is already
 * stored, so returning here after signing in elsewhere skips it.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.shunde.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.login_phone, click = "clickEvent")
	EditText login_phone;
	@ViewInject(id = R.id.login_passwrod, click = "clickEvent")
	EditText login_passwrod;
	@ViewInject(id = R.id.login, click = "clickEvent")
	Button login;
	@ViewInject(id = R.id.login_find_password, click = "clickEvent")
	TextView login_find_password;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;

	/** 右按钮 */
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;

	/**
	 * Both refer to the same "user" preferences file: the editor writes what login stores, and
	 * preferences is read by onResume and passed to initIM.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		topText.setText("登 录");
		right.setText("注册");
		editor = getSharedPreferences("user", MODE_PRIVATE).edit();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
	}

	/**
	 * 响应事件
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			openActivity(RegisterActivity.class);
			break;
		case R.id.login:
			if (!login_phone.getText().toString().equals("")) {
				if (!login_passwrod.getText().toString().equals("")) {
					// Requires at least six characters: "12345" has length 5 and is rejected,
					// while "123456" passes.
					if (login_passwrod.getText().toString().length()>5) {
						login();
					}else {
						showToast(this, "请输入6位长度的密码");
					}
				} else{
					showToast(this, "请输入密码");
				}
			} else{
				showToast(this, "请输入手机号");
			}
			break;
		case R.id.login_find_password:
			openActivity(FindpasswordActivity.class);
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
		// An empty default means any stored userid, whichever screen saved it, counts as signed
		// in.
		if (!preferences.getString("userid",  "").equals("")) {
			finish();
		}
	}

	private void login() {
		// A new client for each attempt, each with a 5000 ms timeout.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action",  "log");
		params.put("l_name", login_phone.getText().toString());
		params.put("l_pwd", login_passwrod.getText().toString());
		finalHttp.post("https://api.example/Interface/AjaxMember.aspx", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(LoginActivity.this, "登陆中...");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				if (!t.toString().equals("")) {
					try {
						String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
						// content is read before status is checked, so a reply without content
						// falls into the catch even when it reports an error.
						String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content").getAsString();
						if (status.equals("success")) {
							showToast(LoginActivity.this, content);
							// JsonObject.get returns null for a missing key, so a reply lacking
							// any of these fields throws here and the catch shows the failure
							// toast.
							String userid = new JsonParser().parse(t.toString()).getAsJsonObject().get("userid").getAsString();
							String type = new JsonParser().parse(t.toString()).getAsJsonObject().get("type").getAsString();
							String token = new JsonParser().parse(t.toString()).getAsJsonObject().get("token").getAsString();
							String name = new JsonParser().parse(t.toString()).getAsJsonObject().get("name").getAsString();
							String pic = new JsonParser().parse(t.toString()).getAsJsonObject().get("pic").getAsString();
							editor.putString("username", login_phone.getText().toString());
							editor.putString("password", login_passwrod.getText().toString());
							editor.putString("userid", userid);
							editor.putString("type", type);
							editor.putString("token", token);
							editor.putString("name", name);
							editor.putString("pic", pic);
							// commit writes synchronously, so the values are in place before
							// initIM reads the same preferences and before finish.
							editor.commit();
							initIM(preferences);
							finish();
						}else {
							showToast(LoginActivity.this, content);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(LoginActivity.this, "请求失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(LoginActivity.this, "请检查网络!");
			}
		});
	}
}
