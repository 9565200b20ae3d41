// Stand-in for the WeChat SDK's SendMessageToWX: the request to share a message to a chat or the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0, WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return 2;
		}
	}
}
