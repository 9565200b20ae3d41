// Stand-in for the Weibo SDK's IWeiboHandler: holds the Response callback for Weibo results.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
