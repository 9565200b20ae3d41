// Stand-in for the Baidu map SDK's BitmapDescriptor: an image given as a drawable resource id or a View.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BitmapDescriptor {
	private final int res;
	private final View v;

	BitmapDescriptor(int res, View v) {
		this.res = res;
		this.v = v;
	}

	/** The view to show: the given View, else the resource image with the title (if any) above it. */
	View view(Context c, String title) {
		if (v != null)
			return v;
		TextView t = new TextView(c);
		t.setGravity(Gravity.CENTER);
		t.setText(title);
		t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, res);
		return t;
	}
}
