/*
 * Shows the result of a tea evaluation built from intent extras: a score, the tea name, a list of
 * comment entries, three progress bars and a radar chart. Save and share first check storage
 * permission. If it is missing, they open a permission screen. Otherwise savePic asks createBitmap
 * to stack screenshots of the visible sections into one tall image and writes it as a JPEG.
 * hasSaved and filePath are shared by save and share, so each activity instance writes the image
 * at most once and later taps reuse that file.
 */
package com.misalin.teabuddy.ui.activity.comment_tea;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.comment_pf.CommentLabelInfo;
import com.misalin.teabuddy.ui.adapter.TeaCommentResultAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.BitmapUtils;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ScreenShotUtils;
import com.misalin.teabuddy.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeaCommentResultActivity extends BaseAPPActivity {

    private String teaName;
    /**
     * Read from the "Extra_TeaCommentInfoList" extra in beforeInitView and handed to the adapter
     * in initView; the cast requires the sender to have put an ArrayList.
     */
    ArrayList<TeaCommentInfo> teaCommentInfoList;

    RecyclerView recyclerView;
    TeaCommentResultAdapter resultAdapter;

    /**
     * Passed to the adapter constructor, so it must be set before initView creates the adapter.
     */
    boolean isChinese;
    /**
     * Set to true only after BitmapUtils.saveBitmap reports success; while true, savePic skips
     * rendering and reuses filePath, and share is allowed to send the file.
     */
    boolean hasSaved;
    /**
     * Assigned before the write is attempted, so it can hold a path even when saving failed; share
     * reads it only when hasSaved is true.
     */
    String filePath;

    @Override
    public void setContentLayout(){
        setContentView(R.layout.activity_tea_comment_result);
    }


    @Override
    public void beforeInitView() {
        // teaName and isChinese are read by initView, so these extras must be loaded before the
        // views are built.
        isChinese= MyUtils.isChineseLanguage(this);

        teaName=getIntent().getStringExtra("Extra_TeaName");

        teaCommentInfoList= (ArrayList<TeaCommentInfo>) getIntent().getSerializableExtra("Extra_TeaCommentInfoList");
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.tea_comment);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView iv_back= findViewById(R.id.left_title_icon);
        iv_back.setVisibility(View.VISIBLE);

        TextView tv_title= findViewById(R.id.title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.tea_comment));
        // setLetterSpacing exists only from API 21 (Lollipop), hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            tv_title.setLetterSpacing(0.9f);
        }
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.right_title)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        // The score extra is shown as given, without parsing.
        String score=getIntent().getStringExtra("Extra_CommentScore");
        ((TextView)findViewById(R.id.tv_score)).setText(score);
        ((TextView)findViewById(R.id.tv_name)).setText(teaName);

        findViewById(R.id.layout_save).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);

        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider colour and 1dp thickness match the values passed to shotRecyclerView in
        // createBitmap, so the saved image draws the same dividers as the screen.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this
                ,getResources().getColor(R.color.white_alpha60),
                MyUtils.dpToPx(this,1)));
        resultAdapter=new TeaCommentResultAdapter(isChinese);
        resultAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(resultAdapter);

        resultAdapter.setNewInstance(teaCommentInfoList);

        //显示评分条
        ProgressBar progressbar1,progressbar2 ,progressbar3;
        progressbar1=(ProgressBar)findViewById(R.id.progressbar_appearance);
        progressbar2=(ProgressBar)findViewById(R.id.progressbar_soup_color);
        progressbar3=(ProgressBar)findViewById(R.id.progressbar_leaf_bottom);



        // Index i of textViews and progressBars pairs with label entry i: appearance, soup colour
        // and leaf bottom.
        TextView[] textViews={
                (TextView)findViewById(R.id.tv_appearance),
                (TextView)findViewById(R.id.tv_soup_color),
                (TextView)findViewById(R.id.tv_leaf_bottom)
        };
        ProgressBar[] progressBars ={progressbar1,progressbar2,progressbar3};

        RadarView radarView=findViewById(R.id.radarview);
       // Entries 0 to 2 drive the text and bars, and entries from index 3 on become radar axes.
       // For example, 8 labels give 3 bars and 5 radar items. Each of the first three values must
       // be a decimal integer string for Integer.valueOf.
       ArrayList<CommentLabelInfo> labelInfos=(ArrayList<CommentLabelInfo>) getIntent().getSerializableExtra("Extra_CommentLabelInfoList");
        List<RadarItem> radarItemList=new ArrayList<>();
        for(int i=0;i<labelInfos.size();i++){
            CommentLabelInfo labelInfo=labelInfos.get(i);
            if(i<=2){
                textViews[i].setText(labelInfo.value);
                int progress=Integer.valueOf(labelInfo.value);
                progressBars[i].setProgress(progress);
            }else {
                RadarItem radarItem=new RadarItem(labelInfo.name,labelInfo.value,labelInfo.progress);
                radarItemList.add(radarItem);
            }
        }
        radarView.setRadarItemList(radarItemList);

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View view) {
        switch(view.getId()){
            case R.id.left_title_line:
                finish();
            break;
            case R.id.layout_save:
                // Without permission this tap only opens the permission screen; saving happens on
                // a later tap once isAllPermissionGranted returns true.
                if(!isAllPermissionGranted()){
                    requestPermission();
                }else {
                    savePic(false);
                }
                break;
                case R.id.layout_share:
                    if(!isAllPermissionGranted()){
                        requestPermission();
                    }else {
                        // savePic runs synchronously, so by the next line hasSaved reflects this
                        // attempt or an earlier success. The chooser opens only when a file
                        // exists. Passing true suppresses the "saved to" toast.
                        savePic(true);

                        if(hasSaved){
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(new File(filePath)));
                        startActivity(Intent.createChooser(shareIntent, "分享"));                    }
                    }
                    break;

        }

    }

    /**
     * Both read and write storage permissions must be granted; either one missing sends the user
     * to requestPermission.
     */
    private boolean isAllPermissionGranted(){
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)&&
                PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermission() {
        // Opens RequestPermissionActivity with the storage rationale text and storage flag,
        // started for result with its Request_Code.
        Intent intent=new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content,getString(R.string.permission_required_content_storage));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
        startActivityForResult(intent,RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    private void savePic(boolean isShare){

        // A repeat save only reports the existing path; a repeat share does nothing here, and the
        // caller sends the existing file.
        if(hasSaved){
            if(!isShare){
                ToastUtils.showToast(mContext,getString(R.string.saved_to)+filePath,2000);
            }
        }else {
            showProgressDialog("",1000);
            // The name is teaName, an underscore, a timestamp in the pattern yyyy-MM-dd-HH-mm-ss,
            // then ".jpg".
            String dateStr = TimeUtils.millis2String(System.currentTimeMillis(),"yyyy-MM-dd-HH-mm-ss");
            String fileName = teaName+"_"+dateStr + ".jpg";
            // Uses the external storage root when it is mounted, otherwise the app's private files
            // directory; both use the teabuddy/comment/ subfolder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teabuddy/comment/" + fileName;
            } else {
                filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/teabuddy/comment/" + fileName;
            }

            if(BitmapUtils.saveBitmap(createBitmap(),filePath)){
                hasSaved=true;
                dismissProgressDialog();
                if(!isShare){
                    ToastUtils.showToast(mContext,getString(R.string.saved_to)+filePath,2000);
                }

                // Asks the media scanner to index the new file so gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtils.file2Uri(new File(filePath))));
            }else {
                dismissProgressDialog();
                ToastUtils.showToast(mContext,"保存失败",2000);
            }
        }

    }


    /**
     * Captures seven sections in order and draws them top to bottom on one canvas, centred
     * horizontally, with 30px above each. The height is 7 margins plus all bitmap heights plus
     * 40px at the bottom. For example, sections summing to 2000px give 210 + 2000 + 40 = 2250px.
     */
    private Bitmap createBitmap(){



        Bitmap titleBitmap= ScreenShotUtils.shotView((TextView)findViewById(R.id.title));
        Bitmap nameBitmap=ScreenShotUtils.shotView((TextView)findViewById(R.id.tv_name));
        Bitmap progressBitmap=ScreenShotUtils.shotView((LinearLayout)findViewById(R.id.layout_seekbar));
        Bitmap tasteBitmap=ScreenShotUtils.shotView((LinearLayout)findViewById(R.id.layout_taste));
        Bitmap recyclerViewBitmap=ScreenShotUtils.
                shotRecyclerView(recyclerView,getResources().getColor(R.color.white_alpha60),
                        MyUtils.dpToPx(this,1));
        Bitmap radarBitmap=ScreenShotUtils.shotView((RadarView)findViewById(R.id.radarview));
        Bitmap scoreBitmap= ScreenShotUtils.shotView((LinearLayout)findViewById(R.id.layout_score));

        List<Bitmap> bitmapList=new ArrayList<>();
        bitmapList.add(titleBitmap);
        bitmapList.add(nameBitmap);
        bitmapList.add(progressBitmap);
        bitmapList.add(tasteBitmap);
        bitmapList.add(recyclerViewBitmap);
        bitmapList.add(radarBitmap);
        bitmapList.add(scoreBitmap);

        int totalHeight=0;
        int margin=30;
        for(Bitmap bitmap:bitmapList){
            totalHeight+=margin;
            totalHeight+=bitmap.getHeight();
        }
        totalHeight+=margin+10;

        // A section wider than the screen gets a negative x offset and is clipped equally on both
        // sides.
        int screenWidth=getScreenWidth();
        Bitmap newBitmap= Bitmap.createBitmap(screenWidth,
                totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(getResources().getColor(R.color.tea_comment));  //画布填充背景颜色
        Paint paint = new Paint();

        int y=0;
        for(Bitmap bitmap:bitmapList){
            y+=margin;
            canvas.drawBitmap(bitmap,(screenWidth-bitmap.getWidth())/2, y,  paint);
            y+=bitmap.getHeight();
            // Each source bitmap is freed once it is copied onto the canvas, so none of them may
            // be used after this loop.
            bitmap.recycle();

        }

        return newBitmap;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
