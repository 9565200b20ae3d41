/*
 * Lists jobs fetched from a server, lets the user filter them by industry and area, sorts them by
 * two fields, and opens a detail page for a chosen job. Loading is chained. onCreate requests the
 * industry list, its success requests the area list, and that success requests jobs using gzCode
 * from the intent plus industryCode and cityCode, which are both null at first. A choice in the
 * dialog built by showListView sets one of those codes and requests jobs again. The jobs field is
 * shared by the adapter, the sort buttons and item clicks, and a search result can replace it.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.JobAdapter;
import com.bradano.entity.Area;
import com.bradano.entity.Job;
import com.bradano.entity.Style;
import com.bradano.shunde.R;
import com.bradano.utils.JobSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindjobActivity extends BaseActivity{

	@ViewInject(id=R.id.topText)TextView topText;
	@ViewInject(click="clickEvent",id=R.id.right)TextView right;
	@ViewInject(click="clickEvent",id=R.id.job_chenxing)Button job_chenxing;
	@ViewInject(id=R.id.job_chenxing_image)ImageView job_chenxing_image;
	@ViewInject(click="clickEvent",id=R.id.job_industry)TextView job_industry;
	@ViewInject(click="clickEvent",id=R.id.job_dy)Button job_dy;
	@ViewInject(id=R.id.job_dy_image)ImageView job_dy_image;
	@ViewInject(click="clickEvent",id=R.id.job_address)TextView job_address;
	@ViewInject(click="clickEvent",id=R.id.job_date)Button job_date;
	@ViewInject(id=R.id.job_date_image)ImageView job_date_image;
	@ViewInject(id=R.id.find_job_listview,itemClick="listItemClick")ListView mListView;
	@ViewInject(click="clickEvent",id=R.id.back)TextView back;
	
	SharedPreferences preferences;
	
	/**
	 * industry and citys feed showListView. Until their requests succeed, the industry dialog
	 * holds only its leading all-industries entry and the area dialog is empty.
	 */
	List<Style> industry = new ArrayList<Style>();
	List<Area> citys = new ArrayList<Area>();
	List<Job> jobs = new ArrayList<Job>();
	String cityCode = null;
	/**
	 * industryCode goes back to null when the all-industries entry is picked; cityCode keeps its
	 * last choice once one is made.
	 */
	String industryCode = null;
	String gzCode = null;
	JobAdapter mAdapter;
	
	int end = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_job);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		right.setText("搜索");
		//获取正确的code，根据传过来的code获取岗位信息
		String topString = getIntent().getStringExtra("top");
		// The starting intent must carry a "top" extra, because getStringExtra returns null
		// otherwise. If "top" is empty, the title is left as is and gzCode stays null.
		if(!topString.equals("")){
			topText.setText(topString);
			gzCode = getIntent().getStringExtra("code");
		}
		//请求行业信息
		getData("industry");
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_FIRST_USER comes back from the search screen opened with request code 0. Its
		// "jobs" list replaces the field, so later sorts and item clicks index the search results.
		if(resultCode==RESULT_FIRST_USER)
		{
			//显示搜索到的岗位，点击和排序都用这些岗位
			jobs = (List<Job>) data.getExtras().getSerializable("jobs");
			mAdapter = new JobAdapter(FindjobActivity.this, jobs);
			mListView.setAdapter(mAdapter);
		}
	}
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.job_dy:
			// sortASC is static and shared by both sort buttons, so each press of either button
			// flips the order. For example, one press on price sets ascending, and a following
			// press on date sorts descending.
			if(!JobSort.sortASC)
			{
				JobSort.sortASC = true;
				job_dy_image.setImageResource(R.drawable.job_select_up);
			}
			else{
				JobSort.sortASC = false;
				job_dy_image.setImageResource(R.drawable.job_select_down);
			}
			JobSort priceSort = new JobSort();
			priceSort.sortByPrice = true;
			// Sorting happens in place on jobs. mAdapter is null before the first load, so the
			// refresh is skipped then.
			Collections.sort(jobs, priceSort);
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
			break;
		case R.id.job_date:
			if(!JobSort.sortASC)
			{
				JobSort.sortASC = true;
				job_date_image.setImageResource(R.drawable.job_select_up);
			}
			else{
				JobSort.sortASC = false;
				job_date_image.setImageResource(R.drawable.job_select_down);
			}
			JobSort dateSort = new JobSort();
			dateSort.sortByDate = true;
			Collections.sort(jobs, dateSort);
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
			break;
		case R.id.right:
			//去查询，下一步
			Bundle bundle = new Bundle();
			bundle.putString("type", "job");
			// The result of this request arrives in onActivityResult.
			openActivityForResult(SearchActivity.class, 0, bundle);
			break;
		case R.id.job_industry:
			showListView("industry");
			break;
		case R.id.job_address:
			showListView("detail");
			break;
		}
	}
	//下载数据
	private void getData(final String flag) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		String urlString = "http://api.shop.example/Interface/GetClass.aspx";
		// "industry" sends type=industry and "detail" sends type=jobarea, both to the class
		// endpoint. Only "job" switches the URL and sends the three filter codes.
		if(flag.equals("industry"))//获取行业
		{
			params.put("type", "industry");
		}
		if(flag.equals("detail"))//获取地区
		{
			params.put("type", "jobarea");
		}
		else if(flag.equals("job"))
		{
			params.put("gz", gzCode);
			params.put("hy", industryCode);
			params.put("cz", cityCode);
			//请求岗位信息
			urlString = "http://api.shop.example/Interface/GetJob.aspx";
		}
		System.out.println(params.getParamString());
		finalHttp.get(urlString, params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(FindjobActivity.this, "加载中...");
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				if(!t.toString().equals("")){
					try {
						// This date format is applied when Job fields are deserialized from the
						// response strings.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonArray();
						// Each successful step starts the next one (industry, then detail, then
						// job), so an error in an earlier step stops the chain before jobs load.
						if(flag.equals("industry"))
						{
							industry = gson.fromJson(jsonArray.toString(), new TypeToken<List<Style>>(){}.getType());
							getData("detail");
						}
						else if(flag.equals("detail"))
						{
							citys = gson.fromJson(jsonArray.toString(), new TypeToken<List<Area>>(){}.getType());
							getData("job");
						}
					else if(flag.equals("job"))
					{
						jobs = gson.fromJson(jsonArray.toString(), new TypeToken<List<Job>>(){}.getType());
						end = 1;
						// Both branches rebuild the adapter, so an empty result still clears the
						// rows shown for the previous filter; the empty branch also shows a "no
						// data" toast.
						if(jobs.size()>0)
						{
							mAdapter = new JobAdapter(FindjobActivity.this, jobs);
							mListView.setAdapter(mAdapter);
						}
						else{
							mAdapter = new JobAdapter(FindjobActivity.this, jobs);
							mListView.setAdapter(mAdapter);
							showToast(FindjobActivity.this, "暂无数据");
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(FindjobActivity.this, "请检查网络！");
			}
		});
	}
	///ListView的Item点击事件
	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3) {
		//查看职位详情，需先登录
		if(!preferences.getString("userid", "").equals(""))
		{
			//跳转去报名
			Bundle bundle = new Bundle();
			bundle.putString("top", topText.getText().toString());
			bundle.putString("type", "职位信息");
			// position indexes the current jobs list, which matches the adapter because the
			// adapter is rebuilt whenever jobs is reassigned.
			bundle.putString("url", "http://api.shop.example/Interface/GetJob.aspx?id=" +jobs.get(position).getId());
			bundle.putSerializable("job", jobs.get(position));
			openActivity(WebViewActivity.class, bundle);
		}
		else{
			//去登录界面
			openActivity(LoginActivity.class);
		}
	}

	private void showListView(final String flag) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);//得到加载view
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view2);
		final ListView listView = (ListView)v.findViewById(R.id.listview);
		// The industry list gets an extra first entry, so list position p maps to industry index
		// p-1. The area list maps positions one to one.
		if(flag.equals("industry"))
		{
			//显示行业列表
			String[] mItems = new String[industry.size()+1];
			mItems[0] = "所有行业";
			for(int i = 0 ; i < industry.size() ; i++)
			{
				mItems[i+1] = industry.get(i).getName();
			}
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview,mItems);
			listView.setAdapter(mAdapter);
		}
		else if(flag.equals("detail"))
		{
			//显示地区
			String[] mItems = new String[citys.size()];
			for(int i = 0 ; i < citys.size() ; i++)
			{
				mItems[i] = citys.get(i).getName();
			}
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview,mItems);
			listView.setAdapter(mAdapter);
		}
		// Only the inner dialog_view2 layout becomes the dialog content; the back key can cancel
		// it without changing any filter.
		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each pick triggers a new job request with both current codes. Choosing an area
				// keeps any industry chosen earlier, and the reverse also holds.
				loadingDialog.dismiss();
				if(flag.equals("industry")){
					if(position==0){
						job_industry.setText("所有行业");
						industryCode = null;
					}
					else{
						// For example, tapping position 2 selects industry.get(1) and sends its
						// code.
						job_industry.setText(industry.get(position-1).getName());
						industryCode = industry.get(position-1).getCode();
					}
					//获取岗位信息
					getData("job");
				}
				else if(flag.equals("detail"))
				{
					job_address.setText(citys.get(position).getName());
					cityCode = citys.get(position).getCode();
					//获取岗位信息
					getData("job");
				}
			}
		});
	}
	
}
