/*
 * Shows a paged list of guide videos fetched from the server; tapping one opens its URL in
 * WebViewActivity. loadVideos sends a "getvideolist" request with start and count, turns each JSON
 * entry into a VideoInfo and appends it to videoInfoList. The list is cleared first when start is
 * 0. Pull-to-refresh reloads from offset 0. Load-more requests the next page at the current list
 * size until the server reports fewer items than the page size. The adapter reads videoInfoList
 * directly, and titles follow the device language picked once in initView.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.object.VideoInfo;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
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

public class GuideVideoFragment extends BaseFragment  implements AdapterView.OnItemClickListener {

    ListView listview;
    private RefreshLayout mRefreshLayout;
    /**
     * Shared by the adapter, the click handler and loadVideos; it is changed only on the UI thread
     * inside the response callback.
     */
    List<VideoInfo> videoInfoList = new ArrayList<>();
    /**
     * Offset of the latest request; reloadClick retries with this value.
     */
    int startIndex = 0;
    /**
     * Page sizes for the first page and later pages; onLoadMore switches limit from the first to
     * the second.
     */
    private final int firstLimit = 10;
    private final int otherLimit = 10;
    int limit = firstLimit;
    /**
     * The "count" the server reported in the last successful response, compared against limit to
     * detect the end of the list.
     */
    int lastLoadCount = 0;
    private boolean isChinese;
    /**
     * Server-reported total, stored on each successful response.
     */
    int total;

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        // Computed once, before the adapter is attached, and used to pick titles for every row.
        isChinese = MyUtils.isChineseLanguage(mContext);
        setupViews();
    }

    @Override
    public void afterInitView() {
        updateNetworkViewBlackStyle();
    }

    @Override
    public int setContentLayout() {
        return R.layout.fragment_guide_video;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.left_title_line:
                if(mContext != null) {
                    mContext.finish();
                }
                break;
            default:
                break;
        }
    }

    private void setupViews(){
        ((LinearLayout) findViewById(R.id.left_title_line)).setOnClickListener(this);
        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(this);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        ClassicsHeader classicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        classicsHeader.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("alan","----- onLoadMore-----");
                // For example, a first page reporting count 7 is below limit 10, so more loading
                // stops. A count of 10 triggers a request with start 10 and count 10.
                if (lastLoadCount < limit){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                    LogUtils.e("Alan"," onLoadMore 已经全部加载完");
                }else {
                    if (limit == firstLimit){
                        limit = otherLimit;
                    }
                    // The next offset is the number of items already held, so pages follow each
                    // other without gaps.
                    startIndex = videoInfoList.size();
                    LogUtils.e("Alan"," setRefreshing");
                    loadVideos(startIndex,limit, true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("alan","----- onLoadMore-----");
                // Refresh resets the offset and page size and re-enables load-more. Old rows stay
                // visible until a successful response clears them.
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                loadVideos(startIndex,limit, true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
            }
        });

        // The footer follows the content once loading is finished. Load-more stays off while the
        // list does not fill the screen.
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        listview.setAdapter(adapter);
        // Initial load: offset 0, first page size.
        loadVideos(startIndex,limit, true, MConfig.DIALOG_DELAT_VISABLE_DURATION);

    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the adapter can run before any data arrives.
            return videoInfoList == null ? 0 : videoInfoList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder{
            RelativeLayout rootview;
            ImageView image_logo;
            TextView tv_duration;
            TextView tv_title;
            View view_1;
        }

        // Converts 101 dp to pixels; for example, density 3.0 gives 303 px.
        public float getItemHeight(){
            return getResources().getDisplayMetrics().density * 101;
        }

        @Override
        public Object getItem(int position) {
            return videoInfoList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; onItemClick looks up the item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled one is passed in; its ViewHolder
            // rides on the view tag.
            if (view == null){
                holder = new ViewHolder();
                view = mContext.getLayoutInflater().inflate(R.layout.item_guide_video,null);

                view.setTag(holder);

                holder.image_logo = view.findViewById(R.id.image_logo);
                holder.tv_duration = view.findViewById(R.id.tv_duration);
                holder.tv_title = view.findViewById(R.id.tv_title);
                holder.view_1 = view.findViewById(R.id.view_1);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Both branches set visibility because a recycled view keeps the state from its
            // previous position. Only the first row shows view_1.
            if ( position == 0){
                holder.view_1.setVisibility(View.VISIBLE);
            }else {
                holder.view_1.setVisibility(View.GONE);
            }

            VideoInfo videoInfo = videoInfoList.get(position);
            // Glide is bound to this fragment, so image loads follow the fragment's lifecycle.
            Glide.with(GuideVideoFragment.this).load(videoInfo.imageURL).into(holder.image_logo);
            holder.tv_duration.setText(videoInfo.videotime);
            // Chinese-language devices show the title field; others show title_en.
            holder.tv_title.setText(isChinese ? videoInfo.title : videoInfo.title_en);

            return view;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes videoURL and the title field, whatever the language, to the web view screen.
        VideoInfo videoInfo = videoInfoList.get(position);
        Intent intentwebActivity = new Intent(mContext, WebViewActivity.class);
        intentwebActivity.putExtra("url",videoInfo.videoURL);
        intentwebActivity.putExtra("title",videoInfo.title);
        startActivity(intentwebActivity);
    }

    /**
     * showDialog and duration control only the loading dialog; start and count go to the server as
     * strings.
     */
    private void loadVideos(int start,int count,boolean showDialog,int duration){
        if(showDialog) {
           showProgressDialog(getString(R.string.loading), duration);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type","getvideolist");
        params.put("start",""+ start);
        params.put("count",""+ count);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty body skips parsing but still stops both refresh
                        // indicators below.
                        if (response != null && !response.equals("")) {

                            JSONObject jobj = null;
                            try {
                                jobj = new JSONObject(response);
                                // A missing rcode defaults to 0, which is treated as not
                                // successful and leaves the list unchanged.
                                int rcode = jobj.optInt("rcode",0);
                                if (rcode == Integer.valueOf(1)) {

                                    // Clearing happens only after a successful first-page
                                    // response, so a failed refresh keeps the current rows.
                                    if (start == 0) {
                                        videoInfoList.clear();
                                    }

                                    // A missing count, videolist or total field throws
                                    // JSONException. Entries appended before an error in the loop
                                    // stay, and the catch block refreshes the adapter so they
                                    // show.
                                    lastLoadCount = jobj.getInt("count");
                                    JSONArray jsonArray = jobj.getJSONArray("videolist");

                                    total = jobj.getInt("total");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        VideoInfo videoInfo = new VideoInfo();
                                        videoInfo.title = jsonObject.optString("videoname", "");
                                        videoInfo.videosummary = jsonObject.optString("videosummary", "");
                                        videoInfo.imageURL = jsonObject.optString("videoheadimg", "");
                                        videoInfo.videotime = jsonObject.optString("videotime", "");
                                        videoInfo.videoURL = jsonObject.optString("videourl", "");

                                        videoInfo.videoURL_en = jsonObject.optString("videourl", "");
                                        videoInfo.title_en = jsonObject.optString("videoname_en", "");
                                        videoInfo.videosummary_en = jsonObject.optString("videosummary_en", "");

                                        videoInfoList.add(videoInfo);
                                    }
                                    // Set only after every entry has parsed, so an error view can
                                    // still appear after an early parse failure.
                                    dataSuccess = true;

                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                adapter.notifyDataSetChanged();
                            }

                        }
                        // Both indicators are finished whichever gesture started the request, so
                        // neither spinner stays on.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // The error view appears only when no request has ever fully succeeded.
                        if (!dataSuccess) {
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
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });

    }


    /**
     * Formats seconds as minutes and seconds: 125 gives "02:05". Minutes are not wrapped into
     * hours, so 3600 gives "60:00".
     */
    private String formatTime(int seconds){
        int min = seconds / 60;
        int sec = seconds % 60;

        return String.format("%02d",min)+":"+String.format("%02d",sec);
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries the last request with the same offset and page size. It passes
                // showDialog false because reloadClick already showed a dialog.
                loadVideos(startIndex,limit, false, 0);
            }
        },300);
    }
}
