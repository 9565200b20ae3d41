/*
 * Binds a list of Job records to rows of job_item, filling text views from getHyname, getDy,
 * getCz, getNeednum and the tail of getDate's text. getView reuses a recycled row through the
 * Holder stored in its tag. It sizes the row's right part and sends taps on it to the listener
 * given through setOnRightItemClickListener. mList is the caller's own list, not a copy.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.entity.Job;
import com.bradano.shunde.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {

	Context context;
	List<Job> mList = new ArrayList<Job>();
	/**
	 * No constructor changes this, so the right part of every row is 50 pixels wide.
	 */
	private int mRightWidth = 50;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sd = new SimpleDateFormat("MM-dd");

	private onRightItemClickListener mListener = null;

	public JobAdapter(Context context, List<Job> mList) {
		this.context = context;
		this.mList = mList;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.job_item, null);
			holder = new Holder();
			holder.job_left = (LinearLayout) convertView
					.findViewById(R.id.job_left);
			holder.job_right = (RelativeLayout) convertView
					.findViewById(R.id.job_right);
			holder.job_indu = (TextView) convertView.findViewById(R.id.job_indu);
			holder.job_price = (TextView) convertView
					.findViewById(R.id.job_price);
			holder.job_address = (TextView) convertView
					.findViewById(R.id.job_address);
			holder.job_chenxin = (TextView) convertView
					.findViewById(R.id.job_chenxin);

			holder.job_time = (TextView) convertView
					.findViewById(R.id.job_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.job_indu.setText(mList.get(position).getHyname());
		// Concatenating with an empty string makes getDy() text, whatever type it returns.
		holder.job_price.setText(mList.get(position).getDy() + "");
		holder.job_address.setText(mList.get(position).getCz());
		holder.job_chenxin.setText(mList.get(position).getNeednum());

		System.out.println(mList.get(position).getDate().toString());
		try {
			// substring(5) keeps the characters from index 5 on, so a ten-character value keeps
			// its last five. A value shorter than five characters throws; the catch below then
			// leaves job_time with its earlier text, which in a recycled row belongs to another
			// record.
			holder.job_time.setText(mList.get(position).getDate().toString()
					.substring(5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the right part is sized here; the left part keeps the params from the layout.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.job_right.setLayoutParams(lp2);

		// A new listener is attached on every bind, so a recycled row reports its current
		// position; taps do nothing while no listener is set.
		holder.job_right.setOnClickListener(new View.OnClickListener() {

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

		LinearLayout job_left;

		RelativeLayout job_right;
		TextView job_indu, job_price, job_address, job_chenxin, job_time;

	}

	/**
	 * Receives taps on a row's right part; position is the index into the adapter's list.
	 */
	public interface onRightItemClickListener {

		void onRightItemClick(View v, int position);
	}

}
