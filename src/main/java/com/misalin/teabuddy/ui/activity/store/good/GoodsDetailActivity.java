/*
 * Shows one store product and lets the user pick a spec, add it to the cart or buy it at once. The
 * goods id comes from the launching intent; initData then fires four independent requests to the
 * shop endpoint: detail, coupons, default address and the first comment. Each response callback
 * parses the result, writes any field it sets, and posts view changes through runOnUiThread.
 * selectedGoodColor is shared state: it is set to the first spec when the detail arrives, replaced
 * by the spec popup, and read by the price display, order building and the add-to-cart request.
 * Buttons open the spec popup in one of three modes, the coupon popup, the cart, customer service
 * or the full comment list.
 */
package com.misalin.teabuddy.ui.activity.store.good;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.GoodsColor;
import com.misalin.teabuddy.object.store.GoodsDetailObj;
import com.misalin.teabuddy.object.store.OrderGoods;
import com.misalin.teabuddy.object.store.ShoppingCoupon;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.misalin.teabuddy.ui.activity.KefuActivity;
import com.misalin.teabuddy.ui.activity.store.CouponListPop;
import com.misalin.teabuddy.ui.activity.store.SelectColorPop;
import com.misalin.teabuddy.ui.activity.store.comment.GoodsCommentItem;
import com.misalin.teabuddy.ui.activity.store.comment.GoodsCommentsActivity;
import com.misalin.teabuddy.ui.activity.store.order.SubmitOrderActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.adapter.store.CouponAdapter;
import com.misalin.teabuddy.ui.adapter.store.GoodColorAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.ImageLoader;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends MyActivity implements OnItemClickListener {

    @BindView(R.id.banner)
    BGABanner banner;
    @BindView(R.id.recyclerView_color)
    RecyclerView recyclerView_color;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.layout_select_coupon)
    View layout_select_coupon;
    @BindView(R.id.recyclerView_coupon)
    RecyclerView recyclerView_coupon;
    @BindView(R.id.layout_vip_price)
    View layout_vip_price;
    @BindView(R.id.iv_comment_head)
    ImageView iv_comment_head;
    /**
     * Banner image URLs taken from the detail response, typed as Object because the image viewer
     * takes a List<Object>; null until the detail arrives, which disables banner clicks.
     */
    List<Object> picList;


    /**
     * Read from the "Extra_GoodsId" intent extra; when null, the detail and coupon requests are
     * skipped.
     */
    String goods_id;
    GoodColorAdapter goodColorAdapter;
    CouponAdapter couponAdapter;
    /**
     * Null until a response with rcode 1 is parsed; the comment click checks it, but the spec
     * popup and buyNow use it as given.
     */
    GoodsDetailObj goodsDetailObj;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;
    @BindView(R.id.tv_spec)
    TextView tv_spec;
    @BindView(R.id.tv_comment_count)
    TextView tv_comment_count;
    @BindView(R.id.tv_comment_content)
    TextView tv_comment_content;
    @BindView(R.id.tv_comment_time)
    TextView tv_comment_time;
    @BindView(R.id.tv_comment_nickname)
    TextView tv_comment_nickname;
    @BindView(R.id.tv_huabei)
    TextView tv_huabei;
    @BindView(R.id.tv_sales)
    TextView tv_sales;
    @BindView(R.id.tv_no_comment)
    TextView tv_no_comment;

    /**
     * Current spec: first spec of the detail by default, then whatever the spec popup reports
     * through changedSelect.
     */
    GoodsColor selectedGoodColor;
    /**
     * Filled from the default-address response on the callback thread; left unchanged when the
     * response has no "info" object.
     */
    AddressInfo addressInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_detail;
    }

    @Override
    protected void initView() {
        // The intent extra is read here, so the requests started in initData can use goods_id.
        setStatusBarColor(R.color.eaeaea, true);
        goods_id = getIntent().getStringExtra("Extra_GoodsId");
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String url, int position) {
                // Glide center-crops the bitmap, and the scale type set next controls how the view
                // draws that result.
                Glide.with(GoodsDetailActivity.this).load(url).apply(RequestOptions.centerCropTransform()).into(itemView);
                itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        });

        recyclerView_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        goodColorAdapter = new GoodColorAdapter();
        recyclerView_color.setAdapter(goodColorAdapter);
        // The same listener (this activity) is set on both adapters below; onItemClick tells them
        // apart by identity.
        goodColorAdapter.setRecyclerView(recyclerView_color);
        // Transparent divider, so the 14 dp acts only as horizontal spacing between spec items.
        recyclerView_color.addItemDecoration(CustomDividerItemDecoration.createHorizontal(GoodsDetailActivity.this, Color.TRANSPARENT, MyUtils.dpToPx(GoodsDetailActivity.this, 14)));
        goodColorAdapter.setOnItemClickListener(this);

        recyclerView_coupon.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        couponAdapter = new CouponAdapter();
        recyclerView_coupon.setAdapter(couponAdapter);
        couponAdapter.setRecyclerView(recyclerView_coupon);
        couponAdapter.setOnItemClickListener(this);

        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                // Tapping before the detail response arrives does nothing, since there are no URLs
                // to show.
                if (picList == null) {
                    return;
                }
                // Opens a full-screen viewer at the tapped index with no source view; the empty
                // listener means nothing is updated when the user swipes to another image.
                new XPopup.Builder(getActivity())
                        .asImageViewer(null, position, picList, new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {

                            }
                        }, new ImageLoader())
                        .show();
            }
        });

        // Placeholder values shown until updateDetailUI fills the real ones; the coupon panel
        // stays hidden unless a non-empty coupon list arrives.
        resetUI();
    }

    private void resetUI() {
        layout_select_coupon.setVisibility(View.GONE);
        tv_title.setText("");
        tv_price.setText("0");
        layout_vip_price.setVisibility(View.GONE);
        tv_sales.setText("0");
        tv_spec.setText("");
        tv_comment_count.setText("0");
    }

    @Override
    protected void initData() {
        // The four requests run independently, so their responses can arrive in any order; each
        // one only touches its own views.
        getGoodsDetail();
        getCouponList();
        getDefaultAddress();
        getComment();


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript and DOM storage are on for the product description HTML, while file access,
        // zoom controls and wide viewport are off.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        //------------------启用数据库
        webSettings.setDatabaseEnabled(true);
        // The database directory is private to the app, created by getDir if absent.
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The description is never served from the WebView cache, so each visit fetches its
            // resources again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically on KitKat and later, and are held back on older versions.
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式


    }


    @Override
    @OnClick({R.id.btn_add_cart, R.id.layout_comment, R.id.btn_select_coupon, R.id.layout_cart, R.id.btn_kefu, R.id.btn_buy, R.id.layout_select_color})
    public void onClick(View view) {
        // colorPopType is set before showColorPop because the popup takes it once, when it is
        // constructed.
        int id = view.getId();
        switch (id){
            case R.id.layout_select_color:  //颜色选择
                colorPopType = 1;
                showColorPop();
                break;
            case R.id.btn_buy:  //立即购买
                colorPopType = 3;
                showColorPop();
                break;
            case R.id.btn_kefu: //客服
                 startActivity(KefuActivity.class);
                break;
            case R.id.layout_cart: //购物车
                startActivity(ShoppingCartActivity.class);
                break;
            case R.id.btn_select_coupon:    //优惠券
                showCouponPop();
                break;
            case R.id.layout_comment:   //查看评论
                // Only opens the comment list once the detail is loaded and reports at least one
                // comment; the id passed is the one from the response, not the intent extra.
                if (goodsDetailObj != null && goodsDetailObj.goods_info.comment_count > 0) {
                    Intent intent = new Intent(getActivity(), GoodsCommentsActivity.class);
                    intent.putExtra("Extra_GoodsId", goodsDetailObj.goods_info.goods_id);
                    startActivity(intent);
                }
                break;
            case R.id.btn_add_cart: //加入购物车
                colorPopType = 2;
                showColorPop();
                break;
        }
    }

    /**
     * Logs in to the chat client with the given account; on success it builds a visitor profile
     * from the saved phone number and user name and opens the chat screen with title and service
     * group set. Errors and progress reports are ignored.
     */
    private void loginHuanXin(String account, String password) {
        ChatClient.getInstance().login(account, password,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        ViseLog.e("环信帐号登陆成功");
                        VisitorInfo visitorInfo = new VisitorInfo()
                                .phone(MySharedPreferences.getInstance(getActivity()).getUserPhonenum())
                                .nickName(MySharedPreferences.getInstance(getActivity()).getuserName());

                        Intent intent = new IntentBuilder(getActivity())
                                .setVisitorInfo(visitorInfo)
                                .setTitleName("客服")
                                .setServiceIMNumber("chami") //设置要进入的技能组. 组名或组id
                                .build();
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int code, String error) {
                    }

                    @Override
                    public void onProgress(int progress, String status) {}
                });
    }

    private void showCouponPop() {
        // The popup gets the coupon adapter's current list, which is empty if the coupon response
        // has not arrived or had no coupons.
        new XPopup.Builder(this)
                .asCustom(new CouponListPop(this, couponAdapter.getData()))
                .show();
    }

    int colorPopType;//1，颜色选择  2，加入购物车 3。立即购买
    /**
     * Builds a new popup on every call, seeded with the loaded detail, the current spec and the
     * mode in colorPopType; its listener routes back into this activity.
     */
    private void showColorPop() {
        new XPopup.Builder(this)
                .asCustom(new SelectColorPop(this, goodsDetailObj, selectedGoodColor, colorPopType).setListener(new SelectColorPop.Listener() {
                    @Override
                    public void buyNow(int goodsNum) {
                        // Buy now makes a one-item order from the current spec and the chosen
                        // quantity, then hands it to the order screen without touching the cart.
                        OrderGoods orderGoods = new OrderGoods();
                        orderGoods.goods_id = goods_id;
                        orderGoods.goodsColor = selectedGoodColor;
                        orderGoods.num = goodsNum;
                        orderGoods.title = goodsDetailObj.goods_info.title;

                        StoreOrder storeOrder = new StoreOrder();
                        storeOrder.goodsDetailObj = goodsDetailObj;
                        storeOrder.orderGoods = new ArrayList<>();
                        storeOrder.orderGoods.add(orderGoods);
                        Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
                        // Detail type 2 marks the order as special for the order screen; any other
                        // type sends false.
                        intent.putExtra("Extra_SpecialOrder", goodsDetailObj.goods_info.type == 2);
                        // Passed under the class's simple name as the key, so StoreOrder must be
                        // Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra(StoreOrder.class.getSimpleName(), storeOrder);
                        startActivity(intent);
                    }

                    @Override
                    public void addCart(int number) {
                        addToCart(number);
                    }

                    @Override
                    public void changedSelect(GoodsColor selectedGoodColor) {
                        // Keeps the activity's spec in step with the popup so the spec label,
                        // price and later cart requests use it.
                        GoodsDetailActivity.this.selectedGoodColor = selectedGoodColor;
                        tv_spec.setText("已选 " + selectedGoodColor.name);
                        updatePriceUI();
                    }
                }))
                .show();
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Only spec taps react; coupon taps arrive here too and are ignored. The popup reuses
        // whatever colorPopType holds, the value from the last button press, or 0 if none was
        // pressed.
        if (adapter == goodColorAdapter) {
            showColorPop();
        }
    }

    private void getGoodsDetail() {
        if (goods_id == null) {
            return;
        }
        // Derives the shop endpoint from the configured server URL: a path ending in server.php or
        // server2.php becomes one ending in shop.php, and any other URL is used unchanged.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_goods_info");
        params.put("goods_id", goods_id);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // rcode 1 is the only success case; a missing rcode reads as 0 and is
                        // treated as failure.
                        int rcode = jsonObject.optInt("rcode");
                        if (rcode == 1) {
                            // The whole response body is mapped onto GoodsDetailObj, not a nested
                            // data field.
                            GoodsDetailObj obj = GsonUtils.fromJson(result, new TypeToken<GoodsDetailObj>() {
                            }.getType());
                            if (obj != null) {
                                // Assigned on the callback thread before the UI update is posted,
                                // so updateDetailUI reads the new object.
                                goodsDetailObj = obj;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDetailUI();
                                    }
                                });
                            }

                        } else {    //请求失败

                            // Failure branches post empty runnables, so a failed response leaves
                            // the placeholders from resetUI in place.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    }
                }
            }


            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }


    private void getCouponList() {
        if (goods_id == null) {
            return;
        }
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_goods_coupon_list");
        params.put("goods_id", goods_id);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    // Parsed with Gson straight into the list wrapper; a body that is not valid
                    // JSON for it is not caught here.
                    BaseListJson<ShoppingCoupon> listJson = GsonUtils.fromJson(result, new TypeToken<BaseListJson<ShoppingCoupon>>() {
                    }.getType());

                    if (listJson != null) {
                        if (listJson.rcode == 1) {
                            if (listJson.data != null && listJson.data.size() > 0) {

                                for (ShoppingCoupon coupon : listJson.data) {
                                    // Coupons the server flags with is_can_use == 1 are marked as
                                    // received, which the adapter and coupon popup can read.
                                    if (coupon.is_can_use == 1) {
                                        coupon.setReceived(true);
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The coupon panel is shown only when the list is
                                        // non-empty, so an empty or failed response keeps it
                                        // hidden.
                                        layout_select_coupon.setVisibility(View.VISIBLE);
                                        couponAdapter.setList(listJson.data);
                                    }
                                });

                            }
                        }
                    }
                }
            }


            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    /**
     * Fills every product view from goodsDetailObj; it runs on the UI thread, posted from the
     * detail callback.
     */
    private void updateDetailUI() {

        if (goodsDetailObj == null) {
            return;
        }

        tv_comment_count.setText("" + goodsDetailObj.goods_info.comment_count);


        if (goodsDetailObj.goods_info.content != null) {
            // A null base URL makes the WebView resolve relative links against about:blank, so
            // only absolute URLs in the description load.
            webView.loadDataWithBaseURL(null, goodsDetailObj.goods_info.content, "text/html", "utf-8", null);
        }

        tv_title.setText(goodsDetailObj.goods_info.title);
        tv_sales.setText("" + goodsDetailObj.goods_info.sales);
        if (goodsDetailObj.goods_info.is_huabei == 1) {
            tv_huabei.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // between products.
            tv_huabei.setVisibility(View.INVISIBLE);
        }


        if (goodsDetailObj.images != null) {
            picList = new ArrayList<>();
            for (int i = 0 ; i < goodsDetailObj.images.size(); i++) {
                picList.add(goodsDetailObj.images.get(i).url);
            }

            banner.setData(picList, null);
            // With a single image the banner stops auto-play, since there is nothing to rotate to.
            if (picList.size() == 1) {
                banner.stopAutoPlay();
            }
        }
        // The server's spec name is shown first and is replaced by "已选 <first spec>" when any
        // specs exist.
        tv_spec.setText(goodsDetailObj.goods_info.spec_name);
        if (goodsDetailObj.specs != null && goodsDetailObj.specs.size() > 0) {
            selectedGoodColor = goodsDetailObj.specs.get(0);
            tv_spec.setText("已选 " + selectedGoodColor.name);
            // The price is only updated when a spec exists, because updatePriceUI reads
            // selectedGoodColor; with no specs the price stays "0".
            updatePriceUI();
        }

        // The spec strip gets the raw list, which may be null or empty.
        goodColorAdapter.setList(goodsDetailObj.specs);
    }

    /**
     * Precondition: selectedGoodColor is not null. Example: sell 99.0 and member 89.0 show "99.00"
     * with a VIP row of "89.00"; equal prices hide the VIP row.
     */
    private void updatePriceUI() {
        tv_price.setText(String.format("%.2f", selectedGoodColor.sell_price));

        // Exact equality decides whether the member price row appears at all.
        if (selectedGoodColor.sell_price == selectedGoodColor.member_price) {
            layout_vip_price.setVisibility(View.GONE);
        } else {
            layout_vip_price.setVisibility(View.VISIBLE);
            tv_vip_price.setText(String.format("%.2f", selectedGoodColor.member_price));
        }
    }


    private void getDefaultAddress() {
        // No goods id is sent; the default address belongs to the user, not the product.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_default_address");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject infoJson = jsonObject.optJSONObject("info");
                        if (infoJson != null) {
                            AddressInfo info = new AddressInfo();
                            // optString gives an empty string for any missing key, so a partial
                            // "info" object still builds an AddressInfo.
                            info.id = infoJson.optString("id");
                            info.name = infoJson.optString("name");
                            info.mobile = infoJson.optString("mobile");
                            info.merger_name = infoJson.optString("merger_name");
                            info.address = infoJson.optString("address");
                            info.tag = infoJson.optString("tag");

                            addressInfo = info;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }


    /**
     * 加入购物车
     */
    private void addToCart(int number) {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();

        params.put("number", number + "");
        // The cart request names the spec, not the goods id, so it always adds whatever spec is
        // selected when the popup calls back.
        params.put("spec_id", selectedGoodColor.id);

        // The action type goes in the query string while quantity and spec go in the POST body.
        MyHttpUtil.doPost(url + "?type=add_cart", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        int rcode = jsonObject.optInt("rcode");
                        // Only rcode 1 shows a success toast; other codes show nothing, while bad
                        // JSON, no network or a failure show the failure toast.
                        if (rcode == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("加入购物车成功");
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    showAddCartFailed();
                }
            }


            @Override
            public void noNetwork() {
                showAddCartFailed();
            }

            @Override
            public void onFailure(Exception error) {
                showAddCartFailed();
            }
        });
    }

    private void showAddCartFailed() {
        // Posted to the UI thread because the HTTP callbacks may run elsewhere and toasts are
        // shown from the main thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort("加入购物车失败");
            }
        });
    }

    /**
     * 获取评论
     */
    private void getComment() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_comment_list");

        params.put("goods_id", goods_id);
        // Asks for one item on the first page, which is all the preview needs; the full list is on
        // the comment screen.
        params.put("limit", "1");
        params.put("page", "1");

        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    // Neither rcode nor failure is checked here; any response with at least one
                    // item fills the preview.
                    BaseListJson<GoodsCommentItem> listBaseJson = GsonUtils.fromJson(result, new TypeToken<BaseListJson<GoodsCommentItem>>() {
                    }.getType());

                    if (listBaseJson != null) {
                        if (listBaseJson.data != null && listBaseJson.data.size() > 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Read inside the runnable, which is safe because the list was
                                    // checked as non-empty before posting and the captured wrapper
                                    // is not changed afterwards.
                                    final GoodsCommentItem commentItem = listBaseJson.data.get(0);

                                    // The "no comment" label is hidden only when a comment
                                    // arrives; otherwise it stays as the layout defines it.
                                    tv_no_comment.setVisibility(View.INVISIBLE);
                                    Glide.with(getActivity()).load(commentItem.headimgurl).into(iv_comment_head);
                                    tv_comment_content.setText(commentItem.content);
                                    tv_comment_time.setText(commentItem.create_date);
                                    tv_comment_nickname.setText(commentItem.nickname);
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception error) {

            }
        });
    }
}
