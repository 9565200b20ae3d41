package com.bradano.utils;

/**
 * 全局设置：当前城市及最近一次定位的坐标
 */
public class Constants {

	/** 当前城市，商品列表和搜索按它筛选；选择城市后改为所选城市 */
	public static String DEFAULT_CITY = "顺德";

	/** 定位成功后的纬度、经度，定位前为 0 */
	public static double latitude = 0;
	public static double longitude = 0;
}
