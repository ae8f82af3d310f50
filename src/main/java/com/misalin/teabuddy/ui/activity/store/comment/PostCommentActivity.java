/*
 * Collects a 1–5 star rating, review text, up to three images and a nickname-visibility choice for
 * one goods item of an order, then posts them to the shop endpoint. initView reads the order
 * number and goods from the intent and sets up the image list, and initData fills the header and
 * starts at five stars. Each picked image is added to the adapter and uploaded to Qiniu at once.
 * postAction either sends now or, while uploads are pending, sets postWhenUploadFinished so the
 * last successful upload calls it again. onUploadFailed removes the failed image and clears that
 * flag. The adapter's list of UploadImageInfo, with its uploadSuccess flag and id, is the state
 * that the pick, upload and post steps share.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.OrderItemGoods;
import com.misalin.teabuddy.object.store.UploadImageInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.store.UploadImgAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.utils.GlideEngine;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.luck.picture.lib.config.PictureConfig;

public class PostCommentActivity extends MyActivity {
    @BindView(R.id.recyclerView_pics)
    RecyclerView recyclerView_pics;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_star_1)
    ImageView iv_star_1;
    @BindView(R.id.iv_star_2)
    ImageView iv_star_2;
    @BindView(R.id.iv_star_3)
    ImageView iv_star_3;
    @BindView(R.id.iv_star_4)
    ImageView iv_star_4;
    @BindView(R.id.iv_star_5)
    ImageView iv_star_5;
    @BindView(R.id.tv_start_desc)
    TextView tv_start_desc;
    @BindView(R.id.edit_content)
    EditText edit_content;
    @BindView(R.id.radiogroup_private)
    RadioGroup radiogroup_private;
    @BindView(R.id.radio_private)
    RadioButton radio_private;
    @BindView(R.id.radio_public)
    RadioButton radio_public;

    /**
     * Sent as is_open ("1" or "0"). It starts false, so the private radio is checked first, and
     * the radio group listener keeps it in sync afterwards.
     */
    boolean nicknamePublic=false;
    UploadImgAdapter adapter;
    /**
     * Rating from 1 to 5, set to 5 in initData. It decides how many stars updateStarLevelUI fills
     * and is sent as grade.
     */
    int star_level;
    /**
     * Must be present in the intent, because initData and postAction dereference it directly.
     */
    OrderItemGoods goods;
    String orderno;
    /**
     * Set by postAction when it has to wait for uploads. A successful upload reads it to resend
     * the post, and onUploadFailed clears it.
     */
    boolean postWhenUploadFinished;
    @Override
    protected void initView() {
        setStatusBarTransparent();
        // These extra keys must match the ones SelectGoodsToCommentActivity puts when it starts
        // this screen.
        orderno=getIntent().getStringExtra("Extra_OrderNum");
        goods=(OrderItemGoods) getIntent().getSerializableExtra(OrderItemGoods.class.getSimpleName());
        adapter=new UploadImgAdapter();
        recyclerView_pics.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recyclerView_pics.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView_pics);
        recyclerView_pics.addItemDecoration( CustomDividerItemDecoration.createHorizontal(this, Color.TRANSPARENT, MyUtils.dpToPx(this,8)));
        // The initial check is set before the listener is attached, so it does not fire the
        // listener; nicknamePublic already holds the matching value.
        if(nicknamePublic){
            radio_public.setChecked(true);
        }else{
            radio_private.setChecked(true);
        }
        radiogroup_private.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id){
                    case R.id.radio_public:
                        nicknamePublic=true;
                        break;
                    case R.id.radio_private:
                        nicknamePublic=false;
                        break;
                }
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        // Submitting the comment is wired to the right-side click, not to a button bound in this
        // class.
        postAction();
    }

    @Override
    protected void initData() {
        Glide.with(this).load(goods.pic_url).into(iv_head);
        tv_title.setText(goods.name);
        // Default rating before the first draw, so the stars and the label start at the highest
        // level.
        star_level=5;
        updateStarLevelUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_comment;
    }

    @Override
    @OnClick({R.id.btn_select_pic,R.id.iv_star_1,R.id.iv_star_2,R.id.iv_star_3,
            R.id.iv_star_4,R.id.iv_star_5})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_star_1:
                star_level=1;
                updateStarLevelUI();
                break;
            case R.id.iv_star_2:
                star_level=2;
                updateStarLevelUI();
                break;
            case R.id.iv_star_3:
                star_level=3;
                updateStarLevelUI();
                break;
            case R.id.iv_star_4:
                star_level=4;
                updateStarLevelUI();
                break;
            case R.id.iv_star_5:
                star_level=5;
                updateStarLevelUI();
                break;
            case R.id.btn_select_pic:
                selectPic();
                break;

        }
    }

    /**
     * Picks are capped at three by counting adapter items, including ones still uploading. A
     * failed upload removes its item and frees the slot. Without the camera and storage
     * permissions it only asks for them, and the user must tap again once they are granted.
     */
    private void selectPic(){
        if(adapter.getData()!=null){
            if(adapter.getData().size()>=3){
                return;
            }
        }
        if (isAllPermissionGrant()) {
            // The popup is anchored on the pick button, and its two callbacks route to takePhoto
            // and selectPhoto.
            new SZ_PayPopwindow_Avar().showPopwindow(this, findViewById(R.id.btn_select_pic), new SZ_PayPopwindow_Avar.CallBackPayWindow() {
                @Override
                public void handleCallBackPayWindowFromCamara() {
                    takePhoto();
                }

                @Override
                public void handleCallBackPayWindowFromLib() {
                    selectPhoto();
                }
            });
        } else {
            checkPermission();
        }
    }
    /**
     * PictureConfig.CHOOSE_REQUEST must match the code passed to forResult in selectPhoto. Only a single image whose
     * file exists is accepted; anything else is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> mImagePathList = PictureSelector.obtainSelectorList(data);
            if(mImagePathList!=null){
                if(mImagePathList.size()==1){
                    // Uses the compressed path when there is one, otherwise the real file path.
                    String filePath=mImagePathList.get(0).getCompressPath();
                    if(TextUtils.isEmpty(filePath)){
                        filePath=mImagePathList.get(0).getRealPath();
                    }
                    ViseLog.e("图片路径:"+filePath);
                    if(!TextUtils.isEmpty(filePath)){
                        File file=new File(filePath);
                        if(file.exists()){
                            UploadImageInfo uploadImageInfo=new UploadImageInfo();
                            uploadImageInfo.filePath=filePath;
                            // The item is added to the adapter before its upload starts. This lets
                            // postAction see it as pending, and it lets the upload's success scan
                            // and onUploadFailed's removal find it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addData(uploadImageInfo);
                                    uploadImage(uploadImageInfo);
                                }
                            });
                        }
                    }
                }

            }
        }
    }
    private void takePhoto(){
    }
    /**
     * Works in two steps. It first fetches a token and object key from the shop endpoint, then
     * puts the file to Qiniu with them. On success the item's id becomes the key, which postAction
     * sends in image_ids. On failure a toast is shown, the item is removed from the list, and a
     * deferred post is cancelled.
     */
    private void uploadImage(UploadImageInfo uploadImageInfo){
        // Derives the shop URL from MConfig.server by replacing server.php or server2.php with
        // shop.php. For example, a base ending in server2.php ends in
        // shop.php?type=get_qiniu_token after these steps.
        String url= MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        url+="?type=get_qiniu_token";
        MyHttpUtil.doGet(url, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if(result!=null&&!result.equals("")){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // A missing rcode reads as 0, so it takes the failure branch just like any
                        // value other than 1.
                        int rcode=jsonObject.optInt("rcode",0);
                        if(rcode==Integer.valueOf(1)){
                            JSONObject jsonObject1=jsonObject.optJSONObject("info");
                            String token=jsonObject1.getString("token");
                            String key=jsonObject1.getString("key");
                            UploadManager uploadManager=new UploadManager();
                            // Uploads videoPath when it is set and filePath otherwise.
                            // onActivityResult sets only filePath.
                            uploadManager.put(uploadImageInfo.videoPath == null ? uploadImageInfo.filePath : uploadImageInfo.videoPath,
                                    key, token, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info,JSONObject res) {
                                            if (info.isOK()) {
                                                Log.e("qiniu", "Upload Success");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // After marking this item as uploaded and storing
                                                        // its key as the id, the handler rescans every item.
                                                        // It reposts only when none is pending and a post
                                                        // was requested. For example, with two images still
                                                        // pending when post is tapped, the first completion
                                                        // finds allOk false and the second one calls
                                                        // postAction.
                                                        uploadImageInfo.uploadSuccess = true;
                                                        uploadImageInfo.id=key;
                                                        adapter.notifyDataSetChanged();
                                                        boolean allOk=true;
                                                        for(UploadImageInfo item:adapter.getData()){
                                                            if(item.uploadSuccess==false){
                                                                allOk=false;
                                                            }
                                                        }
                                                        if(allOk&&postWhenUploadFinished){
                                                            postAction();
                                                        }
                                                    }
                                                });

                                            } else {
                                                Log.e("qiniu", "Upload Fail");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showShort(getString(R.string.upload_failed));
                                                        onUploadFailed(uploadImageInfo);
                                                    }
                                                });

                                            }
                                        }
                                    }, null);
                        }else{
                            // rcode was not 1, so no token was issued and the item is treated as a
                            // failed upload.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(getString(R.string.upload_failed));
                                    onUploadFailed(uploadImageInfo);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(getString(R.string.upload_failed));
                        onUploadFailed(uploadImageInfo);
                    }
                }
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort(getString(R.string.upload_failed));
                onUploadFailed(uploadImageInfo);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort(getString(R.string.upload_failed));
                onUploadFailed(uploadImageInfo);
            }
        });
    }
    /**
     * Removing the item keeps it from blocking the all-uploaded check and from being sent in
     * image_ids. If a post was waiting, the flag is cleared and the loading state ends, so the
     * user can submit again.
     */
    private void onUploadFailed(UploadImageInfo uploadImageInfo){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.getData().remove(uploadImageInfo);
                adapter.notifyDataSetChanged();
                if(postWhenUploadFinished){
                    postWhenUploadFinished=false;
                    showComplete();
                }
            }
        });
    }
    // 启动相册
    private void selectPhoto() {
        // Picks one image from the gallery with no camera tile. The result comes back to
        // onActivityResult with code PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .isPreviewImage(true)
                .isDisplayCamera(false)
                .isCameraRotateImage(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
    // 判断是否已开通权限
    public boolean isAllPermissionGrant() {
        // Returns true only when all three permissions are granted.
        return PermissionUtils.isGranted("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        );
    }
    /**
     * The request screen is started for a result under RequestPermissionActivity.Request_Code. The
     * onActivityResult in this class acts only on PictureConfig.CHOOSE_REQUEST, so no pick follows
     * automatically.
     */
    private void checkPermission(){
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content,
                    getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }
    /**
     * Fills the first star_level stars and clears the rest. For example, star_level 3 checks
     * indices 0–2 and leaves 3–4 normal. The label has one fixed text for each level from 1 to 5,
     * and any other value leaves it unchanged.
     */
    private void updateStarLevelUI(){
        ImageView[] imageViews={iv_star_1,iv_star_2,iv_star_3,iv_star_4,iv_star_5};
        for(int i=0;i<5;i++){
            if(i<star_level) {
                imageViews[i].setImageResource(R.drawable.icon_star_check);
            }else{
                imageViews[i].setImageResource(R.drawable.icon_star_normal);
            }
        }
        if(star_level==1){
            tv_start_desc.setText("非常不满意");
        }else if(star_level==2){
            tv_start_desc.setText("不满意");
        }else if(star_level==3){
            tv_start_desc.setText("一般");
        }else if(star_level==4){
            tv_start_desc.setText("满意");
        }else if(star_level==5){
            tv_start_desc.setText("非常满意");
        }

    }

    /**
     * Checks the trimmed content first and shows a toast if MyUtils.isValidString rejects it. If
     * any image is still pending, it shows loading and returns, and the last successful upload
     * calls this method again. Otherwise it builds the form and posts it.
     */
    private void postAction(){
        String content=edit_content.getText().toString().trim();
        if(!MyUtils.isValidString(content)){
            ToastUtils.showShort("请填写评价内容");
            return;
        }
        // An empty image list counts as all uploaded, so the post goes out at once.
        boolean allImgUploadOk=true;
        for(UploadImageInfo item:adapter.getData()){
            if(item.uploadSuccess==false){
                allImgUploadOk=false;
            }
        }
        if(allImgUploadOk==false){
            postWhenUploadFinished=true;
            showLoading();
            return;
        }

        showLoading();
        Map<String,String> map=new HashMap<>();
        map.put("content",content);
        map.put("grade",""+star_level);
        // image_ids is a JSON object keyed by list index holding each Qiniu key. For example, two
        // images give keys "0" and "1" mapped to their upload keys. The field is omitted when
        // there are no images.
        if(adapter.getData()!=null&&adapter.getData().size()>0){
            JSONObject image_ids=new JSONObject();
            for(int i=0;i<adapter.getData().size();i++){
                try {

                    image_ids.put(""+i, adapter.getItem(i).id);
                } catch (JSONException e) {
                }
            }
            map.put("image_ids",image_ids.toString());
        }
        map.put("is_open",nicknamePublic?"1":"0");
        map.put("orderno",orderno);
        map.put("spec_id",goods.spec_id);
        // Uses the same URL derivation as uploadImage, this time with type=upload_comment.
        String url= MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        url+="?type=upload_comment";
        MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    if(result!=null){
                        JSONObject jsonObject=new JSONObject(result);
                        int code=jsonObject.optInt("rcode");
                        // Only rcode 1 counts as success. The screen then finishes, and
                        // SelectGoodsToCommentActivity reloads its list in onResume.
                        if(code==1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("评价成功");
                                    finish();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onComplete() {
                // Ends the loading state that was shown before the request.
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
