/*
 * Shows a bottom popup that lists express company names fetched from the server and lets the user
 * check one and confirm it. onCreate builds the list, wires row clicks and the confirm button,
 * then starts the fetch. The fetched names reach the adapter on the UI thread. Tapping a row makes
 * it the only checked item. Confirming dismisses the popup and passes the checked item's text to
 * the callback registered with setCallback, if one is set.
 */
package com.misalin.teabuddy.ui.activity.store.service.returngoods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckAdapter;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckItem;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeliverCompanyPop extends BottomPopupView implements
    OnItemClickListener{

  /**
   * Both fields are assigned in onCreate and stay null until the popup is created.
   */
  RecyclerView recyclerView;
  CommonTextCheckAdapter adapter;

  public SelectDeliverCompanyPop(Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();

    recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new CommonTextCheckAdapter();
    recyclerView.setAdapter(adapter);
    adapter.setRecyclerView(recyclerView);
    adapter.setOnItemClickListener(this);
    findViewById(R.id.btn_sure)
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            // The popup is dismissed before the callback runs. When no row is checked, the
            // callback is not called at all.
            dismiss();
            if (selectCallback != null) {
              CommonTextCheckItem checked = null;
              List<CommonTextCheckItem> checks = adapter.getData();
              // The loop keeps the last checked item it finds. onItemClick leaves at most one item
              // checked, so this is normally the only one.
              for (CommonTextCheckItem item : checks) {
                if (item.checked) {
                  checked = item;
                }
              }
              if (checked != null) {
                selectCallback.onSelect(checked.text);
              }
            }
          }
        });
    getDeliverNames();
  }

  @Override
  public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    // Items are compared by reference, so rows with duplicate names still end up with just the
    // tapped one checked.
    CommonTextCheckItem item = this.adapter.getItem(position);
    List<CommonTextCheckItem> all = this.adapter.getData();
    for (CommonTextCheckItem item1 : all) {
      if (item1 == item) {
        item1.checked = true;
      } else {
        item1.checked = false;
      }
    }
    // A full refresh is needed because the previously checked row changes as well as the tapped
    // one.
    this.adapter.notifyDataSetChanged();
  }


  public interface SelectDeliverCompanyCallback {

    void onSelect(String deliverName);

  }

  /**
   * This may be null, and the confirm handler checks for that. setCallback returns the popup so
   * the call can be chained.
   */
  private SelectDeliverCompanyCallback selectCallback;

  public SelectDeliverCompanyPop setCallback(SelectDeliverCompanyCallback callback) {
    this.selectCallback = callback;
    return this;
  }

  private void getDeliverNames() {
    String server = MConfig.server;
    // The shop endpoint is derived from the configured server URL by swapping the script name. For
    // example, a URL ending "server2.php" becomes one ending "shop.php". A URL containing neither
    // name is left unchanged.
    server = server.replace("server.php", "shop.php")
        .replace("server2.php", "shop.php");
    Map<String, String> params = new HashMap<>();
    params.put("type", "get_express_company");
    MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        // A null response is ignored and the list keeps its current contents.
        if (null == response) {
          return;
        }
        try {
          JSONObject obj = new JSONObject(response);
          // Only an rcode of 1 counts as success. Any other value is dropped without notice.
          if (obj.optInt("rcode") == 1) {
            JSONArray jsonArray = obj.optJSONArray("data");
            int len = jsonArray.length();
            List<CommonTextCheckItem> itemList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
              JSONObject sub = jsonArray.optJSONObject(i);
              // optString returns an empty string when "name" is missing, so such a company shows
              // as a blank row.
              String name = sub.optString("name");
              CommonTextCheckItem item = new CommonTextCheckItem();
              item.text = name;
              itemList.add(item);
            }
            // The HTTP callback's thread is not guaranteed to be the UI thread, so the adapter
            // update is posted there.
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                adapter.setList(itemList);
              }
            });
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Failures and missing network leave the list as it was and show no message to the user.
      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void noNetwork() {

      }
    });
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.layout_select_deliver_company;
  }
}
