// Stand-in for the WeChat SDK's BaseReq: the base of requests to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
