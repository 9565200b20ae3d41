package com.bradano.adapter;

import android.content.Context;

import com.bradano.entity.Buy;

import java.util.ArrayList;
import java.util.List;

/**
 * 求购详情的轮播图
 */
public class BuyImageAdapter extends ProductImageAdapter {

	public BuyImageAdapter(Context context, List<Buy> buys) {
		super(context, new ArrayList<String>());
		path = "http://shop.example/upload//needimg/";
		for (Buy buy : buys) {
			mList.add(buy.getPic());
		}
	}
}
