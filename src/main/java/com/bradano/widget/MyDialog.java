package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradano.shunde.R;

/**
 * 提示对话框：标题、内容及确定、取消按钮，按钮的点击由调用者设置
 */
public class MyDialog extends Dialog {

	public View positive;
	public View negative;

	public MyDialog(Context context, String title, String message) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_layout);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		positive = findViewById(R.id.yes);
		negative = findViewById(R.id.no);
	}
}
