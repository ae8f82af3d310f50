/*
 * Checks an order's payment result, using the order number and a special-order flag read from the
 * starting intent. It asks the shop endpoint for the order's status two seconds after initData
 * runs. A positive status reveals the success layout. Any other status sends the user to the
 * order's detail screen, the special one when the flag is set, and closes this screen. The detail
 * button makes the same jump by hand, reget repeats the request at once, and every view change
 * from the request callback is posted through runOnUiThread.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCompleteActivity extends MyActivity {


    @BindView(R.id.layout_success)
    View layout_success;
    @BindView(R.id.tv_result)
    TextView tv_result;
    /**
     * Read from Extra_OrderNum; when it is null, getOrderStatus sends no request at all.
     */
    String orderno;
    /**
     * When true, every detail jump opens SpecialOrderDetailActivity instead of
     * OrderDetailActivity.
     */
    boolean isSpecial;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_complete;
    }

    @OnClick({R.id.btn_order_detail})
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_order_detail){
            if(isSpecial){
                Intent intent = new Intent(getActivity(), SpecialOrderDetailActivity.class);
                intent.putExtra("Extra_OrderNum", orderno);
                startActivityFinish(intent);
            }else {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("Extra_OrderNum", orderno);
                startActivityFinish(intent);
            }
        }
    }

    @Override
    protected void initView() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        isSpecial = getIntent().getBooleanExtra("Extra_SpecialOrder",false);
        setStatusBarWhite();
        // Invisible rather than gone, so the layout keeps its space until a positive status shows
        // it.
        layout_success.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        showLoading();
        // The first status request runs two seconds later; the loading indicator is closed by
        // showComplete when the request completes.
        postDelayed(new Runnable() {
            @Override public void run() {
                getOrderStatus();
            }
        },2000);
    }

    /**
     * The single View parameter matches the signature of a layout onClick handler. It repeats the
     * status request without the delay.
     */
    public void reget(View view) {
        getOrderStatus();
    }

    private void updateState(int orderStatus) {
        // For example, status 1 shows the success layout and keeps this screen open. A status of
        // 0, a negative status, or a missing order_status (optInt returns 0) leaves for the detail
        // screen.
        if (orderStatus > 0) {
            layout_success.setVisibility(View.VISIBLE);
        } else {
            if(isSpecial){
                Intent intent = new Intent(getActivity(), SpecialOrderDetailActivity.class);
                intent.putExtra("Extra_OrderNum", orderno);
                startActivityFinish(intent);
            }else {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("Extra_OrderNum", orderno);
                startActivityFinish(intent);
            }
        }
    }

    private void getOrderStatus() {
        if(orderno!=null){
            Map<String,String> map = new HashMap<>();
            map.put("orderno", orderno);
            map.put("type", "get_order_status");
            // Builds the shop endpoint from the configured server URL by replacing server.php or
            // server2.php with shop.php.
            MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), map, new MyHttpUtil.MyHttpCallBack() {
                @Override public void onFailure(Exception e) {
                    e.printStackTrace();
                    // Failures take the same path as no network, so the user sees the same toast.
                    noNetwork();
                }
                @Override public void noNetwork() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showDialogToast(false, getString(R.string.no_network_4));
                        }
                    });
                }
                @Override public void onComplete() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showComplete();
                        }
                    });
                }
                @Override public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only rcode 1 is acted on. Any other code, or a body that fails to
                            // parse, leaves the screen unchanged.
                            if (jsonObj.optInt("rcode") == 1) {
                                final int order_status = jsonObj.optJSONObject("info").optInt("order_status");
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        // The raw response text is written to tv_result before the
                                        // state is applied.
                                        tv_result.setText(response);
                                        updateState(order_status);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

}
