/*
 * Shows a Baidu map with one marker per record from a list in the launching intent, chosen by the
 * "type" extra: "logistic" reads Logistics from "nav_list", "shop" reads Product from "shop". Each
 * marker's zIndex is set to its list index, so the click listeners can map a tapped marker back to
 * its record. Tapping a marker shows a bubble with the record's name. Tapping a logistics bubble
 * starts navigation, while a shop bubble opens showDialog, which offers navigation or openShop's
 * server lookup that leads to ShopMessageActivity. init starts a LocationClient whose listener
 * stores the first fix in ll for the location button, and the MapView follows the activity
 * lifecycle.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Logistics;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 地图
 */
public class MapsActivity extends BaseActivity {
	@ViewInject(id=R.id.bmapView)
	MapView mMapView;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	@ViewInject(id=R.id.topText)
	TextView topText;
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	
	@ViewInject(click="clickEvent",id=R.id.location)
	ImageView location;
	
	/**
	 * Created and started in init and stopped in onDestroy.
	 */
	LocationClient mLocClient;
	BaiduMap mBaiduMap; 
	BitmapDescriptor mCurrentMarker;
	
	private ProgressDialog mRouteCalculatorProgressDialog;  //算路计算读取
	/**
	 * Both lists start empty and are replaced by the intent extra matching the "type" value; the
	 * marker listeners index into them by marker zIndex.
	 */
	List<Logistics> logistics=new ArrayList<Logistics>();
	List<Product> shops=new ArrayList<Product>();
	boolean isFirstLoc = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		topText.setText("一键地图");
		right.setVisibility(View.GONE);
		mBaiduMap = mMapView.getMap();

		// 设置地图层级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		// The map opens at zoom level 16; later centering moves the map without changing the zoom.
		mBaiduMap.setMapStatus(msu);
		
		mRouteCalculatorProgressDialog = new ProgressDialog(this);
        mRouteCalculatorProgressDialog.setCancelable(true);
		
