/*
 * Final step of the tea comment flow: nine sliders score the tea, and the six taste scores are
 * also drawn on a radar chart. The tea details and a list of per-item comments arrive as intent
 * extras. seekBars, textViews and the save keys are parallel arrays in the same order, and sliders
 * 3 to 8 map to labels and radar items 0 to 5. The first three sliders snap to steps of 5 with a
 * cap of 98, while the radar sliders snap to steps of 10. Saving posts the snapped values as shown
 * in the text views, plus the serialized comment list. A reply with rcode 1 opens
 * TeaCommentResultActivity and closes this screen.
 */
package com.misalin.teabuddy.ui.activity.comment_tea;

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
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.activity.comment_pf.CommentLabelInfo;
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

public class TeaCommentActivityStepThree extends BaseAPPActivity {
    boolean isChinese;
    PaofaDetailInfo paofaDetailInfo;
    ArrayList<TeaCommentInfo> teaCommentInfoList;
    TextView tv_appearance,tv_soup_color,tv_leaf_bottom,tv_sweet,tv_sour,tv_bitterness,tv_astringency,
            tv_after_sweet,tv_thick;
    SeekBar seekbar_appearance,seekbar_soup_color,seekbar_leaf_bottom,seekbar_sweet,seekbar_sour,
            seekbar_bitterness,seekbar_astringency,seekbar_after_sweet,seekbar_thick;
    RadarView radarview;
    List<RadarItem> radarItemList=new ArrayList<>();
    /**
     * DefaultScore1 is the starting value of the first three sliders, and DefaultScore2 is the
     * starting value of the six radar sliders and their radar items.
     */
    int DefaultScore1=60;
    int DefaultScore2=0;
    /**
     * Six radar labels in slider order, starting from slider index 3.
     */
    String []labels;

