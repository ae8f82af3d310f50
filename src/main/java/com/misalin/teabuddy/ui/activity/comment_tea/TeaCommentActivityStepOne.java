/*
 * Shows the details of one tea fetched from the server by its id, and lets the user pick a
 * different tea or start the comment flow. The id comes from the launching intent in
 * beforeInitView, and afterInitView shows a progress dialog and a tip dialog while getTeaInfo
 * requests it. A response with rcode 1 is stored in czDetailInfoJson, sets dataSuccess and fills
 * the views through updateTeaInfo. Tapping the right title opens SelectTeaLeafActivity for a
 * result, and a returned id triggers a new fetch. The start button checks the Bluetooth device
 * state for some device types, then hands czDetailInfoJson to step two and closes this screen.
 */
package com.misalin.teabuddy.ui.activity.comment_tea;

import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

public class TeaCommentActivityStepOne extends BaseAPPActivity {
    /**
     * Extra key derived from the class name; used for the incoming id and also to read the id
     * returned by SelectTeaLeafActivity in onActivityResult.
     */
    public static final String Extra_CzId = TeaCommentActivityStepOne.class.getName() + ".Extra_CzId";
    /**
     * Last response that had rcode 1; stays null until such a response arrives, and each later
     * success replaces it.
     */
    CzDetailInfoJson czDetailInfoJson;
    String cz_id;
    boolean isChinese;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_tea_comment_one);
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(this);
        // This id is what afterInitView, onActivityResult and reloadClick pass to getTeaInfo; it
        // is replaced only by a non-null id from the picker.
        cz_id = getIntent().getStringExtra(Extra_CzId);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.tea_comment);

        // Clicks on the registered views are handled by id in onClickEvent's switch.
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);

        TextView tv_title = ((TextView) findViewById(R.id.title));
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.tea_comment));
        // setLetterSpacing exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_title.setLetterSpacing(0.9F);
        }
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        // The right title becomes a text link that opens the tea picker (see onClickEvent).
        TextView tv = ((TextView) findViewById(R.id.right_title));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tv.setText(getString(R.string.more_comment));
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        findViewById(R.id.btn_start).setOnClickListener(this);
    }


    @Override
    public void afterInitView() {
        // The request runs asynchronously, so the tip dialog appears at once on top of the loading
        // dialog rather than after the data arrives.
        showProgressDialog(getString(R.string.loading), 0);
        getTeaInfo(cz_id);

        showTipDialog();
    }

    private void showTipDialog() {
        MyCommonDialog dialog = new MyCommonDialog(mContext, R.layout.layout_comment_tip_dialog, true, true);
        dialog.show();

    }

    /**
     * Requires czDetailInfoJson with its czinfo and pfinfo parts set; it is called only after a
     * response with rcode 1.
     */
    private void updateTeaInfo() {
        ImageView image_logo = findViewById(R.id.image_logo);
        Glide.with(this).load(czDetailInfoJson.czinfo.headimgurl).into(image_logo);

        String name = isChinese ? czDetailInfoJson.czinfo.cz_name : czDetailInfoJson.czinfo.cz_name_en; //产品名称
        ((TextView) findViewById(R.id.tv_name)).setText(name);

        TextView tv_type = ((TextView) findViewById(R.id.tv_type));
        String _type = "";
        if (isChinese) {
            _type = czDetailInfoJson.czinfo.cz_type;
            // A Chinese type name gets the tea suffix only if it does not already contain it, so a
            // type that already includes the word is shown unchanged.
            if (!_type.contains(getString(R.string.tea))) {
                _type = _type + getString(R.string.tea);
            }
        } else {
            _type = czDetailInfoJson.czinfo.cz_type_en;
        }
        tv_type.setText(_type);


        TextView tv_brand = ((TextView) findViewById(R.id.tv_brand));
        String brand = isChinese ? czDetailInfoJson.czinfo.brand : czDetailInfoJson.czinfo.brand_en; //品牌
        // When the brand is invalid, the whole row is hidden through the label's parent view, not
        // just the text.
        if (MyUtils.isValidString(brand)) {
            tv_brand.setText(brand);
        } else {
            View view = (View) tv_brand.getParent();
            view.setVisibility(View.GONE);
        }

        // The origin and year rows are hidden for every tea, whatever the response holds.
        View view_product_place = (View) ((TextView) findViewById(R.id.tv_product_place)).getParent();
        view_product_place.setVisibility(View.GONE);
        View view_year = (View) ((TextView) findViewById(R.id.tv_year)).getParent();
        view_year.setVisibility(View.GONE);


        ((TextView) findViewById(R.id.tv_wd)).setText(czDetailInfoJson.pfinfo.wd + getString(R.string.temperature_2)); //温度
        ((TextView) findViewById(R.id.tv_tcl)).setText(czDetailInfoJson.pfinfo.tcl + getString(R.string
                .grammage_2));  //投茶量


        ((TextView) findViewById(R.id.tv_summary)).setText(isChinese ? czDetailInfoJson.czinfo.cz_summary :
                czDetailInfoJson.czinfo.cz_summary_en);  //产品描述
        ((TextView) findViewById(R.id.tv_gongxiao)).setText(isChinese ? czDetailInfoJson.czinfo.cz_gongxiao :
                czDetailInfoJson.czinfo.cz_gongxiao_en);  //产品功效
    }


    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                finish();
                break;

            case R.id.right_title:
                Intent intent = new Intent(this, SelectTeaLeafActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_start:
                // Device state is checked only for the three T_Master types; any other device type
                // goes straight to step two.
                if (application.bleDevice.getDeviceType() == DeviceType.T_Master ||
                        application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro ||
                        application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                    // Traced through the three branches, the user may continue only if nullCup is
                    // not 0 and teaStatus 1 is not paired with teaCount above 0. For example,
                    // teaStatus 1 with teaCount 2 is blocked, teaStatus 2 with nullCup 0 is
                    // blocked, and teaStatus 0 with nullCup 1 and teaCount 3 passes.
                    if (application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0) {
                        ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                        return;
                    } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 &&
                            application.bleDevice.teaCount > 0) {
                        ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                        return;
                    } else if (application.bleDevice.nullCup == 0) {
                        ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                        return;
                    }
                }
                intent = new Intent(this, TeaCommentActivityStepTwo.class);
                // Passes whatever czDetailInfoJson currently holds, which is null if no fetch has
                // succeeded.
                intent.putExtra("Extra_CzDetailInfoJson", czDetailInfoJson);
                startActivity(intent);
                // Finishing here means going back from step two does not return to this screen.
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when the right title opens SelectTeaLeafActivity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                String id = data.getStringExtra(Extra_CzId);
                ViseLog.e("--- onActivityResult.cz_id:" + cz_id);
                // A result without an id leaves the current tea and its displayed details in
                // place.
                if (id != null) {
                    cz_id = id;
                    showProgressDialog(getString(R.string.loading), 0);
                    getTeaInfo(cz_id);
                }
            }
        }
    }

    /**
     * Sends a GET to MConfig.server with type, step and value parameters. Each callback posts its
     * work with runOnUiThread because it touches views.
     */
    private void getTeaInfo(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "scantea2");
        params.put("step", "czid");
        params.put("value", id);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty body is handled like a network failure, but the error view
                        // appears only if nothing has loaded yet.
                        if (response == null || response.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // dataSuccess is not declared in this class. Once any fetch
                                    // has succeeded, later failures leave the loaded details
                                    // visible instead of covering them with the error view.
                                    if (!dataSuccess) {
                                        ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View
                                                .VISIBLE);
                                        showNetworkErrorView();
                                    }
                                }
                            });
                        } else {
                            try {
                                Gson gson = new Gson();
                                CzDetailInfoJson json = gson.fromJson(response, CzDetailInfoJson.class);
                                // A non-numeric rcode throws and goes to the catch below. Any
                                // rcode other than 1 only dismisses the loading dialog, and no
                                // error view is shown.
                                if (Integer.valueOf(json.rcode) == 1) {
                                    czDetailInfoJson = json;
                                    // dataSuccess is set before the views are filled, so an
                                    // exception thrown inside updateTeaInfo is caught below
                                    // without showing the error view.
                                    dataSuccess = true;
                                    updateTeaInfo();
                                }
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        if (!dataSuccess) {
                                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility
                                                    (View.VISIBLE);
                                            showNetworkErrorView();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View
                                    .VISIBLE);
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View
                                    .VISIBLE);
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Hides the error view and shows loading first, then waits 300 ms on layout_network_error's
     * handler before refetching with the current cz_id.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTeaInfo(cz_id);
            }
        }, 300);
    }

}
