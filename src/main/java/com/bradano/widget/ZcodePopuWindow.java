/*
 * Shows a given bitmap in a wrap-content, focusable popup with a semi-transparent dark background.
 * The image goes into the zcode_image view of the inflated layout. A touch released above the top
 * of the zcode_main panel dismisses the window, and every touch on the root view is consumed.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bradano.shunde.R;

/**
 * 二维码弹出窗口
 * 
 */
public class ZcodePopuWindow extends PopupWindow {
	private View mMenuView;

	public ZcodePopuWindow(Activity context, Bitmap bitmap) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zcode_board, null);
		ImageView zcode = (ImageView) mMenuView.findViewById(R.id.zcode_image);
		// The bitmap is shown exactly as passed in; it is not scaled or checked here.
		zcode.setImageBitmap(bitmap);
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽高
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.zcodePopuWindowAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the panel top at 400, releasing at y 250 dismisses the window and
				// releasing at y 500 does not.
				int height = mMenuView.findViewById(R.id.zcode_main).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
