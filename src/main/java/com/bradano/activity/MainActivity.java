package com.bradano.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.HomeGridViewAdapter;
import com.bradano.adapter.MenuListAdapter;
import com.bradano.entity.Menu;
import com.bradano.shunde.R;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 首页：十六个入口的网格，左侧抽屉为服务器给出的分类
 */
public class MainActivity extends BaseActivity {

	public static DrawerLayout mDrawerLayout;

	@ViewInject(id = R.id.main_drawer_layout)
	DrawerLayout main_drawer_layout;
	@ViewInject(id = R.id.menu_listview)
	ListView menu_listview;
	@ViewInject(id = R.id.home_grid, itemClick = "listItemClick")
	GridView home_grid;
	@ViewInject(id = R.id.home_top_right, click = "clickEvent")
	TextView home_top_right;
	@ViewInject(id = R.id.home_person, click = "clickEvent")
	TextView home_person;

	/** 首页各项的分类编码，与 HomeGridViewAdapter 的 menuStr 一一对应 */
	String[] codes = new String[] { "0101", "0102", "0103", "0104", "0105", "0106", "0107", "0108", "000",
			"0201", "0202", "0203", null, "0204", null, null };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mDrawerLayout = main_drawer_layout;
		home_grid.setAdapter(new HomeGridViewAdapter(this));
		getMenu("kind");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.home_top_right:
			Bundle bundle = new Bundle();
			bundle.putString("type", "shop");
			bundle.putString("flag", "new");
			openActivity(SearchActivity.class, bundle);
			break;
		case R.id.home_person:
			if (!preferences.getString("userid", "").equals("")) {
				openActivity(MessageActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("title", (String) parent.getItemAtPosition(position));
		bundle.putString("code", codes[position]);
		if (position < 8) {
			openActivity(ProductActivity.class, bundle);
		} else if (position == 8) {
			openActivity(BuyListActivity.class, bundle);
		} else if (position == 12) {
			getMenu("job");
		} else if (position == 14) {
			openActivity(ConnectActivity.class);
		} else if (position == 15) {
			openActivity(MarketActivity.class);
		} else {
			openActivity(LogisticsActivity.class, bundle);
		}
	}

	/**
	 * 取分类："kind" 填入抽屉，"job" 为工种，打开工种界面
	 */
	private void getMenu(final String type) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		finalHttp.get("http://api.example/Interface/GetClass.aspx", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(MainActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				List<Menu> menus = new Gson().fromJson(t.toString(), new TypeToken<List<Menu>>() {
				}.getType());
				if (type.equals("kind")) {
					menu_listview.setAdapter(new MenuListAdapter(MainActivity.this, menus));
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) menus);
					openActivity(ProfessionActivity.class, bundle);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(MainActivity.this, "请检查网络");
			}
		});
	}
}
