/*
 * Lets the user fill in a purchase request with up to five cropped photos and publish it to the
 * market server. Each photo slot opens a picker popup. The picked image comes back through
 * onActivityResult and is cropped to a 300x300 bitmap. That bitmap is written as a PNG over the
 * shared path PhotoPopuWindow.upload_image_url and uploaded on a worker thread, whose reply adds a
 * big/small URL pair to bigList and smallList. Publishing needs every field filled and at least
 * one uploaded picture, and sends those pairs with the form fields in one POST. The handler
 * carries dialog and toast work from the upload thread back to the UI thread.
 */
package com.bradano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.City;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.PhotoPopuWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BuyPublishActivity extends BaseActivity {
	
	@ViewInject(id=R.id.topText)
	TextView topText;
	
	
	@ViewInject(click="clickEvent",id=R.id.back)
	TextView back;
	@ViewInject(click="clickEvent",id=R.id.right)
	TextView right;
	@ViewInject(click="clickEvent",id=R.id.publish)
	Button publish;
	
	@ViewInject(id=R.id.buy_name)
	EditText buy_name;
	@ViewInject(click="clickEvent",id=R.id.buy_area)
	TextView buy_area;
	@ViewInject(id=R.id.buy_phone)
	EditText buy_phone;
	@ViewInject(id=R.id.buy_price)
	EditText buy_price;
	@ViewInject(id=R.id.buy_category)
	TextView buy_category;
	@ViewInject(id=R.id.buy_detail)
	EditText buy_detail;
	
	
	@ViewInject(click="clickEvent",id=R.id.comment_add_picture_1)
	ImageView comment_add_picture_1;
	@ViewInject(click="clickEvent",id=R.id.comment_add_picture_2)
	ImageView comment_add_picture_2;
	@ViewInject(click="clickEvent",id=R.id.comment_add_picture_3)
	ImageView comment_add_picture_3;
	@ViewInject(click="clickEvent",id=R.id.comment_add_picture_4)
	ImageView comment_add_picture_4;
	@ViewInject(click="clickEvent",id=R.id.comment_add_picture_5)
	ImageView comment_add_picture_5;
	@ViewInject(click="clickEvent",id=R.id.image_delete)
	TextView image_delete;
	
	/**
	 * Index (0 to 4) of the picture slot whose picker was opened last; setPicToView reads it when
	 * the crop returns to choose the ImageView to fill and the slot to unlock next.
	 */
	int flag = 0;
	/**
	 * Upload progress dialog, created and shown by handler message -1 and cancelled by message 0;
	 * it stays null until the first upload starts.
	 */
	Dialog dialog = null;
	/**
	 * Image URLs returned by the server, appended in the order uploads finish; bigList.get(i) and
	 * smallList.get(i) form one pair.
	 */
	List<String> bigList = new ArrayList<String>();
	List<String> smallList = new ArrayList<String>();
    /**
     * One entry per picture slot, written by index in setPicToView, so it must always hold exactly
     * five elements.
     */
    List<String> upload = new ArrayList<String>();
    /**
     * Category code from the caller; it is sent as b_kind and handed back in the result intent
     * after a successful publish.
     */
    String code = null;
    String title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		topText.setText("信息发布");
		right.setText("发布");
		// Five null slots are added up front so upload.set(flag, ...) never indexes past the end
		// of the list.
		upload.add(null);
		upload.add(null);
		upload.add(null);
		upload.add(null);
		upload.add(null);
		// Only the first slot is usable at start; each filled slot unlocks the next in
		// setPicToView, so pictures are added strictly in order.
		comment_add_picture_2.setClickable(false);
		comment_add_picture_3.setClickable(false);
		comment_add_picture_4.setClickable(false);
		comment_add_picture_5.setClickable(false);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			code = bundle.getString("code");
			title = bundle.getString("title");
			buy_category.setText(title);
		}
		// Defaults to nationwide, which post() sends as province instead of city.
		buy_area.setText("全国");
		
		
	}
	
	
	/**
	 * Single click handler wired through the ViewInject click attributes; the top-right button and
	 * the publish button run the same validation and submit.
	 */
	public void clickEvent(View v){
		switch (v.getId()) {
		case R.id.right:
			// Fields are checked in form order, and the first one that is empty after trimming
			// shows its prompt; post() runs only when all pass and at least one upload has come
			// back.
			if(!buy_name.getText().toString().trim().equals("")){
				if(!buy_area.getText().toString().trim().equals("")){
					if(!buy_phone.getText().toString().trim().equals("")){
						if(!buy_price.getText().toString().trim().equals("")){
							if(!buy_detail.getText().toString().trim().equals("")){
								if(smallList.size()>0){
									// Builds the image parameter as comma-separated big|small
									// pairs, e.g. two uploads give b1|s1,b2|s2; postImage always
									// adds to both lists together, so their sizes match.
									StringBuffer sBuffer = new StringBuffer();
									for (int i = 0; i < smallList.size(); i++) {
										if(i==0){
											sBuffer.append(bigList.get(0)+"|"+smallList.get(0));
										}else {
											sBuffer.append(","+bigList.get(i)+"|"+smallList.get(i));
										}
									}
									 post(sBuffer.toString());
								}else{
									showToast(this, "请至少上传一张图片");
								}
							}else{
								showToast(this, "请输入详情");
							}
						}else{
							showToast(this, "请输入预算");
						}
					}else{
						showToast(this, "请输入联系方式");
					}
				}else{
					showToast(this, "请选择发布地区");
				}
			}else{
				showToast(this, "请输入名称");
			}
			break;
		case R.id.buy_area:
			// Fetches the city list, then opens the picker; the choice comes back through
			// onActivityResult.
			getData();
			break;
		case R.id.comment_add_picture_1:
			// The picker is only offered while external storage is mounted; flag records which
			// slot the crop result should fill.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				flag = 0;
				PhotoPopuWindow menu = new PhotoPopuWindow(this);
				menu.showAtLocation((View) findViewById(R.id.buy_main),
						Gravity.CENTER, 0, 0);
			} else {
				showToast(this, "请先插入SD卡, 再修改头像");
			}
			break;
		case R.id.comment_add_picture_2:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				flag = 1;
				PhotoPopuWindow menu = new PhotoPopuWindow(this);
				menu.showAtLocation((View) findViewById(R.id.buy_main),
						Gravity.CENTER, 0, 0);
			} else {
				showToast(this, "请先插入SD卡, 再修改头像");
			}
			break;
		case R.id.comment_add_picture_3:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				flag = 2;
				PhotoPopuWindow menu = new PhotoPopuWindow(this);
				menu.showAtLocation((View) findViewById(R.id.buy_main),
						Gravity.CENTER, 0, 0);
			} else {
				showToast(this, "请先插入SD卡, 再修改头像");
			}
			break;
		case R.id.comment_add_picture_4:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				flag = 3;
				PhotoPopuWindow menu = new PhotoPopuWindow(this);
				menu.showAtLocation((View) findViewById(R.id.buy_main),
						Gravity.CENTER, 0, 0);
			} else {
				showToast(this, "请先插入SD卡, 再修改头像");
			}
			break;
		case R.id.comment_add_picture_5:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				flag = 4;
				PhotoPopuWindow menu = new PhotoPopuWindow(this);
				menu.showAtLocation((View) findViewById(R.id.buy_main),
						Gravity.CENTER, 0, 0);
			} else {
				showToast(this, "请先插入SD卡, 再修改头像");
			}
			break;
		case R.id.image_delete:
			// Resets every slot to its placeholder and drops all uploaded URLs, so the next
			// publish only sends pictures picked after this.
			comment_add_picture_1.setImageResource(R.drawable.appraisal_camera);
			comment_add_picture_2.setImageResource(R.drawable.appraisal_add);
			comment_add_picture_3.setImageResource(R.drawable.appraisal_add);
			comment_add_picture_4.setImageResource(R.drawable.appraisal_add);
			comment_add_picture_5.setImageResource(R.drawable.appraisal_add);
			upload.clear();
			// keep one slot per picture so later picks can set their index
			for (int i = 0; i < 5; i++) {
				upload.add(null);
			}
			bigList.clear();
			smallList.clear();
			// Locks slots 2 to 5 again, restoring the state set in onCreate.
			comment_add_picture_2.setClickable(false);
			comment_add_picture_3.setClickable(false);
			comment_add_picture_4.setClickable(false);
			comment_add_picture_5.setClickable(false);
			break;
		case R.id.publish:
			if(!buy_name.getText().toString().trim().equals("")){
				if(!buy_area.getText().toString().trim().equals("")){
					if(!buy_phone.getText().toString().trim().equals("")){
						if(!buy_price.getText().toString().trim().equals("")){
							if(!buy_detail.getText().toString().trim().equals("")){
								if(smallList.size()>0){
									StringBuffer sBuffer = new StringBuffer();
									for (int i = 0; i < smallList.size(); i++) {
										if(i==0){
											sBuffer.append(bigList.get(0)+"|"+smallList.get(0));
										}else {
											sBuffer.append(","+bigList.get(i)+"|"+smallList.get(i));
										}
									}
									 post(sBuffer.toString());
								}else{
									showToast(this, "请至少上传一张图片");
								}
							}else{
								showToast(this, "请输入详情");
							}
						}else{
							showToast(this, "请输入预算");
						}
					}else{
						showToast(this, "请输入联系方式");
					}
				}else{
					showToast(this, "请选择发布地区");
				}
			}else{
				showToast(this, "请输入名称");
			}
			break;
		case  R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case 2:
			// The image is taken from the shared path, and only if a file exists there.
			if (new File(PhotoPopuWindow.upload_image_url).exists()) {
				File temp = new File(PhotoPopuWindow.upload_image_url);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case 3:// 结果
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		// Runs for any request code, not only the city picker's 0: any result of RESULT_FIRST_USER
		// copies Constants.DEFAULT_CITY into the area field.
		if(resultCode == RESULT_FIRST_USER){
			buy_area.setText(Constants.DEFAULT_CITY);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Starts the system crop action for the image, asking for a square 300x300 result returned
	 * inline in the extras under data, which setPicToView reads for request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the cropped bitmap in the slot chosen by flag and unlocks the next slot (slot 5
	 * unlocks nothing). It then records the shared path in upload and saves and uploads the
	 * bitmap. A result without extras does nothing.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			switch (flag) {
			case 0:
				comment_add_picture_1.setImageBitmap(photo);
				comment_add_picture_2.setClickable(true);
				break;
			case 1:
				comment_add_picture_2.setImageBitmap(photo);
				comment_add_picture_3.setClickable(true);
				break;
			case 2:
				comment_add_picture_3.setImageBitmap(photo);
				comment_add_picture_4.setClickable(true);
				break;
			case 3:
				comment_add_picture_4.setImageBitmap(photo);
				comment_add_picture_5.setClickable(true);
				break;
			case 4:
				comment_add_picture_5.setImageBitmap(photo);
				break;
			default:
				break;
			}
			
			// Every slot records the same path, because every crop is saved over that one file.
			upload.set(flag, PhotoPopuWindow.upload_image_url);
			saveMyBitmap(photo);
			
		}
	}
	/**
	 * Writes the bitmap as a lossless PNG over the shared upload path, then shows the progress
	 * dialog and starts the upload on a new thread. If writing throws, the trace is printed and
	 * neither the dialog nor the upload starts.
	 */
	private void saveMyBitmap(Bitmap mBitmap) {
		// 图片的名字
		File f = new File(PhotoPopuWindow.upload_image_url);

		// A failure here is ignored; the FileOutputStream below creates the file itself or throws.
		try {
			f.createNewFile();
		} catch (Exception e) {
		}
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// Sent before the thread starts, so message -1 is queued ahead of the thread's 0 and
			// the dialog exists by the time it is cancelled.
			handler.sendEmptyMessage(-1);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					postImage(PhotoPopuWindow.upload_image_url);
				}
			}).start();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Routes messages on the main looper, since the handler is created with the activity: 0
	 * cancels the upload dialog, -1 creates and shows it, and 1 shows msg.obj as a toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what==0){
				dialog.cancel();
			}else if(-1==msg.what){
                dialog=createLoadingDialog(BuyPublishActivity.this,"正在上传中...");
                dialog.show();
			}else if(1==msg.what){
				showToast(BuyPublishActivity.this, msg.obj+"");
			}
		};
	};
	
	/**
	 * Sends the listing as an add_need action with the form fields, the first big image as
	 * focus_photo and the joined pairs as hide_photo_name. On a success status it returns code to
	 * the caller with RESULT_FIRST_USER and finishes.
	 */
	private void post(String image) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("action", "add_need");
		params.put("pro_name", buy_name.getText().toString().trim());
		params.put("b_kind", code);
		params.put("content", buy_detail.getText().toString().trim());
		// Exactly one of province or city is sent: the nationwide choice goes as province,
		// anything else as city.
		if(buy_area.getText().toString().trim().equals("全国")){
			params.put("province", "全国");
		}else{
			params.put("city", buy_area.getText().toString().trim());
		}
		params.put("mobile",buy_phone.getText().toString().trim());
		params.put("focus_photo", bigList.get(0));
		// userid falls back to an empty string when none is stored.
		params.put("userid", preferences.getString("userid",""));
		params.put("hide_photo_name", image);
		params.put("sl_price", buy_price.getText().toString().trim());
		System.out.println(params.getParamString());
		finalHttp.post("http://market-host.example/Interface/AjaxInterface.aspx", params,new AjaxCallBack<Object>() {
			// Dialog for this request only, separate from the activity's upload dialog field of
			// the same name.
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(BuyPublishActivity.this, getString(R.string.loading));
				dialog.show();
			}
			
			@Override
		    public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				try {
					
					// The body must be a JSON object with status and content keys; if it is not,
					// the parse throws and the request-failed toast is shown.
					if(new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString().equals("success")){
						Intent intent = new Intent();
			            intent.putExtra("code", code);
			            //设置返回码和返回携带的数据
			            BuyPublishActivity.this.setResult(RESULT_FIRST_USER, intent);
			            finish(); 	
					}
					// Also reached after a success, so the server's content text is shown while
					// the activity finishes.
					String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content").getAsString();
					showToast(BuyPublishActivity.this, content);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(BuyPublishActivity.this, "请求失败");
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BuyPublishActivity.this, "请检查网络");
			}
			
		});
	}
	
	/**
	 * Fetches the city tables, puts a nationwide entry with id -1 in front of the first table and
	 * opens CityActivity with request code 0, passing both lists and flag set to true. An empty
	 * body shows an error toast instead.
	 */
	private void getData(){
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		finalHttp.get("http://market-host.example/Interface/GetClass.aspx?type=city", new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = BaseActivity.createLoadingDialog(BuyPublishActivity.this, "加载中..");
				dialog.show();
			}
			@Override
		    public void onSuccess(Object t) {
				super.onSuccess(t);
				
				if(!t.toString().equals("")){
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
					// Table and Table1 under Tables are each mapped to a City list through Gson.
					JsonArray jsonarray1 = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table").getAsJsonArray();
					JsonArray jsonarray2 = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables").getAsJsonObject().get("Table1").getAsJsonArray();
					List<City> citys1 = gson.fromJson(jsonarray1.toString(), new TypeToken<List<City>>() { }.getType());
					List<City> citys2 = gson.fromJson(jsonarray2.toString(), new TypeToken<List<City>>() { }.getType());
					Bundle bundle = new Bundle();
					List<City> citys3 = new ArrayList<City>();
					// Synthetic first entry so the picker offers the nationwide option that post()
					// sends as province.
					City city = new City();
					city.setCounty("全国");
					city.setId("-1");
					city.setIsOpen("1");
					citys3.add(city);
					citys3.addAll(citys1);
					bundle.putSerializable("city1",(Serializable) citys3);
					bundle.putSerializable("city2",(Serializable) citys2);
					bundle.putBoolean("flag", true);
					openActivityForResult(CityActivity.class, 0, bundle);
					dialog.dismiss();
				}else{
					dialog.dismiss();
					showToast(BuyPublishActivity.this, "请求API失败");
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(BuyPublishActivity.this, "加载数据失败");
			}
			
		});
	}
	
	
	
	
	/**
	 * Runs on a worker thread and sends the saved PNG as a multipart Filedata part. On HTTP 200
	 * with a success status, it appends the returned bigimg and smallimg to the lists on the UI
	 * thread. Every outcome sends 0 to close the dialog, and failures also send 1 with a message.
	 */
	private void postImage(String upload_image_url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Filedata", upload_image_url));
		System.out.println("------开始调用HTTP，上传数据啦-------");
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://market-host.example/Interface/upload.aspx");
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (int index = 0; index < params.size(); index++) {
				// The list holds only Filedata, so it is always sent as an image/png file part.
				if (params.get(index).getName().contains("Filedata")) {
					// 通过FileBody上传文件
					System.out.println("post -文件");
					entity.addPart(params.get(index).getName(), new FileBody(new File(params.get(index).getValue()), "image/png"));
				} else {
					System.out.println("post - 参数");
					System.out.println("输出数据的值" + params.get(index).getName());
					entity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(),Charset.forName("UTF-8")));
				}
			}
			System.out.println("post - done   " + entity);
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			int responsecode = response.getStatusLine().getStatusCode();
			// Closes the dialog as soon as a response arrives, before the status is checked.
			handler.sendEmptyMessage(0);
			if (responsecode == 200) {
				String result = EntityUtils.toString(response.getEntity());
				if(new JsonParser().parse(result).getAsJsonObject().get("status").getAsString().equals("success")){
					final String bigimg = new JsonParser().parse(result).getAsJsonObject().get("bigimg").getAsString();
					final String smallimg = new JsonParser().parse(result).getAsJsonObject().get("smallimg").getAsString();
					// Both lists are appended in one UI-thread task, where clickEvent also reads
					// them, so a publish never sees a half-added pair.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bigList.add(bigimg);
							smallList.add(smallimg);
						}
					});
				} else {
					handler.obtainMessage(1, "上传失败").sendToTarget();
				}
			} else {
				handler.obtainMessage(1, "上传失败").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog is closed here too, because the exception may come before the 0 above was
			// sent.
			handler.sendEmptyMessage(0);
			Message message = new Message();
			message.obj = "上传失败，请检查网络!";
			message.what = 1;
			handler.sendMessage(message);
		} finally {
			// A new DefaultHttpClient is made per upload, so its connections are released here
			// whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
