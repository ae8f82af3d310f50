/*
 * Shows a paged drink-count ranking with monthly and all-time tabs, and lets the user like other
 * people's entries. Selecting a tab resets to page 1, bumps a generation counter and fetches;
 * load-more requests the next page of the same tab. Each response is checked on the UI thread
 * against the generation and page it was sent for, so late answers for a tab no longer shown are
 * dropped. The first page also puts the user's own row first, taken from the response's info
 * object.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.LoveBackJson;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDrinkRankActivity extends MyActivity
    implements TabLayout.OnTabSelectedListener, OnItemChildClickListener, OnLoadMoreListener {
  @BindView(R.id.tablayout)
  TabLayout tablayout;

  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;

  DrinkRankAdapter adapter;

  /**
   * isMonth picks the request type; pageNum is the page to request, starting at 1; listGen counts
   * tab switches so callbacks can detect stale requests.
   */
  boolean isMonth;
  int pageNum = 1;
  int listGen;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_new_rank_drink;
  }

  @Override
  protected void initView() {
    setStatusBarColor(R.color.green_store_light, true);
    setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
    setTitle("喝茶排行榜");
    tablayout.addOnTabSelectedListener(this);
    adapter = new DrinkRankAdapter();
    adapter.setOnItemChildClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(
        CustomDividerItemDecoration.createVertical(this, 0xffcccccc, 1));
    adapter.setRecyclerView(recyclerView);
    adapter.getLoadMoreModule().setOnLoadMoreListener(this);
  }

  @Override
  protected void initData() {
    // The first tab is loaded directly here, not through onTabSelected.
    monthAction();
  }

  @Override
  public void onClick(View v) {}

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    int position = tab.getPosition();
    // Only positions 0 and 1 are handled; reselecting a tab does nothing, so it does not refresh
    // the list.
    if (position == 0) {
      monthAction();
    } else if (position == 1) {
      totalAction();
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {}

  @Override
  public void onTabReselected(TabLayout.Tab tab) {}

  private void monthAction() {
    pageNum = 1;
    isMonth = true;
    // Incrementing listGen invalidates any request still in flight for the previously shown tab.
    listGen++;
    getList();
  }

  private void totalAction() {
    pageNum = 1;
    isMonth = false;
    listGen++;
    getList();
  }

  @Override
  public void onLoadMore() {
    // listGen is unchanged, so this page's response is accepted and appended.
    pageNum++;
    getList();
  }

  private void getList() {
    // Derives the shop endpoint by swapping either server script name for shop.php; if neither
    // name appears, the URL is used unchanged.
    String url = MConfig.server.replace("server.php", "shop.php");
    url = url.replace("server2.php", "shop.php");
    Map<String, String> map = new HashMap<String, String>();
    map.put("type", isMonth ? "get_cups_month_ranking" : "get_cups_count_ranking");
    map.put("page", pageNum + "");
    // Snapshots the generation and page now, because the fields may change before the callback
    // runs.
    final int reqGen = listGen;
    final int reqPage = pageNum;
    MyHttpUtil.doGet(
        url,
        map,
        new MyHttpUtil.MyHttpCallBack() {
          @Override
          public void onResponse(String resp) {
            if (resp != null) {
              // Parsing runs on the callback thread; a null body, a failed parse or missing data
              // produces no UI change.
              BaseListJson<DrinkRankItem> ranks =
                  GsonUtils.fromJson(resp, new TypeToken<BaseListJson<DrinkRankItem>>() {}.getType());
              if (ranks != null && ranks.data != null) {
                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        // Any tab switch since this request was sent makes the response stale, so
                        // it is ignored.
                        if (reqGen != listGen) {
                          return;
                        }
                        // Page 1 replaces the list: old rows are cleared and, if the body has an
                        // info object, the user's own row is added first and marked isself.
                        if (reqPage == 1) {
                          adapter.setList(null);
                          try {
                            JSONObject obj = new JSONObject(resp);
                            JSONObject info = obj.optJSONObject("info");
                            if (info != null) {
                              DrinkRankItem rankItem = new DrinkRankItem();
                              rankItem.isself = true;
                              rankItem.totalcups = info.optInt("cups");
                              rankItem.fav = info.optInt("fav");
                              rankItem.headimgurl = info.optString("headimgurl");
                              rankItem.nickname = info.optString("nickname");
                              rankItem.orderNo = info.optString("orderNo");
                              adapter.addData(rankItem);
                            }
                          } catch (JSONException e) {
                            e.printStackTrace();
                          }
                        }
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.addData(ranks.data);
                        // A full page is taken to be 20 rows; a shorter page, for example 12 rows,
                        // ends load-more so no further page is requested.
                        if (ranks.data.size() < 20) {
                          adapter.getLoadMoreModule().loadMoreEnd();
                        }
                      }
                    });
              }
            }
          }

          @Override
          public void noNetwork() {
            onListLoadFailed(reqGen, reqPage);
          }

          @Override
          public void onFailure(Exception ex) {
            onListLoadFailed(reqGen, reqPage);
          }
        });
  }

  private void onListLoadFailed(final int reqGen, final int reqPage) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // A failed first page leaves the list as it is. For a later page, pageNum steps back:
            // if page 3 fails it returns to 2, and the next load-more asks for 3 again.
            if (reqGen != listGen || reqPage == 1) {
              return;
            }
            pageNum = reqPage - 1;
            adapter.getLoadMoreModule().loadMoreFail();
          }
        });
  }

  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    DrinkRankItem item = this.adapter.getItem(position);
    // The user's own row and rows already liked, meaning any nonzero isclicked, send no request.
    if (item.isself) {
      return;
    }
    if (item.isclicked != 0) {
      return;
    }
    showLoading();
    Map<String, String> map = new HashMap<>();
    map.put("type", "phb");
    map.put("step", "praise");
    map.put("userid", MySharedPreferences.getInstance(this).getuserId());
    map.put("touserid", item.userid);
    MyHttpUtil.doGet(
        MConfig.server,
        map,
        new MyHttpUtil.MyHttpCallBack() {
          @Override
          public void onResponse(String resp) {
            runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    if (resp != null && !resp.equals("")) {
                      Gson gson = new Gson();
                      LoveBackJson loveBackJson = gson.fromJson(resp, LoveBackJson.class);

                      // rcode 1 updates the row locally, marking it liked and adding one to fav
                      // without refetching; rcode 2 shows the server's message after unicode
                      // decoding.
                      if (Integer.valueOf(loveBackJson.rcode) == 1) {
                        ToastUtils.showShort(R.string.dianzan_success);
                        item.isclicked = 1;
                        item.fav += 1;
                        NewDrinkRankActivity.this.adapter.notifyDataSetChanged();
                      } else if (("" + loveBackJson.rcode).equals("2")) {
                        ToastUtils.showShort(MyUtils.decodeUnicode(loveBackJson.obj));
                      }
                    }
                  }
                });
          }

          @Override
          public void onComplete() {
            runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    showComplete();
                  }
                });
          }

          @Override
          public void noNetwork() {}

          @Override
          public void onFailure(Exception ex) {}
        });
  }
}
