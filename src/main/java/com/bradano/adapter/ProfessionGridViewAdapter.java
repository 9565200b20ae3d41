package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.entity.KindMenu;
import com.bradano.shunde.R;

import java.util.List;

/**
 * 一个工种分类下的子分类网格
 */
public class ProfessionGridViewAdapter extends BaseAdapter {

	Context parentContext;
	List<KindMenu> mList;

	public ProfessionGridViewAdapter(Context context, List<KindMenu> mList) {
		parentContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parentContext).inflate(R.layout.profession_grid_item, null);
		}
		((TextView) convertView.findViewById(R.id.profession_gridview_item)).setText(mList.get(position).getKindName());
		return convertView;
	}
}
