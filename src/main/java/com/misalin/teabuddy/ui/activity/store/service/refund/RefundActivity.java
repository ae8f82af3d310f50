/*
 * Runs the refund application form for one order item. initData reads the order number, spec id,
 * unit price and maximum quantity from the launching Intent, and popups fill in goods state and
 * reason. A quantity stepper and an image strip capped at three items complete the form.
 * uploadImage first fetches an upload token and key from the shop endpoint, then sends the file to
 * cloud storage and marks its UploadImageInfo as uploaded with that key. postAction and the upload
 * callback share the postWhenUploadFinished flag: a submit made while images are still pending
 * only sets the flag and shows loading. Once every image has succeeded, postAction runs again, and
 * a failed upload clears the flag. A successful apply_refund response opens RefundDetailActivity
 * with the new after-sale order number.
 */
package com.misalin.teabuddy.ui.activity.store.service.refund;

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
import com.misalin.teabuddy.ui.activity.store.service.SelectGoodsStatePop;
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

public class RefundActivity extends MyActivity {

    /**
     * Horizontal strip of picked images, laid out and decorated in initView and backed by adapter.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView_pics;

    @BindView(R.id.tv_good_state)
    TextView tv_good_state;

    @BindView(R.id.tv_reason)
    TextView tv_reason;

    @BindView(R.id.tv_num)
    TextView tv_num;

    @BindView(R.id.edit_remark)
    EditText edit_remark;

    /**
     * Its data list decides three things: the three-image cap in selectPic, whether a submit must
     * wait for uploads, and the order of image_ids in postAction.
     */
    UploadImgAdapter adapter;

    /**
     * Labels that initView re-centres over the matching progress_N node; their layout params are
     * cast to FrameLayout.LayoutParams, so each must sit directly in a FrameLayout.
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
     * Nodes whose measured position and width set where each tv_progress_N label goes.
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

    @BindView(R.id.tv_price)
    TextView tv_price;

    /**
     * Filled from Intent extras in initData and sent unchanged as orderno and spec_id in the
     * apply_refund post.
     */
    String orderno;
    String spec_id;
    /**
     * Only shown in tv_price; it is not sent with the request.
     */
    float price;
    /**
     * Upper limit for the plus button, default 1 when the extra is missing; with that default and
     * a count of 1, plus does nothing.
     */
    int max_number;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        adapter = new UploadImgAdapter();

        recyclerView_pics.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView_pics.setAdapter(adapter);

        adapter.setRecyclerView(recyclerView_pics);

        // 添加分隔ItemDecoration
        recyclerView_pics.addItemDecoration(CustomDividerItemDecoration.createHorizontal(this, Color.TRANSPARENT, MyUtils.dpToPx(this, 8)));

