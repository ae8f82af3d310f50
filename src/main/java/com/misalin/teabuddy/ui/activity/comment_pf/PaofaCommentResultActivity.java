/*
 * Result screen shown after a paofa comment is submitted. It lists the comment items in a
 * RecyclerView and rebuilds the radar chart from the CommentLabelInfo extras. Save and share both
 * need the two storage permissions, then call savePic. savePic stacks screenshots of five views
 * into one bitmap, writes it as a JPEG and asks the media scanner to index it. hasSaved and
 * filePath are shared between the two actions, so one file is written per screen instance and
 * later taps reuse it.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenix.lib_radarview.RadarItem;
import com.mimenix.lib_radarview.RadarView;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.PaofaCommentResultAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.BitmapUtils;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ScreenShotUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaofaCommentResultActivity extends BaseAPPActivity {

    boolean isChinese;
    String teaName;
    String pfName;
    /**
     * Assigned in savePic before the write. It names the saved file only once hasSaved is true.
     */
    String filePath;
    ArrayList<PaofaCommentInfo> paofaCommentInfoList;
    PaofaCommentResultAdapter resultAdapter;
    RecyclerView recyclerView;
    /**
     * Once true, savePic writes nothing more; save only repeats the path toast, and share reuses
     * the file.
     */
    boolean hasSaved=false;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_comment_result);
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(this);
        teaName=getIntent().getStringExtra("Extra_TeaName");
        pfName=getIntent().getStringExtra("Extra_PaofaName");
        paofaCommentInfoList=(ArrayList<PaofaCommentInfo>) getIntent().getSerializableExtra("Extra_PaofaCommentInfoList");
        ViseLog.e(paofaCommentInfoList);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.paofa_comment);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView imgLeft = (ImageView) findViewById(R.id.left_title_icon);
        imgLeft.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.paofa_comment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tvTitle.setLetterSpacing((float) 0.4);
        }
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        findViewById(R.id.right_title).setVisibility(View.GONE);
        findViewById(R.id.right_title_icon).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.tv_name)).setText(String.format(getString(R.string.paofa_name_format),teaName,pfName));

        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider colour and 1dp height match those passed to shotRecyclerView, so the saved
        // image matches the screen.
        recyclerView.addItemDecoration(
                CustomDividerItemDecoration.createVertical(
                        this,getResources().getColor(R.color.white_alpha60), MyUtils.dpToPx(this,1)));

        resultAdapter=new PaofaCommentResultAdapter(isChinese);
        resultAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.setNewInstance(paofaCommentInfoList);


        RadarView radarView=(RadarView)findViewById(R.id.radarview);
        // This extra must be present, or the loop below throws. Each entry already holds the
        // RadarItem triple of label, text value and fraction.
        ArrayList<CommentLabelInfo> commentLabelInfos=(ArrayList<CommentLabelInfo>) getIntent().getSerializableExtra("Extra_CommentLabelInfoList");
        List<RadarItem> radarItemList=new ArrayList<>();
        for(CommentLabelInfo info : commentLabelInfos){
            radarItemList.add(new RadarItem(info.name,info.value,info.progress));
        }

        radarView.setRadarItemList(radarItemList);
    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.layout_share:
                // Without both permissions, this tap only opens the request screen and returns
                // without saving.
                if(!isAllPermissionGranted()){
                    requestPermission();
                    return;
                }
                savePic(true);
                // If the save failed, savePic has already shown a failure toast, so nothing is
                // shared.
                if(!hasSaved){
                    return;
                }
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(new File(filePath)));
                startActivity(Intent.createChooser(intent, "分享"));
                break;
            case R.id.layout_save:
                // Same permission gate as share. savePic then shows the path toast itself.
                if(!isAllPermissionGranted()){
                    requestPermission();
                    return;
                }

                savePic(false);

                break;
            case R.id.left_title_line:
                finish();
                break;
        }
    }

    /**
     * Reading and writing external storage must both be granted.
     */
    private boolean isAllPermissionGranted(){
        return PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")
                && PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void requestPermission(){
        Intent intent=new Intent(mContext,RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content,getString(R.string.permission_required_content_storage));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
        // The request screen is opened for a result with RequestPermissionActivity.Request_Code.
        startActivityForResult(intent,RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly,R.anim.enter_out_directly);
    }



    /**
     * When forShare is true, the success toast is skipped because the share chooser follows.
     */
    private void savePic(final boolean forShare){
        if(hasSaved){
            if(!forShare){
                ToastUtils.showToast(mContext,getString(R.string.saved_to)+filePath, 2000);
            }
            return;
        }
        showProgressDialog("",1000);
        // The name is the paofa name plus a timestamp to the second, so two saves in the same
        // second would produce the same path.
        String fileName=pfName+"_"+TimeUtils.millis2String(System.currentTimeMillis(),"yyyy-MM-dd-HH-mm-ss")+".jpg";
        // Uses the external storage root when it is mounted, otherwise the app's internal files
        // directory; both use the teabuddy/comment subfolder.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            filePath= Environment.getExternalStorageDirectory().getAbsolutePath() + "/teabuddy/comment/"
                    + fileName;
        }else{
            filePath= getApplicationContext().getFilesDir().getAbsolutePath()+ "/teabuddy/comment/"
                    + fileName;
        }
        boolean result=BitmapUtils.saveBitmap(createBitmap(),filePath);
        // On failure hasSaved stays false, so the next tap tries again with a new timestamped
        // name.
        if(!result){
            dismissProgressDialog();
            ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
            return;
        }else{
            hasSaved=true;
            dismissProgressDialog();
            if(!forShare){
                ToastUtils.showToast(mContext,getString(R.string.saved_to)+filePath, 2000);
            }
            // Asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtils.file2Uri(new File(filePath))));
        }
    }

    /**
     * Captures five views and stacks them top to bottom in list order, centred, on the
     * paofa_comment background.
     */
    private Bitmap createBitmap(){
        Bitmap titleBitmap=ScreenShotUtils.shotView(((TextView)findViewById(R.id.title)));
        Bitmap nameBitmap=ScreenShotUtils.shotView(((TextView)findViewById(R.id.tv_name)));
        Bitmap tasteBitmap=ScreenShotUtils.shotView(((LinearLayout)findViewById(R.id.layout_taste)));
        Bitmap recyclerViewBitmap=ScreenShotUtils.shotRecyclerView(recyclerView,getResources().getColor(R.color.white_alpha60),MyUtils.dpToPx(this,1));
        Bitmap radarBitmap=ScreenShotUtils.shotView(((RadarView) findViewById(R.id.radarview)));
        List<Bitmap> lists=new ArrayList<>();
        lists.add(titleBitmap);
        lists.add(nameBitmap);
        lists.add(tasteBitmap);
        lists.add(recyclerViewBitmap);
        lists.add(radarBitmap);
        // Each bitmap gets 30px of space above it. For heights 100, 50, 200, 400 and 300, the
        // canvas is 5×30 + 1050 = 1200px tall, with no space after the last bitmap.
        int marginHeight=30;
        int parentHeight=0;
        for(Bitmap bitmap:lists){
            parentHeight+= marginHeight;
            parentHeight+= bitmap.getHeight();
        }
        // The canvas is as wide as the screen. A bitmap narrower than that is centred: 1080 wide
        // with a 1000-wide view gives x = 40.
        int parentWidth=getScreenWidth();
        Bitmap parentBitmap=Bitmap.createBitmap(parentWidth,parentHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(parentBitmap);
        canvas.drawColor(getResources().getColor(R.color.paofa_comment));
        Paint p=new Paint();
        int height=0;
        for(Bitmap bitmap:lists){
            height+= marginHeight;
            canvas.drawBitmap(bitmap,(parentWidth-bitmap.getWidth())/2,height,p);
            height+= bitmap.getHeight();
            // Each source screenshot is recycled right after it is drawn and cannot be used again;
            // only parentBitmap survives.
            bitmap.recycle();
        }

        return parentBitmap;
    }
}
