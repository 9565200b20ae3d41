/*
 * Fills a grid with a fixed menu of sixteen cells, each pairing the label in menuStr with the
 * drawable at the same index in menuImage. getView reuses a recycled cell through the Holder
 * stored in its tag and sets both the image and the text on every bind.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.shunde.R;

public class HomeGridViewAdapter extends BaseAdapter {

	Context parentContext;
	/**
	 * Created once in the constructor and reused for every cell.
	 */
	public LayoutInflater inflater = null;

	public HomeGridViewAdapter(Context context) {
		parentContext = context;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Field initialisers run before the constructor body, so both arrays exist before any getView.
	 */
	String[] menuStr = new String[] { "民用家具", "办公家具", "酒店家具", "餐饮家具", "商用家具",
			"户外家具", "别墅会所", "定制家具", "买家求购", "批发代理", "加工行业", "材料配件", "找工作",
			"其他服务", "联系我们", "行业行情" };
	/**
	 * getCount follows menuStr, so this array needs at least as many entries; entry i here belongs
	 * with label i.
	 */
	int[] menuImage = new int[] { R.drawable.home_1_1, R.drawable.home_1_2,
			R.drawable.home_1_3, R.drawable.home_1_4, R.drawable.home_2_1,
			R.drawable.home_2_2, R.drawable.home_2_3, R.drawable.home_2_4,
			R.drawable.home_3_1, R.drawable.home_3_2, R.drawable.home_3_3,
			R.drawable.home_3_4, R.drawable.home_4_1, R.drawable.home_4_2,
			R.drawable.home_4_3, R.drawable.home_4_4 };

	@Override
	public int getCount() {
		return menuStr.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the label string at that position.
		return menuStr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_grid_item, null);
			holder = new Holder();
			holder.home_grid_item_image = (ImageView) convertView
					.findViewById(R.id.home_grid_item_image);
			holder.home_grid_item_text = (TextView) convertView
					.findViewById(R.id.home_grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// For example, position 8 shows the ninth label with R.drawable.home_3_1.
		holder.home_grid_item_image.setImageResource(menuImage[position]);
		holder.home_grid_item_text.setText(menuStr[position]);

		return convertView;
	}

	class Holder {
		ImageView home_grid_item_image;
		TextView home_grid_item_text;

	}
}