        // 将各进度文字水平居中对齐到对应的进度节点
        progress_0.post(new Runnable() {
            // Runs after layout, because before then getWidth returns 0 and every margin would be
            // wrong. Example: a node at window x=100 that is 20 wide has centerX 110, and a label
            // 60 wide gets leftMargin 110-30=80. Window coordinates are used as margins, which
            // assumes the labels' FrameLayout starts at the window's left edge.
            @Override
            public void run() {
                int[] location_0 = new int[2];
                progress_0.getLocationInWindow(location_0);
                int centerX = location_0[0] + progress_0.getWidth()/2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_0.getWidth()/2;
                tv_progress_0.setLayoutParams(layoutParams);

                int[] location_1 = new int[2];
                progress_1.getLocationInWindow(location_1);
                centerX = location_1[0] + progress_1.getWidth()/2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_1.getWidth()/2;
                tv_progress_1.setLayoutParams(layoutParams);

                int[] location_2 = new int[2];
                progress_2.getLocationInWindow(location_2);
                centerX = location_2[0] + progress_2.getWidth()/2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_2.getWidth()/2;
                tv_progress_2.setLayoutParams(layoutParams);

                int[] location_3 = new int[2];
                progress_3.getLocationInWindow(location_3);
                centerX = location_3[0] + progress_3.getWidth()/2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_3.getWidth()/2;
                tv_progress_3.setLayoutParams(layoutParams);

                int[] location_4 = new int[2];
                progress_4.getLocationInWindow(location_4);
                centerX = location_4[0] + progress_4.getWidth()/2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_4.getWidth()/2;
                tv_progress_4.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void initData() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        spec_id = getIntent().getStringExtra("Extra_SpecId");
        price = getIntent().getFloatExtra("Extra_Price", 0f);
        max_number = getIntent().getIntExtra("Extra_MaxNumber", 1);
        // String.format without a Locale uses the device locale, so 12.5 shows as 12.50, or as
        // 12,50 where the comma is the decimal mark.
        tv_price.setText(String.format("%.2f", price));
    }

    @Override
    @OnClick({R.id.layout_good_state, R.id.layout_reason, R.id.btn_post, R.id.btn_plus, R.id.btn_minus, R.id.layout_select_pic})
    public void onClick(View v) {
        // ButterKnife routes clicks from all six bound ids here, and the switch on the id picks
        // the action.
        switch (v.getId()) {
            case R.id.btn_minus:
                // Parses the shown count, so tv_num must always hold plain digits; stops at 1,
                // e.g. 3 becomes 2 and 1 stays 1.
                int num = Integer.valueOf(tv_num.getText().toString());
                if (num == 1) {
                    return;
                }
                num--;
                tv_num.setText(num + "");
                break;
            case R.id.btn_plus:
                num = Integer.valueOf(tv_num.getText().toString());
                // Stops at max_number; with a maximum of 2, 1 becomes 2 and the next tap returns
                // early.
                if (num == max_number) {
                    return;
                }
                tv_num.setText((++num) + "");
                break;
            case R.id.layout_good_state:
                // Only a selection that MyUtils.isValidString accepts replaces the text, so the
                // placeholder stays until a real choice and postAction can detect it.
                new XPopup.Builder(this)
                        .asCustom(new SelectGoodsStatePop(this).setSelectStateCallback(new SelectGoodsStatePop.SelectStateCallback() {
                            @Override
                            public void onSelect(String state) {
                                if (MyUtils.isValidString(state)) {
                                    tv_good_state.setText(state);
                                }
                            }
                        })).show();
                break;
            case R.id.layout_reason:
                // Same pattern for the reason: the chosen text is written into tv_reason, which
                // postAction later reads and sends.
                new XPopup.Builder(this)
                        .asCustom(new SelectRefundReasonPop(this).setSelectStateCallback(new SelectRefundReasonPop.SelectReasonCallback() {
                            @Override
                            public void onSelect(String state) {
                                if (MyUtils.isValidString(state)) {
                                    tv_reason.setText(state);
                                }
                            }
                        })).show();
                break;
            case R.id.btn_post:
                postAction();
                break;
            case R.id.layout_select_pic:
                selectPic();
                break;
        }
    }

    private void selectPic() {
        // Refuses to open the picker once the adapter already holds three images.
        if (adapter.getData() != null && adapter.getData().size() >= 3) {
            return;
        }

        // Without camera and storage permission it only launches the permission screen and
        // returns, so the user must tap again after granting.
        if (!isAllPermissionGrant()) {
            checkPermission();
            return;
        }

        // Popup offering gallery or camera; each choice calls selectPhoto or takePhoto.
        final SZ_PayPopwindow_Avar avar = new SZ_PayPopwindow_Avar();
        avar.showPopwindow(this,
                findViewById(R.id.layout_select_pic),
                new SZ_PayPopwindow_Avar.CallBackPayWindow() {

                    @Override
                    public void handleCallBackPayWindowFromLib() {
                        selectPhoto();
                    }

                    @Override
                    public void handleCallBackPayWindowFromCamara() {
                        takePhoto();
                    }
                });
    }

    private void selectPhoto() {
    }

    private void takePhoto() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage(final UploadImageInfo uploadImageInfo) {
        // Turns the configured server script into the shop script, e.g. ".../server2.php" becomes
        // ".../shop.php?type=get_qiniu_token"; the first replace leaves server2.php untouched
        // because it does not contain "server.php".
        final String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_qiniu_token";

        MyHttpUtil.doGet(server,
                null,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty reply is ignored with no toast, and
                        // postWhenUploadFinished is left as it was.
                        if ((response != null) && (!response.equals(""))) {
                            try {
                                JSONObject job = new JSONObject(response);

                                // A missing rcode reads as 0 and is treated as failure; only 1
                                // proceeds to the upload.
                                int rcode = job.optInt("rcode", 0);

                                if (rcode == Integer.valueOf(1).intValue()) {
                                    JSONObject infoObj = job.optJSONObject("info");
                                    // getString throws JSONException when token or key is absent,
                                    // and the catch below only prints the stack trace.
                                    String token = infoObj.getString("token");
                                    final String key = infoObj.getString("key");
                                    String uploadPath;
                                    // A video path, when present, is uploaded instead of the image
                                    // file path.
                                    if (uploadImageInfo.videoPath == null) {
                                        uploadPath = uploadImageInfo.filePath;
                                    } else {
                                        uploadPath = uploadImageInfo.videoPath;
                                    }
                                    UploadManager uploadManager = new UploadManager();
                                    // The storage SDK stores the file under the server-issued key,
                                    // authorised by the token; the trailing null passes no extra
                                    // upload options.
                                    uploadManager.put(uploadPath, key, token,
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                                    if (info.isOK()) {
                                                        Log.e("qiniu", "Upload Success");
                                                        // State changes are posted to the main thread so the
                                                        // adapter, the flag and postAction are only touched
                                                        // there.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                uploadImageInfo.uploadSuccess = true;
                                                                // The storage key becomes the item's id, which
                                                                // postAction later sends in image_ids.
                                                                uploadImageInfo.id = key;
                                                                adapter.notifyDataSetChanged();
                                                                boolean allUploaded = true;
                                                                // Checks every item, not just this one; with two
                                                                // images, the first completion finds the second
                                                                // still pending and does nothing.
                                                                for (UploadImageInfo obj : adapter.getData()) {
                                                                    if (!obj.uploadSuccess) {
                                                                        allUploaded = false;
                                                                    }
                                                                }
                                                                if (allUploaded) {
                                                                    // Only a submit that is waiting is resumed;
                                                                    // postAction then finds every item uploaded and
                                                                    // sends the request.
                                                                    if (postWhenUploadFinished) {
                                                                        postAction();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Log.e("qiniu", "Upload Fail");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                onUploadFailed();
                                                            }
                                                        });
                                                    }
                                                }
                                            }, null);
                                } else {
                                    // A non-1 rcode only shows a toast; the loop and flag are left
                                    // as they are.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(getString(R.string.upload_failed));
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onUploadFailed();
                            }
                        });
                    }

