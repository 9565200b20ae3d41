// Stand-in for the Weibo SDK's IWeiboShareAPI: the share entry point to the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	int getWeiboAppSupportAPI();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
