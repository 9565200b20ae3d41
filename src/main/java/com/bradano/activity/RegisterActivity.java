/*
 * Drives a phone-number sign-up screen: clickEvent validates the form and calls register with
 * "code" to request an SMS verification code, or with "register" to submit the account. A
 * successful "code" reply starts timeThread, which posts a message every second. The handler
 * counts time down on each message and re-enables the get-code control when the count reaches
 * zero. A successful "register" reply writes the credentials and server fields to the "user"
 * preferences, then calls initIM and finish. onStart registers an SmsContent observer, given
 * register_code, on the SMS provider, and onDestroy zeroes time and unregisters it.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.shunde.R;
import com.bradano.utils.SmsContent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.register_phone)
	EditText register_phone;
	@ViewInject(click = "clickEvent", id = R.id.register_code)
	EditText register_code;
	@ViewInject(click = "clickEvent", id = R.id.register_password)
	EditText register_password;
	@ViewInject(click = "clickEvent", id = R.id.register_check_password)
	EditText register_check_password;
	@ViewInject(click = "clickEvent", id = R.id.register_get_code)
	TextView register_get_code;
	@ViewInject(click = "clickEvent", id = R.id.register)
	Button register;
	@ViewInject(click = "clickEvent", id = R.id.register_text)
	TextView register_text;

	/**
	 * A single FinalHttp client serves both requests, and register sets its 5-second timeout
	 * before every post.
	 */
	FinalHttp finalHttp = new FinalHttp();

	SharedPreferences.Editor editor;
	SharedPreferences preferences;

	/**
	 * Seconds left in the resend countdown: reset to 60 before each code request, decremented by
	 * the handler, and set to 0 in onDestroy. timeThread loops only while this is above 0, so zero
	 * also ends that thread.
	 */
	private int time = 60;
	Thread timeThread;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Message 0 is the one-second tick. Starting from 60, the first tick shows 59. The
			// tick that brings time to 0 restores the control's clickability, text and background.
			if (msg.what == 0) {
				time--;
				if (time > 0) {
					register_get_code.setText("重新获取" + time);
				} else {
					register_get_code.setClickable(true);
					register_get_code.setText("获取验证码");
					register_get_code.setBackgroundResource(R.drawable.register_btn);
					timeThread.interrupt();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		topText.setText("注 册");
		right.setVisibility(View.GONE);
		// Screen width in pixels scales the highlighted text size: a 480-pixel-wide display gets
		// 480*24/480 = 24px, and a 720-pixel-wide one gets 36px.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		SpannableStringBuilder builder = new SpannableStringBuilder(
				register_text.getText());
		ForegroundColorSpan span2 = new ForegroundColorSpan(
				Color.parseColor("#515151"));
		// Characters 7 up to 18 (end exclusive) of the layout's register_text get the grey colour
		// and the scaled size. setSpan throws if that text is shorter than 18 characters.
		builder.setSpan(span2, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(width * 24 / 480);
		builder.setSpan(size2, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		register_text.setText(builder);

		// Editor and reader refer to the same private "user" file, so the values committed in the
		// register callback are visible to initIM(preferences).
		editor = getSharedPreferences("user", MODE_PRIVATE).edit();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			openActivity(LoginActivity.class);
			break;
		case R.id.register_get_code:
			// A code request needs a non-empty number that passes isPhone. time is reset to 60
			// first so the next countdown starts from full.
			if (!register_phone.getText().toString().equals("")) {
				if (isPhone(register_phone.getText().toString())) {
					time = 60;
					register("code");
				} else {
					showToast(RegisterActivity.this, "请输入正确的电话号码");
				}
			} else {
				showToast(RegisterActivity.this, "请输入手机号");
			}
			break;
		case R.id.register:
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// phone present, code present, password present, confirmation present, confirmation
			// equal to password, phone format, then a trimmed password longer than 5 characters.
			if (!register_phone.getText().toString().equals("")) {
				if (!register_code.getText().toString().equals("")) {
					if (!register_password.getText().toString().equals("")) {
						if (!register_check_password.getText().toString().equals("")) {
							if (register_check_password.getText().toString().equals(register_password.getText().toString())) {
								if (isPhone(register_phone.getText().toString())) {
									// Only length is checked: "abc12" trims to 5 characters and is
									// rejected, while "abc123" passes.
									if (register_password.getText().toString().trim().length() > 5) {
										register("register");
									} else {
										showToast(RegisterActivity.this, "请输入6位数字或字母密码");
									}
								} else {
									showToast(RegisterActivity.this, "请输入正确的电话号码");
								}
							} else {
								showToast(RegisterActivity.this, "再次输入的密码不一致");
							}
						} else {
							showToast(RegisterActivity.this, "请再次输入密码");
						}
					} else {
						showToast(RegisterActivity.this, "请输入密码");
					}
				} else {
					showToast(RegisterActivity.this, "请输入验证码");
				}
			} else {
				showToast(RegisterActivity.this, "请输入手机号");
			}
			break;
		case R.id.register_text:
			// Passes the page address under "url" and the title under "top" to WebViewActivity,
			// which shows the registration agreement.
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://api.service.example/Interface/gethtml.aspx?id=48");
			bundle.putString("top", "注册协议");
			openActivity(WebViewActivity.class, bundle);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Matches exactly 11 digits beginning with 1: "10000000000" matches, but ten digits, or a
	 * leading 2, fails.
	 */
	private boolean isPhone(String phone) {
		String str = "^[1][0-9]{10}$"; // 验证手机号
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * flag picks the request. "register" posts the name, password and code to the member endpoint.
	 * "code" posts the type and mobile number to the message-code endpoint. Any other flag leaves
	 * url null.
	 */
	private void register(final String flag) {
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		String url = null;
		if (flag.equals("register")) {
			params.put("action", "reg");
			params.put("r_name", register_phone.getText().toString());
			// The confirmation field is sent as the password; clickEvent has already required it
			// to equal register_password.
			params.put("r_pwd", register_check_password.getText().toString());
			params.put("r_authcode", register_code.getText().toString());
			url = "https://api.service.example/Interface/AjaxMember.aspx";
		} else if (flag.equals("code")) {
			params.put("type", "reg");
			params.put("mobile", register_phone.getText().toString());
			url = "https://api.service.example/Interface/MsgCode.aspx";
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			// The dialog is created in onStart and dismissed in onSuccess and onFailure, so both
			// callbacks depend on onStart having run first.
			Dialog dialog = null;
			
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(RegisterActivity.this, "注册中...");
				dialog.show();
			}	
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body is ignored. A malformed reply or a missing field throws into the
				// catch, which only prints the stack trace, so the user sees no toast.
				if (!t.toString().equals("")) {
					try {
						if (flag.equals("code")) {
							String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
							if (status.equals("success")) {
								// The control stays disabled and recoloured until the handler's
								// countdown reaches zero.
								register_get_code.setClickable(false);
								showToast(RegisterActivity.this, "验证码已发送，请耐心等待");
								register_get_code.setBackgroundResource(R.color.register_press);
								timeThread = new Thread(new Runnable() {
									@Override
									public void run() {
										// Reads time, which the handler decrements on the UI
										// thread, so the loop ends about 60 ticks after the reset,
										// or right after onDestroy zeroes it.
										while (time > 0) {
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
							} else {
								// A non-success reply is expected to carry a "content" message,
								// which becomes the toast.
								String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content").getAsString();
								showToast(RegisterActivity.this, content);
								}
						} else if (flag.equals("register")) {
							String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
							// Both outcomes show "content", so it is read before the status check;
							// a reply without it ends in the catch block.
							String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content").getAsString();
							if (status.equals("success")) {
								String userid = new JsonParser().parse(t.toString()).getAsJsonObject().get("userid").getAsString();
								String type = new JsonParser().parse(t.toString()).getAsJsonObject().get("type").getAsString();
								String token = new JsonParser().parse(t.toString()).getAsJsonObject().get("token").getAsString();
								// Stores the phone and password as typed, plus the server-issued
								// userid, type and token. commit writes synchronously, so initIM
								// reads the new values.
								editor.putString("username", register_phone.getText().toString());
								editor.putString("password", register_password.getText().toString());
								editor.putString("userid", userid);
								editor.putString("type", type);
								editor.putString("token", token);
								editor.commit();
								showToast(RegisterActivity.this, content);
								initIM(preferences);
								finish();
							} else {
								showToast(RegisterActivity.this, content);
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

	SmsContent smsContent;

	/*
	 * 自动接收验证码
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible; the null check keeps a second
		// observer from being registered.
		if (smsContent == null) {
			smsContent = new SmsContent(RegisterActivity.this, new Handler(),
					register_code);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsContent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing time lets timeThread's loop exit after its current sleep.
		time = 0;
		getContentResolver().unregisterContentObserver(smsContent);
	}

}
