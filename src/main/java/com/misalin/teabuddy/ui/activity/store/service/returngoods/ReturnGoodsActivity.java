/*
 * Runs the screen where a user applies to return goods from an order. It reads the order number,
 * spec id, price and maximum quantity from intent extras, then lets the user set a quantity
 * between 1 and that maximum, pick a reason from a popup, attach pictures and post everything to
 * the apply_return_goods action of the shop.php endpoint. An image upload first fetches a token
 * and key from the server, then sends the file with the Qiniu UploadManager. postAction and the
 * upload completion callback share the postWhenUploadFinished flag, so a submit pressed while any
 * adapter item is still uploading is deferred and resumed once every item reports uploadSuccess. A
 * successful post opens ReturnGoodsDetailActivity with the returned aftermarket order number.
 */
package com.misalin.teabuddy.ui.activity.store.service.returngoods;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.UploadImageInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.SelectRefundReasonPop;
import com.misalin.teabuddy.ui.adapter.store.UploadImgAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsActivity extends MyActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView_pics;
    /**
     * Holds the UploadImageInfo items; its data is the only record of upload state, and both
     * postAction and the upload completion loop over it to decide whether the submit can go ahead.
     */
    UploadImgAdapter adapter;

    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.edit_remark)
    EditText edit_remark;

    /**
     * Order number and spec id come straight from the intent extras and are sent unchanged as
     * request parameters; they stay null if the extras are absent.
     */
    String orderno;
    String spec_id;
    float price;
    /**
     * Upper bound for the quantity stepper; defaults to 1 when the extra is missing, in which case
     * the plus button never changes the count.
     */
    int max_number;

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

    @BindView(R.id.tv_price)
    TextView tv_price;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_return_goods;
    }

    /**
     * Sets up a horizontal picture list with 8dp transparent gaps, then aligns the step labels
     * under their markers.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent();

        adapter = new UploadImgAdapter();
        recyclerView_pics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView_pics.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView_pics);
        recyclerView_pics.addItemDecoration(CustomDividerItemDecoration.createHorizontal(this, Color.TRANSPARENT, MyUtils.dpToPx(this, 8.0F)));

        // Center each progress label horizontally under its step marker once layout is done.
        progress_0.post(new Runnable() {
            // Runs from a posted Runnable so that widths and window positions are read after
            // layout; before layout getWidth returns 0 and every margin would be wrong.
            @Override
            public void run() {
                // Marker centre = window x plus half its width, and the label's leftMargin =
                // centre minus half the label width; e.g. marker at x=100, width 20 gives centre
                // 110, and a label 60 wide gets leftMargin 80. The same steps repeat for each of
                // the five markers.
                int [] location=new int[2];
                progress_0.getLocationInWindow(location);
                int centerX_0=location[0]+progress_0.getWidth()/2;
                FrameLayout.LayoutParams layoutParams0= (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                layoutParams0.leftMargin=centerX_0-tv_progress_0.getWidth()/2;
                tv_progress_0.setLayoutParams(layoutParams0);


                int [] location1=new int[2];
                progress_1.getLocationInWindow(location1);
                int centerX_1=location1[0]+progress_1.getWidth()/2;
                FrameLayout.LayoutParams layoutParams1= (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams1.leftMargin=centerX_1-tv_progress_1.getWidth()/2;
                tv_progress_1.setLayoutParams(layoutParams1);


                int [] location2=new int[2];
                progress_2.getLocationInWindow(location2);
                int centerX_2=location2[0]+progress_2.getWidth()/2;
                FrameLayout.LayoutParams layoutParams2= (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams2.leftMargin=centerX_2-tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(layoutParams2);


                int [] location3=new int[2];
                progress_3.getLocationInWindow(location3);
                int centerX_3=location3[0]+progress_3.getWidth()/2;
                FrameLayout.LayoutParams layoutParams3= (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                layoutParams3.leftMargin=centerX_3-tv_progress_3.getWidth()/2;
                tv_progress_3.setLayoutParams(layoutParams3);


                int [] location4=new int[2];
                progress_4.getLocationInWindow(location4);
                int centerX_4=location4[0]+progress_4.getWidth()/2;
                FrameLayout.LayoutParams layoutParams4= (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                layoutParams4.leftMargin=centerX_4-tv_progress_4.getWidth()/2;
                tv_progress_4.setLayoutParams(layoutParams4);
            }
        });
    }

    @Override
    protected void initData() {
        // Price defaults to 0 and max_number to 1 when the caller leaves those extras out.
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        spec_id = getIntent().getStringExtra("Extra_SpecId");
        price=getIntent().getFloatExtra("Extra_Price",0);
        max_number=getIntent().getIntExtra("Extra_MaxNumber",1);

        // Shows two decimals using the default locale, e.g. 12.5 becomes "12.50".
        tv_price.setText(String.format("%.2f", price));
    }


    @Override
    @OnClick({R.id.btn_minus,R.id.btn_plus,R.id.layout_reason,R.id.layout_select_pic,R.id.btn_post})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_minus:
                // Reads the count back from the label itself, so the label text is the quantity
                // state; the lower bound is 1, e.g. "3" becomes "2" but "1" is left as is.
                int num=Integer.valueOf(tv_num.getText().toString());
                if (num== 1)
                    return;
                num--;
                tv_num.setText(""+num);
                break;
            case R.id.btn_plus:
                int num2=Integer.valueOf(tv_num.getText().toString());
                // Stops only on exact equality with max_number; with max 3, the text "2" becomes
                // "3" and a further press does nothing.
                if (num2== max_number)
                    return;
                num2++;
                tv_num.setText(""+num2);
                break;
            case R.id.layout_reason:
                // The chosen reason replaces the label only when MyUtils.isValidString accepts it;
                // otherwise the default label stays, and postAction treats that default as "no
                // reason chosen".
                new XPopup.Builder(this).asCustom(new SelectRefundReasonPop(this)
                        .setSelectStateCallback(new SelectRefundReasonPop.SelectReasonCallback() {
                            @Override
                            public void onSelect(String reason) {
                                if (MyUtils.isValidString(reason))
                                    tv_reason.setText(reason);
                            }
                        })).show();
                break;

            case R.id.layout_select_pic:
                selectPic();
                break;

            case R.id.btn_post:
                postAction();
                break;
            default:
                break;
        }
    }

    /**
     * Caps attachments at three items. Without camera and storage permissions it goes to the
     * permission request screen; with them, it shows a popup whose two callbacks lead to the
     * camera or gallery handlers.
     */
    private void selectPic() {
        if (adapter.getData()!=null&&adapter.getData().size()>=3) {
            return;
        }
        if (!isAllPermissionGrant()) {
            checkPermission();
        } else {
            new SZ_PayPopwindow_Avar().showPopwindow(ReturnGoodsActivity.this, findViewById(R.id.layout_select_pic),
                            new SZ_PayPopwindow_Avar.CallBackPayWindow() {
                                @Override
                                public void handleCallBackPayWindowFromCamara() {
                                    takePhoto();
                                }

                                @Override
                                public void handleCallBackPayWindowFromLib() {
                                    selectPhoto();
                                }
                            });
        }
    }

    /**
     * Request code passed with the permission screen launch in checkPermission.
     */
    private static final int REQUEST_CODE_PERMISSION = 10085;


    private void takePhoto() {
    }

    private void selectPhoto() {
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from network and upload callbacks, so the work is moved onto the UI thread. If a
     * submit was waiting on uploads, clearing the flag and calling showComplete drops the pending
     * submit and hides the loading state, so the user can press post again.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(getString(R.string.upload_failed));
                if (postWhenUploadFinished) {
                    postWhenUploadFinished = false;
                    showComplete();
                }
            }
        });
    }



    /**
     * Two-stage upload: a GET fetches a token and key, then the file is stored under that key. On
     * success the key becomes the item's id, which postAction later sends in image_ids.
     */
    private void uploadImage(UploadImageInfo uploadImageInfo) {
        // The shop endpoint is derived from MConfig.server by replacing server.php or server2.php
        // with shop.php, e.g. ".../server2.php" becomes ".../shop.php?type=get_qiniu_token".
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_qiniu_token", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {
                onUploadFailed();
            }

            @Override
            public void noNetwork() {
                onUploadFailed();
            }

            @Override
            public void onResponse(String responseText) {
                // A null or empty response body is ignored: no toast, and postWhenUploadFinished
                // keeps its value.
                if (responseText != null && !responseText.equals("")) {
                    try {
                        JSONObject object = new JSONObject(responseText);
                        // A missing rcode reads as 0 and takes the failure branch.
                        int code = object.optInt("rcode", 0);
                        if (code == 1) {
                            JSONObject info = object.optJSONObject("info");
                            // getString throws JSONException when token or key is absent; that
                            // exception is caught below and reported through onUploadFailed.
                            String token = info.getString("token");
                            String key = info.getString("key");

                            UploadManager uploadManager = new UploadManager();
                            String filePath;
                            // A video path takes priority over the image file path when both are
                            // set.
                            if (uploadImageInfo.videoPath != null) {
                                filePath = uploadImageInfo.videoPath;
                            } else {
                                filePath = uploadImageInfo.filePath;
                            }
                            uploadManager.put(filePath, key, token, new UpCompletionHandler() {
                                @Override
                                public void complete(final String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        Log.e("qiniu", "Upload Success");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // State is changed on the UI thread because the
                                                // adapter is also read and redrawn there.
                                                uploadImageInfo.uploadSuccess = true;
                                                uploadImageInfo.id = key;
                                                adapter.notifyDataSetChanged();

                                                // Re-checks every item in the adapter, not just this
                                                // one, because other uploads may still be running.
                                                boolean allSuccess=true;
                                                for (UploadImageInfo imageInfo:adapter.getData()){
                                                    if (!imageInfo.uploadSuccess){
                                                        allSuccess=false;
                                                    }
                                                }
                                                // A submit was requested while uploads were pending; resume it now.
                                                if (allSuccess&&postWhenUploadFinished){
                                                    postAction();
                                                }
                                            }
                                        });

                                    } else {
                                        Log.e("qiniu", "Upload Fail");
                                        onUploadFailed();
                                    }
                                }
                            }, null);
                        } else {
                            // A server-side rcode other than 1 only shows a toast; unlike
                            // onUploadFailed, it does not clear a pending submit or hide the
                            // loading state.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(getString(R.string.upload_failed));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUploadFailed();
                    }
                }
            }
        });
    }

    /**
     * True only when camera and both storage permissions are all granted.
     */
    public boolean isAllPermissionGrant() {
        boolean isEnable = false;
        isEnable = PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return isEnable;
    }

    /**
     * Asks the permission screen for both storage and camera access and waits for a result under
     * REQUEST_CODE_PERMISSION.
     */
    private void checkPermission() {
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera,true);
            startActivityForResult(intent, REQUEST_CODE_PERMISSION);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }


    /**
     * Set by postAction when a submit must wait for uploads. onUploadFailed clears it; the upload
     * success path reads it to call postAction again.
     */
    boolean postWhenUploadFinished;
    private void postAction(){
        // The reason label text is both the selected value and the "nothing chosen" marker: the
        // default label text blocks the post and shows a toast.
        String type=tv_reason.getText().toString().trim();
        if (type.equals("请选择")){
            ToastUtils.showShort("请选择退款原因");
            return;
        }
        // With no pictures the loop does nothing and allSuccess stays true. Otherwise any item not
        // yet uploaded defers the post: loading is shown, the flag is set, and the upload
        // completion calls postAction again.
        boolean allSuccess=true;
        for (UploadImageInfo imageInfo:adapter.getData()){
            if (!imageInfo.uploadSuccess){
                allSuccess=false;
            }
        }
        if (!allSuccess){
            postWhenUploadFinished=true;
            showLoading();
            return;
        }
        // The second pass arrives here with loading already shown from the deferred pass.
        showLoading();



        Map<String, String> paras = new HashMap<>();
        paras.put("orderno", orderno);
        paras.put("spec_id", spec_id);
        paras.put("reason", type);
        // The quantity is sent as the label text set by the plus and minus buttons.
        paras.put("goods_number", tv_num.getText().toString());
        // The trimmed remark is included only when MyUtils.isValidString accepts it.
        String message=edit_remark.getText().toString().trim();
        if (MyUtils.isValidString(message)){
            paras.put("message", message);
        }


        // Image ids are packed into a JSON object keyed by list index, e.g. two items with ids "a"
        // and "b" give {"0":"a","1":"b"}, and sent as one string parameter.
        if (adapter.getData()!=null&&adapter.getData().size()>0){
            JSONObject json = new JSONObject();
            for (int i=0;i<adapter.getData().size();i++) {
                try {
                    json.put(i+"",adapter.getItem(i).id);
                } catch (JSONException e) {

                }
            }
            paras.put("image_ids", json.toString());
        }



        // Posts the form-style parameter map to the apply_return_goods action on the same derived
        // shop endpoint.
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=apply_return_goods", paras, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("提交失败，请重试");
            }

            @Override
            public void onResponse(String responseText) {
                // Success requires rcode 1. The returned aftermarket_orderno is passed to the
                // detail screen as Extra_ServiceNum through startActivityFinish; any other rcode
                // or a parse error only shows a retry toast.
                if (responseText != null) {
                    try {
                        JSONObject object = new JSONObject(responseText);
                        if (object.optInt("rcode") == 1) {
                            JSONObject info=object.optJSONObject("info");
                            String service_id=info.optString("aftermarket_orderno");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
                                    intent.putExtra("Extra_ServiceNum",service_id);
                                    startActivityFinish(intent);
                                }
                            });
                        } else {
                            ToastUtils.showShort("提交失败，请重试");
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShort("提交失败，请重试");
                    }
                }
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator on the UI thread once the request finishes.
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
