/*
 * Shows one repair after-sales request and lets the user act on it. The request number comes from
 * the launching intent, and the detail is fetched from the shop endpoint. updateUI maps the
 * reply's status, examine_status and speed_status onto a five-step progress bar, a status message,
 * a set of panels and the one or two buttons valid in that state. Every action (cancel, submit
 * courier details, cancel during payment, pay) ends by calling getDetail again, so the screen
 * always redraws from a fresh server reply. Each request is bracketed by showLoading and the
 * showComplete in its onComplete callback.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.misalin.teabuddy.ui.activity.store.SelectPayTypePop;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.ServiceItemDetail;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.SelectDeliverCompanyPop;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PayHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailActivity extends MyActivity {

    /**
     * Views bound by ButterKnife from activity_repair_detail. They are only usable after the base
     * class binds the layout, which happens before initView and initData run.
     */
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_spec)
    TextView tv_spec;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_service_id)
    TextView tv_service_id;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.tv_back_address)
    TextView tv_back_address;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    /**
     * Panels swapped per state: layout_deliver is the courier form, layout_receive_goods and
     * layout_received_goods are shipping stages, and layout_status holds the tv_status message.
     */
    @BindView(R.id.layout_deliver)
    View layout_deliver;
    @BindView(R.id.layout_receive_goods)
    View layout_receive_goods;
    @BindView(R.id.layout_received_goods)
    View layout_received_goods;
    @BindView(R.id.layout_status)
    View layout_status;
    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.tv_deliver_name)
    TextView tv_deliver_name;
    @BindView(R.id.edit_deliver_num)
    EditText edit_deliver_num;

    @BindView(R.id.btn_retry)
    Button btn_retry;
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_cancel2)
    Button btn_cancel2;
    @BindView(R.id.btn_submit_deliver)
    Button btn_submit_deliver;

    /**
     * The progress bar has five dots, progress_0 to progress_4. Four lines, progress_line_0 to
     * progress_line_3, join them: line n sits between dot n and dot n+1. Labels tv_progress_0 to
     * tv_progress_4 go under the dots, and a step is marked done by turning its dot, its incoming
     * line and its label green.
     */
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
    @BindView(R.id.progress_line_0)
    View progress_line_0;
    @BindView(R.id.progress_line_1)
    View progress_line_1;
    @BindView(R.id.progress_line_2)
    View progress_line_2;
    @BindView(R.id.progress_line_3)
    View progress_line_3;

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

    /**
     * Payment panel. It shows the repair message, the price and an optional list of repair items
     * held by recyclerView_repair_item.
     */
    @BindView(R.id.layout_need_pay)
    View layout_need_pay;
    @BindView(R.id.tv_repair_content)
    TextView tv_repair_content;
    @BindView(R.id.tv_repair_price)
    TextView tv_repair_price;

    @BindView(R.id.btn_pay)
    Button btn_pay;
    @BindView(R.id.layout_repair_item_layout)
    View layout_repair_item_layout;
    @BindView(R.id.recyclerView_repair_item)
    RecyclerView recyclerView_repair_item;
    @BindView(R.id.btn_back_cancel)
    Button btn_back_cancel;

    /**
     * Last detail passed to updateUI. It stays null until the first successful reply, and the
     * courier-detail clicks and setUpNeedPay read their data from it.
     */
    ServiceItemDetail serviceItemDetail;

    /**
     * Request number from the "Extra_ServiceNum" extra. It is sent as aftermarket_orderno by every
     * request here and as the order number for payment, and when it is null getDetail sends
     * nothing.
     */
    String service_id;
    /**
     * Filled only in the payment-pending state, with the detail's repair_project list.
     */
    RepairItemAdapter repairItemAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repair_detail;
    }

    @Override
    protected void initView() {
        // Turns on the transparent status bar provided by the base activity.
        setStatusBarTransparent();
        // Removes the service-selection screen from the activity stack, so going back from here
        // skips it.
        ActivityStackManager.getInstance().finishActivity(SelectServiceActivity.class);
        repairItemAdapter = new RepairItemAdapter();
        recyclerView_repair_item.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_repair_item.setAdapter(repairItemAdapter);
        // Posting runs the block after the first layout pass; before that, getWidth returns 0 and
        // every margin would be wrong.
        progress_0.post(new Runnable() {
            @Override
            public void run() {
                int[] location0 = new int[2];
                progress_0.getLocationInWindow(location0);
                // Centres each label under its dot: centre = dot x + dot width / 2, leftMargin =
                // centre − label width / 2. For example, a dot at x 100 that is 20 wide has centre
                // 110, so a 60-wide label gets leftMargin 80.
                int center0 = location0[0] + progress_0.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                layoutParams0.leftMargin = center0 - tv_progress_0.getWidth() / 2;
                tv_progress_0.setLayoutParams(layoutParams0);

                int[] location1 = new int[2];
                progress_1.getLocationInWindow(location1);
                int center1 = location1[0] + progress_1.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams1.leftMargin = center1 - tv_progress_1.getWidth() / 2;
                tv_progress_1.setLayoutParams(layoutParams1);

                int[] location2 = new int[2];
                progress_2.getLocationInWindow(location2);
                int center2 = location2[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams2.leftMargin = center2 - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams2);

                int[] location3 = new int[2];
                progress_3.getLocationInWindow(location3);
                int center3 = location3[0] + progress_3.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                layoutParams3.leftMargin = center3 - tv_progress_3.getWidth() / 2;
                tv_progress_3.setLayoutParams(layoutParams3);

                int[] location4 = new int[2];
                progress_4.getLocationInWindow(location4);
                int center4 = location4[0] + progress_4.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                layoutParams4.leftMargin = center4 - tv_progress_4.getWidth() / 2;
                tv_progress_4.setLayoutParams(layoutParams4);
            }
        });
    }

    @Override
    protected void initData() {

        // Read once here; the string may be null if the caller left it out.
        service_id = getIntent().getStringExtra("Extra_ServiceNum");

        // Everything state-dependent starts hidden until the detail arrives. GONE panels take no
        // space, while INVISIBLE ones keep their room in the layout.
        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        tv_name.setText("");
        tv_service_id.setText("");
        tv_reason.setText("");
        tv_spec.setText("");
        tv_vip_price.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);

        // Runs asynchronously; the state-specific views appear only once updateUI runs on the UI
        // thread.
        getDetail();

    }

    @Override
    @OnClick({R.id.btn_retry, R.id.btn_cancel, R.id.btn_deliver_detail, R.id.btn_deliver_detail2, R.id.btn_cancel2, R.id.layout_select_deliver_company, R.id.btn_submit_deliver, R.id.tv_back_address,R.id.btn_pay,R.id.btn_back_cancel})
    public void onClick(View view) {

        // Each button only acts in the state whose setUp method made it visible. The matching view
        // IDs are listed in the @OnClick annotation above.
        switch (view.getId()) {
            case R.id.btn_retry:
                // Only visible after a rejection; it closes the screen.
                finish();
                break;
            case R.id.btn_back_cancel:
                backCancelAction();
                break;
            case R.id.btn_cancel:
                // btn_cancel appears while the request is under review, and btn_cancel2 while the
                // device is waiting to be sent back. Both withdraw the request.
                cancelAction();
                break;
            case R.id.btn_cancel2:
                cancelAction();
                break;
            case R.id.btn_deliver_detail:
                // Passes the courier company and tracking number from the last detail to the
                // tracking screen. The two detail buttons and the completed-state message all do
                // the same.
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                intent.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent);
                break;
            case R.id.btn_deliver_detail2:
                Intent intent2 = new Intent(getActivity(), DeliverDetailActivity.class);
                intent2.putExtra("express_company_name", serviceItemDetail.express_company_name);
                intent2.putExtra("express_number", serviceItemDetail.express_number);
                startActivity(intent2);
                break;
            case R.id.layout_select_deliver_company:
                selectDeliverCompany();
                break;
            case R.id.btn_submit_deliver:
                submitDeliver();
                break;
            case R.id.tv_back_address:
                // Copies the return address text shown on screen to the clipboard as plain text
                // and confirms it with a toast.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", tv_back_address.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShort("地址已复制");
                break;
            case R.id.btn_pay:
                payAction();
                break;

        }
    }

    private void updateUI(ServiceItemDetail i) {
        // Stored before any setUp call, because setUpNeedPay and the click handlers read this
        // field rather than the parameter.
        this.serviceItemDetail = i;
        tv_time.setText(i.create_time);
        tv_name.setText(i.goods_name);
        tv_spec.setText(i.spec_name);
        Glide.with(this).load(i.spec_pic).into(iv_head);
        tv_service_id.setText(i.service_id);
        tv_reason.setText(i.reason);
        // Prices are formatted to two decimals, so 38.5 shows as "¥ 38.50".
        tv_price.setText(String.format("¥ %.2f", i.sell_price));
        tv_vip_price.setText(String.format("¥ %.2f", i.member_price));
        // The member price is shown only when it differs from the sell price. Both are compared
        // with exact equality.
        if (i.sell_price == i.member_price) {
            tv_vip_price.setVisibility(View.INVISIBLE);
        } else {
            tv_vip_price.setVisibility(View.VISIBLE);
        }

        // Decision tree: status 0 means cancelled; status 1 means it goes on to examine_status,
        // where 0 is under review, 2 is rejected and 1 goes on to speed_status 1–9. For example,
        // status 1, examine 1, speed 8 leads to setUpNeedPay. Any value not listed leaves the
        // views as they were.
        if (i.status == 0) {
            //已取消
            setUpCancel();
        } else if (i.status == 1) {
            if (i.examine_status == 0) {
                //审核中
                setUpReviewing();
            } else if (i.examine_status == 1) {
                // Only speed_status values 1–3 and 6–9 change the screen. Values 4 and 5 leave
                // whatever state the views already held, which on first load is the all-hidden
                // setup from initData.
                if (i.speed_status == 1) {
                    //待寄回
                    setUpReturnGoods();
                } else if (i.speed_status == 2) {
                    //待收货*
                    setUpReceiveGoods();
                } else if (i.speed_status == 3) {
                    //已收货
                    setUpReceived();
                } else if (i.speed_status == 4 || i.speed_status == 5) {
                    //维修中
                } else if (i.speed_status == 6) {
                    //服务完成
                    setUpComplete();
                } else if (i.speed_status == 7) {
                    // speed_status 7 reuses the received layout as it stands.
                    setUpReceived();
                } else if (i.speed_status == 8) {
                    //待付款
                    setUpNeedPay();
                } else if (i.speed_status == 9) {
                    //待放回
                    setUpWaitBack();
                }
            } else if (i.examine_status == 2) {
                // Rejection is checked only when status is 1; any other status skips the whole
                // examine branch.
                setUpRejected();
            }
        }

    }

    //待放回
    private void setUpWaitBack() {
        // All four remaining steps turn green. None of the setUp methods resets a step to its
        // original colour, so after a refresh any green set by an earlier state stays.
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
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_4.setTextColor(getResources().getColor(R.color.green_friend));

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        // Only the status message is shown; no button is offered in this state.
        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        tv_status.setText("正在抓紧处理中，处理完成后为您安排寄回设备，请耐心等待！");
    }

    //待支付
    private void setUpNeedPay() {
        // Marks steps 1 and 2 as done.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));

        // Reads serviceItemDetail, which updateUI has just set. The price uses two decimals, so
        // 12.5 shows as "12.50元".
        tv_repair_content.setText(serviceItemDetail.repair_message);
        tv_repair_price.setText(String.format("%.2f元", serviceItemDetail.repair_price));

        ViseLog.e(serviceItemDetail);
        // The item list appears only when repair_project holds at least one entry. A null list,
        // including one removed from the JSON in getDetail, hides it.
        if (serviceItemDetail.repair_project == null || serviceItemDetail.repair_project.isEmpty()) {
            layout_repair_item_layout.setVisibility(View.GONE);
        }else {
            layout_repair_item_layout.setVisibility(View.VISIBLE);
            repairItemAdapter.setList(serviceItemDetail.repair_project);
        }

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        // Pay and back-cancel are offered only in this state. btn_back_cancel leads to
        // backCancelAction.
        btn_back_cancel.setVisibility(View.VISIBLE);
        btn_pay.setVisibility(View.VISIBLE);

        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        // layout_status becomes INVISIBLE rather than GONE, so its space is kept while the payment
        // panel shows.
        layout_need_pay.setVisibility(View.VISIBLE);

    }

    //已收货
    private void setUpReceived() {
        // Shared by speed_status 3 and 7: steps 1 and 2 are done and the received panel is shown.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.VISIBLE);
        layout_need_pay.setVisibility(View.GONE);


    }

    //服务完成
    private void setUpComplete() {
        // Completed: all steps are green and the status message is the only content.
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
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_4.setTextColor(getResources().getColor(R.color.green_friend));

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        // The final line of the message reads as a link, and the listener below makes the whole
        // message open tracking.
        tv_status.setText("此次售后服务已完成，感谢您的积极配合！如后期有其他问题烦请随时联系我们，谢谢！祝喝茶愉快！:）\n\n\n\n 查看物流信息>");
        // A new listener replaces the old one each time this state is drawn; no other state clears
        // it, so the message stays clickable after a later refresh.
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
     * Centres step 1's label under its dot again after the next layout pass, as a new text can
     * change its width.
     */
    private void recentreStepOneLabel() {
        tv_progress_1.post(new Runnable() {
            @Override
            public void run() {
                int[] location1 = new int[2];
                progress_1.getLocationInWindow(location1);
                // Same centring rule as in initView: label leftMargin = dot centre − half the
                // label's new width.
                int center1 = location1[0] + progress_1.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams1.leftMargin = center1 - tv_progress_1.getWidth() / 2;
                tv_progress_1.setLayoutParams(layoutParams1);
            }
        });
    }

    //审核已拒绝
    private void setUpRejected() {
        // Only step 1 is marked, and its label is swapped for the rejection text. The label is
        // then centred again because its width changed.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("已拒绝");
        recentreStepOneLabel();

        progress_line_1.setVisibility(View.INVISIBLE);
        progress_line_2.setVisibility(View.INVISIBLE);
        progress_line_3.setVisibility(View.INVISIBLE);
        tv_progress_2.setVisibility(View.INVISIBLE);
        tv_progress_3.setVisibility(View.INVISIBLE);
        tv_progress_4.setVisibility(View.INVISIBLE);
        progress_2.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);

        // The only action left is btn_retry, which finishes the activity.
        btn_retry.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        tv_status.setText("您的申请未通过审核，如有异议可直接联系客服");

    }

    //寄送中
    private void setUpReceiveGoods() {
        // Steps 1 and 2 are done; the receive-goods panel is shown with no button.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.INVISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.VISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

    }

    //寄出设备
    private void setUpReturnGoods() {
        // Only step 1 is done. The courier form appears with submit and a second cancel button.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));


        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.VISIBLE);
        btn_submit_deliver.setVisibility(View.VISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.INVISIBLE);
        // layout_deliver holds tv_deliver_name and edit_deliver_num, which submitDeliver reads.
        layout_deliver.setVisibility(View.VISIBLE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

    }

    //已取消
    private void setUpCancel() {
        // Cancelled uses the same truncated bar as rejected, with step 1 relabelled with the
        // cancellation text.
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_line_0.setBackgroundResource(R.color.green_friend);
        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("已取消");
        recentreStepOneLabel();
        progress_line_1.setVisibility(View.INVISIBLE);
        progress_line_2.setVisibility(View.INVISIBLE);
        progress_line_3.setVisibility(View.INVISIBLE);
        tv_progress_2.setVisibility(View.INVISIBLE);
        tv_progress_3.setVisibility(View.INVISIBLE);
        tv_progress_4.setVisibility(View.INVISIBLE);
        progress_2.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);

        // No button is shown, and the status message is the final content.
        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        tv_status.setText("您的问题已解决，请知悉！感谢您的反馈，祝喝茶愉快！");

    }

    //审核中
    private void setUpReviewing() {
        // Leaves the progress bar as laid out and only offers btn_cancel.
        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel2.setVisibility(View.INVISIBLE);
        btn_submit_deliver.setVisibility(View.INVISIBLE);
        btn_back_cancel.setVisibility(View.INVISIBLE);
        btn_pay.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        layout_deliver.setVisibility(View.GONE);
        layout_receive_goods.setVisibility(View.INVISIBLE);
        layout_received_goods.setVisibility(View.INVISIBLE);
        layout_need_pay.setVisibility(View.GONE);

        tv_status.setText("您的申请已受理，我们将在2个工作日内给您回复， 请耐心等待，谢谢！");

    }

    private void selectDeliverCompany() {
        // Opens the courier-company picker. A name is written to tv_deliver_name only when
        // MyUtils.isValidString accepts it, so an empty pick keeps the previous choice.
        new XPopup.Builder(this).asCustom(new SelectDeliverCompanyPop(this).setCallback(new SelectDeliverCompanyPop.SelectDeliverCompanyCallback() {
            @Override
            public void onSelect(String name) {
                if (MyUtils.isValidString(name)) {
                    tv_deliver_name.setText(name);
                }
            }
        })).show();
    }


    private void getDetail() {
        // Without a request number nothing is sent, so neither updateUI nor showComplete runs.
        if (service_id != null) {
            // Derives the shop endpoint from the configured server URL: a URL ending in server.php
            // or server2.php ends in shop.php after both replaces. "server2.php" does not contain
            // "server.php", so only the second replace touches it.
            String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("type", "aftermarket_order_info");
            hashMap.put("aftermarket_orderno", service_id);
            MyHttpUtil.doGet(server, hashMap, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    try {
                        if (result != null) {
                            // First parses only the common envelope to check rcode. The full typed
                            // parse below runs only when rcode is 1.
                            BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                            if (baseResponse.rcode == 1) {
                                // Reparsed as a raw JSONObject so the reply can be edited before
                                // Gson maps it onto ServiceItemDetail.
                                JSONObject json = new JSONObject(result);
                                JSONObject infoObj = json.optJSONObject("info");
                                // an empty repair_project string would break list parsing
                                if (infoObj.optString("repair_project").equals("")) {
                                    infoObj.remove("repair_project");
                                }
                                // The edited JSON is turned back into text and parsed with a
                                // TypeToken, because the generic BaseObjJson needs its full type
                                // at runtime.
                                BaseObjJson<ServiceItemDetail> baseObjJson = GsonUtils.fromJson(json.toString(), new TypeToken<BaseObjJson<ServiceItemDetail>>() {
                                }.getType());
                                if (baseObjJson != null && baseObjJson.info != null) {
                                    // updateUI changes views, so it is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI(baseObjJson.info);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSON errors are caught here; the reply is then dropped and the
                        // screen keeps its current state.
                        e.printStackTrace();
                    }

                }

                // noNetwork and onFailure show nothing; the loading state still ends in
                // onComplete.
                @Override
                public void noNetwork() {

                }

                @Override
                public void onFailure(Exception error) {

                }

                @Override
                public void onComplete() {
                    // Ends the loading state begun by the caller (cancel, submit, back-cancel or
                    // payComplete). It runs whatever the outcome.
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

    //取消申请
    private void cancelAction() {
        // Loading is shown here and ended in onComplete below. A successful cancel then starts
        // getDetail, which ends its own loading too.
        showLoading();
        final String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);
        // The action type goes in the query string; the request number is posted as a form field.
        MyHttpUtil.doPost(server + "?type=cancel_aftermarket", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                    // Only an rcode of 1 triggers a refresh. On any other reply the screen stays
                    // as it was, with no message.
                    if (baseResponse.rcode == 1) {
                        getDetail();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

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

    private void submitDeliver() {

        // Checks come in order: courier company first, then tracking number. Both are trimmed, so
        // whitespace-only input fails with the matching toast and no request is sent.
        String deliver_name = tv_deliver_name.getText().toString().trim();
        if (!MyUtils.isValidString(deliver_name)) {
            ToastUtils.showShort("请选择快递公司");
            return;
        }

        String code = edit_deliver_num.getText().toString().trim();
        if (!MyUtils.isValidString(code)) {
            ToastUtils.showShort("请填写快递单号");
            return;
        }

        // Loading begins only after both checks pass, so a failed check leaves no spinner to
        // dismiss.
        showLoading();
        final String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);
        params.put("express_company", deliver_name);
        params.put("express_number", code);
        // Posts the request number, courier company and tracking number together. A successful
        // update refetches the detail, which then shows the next state from the server.
        MyHttpUtil.doPost(server + "?type=update_aftermarket_express", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                    if (baseResponse.rcode == 1) {
                        getDetail();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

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


    //待放回取消申请
    private void backCancelAction() {
        // Reached from btn_back_cancel, which only the payment-pending state shows. It posts the
        // request number with type return_device and refreshes on rcode 1.
        showLoading();
        final String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("aftermarket_orderno", service_id);
        MyHttpUtil.doPost(server + "?type=return_device", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                    if (baseResponse.rcode == 1) {
                        getDetail();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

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

    private void payAction() {
        // Pays against the request number itself.
        showPayPop(service_id);
    }

    // 选择支付方式弹窗
    private void showPayPop(final String orderno) {
        new XPopup.Builder(getActivity())
                .asCustom(new SelectPayTypePop(getActivity()).setOnSelectPayTypeCallback(new SelectPayTypePop.OnSelectPayTypeCallback() {
                    @Override
                    public void onSelected(int pay_type) {
                        //pay_type = 1微信 , pay_type = 2支付宝
                        if (pay_type == 1) {
                            startWXPay(orderno);
                        } else if (pay_type == 2) {
                            startAliPay(orderno);
                        }
                    }
                })).show();
    }

    private void startWXPay(final String orderno) {
        // A new helper is made for each attempt. The listener must be set before startWXPay so the
        // result reaches it.
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                // Success and error both go to payComplete, which refetches the detail. The screen
                // then shows whatever state the next reply holds.
                payComplete(orderno);
            }

            @Override
            public void onPayError(String error) {
                payComplete(orderno);
            }

            // A cancelled payment changes nothing, and the pay button stays available.
            @Override
            public void onPayCancel() {
                // 用户取消支付
            }
        });
        payHelper.startWXPay(orderno);
    }

    private void startAliPay(final String orderno) {
        // Same flow as WeChat Pay: the listener is set first, success and error both refresh, and
        // cancel does nothing.
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderno);
            }

            @Override
            public void onPayError(String error) {
                payComplete(orderno);
            }

            @Override
            public void onPayCancel() {

            }
        });
        payHelper.startAliPay(orderno);
    }

    /**
     * The orderno argument is not used here; getDetail sends the stored service_id.
     */
    private void payComplete(final String orderno) {
        // Shows loading at once, waits 2000 ms, then refetches. The spinner is ended by the
        // onComplete of that getDetail request.
        showLoading();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getDetail();
            }
        }, 2000);
    }

}
