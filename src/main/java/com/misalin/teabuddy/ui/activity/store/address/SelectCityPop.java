/*
 * Bottom popup that walks the user through a three-level region pick (province, city, district),
 * fetching each level from the server. onCreate requests the top level with parent id "1". Each
 * item tap writes the name and the CityInfo onto the matching header TextView, advances step and
 * asks getCities for the children of the tapped id. getCities caches each response in infoList0,
 * infoList1 or infoList2 and shows it; when a level comes back empty, it reports the tags
 * collected so far to the Listener and closes. Tapping a header steps back, reusing the cached
 * list when there is one.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.CityInfo;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.adapter.store.CityAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 */
public class SelectCityPop extends BottomPopupView implements OnItemClickListener {
    private Listener listener;
    CityAdapter adapter;

    TextView tv_0, tv_1, tv_2;
    RecyclerView recyclerView;

    //0省  1市  2区县
    int step = 0;
    /**
     * One cached list per level, indexed like step; a null entry means that level must be fetched
     * again.
     */
    List<CityInfo> infoList0, infoList1, infoList2;

    public SelectCityPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CityAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        getCities("1", step);

        // Going back to the province level shows the cached list and drops the deeper caches, so
        // picking a different province forces fresh city and district fetches; with no cache it
        // fetches the top level again.
        tv_0.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            step = 0;
            if (infoList0 != null) {
                ViseLog.e("点击 0");
                ViseLog.e(infoList0);
                adapter.setList(infoList0);
                infoList1 = null;
                infoList2 = null;
            } else {
                getCities("1", step);
            }
            // Only the header texts are cleared; the tags from earlier picks stay until the next
            // item taps overwrite them.
            tv_1.setText("");
            tv_2.setText("");
        }});
        tv_1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            step = 1;
            // With no cached city list, the province is found again by matching tv_0's text
            // against the cached province names, and its children are fetched; otherwise the
            // cached cities are shown and the district cache is dropped.
            if (infoList1 == null) {
                CityInfo cityInfo = null;
                for (CityInfo info : infoList0) {
                    if (info.name.equals(tv_0.getText().toString())) {
                        cityInfo = info;
                        break;
                    }
                }
                getCities(cityInfo.id, step);
            } else {
                adapter.setList(infoList1);
                infoList2 = null;
            }
            tv_2.setText("");
        }});
        tv_2.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
        }});
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The item is read from this popup's own adapter field, not the parameter. At step 0 or 1
        // the pick is stored as the header's tag for the final callback and the next level is
        // fetched. At step 2 the two tags and the tapped item are reported and the popup closes,
        // but only when a listener is set.
        CityInfo cityInfo = this.adapter.getItem(position);
        if (step == 0) {
            tv_0.setText(cityInfo.name);
            step = 1;
            tv_0.setTag(cityInfo);
            getCities(cityInfo.id, step);
        } else if (step == 1) {
            tv_1.setText(cityInfo.name);
            step = 2;
            tv_1.setTag(cityInfo);
            getCities(cityInfo.id, step);
        } else if (step == 2) {
            tv_2.setText(cityInfo.name);
            if (listener != null) {
                listener.onSelect((CityInfo) tv_0.getTag(), (CityInfo) tv_1.getTag(), cityInfo);
                dismiss();
            }
        }
    }

    //点击元素的回调接口
    public interface Listener {
        /**
         * Receives the chosen province, city and district, in the order of step levels 0, 1 and 2.
         */
        void onSelect(CityInfo info0, CityInfo info1, CityInfo info2);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_city2;
    }

    /**
     * The step parameter, not the field, picks which cache gets the result, so the slot is fixed
     * when the request is sent. The endpoint is MConfig.server with server.php or server2.php
     * replaced by shop.php.
     */
    private void getCities(String parent_id, int step) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_region_list");
        map.put("id", parent_id);
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(url,map, new MyHttpUtil.MyHttpCallBack() {@Override public void onResponse(String response) {
            BaseListJson<CityInfo> listJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<CityInfo>>() {
            }.getType());
            if (listJson != null && listJson.data != null) {
                // An empty level ends the pick early: for example, a city with no districts
                // reports province and city from the header tags, and the district slot is read
                // from tv_2's tag, which this class never sets. The listener runs on the response
                // thread; only the dismiss is posted to the UI thread.
                if (listJson.data.size() == 0) {
                    listener.onSelect((CityInfo) tv_0.getTag(), (CityInfo) tv_1.getTag(),
                            (CityInfo) tv_2.getTag());
                    ThreadUtils.runOnUiThread(new Runnable() {@Override public void run() {
                        dismiss();
                    }});
                } else {
                    if (step == 0) {
                        infoList0 = listJson.data;
                    } else if (step == 1) {
                        infoList1 = listJson.data;
                    } else if (step == 2) {
                        infoList2 = listJson.data;
                    }
                    // The adapter is changed only on the UI thread, so the new list is posted
                    // there from the response callback.
                    ThreadUtils.runOnUiThread(new Runnable() {@Override public void run() {
                        adapter.setList(listJson.data);
                    }});
                }
            }
        }
            // Failures and a missing network are ignored, so the current list and step stay as
            // they are.
            @Override
            public void onFailure(Exception e) {
            }
            @Override
            public void noNetwork() {
            }
        });
    }
    /**
     * Returns this popup so the setter can be chained where the popup is built.
     */
    public SelectCityPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

}
