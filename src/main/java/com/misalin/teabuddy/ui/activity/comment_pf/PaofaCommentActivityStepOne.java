/*
 * Shows the details of one paofa entry and hands them to PaofaCommentActivityStepTwo. The entry id
 * comes from the launch intent. GetPaofaDetailHelper fetches the detail object and its time list,
 * and updateTeaInfo then fills the header texts, the list adapter and a three-entry picker. On
 * start, the picker value overwrites the detail's xc field, both fetched objects go to step two as
 * extras, and this screen finishes. The right title button opens SelectPaofaActivity, and a
 * returned id triggers a fresh fetch; a fetch failure shows the network error view only while
 * dataSuccess is still false.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.ui.adapter.PaofaCommentAdapter1;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.vise.log.ViseLog;

public class PaofaCommentActivityStepOne extends BaseAPPActivity {

    /**
     * Key for the paofa id in both the launch intent and the result data from SelectPaofaActivity,
     * built from this class name.
     */
    public static final String Extra_PaofaId = PaofaCommentActivityStepOne.class.getName() + ".Extra_PaofaId";

    PaofaCommentAdapter1 adapter1;
    boolean isChinese;
    NumberPickerView picker_xicha_count;
    PaofaDetailInfo paofaDetailInfo;
    PaofaTimeInfoJson paofaTimeInfoJson;
    String pfId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_comment_one);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.paofa_comment);
        picker_xicha_count = findViewById(R.id.picker_xicha_count);
        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.left_title_icon).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.paofa_comment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(0.4f);
        }
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        TextView rightTitle = findViewById(R.id.right_title);
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        rightTitle.setText(getString(R.string.more_comment));
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this);
        findViewById(R.id.right_title_icon).setVisibility(View.GONE);
        findViewById(R.id.btn_start).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Relies on beforeInitView having already set isChinese, since the adapter receives the
        // value once here.
        adapter1 = new PaofaCommentAdapter1(isChinese);
        adapter1.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter1);
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(this);
        pfId = getIntent().getStringExtra(Extra_PaofaId);
    }

    @Override
    public void afterInitView() {
        // The tip dialog opens straight away, alongside the progress dialog, without waiting for
        // the fetch to finish.
        showProgressDialog(getString(R.string.loading), 0);
        getPaofaInfo(pfId);
        showTipDialog();
    }

    private void updateTeaInfo(){
        TextView tv_creator = findViewById(R.id.tv_creator);
        tv_creator.setText(paofaDetailInfo.author);

        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(String.format(getString(R.string.paofa_name_format), czName, pfName));

        TextView tv_tcl = findViewById(R.id.tv_tcl);
        tv_tcl.setText(paofaDetailInfo.tcl);

        TextView tv_temperature = findViewById(R.id.tv_temperature);
        tv_temperature.setText(paofaDetailInfo.wd);

        adapter1.setNewData(paofaTimeInfoJson.obj);

        // xc must be a numeric string, since Integer.valueOf throws otherwise. Example: xc "1"
        // gives labels 0, 1 with the gf_suggested suffix, and 2, and the picker starts at 1. A
        // value outside 0..2 marks no label.
        int xc = Integer.valueOf(paofaDetailInfo.xc);//推荐洗茶次数
        String[] displayedValues = new String[3];
        for(int i = 0;i < displayedValues.length;i++){
            if(i == xc){
                displayedValues[i] = i + getString(R.string.time_s) + "（"+getString(R.string.gf_suggested)+"）";
            }else{
                displayedValues[i] = i + getString(R.string.time_s);
            }
        }

        // The labels are set first, and the 0..2 range then matches the three labels, so each
        // picker value is a label index.
        picker_xicha_count.setDisplayedValues(displayedValues,true);
        picker_xicha_count.setMinValue(0);
        picker_xicha_count.setMaxValue(displayedValues.length - 1);
        picker_xicha_count.setValue(xc);
    }

    private void showTipDialog(){
        MyCommonDialog dialog = new MyCommonDialog(mContext,R.layout.layout_comment_tip_dialog,true,true);
        dialog.show();
    }

    @Override
    public void onClickEvent(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_start) {
            // Starting is refused when the entry's userid equals the stored user id. This reads
            // paofaDetailInfo, which is only set once a fetch has succeeded.
            if(paofaDetailInfo.userid.equals(mySharedPreferences.getuserId())){
                ToastUtils.showToast(mContext,getString(R.string.comment_error_1),2000);
                return;
            }
            // For these three device types, start is blocked whenever nullCup is 0, or when
            // teaStatus is 1 and teaCount is above 0. Example: teaStatus 1, teaCount 2, nullCup 1
            // is blocked; teaStatus 0, nullCup 1 passes.
            if(application.bleDevice.getDeviceType() == DeviceType.T_Master||
                    application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro||
                    application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                if (application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0) {
                    ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                    return;
                } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 && application.bleDevice.teaCount > 0) {
                    ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                    return;
                } else if (application.bleDevice.nullCup == 0) {
                    ToastUtils.showToast(mContext, getString(R.string.learning_failed_2), 2000);
                    return;
                }
            }
            // The chosen picker index replaces the recommended xc, as a string, so step two
            // receives the user's choice.
            paofaDetailInfo.xc = ""+picker_xicha_count.getValue();
            ViseLog.e(paofaDetailInfo);
            Intent intent = new Intent(PaofaCommentActivityStepOne.this, PaofaCommentActivityStepTwo.class);
            intent.putExtra("Extra_PaofaDetailInfo", paofaDetailInfo);
            intent.putExtra("Extra_PaofaTimeInfoJson", paofaTimeInfoJson);
            startActivity(intent);
            // This screen finishes after starting step two, so back from step two does not return
            // here.
            finish();
        } else if (viewId == R.id.left_title_line) {
            finish();
        } else if (viewId == R.id.right_title) {
            Intent intent = new Intent(this,SelectPaofaActivity.class);
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for request 1 with RESULT_OK, non-null data and a non-null id
        // under Extra_PaofaId.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            String pfId = data.getStringExtra(Extra_PaofaId);
            if(pfId != null){
                // The field is updated so that reloadClick later fetches the newly chosen entry
                // rather than the original one.
                this.pfId = pfId;
                showProgressDialog(getString(R.string.loading), 0);
                getPaofaInfo(pfId);
            }
        }
    }

    private void getPaofaInfo(String pfId){
        // A new helper is built per call, and each of its callbacks posts to the UI thread. On
        // success it stores the detail obj and the time info, sets dataSuccess and refreshes the
        // views. On failure an error view appears only if nothing has loaded, so a failed switch
        // keeps the previous entry shown.
        GetPaofaDetailHelper getPaofaDetailHelper = new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(final PaofaDetailInfoJson paofaDetailInfoJson, final PaofaTimeInfoJson paofaTimeInfoObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        paofaDetailInfo = paofaDetailInfoJson.obj;
                        paofaTimeInfoJson = paofaTimeInfoObj;
                        dataSuccess = true;
                        updateTeaInfo();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if(!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if(!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
        getPaofaDetailHelper.get(pfId);
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        // The refetch is posted through the error layout after 300 ms and uses the current pfId,
        // which may have been changed by onActivityResult.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPaofaInfo(pfId);
            }
        },300);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
