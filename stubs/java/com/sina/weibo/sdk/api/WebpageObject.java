// Stand-in for the Weibo SDK's WebpageObject: a web page to share, with a PNG thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
	public String identify, title, description, actionUrl, defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		if (bitmap == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}
}
