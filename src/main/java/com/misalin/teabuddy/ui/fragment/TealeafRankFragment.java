/*
 * Shows a ranked list of teas fetched from the server in pages and lets the user mark or unmark
 * each one as a favourite. The first request asks for 20 rows, and each later load-more asks for
 * 10. The list stops growing at 50 local rows, and rows carrying either of two configured names
 * are dropped. Paging state lives in fields that loadData updates on success and onLoadMore reads
 * to decide whether another page exists. Favourite toggles send a set or unset request and change
 * the row's flag only after the server accepts. A receiver registered in beforeInitView and
 * unregistered in onDestroy copies favourite changes broadcast elsewhere in the app into matching
 * rows.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.object.CzDetailInfo;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.customViews.FavDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大家都在喝
 */

public class TealeafRankFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    ListView listview;
    private RefreshLayout mRefreshLayout;
    /**
     * Row count read at the start of each load-more, used only to apply the 50-row cap.
     */
    int total;
    private final int firstLimit = 20;
    private final int otherLimit = 10;
    int startIndex = 0;
    /**
     * Page size for the next request: firstLimit until the first load-more, then otherLimit until
     * a refresh restores it.
     */
    int limit = firstLimit;
    /**
     * Value of returncount from the last successful response; a page that filled its limit is
     * taken to mean more rows may follow.
     */
    int lastLoadCount = 0;
    /**
     * The server offset just after the last successful page, counting rows that were filtered out
     * locally.
     */
    int nextStartIndex = 0;
    List<CzDetailInfo> searchedTealeafInfos = new ArrayList<>();
    public static final String Extra_CzDetail = TealeafRankFragment.class.getName() + ".Extra_CzDetail";
    public static final String Action_FavChanged = TealeafRankFragment.class.getName() + ".Action_FavChanged";
    /**
     * Matches the broadcast row by cz_sys_detail_id, not by position, and stops at the first
     * match, so one broadcast updates at most one row.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Action_FavChanged)){
                CzDetailInfo czDetailInfo = (CzDetailInfo) intent.getSerializableExtra(Extra_CzDetail);
                LogUtils.e("Alan", " Action_FavChanged");
                for (CzDetailInfo czDetailInfo1 :searchedTealeafInfos){
                    if (czDetailInfo1.cz_sys_detail_id.equals(czDetailInfo.cz_sys_detail_id)){
                        czDetailInfo1.fav_flag = czDetailInfo.fav_flag;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };
    @Override
    public int setContentLayout() {
        return R.layout.fragment_tealeaf_rank;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in beforeInitView; receiver and context must match for the
        // unregister to succeed.
        mContext.unregisterReceiver(receiver);

    }

    @Override
    public void beforeInitView() {
        IntentFilter filter = new IntentFilter(Action_FavChanged);
        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,filter);
        }
    }

    @Override
    public void initView() {
        setupViews();
        updateNetworkViewWhiteStyle();
    }

    @Override
    public void afterInitView() {
        setBackgroundColorByDeviceId();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.left_title_line:
                if (mContext != null) {
                    // The back area closes the host activity itself, not just this fragment.
                    mContext.finish();
                }
                break;
        }
    }

    private void setupViews() {
        LinearLayout left_title_line = (LinearLayout) findViewById(R.id.left_title_line);
        left_title_line.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, so the list only grows through load-more; onRefresh
        // stays wired for a programmatic refresh.
        mRefreshLayout.setEnableRefresh(false);
        ClassicsHeader header = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        header.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("alan", "----- onLoadMore-----");
                total = searchedTealeafInfos.size();
                // Example: the first page returns 20 of 20, so 20 >= 20 and total 20 < 50; the
                // next request starts at 20 with limit 10. A page of 7 against limit 10 fails the
                // test and ends paging, as does reaching 50 local rows.
                if (lastLoadCount >= limit && total < 50) {
                    // The next page starts from the server offset after the last successful page,
                    // not from the number of rows held locally.
                    startIndex = nextStartIndex;
                    //第二次往后上拉,每次获取条数改为10
                    if (limit == firstLimit) {
                        // The limit switches only after the full-page test above has compared
                        // against the old limit, so a first page of 20 is judged against 20, not
                        // 10.
                        limit = otherLimit;
                    }
                    LogUtils.e("Alan", " setRefreshing");
                    loadRankTeaInfo(startIndex, limit);
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                loadRankTeaInfo(startIndex, limit);
            }
        });
        // Keeps the footer attached to the last row after "no more data", instead of leaving it
        // pinned to the bottom of the view.
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
        // Initial request uses startIndex 0 and firstLimit, so it both fills and clears the list.
        loadRankTeaInfo(startIndex, limit);
    }

    private void loadRankTeaInfo(final int startIndex, final int limit) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        // Split from loadRankTeaInfo so reloadClick can call it without opening a second progress
        // dialog.
        loadData(startIndex, limit);
    }

    private void loadData(final int startIndex, final int limit){
        Map<String, String> map = new HashMap<>();
        map.put("type", "getczphb2");
        // The server offset counts from 0 and includes rows later filtered out locally; see
        // nextStartIndex.
        map.put("start", startIndex + "");//从0开始
        map.put("count", limit + "");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty body returns before the try block, so the error view is not
                        // shown for it even when nothing has loaded yet.
                        if (response == null || response.equals("")) {
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(response);
                            // rcode 1 is the only success value; any other code falls through to
                            // the finally block with the list unchanged.
                            if (jb.optInt("rcode", 0) == Integer.valueOf(1)) {
                                if (startIndex == 0) {
                                    // A request from offset 0 (first load, refresh or reload of
                                    // the first page) replaces the list rather than appending to
                                    // it.
                                    searchedTealeafInfos.clear();
                                }
                                lastLoadCount = jb.getInt("returncount");
                                // Derived from the server's count, not the rows kept: from offset
                                // 20 a reply of 10 that includes one filtered name adds 9 rows but
                                // still sets nextStartIndex to 30.
                                nextStartIndex = startIndex + lastLoadCount;
                                JSONArray jsonArray = jb.getJSONArray("searchinfo");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CzDetailInfo czInfo = new CzDetailInfo();
                                    czInfo.id = jsonObject.optString("cz_sys_id", "");
                                    czInfo.cz_sys_detail_id = jsonObject.optString("cz_sys_detail_id", "");
                                    czInfo.cz_name = jsonObject.optString("czname", "");
                                    czInfo.cz_name_en = jsonObject.optString("czname_en", "");
                                    czInfo.cz_type = jsonObject.optString("cz_type", "");
                                    czInfo.cz_type_en = jsonObject.optString("cz_type_en", "");
                                    czInfo.headimgurl = jsonObject.optString("cz_headimgurl", "");
                                    // Defaults of "0" keep totaltimes and fav_flag non-null, so
                                    // the later equals("1") checks cannot fail on a missing key.
                                    czInfo.totaltimes = jsonObject.optString("totaltimes", "0");
                                    czInfo.fav_flag = jsonObject.optString("isfav", "0");
                                    // Adding only while size is at most 49 caps the list at 50
                                    // rows; extra rows in the same reply are discarded.
                                    if (searchedTealeafInfos.size() <= 49 && !czInfo.cz_name.equals(MConfig.OLD_DIY_TEANAME)
                                            && !czInfo.cz_name.equals(MConfig.OLD_DIY_TEANAME_2)) {
                                        searchedTealeafInfos.add(czInfo);
                                    }
                                }
                                // Once set, this flag is never cleared in this file, so a later
                                // failed page keeps the loaded list on screen instead of the error
                                // view.
                                dataSuccess = true;
                                adapter.notifyDataSetChanged();
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.finishRefresh();
                            }
                        } catch (JSONException e) {
                            adapter.notifyDataSetChanged();
                        } finally {
                            // Runs on every parsed outcome, including a JSON error or a
                            // non-success rcode, so the load-more and refresh spinners never stay
                            // stuck.
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();
                            if (!dataSuccess) {
                                // The error view replaces the screen only while no page has ever
                                // loaded.
                                showNetworkErrorView();
                            }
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
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                        // No network and request failure follow the same rule: stop the spinners
                        // and show the error view only if nothing has loaded yet.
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
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return searchedTealeafInfos == null ? 0 : searchedTealeafInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return searchedTealeafInfos.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved by position in onItemClick instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated once and then recycled; the holder caches their lookups, and
                // the like listener is attached here once per inflated row.
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_tealeaf_rank, null);
                convertView.setTag(holder);
                holder.imageview_logo = convertView.findViewById(R.id.imageview_logo);
                holder.imageview = convertView.findViewById(R.id.imageview);
                holder.imageview_like = convertView.findViewById(R.id.imageview_like);
                holder.tv_type = convertView.findViewById(R.id.tv_type);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_rank = convertView.findViewById(R.id.tv_rank);
                holder.tv_count = convertView.findViewById(R.id.tv_count);
                holder.imageview_like.setOnClickListener(clickListener);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CzDetailInfo czInfo = searchedTealeafInfos.get(position);
            Glide.with(TealeafRankFragment.this).load(czInfo.headimgurl).apply(RequestOptions.circleCropTransform()).into(holder.imageview_logo);
            // The rank shown is the list position plus one, so the server's order decides the
            // ranking.
            holder.tv_rank.setText(position + 1 + "");
            holder.tv_name.setText(MyUtils.isChineseLanguage(mContext) ? czInfo.cz_name: czInfo.cz_name_en);
            holder.tv_type.setText((MyUtils.isChineseLanguage(mContext) ? czInfo.cz_type: czInfo.cz_type_en) + getString(R.string.tea));
            holder.tv_count.setText(czInfo.totaltimes);
            // Only the top three rows get a medal image.
            if (position == 0){
                holder.imageview.setVisibility(View.VISIBLE);
                holder.imageview.setImageResource(R.drawable.icon_rank_1);
            }
            else if (position == 1){
                holder.imageview.setVisibility(View.VISIBLE);
                holder.imageview.setImageResource(R.drawable.icon_rank_2);
            }
            else if (position == 2){
                holder.imageview.setVisibility(View.VISIBLE);
                holder.imageview.setImageResource(R.drawable.icon_rank_3);
            }
            else {
                // INVISIBLE rather than GONE keeps the row layout aligned and hides a medal left
                // on a recycled view.
                holder.imageview.setVisibility(View.INVISIBLE);
            }
            if (czInfo.fav_flag.equals("1")) {
                holder.imageview_like.setImageResource(R.drawable.icon_like_checked);
            } else {
                holder.imageview_like.setImageResource(R.drawable.icon_like_normal);
            }
            // The position is re-tagged on every bind because a recycled like button may have
            // belonged to a different row.
            holder.imageview_like.setTag(position);
            return convertView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag at click time, so the same button toggles between set and
                // unset requests.
                int position = (int) v.getTag();
                if (searchedTealeafInfos.get(position).fav_flag.equals("1")) {
                    cancelCollectTealeaf(position);
                } else {
                    collectTealeaf(position);
                }
            }
        };

        class ViewHolder {
            ImageView imageview_logo, imageview_like,imageview;
            TextView tv_type, tv_name, tv_rank, tv_count;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CzDetailInfo czInfo = searchedTealeafInfos.get(position);
        Intent intent = new Intent(mContext, TealeafDetailActivity.class);
        intent.putExtra("FromSelecTeaFragment", false);
        intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
        // The detail screen receives cz_sys_id, while favourite requests use cz_sys_detail_id.
        intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, czInfo.id);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
    }

    private void collectTealeaf(final int position) {
        // The row object is captured rather than its position, so the success callback updates
        // that object even if the list is rearranged while the request is in flight.
        final CzDetailInfo czInfo = searchedTealeafInfos.get(position);
        LogUtils.e("Alan", " 收藏:" + czInfo.cz_name);
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> map = new HashMap<>();
        map.put("type", "czfav");
        map.put("step", "set");
        map.put("cz_sys_detail_id", czInfo.cz_sys_detail_id);
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(resp);
                            int code = jb.optInt("rcode", 0);
                            if (code == Integer.valueOf(1)) {
                                // The local flag changes only after the server confirms; on
                                // failure or no network the icon stays as it was.
                                czInfo.fav_flag = "1";
                                ((BaseAPPActivity) getActivity()).showDialogToast(true, getString(R.string.collect_success));
                                adapter.notifyDataSetChanged();
                                // The shown flag is saved before the dialog opens, so the
                                // favourite dialog appears at most once per stored preference,
                                // even across later favourites.
                                if (!MySharedPreferences.getInstance(getContext()).getHasShowFavDialog())//之前没有弹过才弹
                                {
                                    MySharedPreferences.getInstance(getContext()).saveHasShowFavDialog(true);
                                    showFavDialog();
                                }
                            }

                        } catch (JSONException e) {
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

    private void showFavDialog() {
        LogUtils.e("Alan", " showFavDialog");
        FavDialog dialog = new FavDialog(mContext);
        dialog.show();
    }

    private void cancelCollectTealeaf(final int position) {
        final CzDetailInfo czInfo = searchedTealeafInfos.get(position);
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> map = new HashMap<>();
        map.put("type", "czfav");
        map.put("step", "unset");
        map.put("cz_sys_detail_id", czInfo.cz_sys_detail_id);
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(resp);
                            int code = jb.optInt("rcode", 0);
                            if (code == Integer.valueOf(1)) {
                                // Unsetting mirrors collectTealeaf but shows no first-time dialog.
                                czInfo.fav_flag = "0";
                                ((BaseAPPActivity) getActivity()).showDialogToast(true, getString(R.string.uncollect_success));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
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
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        // Reloads with the current startIndex and limit, so a failed first load retries offset 0
        // and clears the list on success; the 300 ms post runs on the error layout's handler after
        // it is hidden.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(startIndex, limit);
            }
        },300L);
    }
}
