/*
 * Loads the drinking-time options for question 7 from the server, shows them as a multi-select
 * list and saves the chosen option codes joined by "|" as the step 7 answer. requireTimes parses
 * the response into a new TimeInfo list, marking entries whose code appears in a saved answer, and
 * swaps it into timeInfos on the UI thread. The adapter draws rows from timeInfos, onItemClick
 * flips an entry's selected flag, and nextAction joins the selected codes and opens step 8. Next
 * is refused with a notice while nothing is selected.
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
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestonStep_7_Activity extends BaseSuggestionStepActivity implements AdapterView.OnItemClickListener
{
    ListView        listview;
    /**
     * Null until the first successful response; the adapter and nextAction both treat null as an
     * empty list.
     */
    List<TimeInfo>  timeInfos;
    /**
     * Reads timeInfos directly on each call, so the list must only be replaced on the UI thread
     * and followed by notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return timeInfos == null?0:timeInfos.size();
        }

        @Override
        public TimeInfo getItem(int position)
        {
            return timeInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; item clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View v;
            // A new row is inflated only when no recycled view is offered; the holder stored in
            // its tag saves repeated findViewById calls.
            if (convertView == null)
            {
                holder = new ViewHolder();
                v = getLayoutInflater().inflate(R.layout.item_time, null);
                v.setTag(holder);
                holder.imageview = (ImageView) v.findViewById(R.id.imageview);
                holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                holder.rootview = (RelativeLayout) v.findViewById(R.id.rootview);
            } else
            {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            TimeInfo info = timeInfos.get(position);
            holder.tv_time.setText(info.time);
            // Both branches set background, text color and check mark, so a recycled row never
            // keeps the previous row's look.
            if (info.selected)
            {
                holder.rootview.setBackgroundColor(getResources().getColor(R.color.item_time_selected));
                holder.tv_time.setTextColor(getResources().getColor(R.color.main_green));
                holder.imageview.setVisibility(View.VISIBLE);
            } else
            {
                holder.rootview.setBackgroundColor(getResources().getColor(R.color.item_time_normal));
                holder.tv_time.setTextColor(getResources().getColor(R.color.black_alpha90));
                // INVISIBLE keeps the check mark's space, so row text does not shift when
                // selection changes.
                holder.imageview.setVisibility(View.INVISIBLE);
            }
            return v;
        }


        class ViewHolder
        {
            RelativeLayout rootview;
            TextView       tv_time;
            ImageView      imageview;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_7);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
        requireTimes(true);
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
     * Sends a GET to MConfig.server with type=getquestion and number=7; true shows the loading
     * dialog first, and reloadClick passes false because it already shows one.
     */
    public void requireTimes(boolean needShowProgress)
    {
        if (needShowProgress)
        {
            showProgressDialog(getString(R.string.loading), 0);
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "getquestion");
        map.put("number", "7");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack()
        {
            @Override
            public void onResponse(String result)
            {
                if (result == null)
                {
                    endLoading();
                    return;
                }
                try
                {
                    JSONObject json = new JSONObject(result);
                    int returnCode = json.optInt("rcode", 0);
                    if (returnCode == Integer.valueOf(1))
                    {
                        dataSuccess = true;
                        JSONArray jsonArray = json.getJSONArray("datainfo");
                        final List<TimeInfo> newInfos = new ArrayList<>();
                        // Stays null when there is no saved answer, which leaves every entry
                        // unselected.
                        Map<String, String> selectedMap = null;
                        if ((suggestionTestInfo.stepAnswerString_7 != null) && (suggestionTestInfo.stepAnswerString_7.length() > 0))
                        {
                            // split takes a regular expression, so the pipe is escaped; a saved
                            // "2|5" yields the codes "2" and "5".
                            String[] savedTypes = suggestionTestInfo.stepAnswerString_7.split("\\|");
                            selectedMap = new HashMap<>();
                            for (String savedType : savedTypes)
                            {
                                // The map serves as a set of saved codes; duplicates collapse into
                                // one key.
                                selectedMap.put(savedType, savedType);
                            }
                        }
                        // Chinese uses "data"; other languages use "data_en" when present and fall
                        // back to "data".
                        boolean isZH = MyUtils.isChineseLanguage(SuggestonStep_7_Activity.this);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            TimeInfo timeInfo = new TimeInfo();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (isZH)
                            {
                                timeInfo.time = jsonObject.getString("data");
                            } else
                            {
                                if (jsonObject.has("data_en"))
                                {
                                    timeInfo.time = jsonObject.getString("data_en");
                                } else
                                {
                                    timeInfo.time = jsonObject.getString("data");
                                }
                            }
                            timeInfo.data_type = jsonObject.getString("data_type");
                            if (selectedMap != null)
                            {
                                // An entry starts selected only when its data_type exactly matches
                                // a saved code.
                                if (selectedMap.containsKey(timeInfo.data_type))
                                {
                                    timeInfo.selected = true;
                                }
                            }
                            newInfos.add(timeInfo);
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // timeInfos is assigned and notifyDataSetChanged runs on the UI
                                // thread, after the list has been fully built.
                                timeInfos = newInfos;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e)
                {
                    // A malformed response is only logged; timeInfos keeps its previous value and
                    // loading still ends below.
                    LogUtils.e("Robin", " sssssdwed");
                }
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
     * Collects the data_type of each selected entry in list order, each followed by "|", e.g.
     * "2|5|", then drops the final separator to get "2|5".
     */
    public void nextAction(View view)
    {
        String timesString = "";
        for (int i = 0; timeInfos != null && i < timeInfos.size(); i++)
        {
            TimeInfo timeInfo = timeInfos.get(i);
            if (timeInfo.selected)
            {
                timesString += timeInfo.data_type + "|";
            }
        }
        if (timesString.length() > 0)
        {
            timesString = timesString.substring(0, timesString.length() - 1);
        }
        // With nothing selected a notice is shown, the saved answer is left unchanged and the
        // activity stays open.
        if (timesString.equals(""))
        {
            MyToastDialog toastDialog = new MyToastDialog(this);
            toastDialog.show(getString(R.string.select_drink_times_caution));
        } else
        {
            suggestionTestInfo.stepAnswerString_7 = timesString;
            startActivity(new Intent(this, SuggestonStep_8_Activity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Toggles the tapped entry and redraws the list so the row's colors and check mark update.
        TimeInfo info = timeInfos.get(position);
        info.selected = !info.selected;
        adapter.notifyDataSetChanged();

    }

    /**
     * Hides the error view, shows the dialog once, and repeats the request 300 ms later without a
     * second dialog.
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
                requireTimes(false);
            }
        }, 300);
    }

    /**
     * time is the localized display text, data_type is the code saved in the answer, and selected
     * is toggled by taps.
     */
    private class TimeInfo
    {
        public String time;
        public boolean selected;
        public String data_type;
    }
}
