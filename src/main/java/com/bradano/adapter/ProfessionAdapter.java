/*
 * Shows a list of Menu groups. Each row holds a kind name and a GridView of that group's
 * sub-entries from getMu(). On every bind the row gets a fresh ProfessionGridViewAdapter for its
 * entries, plus a cell click listener. That listener opens FindjobActivity from parentContext,
 * passing the tapped entry's name and code as extras. Rows are recycled through a Holder kept in
 * the view tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bradano.activity.FindjobActivity;
import com.bradano.entity.Menu;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

public class ProfessionAdapter extends BaseAdapter {
	
	List<Menu> mList = new ArrayList<Menu>();
	Context parentContext;
	public LayoutInflater inflater = null;

	public ProfessionAdapter(Context context, List<Menu> mList) {
		this.parentContext = context;
		// Built once here and reused by every getView call.
		this.inflater = LayoutInflater.from(context);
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
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profession_item, null);
			holder = new Holder();
			holder.profession_item_gridview = (GridView)convertView.findViewById(R.id.profession_item_gridview);
			holder.profession_item_text = (TextView)convertView.findViewById(R.id.profession_item_text);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.profession_item_text.setText(mList.get(position).getKindName());
		// A new inner adapter is made on every bind, even for a recycled row. This way the grid
		// shows this position's getMu() entries and not those of the row shown before.
		ProfessionGridViewAdapter adapter = new ProfessionGridViewAdapter(parentContext,mList.get(position).getMu());
		holder.profession_item_gridview.setAdapter(adapter);
		// position picks the row's kind and index picks the tapped cell within getMu(). The extras
		// carry that cell's kind name and code.
		holder.profession_item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				
				Intent intent = new Intent(parentContext, FindjobActivity.class);
				intent.putExtra("top", mList.get(position).getMu().get(index).getKindName());
				intent.putExtra("code", mList.get(position).getMu().get(index).getCode());
				// No FLAG_ACTIVITY_NEW_TASK is set, and starting an activity from a context other
				// than an Activity requires it, so parentContext is expected to be an Activity.
				parentContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class Holder {
		TextView profession_item_text;
		GridView profession_item_gridview;
	}
}