		// Runs before the extras are read, so the location layer and the fix listener are active
		// even when no markers are added.
		init();
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// Expected values are "one", "logistic" or "shop"; "one" adds nothing and leaves the
			// map with the location layer only.
			String flag=bundle.getString("type");//one||logistic||shop
			if(flag.equals("one")){
			}else if(flag.equals("logistic")){
				logistics=(List<Logistics>) getIntent().getSerializableExtra("nav_list");
				
				if(logistics.size()>0){
					for(int i=0;i<logistics.size();i++){
						// Records with an empty latitude or longitude get no marker, but i still
						// advances, so zIndex always equals the list position; with three records
						// where the second lacks coordinates, markers get zIndex 0 and 2, and
						// tapping the second reads logistics.get(2).
						if (!logistics.get(i).getLatitude().equals("")&& !logistics.get(i).getLongitude().equals("")) {
							// 定义Maker坐标点
							LatLng point = new LatLng(Double.parseDouble(logistics.get(i).getLatitude()), Double.parseDouble(logistics.get(i).getLongitude()));
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);
							// 在地图上添加Marker，并显示
							mBaiduMap.addOverlay(option);
						}
						
					}
				}
				// The camera centers on the first record only when it has both coordinates;
				// otherwise the map keeps its default center.
				if (logistics.size()>0 && !logistics.get(0).getLatitude().equals("")&& !logistics.get(0).getLongitude().equals("")) {
					MapStatusUpdate msu1 = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(logistics.get(0).getLatitude()),Double.parseDouble(logistics.get(0).getLongitude())));
					mBaiduMap.setMapStatus(msu1);
				}
				
				mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						Button button = new Button(getApplicationContext());
						button.setBackgroundResource(R.drawable.popup);
						button.setTextColor(Color.parseColor("#000000"));
						// endll keeps the tapped marker's position; the bubble's navigation
						// handler and showDialog's navigation button both read it later.
						endll = marker.getPosition();
						
						// 设置气泡的属性
						Point p = mBaiduMap.getProjection().toScreenLocation(endll);
						// The marker is projected to screen pixels, moved 30 pixels up and
						// projected back, so the bubble anchor sits above the icon; the InfoWindow
						// also gets a -30 y offset.
						p.y -= 30;
						LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
						// The bubble text is the title of the record at the marker's zIndex, which
						// matches its list position.
						button.setText(logistics.get(marker.getZIndex()).getTitle());
						// 为气泡添加点击事件监听
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								// When a location is available, navigation runs from
								// Constants.longitude/latitude to endll, with BNaviPoint taking
								// longitude before latitude and both points tagged BD09_MC.
								if(getLocation()){
									if(getLocation()){
										BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude, Constants.latitude, "起点", BNaviPoint.CoordinateType.BD09_MC);
				    					BNaviPoint mEndPoint = new BNaviPoint(endll.longitude,endll.latitude, "终点", BNaviPoint.CoordinateType.BD09_MC);
				    					launchNavigator(MapsActivity.this, mStartPoint, mEndPoint);
									}
								}
							}
						};
						// 为该图标弹出的 气泡添加点击事件
						InfoWindow mInfoWindow = new InfoWindow(
								BitmapDescriptorFactory.fromView(button), llInfo,
								-30, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
		                return false;
		            }
		        });
			}else if(flag.equals("shop")){//商家,展示该商家
				shops=(List<Product>) getIntent().getSerializableExtra("shop");
				System.out.println("shop:"+shops.size());
				if(shops.size()>0){
					for(int i=0;i<shops.size();i++){
						// For shops, getShopla is used as latitude and getShoplo as longitude;
						// records with either one empty get no marker, and the index keeps
						// counting as in the logistics branch.
						if (!shops.get(i).getShopla().equals("")&& !shops.get(i).getShoplo().equals("")) {
							// 定义Maker坐标点
							LatLng point = new LatLng(Double.parseDouble(shops.get(i).getShopla()), Double.parseDouble(shops.get(i).getShoplo()));
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);
							// 在地图上添加Marker，并显示
							mBaiduMap.addOverlay(option);
						}
					}
				}
				if (shops.size()>0 && !shops.get(0).getShopla().equals("")&& !shops.get(0).getShoplo().equals("")) {
					MapStatusUpdate msu1 = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(shops.get(0).getShopla()),Double.parseDouble(shops.get(0).getShoplo())));
					mBaiduMap.setMapStatus(msu1);
				}
				
				mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						Button button = new Button(getApplicationContext());
						button.setBackgroundResource(R.drawable.popup);
						button.setTextColor(Color.parseColor("#000000"));
						endll = marker.getPosition();
						
						// 设置气泡的属性
						Point p = mBaiduMap.getProjection().toScreenLocation(endll);
						p.y -= 30;
						LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
						// Shop bubbles show getCompany for the product at the marker's zIndex.
						button.setText(shops.get(marker.getZIndex()).getCompany());
						// 为气泡添加点击事件监听
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								// Tapping the shop bubble opens the action dialog for the same
								// product.
								showDialog(shops.get(marker.getZIndex()));
							}
						};
						// 为该图标弹出的 气泡添加点击事件
						InfoWindow mInfoWindow = new InfoWindow(
								BitmapDescriptorFactory.fromView(button), llInfo,
								-30, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
		                return false;
		            }
		        });
			}
		}
	}
	/**
	 * 参数设置
	 */
	private void init() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so the first fix is delivered; it unregisters
		// itself in onReceiveLocation, so ll keeps that first fix only.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms using GPS, with coordinates in bd09ll, which is latitude
		// and longitude in Baidu's system.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * Null until a marker has been tapped; updated on every marker tap.
	 */
	LatLng endll;
	
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.location:
			// ll stays null until the first fix arrives, and until then the location button does
			// nothing.
			if(ll!=null){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	LatLng ll;
	public MyLocationListenner myListener = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;

			// The accuracy circle uses the fix radius, and the direction is the constant 100
			// rather than a measured heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			mBaiduMap.setMyLocationData(locData);
			
			ll=new LatLng(location.getLatitude(),location.getLongitude());
			// Only the first fix reaches this listener; the client keeps its scan settings, but
			// later fixes are not handled here.
			mLocClient.unRegisterLocationListener(myListener);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	protected void onPause() {
		// The MapView's pause and resume calls mirror the activity's so the map stops and restarts
		// its rendering with the screen.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is destroyed, so no fix arrives for a
		// map that is already torn down.
		mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
	/**
	 * 店铺信息弹窗
	 * @param product
	 */
	private void showDialog(final Product product) {

		// Builds the shop action dialog from the map_dialog layout: cancel closes it, the shop row
		// fetches the shop through openShop, and the nav row starts navigation to endll.
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		
		dialog.setContentView(R.layout.map_dialog);
		TextView btn=(TextView) dialog.findViewById(R.id.map_dialog_cancle);
		//取消弹窗
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//进入店铺
		LinearLayout map_dialog_shop_detail=(LinearLayout) dialog.findViewById(R.id.map_dialog_shop_detail);
		map_dialog_shop_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The product's shopid selects the shop for the server request.
				openShop(product.getShopid());
			}
		});
		//导航
		LinearLayout map_dialog_nav=(LinearLayout) dialog.findViewById(R.id.map_dialog_nav);
		map_dialog_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(getLocation()){
					BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude, Constants.latitude, "起点", BNaviPoint.CoordinateType.BD09_MC);
					// endll is the marker tapped just before this dialog opened, so navigation
					// goes to that shop's marker.
					BNaviPoint mEndPoint = new BNaviPoint(endll.longitude,endll.latitude, "终点", BNaviPoint.CoordinateType.BD09_MC);
					launchNavigator(MapsActivity.this, mStartPoint, mEndPoint);
				}else{
					showToast(MapsActivity.this, "定位失败，请检查GPS开关");
				}
			}
		});
		
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	/**
	 * 获取店铺信息
	 * 
	 * @param shopid
	 */
	private void openShop(String shopid) {
		// Posts type=shopinfo and the shopid with a 5000 ms timeout; a loading dialog opens in
		// onStart and is dismissed on success or failure.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("type", "shopinfo");
		params.put("shopid", shopid);
		finalHttp.post("http://shop-backend.example/Interface/GetUserInfo.aspx", params, new AjaxCallBack<Object>() {
						Dialog dialog = null;
						@Override
						public void onStart() {
							super.onStart();
							dialog = createLoadingDialog(MapsActivity.this, "加载中...");
							dialog.show();
						}
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							dialog.dismiss();
							System.out.println(t.toString());
							// An empty response body does nothing, with no toast and no new
							// screen.
							if (!t.toString().equals("")) { // 成功
								try {
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
									// The reply is parsed twice: the first row of Tables.Table
									// becomes the Shop and all of Tables.Table1 becomes the
									// product list; a missing key or an empty Table throws, and
									// the catch below shows "加载数据失败".
									JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table").getAsJsonArray();
									JsonArray jsonArray2 = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table1").getAsJsonArray();
									Shop shop = gson.fromJson(jsonArray.get(0).getAsJsonObject().toString(), new TypeToken<Shop>() {}.getType());
									List<Product> products = gson.fromJson(jsonArray2.toString(), new TypeToken<List<Product>>() {}.getType());
									if (shop != null) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("shop", shop);
										bundle.putSerializable("product", (Serializable) products);
										// ShopMessageActivity receives the shop under "shop" and
										// the product list under "product", and opens only when a
										// shop was parsed.
										openActivity(ShopMessageActivity.class, bundle);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(MapsActivity.this, "加载数据失败");
								}
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dialog.dismiss();
							// Any transport failure, including the 5000 ms timeout, shows "请检查网络"
							// after the loading dialog is dismissed.
							showToast(MapsActivity.this, "请检查网络");
						}
					});
	}
}
