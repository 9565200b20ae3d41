/*
 * Lets the user write text and submit it as feedback, a complaint, a new shop message or a reply.
 * The title text decides which kind is sent. onCreate sets a default title, then replaces it with
 * the "top" extra when extras exist. update later compares that title to choose the action and its
 * parameters. clickEvent blocks empty text before calling update, and a successful submission
 * closes the screen.
 */
package com.bradano.activity;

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

public class WriteWordActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.suggestion_content)
	EditText suggestion_content;

	SharedPreferences preferences;
	String userid = null;

	@ViewInject(click = "clickEvent", id = R.id.word_top)
	TextView word_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_words);

		// This default title selects the new-message action in update. It stays only when the
		// intent has no extras.
		topText.setText("签写留言");
		right.setText("确定");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		userid = preferences.getString("userid", "");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String topString = bundle.getString("top");
			topText.setText(topString);
			// In reply mode, word_top shows the "title" extra, which is the message being
			// answered.
			if (topText.getText().toString().equals("回复留言")) {
				word_top.setText(bundle.getString("title"));
			}

		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Only an exactly empty string is rejected, so text made only of spaces is still
			// submitted.
			if (!suggestion_content.getText().toString().equals("")) {
				update();
			} else {
				showToast(this, "请填写内容，再提交!");
			}
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void update() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		// The action is chosen by comparing the current title text. A title that matches none of
		// the four labels sends only the content, with no action.
		if (topText.getText().toString().equals("意见反馈")) {
			params.put("id", userid);
			params.put("action", "add_yj");
		} else {
			if (topText.getText().toString().equals("投诉商家")) {
				// Complaints, like feedback, send the user id under "id", not "userid".
				params.put("id", userid);
				params.put("action", "add_ts");
			} else {
				if (topText.getText().toString().equals("签写留言")) {
					params.put("action", "add_msg");
					params.put("userid", userid);
					// getStringExtra returns null when "shopID" is absent, and that value goes
					// into the params as is.
					params.put("shopid",
							getIntent().getStringExtra("shopID"));
				} else if (topText.getText().toString().equals("回复留言")) {
					params.put("action", "reply_msg");
					// getExtras is non-null here, because this title can only come from the
					// extras.
					params.put("shopid",
							getIntent().getExtras().getString("shopID"));
					params.put("id",
							getIntent().getExtras().getString("comment_id"));
				}
			}
		}

		// Every kind of submission sends the typed text as "content".
		params.put("content", suggestion_content.getText().toString());

		System.out.println(params.getParamString());

		finalHttp.post("http://app-server.example/Interface/AjaxInterface.aspx",
				params, new AjaxCallBack<Object>() {

					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = createLoadingDialog(WriteWordActivity.this,
								"提交中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println(t.toString());
						if (!t.toString().equals("")) {
							String status = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("status").getAsString();
							String content = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("content").getAsString();
							// The screen closes only on "success". On any other status it stays
							// open with the text kept, so the user can resubmit.
							if (status.equals("success")) {
								showToast(WriteWordActivity.this, content);
								WriteWordActivity.this.finish();
							} else {
								showToast(WriteWordActivity.this, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// After a network or timeout failure, the loading dialog is dismissed and
						// the text stays in the field.
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(WriteWordActivity.this, "提交失败");
					}
				});
	}

}
