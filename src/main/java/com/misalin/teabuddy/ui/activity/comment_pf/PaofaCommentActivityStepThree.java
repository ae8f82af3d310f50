/*
 * Final screen of the paofa comment flow. It takes the paofa details and the per-item comment list
 * from the previous screen's intent extras. The user scores six taste attributes on seek bars, and
 * each score is shown live in a text view and on a radar chart. The text views hold the scores
 * that get submitted: saveComment posts the Gson-serialized comment list and a JSON object of the
 * six scores plus the device id. When the server returns rcode 1, it passes everything to
 * PaofaCommentResultActivity and finishes.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimenix.lib_radarview.RadarItem;
import com.mimenix.lib_radarview.RadarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaofaCommentActivityStepThree extends BaseAPPActivity {

    /**
     * Chooses between the Chinese (cz_name, pf_name) and English (_en) names, and decides whether
     * the labels are stripped of em spaces.
     */
    boolean isChinese;
    ArrayList<PaofaCommentInfo> paofaCommentInfoList;
    /**
     * Set in beforeInitView; initView and saveComment dereference it, so the extra must be
     * present.
     */
    PaofaDetailInfo paofaDetailInfo;

    SeekBar seekbar_sweet, seekbar_sour, seekbar_bitterness, seekbar_astringency, seekbar_after_sweet, seekbar_thick;
    /**
     * seekBars and textViews are parallel arrays in the same attribute order as labels and as
     * comment_pfs in saveComment, so index i names one attribute in all four.
     */
    SeekBar seekBars[];
    TextView tv_sweet, tv_sour, tv_bitterness, tv_astringency, tv_after_sweet, tv_thick;
    TextView textViews[];
    RadarView radarview;
    /**
     * One RadarItem per label. The seek bar listener replaces items in place and hands the list
     * back to the radar view to redraw it.
     */
    List<RadarItem> radarItemList=new ArrayList<>();
    String labels[];

    /**
     * Starting score for every seek bar, text view and radar axis.
     */
    int DefaultScore=0;


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_comment_three);
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(this);
        // The extra keys must match those put by the previous screen.
        paofaDetailInfo = (PaofaDetailInfo) getIntent().getSerializableExtra("Extra_PaofaDetailInfo");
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


        String teaName=isChinese?paofaDetailInfo.cz_name:paofaDetailInfo.cz_name_en;
        String pfName=isChinese?paofaDetailInfo.pf_name:paofaDetailInfo.pf_name_en;
        ((TextView)findViewById(R.id.tv_name)).setText(String.format(getString(R.string.paofa_name_format),teaName,pfName));
        findViewById(R.id.btn_save).setOnClickListener(this);
        radarview=(RadarView)findViewById(R.id.radarview);

        seekbar_sweet =(SeekBar)findViewById(R.id.seekbar_sweet);
        seekbar_sour=(SeekBar)findViewById(R.id.seekbar_sour);
        seekbar_bitterness =(SeekBar)findViewById(R.id.seekbar_bitterness);
        seekbar_astringency=(SeekBar)findViewById(R.id.seekbar_astringency);
        seekbar_after_sweet =(SeekBar)findViewById(R.id.seekbar_after_sweet);
        seekbar_thick=(SeekBar)findViewById(R.id.seekbar_thick);

        tv_sweet = (TextView)findViewById(R.id.tv_sweet) ;
        tv_sour = (TextView)findViewById(R.id.tv_sour) ;
        tv_bitterness = (TextView)findViewById(R.id.tv_bitterness) ;
        tv_astringency = (TextView)findViewById(R.id.tv_astringency) ;
        tv_after_sweet = (TextView)findViewById(R.id.tv_after_sweet) ;
        tv_thick = (TextView)findViewById(R.id.tv_thick) ;

        seekBars=new SeekBar[]{
                seekbar_sweet,
                seekbar_sour,
                seekbar_bitterness,
                seekbar_astringency,
                seekbar_after_sweet,
                seekbar_thick
        };

        textViews=new TextView[]{
                tv_sweet,
                tv_sour,
                tv_bitterness,
                tv_astringency,
                tv_after_sweet,
                tv_thick
        };

        String sweet=getString(R.string.sweet);
        String sour=getString(R.string.sour);
        String bitterness=getString(R.string.bitterness);
        String astringency=getString(R.string.astringency);
        String sweet_after_taste=getString(R.string.sweet_after_taste);
        String heavy_and_thick=getString(R.string.heavy_and_thick);

        // In Chinese, each label is trimmed and every em space (U+2003) is removed. The cleaned
        // text is used for the radar labels and later as the CommentLabelInfo names sent to the
        // result screen.
        if(isChinese){
            sweet=sweet.trim().replace("\u2003","");
            sour=sour.trim().replace("\u2003","");
            bitterness=bitterness.trim().replace("\u2003","");
            astringency=astringency.trim().replace("\u2003","");
            sweet_after_taste=sweet_after_taste.trim().replace("\u2003","");
            heavy_and_thick=heavy_and_thick.trim().replace("\u2003","");
        }
        labels =new String[]{
                sweet,
                sour,
                bitterness,
                astringency,
                sweet_after_taste,
                heavy_and_thick
        };

        // Each axis gets its label, the score as text, and the score as a fraction of
        // MConfig.MaxScore. With DefaultScore 0, every axis starts at 0.0.
        for(int i=0;i<labels.length;i++){
            radarItemList.add(new RadarItem(labels[i],""+DefaultScore, DefaultScore /(MConfig.MaxScore*1.0f)));
        }

        radarview.setRadarItemList(radarItemList);

        // Counts loop passes so that each seek bar is paired with textViews[i] for its initial
        // text.
        int i=0;
        for (SeekBar seekBar : seekBars) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Scores snap down to multiples of ten: progress 47 becomes 40, and 9 becomes
                    // 0.
                    int pro=progress/10*10;
                    // The index comes from the view's tag, because the listener cannot capture the
                    // changing loop counter. Each seek bar's layout tag must parse to its index
                    // 0–5 in seekBars, or this throws or updates the wrong attribute.
                    int pos=Integer.valueOf(seekBar.getTag()+"");
                    textViews[pos].setText(""+pro);
                    RadarItem radarItem=new RadarItem(labels[pos],""+pro, pro /(MConfig.MaxScore*1.0f));
                    radarItemList.set(pos,radarItem);
                    radarview.setRadarItemList(radarItemList);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // If the progress already equals DefaultScore, SeekBar fires no change callback, so
            // the text view is filled explicitly on the next line.
            seekBar.setProgress(DefaultScore);
            textViews[i].setText(""+seekBar.getProgress());
            ++i;
        }
    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        // The back area finishes without submitting anything.
        switch (v.getId()){
            case R.id.btn_save:
                saveComment();
                break;
            case R.id.left_title_line:
                finish();
                break;
        }
    }


    /**
     * 提交评论
     */
    private void saveComment() {
        showProgressDialog("",0);
        // Only fields of PaofaCommentInfo annotated with @Expose appear in every_comment.
        Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String every_comment=gson.toJson(paofaCommentInfoList);
        String[] comment_pfs=new String[]{
                "sweet",
                "sour",
                "bitterness",
                "astringency",
                "sweet_after_taste",
                "heavy_and_thick"
        };

        // The result looks like {"device_id":…,"sweet":"40","sour":"0",…}. The scores are strings
        // taken from the text views, in seekBars order.
        JSONObject object_comment_pfs=new JSONObject();
        try {
            object_comment_pfs.put("device_id",mySharedPreferences.getuserDeviceId());
            for(int i=0;i<seekBars.length;i++){
                String score=textViews[i].getText().toString();
                object_comment_pfs.put(comment_pfs[i],score);
            }
        }catch (JSONException e){}
        String comment=object_comment_pfs.toString();

        Map<String,String> map=new HashMap<>();
        map.put("every_comment",every_comment);
        map.put("comment",comment);
        // The test flag selects test_server_2. Otherwise the production URL is used with
        // "server2.php" swapped for "server.php".
        String serverStr= MConfig.TEST_Server?MConfig.test_server_2: MConfig.server.replace("server2.php","server.php");
        serverStr=serverStr+"?type=comment_pf&pfid="+paofaDetailInfo.pf_id +"&app_version="+ MyUtils.getAppVersionName(this);
        MyHttpUtil.doPost(serverStr,map,new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                // The progress dialog is dismissed on the UI thread in all three outcomes:
                // response, no network and failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                try {
                    JSONObject jsonObject=new JSONObject(str);

                    // A missing rcode counts as 0. Only 1 moves on; any other value just leaves
                    // the user on this screen.
                    int rcode=jsonObject.optInt("rcode",0);
                    if(rcode == Integer.valueOf(1)){
                        ArrayList<CommentLabelInfo> commentLabelInfos=new ArrayList<>();
                        for(int i=0;i<seekBars.length;i++){
                            CommentLabelInfo labelInfo=new CommentLabelInfo();
                            labelInfo.name=labels[i];
                            String value=textViews[i].getText().toString();
                            labelInfo.value=value;
                            // For example, "40" parses to 40, which gives 40 divided by MaxScore
                            // as a float. The text is always a multiple of ten from the listener
                            // or the default.
                            int val= Integer.valueOf(value);
                            labelInfo.progress= val/(MConfig.MaxScore*1.0f);
                            commentLabelInfos.add(labelInfo);
                        }

                        // The result screen reads these four extras under the same keys.
                        Intent intent=new Intent(PaofaCommentActivityStepThree.this,PaofaCommentResultActivity.class);
                        intent.putExtra("Extra_PaofaCommentInfoList",paofaCommentInfoList);
                        intent.putExtra("Extra_TeaName",isChinese?paofaDetailInfo.cz_name:paofaDetailInfo.cz_name_en);
                        intent.putExtra("Extra_PaofaName",isChinese?paofaDetailInfo.pf_name:paofaDetailInfo.pf_name_en);
                        intent.putExtra("Extra_CommentLabelInfoList",commentLabelInfos);
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception ee){}
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }
}
