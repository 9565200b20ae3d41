/*
 * Shows one shop's contact details and product list, both passed in through the launching intent's
 * extras under "shop" and "product", and turns taps on those details into actions. onCreate fills
 * the views once. clickEvent then dispatches on the tapped view's id to confirm dialogs for
 * calling or navigating, and to chat, share, collect and leave-a-message actions. Tapping a
 * product row fetches that product's detail in getProduct and forwards it to
 * ProductDetailActivity, while collect posts a favourite request. Both requests show a loading
 * dialog from onStart until success or failure. All handlers share the shop field and the "user"
 * preferences.
 */
package com.bradano.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.MessageAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Chat;
import com.bradano.entity.Product;
import com.bradano.entity.Shop;
import com.bradano.shunde.R;
import com.bradano.utils.Constants;
import com.bradano.widget.MyDialog;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The ViewInject fields are used right after setContentView in onCreate, so they must already be
 * bound to the layout by then. Their click and itemClick attributes name the handlers clickEvent
 * and listItemClick.
 */
public class ShopMessageActivity extends BaseActivity {
    /**
     * Stays null until onCreate reads the "shop" extra. The click handlers dereference it without
     * checking.
     */
    Shop shop = null;
    @ViewInject(id = R.id.shop_message_listview, itemClick = "listItemClick")
    ListView shop_message_listview;
    MessageAdapter mAdapter;
    @ViewInject(id = R.id.topText)
    TextView topText;
    @ViewInject(click = "clickEvent", id = R.id.right)
    TextView right;
    @ViewInject(click = "clickEvent", id = R.id.shopadd)
    TextView shopadd;
    @ViewInject(click = "clickEvent", id = R.id.shopphone)
    TextView shopphone;
    @ViewInject(click = "clickEvent", id = R.id.shop_collect)
    TextView shop_collect;
    @ViewInject(id = R.id.message_pic)
    ImageView message_pic;
    @ViewInject(id = R.id.shopfax)
    TextView shopfax;
    @ViewInject(click = "clickEvent", id = R.id.factoryadd)
    TextView factoryadd;
    @ViewInject(click = "clickEvent", id = R.id.factoryphone)
    TextView factoryphone;
    @ViewInject(id = R.id.factoryfax)
    TextView factoryfax;
    @ViewInject(id = R.id.site)
    TextView site;
    @ViewInject(id = R.id.qq)
    TextView qq;
    @ViewInject(id = R.id.shop_message_name)
    TextView shop_message_name;
    @ViewInject(click = "clickEvent", id = R.id.back)
    TextView back;
    @ViewInject(click = "clickEvent", id = R.id.shop_chat)
    TextView shop_chat;
    SharedPreferences preferences;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Replaced by the list from the extras in onCreate. listItemClick indexes it by row position,
     * so it must be the same list the adapter displays.
     */
    List<Product> products = new ArrayList<Product>();
    @ViewInject(id = R.id.shopfax_view)
    View shopfax_view;
    @ViewInject(id = R.id.site_view)
    View site_view;
    @ViewInject(id = R.id.factoryadd_view)
    View factoryadd_view;
    @ViewInject(id = R.id.factoryphone_view)
    View factoryphone_view;
    @ViewInject(id = R.id.factoryfax_view)
    View factoryfax_view;
    @ViewInject(id = R.id.qq_view)
    View qq_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_messgae);
        topText.setText("商家信息");
        right.setText("分享");
        // Holds the "token", "userid" and "type" strings read by the handlers. A missing key reads
        // as the empty string, which the handlers treat as not logged in.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Images are cached in memory and on disk, rotated according to their EXIF data, and
        // decoded as 32-bit bitmaps.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            shop = (Shop) bundle.getSerializable("shop");
            // Unchecked cast of the extra. The adapter is attached only when the list has at least
            // one item, so an empty list leaves the ListView with no adapter.
            products = (List<Product>) bundle.getSerializable("product");
            if (products.size() > 0) {
                mAdapter = new MessageAdapter(this, products, 0);
                shop_message_listview.setAdapter(mAdapter);
            }
        }
        if (shop != null) {
            // The picture URL is the upload directory plus the shop's picture name. ImageLoader
            // fetches it asynchronously with the cached options above.
            imageLoader.displayImage("http://shop-server.example/upload/" + shop.getShoppic(), message_pic, options);
            shopadd.setText(shop.getShopadd());
            shopphone.setText(shop.getShopphone());
            // Each optional field below shows the placeholder "暂无" when its stored value is the
            // empty string. The shop phone gets no placeholder, so an empty phone leaves its view
            // blank.
            if (!shop.getShopfax().equals("")) {
                shopfax.setText(shop.getShopfax());
            } else {
                shopfax.setText("暂无");
            }
            if (!shop.getFactoryadd().equals("")) {
                factoryadd.setText(shop.getFactoryadd());
            } else {
                factoryadd.setText("暂无");
            }
            if (!shop.getFactoryphone().equals("")) {
                factoryphone.setText(shop.getFactoryphone());
            } else {
                factoryphone.setText("暂无");
            }
            if (!shop.getFactoryfax().equals("")) {
                factoryfax.setText(shop.getFactoryfax());
            } else {
                factoryfax.setText("暂无");
            }
            if (!shop.getSite().equals("")) {
                site.setText(shop.getSite());
            } else {
                site.setText("暂无");
            }
            if (!shop.getQq().equals("")) {
                qq.setText(shop.getQq());
            } else {
                qq.setText("暂无");
            }
            shop_message_name.setText(shop.getP_name());
        }

        // The collect button is hidden only when the stored type is exactly "01". It is shown
        // otherwise, including when no type is stored.
        if (preferences.getString("type", "").equals("01")) {
            shop_collect.setVisibility(View.GONE);
        } else {
            shop_collect.setVisibility(View.VISIBLE);
        }
        mRouteCalculatorProgressDialog = new ProgressDialog(this);
        mRouteCalculatorProgressDialog.setCancelable(true);
    }

    /**
     * The row position indexes straight into products, and that product's id drives the detail
     * request.
     */
    public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3) {
        getProduct(products.get(position).getId());

    }

    private ProgressDialog mRouteCalculatorProgressDialog = null;

    /**
     * Every confirm case follows the same order: build a MyDialog, show it, then attach listeners
     * to its positive and negative buttons. The negative button only dismisses the dialog.
     */
    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.shopphone:
                final MyDialog dialog3 = new MyDialog(this, "提示", "是否拨打该商家电话");
                dialog3.show();
                dialog3.positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                        // Checks the displayed text, which for the shop phone is never the
                        // placeholder. An empty phone therefore dials nothing. ACTION_CALL places
                        // the call directly instead of opening the dialer.
                        if (!shopphone.getText().toString().equals("")) {
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + shopphone.getText().toString()));
                            // 启动
                            startActivity(phoneIntent);
                        }
                    }
                });

                dialog3.negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                    }
                });
                break;
            case R.id.shopadd:
                final MyDialog dialog = new MyDialog(this, "提示", "是否导航");
                dialog.show();
                dialog.positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Navigation runs only when getLocation() returns true. The start point
                        // comes from Constants.longitude and Constants.latitude. If either shop
                        // coordinate string is empty, nothing happens and no message is shown.
                        if (getLocation() == true) {
                            if (!shop.getShopla().equals("") && !shop.getShoplo().equals("")) {
                                // Longitude is passed before latitude. This matches the end point,
                                // which is built from getShoplo then getShopla; both points use
                                // BD09_MC coordinates.
                                BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude, Constants.latitude, "起点",
                                        BNaviPoint.CoordinateType.BD09_MC);
                                BNaviPoint mEndPoint = new BNaviPoint(Double.parseDouble(shop.getShoplo()),
                                        Double.parseDouble(shop.getShopla()), "终点",
                                        BNaviPoint.CoordinateType.BD09_MC);
                                launchNavigator(ShopMessageActivity.this, mStartPoint, mEndPoint);
                            }
                        } else {
                            showToast(ShopMessageActivity.this, "定位失败，请检查GPS开关");
                        }

                    }
                });
                dialog.negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.factoryadd:
                final MyDialog dialog2 = new MyDialog(this, "提示", "是否导航");
                dialog2.show();
                dialog2.positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        // Same flow as the shop address, but with the factory coordinates and a
                        // different failure message.
                        if (getLocation() == true) {
                            if (!shop.getFactoryla().equals("") && !shop.getFactorylo().equals("")) {
                                BNaviPoint mStartPoint = new BNaviPoint(Constants.longitude, Constants.latitude, "起点",
                                        BNaviPoint.CoordinateType.BD09_MC);
                                BNaviPoint mEndPoint = new BNaviPoint(Double.parseDouble(shop.getFactorylo()),
                                        Double.parseDouble(shop.getFactoryla()), "终点",
                                        BNaviPoint.CoordinateType.BD09_MC);
                                launchNavigator(ShopMessageActivity.this, mStartPoint, mEndPoint);
                            }
                        } else {
                            showToast(ShopMessageActivity.this, "定位失败,请检查网络");
                        }
                    }
                });
                dialog2.negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });
                break;
            case R.id.factoryphone:
                final MyDialog dialog4 = new MyDialog(this, "提示", "是否拨打该商家电话");
                dialog4.show();
                dialog4.positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog4.dismiss();
                        // Tests the stored factory phone rather than the view, because the view
                        // may hold the "暂无" placeholder. When the stored value is non-empty, the
                        // view text equals it, so the number dialled is the real one.
                        if (!shop.getFactoryphone().equals("")) {
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + factoryphone.getText().toString()));
                            // 启动
                            startActivity(phoneIntent);
                        }
                    }
                });

                dialog4.negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog4.dismiss();

                    }
                });
                break;
            case R.id.shop_chat:
                // Without a token, the login screen opens and the break skips the chat. With a
                // token, initIM runs first, and the chat still requires a non-empty userid.
                if (!preferences.getString("token", "").equals("")) {
                    initIM(preferences);
                } else {
                    openActivity(LoginActivity.class);
                    break;
                }
                if (!preferences.getString("userid", "").equals("")) {
                    // Posted to the main looper so the chat opens after the current click
                    // finishes. The shop id is the conversation target and the shop name is its
                    // title.
                    new Handler().post(new Runnable() {
                        public void run() {
                            RongIM.getInstance().startPrivateChat(ShopMessageActivity.this, shop.getShopid(),
                                    shop.getP_name());
                        }
                    });
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.right:
                // The share popup carries the shop name as its title, the address and phone as its
                // text, and a fixed app download link. It is centred over the R.id.shop_main view.
                SharePopuWindow menu2 = new SharePopuWindow(this, shop.getP_name(), "商家地址：" + shop.getShopadd()
                        + "       " + "电话：" + shop.getShopphone(),
                        "http://share.example/app_download.html?from=singlemessage&isappinstalled=0");

                menu2.showAtLocation((View) findViewById(R.id.shop_main), Gravity.CENTER, 0, 0);
                break;
            case R.id.shop_collect:
                if (!preferences.getString("userid", "").equals("")) {
                    collect();
                } else {
                    showToast(this, "登录后收藏商品，下载手机客户端同步导航到实体店铺");
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.see_words:
                // Requires a logged-in user. SeeWrodsActivity receives the shop id and the label
                // "对商家留言" under "type".
                if (!preferences.getString("userid", "").equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "对商家留言");
                    bundle.putString("shopID", shop.getShopid());
                    openActivity(SeeWrodsActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * Sends a GET with action "add_fav", the stored userid, the shop id as favid and type "sj",
     * with a five-second timeout. The server's "content" message is shown whether or not the
     * "status" is "success".
     */
    private void collect() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("action", "add_fav");
        params.put("userid", preferences.getString("userid", ""));
        params.put("favid", shop.getShopid());
        params.put("type", "sj");
        finalHttp.get("http://shop-server.example/Interface/AjaxMember.aspx", params, new AjaxCallBack<Object>() {
            // Created in onStart and dismissed in onSuccess or onFailure, so those callbacks rely
            // on onStart having run first.
            Dialog dialog = null;

            @Override
            public void onStart() {
                super.onStart();
                dialog = createLoadingDialog(ShopMessageActivity.this, "提交中...");
                dialog.show();

            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dialog.dismiss();
                // An empty body dismisses the dialog and shows nothing. A body that is not JSON,
                // or lacks either key, ends in the "请求失败" toast from the catch block.
                if (!t.toString().equals("")) {
                    try {
                        String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status")
                                .getAsString();
                        String content = new JsonParser().parse(t.toString()).getAsJsonObject().get("content")
                                .getAsString();
                        if (status.equals("success")) {
                            showToast(ShopMessageActivity.this, content);
                        } else {
                            showToast(ShopMessageActivity.this, content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(ShopMessageActivity.this, "请求失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                showToast(ShopMessageActivity.this, "加载数据失败");

            }
        });

    }

    // 获取产品明细
    private void getProduct(String id) {
        // The response is expected to hold Tables.Table, whose first element is the product
        // object, and Tables.Table1, the attribute array. A missing table or an empty Table
        // throws, and the catch reports "加载数据失败".
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5 * 1000);
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        finalHttp.get("http://shop-server.example/Interface/GetShop.aspx", params, new AjaxCallBack<Object>() {
            Dialog dialog = null;

            @Override
            public void onStart() {
                super.onStart();
                dialog = createLoadingDialog(ShopMessageActivity.this, "加载中....");
                dialog.show();

            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dialog.dismiss();
                if (!t.toString().equals("")) {
                    try {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
                        JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables")
                                .getAsJsonObject().get("Table").getAsJsonArray().get(0).getAsJsonObject();
                        JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("Tables")
                                .getAsJsonObject().get("Table1").getAsJsonArray();
                        // This local shop shadows the field, so the displayed shop is unchanged.
                        // The parsed object is parsed as a Shop but passed on under the "product"
                        // key.
                        Shop shop = gson.fromJson(jsonObject.toString(),
                                new TypeToken<Shop>() {
                                }.getType());
                        List<Attrs> attrs = gson.fromJson(jsonArray.toString(), new TypeToken<List<Attrs>>() {
                        }.getType());
                        if (shop != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("product", shop);
                            // Gson builds an ArrayList for a List type, which is what makes this
                            // cast to Serializable succeed. The "flag" extra is the string
                            // "false", not a boolean.
                            bundle.putSerializable("attrs", (Serializable) attrs);
                            bundle.putString("flag", "false");
                            openActivity(ProductDetailActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(ShopMessageActivity.this, "加载数据失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                showToast(ShopMessageActivity.this, "请检查网络");

            }
        });
    }

    /**
     * 获取好友列表
     */
    private void getFriends() {
        // Expects a JSON object whose "result" array maps to Chat items. Only a non-empty list
        // initialises IM, registers the friends and opens the conversation list. An empty list or
        // a parse error leaves the screen as it was, with errors only printed.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get("http://shop-server.example/interface/AjaxChat.aspx", new AjaxCallBack<Object>() {
            Dialog dialog = null;

            @Override
            public void onStart() {
                super.onStart();
                dialog = createLoadingDialog(ShopMessageActivity.this, getString(R.string.loading));
                dialog.show();

            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dialog.dismiss();
                System.out.println(t.toString());
                if (!t.toString().equals("")) {
                    try {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
                        JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("result")
                                .getAsJsonArray();
                        List<Chat> chats = gson.fromJson(jsonArray.toString(), new TypeToken<List<Chat>>() {
                        }.getType());
                        if (chats.size() > 0) {
                            initIM(preferences);
                            initFriends(chats);
                            new Handler().post(new Runnable() {
                                public void run() {
                                    RongIM.getInstance().startConversationList(ShopMessageActivity.this);
                                }
                            });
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
                showToast(ShopMessageActivity.this, "请检查网络");
            }
        });
    }
}
