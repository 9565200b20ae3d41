package com.bradano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.Menu;
import com.bradano.shunde.R;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void homeItemsAndDrawerKindsOpenTheirScreens() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		assertEquals(16, grid.getAdapter().getCount());
		Class<?>[] screens = { ProductActivity.class, ProductActivity.class, ProductActivity.class, ProductActivity.class,
				ProductActivity.class, ProductActivity.class, ProductActivity.class, ProductActivity.class,
				BuyListActivity.class, LogisticsActivity.class, LogisticsActivity.class, LogisticsActivity.class, null,
				LogisticsActivity.class, ConnectActivity.class, MarketActivity.class };
		for (int i = 0; i < 16; i++) {
			if (screens[i] != null) {
				tapItem(grid, i);
				assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
			}
		}
		tapItem(grid, 1);
		ProductActivity office = follow(home);
		assertEquals("办公家具", ((TextView) office.findViewById(R.id.topText)).getText().toString());
		ListView products = (ListView) office.findViewById(R.id.product_list_listview);
		awaitRows(products);
		assertEquals(2, products.getAdapter().getCount());

		tapItem(grid, 12);
		Intent jobs = awaitNext(home);
		assertEquals(ProfessionActivity.class.getName(), jobs.getComponent().getClassName());
		assertEquals(2, ((List<?>) jobs.getSerializableExtra("list")).size());

		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		awaitRows(menu);
		assertEquals("行业服务", ((Menu) menu.getAdapter().getItem(1)).getKindName());
		GridView kinds = (GridView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_item_gridview);
		tapItem(kinds, 0);
		Intent trade = next(home);
		assertNotNull(trade);
		assertEquals(LogisticsActivity.class.getName(), trade.getComponent().getClassName());
		assertEquals("批发代理", trade.getStringExtra("title"));
		assertEquals("0201", trade.getStringExtra("code"));
	}
}
