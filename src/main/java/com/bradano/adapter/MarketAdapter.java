/*
 * Binds a list of Market records to rows of market_item, each showing a remotely loaded picture
 * with the record's title, content, add time and hits. getView reuses a recycled row through the
 * Holder stored in its tag and sets every field again on each bind. Rows have no click handling of
 * their own. mList is the caller's own list, not a copy.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.entity.Market;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends BaseAdapter {

	Context context;
	/**
	 * Replaced in the constructor by the caller's list, so this empty default is never read.
	 */
	List<Market> mList = new ArrayList<Market>();
	/**
	 * Shared library instance; it must already be initialised with a configuration before the
	 * first getView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MarketAdapter(Context context, List<Market> mList) {
		this.context = context;
		this.mList = mList;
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
					R.layout.market_item, null);
			holder = new Holder();
			holder.market_image = (ImageView) convertView
					.findViewById(R.id.market_image);
			holder.market_title = (TextView) convertView
					.findViewById(R.id.market_title);
			holder.market_content = (TextView) convertView
					.findViewById(R.id.market_content);
			holder.market_time = (TextView) convertView
					.findViewById(R.id.market_time);
			holder.market_ice = (TextView) convertView
					.findViewById(R.id.market_ice);

			// The holder kept in the tag saves the five findViewById lookups when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The picture name is appended to a fixed upload folder path and loaded asynchronously
		// into the row's image.
		imageLoader.displayImage("http://shop.example/upload/"
				+ mList.get(position).getPic(), holder.market_image, options);
		holder.market_title.setText(mList.get(position).getTitle());
		holder.market_content.setText(mList.get(position).getContent());
		holder.market_time.setText(mList.get(position).getAddtime());
		holder.market_ice.setText(mList.get(position).getHits());
		return convertView;
	}

	class Holder {

		ImageView market_image;

		TextView market_title, market_content, market_time, market_ice;

	}

}
