/*
 * Shows the progress of one after-sales refund request, looked up by the order number passed in
 * the launching intent. initView lines the five step labels up under their dots once layout has
 * run, and initData blanks the detail views before getDetail fetches the record from the shop
 * endpoint. The JSON reply is parsed in the HTTP callback and handed to updateUI on the UI thread.
 * updateUI fills in the goods fields and picks one setUp method from the status codes to colour
 * and hide steps. cancelAction posts a cancellation and, on success, calls getDetail again so the
 * screen redraws from the server's new state.
 */
package com.misalin.teabuddy.ui.activity.store.service.refund;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.ServiceItemDetail;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RefundDetailActivity extends MyActivity {

    /**
     * Labels under the five step dots; index 0 is never recoloured or relabelled here, so the
     * first step keeps its layout styling in every state.
     */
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
     * Dots for the five steps, turned green with setBackgroundResource as a step is reached.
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

    /**
     * At most one of these is made visible: cancel while under review, retry after a rejection;
     * every other state hides both.
     */
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_retry)
    Button btn_retry;

    @BindView(R.id.iv_head)
    ImageView iv_head;

    /**
     * After-sales order number from the intent extra; when it is null, getDetail sends no request.
     */
    String service_id;

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_spec)
    TextView tv_spec;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;
    @BindView(R.id.tv_service_id)
    TextView tv_service_id;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_status)
    TextView tv_status;
    /**
     * Container for tv_status, kept invisible until a setUp method writes a status message.
     */
    @BindView(R.id.layout_status)
    View layout_status;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_detail;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent(); // 状态栏透明
        // Finishes any SelectServiceActivity still on the activity stack, so back navigation does
        // not return to it.
        ActivityStackManager.getInstance().finishActivity(SelectServiceActivity.class);

        // Center each progress label horizontally under its progress dot
        progress_0.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the views are laid out, so getWidth and getLocationInWindow give real
                // values rather than zero. A dot's centre is its window x plus half its width, and
                // the label's left margin is that centre minus half the label's width: a dot at x
                // 100 with width 20 centres at 110, so a 60-wide label gets margin 80. Window
                // coordinates are used directly as FrameLayout margins, so this relies on the
                // labels' parent starting at the window's left edge.
                int lo[] = new int[2];
                progress_0.getLocationInWindow(lo);
                int x = lo[0]+progress_0.getWidth()/2;

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                int new_x = x-tv_progress_0.getWidth()/2;
                lp.leftMargin= new_x;
                tv_progress_0.setLayoutParams(lp);

                // The same centring repeats for each remaining dot and label pair.
                int lo1[] = new int[2];
                progress_1.getLocationInWindow(lo1);
                int x1 = lo1[0]+progress_1.getWidth()/2;
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                int new_x1 = x1-tv_progress_1.getWidth()/2;
                lp1.leftMargin= new_x1;
                tv_progress_1.setLayoutParams(lp1);

                int lo2[] = new int[2];
                progress_2.getLocationInWindow(lo2);
                int x2 = lo2[0]+progress_2.getWidth()/2;
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                int new_x2 = x2-tv_progress_2.getWidth()/2;
                lp2.leftMargin= new_x2;
                tv_progress_2.setLayoutParams(lp2);

                int lo3[] = new int[2];
                progress_3.getLocationInWindow(lo3);
                int x3 = lo3[0]+progress_3.getWidth()/2;
                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                int new_x3 = x3-tv_progress_3.getWidth()/2;
                lp3.leftMargin= new_x3;
                tv_progress_3.setLayoutParams(lp3);

                int lo4[] = new int[2];
                progress_4.getLocationInWindow(lo4);
                int x4 = lo4[0]+progress_4.getWidth()/2;
                FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                int new_x4 = x4-tv_progress_4.getWidth()/2;
                lp4.leftMargin= new_x4;
                tv_progress_4.setLayoutParams(lp4);

            }
        });
    }

    @Override
    protected void initData() {
        service_id = getIntent().getStringExtra("Extra_ServiceNum");

        // Blank the placeholders and hide the status box, member price and both buttons so layout
        // defaults do not show before the reply arrives; updateUI fills or reveals them.
        layout_status.setVisibility(View.INVISIBLE);
        tv_name.setText("");
        tv_service_id.setText("");
        tv_reason.setText("");
        tv_spec.setText("");
        tv_vip_price.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_retry.setVisibility(View.INVISIBLE);

        getDetail();
    }

    @Override
    @OnClick({R.id.btn_cancel,R.id.btn_retry})
    public void onClick(View v){
        if(v.getId() == R.id.btn_cancel){
            cancelAction();
        }
    }

    /**
     * status 0 means cancelled; status 1 defers to examine_status, where 0 is under review, 1
     * agreed and 2 rejected. Any other code leaves the progress row as laid out. The setUp methods
     * only turn views green, set text or hide them and never undo earlier changes, so each state
     * depends on starting from the layout defaults.
     */
    private void updateUI(ServiceItemDetail info){
        tv_time.setText(info.create_time);
        tv_name.setText(info.goods_name);
        tv_spec.setText(info.spec_name);
        Glide.with(this).load(info.spec_pic).into(iv_head);
        tv_service_id.setText(info.service_id);
        tv_reason.setText(info.reason);
        tv_num.setText("X"+info.number);

        // Two decimals with a yuan sign: 12.5 becomes "¥ 12.50".
        tv_price.setText(String.format("¥ %.2f",info.sell_price));
        tv_vip_price.setText(String.format("¥ %.2f",info.member_price));

        // The member price shows only when it differs from the selling price; the two are compared
        // exactly.
        if(info.sell_price == info.member_price){
            tv_vip_price.setVisibility(View.INVISIBLE);
        }else {
            tv_vip_price.setVisibility(View.VISIBLE);
        }

        if(info.status==0){
            setUpCancel();
        }else if(info.status==1){
            if(info.examine_status == 0){
                setUpReviewing();
            }else if(info.examine_status == 1){
                setUpAgreed();

                // speed_status 6 runs setUpComplete after setUpAgreed, which also greens the last
                // step and replaces the status text.
                if(info.speed_status == 6){
                    setUpComplete();
                }

            }else if(info.examine_status == 2){
                setUpRejected();
            }
        }


    }

    /**
     * Final state: dots 1 to 4, all four lines and labels 1 to 4 green, and no buttons.
     */
    private void setUpComplete(){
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

        layout_status.setVisibility(View.VISIBLE);
        tv_status.setText("您的退款申请已完成，请知悉！");
    }

    private void setUpRejected(){
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);

        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setText("已拒绝");

        progress_line_2.setVisibility(View.INVISIBLE);
        progress_line_3.setVisibility(View.INVISIBLE);
        tv_progress_3.setVisibility(View.INVISIBLE);
        tv_progress_4.setVisibility(View.INVISIBLE);
        progress_3.setVisibility(View.INVISIBLE);
        progress_4.setVisibility(View.INVISIBLE);

        btn_retry.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        tv_status.setText("您的退款申请未通过审核，如有异议可直接联系客服");
    }

    private void setUpAgreed(){
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_2.setBackgroundResource(R.drawable.bg_circle_friend_green);
        progress_3.setBackgroundResource(R.drawable.bg_circle_friend_green);

        progress_line_0.setBackgroundResource(R.color.green_friend);
        progress_line_1.setBackgroundResource(R.color.green_friend);
        progress_line_2.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_2.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_3.setTextColor(getResources().getColor(R.color.green_friend));

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        tv_status.setText("您的退款申请已通过我们的审核，请注意查收，谢谢！");
    }

    /**
     * Step 1 is relabelled as cancelled and all later dots, labels and lines are hidden. Also
     * reached when getDetail reloads after a successful cancelAction and the record reports status
     * 0.
     */
    private void setUpCancel(){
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

        layout_status.setVisibility(View.VISIBLE);
        tv_status.setText("您的退款申请已取消，请知悉！");
    }

    /**
     * Only step 1 advances, relabelled as under review; this is the one state that shows the
     * cancel button.
     */
    private void setUpReviewing(){
        progress_1.setBackgroundResource(R.drawable.bg_circle_friend_green);

        progress_line_0.setBackgroundResource(R.color.green_friend);

        tv_progress_1.setTextColor(getResources().getColor(R.color.green_friend));
        tv_progress_1.setText("审核中");

        btn_retry.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);

        layout_status.setVisibility(View.VISIBLE);
        tv_status.setText("您的退款申请我们已经收到，我们将在2个工作日内给您回复， 请耐心等待，谢谢！");
    }


    /**
     * Builds the shop URL by swapping either server script name in MConfig.server for shop.php,
     * then requests the record with a GET. The reply is parsed twice: first as BaseResponse to
     * check that rcode is 1, then through a Gson TypeToken, because the generic
     * BaseObjJson<ServiceItemDetail> cannot be passed as a plain class. updateUI runs only when
     * info is present; otherwise, and on no network or failure, the screen keeps the blank state
     * from initData.
     */
    private void getDetail(){
        if (service_id!=null){
            String url = MConfig.server.replace("server.php","shop.php");
            url = url.replace("server2.php","shop.php");

            Map<String,String> params = new HashMap<>();
            params.put("type","aftermarket_order_info");
            params.put("aftermarket_orderno",service_id);


            MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {

                    if(result!=null){
                        BaseResponse rs = GsonUtils.fromJson(result,BaseResponse.class);
                        if(rs.rcode==1){
                            Type type = new TypeToken<BaseObjJson<ServiceItemDetail>>(){}.getType();
                            final BaseObjJson<ServiceItemDetail> objJson = GsonUtils.fromJson(result,type);
                            if(objJson!=null && objJson.info != null){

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
                public void noNetwork() {

                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }


    /**
     * Shows the loading indicator, then posts the order number to the same shop URL, with
     * type=cancel_aftermarket in the query string rather than the body. On rcode 1 it calls
     * getDetail; onComplete calls showComplete on the UI thread.
     */
    private void cancelAction(){
        showLoading();
        String url = MConfig.server.replace("server.php","shop.php");
        url = url.replace("server2.php","shop.php");
        Map<String,String> params = new HashMap<>();
        params.put("aftermarket_orderno",service_id);

        MyHttpUtil.doPost(url+"?type=cancel_aftermarket", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if(result!=null){
                    BaseResponse rs = GsonUtils.fromJson(result,BaseResponse.class);
                    if(rs.rcode==1){
                        // Re-fetching instead of calling setUpCancel directly lets the server's
                        // reply decide the new state.
                        getDetail();
                    }
                }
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

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
