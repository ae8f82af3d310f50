/*
 * Runs the repair-request screen for one order item, from choosing an address, reason and images
 * to submitting. initData reads the order number, spec id and max count from the intent and loads
 * the default address. Clicks open the address list, a reason popup or the image chooser.
 * postAction checks the inputs and posts them to the apply_repair endpoint, then opens
 * RepairDetailActivity with the returned service number. uploadImage gets an upload token and
 * sends one image with Qiniu, marking the item uploaded. If submit was pressed while uploads were
 * still pending, the postWhenUploadFinished flag makes the last successful upload submit again,
 * and a failed token request clears the flag. The HTTP callbacks change fields and views only
 * through runOnUiThread.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.UploadImageInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.adapter.store.UploadImgAdapter;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请维修
 */
public class RepairActivity extends MyActivity {
    /**
     * Sent as orderno and spec_id in the apply_repair request. Both come from intent extras and
     * are null when the extra is absent.
     */
    String orderno;
    String spec_id;
    /**
     * Stays null until the default address arrives or the user picks one, and postAction refuses
     * to submit while it is null. A user's pick always replaces it, but the default address fills
     * it only if it is still null.
     */
    AddressInfo addressInfo;
    /**
     * Holds the UploadImageInfo items. Each must have uploadSuccess set before postAction sends,
     * and their ids become image_ids.
     */
    UploadImgAdapter adapter;
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.edit_remark)
    EditText edit_remark;
    @BindView(R.id.tv_reason)
    TextView tv_reason;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView_pics;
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
     * Set by postAction when some image is not yet uploaded. It is cleared and acted on by a
     * completed upload, or cleared by onUploadFailed.
     */
    boolean postWhenUploadFinished;
    /**
     * Taken from Extra_MaxNumber, which is 1 when the extra is missing.
     */
    int max_number;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repair;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        adapter = new UploadImgAdapter();
        // Six columns, the same as the six-image cap in selectPic, so every allowed image fits on
        // one row.
        recyclerView_pics.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView_pics.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView_pics);

        // Posting defers the work until after layout, when getWidth and getLocationInWindow return
        // measured values instead of 0.
        progress_0.post(new Runnable() {
            @Override
            public void run() {

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        recyclerView_pics.getLayoutParams();
                // Makes the grid one square cell tall. For example, a width of 720 px gives a
                // height of 120 px.
                layoutParams.height = recyclerView_pics.getWidth() / 6;
                recyclerView_pics.setLayoutParams(layoutParams);

                // Centres label 0 under dot 0 by setting leftMargin to the dot's centre x minus
                // half the label's width. For example, a dot at x 100 with width 20 has centre
                // 110, and a 60 px label then gets a margin of 80.
                int[] p_0 = new int[2];
                progress_0.getLocationInWindow(p_0);
                int centerX_progress_0 = p_0[0] + progress_0.getWidth() / 2;
                FrameLayout.LayoutParams children_0_params = (FrameLayout.LayoutParams) tv_progress_0.getLayoutParams();
                children_0_params.leftMargin = centerX_progress_0 - tv_progress_0.getWidth() / 2;
                tv_progress_0.setLayoutParams(children_0_params);

                // The same steps repeat for dots 1 to 4. Each label depends only on its own dot,
                // so changing the number of steps means adding or removing one block.
                int[] p_1 = new int[2];
                progress_1.getLocationInWindow(p_1);
                int centerX_progress_1 = p_1[0] + progress_1.getWidth() / 2;
                FrameLayout.LayoutParams children_1_params = (FrameLayout.LayoutParams) tv_progress_1.getLayoutParams();
                children_1_params.leftMargin = centerX_progress_1 - tv_progress_1.getWidth() / 2;
                tv_progress_1.setLayoutParams(children_1_params);

                int[] p_2 = new int[2];
                progress_2.getLocationInWindow(p_2);
                int centerX_progress_2 = p_2[0] + progress_2.getWidth() / 2;
                FrameLayout.LayoutParams children_2_params = (FrameLayout.LayoutParams) tv_progress_2.getLayoutParams();
                children_2_params.leftMargin = centerX_progress_2 - tv_progress_2.getWidth() / 2;
                tv_progress_2.setLayoutParams(children_2_params);

                int[] p_3 = new int[2];
                progress_3.getLocationInWindow(p_3);
                int centerX_progress_3 = p_3[0] + progress_3.getWidth() / 2;
                FrameLayout.LayoutParams children_3_params = (FrameLayout.LayoutParams) tv_progress_3.getLayoutParams();
                children_3_params.leftMargin = centerX_progress_3 - tv_progress_3.getWidth() / 2;
                tv_progress_3.setLayoutParams(children_3_params);

                int[] p_4 = new int[2];
                progress_4.getLocationInWindow(p_4);
                int centerX_progress_4 = p_4[0] + progress_4.getWidth() / 2;
                FrameLayout.LayoutParams children_4_params = (FrameLayout.LayoutParams) tv_progress_4.getLayoutParams();
                children_4_params.leftMargin = centerX_progress_4 - tv_progress_4.getWidth() / 2;
                tv_progress_4.setLayoutParams(children_4_params);
            }
        });
    }

    @Override
    protected void initData() {
        // These extra keys must match those used by the screen that starts this activity.
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        spec_id = getIntent().getStringExtra("Extra_SpecId");
        max_number = getIntent().getIntExtra("Extra_MaxNumber", 1);
        // Asynchronous; if the user picks an address before the reply arrives, their choice is
        // kept.
        getDefaultAddress();
    }

    /**
     * ButterKnife sends clicks from these four views here.
     */
    @OnClick({R.id.btn_post, R.id.layout_address, R.id.layout_select_pic, R.id.layout_reason})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_post:
                postAction();
                break;
            case R.id.layout_address:
                // The ForResult extra asks the list to return a choice. The chosen AddressInfo
                // comes back as a Serializable under the class's simple name. If data is null or
                // the extra is missing, as when the user backs out, the current address is kept.
                Intent intent = new Intent(getActivity(), AddressListActivity.class);
                intent.putExtra("ForResult", true);
                startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (data != null) {
                            AddressInfo selectAddress = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                            if (selectAddress != null) {
                                addressInfo = selectAddress;
                                updateAddressUI();
                            }
                        }
                    }
                });
                break;
            case R.id.layout_select_pic:
                selectPic();
                break;
            case R.id.layout_reason:
                // Only a valid string replaces tv_reason, so an empty selection leaves the earlier
                // reason shown.
                new XPopup.Builder(this)
                        .asCustom(new SelectRepairReasonPop(this).setSelectStateCallback(new SelectRepairReasonPop.SelectReasonCallback() {
                            @Override
                            public void onSelect(String item) {
                                if (MyUtils.isValidString(item)) {
                                    tv_reason.setText(item);
                                }
                            }
                        }))
                        .show();
                break;
        }
    }

    /**
     * Returns silently while there is no address. The address line joins merger_name and address
     * with no separator, and an empty tag hides the tag view.
     */
    private void updateAddressUI() {
        if (addressInfo == null) return;
        tv_receiver_name.setText(addressInfo.name);
        tv_phone.setText(addressInfo.mobile);
        tv_address.setText(addressInfo.merger_name + addressInfo.address);
        if (TextUtils.isEmpty(addressInfo.tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(addressInfo.tag);
        }


    }

    private void selectPic() {
        // Null data counts as empty. Once six images are present the tap does nothing.
        if (adapter.getData() == null || adapter.getData().size() < 6) {
            // Camera, read storage and write storage must all be granted. Otherwise the permission
            // screen opens and the chooser is not shown, so the user taps again after granting.
            if (!isAllPermissionGrant()) {
                checkPermission();
            } else {
                SZ_PayPopwindow_Avar popwindow_avar = new SZ_PayPopwindow_Avar();
                popwindow_avar.showPopwindow(this, findViewById(R.id.layout_select_pic), new SZ_PayPopwindow_Avar.CallBackPayWindow() {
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
    }

    private void selectPhoto() {
    }

    private void takePhoto() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage(UploadImageInfo uploadImageInfo) {
        // The shop endpoint comes from MConfig.server by swapping server.php or server2.php for
        // shop.php. For example, a base ending in server2.php becomes
        // shop.php?type=get_qiniu_token.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_qiniu_token";
        MyHttpUtil.doGet(url, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String response) {
                // A null or empty response is ignored, with no toast and no change to the flag.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final int rCode = jsonObject.optInt("rcode", 0);
                        // Only rcode 1 means a token was issued; a missing rcode reads as 0.
                        // Unlike onUploadFailed, the else branch only shows a toast and leaves
                        // postWhenUploadFinished and the loading state unchanged.
                        if (rCode == Integer.valueOf(1)) {

                            JSONObject info = jsonObject.optJSONObject("info");
                            // getString throws JSONException when token or key is absent. That
                            // exception is caught below, logged and reported with a toast.
                            String token = info.getString("token");
                            String key = info.getString("key");

                            UploadManager uploadManager = new UploadManager();
                            // videoPath is uploaded when set, otherwise filePath. The server-given
                            // key names the stored object, and the final null passes no extra
                            // upload options.
                            uploadManager.put(uploadImageInfo.videoPath == null ? uploadImageInfo.filePath : uploadImageInfo.videoPath, key, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // Field and adapter changes are sent to the UI thread because
                                    // they touch views and state that postAction reads.
                                    if (info.isOK()) {
                                        Log.e("qiniu", "Upload Success");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadImageInfo.uploadSuccess = true;
                                                // The stored key becomes the item's id, which
                                                // postAction later sends in image_ids.
                                                uploadImageInfo.id = key;
                                                adapter.notifyDataSetChanged();

                                                // Every item is checked again after each success.
                                                // For example, with three images and submit pressed
                                                // after the first finished, the second completion
                                                // finds one still pending and the third triggers a
                                                // single submit.
                                                boolean uploadSuccess = true;
                                                for (UploadImageInfo item : adapter.getData()) {
                                                    if (!item.uploadSuccess) {
                                                        uploadSuccess = false;
                                                    }
                                                }
                                                if (uploadSuccess) {
                                                    if (postWhenUploadFinished) {
                                                        // The flag is cleared before postAction so that a
                                                        // later completion cannot submit a second time.
                                                        postWhenUploadFinished = false;
                                                        postAction();
                                                    }

                                                }
                                            }
                                        });
                                    } else {
                                        // Shows a toast only; the item stays not uploaded and the
                                        // flag is not touched here.
                                        Log.e("qiniu", "Upload Fail");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShort(getString(R.string.upload_failed));
                                            }
                                        });
                                    }
                                }
                            }, null);

                        } else {
                            //请求token失败.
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

            @Override
            public void onFailure(Exception e) {
                onUploadFailed();
            }
        });
    }

    /**
     * Handles a token request that fails or returns bad JSON. It shows a toast, drops a pending
     * submit and calls showComplete, so the loading shown by postAction does not stay up.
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
     * True only when all three permissions are granted.
     */
    public boolean isAllPermissionGrant() {
        return PermissionUtils.isGranted(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void checkPermission() {
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            // The request asks for both storage and camera and shows the given explanation text.
            // overridePendingTransition runs right after the start so its animations apply to this
            // transition.
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);

        }
    }

    /**
     * Checks run in order: reason, remark, address, then uploads. The first one that fails shows a
     * toast and stops.
     */
    private void postAction() {
        String reason = tv_reason.getText().toString().trim();
        // While tv_reason still shows the literal 请选择, no reason counts as chosen.
        if (reason.equals("请选择")) {
            ToastUtils.showShort("请选择问题描述");
            return;
        }
        String remark = edit_remark.getText().toString().trim();
        // A reason starting with 其他 also needs a non-empty remark.
        if (reason.startsWith("其他")) {
            if (!MyUtils.isValidString(remark)) {
                ToastUtils.showShort("请输入备注");
                return;
            }
        }

        if (addressInfo == null) {
            ToastUtils.showShort("请填写联系人信息");
            return;
        }
        // If any image is not uploaded, submitting is deferred: the flag is set, loading is shown
        // and the upload path calls postAction again. An empty image list passes this check.
        boolean uploadSuccess = true;
        for (UploadImageInfo item : adapter.getData()) {
            if (!item.uploadSuccess) {
                uploadSuccess = false;
            }
        }
        if (!uploadSuccess) {
            postWhenUploadFinished = true;
            showLoading();
            return;
        }
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("orderno", orderno);
        map.put("spec_id", spec_id);
        map.put("reason", reason);
        map.put("name", addressInfo.name);
        map.put("mobile", addressInfo.mobile);
        map.put("address_id", addressInfo.id);
        // message is sent only when the remark is non-empty.
        if (MyUtils.isValidString(remark)) {
            map.put("message", remark);
        }
        // image_ids is a JSON object keyed by index. For example, two items with ids a and b give
        // {"0":"a","1":"b"}.
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            JSONObject image_json = new JSONObject();
            for (int i = 0; i < adapter.getData().size(); i++) {
                try {
                    String id = adapter.getItem(i).id;
                    image_json.put("" + i, id);
                } catch (JSONException e) {

                }
            }
            map.put("image_ids", image_json.toString());
        }
        // Same endpoint derivation as uploadImage, with type=apply_repair.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=apply_repair";
        MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
                showApplyFailed();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        // On rcode 1, aftermarket_orderno from info is passed to
                        // RepairDetailActivity and this screen finishes. Any other rcode shows no
                        // message.
                        if (rcode == 1) {
                            final String service_id = jsonObject
                                    .optJSONObject("info").optString("aftermarket_orderno");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                                    intent.putExtra("Extra_ServiceNum", service_id);
                                    startActivityFinish(intent);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        showApplyFailed();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                showApplyFailed();
            }

            @Override
            public void onComplete() {
                // Hides the loading that postAction showed before sending.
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
     * Goes through runOnUiThread so any of the HTTP callbacks can call it.
     */
    private void showApplyFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort("提交失败，请重试");
            }
        });
    }

    private void getDefaultAddress() {

        Map<String, String> map = new HashMap<>();
        map.put("type", "get_default_address");
        // Unlike the other requests, type is passed as a parameter in the map rather than written
        // into the URL.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject info = jsonObject.optJSONObject("info");
                        ViseLog.e(info);
                        // With no info object nothing happens, and network failures are also
                        // silent, so the address stays empty until the user picks one.
                        if (info != null) {
                            AddressInfo addressInfo = new AddressInfo();
                            // optString yields an empty string for a missing field, so an absent
                            // tag ends up hiding the tag view.
                            addressInfo.id = info.optString("id");
                            addressInfo.name = info.optString("name");
                            addressInfo.mobile = info.optString("mobile");
                            addressInfo.merger_name = info.optString("merger_name");
                            addressInfo.address = info.optString("address");
                            addressInfo.tag = info.optString("tag");
                            // The field is assigned and the views are updated on the UI thread,
                            // unless the user has already picked an address.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (RepairActivity.this.addressInfo == null) {
                                        RepairActivity.this.addressInfo = addressInfo;
                                        updateAddressUI();
                                    }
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

            }
        });
    }


}
