/*
 * Shows one delivery of a special order. The receiver's address comes from an ExpressData passed
 * in the intent. initData then sends two GET requests: one for the tea's details by cz_id, and one
 * for the tracking history by company name and tracking number. Both requests read expressData,
 * which initView sets, so initView must have run before initData. Each callback applies its
 * results through runOnUiThread. Tapping the delivery row opens DeliverDetailActivity for the same
 * tracking number.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.ExpressData;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailItem;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class SpecialTeaDetailVC extends MyActivity {

  @BindView(R.id.iv_tea)
  ImageView iv_tea;
  @BindView(R.id.tv_receiver_name)
  TextView tv_receiver_name;
  @BindView(R.id.tv_phone)
  TextView tv_phone;
  @BindView(R.id.tv_tag)
  TextView tv_tag;
  @BindView(R.id.tv_address)
  TextView tv_address;
  @BindView(R.id.tv_deliver_time)
  TextView tv_deliver_time;
  @BindView(R.id.tv_deliver_info)
  TextView tv_deliver_info;
  @BindView(R.id.tv_tea_name)
  TextView tv_tea_name;
  @BindView(R.id.tv_tcl)
  TextView tv_tcl;
  @BindView(R.id.tv_temperature)
  TextView tv_temperature;
  @BindView(R.id.tv_xicha)
  TextView tv_xicha;
  @BindView(R.id.tv_tea_type)
  TextView tv_tea_type;
  @BindView(R.id.tv_info)
  TextView tv_info;
  @BindView(R.id.tv_gongxiao)
  TextView tv_gongxiao;

  /**
   * Set once in initView from the intent and read afterwards by onClick and by both requests; it
   * stays null if the extra is absent.
   */
  ExpressData expressData;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_special_tea_detail;
  }

  @Override
  @OnClick(R.id.layout_deliver)
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_deliver:
        // With no tracking number that passes MyUtils.isValidString, the tap does nothing.
        if (MyUtils.isValidString(expressData.express_number)) {
          Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
          intent.putExtra("express_company_name", expressData.express_company_name);
          intent.putExtra("express_number", expressData.express_number);
          startActivity(intent);
        }
        break;
    }
  }

  @Override
  protected void initView() {
    setStatusBarWhite();
    // The extra key is ExpressData's simple class name, so the caller must put the object under
    // that exact key.
    expressData = (ExpressData) getIntent().getSerializableExtra(
        ExpressData.class.getSimpleName());
    tv_receiver_name.setText(expressData.address_name);
    tv_address.setText(expressData.address_address);
    tv_phone.setText(expressData.address_mobile);
    // TextUtils.isEmpty treats both null and "" as empty, so the tag label is hidden in either
    // case.
    if (TextUtils.isEmpty(expressData.address_tag)) {
      tv_tag.setVisibility(View.GONE);
    } else {
      tv_tag.setVisibility(View.VISIBLE);
      tv_tag.setText(expressData.address_tag);
    }
  }

  @Override
  protected void initData() {
    getTeaDetail();
    getDeliverInfo(expressData);
  }

  /**
   * Asks MConfig.server for tea details with type scantea2, step czid and the delivery's cz_id as
   * the value.
   */
  private void getTeaDetail() {
    Map<String, String> map = new HashMap<>();
    map.put("type", "scantea2");
    map.put("step", "czid");
    map.put("value", expressData.cz_id);
    MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        // A null or empty response is skipped. Parse errors, a non-numeric rcode or xc, and
        // missing nested objects are all swallowed by the catch below, which leaves the labels at
        // their layout defaults.
        if (response != null && !response.equals("")) {
          try {
            Gson gson = new Gson();
            final CzDetailInfoJson czDetailInfoJson = gson.fromJson(response,
                CzDetailInfoJson.class);
            // Only rcode 1 fills the screen; any other code is ignored without a message.
            if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
              // The yes/no text is computed before posting to the UI thread, so an unparseable xc
              // throws inside the try here rather than inside the Runnable. For example, xc "2"
              // shows yes and "0" shows no.
              final String xicha = Integer.valueOf(czDetailInfoJson.pfinfo.xc) > 0 ? "是" : "否";
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  tv_tea_name.setText(czDetailInfoJson.czinfo.cz_name);
                  // Units are appended to the raw strings, so tcl "5" shows as "5g" and wd "90" as
                  // "90℃".
                  tv_tcl.setText(czDetailInfoJson.pfinfo.tcl + "g");
                  tv_temperature.setText(czDetailInfoJson.pfinfo.wd + "℃");
                  tv_xicha.setText(xicha);
                  tv_tea_type.setText(czDetailInfoJson.czinfo.cz_type);
                  tv_info.setText(czDetailInfoJson.czinfo.cz_summary);
                  tv_gongxiao.setText(czDetailInfoJson.czinfo.cz_gongxiao);
                  // Glide crops the tea image to a circle before it is placed in iv_tea.
                  Glide.with(getActivity()).load(czDetailInfoJson.czinfo.headimgurl).apply(
                      RequestOptions.circleCropTransform()).into(iv_tea);
                }
              });
            }
          } catch (Exception ignored) {
          }
        }
      }

      // On failure or without a network, the tea labels keep their layout defaults.
      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void noNetwork() {

      }
    });
  }

  /**
   * Queries the tracking history for the given delivery and shows only its first entry.
   */
  private void getDeliverInfo(ExpressData expressData) {
    Map<String, String> map = new HashMap<>();
    map.put("express_company_name", expressData.express_company_name);
    map.put("express_number", expressData.express_number);
    // The base URL is rewritten for this request, and both of its possible endings map to the same
    // script: ".../server.php" and ".../server2.php" each become ".../shop.php".
    map.put("type", "get_express_synquery");

    // 物流查询走 shop.php 接口
    MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php",
        "shop.php"), map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        // Only null is checked here. GsonUtils parses the response, and a missing or empty data
        // list leaves both delivery labels unchanged.
        if (response != null) {
          BaseListJson<DeliverDetailItem> detailList = GsonUtils.fromJson(response,
              new TypeToken<BaseListJson<DeliverDetailItem>>() {
              }.getType());
          if (detailList != null && detailList.data != null && !detailList.data.isEmpty()) {
            // Only element 0 is shown, taken as the list is ordered in the response.
            DeliverDetailItem item = detailList.data.get(0);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                tv_deliver_info.setText(item.context);
                tv_deliver_time.setText(item.ftime);
              }
            });
          }
        }
      }

      // Only this request overrides onComplete, so showComplete is driven by the tracking query
      // and not by the tea detail query.
      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }

      // A failed or offline tracking query leaves both delivery labels unchanged.
      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void noNetwork() {

      }
    });

  }

}
