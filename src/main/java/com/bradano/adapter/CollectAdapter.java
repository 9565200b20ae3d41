/*
 * Binds a list of Product records to rows of shop_item, each showing a remotely loaded picture,
 * name, notes, a price and up to five star images. getView reuses a recycled row through the
 * Holder stored in its tag and rebinds every field, including star visibility, so nothing is left
 * over from the record the row showed before. It also sets the widths of the left and right parts
 * and sends taps on the right part to the listener given through setOnRightItemClickListener.
 * mList is the caller's own list, not a copy.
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

import com.bradano.entity.Product;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

	Context context;
	/**
	 * Replaced in the constructor by the caller's list, so this empty default is never read.
	 */
	List<Product> mList = new ArrayList<Product>();
	/**
	 * The default of 50 is always overwritten by the constructor's rightWidth, which is in pixels.
	 */
	private int mRightWidth = 50;
	/**
	 * Shared library instance; it must already be initialised with a configuration before the
	 * first getView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private onRightItemClickListener mListener = null;
	private DisplayImageOptions options;

	public CollectAdapter(Context context, List<Product> mList, int rightWidth) {
		this.context = context;
		this.mList = mList;
		mRightWidth = rightWidth;
		// Pictures are cached on disk only, decoded at full colour depth and rotated according to
		// their EXIF data; no fallback image is configured for failed loads.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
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
		// The id is only the position, so it does not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Inflating with a null root drops the layout_* attributes of the layout's root
			// element.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_item, null);
			holder = new Holder();
			holder.message_left = (RelativeLayout) convertView
					.findViewById(R.id.message_left);
			holder.message_right = (RelativeLayout) convertView
					.findViewById(R.id.message_right);
			holder.message_image = (ImageView) convertView
					.findViewById(R.id.message_image);
			holder.message_name = (TextView) convertView
					.findViewById(R.id.message_name);
			holder.message_notes = (TextView) convertView
					.findViewById(R.id.message_notes);
			holder.message_star1 = (ImageView) convertView
					.findViewById(R.id.message_star1);
			holder.message_star2 = (ImageView) convertView
					.findViewById(R.id.message_star2);
			holder.message_star3 = (ImageView) convertView
					.findViewById(R.id.message_star3);
			holder.message_star4 = (ImageView) convertView
					.findViewById(R.id.message_star4);
			holder.message_star5 = (ImageView) convertView
					.findViewById(R.id.message_star5);
			holder.message_prices = (TextView) convertView
					.findViewById(R.id.message_prices);
			// The holder kept in the tag saves the eleven findViewById lookups when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getPic_xt() is appended directly to the host prefix, with no separator added between
		// them.
		imageLoader.displayImage("http://shop.example"
				+ mList.get(position).getPic_xt(), holder.message_image,
				options);
		holder.message_name.setText(mList.get(position).getName());
		holder.message_notes.setText(mList.get(position).getNotes());
		// String concatenation turns getPrice() into text after the currency sign, whatever type
		// it returns.
		holder.message_prices.setText("￥" + mList.get(position).getPrice());
		// The stars go into the list in on-screen order, so index i in the loop below is star i+1.
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(holder.message_star1);
		list.add(holder.message_star2);
		list.add(holder.message_star3);
		list.add(holder.message_star4);
		list.add(holder.message_star5);
		// Shows the first getGrade() stars and hides the rest, e.g. a grade of 3 makes star1 to
		// star3 visible, also in a recycled row that showed more; zero or a negative value shows none.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setVisibility(i < mList.get(position).getGrade() ? View.VISIBLE : View.GONE);
		}
		// Set on every bind, so a recycled row always gets the left part filling the row and the
		// right part mRightWidth wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_right.setLayoutParams(lp2);

		// A new listener is attached on every bind, so a recycled row reports its current
		// position; taps do nothing while no listener is set.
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

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	class Holder {

		RelativeLayout message_left, message_right;

		ImageView message_image, message_star1, message_star2, message_star3,
				message_star4, message_star5;

		TextView message_name, message_notes, message_prices;

	}

	/**
	 * Receives taps on a row's right part; position is the index into the adapter's list.
	 */
	public interface onRightItemClickListener {

		void onRightItemClick(View v, int position);
	}
}
