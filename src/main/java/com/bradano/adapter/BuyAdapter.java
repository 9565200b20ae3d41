/*
 * Binds a list of Need records to rows of item_buy, each showing a remotely loaded picture with
 * the record's title, content and mobile text. getView reuses a recycled row through the Holder
 * stored in its tag, fills it from mList, sets the widths of the row's left and right parts, and
 * attaches a click handler to the right part. That handler forwards the tap to the listener given
 * through setOnRightItemClickListener, if one is set. mList is the caller's own list, not a copy.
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

import com.bradano.entity.Need;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuyAdapter extends BaseAdapter {

	Context context;
	/**
	 * Replaced in the constructor by the caller's list, so this empty default is never read.
	 */
	List<Need> mList = new ArrayList<Need>();
	/**
	 * Shared library instance; it must already be initialised with a configuration before the
	 * first getView, or displayImage throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Width in pixels given to the right part of every row, because LayoutParams widths are in
	 * pixels.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;
	private DisplayImageOptions options;

	public BuyAdapter(Context context, List<Need> mList, int rightWidth) {
		this.context = context;
		this.mList = mList;
		mRightWidth = rightWidth;
		// Pictures are cached on disk only, not in memory, and decoded at full colour depth; a
		// failed load shows default_image.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).showImageOnFail(R.drawable.default_image)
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
					R.layout.item_buy, null);
			holder = new Holder();
			holder.message_left = (RelativeLayout) convertView
					.findViewById(R.id.message_left);
			holder.message_right = (RelativeLayout) convertView
					.findViewById(R.id.message_right);

			holder.buy_image = (ImageView) convertView
					.findViewById(R.id.buy_image);

			holder.buy_name = (TextView) convertView.findViewById(R.id.buy_name);

			holder.buy_notes = (TextView) convertView
					.findViewById(R.id.buy_notes);
			holder.buy_number = (TextView) convertView
					.findViewById(R.id.buy_number);
			// The holder kept in the tag saves the findViewById lookups when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The picture name is appended to a fixed server folder path and loaded asynchronously
		// into the row's image.
		imageLoader
				.displayImage(
						"http://shop.example/upload//needimg/"
								+ mList.get(position).getPic(),
						holder.buy_image, options);
		holder.buy_name.setText(mList.get(position).getTitle());
		holder.buy_notes.setText(mList.get(position).getContent());
		holder.buy_number.setText(mList.get(position).getMobile());

		// Set on every bind, so a recycled row always gets the left part filling the row and the
		// right part mRightWidth wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.message_right.setLayoutParams(lp2);

		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was built for; taps do nothing while no listener is set.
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

		ImageView buy_image;
		TextView buy_name, buy_notes, buy_number;

	}

	/**
	 * Receives taps on a row's right part; position is the index into the adapter's list.
	 */
	public interface onRightItemClickListener {

		void onRightItemClick(View v, int position);
	}
}
