package com.bradano.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.BNaviPoint;
import com.bradano.entity.Chat;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;

import io.rong.imkit.RongIM;

import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * 各界面的基类：登录信息、提示、加载框、跳转、聊天与定位导航
 */
public class BaseActivity extends FinalActivity {

	/** 登录信息（"user" 文件） */
	protected SharedPreferences preferences;

	/** 聊天好友 */
	static List<Chat> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载框，显示 msg
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivityForResult(Class<?> pClass, int requestCode, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/** 屏幕宽度（像素） */
	protected int getWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** 用登录时保存的 token 连接聊天服务 */
	protected void initIM(SharedPreferences preferences) {
		RongIM.connect(preferences.getString("token", ""));
	}

	protected void initFriends(List<Chat> chats) {
		friends = chats;
	}

	/**
	 * 取当前位置，成功时写入 Constants.latitude、Constants.longitude
	 */
	protected boolean getLocation() {
		BDLocation location = new LocationClient(getApplicationContext()).getLastKnownLocation();
		if (location == null) {
			return false;
		}
		Constants.latitude = location.getLatitude();
		Constants.longitude = location.getLongitude();
		return true;
	}

	/** 从 start 导航到 end */
	protected void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end) {
		Intent intent = new Intent(activity, SimpleNaviActivity.class);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		activity.startActivity(intent);
	}
}
