// Stand-in for the Weibo SDK's WeiboMultiMessage: the message to share (here only its web page object).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