                    @Override
                    public void noNetwork() {

                    }
                });
    }

    /**
     * Also ends a waiting submit: the flag is cleared and loading hidden, so the user can press
     * submit again.
     */
    private void onUploadFailed() {
        ToastUtils.showShort(getString(R.string.upload_failed));
        if (postWhenUploadFinished) {
            postWhenUploadFinished = false;
            showComplete();
        }
    }

    /**
     * True only when all three permissions are granted; one missing permission sends selectPic to
     * the permission screen.
     */
    public boolean isAllPermissionGrant() {
        return PermissionUtils.isGranted("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void checkPermission() {
        if (!isAllPermissionGrant()) {
            // Starts RequestPermissionActivity for a result with both storage and camera requested
            // and the explanation text.
            Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    /**
     * Set by postAction while uploads are pending, read by the upload success path and reset by
     * onUploadFailed; only accessed on the main thread.
     */
    boolean postWhenUploadFinished;

    /**
     * Validates in order: goods state, then reason, then image uploads. The first failing check
     * returns before anything is sent.
     */
    private void postAction() {
        String good_state = tv_good_state.getText().toString().trim();
        // The placeholder text 请选择 left in the view means no choice was made.
        if (good_state.equals("请选择")) {
            ToastUtils.showShort("请选择货物状态");
            return;
        }
        String reason = tv_reason.getText().toString().trim();
        if (reason.equals("请选择")) {
            ToastUtils.showShort("请选择退款原因");
            return;
        }

        boolean allUpload = true;
        // With no images the loop never runs, so allUpload stays true and the form posts at once.
        for (UploadImageInfo obj : adapter.getData()) {
            if (!obj.uploadSuccess) {
                allUpload = false;
            }
        }

        // No request is sent here; the last successful upload calls postAction again and the
        // loading shown now stays until then.
        if (!allUpload) {
            // 图片全部上传完成后再自动提交
            postWhenUploadFinished = true;
            showLoading();
            return;
        }

        showLoading();

        // 提交数据 orderno spec_id reason express_status
        Map<String, String> map = new HashMap<>();
        map.put("orderno", orderno);
        map.put("spec_id", spec_id);
        map.put("reason", reason);
        map.put("express_status", good_state);
        // Sends the displayed count text as the quantity.
        map.put("goods_number", tv_num.getText().toString());

        String remark = edit_remark.getText().toString().trim();
        // The remark is included only when it passes MyUtils.isValidString; otherwise no message
        // key is sent.
        if (MyUtils.isValidString(remark)) {
            map.put("message", remark);
        }

        // Builds a JSON object keyed by position: two images with ids k1 and k2 give
        // {"0":"k1","1":"k2"}.
        if ((adapter.getData() != null) && (adapter.getData().size() > 0)) {
            JSONObject imageObj = new JSONObject();
            for (int i = 0; i < adapter.getData().size(); i++) {
                UploadImageInfo imageInfo = adapter.getItem(i);
                try {
                    imageObj.put("" + i, imageInfo.id);
                } catch (JSONException e) { }
            }

            map.put("image_ids", imageObj.toString());
        }

        // Same server-to-shop URL derivation as uploadImage, with type=apply_refund.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=apply_refund";
        MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Only rcode 1 has an effect; any other code or a parse error shows nothing, and
                // onComplete still hides loading.
                if (response != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        int rcode = responseObj.optInt("rcode");
                        if (rcode == 1) {
                            JSONObject infoObj = responseObj.optJSONObject("info");
                            // The after-sale number from info is passed to RefundDetailActivity as
                            // Extra_ServiceNum through startActivityFinish.
                            final String service_id = infoObj.optString("aftermarket_orderno");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), RefundDetailActivity.class);
                                    intent.putExtra("Extra_ServiceNum", service_id);
                                    startActivityFinish(intent);
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("提交失败，请检查网络");
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator shown before the post, on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("提交失败，请检查网络");
            }
        });
    }
}
