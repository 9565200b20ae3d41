// Stand-in for the Weibo SDK's WeiboShareSDK: an IWeiboShareAPI as on a phone without Weibo (not installed, API level 0).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}

			public boolean isWeiboAppInstalled() {
				return false;
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			public int getWeiboAppSupportAPI() {
				return 0;
			}

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				return false;
			}
		};
	}
}
