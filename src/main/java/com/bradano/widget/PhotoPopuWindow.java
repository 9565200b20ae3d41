/*
 * A full-screen popup with three choices: pick an image from the gallery, take a photo with the
 * camera, or cancel. The constructor clears the static upload_image_url and calls
 * prepareImagePath, which builds a new timestamped .png path under a "shunde" folder on the SD
 * card. The camera choice passes that path as the output file. Both choices start an activity for
 * result from the host Activity, with request code 1 for the gallery and 2 for the camera. Because
 * the path is public and static, it stays readable after the window is gone.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.shunde.R;
import com.bradano.utils.Utils;

import java.io.File;

public class PhotoPopuWindow extends PopupWindow {
	private View mMenuView;
	public static String upload_image_url = null;
	Activity context;

	public PhotoPopuWindow(final Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.photo_select, null);
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽高
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.sharePopuWindowAnimation);
		// Clearing first means the path stays null when no SD card is present, since
		// prepareImagePath sets it only when a card exists.
		if (upload_image_url != null) {
			upload_image_url = null;
		}
		prepareImagePath();

		// 相册选取
		LinearLayout photo_dialog_native = (LinearLayout) mMenuView
				.findViewById(R.id.photo_dialog_native);
		photo_dialog_native.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the picker starts, so it is not left showing when
				// the host Activity resumes.
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 marks a gallery result for the host Activity.
				context.startActivityForResult(intent, 1);
			}
		});

		// 拍照
		LinearLayout photo_dialog_camera = (LinearLayout) mMenuView
				.findViewById(R.id.photo_dialog_camera);
		photo_dialog_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(upload_image_url)));
				// Request code 2 marks a camera result; the photo goes to the file named by
				// upload_image_url.
				context.startActivityForResult(intent, 2);
			}
		});

		// 取消
		TextView photo_dialog_cancle = (TextView) mMenuView
				.findViewById(R.id.photo_dialog_cancle);
		photo_dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 在SD卡上准备拍照图片的保存路径
	 * 
	 */
	private boolean prepareImagePath() {
		// Returns true only when an SD card exists and a path was built.
		boolean flag = false;
		if (Utils.sdCardExist()) {
			flag = true;
			File file = new File(Utils.getSDPath() + File.separator
					+ "shunde" + File.separator);
			if (!file.exists()) {
				// mkdir creates only the "shunde" level, directly under the SD card root.
				file.mkdir();
			}
			// The path has the form <sd root>/shunde/<timestamp>.png, so each new popup gets a new
			// file name.
			upload_image_url = file.getPath() + File.separator
					+ Utils.getTimeStamp() + ".png";

			File tmp_path = new File(upload_image_url);
			// Any existing file of the same name is removed so that the camera writes a new file.
			if (tmp_path.exists()) {
				try {
					tmp_path.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
}
