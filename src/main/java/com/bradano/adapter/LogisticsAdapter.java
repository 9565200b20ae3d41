/*
 * Binds a list of Logistics records to rows of logistics_item, each showing a title, notes,
 * content, a remotely loaded picture and up to five star images. getView reuses a recycled row
 * through the Holder stored in its tag and sets every field again, including star visibility. Rows
 * have no click handling of their own. mList is the caller's own list, not a copy.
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

import com.bradano.entity.Logistics;
import com.bradano.shunde.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

	Context parentContext;
	/**
	 * Created once in the constructor and reused for every row.
	 */
	public LayoutInflater inflater = null;
	/**
	 * Replaced in the constructor by the caller's list, so this empty default is never read.
	 */
	List<Logistics> mList = new ArrayList<Logistics>();
	/**
	 * Shared library instance; it must already be initialised with a configuration before the
	 * first getView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public LogisticsAdapter(Context context, List<Logistics> mList) {
		parentContext = context;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null root drops the layout_* attributes of the layout's root
			// element.
			convertView = inflater.inflate(R.layout.logistics_item, null);

			holder.logistics_title = (TextView) convertView
					.findViewById(R.id.logistics_title);
			holder.logistics_notes = (TextView) convertView
					.findViewById(R.id.logistics_notes);
			holder.logistics_content = (TextView) convertView
					.findViewById(R.id.logistics_content);
			holder.logistics_star1 = (ImageView) convertView
					.findViewById(R.id.logistics_star1);
			holder.logistics_star2 = (ImageView) convertView
					.findViewById(R.id.logistics_star2);
			holder.logistics_star3 = (ImageView) convertView
					.findViewById(R.id.logistics_star3);
			holder.logistics_star4 = (ImageView) convertView
					.findViewById(R.id.logistics_star4);
			holder.logistics_star5 = (ImageView) convertView
					.findViewById(R.id.logistics_star5);
			holder.logistics_image = (ImageView) convertView
					.findViewById(R.id.logistics_image);
			// The holder kept in the tag saves the nine findViewById lookups when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.logistics_title.setText(mList.get(position).getTitle());
		holder.logistics_notes.setText(mList.get(position).getNotes());
		holder.logistics_content.setText(mList.get(position).getContent());
		// The picture name is appended to a fixed upload folder path and loaded asynchronously
		// into the row's image.
		imageLoader.displayImage(
				"http://shop.example/upload/"
						+ mList.get(position).getPic(), holder.logistics_image,
				options);
		// The stars go into the list in on-screen order, so index i in the loop below is star i+1.
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(holder.logistics_star1);
		list.add(holder.logistics_star2);
		list.add(holder.logistics_star3);
		list.add(holder.logistics_star4);
		list.add(holder.logistics_star5);
		// Shows the first getStar() stars and hides the rest, e.g. 2 makes star1 and star2 visible,
		// also in a recycled row that showed more.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setVisibility(i < mList.get(position).getStar() ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	class Holder {
		ImageView logistics_star1, logistics_star2, logistics_star3,
				logistics_star4, logistics_star5, logistics_image;
		TextView logistics_title, logistics_content, logistics_notes;

	}
}
