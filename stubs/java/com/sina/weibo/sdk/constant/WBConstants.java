// Stand-in for the Weibo SDK's WBConstants: the response error codes.
package com.sina.weibo.sdk.constant;

public class WBConstants {
	public static class ErrorCode {
		public static final int ERR_OK = 0, ERR_CANCEL = 1, ERR_FAIL = 2;
	}
}
