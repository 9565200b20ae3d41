/*
 * Binds a list of Product records to rows of the my_message_item layout for a list view. Each row
 * shows a picture fetched by the shared image loader, the name, the notes, the price and one to
 * five star icons. It also sizes a left and a right panel. Rows are recycled, and their child
 * views are kept in a Holder stored in the view tag. Taps on the right panel go, with the row
 * position, to the onRightItemClickListener last set. That listener is read at tap time, so
 * setting or clearing it later also affects rows already on screen.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.entity.Product;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor, so the adapter reads that same list. After
	 * the caller changes it, notifyDataSetChanged must be called for the rows to refresh.
	 */
	List<Product> mList = new ArrayList<Product>();
	Context context;
	/**
	 * Width in pixels given to each row's right panel. LayoutParams take pixels, so a dp size must
	 * be converted by the caller.
	 */
	private int mRightWidth = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public MessageAdapter(Context context, List<Product> mList, int mRightWidth) {
		this.context = context;
		this.mList = mList;
		this.mRightWidth = mRightWidth;
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888. With memory
		// caching off, images for rows scrolled back into view come from the disk cache.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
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
		// The id is simply the position, so an id does not follow its item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh row is inflated and searched with findViewById. A recycled row brings its
		// Holder back through the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_message_item, null);
			holder = new Holder();
			holder.message_left = (FrameLayout)convertView.findViewById(R.id.message_left);
			holder.message_right = (RelativeLayout)convertView.findViewById(R.id.message_right);
			
			holder.message_image = (ImageView)convertView.findViewById(R.id.message_image);
			holder.message_name = (TextView)convertView.findViewById(R.id.message_name);
			holder.message_notes = (TextView)convertView.findViewById(R.id.message_notes);
			holder.message_prices = (TextView)convertView.findViewById(R.id.message_prices);
			
			holder.message_star1 = (ImageView)convertView.findViewById(R.id.message_star1);
			holder.message_star2 = (ImageView)convertView.findViewById(R.id.message_star2);
			holder.message_star3 = (ImageView)convertView.findViewById(R.id.message_star3);
			holder.message_star4 = (ImageView)convertView.findViewById(R.id.message_star4);
			holder.message_star5 = (ImageView)convertView.findViewById(R.id.message_star5);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The path from getPic_xt() is appended to a fixed server prefix by plain string
		// concatenation, with no encoding.
		imageLoader.displayImage("http://shop-server.example"+mList.get(position).getPic_xt(), holder.message_image,options);
		
		holder.message_name.setText(mList.get(position).getName());
		holder.message_notes.setText(mList.get(position).getNotes());
		// getPrice() must not be null. An empty price clears the price text.
		if (!mList.get(position).getPrice().equals("")) {
			holder.message_prices.setText("￥"+mList.get(position).getPrice());
		} else {
			holder.message_prices.setText("");
		}
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(holder.message_star1);
		list.add(holder.message_star2);
		list.add(holder.message_star3);
		list.add(holder.message_star4);
		list.add(holder.message_star5);
		
		// The first getGrade() stars from the left are shown and the rest hidden, also in a
		// recycled row that showed more.
		for (int i = 0; i < list.size(); i++) {
			// Example: grade 3 shows stars 1 to 3 and sets 4 and 5 to GONE, so they take no space.
			// A grade of 0 or less hides all five, and 5 or more shows all five.
			list.get(i).setVisibility(i < mList.get(position).getGrade() ? View.VISIBLE : View.GONE);
		}
		// The left panel fills the parent, while the right panel below gets the fixed mRightWidth
		// and the full row height.
		android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_left.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_right.setLayoutParams(lp2);
		
		// A new listener is attached on every bind so that it captures this call's position. A
		// listener from an earlier bind of this recycled row would report the old position.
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
	 * Holds one listener. A later call replaces it, and null turns right-panel taps into no-ops.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	/**
	 * Caches a row's child views so that the lookups run only once per inflated row.
	 */
	class Holder {
		FrameLayout message_left;
		RelativeLayout message_right;
		
		ImageView message_image;
		TextView message_name;
		TextView message_notes;
		TextView message_prices;
		
		ImageView message_star1;
		ImageView message_star2;
		ImageView message_star3;
		ImageView message_star4;
		ImageView message_star5;
	}

}
