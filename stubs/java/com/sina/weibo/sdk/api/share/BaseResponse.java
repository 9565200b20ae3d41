// Stand-in for the Weibo SDK's BaseResponse: a Weibo response with its WBConstants.ErrorCode.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