    /**
     * Index i here pairs with textViews[i] and with values[i] in saveComment, so all three must
     * keep the same order.
     */
    SeekBar []seekBars;
    TextView []textViews;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_tea_comment_three);
    }

    @Override
    public void beforeInitView() {
        isChinese= MyUtils.isChineseLanguage(this);
        // Both extras are read without a null check; later code dereferences paofaDetailInfo
        // directly.
        paofaDetailInfo=(PaofaDetailInfo) getIntent().getSerializableExtra("Extra_PaofaDetailInfo");
        teaCommentInfoList=(ArrayList<TeaCommentInfo>) getIntent().getSerializableExtra("Extra_TeaCommentInfoList") ;
        ViseLog.e(teaCommentInfoList);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.tea_comment);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView)findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);

        TextView tv_title=((TextView)findViewById(R.id.title));
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.tea_comment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_title.setLetterSpacing(0.9F);
        }
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.right_title)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        String name = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en; //产品名称
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        //点击评论之后的跳转
        findViewById(R.id.btn_save).setOnClickListener(this);

        radarview = (RadarView) findViewById(R.id.radarview);
        seekbar_appearance = (SeekBar) findViewById(R.id.seekbar_appearance);
        seekbar_soup_color = (SeekBar) findViewById(R.id.seekbar_soup_color);
        seekbar_leaf_bottom = (SeekBar) findViewById(R.id.seekbar_leaf_bottom);
        seekbar_sweet = (SeekBar) findViewById(R.id.seekbar_sweet);
        seekbar_sour = (SeekBar) findViewById(R.id.seekbar_sour);
        seekbar_bitterness = (SeekBar) findViewById(R.id.seekbar_bitterness);
        seekbar_astringency = (SeekBar) findViewById(R.id.seekbar_astringency);
        seekbar_after_sweet = (SeekBar) findViewById(R.id.seekbar_after_sweet);
        seekbar_thick = (SeekBar) findViewById(R.id.seekbar_thick);


        tv_appearance = (TextView) findViewById(R.id.tv_appearance);
        tv_soup_color = (TextView) findViewById(R.id.tv_soup_color);
        tv_leaf_bottom = (TextView) findViewById(R.id.tv_leaf_bottom);
        tv_sweet = (TextView) findViewById(R.id.tv_sweet);
        tv_sour = (TextView) findViewById(R.id.tv_sour);
        tv_bitterness = (TextView) findViewById(R.id.tv_bitterness);
        tv_astringency = (TextView) findViewById(R.id.tv_astringency);
        tv_after_sweet = (TextView) findViewById(R.id.tv_after_sweet);
        tv_thick = (TextView) findViewById(R.id.tv_thick);



        // The array order defines which slider is which index: 0 to 2 use the step-of-5 rule, 3 to
        // 8 use the step-of-10 rule and feed the radar.
        seekBars=new SeekBar[]{seekbar_appearance,seekbar_soup_color,seekbar_leaf_bottom,seekbar_sweet,
                seekbar_sour,seekbar_bitterness,seekbar_astringency,seekbar_after_sweet,seekbar_thick};
        textViews=new TextView[]{tv_appearance,tv_soup_color,tv_leaf_bottom,tv_sweet,
                tv_sour,tv_bitterness,tv_astringency,tv_after_sweet,tv_thick};

        String  sweet = getString(R.string.sweet);
        String  sour = getString(R.string.sour);
        String  bitterness = getString(R.string.bitterness);
        String  astringency = getString(R.string.astringency);
        String  sweet_after_taste = getString(R.string.sweet_after_taste);
        String  heavy_and_thick = getString(R.string.heavy_and_thick);

        if(isChinese){
            // For Chinese, surrounding whitespace and em spaces (U+2003) are removed from the
            // labels before they are used on the radar.
            sweet = sweet.trim().replace("\u2003","");
            sour = sour.trim().replace("\u2003","");
            bitterness = bitterness.trim().replace("\u2003","");
            astringency = astringency.trim().replace("\u2003","");
            sweet_after_taste = sweet_after_taste.trim().replace("\u2003","");
            heavy_and_thick = heavy_and_thick.trim().replace("\u2003","");
        }
        labels=new String[]{sweet, sour, bitterness, astringency, sweet_after_taste, heavy_and_thick};

        for(int i=0;i<labels.length;i++){
            // Each radar item starts at DefaultScore2, drawn as the fraction DefaultScore2 /
            // MaxScore.
            radarItemList.add(new RadarItem(labels[i],DefaultScore2+"",DefaultScore2/(MConfig.MaxScore*1.0f)));
        }

        radarview.setRadarItemList(radarItemList);

        // index tracks the slider position inside the for-each loop, so the right default and text
        // view are chosen.
        int index=0;
        for(SeekBar seekBar:seekBars){
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The changed slider is found by identity in seekBars; its position picks both
                    // the rounding rule and the text view.
                    int changeIndex=0;
                    for(int i=0;i<seekBars.length;i++){
                        if(seekBar==seekBars[i]){
                            changeIndex=i;
                            break;
                        }
                    }
                    int score=0;
                    // Progress 97 gives 95 and 63 gives 60, while 98, 99 and 100 all give 98. For
                    // the radar sliders, 47 gives 40.
                    if(changeIndex<=2){
                        score=progress<98?progress/5*5:98;
                    }else {
                        score=progress/10*10;
                    }

                    textViews[changeIndex].setText(score+"");

                    if(changeIndex>=3){
                        // Slider 3 maps to radar item 0, and so on; the list entry is replaced and
                        // set again so the chart redraws.
                        RadarItem item=new RadarItem(labels[changeIndex-3],score+"",score/(MConfig.MaxScore*1.0f));
                        radarItemList.set(changeIndex-3,item);
                        radarview.setRadarItemList(radarItemList);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The listener is attached before setProgress, so a changed value passes through the
            // rounding code.
            if(index<=2){
                seekBar.setProgress(DefaultScore1);
            }else {
                seekBar.setProgress(DefaultScore2);
            }
            // The text is set explicitly because setProgress does not notify the listener when the
            // value is unchanged, as with 0 on a bar already at 0.
            textViews[index].setText(seekBar.getProgress()+"");
            index++;
        }


    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                saveComment();
                break;
            case R.id.left_title_line:
                finish();
                break;
        }
    }

    private void saveComment(){
        showProgressDialog("",0);
        // Only TeaCommentInfo fields marked with @Expose are serialized into every_comment.
        Gson myGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String every_comment = myGson.toJson(teaCommentInfoList);

        String [] values=new String[]{"appearance","soup_color","leaf_bottom","sweet","sour",
                "bitterness","astringency","sweet_after_taste","heavy_and_thick"};
        String comment="";
        JSONObject jsonObject=new JSONObject();
        try {
            // A JSONException is swallowed, so the comment object keeps only the keys added before
            // the failure.
            jsonObject.put("device_id",mySharedPreferences.getuserDeviceId());
            for(int i=0;i<seekBars.length;i++){
                String key=values[i];
                // The sent value is the snapped score shown in the text view, not the raw slider
                // progress.
                String value=textViews[i].getText().toString();
                jsonObject.put(key,value);
            }
        } catch (JSONException e) {

        }
        comment=jsonObject.toString();
        Map<String, String> params = new HashMap<>();
        params.put("every_comment", every_comment);
        params.put("comment", comment);
        // Uses the test server when TEST_Server is set; otherwise it uses the main server URL with
        // server2.php swapped for server.php. The type, cz_id and app_version go in the query
        // string, while the two JSON strings go in the POST body.
        String url= MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php");
        url=url+"?type=comment_cz&cz_id="+paofaDetailInfo.cz_id+"&app_version="+MyUtils.getAppVersionName(this);
        MyHttpUtil.doPost(url,params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                // Parsing continues on the callback's thread after the dismiss is posted. A
                // missing rcode counts as 0, and any exception is swallowed, so the user stays on
                // this screen.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("rcode", 0) == Integer.valueOf(1)) {
                        String score=json.optString("score");
                        ArrayList<CommentLabelInfo>commentLabelInfoArrayList=new ArrayList<>();
                        for(int i=0;i<seekBars.length;i++){
                            CommentLabelInfo labelInfo=new CommentLabelInfo();
                            // Only items 3 to 8 get a label name, taken from labels. The first
                            // three carry just a value and a progress.
                            if(i>=3){
                                labelInfo.name=labels[i-3];
                            }
                            labelInfo.value=textViews[i].getText().toString();
                            // For example, the text "60" gives 60 / MaxScore as the progress
                            // fraction.
                            labelInfo.progress=Integer.valueOf(labelInfo.value)/(MConfig.MaxScore*1.0f);
                            commentLabelInfoArrayList.add(labelInfo);
                        }

                        Intent intent = new Intent(TeaCommentActivityStepThree.this, TeaCommentResultActivity.class);
                        intent.putExtra("Extra_TeaCommentInfoList",teaCommentInfoList);
                        intent.putExtra("Extra_TeaName",isChinese?paofaDetailInfo.cz_name:paofaDetailInfo.cz_name_en);
                        intent.putExtra("Extra_CommentLabelInfoList",commentLabelInfoArrayList);
                        intent.putExtra("Extra_CommentScore",score);
                        startActivity(intent);
                        // Finishing here means going back from the result screen does not reopen
                        // this form.
                        finish();
                    }
                } catch (Exception e) {

                }

            }

            // Without network, only the loading dialog is closed, and the form stays filled in so
            // the user can press save again.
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

    @Override
    public boolean isFullScreen() {
        return false;
    }


}
