// Stand-in for the WeChat SDK's BaseResp: a WeChat response and its error codes.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0, ERR_USER_CANCEL = -2, ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
