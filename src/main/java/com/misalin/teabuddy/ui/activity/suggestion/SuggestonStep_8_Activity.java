/*
 * Loads the step-8 options from the server, shows them as a multi-select list, and saves the
 * chosen data_type values, joined with "|", into the shared suggestionTestInfo before opening step
 * 9. requireInfos sends a GET with type=getquestion and number=8. Its callback parses the datainfo
 * array, restores any earlier selection, and hands the finished list to the UI thread, where the
 * adapter reads timeInfos. onItemClick keeps the first entry exclusive of all the others.
 * nextAction does nothing until the list has loaded.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestonStep_8_Activity extends BaseSuggestionStepActivity implements AdapterView.OnItemClickListener {

    ListView listview;
    /**
     * Stays null until the parsed response is assigned on the UI thread; getCount and nextAction
     * both treat null as nothing loaded yet.
     */
    List<TimeInfo> timeInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_8);
        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        // The adapter is attached before data exists; getCount returns 0 while timeInfos is null,
        // so the list starts empty.
        listview.setAdapter(adapter);
        // The true argument shows the loading dialog; reloadClick passes false because it shows
        // the dialog itself.
        requireInfos(true);
        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        updateNetworkViewBlackStyle();
    }

    @Override
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                nextAction(view);
                break;
            case R.id.backAction_id:
                backAction(view);
                break;
            case R.id.exitAction_id:
                exitAction(view);
                break;
            default:
                break;
        }
    }

    public void nextAction(View view) {
        if (timeInfos == null) {
            return;
        }
        // Collects the data_type of every selected entry, each followed by "|"; for example,
        // selected types "2" and "5" give "2|5|".
        String parmStr = "";
        for (int i = 0; i < timeInfos.size(); i++) {
            TimeInfo t = timeInfos.get(i);
            if (t.selected) {
                parmStr += t.data_type + "|";
            }
        }
        // Strips the trailing separator, so "2|5|" becomes "2|5"; with nothing selected the string
        // stays empty.
        if (parmStr.length() > 0) {
            parmStr = parmStr.substring(0, parmStr.length() - 1);
        }
        // The same string is read back by requireInfos to restore the selection when this step is
        // shown again.
        suggestionTestInfo.stepAnswerString_8 = parmStr;
        startActivity(new Intent(this, SuggestonStep_9_Activity.class));
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return timeInfos == null ? 0 : timeInfos.size();
        }

        @Override
        public TimeInfo getItem(int position) {
            // Unlike getCount, this has no null check, so it is only valid once data has loaded.
            return timeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_time, null);
                convertView.setTag(holder);
                holder.imageview = convertView.findViewById(R.id.imageview);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                holder.rootview = convertView.findViewById(R.id.rootview);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TimeInfo item = timeInfos.get(position);
            holder.tv_time.setText(item.time);
            // Both branches set every styled property, so a recycled row never keeps the look of
            // its previous item.
            if (item.selected) {
                holder.rootview.setBackgroundColor(getResources().getColor(R.color.item_time_selected));
                holder.tv_time.setTextColor(getResources().getColor(R.color.main_green));
                holder.imageview.setVisibility(View.VISIBLE);
            } else {
                holder.rootview.setBackgroundColor(getResources().getColor(R.color.item_time_normal));
                holder.tv_time.setTextColor(getResources().getColor(R.color.black_alpha90));
                holder.imageview.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }



        class ViewHolder {
            RelativeLayout rootview;
            TextView tv_time;
            ImageView imageview;
        }
    };

    /**
     * Builds the request parameters and fetches the option list; every callback path ends the
     * loading state.
     */
    public void requireInfos(boolean showDialog) {
        if (showDialog) {
            showProgressDialog(getString(R.string.loading), 0);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "getquestion");
        params.put("number", "8");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void noNetwork() {
                endLoading();
            }

            @Override
            public void onResponse(String suc) {
                if (suc == null) {
                    endLoading();
                    return;
                }
                try {
                    JSONObject js = new JSONObject(suc);
                    // A missing rcode defaults to 0, so anything but 1 leaves timeInfos unchanged
                    // and only ends loading.
                    int rcode = js.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        JSONArray data = js.getJSONArray("datainfo");
                        final List<TimeInfo> list = new ArrayList<>();
                        final Map<String, String> map;
                        // A saved answer such as "2|5" is split on an escaped pipe, because split
                        // takes a regex, into a lookup of previously chosen data_type values.
                        if (suggestionTestInfo.stepAnswerString_8 != null && suggestionTestInfo.stepAnswerString_8.length() > 0) {
                            String [] strs = suggestionTestInfo.stepAnswerString_8.split("\\|");
                            map = new HashMap<>();
                            for(String s: strs) {
                                ViseLog.e(" str:" + s);
                                map.put(s, s);
                            }
                            ViseLog.e(" map:" + map);
                        } else {
                            map = null;
                        }
                        // Chinese locales show "data"; other locales prefer "data_en" and fall
                        // back to "data" when it is absent.
                        boolean isChineseLanguage = MyUtils.isChineseLanguage(SuggestonStep_8_Activity.this);
                        for (int i = 0; i < data.length(); i++) {
                            TimeInfo info = new TimeInfo();
                            JSONObject jo = data.getJSONObject(i);
                            if (isChineseLanguage) {
                                info.time = jo.getString("data");
                            } else {
                                if (jo.has("data_en")) {
                                    info.time = jo.getString("data_en");
                                } else {
                                    info.time = jo.getString("data");
                                }
                            }
                            // data_type is both the value saved in the answer and the key matched
                            // against the restored selection.
                            info.data_type = jo.getString("data_type");
                            if (map != null && map.containsKey(info.data_type)) {
                                LogUtils.e(" map.containsKey(info.data_type):" + info.data_type);
                                info.selected = true;
                            }
                            list.add(info);
                        }
                        // With no saved answer, the first entry starts selected as the default.
                        if (map == null) {
                            list.get(0).selected = true;
                        }
                        // The list is built off the UI thread and swapped in here, so the adapter
                        // never sees a half-built list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeInfos = list;
                                dataSuccess = true;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Parsing errors are only logged; the code below still ends the loading state.
                    LogUtils.e("Alan", " parsing the step 8 question list failed: " + e);
                }
                endLoading();
            }

            @Override
            public void onFailure(Exception error) {
                endLoading();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Picking the first entry clears every other selection and selects only it.
        if (position == 0) {
            //无
            for (TimeInfo t : timeInfos) {
                t.selected = false;
            }
            timeInfos.get(0).selected = true;
        } else {
            TimeInfo timeInfo = timeInfos.get(position);
            // Toggles the tapped entry; turning it on deselects the first entry.
            timeInfo.selected = !timeInfo.selected;
            if (timeInfo.selected) {
                timeInfos.get(0).selected = false;
            } else {
                //如果都没选中，就选种无
                int selCount = 0;
                // Counts only entries from index 1 up; for example, if unticking index 3 leaves
                // none selected, index 0 is selected again, so the list is never empty.
                for (int i = 1; i < timeInfos.size(); i++) {
                    if (timeInfos.get(i).selected) {
                        selCount++;
                    }
                }
                if (selCount == 0) {
                    timeInfos.get(0).selected = true;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One option row; time holds the localized label, selected is the tick state, and data_type is
     * the value saved in the answer.
     */
    private class TimeInfo {
        public String time;
        public boolean selected;
        public String data_type;
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading),0);
        // Waits 300 ms after showing the dialog before fetching again, without a second dialog.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                requireInfos(false);
            }
        },300);
    }
}
