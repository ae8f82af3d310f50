/*
 * Builds the store home screen: a header whose background and cup images are resized to the
 * header's measured height, a horizontal coupon strip, a vertical ad list, a horizontal category
 * tab bar, and one child fragment per category. initData starts three independent GET requests for
 * coupons, ads and categories. Each callback moves to the UI thread before touching views. The
 * category callback stores an estimated startY for every category. The scroll listener and tab
 * clicks both use these offsets, shifted by the ad list height, to keep the highlighted tab and
 * the scroll position in step. Each time the page becomes visible, it also refreshes an
 * unread-article badge.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.AdGroup;
import com.misalin.teabuddy.object.store.AdItem;
import com.misalin.teabuddy.object.store.ShoppingCoupon;
import com.misalin.teabuddy.object.store.StoreHomeCategory;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.store.article.ArticleListActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.good.SearchGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewRankActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipQrCodeActivity;
import com.misalin.teabuddy.ui.adapter.store.HomeCategoryAdapter;
import com.misalin.teabuddy.ui.adapter.store.HomeCouponAdapter;
import com.misalin.teabuddy.ui.adapter.store.StoreAdAdapter;
import com.misalin.teabuddy.ui.customViews.CanScrollLineLayoutManager;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles item clicks for both the coupon adapter and the category adapter, told apart by
 * reference in onItemClick. CancelAdapt opts the fragment out of AutoSize screen adaptation.
 */
public class StoreMainFragmentNew extends MyFragment<MainActivity> implements OnItemClickListener, CancelAdapt {


  /**
   * Runs on every visibility change: it keeps the status bar transparent, sets the app-wide
   * homeVisible flag to false, and re-requests the unread count so the badge is current each time.
   */
  @Override
  public void onVisible() {
    super.onVisible();
    setStatusBarTransparent(true);
    App.getInstance().homeVisible = false;
    ViseLog.e("  application.homeVisible:"+App.getInstance().homeVisible);
    getUnreadCount();
  }

  @BindView(R.id.iv_bg)
  ImageView iv_bg;
  @BindView(R.id.tv_unread)
  TextView tv_unread;
  @BindView(R.id.iv_cup)
  ImageView iv_cup;
  @BindView(R.id.recyclerView_coupon)
  RecyclerView recyclerView_coupon;
  @BindView(R.id.recyclerView_ad)
  RecyclerView recyclerView_ad;
  @BindView(R.id.recyclerView_category)
  RecyclerView recyclerView_category;
  @BindView(R.id.layout_top)
  View layout_top;
  @BindView(R.id.scrollView)
  NestedScrollView scrollView;
  HomeCategoryAdapter categoryAdapter;
  HomeCouponAdapter couponAdapter;
  StoreAdAdapter adAdapter;
  /**
   * Pixels per dp, read in initView. The dp-based sizes below (56dp tab width, 40dp title height,
   * 4dp scroll tolerance, goods spacing) are multiplied by it.
   */
  float density;
  @Override
  protected int getLayoutId() {
    return R.layout.fragment_store_main_new2;
  }

