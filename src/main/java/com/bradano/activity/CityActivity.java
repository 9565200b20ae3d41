package com.bradano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.City;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择地区："city1" 与 "city2" 中的城市，选中的存入 Constants.DEFAULT_CITY 并返回 1
 */
public class CityActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.country_lvcountry, itemClick = "listItemClick")
	ListView country_lvcountry;

	List<City> mList = new ArrayList<City>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_search);
		topText.setText("选择地区");
		Bundle bundle = getIntent().getExtras();
		mList.addAll((List<City>) bundle.getSerializable("city1"));
		mList.addAll((List<City>) bundle.getSerializable("city2"));
		List<String> names = new ArrayList<String>();
		for (City city : mList) {
			names.add(city.getCounty());
		}
		country_lvcountry.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_textview, names));
	}

	public void clickEvent(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	public void listItemClick(AdapterView<?> parent, View view, int position, long id) {
		Constants.DEFAULT_CITY = mList.get(position).getCounty();
		setResult(RESULT_FIRST_USER);
		finish();
	}
}
