/*
 * Shows the trade list received as a serialized Menu list under the "list" extra, through
 * ProfessionAdapter. The back button closes the screen; the search button on the right is hidden.
 */
package com.bradano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.ProfessionAdapter;
import com.bradano.entity.Menu;
import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 工种服务
 */
public class ProfessionActivity extends BaseActivity {

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.topText)
	TextView topText;

	@ViewInject(id = R.id.profession_listview)
	ListView mListView;

	ProfessionAdapter mAdapter;

	List<Menu> mList = new ArrayList<Menu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profession);
		topText.setText("工种");
		right.setText("搜索");
		right.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, the adapter gets the empty list created at the field.
			mList = (List<Menu>) bundle.getSerializable("list");
		}

		mAdapter = new ProfessionAdapter(ProfessionActivity.this, mList);
		mListView.setAdapter(mAdapter);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// Opens the search screen, though onCreate hides this button.
		case R.id.right:
			openActivity(SearchActivity.class);
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
