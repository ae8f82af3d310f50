/*
 * Shows the state of one exchange request, identified by the service number passed in the intent,
 * and lets the user cancel it or send back the shipping details for the returned item. initData
 * blanks the page and calls getDetail, which fetches the record from the shop endpoint. On the UI
 * thread, updateUI stores the record and picks one setUp method from its status, examine_status
 * and speed_status. That method colours the five-step progress bar, relabels steps, and chooses
 * which buttons and panel are visible. Cancelling or submitting a tracking number POSTs to the
 * same endpoint and, on success, calls getDetail again so the page is redrawn from the server's
 * new state.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.ServiceItemDetail;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.SelectDeliverCompanyPop;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ExchangeGoodsDetailActivity extends MyActivity {
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_spec)
    TextView tv_spec;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.tv_service_id)
    TextView tv_service_id;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.progress_line_0)
    View progress_line_0;
    @BindView(R.id.progress_line_1)
    View progress_line_1;
    @BindView(R.id.progress_line_2)
    View progress_line_2;
    @BindView(R.id.progress_line_3)
    View progress_line_3;

    @BindView(R.id.progress_0)
    View progress_0;
    @BindView(R.id.progress_1)
    View progress_1;
    @BindView(R.id.progress_2)
    View progress_2;
    @BindView(R.id.progress_3)
    View progress_3;
    @BindView(R.id.progress_4)
    View progress_4;

    @BindView(R.id.tv_progress_0)
    TextView tv_progress_0;
    @BindView(R.id.tv_progress_1)
    TextView tv_progress_1;
    @BindView(R.id.tv_progress_2)
    TextView tv_progress_2;
    @BindView(R.id.tv_progress_3)
    TextView tv_progress_3;
    @BindView(R.id.tv_progress_4)
    TextView tv_progress_4;

    @BindView(R.id.layout_status)
    View layout_status;
    @BindView(R.id.layout_deliver)
    View layout_deliver;
    @BindView(R.id.layout_receive_goods)
    View layout_receive_goods;
    @BindView(R.id.layout_received_goods)
    View layout_received_goods;

    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_cancel2)
    Button btn_cancel2;
    @BindView(R.id.btn_retry)
    Button btn_retry;
    @BindView(R.id.btn_submit_deliver)
    Button btn_submit_deliver;

    @BindView(R.id.edit_deliver_num)
    EditText edit_deliver_num;
    @BindView(R.id.tv_deliver_name)
    TextView tv_deliver_name;
    @BindView(R.id.tv_back_address)
    TextView tv_back_address;

    /**
     * After-sale order number read from the "Extra_ServiceNum" extra; all three requests send it
     * as aftermarket_orderno. When it is null, getDetail sends nothing, but cancelAction and
     * submitDeliver still put the null into their parameters.
     */
    String service_id;

    /**
     * Null until the first successful fetch and set only in updateUI. The tracking-intent handlers
     * in onClick and in the tv_status listeners read it when the tap happens, so they use the most
     * recently fetched record.
     */
    ServiceItemDetail serviceItemDetail;

    /**
     * The layout must contain every view bound above, including the FrameLayout parents of the
     * progress labels that initView casts to.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_goods_detail;
    }

    /**
     * Centres each of the five step labels under its dot after the first layout pass. It also asks
     * ActivityStackManager to finish SelectServiceActivity.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent();
        ActivityStackManager.getInstance().finishActivity(SelectServiceActivity.class);

        // Posting defers the work until the views have been laid out; before that, getWidth
        // returns 0 and every label would be placed using zero sizes.
        progress_0.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                progress_0.getLocationInWindow(location);
                // Margin = dot centre minus half the label width. Example: a dot at window x 100
                // with width 20 has its centre at 110; a label 60 wide gets leftMargin 110 − 30 =
                // 80. The centre comes from window coordinates, so this lines up only while the
                // labels' FrameLayout starts at the window's left edge.
                int progress_0X = location[0] + progress_0.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_0Params = (FrameLayout.LayoutParams)tv_progress_0.getLayoutParams();
                tv_progress_0Params.leftMargin = progress_0X - tv_progress_0.getWidth()/2;
                tv_progress_0.setLayoutParams(tv_progress_0Params);

                int[] location1 = new int[2];
                progress_1.getLocationInWindow(location1);
                int progress_1X = location1[0] + progress_1.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_1Params = (FrameLayout.LayoutParams)tv_progress_1.getLayoutParams();
                tv_progress_1Params.leftMargin = progress_1X - tv_progress_1.getWidth()/2;
                tv_progress_1.setLayoutParams(tv_progress_1Params);

                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);

                int[] location3 = new int[2];
                progress_3.getLocationInWindow(location3);
                int progress_3X = location3[0] + progress_3.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_3Params = (FrameLayout.LayoutParams)tv_progress_3.getLayoutParams();
                tv_progress_3Params.leftMargin = progress_3X - tv_progress_3.getWidth()/2;
                tv_progress_3.setLayoutParams(tv_progress_3Params);

                int[] location4 = new int[2];
                progress_4.getLocationInWindow(location4);
                int progress_4X = location4[0] + progress_4.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_4Params = (FrameLayout.LayoutParams)tv_progress_4.getLayoutParams();
                tv_progress_4Params.leftMargin = progress_4X - tv_progress_4.getWidth()/2;
                tv_progress_4.setLayoutParams(tv_progress_4Params);
            }
        });
    }

    /**
     * Hides content until the detail arrives, so nothing from the layout's default text shows
     * first. INVISIBLE keeps each view's space, so the page does not jump when updateUI reveals
     * parts.
     */
    @Override
    protected void initData() {
        service_id = getIntent().getStringExtra("Extra_ServiceNum");

        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        // layout_received_goods is not hidden here; only setUp methods change it.
        layout_receive_goods.setVisibility(View.INVISIBLE);

        tv_name.setText("");
        tv_service_id.setText("");
        tv_reason.setText("");
        tv_spec.setText("");
        tv_vip_price.setVisibility(View.INVISIBLE);

        btn_cancel.setVisibility(View.INVISIBLE);
        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);

        getDetail();
    }

    /**
     * Both cancel buttons share one request: btn_cancel appears while the request is under review,
     * and btn_cancel2 appears in the return-goods step. The retry button only closes this page.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_retry, R.id.layout_select_deliver_company, R.id.btn_submit_deliver, R.id.btn_cancel2, R.id.btn_deliver_detail, R.id.btn_deliver_detail2, R.id.tv_back_address})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_cancel:
                cancelAction();
                break;
            case R.id.btn_retry:
                finish();
                break;
            case R.id.layout_select_deliver_company:
                selectDeliverCompany();
                break;
            case R.id.btn_submit_deliver:
                submitDeliver();
                break;
            case R.id.btn_cancel2:
                cancelAction();
                break;
            // Passes the carrier name and tracking number from the last fetched record. These
            // buttons are expected to be reachable only once updateUI has stored a record.
            case R.id.btn_deliver_detail:
            case R.id.btn_deliver_detail2:
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                intent.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent);
                break;
            case R.id.tv_back_address:
                // Copies the label's current text as plain text; the toast tells the user the
                // address was copied.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", tv_back_address.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showShort("地址已复制");
                break;
        }
    }

    /**
     * Maps the three status codes to one setUp method. status 0 (cancelled) wins regardless of the
     * other codes. Otherwise, with status 1: examine_status 0 means under review, 2 means
     * rejected, and 1 means approved and defers to speed_status. Example: status 1, examine_status
     * 1, speed_status 2 leads to setUpReceiveGoods. Any combination not listed calls no setUp
     * method, so buttons and panels stay as initData left them.
     */
    private void updateUI(ServiceItemDetail serviceItemDetail) {
        this.serviceItemDetail = serviceItemDetail;

        tv_time.setText(serviceItemDetail.create_time);
        tv_name.setText(serviceItemDetail.goods_name);
        tv_spec.setText(serviceItemDetail.spec_name);
        Glide.with(this).load(serviceItemDetail.spec_pic).into(iv_head);
        tv_service_id.setText(serviceItemDetail.service_id);
        tv_reason.setText(serviceItemDetail.reason);
        tv_num.setText("X"+serviceItemDetail.number);
        // Prices are formatted to two decimals, e.g. 12.5 becomes "¥ 12.50".
        tv_price.setText(String.format("¥ %.2f",serviceItemDetail.sell_price));
        tv_vip_price.setText(String.format("¥ %.2f",serviceItemDetail.member_price));
        // Exact floating-point equality: the member price is shown only when it differs from the
        // selling price at all.
        if(serviceItemDetail.sell_price == serviceItemDetail.member_price){
            tv_vip_price.setVisibility(View.INVISIBLE);
        }else {
            tv_vip_price.setVisibility(View.VISIBLE);
        }


        if(serviceItemDetail.status == 0){//取消
            setUpCancel();
        }else if(serviceItemDetail.status == 1){
            if(serviceItemDetail.examine_status == 0){//审核中
                setUpReviewing();
            }else if(serviceItemDetail.examine_status == 1){//同意
                if(serviceItemDetail.speed_status == 1){//请退货
                    setUpReturnGoods();
                }else if(serviceItemDetail.speed_status == 2){//商家已收货
                    setUpReceiveGoods();
                }else if(serviceItemDetail.speed_status == 3){//商家已确认
                    setUpReceived();
                }else if(serviceItemDetail.speed_status == 4){//商家已发送新货
                    setUpNewGoods();
                }else if(serviceItemDetail.speed_status == 5){//待完成
                }else if(serviceItemDetail.speed_status == 6){//完成
                    setUpComplete();
                }
            }else if(serviceItemDetail.examine_status == 2){//拒绝
                setUpRejected();
            }
        }
    }

    /**
     * Used when the merchant has sent the replacement. Dots 1–3 and connectors 0–2 turn green;
     * progress_0 is never recoloured anywhere here, so its look comes from the layout.
     */
    private void setUpNewGoods() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_3.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        progress_line_2.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        // Changing the text changes the label's width, so the label is re-centred under dot 2 in a
        // posted task. The task runs after the new text has been measured, using the same formula
        // as in initView.
        tv_progress_2.setText("提交物流信息");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        // The trailing "查看物流信息>" line makes the status text itself act as the link that the click
        // listener below serves.
        tv_status.setText("您寄回商品我们已经收到，经确认商品完好无损不妨碍二次销售，我们已为您安排换货，下方可查看物流，请知悉！\n\n\n\u0020查看物流信息>");
        // Builds the same tracking intent as the btn_deliver_detail handler, reading
        // serviceItemDetail at tap time.
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                intent.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent);
            }
        });
    }

    /**
     * Used after the merchant confirms the returned item. The progress bar matches setUpNewGoods,
     * but the layout_received_goods panel is shown instead of the status text.
     */
    private void setUpReceived() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_3.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        progress_line_2.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("提交物流信息");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.VISIBLE);

    }

    /**
     * Final state: all four connectors and dots 1–4 are green, and the status text again links to
     * tracking.
     */
    private void setUpComplete() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_3.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_4.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        progress_line_2.setBackgroundResource(R.color.green_friend);
        progress_line_3.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("提交物流信息");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_4.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        tv_status.setText("您的换货申请已完成，请知悉！\n\n\n\n\u0020查看物流信息>");
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                intent.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent);
            }
        });
    }

    /**
     * The bar stops at step 2, labelled "已拒绝"; steps 3–4, their labels and their connectors are
     * hidden. btn_retry is the only button shown, and it just closes the page.
     */
    private void setUpRejected() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("已拒绝");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });
        progress_line_2.setVisibility(View.INVISIBLE);
        progress_line_3.setVisibility(View.INVISIBLE);
        tv_progress_3.setVisibility(View.INVISIBLE);
        tv_progress_4.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);

        btn_retry.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        tv_status.setText("您的换货申请未通过审核，如有异议可直接联系客服");
    }

    /**
     * Used once the merchant has received the goods. Steps 1–2 are green, the layout_receive_goods
     * panel is shown, and no action buttons are visible.
     */
    private void setUpReceiveGoods() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("提交物流信息");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.VISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
    }

    /**
     * The only state that shows the shipping form (layout_deliver) together with
     * btn_submit_deliver and btn_cancel2, which lets the user either send the return's tracking
     * number or withdraw.
     */
    private void setUpReturnGoods() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("提交物流信息");
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int progress_2X = location2[0] + progress_2.getWidth()/2;
                FrameLayout.LayoutParams tv_progress_2Params = (FrameLayout.LayoutParams)tv_progress_2.getLayoutParams();
                tv_progress_2Params.leftMargin = progress_2X - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(tv_progress_2Params);
            }
        });
        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.VISIBLE);
        btn_submit_deliver.setVisibility(View.VISIBLE);
        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.VISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
    }

    /**
     * Only step 1 stays, green and relabelled "已取消"; every later dot, label and connector is
     * hidden, and no buttons remain.
     */
    private void setUpCancel() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("已取消");
        progress_line_1.setVisibility(View.INVISIBLE);
        progress_line_2.setVisibility(View.INVISIBLE);
        progress_line_3.setVisibility(View.INVISIBLE);
        tv_progress_2.setVisibility(View.INVISIBLE);
        tv_progress_3.setVisibility(View.INVISIBLE);
        tv_progress_4.setVisibility(View.INVISIBLE);
        progress_2.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        tv_status.setText("您的退款申请已取消，请知悉！");
    }

    /**
     * Step 1 is green and relabelled "审核中". btn_cancel is the only visible button, so the request
     * can be withdrawn only during review and in the return-goods step.
     */
    private void setUpReviewing() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("审核中");

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        tv_status.setText("您的退款申请我们已经收到，我们将在2个工作日内给您回复， 请耐心等待，谢谢！");
    }

    /**
     * 选择快递公司
     */
    private void selectDeliverCompany() {
        // The callback writes the chosen carrier into tv_deliver_name only when
        // MyUtils.isValidString accepts it, so a rejected choice keeps the previous label.
        // submitDeliver later reads the label as the carrier.
        new XPopup.Builder(this)
                .asCustom(new SelectDeliverCompanyPop(this).setCallback(new SelectDeliverCompanyPop.SelectDeliverCompanyCallback() {
                    @Override
                    public void onSelect(String name) {
                        if(MyUtils.isValidString(name)){
                            tv_deliver_name.setText(name);
                        }
                    }
                }))
                .show();
    }

    /**
     * 获取详情接口
     */
    private void getDetail() {
        // With no service number the page stays blank, because no request is made.
        if (service_id != null) {
            // Derives the shop endpoint from the configured server URL by swapping the script
            // name. For example, ".../server.php" and ".../server2.php" both become
            // ".../shop.php"; a URL containing neither is used unchanged.
            String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
            Map<String, String> params = new HashMap<>();
            params.put("type", "aftermarket_order_info");
            params.put("aftermarket_orderno", service_id);

            MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    if(result != null) {
                        // The body is parsed twice: first as BaseResponse only to test rcode, then
                        // into the generic wrapper. The TypeToken keeps the ServiceItemDetail type
                        // argument that erasure would otherwise drop. An rcode other than 1 or a
                        // missing info makes no change to the page.
                        BaseResponse mbase = GsonUtils.fromJson(result, BaseResponse.class);
                        if (mbase.rcode == 1) {
                            BaseObjJson<ServiceItemDetail> objJson = GsonUtils.fromJson(result, new TypeToken<BaseObjJson<ServiceItemDetail>>() {}.getType());

                            if (objJson != null && objJson.info != null) {
                                // updateUI touches views and starts Glide, so it is switched onto
                                // the UI thread; the callback itself is not assumed to run there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A page left meanwhile is destroyed: its views are
                                        // unbound, and Glide refuses to load into it.
                                        if (!isDestroyed()) {
                                            updateUI(objJson.info);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                // Failures and loss of network are ignored, so the page keeps whatever it last
                // showed.
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void noNetwork() {

                }
            });
        }
    }

    /**
     * 取消退换货
     */
    private void cancelAction() {
        // showLoading is paired with showComplete in onComplete, which is posted to the UI thread.
        // The request type goes in the query string, and the order number goes in the POST body.
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);

        MyHttpUtil.doPost(url + "?type=cancel_aftermarket", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if(result != null) {
                    BaseResponse mbase = GsonUtils.fromJson(result, BaseResponse.class);
                    // On success the page re-fetches instead of redrawing locally, so the new
                    // state comes from the server. The return skips the failure toast below.
                    if (mbase.rcode == 1) {
                        getDetail();
                        return;
                    }
                }
                // Reached when the body is null or rcode is not 1; the same retry message is used
                // for transport failures and for lack of network.
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * 提交物流信息
     */
    private void submitDeliver() {
        // Validation order: carrier first, then tracking number, and each empty value stops the
        // request with its own toast. Both values are trimmed, e.g. "  SF123  " is sent as
        // "SF123".
        String deliverName = tv_deliver_name.getText().toString().trim();
        if(!MyUtils.isValidString(deliverName)){
            ToastUtils.showShort("请选择快递公司");
            return;
        }
        String deliverCode = edit_deliver_num.getText().toString().trim();
        if(!MyUtils.isValidString(deliverCode)){
            ToastUtils.showShort("请填写快递单号");
            return;
        }

        // Same request pattern as cancelAction: the loading state is shown before the POST and
        // cleared in onComplete on the UI thread.
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);
        params.put("express_company", deliverName);
        params.put("express_number", deliverCode);

        // Sends the carrier name, tracking number and order number in the body, with the request
        // type in the query string.
        MyHttpUtil.doPost(url + "?type=update_aftermarket_express", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if(result != null) {
                    BaseResponse mbase = GsonUtils.fromJson(result, BaseResponse.class);
                    // A successful update re-fetches the detail, so the shipping form is hidden or
                    // kept according to the state the server now reports.
                    if (mbase.rcode == 1) {
                        getDetail();
                        return;
                    }
                }
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }
}
