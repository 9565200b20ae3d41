// Stand-in for the Rong IM kit's RongIM: keeps the token and starts the Intent naming the conversation screen the kit would open.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static String token;

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void connect(String token) {
		RongIM.token = token;
	}

	public void startPrivateChat(Context c, String targetId, String title) {
		open(c, "private", targetId, title);
	}

	public void startCustomerServiceChat(Context c, String id, String title) {
		open(c, "customer_service", id, title);
	}

	public void startConversationList(Context c) {
		open(c, null, null, null);
	}

	/** rong://pkg/conversation/type?targetId=..&title=.. or, with no type, rong://pkg/conversationlist. */
	private static void open(Context c, String type, String id, String title) {
		Uri.Builder b = new Uri.Builder().scheme("rong").authority(c.getPackageName());
		if (type == null)
			b.appendPath("conversationlist");
		else
			b.appendPath("conversation").appendPath(type).appendQueryParameter("targetId", id).appendQueryParameter("title", title);
		Intent i = new Intent(Intent.ACTION_VIEW, b.build());
		if (!(c instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}
}
