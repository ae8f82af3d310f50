/*
 * Collects and submits an exchange request for one order item. The order number, spec id, goods id
 * and maximum quantity come in through the intent. The user picks a reason and a new spec in
 * popups, sets a count between 1 and the maximum, and attaches up to three pictures. postAction
 * checks these choices and posts them to the shop endpoint; on success it opens
 * ExchangeGoodsDetailActivity with the returned aftermarket number. uploadImage fetches an upload
 * token, uploads one file, and marks its UploadImageInfo as done. postWhenUploadFinished links the
 * two paths: a submit pressed while uploads are pending is rerun after the last upload succeeds.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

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
import com.misalin.teabuddy.object.store.GoodsColor;
import com.misalin.teabuddy.object.store.UploadImageInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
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

public class ExchangeGoodsActivity extends MyActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView_pics;
    /**
     * Holds the UploadImageInfo items. selectPic caps their number at three, and postAction reads
     * them both to check upload completion and to build image_ids.
     */
    UploadImgAdapter adapter;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.edit_remark)
    EditText edit_remark;

    String orderno;
    String spec_id;
    String goods_id;
    /**
     * Upper bound for the quantity label; btn_plus stops once the shown count equals it, and
     * initData falls back to 1 when the extra is absent.
     */
    int max_number;

    /**
     * Five step labels, each moved in initView so it sits centred under the progress_N dot with
     * the same index.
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

    @BindView(R.id.tv_new_spec)
    TextView tv_new_spec;
    /**
     * Null until a spec is picked in SelectNewColorPop; postAction refuses to submit while it is
     * null and sends its id as exchange_spec_id.
     */
    GoodsColor newSpec;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_goods;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        adapter = new UploadImgAdapter();
        // Horizontal strip of picture thumbnails, spaced by an 8dp transparent divider.
        recyclerView_pics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView_pics.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView_pics);
        recyclerView_pics.addItemDecoration(CustomDividerItemDecoration.createHorizontal(this, Color.TRANSPARENT, MyUtils.dpToPx(this, 8)));

        // Center each progress label horizontally under its progress dot
        progress_0.post(new Runnable() {
            @Override
            public void run() {
                // Running inside post defers the work until after layout, when getWidth and the
                // window location hold real values instead of 0.
                int[] location = new int[2];
                progress_0.getLocationInWindow(location);
                // Worked example: a dot at window x 100 with width 20 gives centerX 110; a label
                // 60 wide then gets leftMargin 110 - 30 = 80, so its middle lines up with the
                // dot's middle.
                int centerX = location[0] + progress_0.getWidth() / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_0.getWidth() / 2;
                tv_progress_0.setLayoutParams(layoutParams);

                location = new int[2];
                progress_1.getLocationInWindow(location);
                centerX = location[0] + progress_1.getWidth() / 2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_1.getWidth() / 2;
                tv_progress_1.setLayoutParams(layoutParams);

                location = new int[2];
                progress_2.getLocationInWindow(location);
                centerX = location[0] + progress_2.getWidth() / 2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(layoutParams);

                location = new int[2];
                progress_3.getLocationInWindow(location);
                centerX = location[0] + progress_3.getWidth() / 2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_3.getWidth() / 2;
                tv_progress_3.setLayoutParams(layoutParams);

                location = new int[2];
                progress_4.getLocationInWindow(location);
                centerX = location[0] + progress_4.getWidth() / 2;
                layoutParams = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                layoutParams.leftMargin = centerX - tv_progress_4.getWidth() / 2;
                tv_progress_4.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    protected void initData() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        spec_id = getIntent().getStringExtra("Extra_SpecId");
        goods_id = getIntent().getStringExtra("Extra_GoodsId");
        // Quantity cap for this item; defaults to 1 when the caller does not supply it.
        max_number = getIntent().getIntExtra("Extra_MaxNumber", 1);
    }

    @Override
    @OnClick({R.id.btn_minus, R.id.btn_plus, R.id.btn_post, R.id.layout_reason, R.id.layout_select_pic, R.id.tv_new_spec})
    public void onClick(View view) {
        // One handler serves all six bound views and dispatches on the clicked view's id.
        switch (view.getId()) {
            case R.id.tv_new_spec: {
                new XPopup.Builder(this)
                        .asCustom(new SelectNewColorPop(ExchangeGoodsActivity.this, goods_id).setSelectCallback(new SelectNewColorPop.SelectColorCallback() {
                            @Override
                            public void onSelect(GoodsColor newSpec) {
                                // A null selection is ignored, so the previously chosen spec and
                                // its label stay as they were.
                                if(newSpec != null) {
                                    ExchangeGoodsActivity.this.newSpec = newSpec;
                                    tv_new_spec.setText(newSpec.name);
                                }
                            }
                        }))
                        .show();
                break;
            }
            case R.id.layout_reason: {
                new XPopup.Builder(this)
                        .asCustom(new SelectExchangeReasonPop(this).setSelectStateCallback(new SelectExchangeReasonPop.SelectReasonCallback() {
                            @Override
                            public void onSelect(String state) {
                                // The label changes only when MyUtils.isValidString accepts the
                                // chosen reason; otherwise the earlier text is kept.
                                if (MyUtils.isValidString(state)) {
                                    tv_reason.setText(state);
                                }
                            }
                        }))
                        .show();
                break;
            }
            case R.id.layout_select_pic: {
                selectPic();
                break;
            }
            case R.id.btn_post: {
                postAction();
                break;
            }
            case R.id.btn_plus: {
                // The count is parsed back from the label text. Example: with max_number 3 and the
                // label showing 3, the click returns without changing anything.
                int num = Integer.valueOf(tv_num.getText().toString());
                if (num == max_number) {
                    return;
                }
                num += 1;
                tv_num.setText("" + num);
                break;
            }
            case R.id.btn_minus: {
                int num = Integer.valueOf(tv_num.getText().toString());
                // The floor is 1: at 1 the click returns, so the count never reaches 0.
                if (num == 1) {
                    return;
                }
                num -= 1;
                tv_num.setText("" + num);
                break;
            }
        }
    }


    private void selectPic() {
        // Picture picking stops once the adapter already holds three or more items.
        if (adapter.getData() != null && adapter.getData().size() >= 3) {
            return;
        }
        // If any permission is missing, the permission screen opens and this click ends; the user
        // has to tap again after granting.
        if (!isAllPermissionGrant()) {
            checkPermission();
            return;
        }
        // Anchored to the select-picture row, the popup offers a camera branch and a library
        // branch.
        new SZ_PayPopwindow_Avar().showPopwindow(ExchangeGoodsActivity.this, findViewById(R.id.layout_select_pic), new SZ_PayPopwindow_Avar.CallBackPayWindow() {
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

    private void selectPhoto() {
    }

    private void takePhoto() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by postAction when some picture has not finished uploading; each successful upload
     * checks it and reruns postAction once every item reports uploadSuccess.
     */
    boolean postWhenUploadFinished;

    private void uploadImage(UploadImageInfo uploadImageInfo) {
        // Example: a server value ending in server2.php becomes one ending in shop.php, followed
        // by ?type=get_qiniu_token.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_qiniu_token";

        MyHttpUtil.doGet(url, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null or empty response leads to no further action here.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // rcode 1 means the token request succeeded; a missing rcode reads as 0
                        // and goes to the failure toast.
                        int code = jsonObject.optInt("rcode", 0);
                        if (code == Integer.valueOf(1)) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("info");
                            // getString throws JSONException when token or key is missing, which
                            // falls through to the catch below and its failure message.
                            String token = jsonObject1.getString("token");
                            final String key = jsonObject1.getString("key");

                            UploadManager uploadManager = new UploadManager();
                            String filePath = "";
                            // A set videoPath takes precedence over filePath as the file to
                            // upload.
                            if(uploadImageInfo.videoPath == null) {
                                filePath = uploadImageInfo.filePath;
                            }else {
                                filePath = uploadImageInfo.videoPath;
                            }
                            // Uploads under the server-issued key and token; the trailing null
                            // passes no upload options.
                            uploadManager.put(filePath, key, token,
                                    new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                            if (info.isOK()) {
                                                Log.e("qiniu", "Upload Success");
                                                // Item state and the adapter refresh are applied
                                                // through runOnUiThread so they run on the main
                                                // thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadImageInfo.uploadSuccess = true;
                                                        // The stored key becomes this picture's id, which
                                                        // postAction later sends inside image_ids.
                                                        uploadImageInfo.id = key;
                                                        adapter.notifyDataSetChanged();

                                                        // Same completeness scan as in postAction: a single
                                                        // unfinished item keeps the pending submit waiting.
                                                        int uploadSuccess = 1;
                                                        for (UploadImageInfo item : adapter.getData()) {
                                                            if (!item.uploadSuccess) {
                                                                uploadSuccess = 0;
                                                                break;
                                                            }
                                                        }
                                                        if (uploadSuccess == 1 && postWhenUploadFinished) {
                                                            postAction();
                                                        }
                                                    }
                                                });
                                            } else {
                                                Log.e("qiniu", "Upload Fail");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A failed upload only shows a toast; this item's
                                                        // uploadSuccess stays false.
                                                        ToastUtils.showShort(getString(R.string.upload_failed));
                                                    }
                                                });
                                            }
                                        }
                                    }, null);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A token response whose rcode is not 1 ends here with the
                                    // upload-failed toast.
                                    ToastUtils.showShort(getString(R.string.upload_failed));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showTokenRequestFailed();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                showTokenRequestFailed();
            }

            @Override
            public void noNetwork() {
                showTokenRequestFailed();
            }
        });
    }

    /**
     * Shared failure path for the token request: it hides the loading indicator and shows the
     * upload-failed toast on the main thread, since callers run inside HTTP callbacks.
     */
    private void showTokenRequestFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                ToastUtils.showShort(getString(R.string.upload_failed));
            }
        });
    }

    /**
     * 权限相关
     */

    public boolean isAllPermissionGrant() {
        // True only when camera, write-storage and read-storage permissions are all granted.
        return PermissionUtils.isGranted(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens RequestPermissionActivity with the explanation text and both storage and camera flags,
     * for a result under RequestPermissionActivity.Request_Code; onActivityResult here only
     * forwards to super.
     */
    private void checkPermission() {
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            // Replaces the default transition with the direct enter animations.
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    /**
     * Checks run in order: reason, then new spec, then upload completion; only when all three pass
     * is the request built and sent.
     */
    private void postAction() {
        String reason = tv_reason.getText().toString().trim();
        // If the reason label still reads this fixed prompt string, no reason counts as chosen.
        if (reason.equals("请选择")) {
            ToastUtils.showShort("请选择退款原因");
            return;
        }
        if (newSpec == null) {
            ToastUtils.showShort("请选择要换的规格");
            return;
        }

        // An empty picture list passes this scan, so the request then goes out without image_ids.
        int uploadSuccess = 1;
        for (UploadImageInfo item : adapter.getData()) {
            if (!item.uploadSuccess) {
                uploadSuccess = 0;
                break;
            }
        }
        // Pending uploads defer the submit: the flag is set and the loading indicator stays up
        // until the last upload callback calls postAction again.
        if (uploadSuccess == 0) {
            postWhenUploadFinished = true;
            showLoading();
            return;
        }

        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("orderno", orderno);
        map.put("spec_id", spec_id);
        map.put("reason", reason);
        map.put("exchange_spec_id", newSpec.id);
        map.put("goods_number", tv_num.getText().toString());
        String remark = edit_remark.getText().toString().trim();
        // The remark is sent as message only when, after trimming, MyUtils.isValidString accepts
        // it.
        if (MyUtils.isValidString(remark)) {
            map.put("message", remark);
        }

        if (adapter.getData() != null && adapter.getData().size() > 0) {
            // Ids are keyed by list position as strings: two pictures with ids k1 and k2 give
            // {"0":"k1","1":"k2"}.
            JSONObject imageIds = new JSONObject();
            for (int i = 0; i < adapter.getData().size(); i++) {
                try {
                    imageIds.put("" + i, adapter.getItem(i).id);
                } catch (JSONException e) {

                }
            }
            map.put("image_ids", imageIds.toString());
        }

        // Same shop.php URL derivation as the token request, here with type=apply_exchange_goods.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=apply_exchange_goods";
        MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        // Only rcode 1 continues: the returned aftermarket_orderno is passed on as
                        // Extra_ServiceNum through startActivityFinish; any other rcode leaves the
                        // screen as it is.
                        if (rcode == 1) {
                            JSONObject info = jsonObject.optJSONObject("info");
                            String service_id = info.optString("aftermarket_orderno");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), ExchangeGoodsDetailActivity.class);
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
            public void noNetwork() {
                ToastUtils.showShort("提交失败，请检查网络");
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator that was shown before the request, switching to the
                // main thread first.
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
