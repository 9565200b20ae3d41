package com.bradano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播图：每页一张图片，mList 为图片文件名
 */
public class ProductImageAdapter extends PagerAdapter {

	Context context;
	List<String> mList;
	/** 图片文件名前的地址 */
	String path = "http://shop.example/upload/";

	public ProductImageAdapter(Context context, List<String> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.product_image_item, container, false);
		ImageLoader.getInstance().displayImage(path + mList.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
