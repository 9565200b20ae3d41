/*
 * Binds Shop2 records to rows of the shop_item layout. Each row shows a shop picture from the
 * server's upload folder, loaded by the shared image loader, plus the company name, the address
 * and one to five star icons. A left panel and a right panel are sized on each bind. Rows are
 * recycled with their Holder kept in the view tag. Taps on the right panel go, with the row
 * position, to the listener last given to setOnRightItemClickListener, which is read at tap time.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.entity.Shop2;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {
	List<Shop2> mList = new ArrayList<Shop2>();
	Context context;
	/**
	 * The 50 set here is always overwritten by the constructor argument, which is a width in
	 * pixels.
	 */
	private int mRightWidth = 50;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public ShopAdapter(Context context, List<Shop2> mList, int mRightWidth) {
		this.context = context;
		this.mList = mList;
		this.mRightWidth = mRightWidth;
		// ARGB_8888 keeps full color and alpha at 4 bytes per pixel. Nothing is kept in memory, so
		// pictures come back from the disk cache when rows scroll back into view.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row is inflated and searched for its views. Otherwise the Holder stored in
		// its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_item, null);
			holder = new Holder();
			holder.message_left = (RelativeLayout)convertView.findViewById(R.id.message_left);
			holder.message_right = (RelativeLayout)convertView.findViewById(R.id.message_right);
			
			holder.message_image = (ImageView)convertView.findViewById(R.id.message_image);
			holder.message_name = (TextView)convertView.findViewById(R.id.message_name);
			holder.message_notes = (TextView)convertView.findViewById(R.id.message_notes);
			
			holder.message_star1 = (ImageView)convertView.findViewById(R.id.message_star1);
			holder.message_star2 = (ImageView)convertView.findViewById(R.id.message_star2);
			holder.message_star3 = (ImageView)convertView.findViewById(R.id.message_star3);
			holder.message_star4 = (ImageView)convertView.findViewById(R.id.message_star4);
			holder.message_star5 = (ImageView)convertView.findViewById(R.id.message_star5);

			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// getShoppic() is appended to the upload folder prefix by plain string concatenation, with
		// no encoding.
		imageLoader.displayImage("http://shop-server.example/upload/"+mList.get(position).getShoppic(), holder.message_image,options);
		
		holder.message_name.setText(mList.get(position).getCompany());
		holder.message_notes.setText(mList.get(position).getShopadd());
		
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(holder.message_star1);
		list.add(holder.message_star2);
		list.add(holder.message_star3);
		list.add(holder.message_star4);
		list.add(holder.message_star5);
		
		// The first getGrade() of the five stars are shown and the rest hidden, also in a recycled row.
		for (int i = 0; i < list.size(); i++) {
			// Example: grade 2 shows stars 1 and 2 and hides 3 to 5 with GONE. A grade of 0 or
			// less hides all five, and 5 or more shows all.
			list.get(i).setVisibility(i < mList.get(position).getGrade() ? View.VISIBLE : View.GONE);
		}
		android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_left.setLayoutParams(lp1);
		
		// The right panel is mRightWidth pixels wide and fills the row height, while the left
		// panel above fills the parent.
		LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_right.setLayoutParams(lp2);
		
		// Set again on each bind so that the captured position belongs to the item now shown in
		// this recycled row.
		holder.message_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 单击事件监听器
	 */
	private onRightItemClickListener mListener = null;
	/**
	 * Only one listener is held. A later call replaces it, and null makes taps do nothing.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	class Holder {
		RelativeLayout message_left;
		RelativeLayout message_right;
		
		ImageView message_image;
		TextView message_name;
		TextView message_notes;
		
		ImageView message_star1;
		ImageView message_star2;
		ImageView message_star3;
		ImageView message_star4;
		ImageView message_star5;
	}

}
