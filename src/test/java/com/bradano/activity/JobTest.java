/*
 * Tests the job screens: the job kinds reached from the home grid, the job list with its two sort
 * buttons and two filter dialogs, the job page that needs a login, and the search that hands found
 * jobs back to the list. Lists load from the backend, so each test waits for rows before reading a
 * column with PlacesTest.column. choose picks an entry in the latest dialog, so it must follow the
 * tap that opened that dialog.
 */
package com.bradano.activity;

import static com.bradano.activity.PlacesTest.assertOpens;
import static com.bradano.activity.PlacesTest.column;
import static com.bradano.activity.ProductTest.searchBack;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.shunde.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class JobTest extends AppTest {

	@Test
	public void jobKindsOpenTheirJobs() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		// Cell 12 of the home grid opens the job kinds.
		tapItem((GridView) home.findViewById(R.id.home_grid), 12);
		ProfessionActivity kinds = follow(home);
		ListView rows = (ListView) kinds.findViewById(R.id.profession_listview);
		assertEquals(Arrays.asList("生产类", "管理类"), column(rows, R.id.profession_item_text));
		// Each kind row holds its own grid of jobs. The second row's view is built straight from
		// the adapter so that its grid can be read.
		GridView cells = (GridView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.profession_item_gridview);
		assertEquals(Arrays.asList("销售", "设计师", "仓管"), column(cells, R.id.profession_gridview_item));
		// Tapping the second job passes its name as top and its code as code; the job list then
		// shows that title and the one matching job.
		tapItem(cells, 1);
		Intent open = shadowOf(kinds).peekNextStartedActivity();
		assertEquals("设计师", open.getStringExtra("top"));
		assertEquals("J202", open.getStringExtra("code"));
		FindjobActivity jobs = follow(kinds);
		assertEquals("设计师", text(jobs, R.id.topText));
		ListView list = (ListView) jobs.findViewById(R.id.find_job_listview);
		awaitRows(list);
		assertEquals(Arrays.asList("8000"), column(list, R.id.job_price));
	}

	/**
	 * Taps entry item in the list of the most recently shown dialog, which is the one the filter
	 * buttons open.
	 */
	static void choose(int item) {
		tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), item);
	}

	@Test
	public void jobsSortedBothWaysAndFiltered() throws Exception {
		// An empty top with no code gives the list of all five jobs.
		FindjobActivity jobs = start(FindjobActivity.class, extras("top", ""));
		ListView list = (ListView) jobs.findViewById(R.id.find_job_listview);
		awaitRows(list);
		List<String> pay = Arrays.asList("3500", "3800", "4500", "5200", "8000");
		List<String> dates = Arrays.asList("02-25", "03-12", "03-20", "04-02", "04-10");
		// The first tap on a sort button sorts ascending and a second tap on the same button sorts
		// descending. pay and dates are reversed in place, so one list serves both checks.
		tap(jobs, R.id.job_dy);
		assertEquals(pay, column(list, R.id.job_price));
		tap(jobs, R.id.job_dy);
		Collections.reverse(pay);
		assertEquals(pay, column(list, R.id.job_price));
		tap(jobs, R.id.job_date);
		assertEquals(dates, column(list, R.id.job_time));
		tap(jobs, R.id.job_date);
		Collections.reverse(dates);
		assertEquals(dates, column(list, R.id.job_time));

		tap(jobs, R.id.job_industry);
		// Entry 2 of the industry dialog leaves two jobs and puts the chosen name on the button;
		// entry 0 brings back all five.
		choose(2);
		await(() -> column(list, R.id.job_indu).equals(Arrays.asList("家具销售", "家具销售")));
		assertEquals("家具销售", text(jobs, R.id.job_industry));
		tap(jobs, R.id.job_industry);
		choose(0);
		// The reset is awaited by row count, because the unfiltered rows come back from the
		// backend.
		await(() -> list.getAdapter().getCount() == 5);
		tap(jobs, R.id.job_address);
		choose(1);
		await(() -> column(list, R.id.job_address).equals(Arrays.asList("容桂", "容桂")));
		assertEquals("容桂", text(jobs, R.id.job_address));
	}

	@Test
	public void jobDetailAfterLogin() throws Exception {
		FindjobActivity jobs = start(FindjobActivity.class, extras("top", "油漆工", "code", "J102"));
		ListView list = (ListView) jobs.findViewById(R.id.find_job_listview);
		awaitRows(list);
		tapItem(list, 0);
		// Opening a job without a login leads to the login screen; after login the same row opens
		// the page of job 32.
		assertOpens(LoginActivity.class, jobs);
		login(PERSON);
		tapItem(list, 0);
		WebViewActivity page = follow(jobs);
		assertEquals(Arrays.asList("油漆工", "容桂欧风家私", "地址：顺德区容桂街道容奇大道18号", "联系人：李小姐", "电话：0757-26660001"),
				Arrays.asList(text(page, R.id.topText), text(page, R.id.find_word_company_name), text(page, R.id.find_word_company_address),
						text(page, R.id.find_word_name), text(page, R.id.find_word_phone)));
		assertEquals("http://api.shop.example/Interface/GetJob.aspx?id=32",
				shadowOf((WebView) page.findViewById(R.id.my_webiview)).getLastLoadedUrl());
	}

	@Test
	public void jobSearchShowsTheFoundJobs() throws Exception {
		FindjobActivity jobs = start(FindjobActivity.class, extras("top", "油漆工", "code", "J102"));
		ListView list = (ListView) jobs.findViewById(R.id.find_job_listview);
		awaitRows(list);
		tap(jobs, R.id.right);
		// The search screen is started for a result, so it is built here from the request intent
		// instead of being followed.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextForResult(jobs).intent).setup().get();
		assertEquals("请输入工作名", ((TextView) search.findViewById(R.id.filter_edit)).getHint().toString());
		awaitRows(search.search_gridview);
		type(search, R.id.filter_edit, "厨师");
		tap(search, R.id.search);
		// A search with no hits only shows a toast; the job list keeps its single row.
		awaitToast("没有相关记录");
		assertEquals(Arrays.asList("5200"), column(list, R.id.job_price));

		// searchBack hands the jobs found for 木工 back to the list. The list then shows that one
		// job, whose page loads id 31.
		searchBack(jobs, "job", "木工");
		assertEquals(Arrays.asList("4500"), column(list, R.id.job_price));
		login(PERSON);
		tapItem(list, 0);
		WebViewActivity page = follow(jobs);
		assertEquals("http://api.shop.example/Interface/GetJob.aspx?id=31",
				shadowOf((WebView) page.findViewById(R.id.my_webiview)).getLastLoadedUrl());
	}
}
