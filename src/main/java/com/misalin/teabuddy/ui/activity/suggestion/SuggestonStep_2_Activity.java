/*
 * Second questionnaire step. It asks the server for the list of age ranges, keeps each entry's
 * display text and data_type, and fills a NumberPickerView with the texts on the UI thread. The
 * picker starts at a position derived from a saved stepAnswerString_2. Next stores the data_type
 * of the chosen row and then opens SuggestonStep_3_Activity. The request runs once from onCreate
 * with a dialog and again from reloadClick without one.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestonStep_2_Activity extends BaseSuggestionStepActivity {
    /**
     * Labels for the picker, built from ageInfos in the same order, so a picker value is also an
     * index into ageInfos.
     */
    String[] ageRanges;
    ArrayList<AgeInfo> ageInfos;
    private NumberPickerView pickerview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_2);
        requireAgeRange(true);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        updateNetworkViewBlackStyle();
    }

    @Override
    public void clickEvent(View view) {
        int id = view.getId();
        if (id == R.id.backAction_id) {
            backAction(view);
        } else if (id == R.id.btn_next) {
            nextAction(view);
        } else if (id == R.id.exitAction_id) {
            exitAction(view);
        }
    }

    /**
     * Must run on the UI thread after ageInfos is filled, and until then pickerview stays null,
     * which nextAction checks.
     */
    private void initUI() {
        pickerview = (NumberPickerView) findViewById(R.id.pickerview);
        ageRanges = new String[ageInfos.size()];
        for (int i = 0; i < ageRanges.length; i++) {
            ageRanges[i] = ageInfos.get(i).range;
        }

        pickerview.setDisplayedValues(ageRanges);

        // With no saved answer the picker starts at index 1, the second row. A saved data_type is
        // turned back into an index by subtracting 1, so "3" selects index 2. A saved value that
        // is not a number makes Integer.valueOf throw.
        int value = 1;
        if (suggestionTestInfo.stepAnswerString_2 != null && suggestionTestInfo.stepAnswerString_2.length() > 0) {
            value = Integer.valueOf(suggestionTestInfo.stepAnswerString_2) - 1;
        }
        // The range covers every label, from 0 to length minus 1.
        pickerview.setMinValue(0);
        pickerview.setMaxValue(ageRanges.length - 1);
        pickerview.setValue(value);

        pickerview.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            }
        });

    }

    public void nextAction(View view) {
        // Guards against Next being pressed before the age list has loaded.
        if (pickerview == null || ageInfos == null) {
            return;
        }
        // The answer saved is the server's data_type code, not the label shown in the picker.
        suggestionTestInfo.stepAnswerString_2 = ageInfos.get(pickerview.getValue()).data_type;
        startActivity(new Intent(this, SuggestonStep_3_Activity.class));
    }

    /**
     * 请求年龄段，保存其中的 data 和 data_type
     *
     * @param showDialog
     */
    private void requireAgeRange(boolean showDialog) {
        if (showDialog) {
            // The dialog is skipped on reload because reloadClick already shows one.
            showProgressDialog(getString(R.string.loading), 0);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "getquestion");
        params.put("number", "2");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null body is handled as a failure.
                if (response == null) {
                    endLoading();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rcode = jsonObject.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        // dataSuccess is set as soon as rcode is 1, before the list is parsed. A
                        // missing "datainfo" array or field throws JSONException, which is only
                        // logged.
                        dataSuccess = true;
                        JSONArray jsonArray = jsonObject.getJSONArray("datainfo");

                        // A new list replaces any earlier one, so a reload does not add duplicate
                        // rows.
                        ageInfos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AgeInfo ageInfo = new AgeInfo();
                            JSONObject jo = jsonArray.getJSONObject(i);
                            ageInfo.range = jo.getString("data");
                            ageInfo.data_type = jo.getString("data_type");
                            ageInfos.add(ageInfo);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initUI();
                            }
                        });
                    }
                } catch (JSONException e) {
                    LogUtils.e("Alan", " sssssdwed");
                }
                // This line is reached after success, after a non-1 rcode and after a parse error,
                // so every onResponse path that gets past the null check calls endLoading.
                endLoading();

            }

            @Override
            public void noNetwork() {
                endLoading();
            }

            @Override
            public void onFailure(Exception e) {
                endLoading();
            }
        });
    }

    /**
     * One age row: range is the label shown in the picker and data_type is the value stored as the
     * answer.
     */
    private class AgeInfo {
        public String range;
        public String data_type;
    }

    /**
     * Retry from the network error view: it hides that view and shows the dialog, then after 300
     * ms reloads without opening a second dialog.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                requireAgeRange(false);
            }
        }, 300);
    }
}
