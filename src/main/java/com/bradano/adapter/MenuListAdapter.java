/*
 * Lists Menu groups, each row holding a title and an inner GridView of that group's KindMenu
 * names. A tap in a grid picks the KindMenu at the same index and starts LogisticsActivity,
 * ProductActivity or BuyListActivity according to its code's prefix, passing the name and code as
 * extras. After every tap, matched or not, it closes the drawer held statically by MainActivity.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bradano.activity.BuyListActivity;
import com.bradano.activity.LogisticsActivity;
import com.bradano.activity.MainActivity;
import com.bradano.activity.ProductActivity;
import com.bradano.entity.KindMenu;
import com.bradano.entity.Menu;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {

	Context parentContext;
	public LayoutInflater inflater = null;
	List<Menu> mList = new ArrayList<Menu>();

	public MenuListAdapter(Context context, List<Menu> list) {
		parentContext = context;
		inflater = LayoutInflater.from(context);
		// Kept as the caller's own list, not a copy.
		this.mList = list;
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
		// a fresh row is inflated every time; convertView is not reused
		View view = inflater.inflate(R.layout.menu_listview_item, null);
		Holder holder = new Holder();
		holder.menu_item_gridview = (GridView) view
				.findViewById(R.id.menu_item_gridview);
		holder.menu_title = (TextView) view
				.findViewById(R.id.menu_title);
		view.setTag(holder);

		System.out.println(position);

		// The names are collected in getMu() order, so a grid index below points at the same
		// KindMenu in getMu().
		List<String> kindNames = new ArrayList<String>();
		for (KindMenu kindMenu : mList.get(position).getMu()) {
			kindNames.add(kindMenu.getKindName());
		}
		// A group with no kinds gets no title text and no grid adapter, so its fresh row keeps the
		// layout's defaults.
		if (kindNames.size() > 0) {
			holder.menu_title.setText(mList.get(position).getKindName());
			// With only a resource id, ArrayAdapter needs menu_grid_text to be a TextView.
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
					parentContext, R.layout.menu_grid_text, kindNames);
			holder.menu_item_gridview.setAdapter(mAdapter);
		}

		holder.menu_item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// position is the outer row captured at bind time; index is the tapped cell in
				// that row's grid.
				String topString = mList.get(position).getMu().get(index)
						.getKindName();
				String code = mList.get(position).getMu().get(index).getCode();
				// Prefixes are tested in order; none overlaps, so "0105" opens ProductActivity,
				// "000…" opens BuyListActivity, and any other code starts nothing.
				if (code.startsWith("02")) {
					Intent intent = new Intent(parentContext,
							LogisticsActivity.class);
					intent.putExtra("title", topString);
					intent.putExtra("code", code);
					parentContext.startActivity(intent);
				} else if (code.startsWith("01")) {
					Intent intent = new Intent(parentContext,
							ProductActivity.class);
					intent.putExtra("title", topString);
					intent.putExtra("code", code);
					parentContext.startActivity(intent);
				} else if (code.startsWith("000")) {
					Intent intent = new Intent(parentContext,
							BuyListActivity.class);
					intent.putExtra("title", topString);
					intent.putExtra("code", code);
					parentContext.startActivity(intent);
				}
				// Runs after every tap, so the drawer closes even when no activity was started.
				MainActivity.mDrawerLayout.closeDrawers();
			}

		});

		return view;
	}

	class Holder {
		TextView menu_title;
		GridView menu_item_gridview;
	}
}
