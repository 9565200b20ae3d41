/*
 * A popup of share targets: QQ Zone, WeChat Moments, a WeChat chat, Weibo, QQ and SMS, each
 * sending the title, content and URL given to the constructor. Each button creates its SDK client
 * when it is clicked (Tencent for both QQ targets, IWXAPI for WeChat, IWeiboShareAPI for Weibo)
 * and then sends. So the share methods rely on that order and on the client fields it fills. The
 * class is also the WeChat event handler and the Weibo response handler. Every result from the SDK
 * callbacks is turned into -1, 0 or 1 and posted to the handler, which shows a failure, cancel or
 * success toast. A touch released above the share_main panel dismisses the window.
 */
package com.bradano.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bradano.shunde.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;

public class SharePopuWindow extends PopupWindow implements
		IWXAPIEventHandler, IWeiboHandler.Response {
	private View mMenuView;
	/**
	 * Stays null until the Weibo button is clicked; each click builds a new instance.
	 */
	IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Set only by initWX, so ShareWX must run after it, as both WeChat buttons do.
	 */
	public IWXAPI api;
	public String SHARE_URL = null;
	public String SHARE_CONTENT = null;
	public String SHARE_TITLE = null;
	/**
	 * Static and replaced on each QQ or QZone click; shareQQ and shareQQZone use it without
	 * creating it, so they must be called after it is assigned.
	 */
	public static Tencent mTencent;
	Activity context;

	public SharePopuWindow(Activity c, String share_title,
			String share_content, String share_url) {
		super(c);
		this.context = c;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_board, null);
		this.SHARE_CONTENT = share_content;
		this.SHARE_URL = share_url;
		this.SHARE_TITLE = share_title;
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽高
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.sharePopuWindowAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 分享到QQ空间
		LinearLayout share_qzone = (LinearLayout) mMenuView
				.findViewById(R.id.share_qzone);
		share_qzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						context.getApplicationContext());
				shareQQZone();
			}
		});

		// share_wx，朋友圈
		LinearLayout share_wxcircle = (LinearLayout) mMenuView
				.findViewById(R.id.share_wxcircle);
		share_wxcircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initWX();
				// 1 selects the Moments timeline in ShareWX.
				ShareWX(1);
			}
		});

		// share_wx，微信好友
		LinearLayout share_wechat = (LinearLayout) mMenuView
				.findViewById(R.id.share_wechat);
		share_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initWX();
				// 0 selects a chat session in ShareWX.
				ShareWX(0);
			}
		});

		LinearLayout share_sina = (LinearLayout) mMenuView
				.findViewById(R.id.share_sina);
		share_sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建微博 SDK 接口实例
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
						"YOUR_WEIBO_APP_KEY");
				// 注册第三方应用到微博客户端中
				mWeiboShareAPI.registerApp();

				// When the Weibo app is missing, a download listener is registered whose only
				// action shows a "download cancelled" toast if the user declines.
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					mWeiboShareAPI
							.registerWeiboDownloadListener(new IWeiboDownloadListener() {
								@Override
								public void onCancel() {
									Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
								}
							});
				}
				// 检查微博客户端支持的 API 版本
				if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
					// The app is registered a second time only when the Weibo client is installed,
					// just before the request is built.
					if (mWeiboShareAPI.isWeiboAppInstalled()) {
						mWeiboShareAPI.registerApp();
					}
					// 创建微博分享消息
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					// The Weibo message carries only one webpage object, built by getWebpageObj.
					WebpageObject mediaObject = getWebpageObj();
					weiboMessage.mediaObject = mediaObject;
					// 初始化从第三方到微博的消息请求
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// 用transaction唯一标识一个请求
					request.transaction = String
							.valueOf(System.currentTimeMillis());
					// The transaction is the current time in milliseconds as a string, which tells
					// requests apart.
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
				} else {
					Toast.makeText(context, "您当前的新浪微博版本太低!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout share_qq = (LinearLayout) mMenuView
				.findViewById(R.id.share_qq);
		share_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						context.getApplicationContext());
				shareQQ();
			}
		});

		LinearLayout share_duanxing = (LinearLayout) mMenuView
				.findViewById(R.id.share_duanxing);
		share_duanxing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS body is the content, five spaces, then the URL.
				send(SHARE_CONTENT + "     " + SHARE_URL);
			}
		});

		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// getTop gives the panel's top inside mMenuView, and the touch y is in the same
				// view's coordinates because the listener is on mMenuView.
				int height = mMenuView.findViewById(R.id.share_main).getTop();
				int y = (int) event.getY();
				// Only a release above the panel dismisses; returning true consumes every touch on
				// the root, inside the panel or not.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	// init
	private void initWX() {
		// A new WeChat API object is created and registered on every WeChat click.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// The host Activity's current intent is passed in with this class as handler, so any
		// WeChat callback it carries reaches onReq or onResp.
		api.handleIntent(context.getIntent(), this);
	}

	// 生成唯一标示
	private String buildTransaction(final String type) {
		// A null type gives only the millisecond time; "webpage" gives "webpage" followed by that
		// time.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 微信分享
	private void ShareWX(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = SHARE_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = SHARE_TITLE;
		msg.description = SHARE_CONTENT;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);
		msg.thumbData = Util.bmpToByteArray(thumb, false);
		Req req = new Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only 0 selects a chat session; any other value goes to the timeline.
		if (flag == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/*
	 * 微信请求回调
	 */
	@Override
	public void onReq(BaseReq req) {
		// Request types 3 and 4 are only printed; every other type is ignored.
		switch (req.getType()) {
		case 3:
			System.out.println(3);
			break;
		case 4:
			System.out.println(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("返回码：" + resp.errCode);
		// Codes other than these three post nothing, so no toast appears for them.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			handler.sendEmptyMessage(-1);// ERR_AUTH_DENIED 用户拒绝授权
			break;
		case BaseResp.ErrCode.ERR_OK:
			handler.sendEmptyMessage(1);// ERR_OK 成功
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			handler.sendEmptyMessage(0);// ERR_USER_CANCEL 用户取消
			break;
		}
	}

	// QQ空间
	public void shareQQZone() {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", SHARE_TITLE);
		bundle.putString("targetUrl", SHARE_URL);
		bundle.putString("summary", SHARE_CONTENT);
		bundle.putString("imageUrl",
				"http://pp.myapp.com/ma_icon/0/icon_11284764_20603228_1425363657/96");
		ArrayList<String> mList = new ArrayList<String>();
		mList.add("http://pp.myapp.com/ma_icon/0/icon_11284764_20603228_1425363657/96");

		// This replaces the string put under "imageUrl" just above, so the bundle sent holds the
		// list.
		bundle.putStringArrayList("imageUrl", mList);
		mTencent.shareToQzone(context, bundle, new IUiListener() {

			@Override
			public void onError(UiError error) {
				handler.sendEmptyMessage(-1);
			}

			@Override
			public void onComplete(Object result) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(0);
			}
		});
	}

	// QQ分享
	public void shareQQ() {
		final Bundle bundle = new Bundle();
		bundle.putString("targetUrl", SHARE_URL);
		bundle.putString("title", SHARE_TITLE);
		bundle.putString("imageUrl",
				"http://pp.myapp.com/ma_icon/0/icon_11284764_20603228_1425363657/96");
		bundle.putString("summary", SHARE_CONTENT);
		bundle.putString("share_qq_ext_str", SHARE_TITLE);
		// The app name sent to QQ has the current Date's text appended.
		bundle.putString("appName", "实体店导购" + new Date());
		mTencent.shareToQQ(context, bundle, new IUiListener() {
			@Override
			public void onError(UiError error) {
				handler.sendEmptyMessage(-1);
			}

			@Override
			public void onComplete(Object result) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case -1:// 失败或拒绝
				Toast.makeText(context, R.string.errcode_deny,
						Toast.LENGTH_LONG).show();
				break;
			case 0:// 用户取消
				Toast.makeText(context, R.string.errcode_cancel,
						Toast.LENGTH_LONG).show();
				break;
			case 1:// 成功
				Toast.makeText(context, R.string.errcode_success,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 微博回调
	@Override
	public void onResponse(BaseResponse response) {
		// Weibo results map to the same codes as WeChat and QQ; other codes show nothing.
		switch (response.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			handler.sendEmptyMessage(1);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			handler.sendEmptyMessage(0);
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			handler.sendEmptyMessage(-1);
			break;
		}
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A new GUID identifies each webpage object built.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = SHARE_TITLE;
		mediaObject.description = SHARE_CONTENT;

		// 设置缩略图
		mediaObject.setThumbImage(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.logo));
		mediaObject.actionUrl = SHARE_URL;
		// The content serves as both the description and the default text.
		mediaObject.defaultText = SHARE_CONTENT;
		return mediaObject;
	}

	// 打开短信编辑界面
	private void send(String message) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message);
		// The mms-sms type with the sms_body extra opens the system SMS composer with the body
		// filled in, started from the host Activity.
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}
}
