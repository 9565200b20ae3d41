/*
 * Lets the user set a new password in one of two modes and submits it to the member interface over
 * HTTPS. onCreate picks the mode: when the starting extras carry a non-empty "code", the
 * old-password row is hidden and the code and phone are kept for a reset; otherwise the user must
 * give the old password. clickEvent checks the fields and uses the old row's visibility to route
 * to check() for a reset or alter() for a change. Both requests show a loading dialog; on a
 * "success" status they close this screen and open LoginActivity, otherwise they show the server's
 * "content" text.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.shunde.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PasswordActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.password, click = "clickEvent")
	EditText password;
	@ViewInject(id = R.id.old_password, click = "clickEvent")
	EditText old_password;
	@ViewInject(id = R.id.password_check, click = "clickEvent")
	EditText password_check;
	@ViewInject(id = R.id.old, click = "clickEvent")
	View old;

	/**
	 * Holds the "user" store; alter() reads "username" from it.
	 */
	SharedPreferences preferences;
	/**
	 * code and phone stay null in change mode; check() is reached only in reset mode, after both
	 * have been set from the extras.
	 */
	String code = null;
	String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		topText.setText("密码管理");
		right.setText("确定");
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle && !bundle.getString("code").equals("")) {
			code = bundle.getString("code");
			// Hiding this row is the only record of the mode: clickEvent tests its visibility, not
			// code.
			old.setVisibility(View.GONE);
			phone = bundle.getString("phone");
			topText.setText("修改密码");
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Checks run in a fixed order (new password, confirmation, match, then old password in
			// change mode), so only the first problem is toasted.
			if (!password.getText().toString().equals("")) {
				if (!password_check.getText().toString().equals("")) {
					if (password.getText().toString()
							.equals(password_check.getText().toString())) {
						if(old.getVisibility()==View.VISIBLE){
							if(!old_password.getText().toString().equals("")){
								alter();
							}else {
								showToast(this, "请输入旧密码");
							}						
						}else {
							check();
						}
						
					} else {
						showToast(this, "两次输入的密码不一致");
					}
				} else {
					showToast(this, "请再次输入新密码");
				}
			} else {
				showToast(this, "请输入新密码");
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void check() {
		FindpasswordActivity.finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "pwd");
		params.put("p_name", phone);
		// Sends the confirmation field, which equals the new password here because clickEvent
		// compared them before calling check().
		params.put("p_pwd", password_check.getText().toString());
		params.put("p_authcode", code);
		// Posts through the client held by FindpasswordActivity rather than a fresh one as alter()
		// does; its timeout is set to 5000 ms just above.
		FindpasswordActivity.finalHttp.post(
				"https://shop.example/Interface/AjaxMember.aspx", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								PasswordActivity.this, "提交中...");
						dialog.show();
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						// An empty body only dismisses the dialog. Otherwise the reply is parsed
						// twice: "status" picks the branch, and for anything but "success" the
						// "content" string is shown.
						if (!t.toString().equals("")) {
							String status = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("status")
									.getAsString();
							if (status.equals("success")) {
								showToast(PasswordActivity.this, "修改成功");
								// finish() comes before opening the login screen, so this screen
								// is not left behind it.
								PasswordActivity.this.finish();
								PasswordActivity.this
								.openActivity(LoginActivity.class);
							}else{
								String msg = new JsonParser().parse(
										t.toString()).getAsJsonObject().get("content")
										.getAsString();
								showToast(PasswordActivity.this, msg);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(PasswordActivity.this, "请检查网络");
					}
				});
	}
	private void alter() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "editor_pwd");
		// The account name comes from the stored "username"; if it is absent, an empty name is
		// sent.
		params.put("ep_name", preferences.getString("username", ""));
		params.put("ep_oldpwd", old_password.getText().toString());
		params.put("ep_newpwd",password.getText().toString());
		finalHttp.post(
				"https://shop.example/Interface/AjaxMember.aspx", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(
								PasswordActivity.this, "提交中...");
						dialog.show();
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						if (!t.toString().equals("")) {
							String status = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("status")
									.getAsString();
							if (status.equals("success")) {
								showToast(PasswordActivity.this, "修改成功");
								PasswordActivity.this.finish();
								PasswordActivity.this
								.openActivity(LoginActivity.class);
							}else{
								String msg = new JsonParser().parse(
										t.toString()).getAsJsonObject().get("content")
										.getAsString();
								showToast(PasswordActivity.this, msg);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Any failure, whatever errorNo is, gets the same generic network toast.
						dialog.dismiss();
						showToast(PasswordActivity.this, "请检查网络");
					}
				});
	}

}
