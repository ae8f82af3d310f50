/*
 * Shows the detail of one after-sale return request and offers the actions its current state
 * allows. initData reads the request number from the Intent, blanks the product fields, hides
 * every action panel and button, then calls getDetail. getDetail fetches the order from the shop
 * endpoint and passes a successful result, on the UI thread, to updateUI. updateUI fills the
 * product fields, keeps the detail and picks one setUp method from status, examine_status and
 * speed_status; that method colours a five-step progress bar and shows the matching panel and
 * buttons. Cancelling and submitting courier details POST to the same endpoint and, on rcode 1,
 * call getDetail again so the screen is redrawn from server state.
 */
package com.misalin.teabuddy.ui.activity.store.service.returngoods;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen state is driven only by server data. The setUp methods change visibility only on the
 * views they name, so any view they leave alone keeps what initData or an earlier setUp call gave
 * it.
 */
public class ReturnGoodsDetailActivity extends MyActivity {

    /**
     * Product summary fields, filled by updateUI from the loaded ServiceItemDetail.
     */
    @BindView((R.id.tv_name)) TextView tv_name;
    @BindView((R.id.tv_num)) TextView tv_num;
    @BindView((R.id.tv_price)) TextView tv_price;
    @BindView((R.id.tv_vip_price)) TextView tv_vip_price;
    @BindView((R.id.tv_spec)) TextView tv_spec;
    @BindView((R.id.iv_head)) ImageView iv_head;
    @BindView((R.id.tv_time)) TextView tv_time;
    @BindView((R.id.tv_service_id)) TextView tv_service_id;
    @BindView((R.id.tv_reason)) TextView tv_reason;

    /**
     * Five dots, progress_0 to progress_4, with connecting lines progress_line_0 to
     * progress_line_3 between neighbouring dots and a label tv_progress_N under each dot. Each
     * setUp method turns the dots and lines up to its step green.
     */
    @BindView(R.id.progress_0) View progress_0;
    @BindView(R.id.progress_line_0) View progress_line_0;
    @BindView(R.id.progress_1) View progress_1;
    @BindView(R.id.tv_progress_0) TextView tv_progress_0;
    @BindView(R.id.progress_line_1) View progress_line_1;
    @BindView(R.id.tv_progress_1) TextView tv_progress_1;
    @BindView(R.id.progress_line_2) View progress_line_2;
    @BindView(R.id.progress_2) View progress_2;
    @BindView(R.id.tv_progress_2) TextView tv_progress_2;
    @BindView(R.id.progress_line_3) View progress_line_3;
    @BindView(R.id.progress_3) View progress_3;
    @BindView(R.id.tv_progress_3) TextView tv_progress_3;
    @BindView(R.id.progress_4) View progress_4;
    @BindView(R.id.tv_progress_4) TextView tv_progress_4;

    /**
     * Status panel: a message in tv_status, plus the cancel button used while under review and the
     * retry button used after rejection.
     */
    @BindView(R.id.layout_status) View layout_status;
    @BindView(R.id.tv_status) TextView tv_status;
    @BindView(R.id.btn_retry) Button btn_retry;
    @BindView(R.id.btn_cancel) Button btn_cancel;

    /**
     * Courier panel, shown only in the submit-logistics state. The user picks a company into
     * tv_deliver_name and types a tracking number into edit_deliver_num; tapping tv_back_address
     * copies the return address.
     */
    @BindView(R.id.layout_deliver) View layout_deliver;
    @BindView(R.id.btn_cancel2) Button btn_cancel2;
    @BindView(R.id.btn_submit_deliver) Button btn_submit_deliver;
    @BindView(R.id.tv_deliver_name) TextView tv_deliver_name;
    @BindView(R.id.edit_deliver_num) EditText edit_deliver_num;
    @BindView(R.id.tv_back_address) TextView tv_back_address;

    /**
     * Panels for the waiting-for-receipt and goods-received states. Each is shown by exactly one
     * setUp method.
     */
    @BindView(R.id.layout_receive_goods) View layout_receive_goods;
    @BindView(R.id.layout_received_goods) View layout_received_goods;