  /**
   * Sets up the three adapters, the header sizing and the scroll listener. The data callbacks
   * later write into these adapters and read density.
   */
  @Override
  protected void initView() {
    setStatusBarTransparent(true);
    density = getResources().getDisplayMetrics().density;
    //以布局实际高度来重新设置ImageView的长宽
    layout_top.post(new Runnable() {
      @Override
      public void run() {
        int layoutTopHeight = layout_top.getHeight();
        ViseLog.e(" -----layout_top height:" + layoutTopHeight);
        //调整背景图高度
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_bg.getLayoutParams();
        lp.height = layoutTopHeight;
        iv_bg.setLayoutParams(lp);

        //调整杯子图高度，宽度按图片宽高比466:857计算
        lp = (FrameLayout.LayoutParams) iv_cup.getLayoutParams();
        lp.height = layoutTopHeight;
        // Width is derived from height to keep the 466:857 ratio. For example, a 857px header
        // gives 466px, and a 428px header gives 232.7, truncated to 232px.
        lp.width = (int) (layoutTopHeight * 466f / 857f);
        iv_cup.setLayoutParams(lp);
      }
    });

    //优惠券
    recyclerView_coupon.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    // Adds a transparent 10dp gap between coupon cards.
    recyclerView_coupon.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getContext(), Color.TRANSPARENT, MyUtils.dpToPx(getContext(), 10)));
    couponAdapter = new HomeCouponAdapter();
    couponAdapter.setRecyclerView(recyclerView_coupon);
    recyclerView_coupon.setAdapter(couponAdapter);
    couponAdapter.setOnItemClickListener(this);
    //广告
    recyclerView_ad.setLayoutManager(new LinearLayoutManager(getContext()));
    adAdapter = new StoreAdAdapter(this);
    adAdapter.setRecyclerView(recyclerView_ad);
    recyclerView_ad.setAdapter(adAdapter);
    // item.url is parsed as a JSON object with "type" and "data". "goods" opens goods detail with
    // data as the goods id, "buy_vip" opens the VIP page and ignores data, and "web" opens data in
    // a WebView. Any other type, an empty data value, or a url that is not JSON does nothing,
    // because the JSONException is caught silently.
    adAdapter.setOnAdItemClickListener(new StoreAdAdapter.OnAdItemClickListener() {
      @Override
      public void onClick(AdItem item) {
        try {
          JSONObject jsonObject = new JSONObject(item.url);
          String type = jsonObject.optString("type");
          String data = jsonObject.optString("data");
          // optString returns an empty string for a missing key, so type is never null here and
          // equals is safe.
          if (type.equals("goods")) {
            if (MyUtils.isValidString(data)) {
              Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
              intent.putExtra("Extra_GoodsId", data);
              startActivity(intent);
            }
          } else if (type.equals("buy_vip")) {
            Intent intent = new Intent(getActivity(), VipActivity.class);
            startActivity(intent);
          } else if (type.equals("web")) {
            if (MyUtils.isValidString(data)) {
              Intent intent = new Intent(getActivity(), WebViewActivity.class);
              intent.putExtra("url", data);
              startActivity(intent);
            }
          }
        } catch (JSONException e) {
        }
      }
    });

    //分类列表
    recyclerView_category.setLayoutManager(new CanScrollLineLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    categoryAdapter = new HomeCategoryAdapter();
    categoryAdapter.setRecyclerView(recyclerView_category);
    recyclerView_category.setAdapter(categoryAdapter);
    categoryAdapter.setOnItemClickListener(this);

    // Starts GONE, so its height is 0 until getADList finds at least one non-empty group. Once
    // shown, its height counts toward every scroll offset below.
    recyclerView_ad.setVisibility(View.GONE);
    // Picks the last category in list order whose startY is at or below the scroll position minus
    // the ad height plus 4dp, highlights it, and scrolls the tab bar to it. Example: with density
    // 3, ad height 600 and scrollY 1790, the value is 1190 + 12 = 1202. With categories starting
    // at 0, 1200 and 2400, the second one is chosen.
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int nowScrollY, int oldScrollX, int oldScrollY) {
        //减去广告高度后剩余的滚动高度
        int scrollYExcludeAd = nowScrollY - recyclerView_ad.getHeight();
        StoreHomeCategory currentSelectCategory = null;
        for (StoreHomeCategory category : categoryAdapter.getData()) {
          if (scrollYExcludeAd + density * 4 >= category.startY) {
            currentSelectCategory = category;
          }
          // Every selected flag is cleared on each pass and only the chosen category is set again.
          // If none qualifies, all flags stay cleared, nothing is redrawn, and
          // lastSelectedCategory keeps its old value.
          category.selected = false;
        }
        if (currentSelectCategory != null) {
          currentSelectCategory.selected = true;
          // Returning early when the selection has not changed skips a full notifyDataSetChanged
          // and a tab-bar scroll on every scrolled pixel.
          if (currentSelectCategory == lastSelectedCategory) {
            return;
          }
          lastSelectedCategory = currentSelectCategory;
          categoryAdapter.notifyDataSetChanged();
          int currentPosition = categoryAdapter.getData().indexOf(currentSelectCategory);
          //如果禁止滚动，且当前选中的是最后一个，定位的位置是最后一个，看不到最后一个的全部内容，要选中倒数第二个
          if (categoryDisableScroll && currentPosition == categoryAdapter.getData().size() - 1) {
            currentPosition -= 1;
          }
          recyclerView_category.scrollToPosition(currentPosition);
        }
      }
    });
  }


  /**
   * The category highlighted by the most recent scroll update. It is compared by reference with
   * the adapter's items.
   */
  StoreHomeCategory lastSelectedCategory;
  @Override
  protected void initData() {
    getData();
  }

  /**
   * btn_all_goods and layout_search fall through to the same search screen.
   */
  @OnClick({R.id.layout_search, R.id.layout_live, R.id.btn_all_goods, R.id.btn_vip, R.id.layout_cart,R.id.btn_rank,R.id.btn_qr_code})
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_all_goods:
      case R.id.layout_search:
        startActivity(new Intent(getContext(), SearchGoodsActivity.class));
        break;
      case R.id.layout_live:
        startActivity(new Intent(getContext(), ArticleListActivity.class));
        break;
      case R.id.btn_vip:
        startActivity(new Intent(getContext(), VipActivity.class));
        break;
      case R.id.layout_cart:
        startActivity(new Intent(getContext(), ShoppingCartActivity.class));
        break;
      case R.id.btn_rank:
        startActivity(new Intent(getContext(), NewRankActivity.class));
        break;
      case R.id.btn_qr_code:
        startActivity(new Intent(getContext(), VipQrCodeActivity.class));
        break;
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    // A tab click scrolls to the category's startY plus the current ad height, the reverse of the
    // subtraction in the scroll listener. That scroll then fires onScrollChange, which selects
    // this same category.
    if (adapter == categoryAdapter) {
      StoreHomeCategory category = categoryAdapter.getItem(position);
      scrollView.scrollTo(0, (int) (category.startY + recyclerView_ad.getHeight()));
    } else if (adapter == couponAdapter) {
      ShoppingCoupon coupon = couponAdapter.getItem(position);
      // A click on an already received coupon does nothing; otherwise a receive request is sent.
      if (!coupon.isReceived()) {
        receiveCoupon(coupon);
      }
    }
  }

  /**
   * Posts the coupon id with type=get_coupon. On rcode 1, the same coupon object is marked
   * received on the UI thread and the strip is redrawn. A null response, any other rcode, a parse
   * error, no network, or a failure leaves the coupon unchanged and shows nothing.
   */
  private void receiveCoupon(final ShoppingCoupon coupon) {
    // The shop endpoint is derived from MConfig.server by swapping "server.php" or "server2.php"
    // for "shop.php". For example, ".../server2.php" becomes ".../shop.php". Every request in this
    // class uses the same derivation.
    String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    Map map = new HashMap<>();
    map.put("id", coupon.id);
    // Here the request type goes in the query string, while the GET requests pass it in the
    // parameter map.
    MyHttpUtil.doPost(url + "?type=get_coupon", map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String json) {

        try {
          if (json == null) {
            return;
          }
          JSONObject jsonObject = new JSONObject(json);
          int rcode = jsonObject.optInt("rcode");
          if (rcode == 1) {
            //领取成功
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                coupon.setReceived(true);
                couponAdapter.notifyDataSetChanged();
              }
            });
          }
        } catch (JSONException e) {
        }
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }
    });
  }

  /**
   * Builds the coupon list with not_receive_list entries first, flagged as not received, followed
   * by receive_list entries, flagged as received. A null response, a non-1 rcode, a parse error,
   * no network, or a failure all hide the strip.
   */
  private void getCouponList() {
    String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    Map<String, String> map = new HashMap<>();
    map.put("type", "get_coupon_list");
    MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String json) {
        if (json == null) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              recyclerView_coupon.setVisibility(View.GONE);
            }
          });
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(json);
          int rcode = jsonObject.optInt("rcode");
          if (rcode == 1) {
            final List<ShoppingCoupon> couponList = new ArrayList<>();
            //未领取 的放在前面
            JSONArray notRevive_list = jsonObject.optJSONArray("not_receive_list");
            // TypeToken for a single ShoppingCoupon. Each array element is taken back out as a
            // JSON string with optString and parsed again by Gson.
            Type type = new TypeToken<ShoppingCoupon>() {
            }.getType();
            for (int i = 0; i < notRevive_list.length(); i++) {
              ShoppingCoupon coupon = GsonUtils.fromJson(notRevive_list.optString(i), type);
              coupon.setReceived(false);
              couponList.add(coupon);
            }
            //已领取的放在后面
            JSONArray revive_list = jsonObject.optJSONArray("receive_list");
            for (int i = 0; i < revive_list.length(); i++) {
              ShoppingCoupon coupon = GsonUtils.fromJson(revive_list.optString(i), type);
              coupon.setReceived(true);
              couponList.add(coupon);
            }

            if (recyclerView_coupon != null) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // An empty combined list hides the strip instead of showing an empty row.
                  if (couponList.size() > 0) {
                    recyclerView_coupon.setVisibility(View.VISIBLE);
                    couponAdapter.setList(couponList);
                  } else {
                    recyclerView_coupon.setVisibility(View.GONE);
                  }
                }
              });
            }
          } else {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                recyclerView_coupon.setVisibility(View.GONE);
              }
            });
          }
        } catch (JSONException e) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              recyclerView_coupon.setVisibility(View.GONE);
            }
          });
        }
      }

      @Override
      public void noNetwork() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            recyclerView_coupon.setVisibility(View.GONE);
          }
        });
      }

      @Override
      public void onFailure(Exception e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            recyclerView_coupon.setVisibility(View.GONE);
          }
        });
      }
    });
  }

  /**
   * The three requests run independently and their callbacks may arrive in any order. startY
   * values do not depend on the ad list, because its height is added only when the offsets are
   * used.
   */
  private void getData() {
    getCouponList();
    getADList();
    getCategoryList();
  }

  /**
   * Parses a BaseListJson of AdGroup and drops groups whose ad_list is null or empty. The ad list
   * is shown only when at least one group remains; otherwise it stays GONE. A null body or missing
   * data returns silently.
   */
  private void getADList() {
    String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    Map<String, String> map = new HashMap<>();
    map.put("type", "get_ad_list");
    MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String json) {
        if (json == null) {
          return;
        }
        Type type = new TypeToken<BaseListJson<AdGroup>>() {
        }.getType();
        final BaseListJson<AdGroup> adJson = GsonUtils.fromJson(json, type);
        if (adJson == null || adJson.data == null) {
          return;
        }
        final List<AdGroup> validGroup = new ArrayList<>();
        for (final AdGroup group : adJson.data) {
          if (group.ad_list == null || group.ad_list.isEmpty()) {
            continue;
          }
          validGroup.add(group);
        }
        if (!validGroup.isEmpty()) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              recyclerView_ad.setVisibility(View.VISIBLE);
              adAdapter.setList(validGroup);
            }
          });
        }
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }
    });
  }

  /**
   * Set to true when all tabs fit in the bar without scrolling. The scroll listener then targets
   * the second-to-last tab instead of the last one.
   */
  boolean categoryDisableScroll = false;

  /**
   * Loads the categories, fills the tab bar, computes each category's startY, and adds a content
   * fragment for each one. A null body or missing data leaves the screen without categories.
   */
  private void getCategoryList() {
    String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    Map<String, String> map = new HashMap<>();
    map.put("type", "get_goods_group");
    MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String json) {
        if (json == null) {
          return;
        }
        Type type = new TypeToken<BaseListJson<StoreHomeCategory>>() {
        }.getType();
        final BaseListJson<StoreHomeCategory> categoryList = GsonUtils.fromJson(json, type);
        if (categoryList == null || categoryList.data == null) {
          return;
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            categoryAdapter.setList(categoryList.data);
            //所有标签项目宽度和，如果小于容器宽的话，则调整项目间隔并禁止横向滚动
            final int containerWidth = recyclerView_category.getWidth();
            // Each tab is counted as 56dp wide. Example: density 3 and 5 categories give 840px; in
            // a 1080px bar, the spacing is (1080 - 840) / 4 = 60px and horizontal scrolling is
            // turned off. Math.max(1, ...) keeps a single category from dividing by zero, since
            // its divisor becomes 1.
            float itemWidthTotal = density * 56 * categoryList.data.size();
            if (itemWidthTotal < containerWidth) {
              int space = (int) ((containerWidth - density * 56 * categoryList.data.size()) / Math.max(1, categoryList.data.size() - 1));
              recyclerView_category.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getContext(), Color.TRANSPARENT, space));
              ((CanScrollLineLayoutManager) recyclerView_category.getLayoutManager()).setCanScrollHorizontally(false);
              categoryDisableScroll = true;
            }
            // startY accumulates the estimated height of each section, in list order. The values
            // are measured from the top of the content with the ad list left out.
            float startY=0f;
            //每个分类标题的高度
            float categoryTitleHeight = density * 40;
            for (final StoreHomeCategory category : categoryList.data) {
              category.startY = startY;
              startY += categoryTitleHeight;
              Bundle bundle = new Bundle();
              bundle.putSerializable(StoreHomeCategory.class.getSimpleName(), category);
              MyFragment fragment;
              // A category whose title equals this escaped literal gets StoreContentType1Fragment.
              // The named titles in the next branch get type 2, and every other category gets type
              // 3. title must be non-null for equals to be called.
              if (category.title.equals("\u5957\u88c5")) {
                fragment = StoreContentType1Fragment.newInstance(bundle);
                //大图，高度为屏幕宽
                startY += ScreenUtils.getScreenSize(getContext())[0];

              } else if (category.title.equals("T-Master") || category.title.equals("T-Nova") || category.title.equals("SpaceW") || category.title.equals("\u4f0a\u5a03")) {
                fragment = StoreContentType2Fragment.newInstance(bundle);
                //商品列表高度=(商品宽度+59dp)*商品总数

                float goodsItemWidth = (ScreenUtils.getScreenSize(getContext())[0] - density * 20) / 2;
                startY += (goodsItemWidth + density * 59) * category.goods_list.size();
              } else {
                fragment = StoreContentType3Fragment.newInstance(bundle);
                //两列排列，商品列表高度=ceil(商品数/2)*(商品宽度+94dp)
                float goodsItemHeight = (ScreenUtils.getScreenSize(getContext())[0] - density * 10 - density * 10) / 2 + density * 94;
                // Example: screen width 1080 and density 3 give a row height of (1080 - 60) / 2 +
                // 282 = 792px. With 5 goods, ceil(2.5) = 3 rows, which adds 2376px.
                startY += Math.ceil(category.goods_list.size() / 2f) * goodsItemHeight;
              }
              // Fragments are added in list order, the same order used to accumulate startY.
              // commitAllowingStateLoss lets the add go through even if this callback arrives
              // after the state has been saved.
              getChildFragmentManager().beginTransaction()
                      .add(R.id.fragment_container, fragment, fragment.simpleName())
                      .commitAllowingStateLoss();
            }
          }
        });
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }
    });

  }

  /**
   * Fetches the unread article count for the badge. A count over 99 shows "99+", a count from 1 to
   * 99 shows the number, and 0 or a missing count hides the badge with INVISIBLE, so it keeps its
   * space. A non-1 rcode, a null body or any failure leaves the badge as it was.
   */
  private void getUnreadCount() {
    String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    Map<String, String> map = new HashMap<>();
    map.put("type", "get_unread_article_count");
    MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String json) {
        if (json == null) {
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject(json);
          int rcode = jsonObject.optInt("rcode");
          if (rcode == 1) {
            final int unread_count = jsonObject.optInt("count", 0);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (unread_count > 0) {
                  tv_unread.setVisibility(View.VISIBLE);
                  tv_unread.setText("" + unread_count);
                  if (unread_count > 99) {
                    tv_unread.setText("99+");
                  }
                } else {
                  tv_unread.setVisibility(View.INVISIBLE);
                }
              }
            });
          }
        } catch (JSONException e) {
        }
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }
    });
  }
}
