/*
 * Shows and edits the signed-in user's profile. On creation it fetches the profile for the stored
 * userid and fills the text fields and the sex selector from the reply. The save action posts
 * every field back. Both requests go through loadData, whose flag picks the parameters, the
 * endpoint and how the reply is parsed. The sex field is shared state: the profile load or a tap
 * on either sex option sets it, and the save request sends whatever it holds at that moment.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.shunde.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AccountActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.name)
	EditText name;
	@ViewInject(id = R.id.sex_woman)
	ImageView sex_woman;
	@ViewInject(id = R.id.sex_man)
	ImageView sex_man;
	@ViewInject(id = R.id.man, click = "clickEvent")
	View man;
	@ViewInject(id = R.id.woman, click = "clickEvent")
	View woman;
	@ViewInject(id = R.id.age)
	EditText age;
	@ViewInject(id = R.id.phone)
	EditText phone;
	@ViewInject(id = R.id.birthplace)
	EditText birthplace;
	@ViewInject(id = R.id.industry)
	EditText industry;
	@ViewInject(id = R.id.seniority)
	EditText seniority;

	/**
	 * Opened in onCreate on the "user" preferences file; loadData reads userid from it, and a
	 * missing key becomes an empty string in the request.
	 */
	SharedPreferences preferences;
	/**
	 * Holds "0" or "1" once the load reply or a tap has set it; until then it is null, and null is
	 * what params.put receives on save.
	 */
	String sex = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		topText.setText("我的账户");
		right.setText("保存");
		// Must be assigned before loadData runs, since both request branches read userid from it.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		loadData("load");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// A save is only sent when the name field is non-empty; otherwise a toast naming the
			// field is shown and no request starts.
			if(!name.getText().toString().equals(""))
				loadData("post");
			else showToast(this, "姓名");
			break;
		case R.id.man:
			// Choosing a side swaps both icons, so only the chosen option shows the _2 drawable
			// and the other shows _1.
			sex = "0";
			sex_man.setImageResource(R.drawable.member_account_select_2);
			sex_woman.setImageResource(R.drawable.member_account_select_1);
			break;
		case R.id.woman:
			sex = "1";
			sex_man.setImageResource(R.drawable.member_account_select_1);
			sex_woman.setImageResource(R.drawable.member_account_select_2);
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Only "load" and "post" set the url and parameters: "load" asks for the profile, "post" sends
	 * every edited field plus sex. The flag is captured by the callback so that onSuccess parses
	 * the reply in the matching way.
	 */
	private void loadData(final String flag) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		String url = null;
		if (flag.equals("load")) {
			params.put("type", "info");
			params.put("userid", preferences.getString("userid", ""));
			url = "https://api.service.example/Interface/GetUserInfo.aspx";
		} else if (flag.equals("post")) {
			params.put("action", "editor_info");
			params.put("userid", preferences.getString("userid", ""));
			params.put("name", name.getText().toString());
			params.put("sex", sex);
			params.put("age", age.getText().toString());
			params.put("place", birthplace.getText().toString());
			params.put("phone", phone.getText().toString());
			params.put("indu", industry.getText().toString());
			params.put("gl", seniority.getText().toString());
			url = "https://api.service.example/Interface/AjaxMember.aspx";
		}
		System.out.println(params.getParamString());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Each request's callback owns its own dialog, created in onStart and dismissed by
			// whichever of onSuccess or onFailure ends the request.
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(AccountActivity.this, "加载中..");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());

				// An empty body is ignored: no field changes and no toast appears.
				if (!t.toString().equals("")) {
					try {
						if (flag.equals("load")) {
							// The load reply is a JSON array and only its first object is read; a
							// missing key or an empty array throws and falls through to the
							// failure toast.
							JsonObject jsonObject = new JsonParser().parse(
									t.toString()).getAsJsonArray().get(0)
									.getAsJsonObject();
							String realName = jsonObject.get("realName")
									.getAsString();
							String ageString = jsonObject.get("age")
									.getAsString();
							String sexString = jsonObject.get("sex")
									.getAsString();
							String birthplaceString = jsonObject.get(
									"birthplace").getAsString();
							String phoneString = jsonObject.get("phone")
									.getAsString();
							String industryString = jsonObject.get("industry")
									.getAsString();
							String seniorityString = jsonObject.get("seniority")
									.getAsString();
							name.setText(realName);
							age.setText(ageString);
							birthplace.setText(birthplaceString);
							phone.setText(phoneString);
							industry.setText(industryString);
							seniority.setText(seniorityString);
							// Any sex value other than "0" counts as "1". Only the chosen icon is
							// changed here, so the other keeps whatever drawable it already shows.
							if (sexString.equals("0")) {
								sex = "0";
								sex_man.setImageResource(R.drawable.member_account_select_2);
							} else {
								sex = "1";
								sex_woman
										.setImageResource(R.drawable.member_account_select_2);
							}
						} else {
							// The save reply is one object with status and content. Content is
							// shown as a toast in both cases, and only "success" also closes the
							// screen.
							String statues = new JsonParser().parse(
									t.toString()).getAsJsonObject().get("status")
									.getAsString();
							String content = new JsonParser().parse(
									t.toString()).getAsJsonObject()
									.get("content").getAsString();
							if (statues.equals("success")) {
								showToast(AccountActivity.this, content);
								finish();
							}else showToast(AccountActivity.this, content);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(AccountActivity.this, "加载数据失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(AccountActivity.this, "加载数据失败");

			}

		});
	}
}