    /**
     * Request number read from the "Extra_ServiceNum" extra. It is sent as aftermarket_orderno in
     * the detail, cancel and courier requests, and getDetail does nothing while it is null.
     */
    String service_id;
    /**
     * Last detail passed to updateUI. It stays null until the first successful fetch, and the
     * courier-detail button reads its express fields.
     */
    ServiceItemDetail serviceItemDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_goods_detail;
    }

    /**
     * Makes the status bar transparent, closes the selection screen and schedules label centring
     * after layout.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent();
        // Asks ActivityStackManager to finish SelectServiceActivity, so that screen is closed once
        // the detail screen opens.
        ActivityStackManager.getInstance().finishActivity(SelectServiceActivity.class);

        // center each progress label horizontally under its dot
        progress_0.post(new Runnable() {
            @Override
            public void run() {
                int[] xy = new int[2];
                progress_0.getLocationInWindow(xy);
                // The dot centre is its window x plus half its width. For a dot at x=100 that is
                // 20 wide, the centre is 110; with a label 60 wide, leftMargin becomes 110-30=80.
                // This treats the window x as a margin, so it lines up only when the label's
                // FrameLayout parent starts at the window's left edge. The cast also requires that
                // parent to be a FrameLayout.
                int x = xy[0] + progress_0.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_0.getWidth() / 2;
                tv_progress_0.setLayoutParams(layoutParams);

                int[] xy2 = new int[2];
                progress_1.getLocationInWindow(xy2);
                int x2 = xy2[0] + progress_1.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams2.leftMargin = x2 - tv_progress_1.getWidth() / 2;
                tv_progress_1.setLayoutParams(layoutParams2);

                int[] xy3 = new int[2];
                progress_2.getLocationInWindow(xy3);
                int x3 = xy3[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams3.leftMargin = x3 - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams3);

                int[] xy4 = new int[2];
                progress_3.getLocationInWindow(xy4);
                int x4 = xy4[0] + progress_3.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                layoutParams4.leftMargin = x4 - tv_progress_3.getWidth() / 2;
                tv_progress_3.setLayoutParams(layoutParams4);

                int[] xy5 = new int[2];
                progress_4.getLocationInWindow(xy5);
                int x5 = xy5[0] + progress_4.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                layoutParams5.leftMargin = x5 - tv_progress_4.getWidth() / 2;
                tv_progress_4.setLayoutParams(layoutParams5);

            }
        });
    }

    @Override
    protected void initData() {
        // A missing extra leaves service_id null, and then no request is sent and the screen keeps
        // the blanked state set below.
        service_id = getIntent().getStringExtra("Extra_ServiceNum");
        // Starts with every state panel and action button hidden. Until a detail arrives, no
        // action can be triggered for a state that has not yet been confirmed.
        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.INVISIBLE);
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
        // Asynchronous. The fields and panels change only later, inside updateUI.
        getDetail();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_cancel2, R.id.btn_submit_deliver, R.id.btn_retry, R.id.tv_back_address, R.id.layout_select_deliver_company, R.id.btn_deliver_detail})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both cancel buttons share cancelAction: btn_cancel is shown while under review, and
            // btn_cancel2 is shown beside the courier form.
            case R.id.btn_cancel2:
            case R.id.btn_cancel:
                cancelAction();
                break;
            // The retry button is visible only in the rejected state, and it simply closes this
            // screen.
            case R.id.btn_retry:
                finish();
                break;
            case R.id.btn_submit_deliver:
                submitDeliver();
                break;
            case R.id.tv_back_address:
                // Copies the visible return-address text as plain text to the system clipboard and
                // confirms with a short toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", tv_back_address.getText().toString());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showShort("地址已复制");
                break;
            case R.id.layout_select_deliver_company:
                selectDeliverCompany();
                break;
            // Passes the stored courier company and tracking number to DeliverDetailActivity. This
            // needs serviceItemDetail, so it depends on a detail having loaded first.
            case R.id.btn_deliver_detail: {
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                intent.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Stores the detail, fills the summary fields, then maps the state fields to one setUp call.
     * When no branch matches, the progress bar and panels stay as they were.
     */
    private void updateUI(ServiceItemDetail serviceItemDetail) {
        this.serviceItemDetail = serviceItemDetail;
        tv_time.setText(serviceItemDetail.create_time);
        tv_name.setText(serviceItemDetail.goods_name);
        tv_spec.setText(serviceItemDetail.spec_name);
        // Glide loads the spec picture into iv_head; this activity is passed to with() for the
        // request's lifecycle.
        Glide.with(this).load(serviceItemDetail.spec_pic).into(iv_head);
        tv_service_id.setText(serviceItemDetail.service_id);
        tv_reason.setText(serviceItemDetail.reason);
        tv_num.setText("X" + serviceItemDetail.number);
        // Prices are formatted to two decimals: a sell_price of 12.5 shows as "¥ 12.50". tv_num
        // shows the quantity after an X, for example "X3".
        tv_price.setText(String.format("¥ %.2f", serviceItemDetail.sell_price));
        tv_vip_price.setText(String.format("¥ %.2f", serviceItemDetail.member_price));
        // The member price is shown only when it differs from the sell price. The check uses exact
        // equality, so any difference at all counts.
        if (serviceItemDetail.sell_price == serviceItemDetail.member_price) {
            tv_vip_price.setVisibility(View.INVISIBLE);
        } else {
            tv_vip_price.setVisibility(View.VISIBLE);
        }

        // The state tree works like this. status 0 means cancelled. status 1 branches on
        // examine_status: 0 under review, 2 rejected, 1 approved. When approved, speed_status 1
        // means courier details are due, 2 means awaiting receipt, 3 means received and 6 means
        // refund complete. speed_status 4 and 5 change nothing here, and neither does any other
        // value.
        if (serviceItemDetail.status == 0) {
            //用户取消
            setUpCancel();
        } else if (serviceItemDetail.status == 1) {
            //审核中
            if (serviceItemDetail.examine_status == 0) {
                setUpReviewing();
            } else if (serviceItemDetail.examine_status == 1) {
                //退货中
                if (serviceItemDetail.speed_status == 1) {
                    //提交物流
                    setUpReturnGoods();
                } else if (serviceItemDetail.speed_status == 2) {
                    //等待接收
                    setUpReceiveGoods();
                } else if (serviceItemDetail.speed_status == 3) {
                    //已完成退货
                    setUpReceived();
                } else if (serviceItemDetail.speed_status == 4) {
                    //退款中

                } else if (serviceItemDetail.speed_status == 5) {
                    //退款失败

                } else if (serviceItemDetail.speed_status == 6) {
                    //退款完成
                    setUpComplete();
                }
            } else if (serviceItemDetail.examine_status == 2) {
                //审核拒绝
                setUpRejected();
            }
        }
    }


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
        // tv_progress_2 is relabelled just above, so its width may change. It is re-centred after
        // the next layout pass, using the same arithmetic as initView.
        tv_progress_2.post(new Runnable() {
            @Override
            public void run() {
                int[] xy = new int[2];
                progress_2.getLocationInWindow(xy);
                int x = xy[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);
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
     * Refund-complete state: every dot and line turns green, and the status panel shows the
     * completion message with no buttons.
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
                int[] xy = new int[2];
                progress_2.getLocationInWindow(xy);
                int x = xy[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);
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
        tv_status.setText("您的退款申请已完成，请知悉！");
    }

    /**
     * Rejected state: progress stops at step 2, which is relabelled as rejected. Steps 3 and 4 are
     * hidden, and only the retry button is shown.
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
                int[] xy = new int[2];
                progress_2.getLocationInWindow(xy);
                int x = xy[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);
            }
        });

        // Hiding the later dots, lines and labels makes the bar end at step 2. Nothing shown here
        // makes them visible again.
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
        tv_status.setText("您的退款申请未通过审核，如有异议可直接联系客服");
    }


    /**
     * Awaiting-receipt state: steps up to 2 are green, and only the receive-goods panel is shown,
     * with no action buttons.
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
                int[] xy = new int[2];
                progress_2.getLocationInWindow(xy);
                int x = xy[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);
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
     * Courier-submission state: steps up to 2 are green, and the courier form is shown with its
     * submit and cancel buttons.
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
                int[] xy = new int[2];
                progress_2.getLocationInWindow(xy);
                int x = xy[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = x - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);
            }
        });


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        // btn_cancel2 sits with the courier form, so the request can still be cancelled before the
        // goods are shipped.
        btn_cancel2.setVisibility(View.VISIBLE);
        btn_submit_deliver.setVisibility(View.VISIBLE);

        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.VISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancelled state: only step 1 is green and is relabelled as cancelled. Every later dot, line
     * and label is hidden, and the status panel shows the cancellation message.
     */
    private void setUpCancel() {
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);

        progress_line_0.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("已取消");

        // progress_line_0 stays visible and green, so the bar still links step 0 to step 1.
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
     * Under-review state: step 1 is green and labelled as under review, and the status panel shows
     * the acknowledgement together with the cancel button.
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
     * Opens an XPopup holding SelectDeliverCompanyPop. The chosen company name is written into
     * tv_deliver_name, which submitDeliver later reads.
     */
    private void selectDeliverCompany() {
        new XPopup.Builder(this).asCustom(new SelectDeliverCompanyPop(this).
                setCallback(new SelectDeliverCompanyPop.SelectDeliverCompanyCallback() {
                    @Override
                    public void onSelect(String company) {
                        // An invalid selection leaves the previous company text in place, as
                        // MyUtils.isValidString judges it.
                        if (MyUtils.isValidString(company)) {
                            tv_deliver_name.setText(company);
                        }
                    }
                })).show();
    }

    /**
     * Fetches the request detail with a GET. The query type is aftermarket_order_info, keyed by
     * the request number.
     */
    private void getDetail() {
        if (service_id != null) {
            // The shop endpoint is derived from MConfig.server by swapping its script name. A base
            // ending in server.php or server2.php ends in shop.php instead; a base containing
            // neither is used unchanged.
            String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
            Map<String, String> params = new HashMap<>();
            params.put("type", "aftermarket_order_info");
            params.put("aftermarket_orderno", service_id);

            MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String responses) {
                    if (responses != null) {
                        // The body is parsed twice: first as BaseResponse to check rcode, then,
                        // only when rcode is 1, into the typed wrapper that carries the detail.
                        BaseResponse baseResponse = GsonUtils.fromJson(responses, BaseResponse.class);
                        if (baseResponse.rcode == 1) {
                            // The TypeToken keeps the generic argument, so Gson can build the info
                            // field as a ServiceItemDetail rather than a generic map.
                            final BaseObjJson<ServiceItemDetail> objJson = GsonUtils.fromJson(responses, new TypeToken<BaseObjJson<ServiceItemDetail>>() {
                            }.getType());
                            if (objJson != null && objJson.info != null) {
                                // updateUI touches views, so it is posted to the UI thread with
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(objJson.info);
                                    }
                                });
                            }
                        }
                    }
                }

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
     * Sends the cancel request for this service_id, with the loading indicator shown until
     * onComplete.
     */
    private void cancelAction() {
        showLoading();
        // Here the request type goes in the URL query string, and the request number goes in the
        // POST parameters.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=cancel_aftermarket";
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);

        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String responses) {
                if (responses != null) {
                    BaseResponse baseResponse = GsonUtils.fromJson(responses, BaseResponse.class);
                    // On success the server-side state has changed, so the detail is fetched
                    // again. updateUI then switches the screen, normally to the cancelled state.
                    if (baseResponse.rcode == 1) {
                        getDetail();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }

            // showComplete clears the indicator raised by showLoading. It is posted to the UI
            // thread because it changes the UI.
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
     * Validates the courier company and tracking number, then POSTs them with the request number
     * and reloads the detail on success.
     */
    private void submitDeliver() {
        String company = tv_deliver_name.getText().toString().trim();
        // Both inputs are trimmed before the check, so text made only of spaces counts as missing.
        // Each missing field gets its own toast and stops the submission before the loading
        // indicator appears.
        if (!MyUtils.isValidString(company)) {
            ToastUtils.showShort("请选择快递公司");
            return;
        }
        String deliverNum = edit_deliver_num.getText().toString().trim();
        if (!MyUtils.isValidString(deliverNum)) {
            ToastUtils.showShort("请填写快递单号");
            return;
        }
        showLoading();
        // This uses the same shop endpoint derivation as getDetail, with
        // update_aftermarket_express as the query type.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=update_aftermarket_express";
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);
        params.put("express_company", company);
        params.put("express_number", deliverNum);

        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String responses) {
                if (responses != null) {
                    BaseResponse baseResponse = GsonUtils.fromJson(responses, BaseResponse.class);
                    // After a successful submission the reload lets the server decide the next
                    // state. A speed_status of 2 would move the screen to the awaiting-receipt
                    // panel.
                    if (baseResponse.rcode == 1) {
                        getDetail();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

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
