/*
 * Asks the server for the list of provinces, shows their names in a wheel picker, and on Next
 * stores the chosen province's code as the step 4 answer before opening step 5.
 * requireProvincecode fills provincerInfos from the response, then hands initUI to the UI thread,
 * which builds the picker from that list. nextAction reads the picker position straight back as an
 * index into the same list, so it does nothing until both have been set. reloadClick repeats the
 * request after a network error.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.ProvinceInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestonStep_4_Activity extends BaseSuggestionStepActivity
{

    /**
     * Stays null until initUI runs after a successful response; nextAction checks this before
     * reading the picker.
     */
    private NumberPickerView pickerview;
    String[]                 provinceNames;
    /**
     * Holds the parsed provinces in server order; the picker's positions are indexes into this
     * list.
     */
    ArrayList<ProvinceInfo>  provincerInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_4);
        // The request starts as soon as the layout is set; the picker only gets data once the
        // response has been parsed.
        requireProvincecode(true);
        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        updateNetworkViewBlackStyle();
    }

    @Override
    public void clickEvent(View view)
    {
        switch (view.getId())
        {
            case R.id.backAction_id:
                backAction(view);
                break;
            case R.id.btn_next:
                nextAction(view);
                break;
            case R.id.exitAction_id:
                exitAction(view);
                break;

            default:
                break;
        }

    }

    /**
     * Because initUI sets the picker range to 0..size-1, the picker value is used directly as a
     * list index, e.g. value 3 stores provincerInfos.get(3).code.
     */
    public void nextAction(View view)
    {

        if (pickerview == null || provincerInfos == null)
        {
            return;
        }
        int selectedValue = pickerview.getValue();
        String provinceCode = provincerInfos.get(selectedValue).code;
        suggestionTestInfo.stepAnswerString_4 = provinceCode;
        startActivity(new Intent(this, SuggestonStep_5_Activity.class));

    }

    /**
     * Sends a GET to MConfig.server with type=getquestion and number=4; every callback path ends
     * the loading state.
     */
    private void requireProvincecode(boolean needShowProgress)
    {
        if (needShowProgress)
        {
            showProgressDialog(getString(R.string.loading), 0);
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "getquestion");
        map.put("number", "4");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack()
        {
            @Override
            public void onResponse(String result)
            {
                // An empty result leaves provincerInfos unchanged and only ends loading.
                if (result == null)
                {
                    endLoading();
                    return;
                }
                try
                {
                    JSONObject json = new JSONObject(result);
                    // A missing rcode reads as 0 and is handled like a rejected request: no list
                    // is built, the dialog is dismissed and the error view is shown.
                    int returnCode = json.optInt("rcode", 0);
                    if (returnCode == Integer.valueOf(1))
                    {
                        dataSuccess = true;
                        JSONArray infolist = json.getJSONArray("datainfo");
                        provincerInfos = new ArrayList<>();
                        // The language is checked once per response: Chinese uses "data", other
                        // languages use "data_en" when present and fall back to "data".
                        boolean isZH = MyUtils.isChineseLanguage(SuggestonStep_4_Activity.this);
                        for (int index = 0; index < infolist.length(); ++index)
                        {
                            ProvinceInfo info = new ProvinceInfo();
                            JSONObject tmp = infolist.getJSONObject(index);
                            if (isZH)
                            {
                                info.name = tmp.getString("data");
                            } else
                            {
                                if (tmp.has("data_en"))
                                {
                                    info.name = tmp.getString("data_en");
                                } else
                                {
                                    info.name = tmp.getString("data");
                                }
                            }
                            // data_type is the value saved as the step 4 answer, not the displayed
                            // name.
                            info.code = tmp.getString("data_type");
                            provincerInfos.add(info);
                        }
                        // initUI touches views, so it is posted to the UI thread after the whole
                        // list is built.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                initUI();

                            }
                        });
                    }
                } catch (JSONException e)
                {
                    // A malformed response is only logged; the code continues to endLoading below.
                    LogUtils.e("Robin", " sssssdwed");
                }
                // Reached after success, after a non-1 rcode and after a parse error alike.
                endLoading();
            }

            @Override
            public void noNetwork()
            {
                endLoading();

            }

            @Override
            public void onFailure(Exception e)
            {
                endLoading();

            }
        });
    }

    /**
     * Copies the names into provinceNames, sets them as the picker labels, then sets the range and
     * the starting position.
     */
    private void initUI()
    {
        LogUtils.e("Robin", " initui");
        pickerview = (NumberPickerView) findViewById(R.id.pickerview);

        provinceNames = new String[provincerInfos.size()];
        for (int i = 0; i < provinceNames.length; i++)
        {
            provinceNames[i] = provincerInfos.get(i).name;
            LogUtils.e("Robin", " name:" + provinceNames[i]);
        }

        pickerview.setDisplayedValues(provinceNames);
        int currentValue = 0;
        // With a saved answer such as "15" the picker opens at index 4; without one it opens at
        // the first province.
        if ((suggestionTestInfo.stepAnswerString_4 != null) && (suggestionTestInfo.stepAnswerString_4.length() > 0))
        {
            // saved answer is a province code; picker index is the code minus 11
            currentValue = Integer.valueOf(suggestionTestInfo.stepAnswerString_4) - 11;

        }
        pickerview.setMinValue(0);
        // The range covers every index of provincerInfos, which keeps getValue in nextAction
        // within the list.
        pickerview.setMaxValue(provinceNames.length - 1);
        pickerview.setValue(currentValue);
        pickerview.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal)
            {
            }
        });

    }

    /**
     * The dialog is shown here and the retry passes false, so only one loading dialog appears; the
     * request is sent 300 ms later.
     */
    @Override
    public void reloadClick()
    {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requireProvincecode(false);
            }
        }, 300);
    }

}
