/*
 * Shows the user's favourite teas in a pull-to-refresh list, paging them from the server in
 * batches of ten, and lets each row open a detail screen or be swiped to remove it from
 * favourites. setupViews wires the list, the refresh layout and the adapter, then starts the first
 * load. loadFavTeaInfo and loadData fetch a page and, on the UI thread, replace or extend
 * favTealeafInfos, which the adapter reads directly. startIndex, limit and lastLoadCount carry
 * paging state between refresh and load-more. A broadcast receiver, registered before the views
 * are built, edits the list at clickIndex, and unlikeAction reloads from the first page after a
 * successful removal.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.object.CzDetailInfo;
import com.misalin.teabuddy.object.TealeafInfo;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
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

/**
 * 最爱的茶
 */
public class TealeafFavFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Pull-to-refresh container around the list; every request outcome calls both finishRefresh
     * and finishLoadMore on it so neither spinner is left running.
     */
    private RefreshLayout mRefreshLayout;
    ListView listview;

    /**
     * Offset sent as "start" in the next request; reset to 0 on refresh and set to the current
     * list size before load-more, e.g. 10 rows held gives start=10.
     */
    int startIndex = 0;
    /**
     * Row count of the last page parsed from "favinfo"; onLoadMore compares it with limit to
     * decide whether the server has more, e.g. a page of 7 with limit 10 means nothing further.
     */
    int lastLoadCount = 0;
    /**
     * First-page and later-page sizes; both are 10, so the switch in onLoadMore leaves the request
     * size the same.
     */
    private final int firstLimit = 10;
    private final int otherLimit = 10;
    /**
     * Page size for the next request; onRefresh and unlikeAction reset it to firstLimit.
     */
    int limit = firstLimit;

    /**
     * Backing list the adapter reads by position; cleared on a first-page load, appended on later
     * pages, and edited in place by the broadcast receiver.
     */
    List<CzDetailInfo> favTealeafInfos = new ArrayList<>();

    @Override
    public int setContentLayout() {
        return R.layout.fragment_fav;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in beforeInitView so the receiver does not outlive the
        // fragment.
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Applies Action_FavChanged broadcasts: fav_flag "0" removes the row at clickIndex, "1"
     * inserts the broadcast item at that index, and any other value leaves the list unchanged
     * before the adapter is notified.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TealeafRankFragment.Action_FavChanged)) {

                CzDetailInfo czDetailInfo = (CzDetailInfo) intent.getSerializableExtra(TealeafRankFragment.Extra_CzDetail);
                LogUtils.e("Alan", " Action_FavChanged");
                if (czDetailInfo.fav_flag.equals("0")) {
                    favTealeafInfos.remove(clickIndex);
                } else if (czDetailInfo.fav_flag.equals("1")) {
                    favTealeafInfos.add(clickIndex, czDetailInfo);
                }

                // Goes through the adapter's overridden notifyDataSetChanged, so the empty view is
                // also updated.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void beforeInitView() {
        // Registered here, before initView, so the receiver is in place before the list or any
        // detail screen exists.
        IntentFilter filter = new IntentFilter(TealeafRankFragment.Action_FavChanged);
        // From Android 13 (TIRAMISU) the export flag can be given at registration;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void initView() {
        setupViews();
    }

    @Override
    public void afterInitView() {
        updateNetworkViewBlackStyle();
    }

    @Override
    public void onClickEvent(View view) {
        int id = view.getId();
        // Only the back layout is handled; it finishes mContext, the hosting activity, rather than
        // popping this fragment.
        if (id == R.id.layout_back) {
            if (mContext != null) mContext.finish();
        }
    }


    /**
     * Adapter over favTealeafInfos that caches a ViewHolder in each row's tag. The delete button
     * and the row body each carry their adapter position as a tag, so the listeners attached once
     * per inflated row can tell which item was hit after recycling.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        class ViewHolder {
            ImageView image_logo;
            TextView tv_type, tv_name, tv_brand;
            Button btn_delete;
            View rootview;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() > 0) {
                for (View view : noneEmptyViews) {
                    view.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                findViewById(R.id.emptyView).setVisibility(View.GONE);
            } else {
                for (View view : noneEmptyViews) {
                    view.setVisibility(View.INVISIBLE);
                }
                mRefreshLayout.getLayout().setVisibility(View.GONE);
                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return favTealeafInfos == null ? 0 : favTealeafInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return favTealeafInfos.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers have to go by position rather than item id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows are inflated, get their holder and listeners once; recycled rows keep their
            // listeners and only have tags and contents rebound below.
            if (view == null) {
                holder = new ViewHolder();
                view = mContext.getLayoutInflater().inflate(R.layout.item_tealeaf_fav, null);
                view.setTag(holder);
                holder.image_logo = (ImageView) view.findViewById(R.id.image_logo);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_brand = (TextView) view.findViewById(R.id.tv_brand);
                holder.rootview = view.findViewById(R.id.rootview);
                holder.btn_delete = (Button) view.findViewById(R.id.btn_delete);
                holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the adapter position; the child index is that position
                        // minus the first visible one, e.g. position 12 with first visible 10 is
                        // child 2. The menu is closed before the removal request starts.
                        int index = (int) view.getTag();
                        SwipeMenuLayout swipeMenu = (SwipeMenuLayout) listview.getChildAt(index - listview.getFirstVisiblePosition());
                        if (swipeMenu != null) {
                            swipeMenu.quickClose();
                        }
                        unfavClick(index);
                    }
                });
                holder.rootview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (int) view.getTag();
                        // Row body clicks take the same path as ListView item clicks.
                        onItemClick(index);
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Tags are rebound on every call because a recycled view still holds the position of
            // the row it showed before.
            holder.btn_delete.setTag(position);
            holder.rootview.setTag(position);

            CzDetailInfo czDetailInfo = favTealeafInfos.get(position);

            // Glide is tied to this fragment, so pending image loads follow its lifecycle.
            Glide.with(TealeafFavFragment.this).load(czDetailInfo.headimgurl).into(holder.image_logo);

            // A Chinese locale picks the plain fields and any other locale the _en fields; the
            // type line also appends the localized "tea" string.
            holder.tv_brand.setText(MyUtils.isChineseLanguage(mContext) ? czDetailInfo.brand : czDetailInfo.brand_en);
            holder.tv_name.setText(MyUtils.isChineseLanguage(mContext) ? czDetailInfo.cz_name : czDetailInfo.cz_name_en);
            holder.tv_type.setText((MyUtils.isChineseLanguage(mContext) ? czDetailInfo.cz_type : czDetailInfo.cz_type_en) + getString(R.string.tea));
            return view;
        }
    };


    /**
     * Views shown only while the list has items; set once in setupViews.
     */
    List<View> noneEmptyViews;

    public void setNoneEmptyView(List<View> views) {
        noneEmptyViews = views;
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(startIndex, limit);
            }
        }, 300);
    }

    View view_1, view_2;

    /**
     * Finds and wires the views, configures refresh and load-more, attaches the adapter and starts
     * the first load with startIndex 0 and limit 10; setNoneEmptyView runs before that load can
     * reach notifyDataSetChanged.
     */
    private void setupViews() {
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        // ListView's own empty-view handling also toggles emptyView, alongside the adapter's
        // override.
        listview.setEmptyView(findViewById(R.id.emptyView));
        List<View> views = new ArrayList<>();
        views.add(view_1);
        views.add(view_2);
        setNoneEmptyView(views);

        listview.setOnItemClickListener(this);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Casts the header to ClassicsHeader, as the layout supplies, and hides its last-update
        // time line.
        ClassicsHeader mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("alan", "----- onLoadMore-----");
                //进行网络请求，更新界面
                if (lastLoadCount < limit) {
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                if (limit == firstLimit) {
                    limit = otherLimit;
                }
                // The next page starts after the rows already held, e.g. 20 rows gives start=20.
                startIndex = favTealeafInfos.size();
                LogUtils.e("Alan", " setRefreshing");
                loadFavTeaInfo(startIndex, limit);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                startIndex = 0;
                limit = firstLimit;
                // Re-enables load-more that a short page may have turned off.
                mRefreshLayout.setNoMoreData(false);
                loadFavTeaInfo(startIndex, limit);
            }
        });
        // The footer follows the content once loading is done, and load-more is not offered while
        // the list does not fill the screen.
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        listview.setAdapter(adapter);
        loadFavTeaInfo(startIndex, limit);
    }


    private void loadFavTeaInfo(final int start, final int limit) {
        // Shows the loading dialog after MConfig.DIALOG_DELAT_VISABLE_DURATION; every response
        // path in loadData dismisses it.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        loadData(start, limit);
    }

    /**
     * GETs one page of favourites ("favlist2", step "set", start, count) from MConfig.server and
     * handles the reply on the UI thread. On rcode 1 a start of 0 clears the list first, then each
     * "favinfo" entry becomes a CzDetailInfo appended to favTealeafInfos, with cz_imgurl stored as
     * headimgurl. Network failures show the error view only if no reply has arrived yet.
     */
    private void loadData(final int start, final int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "favlist2");
        params.put("step", "set");
        params.put("start", start + "");
        params.put("count", limit + "");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty reply leaves dataSuccess and the list untouched.
                        if (null == resp || resp.equals("")) {
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();
                            return;
                        } else {
                            // Any non-empty reply, even a failing rcode or bad JSON, counts as
                            // received data and later keeps the network error view hidden.
                            dataSuccess = true;
                        }
                        try {
                            JSONObject json = new JSONObject(resp);
                            int rcode = json.optInt("rcode", 0);
                            // Only rcode 1 fills the list. Every outcome ends the refresh and
                            // load-more animations.
                            if (rcode == Integer.valueOf(1)) {

                                if (start == 0) {
                                    favTealeafInfos.clear();
                                }
                                // If "favinfo" is missing, getJSONArray throws and the catch
                                // below handles it. On a first-page load the list has already
                                // been cleared by then.
                                JSONArray arr = json.getJSONArray("favinfo");
                                // Feeds the paging stop in onLoadMore.
                                lastLoadCount = arr.length();
                                LogUtils.e(" lastLoadCount:" + lastLoadCount);
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject = arr.getJSONObject(i);
                                    CzDetailInfo czDetailInfo = new CzDetailInfo();
                                    czDetailInfo.id = jsonObject.optString("id", "");
                                    czDetailInfo.cz_name = jsonObject.optString("cz_name", "");
                                    czDetailInfo.cz_name_en = jsonObject.optString("cz_name_en", "");
                                    czDetailInfo.cz_type = jsonObject.optString("cz_type", "");
                                    czDetailInfo.cz_type_en = jsonObject.optString("cz_type_en", "");
                                    czDetailInfo.brand = jsonObject.optString("brand", "");
                                    czDetailInfo.brand_en = jsonObject.optString("brand_en", "");
                                    czDetailInfo.headimgurl = jsonObject.optString("cz_imgurl", "");
                                    // cz_sys_detail_id is the key unlikeAction later sends to the
                                    // server for removal.
                                    czDetailInfo.cz_sys_detail_id = jsonObject.optString("cz_sys_detail_id");
                                    favTealeafInfos.add(czDetailInfo);
                                }
                                adapter.notifyDataSetChanged();
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.finishLoadMore();
                                mRefreshLayout.finishRefresh();
                            }
                        } catch (JSONException e) {
                            // Notified even on a parse error, so a first page that was cleared
                            // before the error shows the empty view.
                            adapter.notifyDataSetChanged();
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();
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
                        // The error view appears only when nothing has ever been received, so a
                        // failed refresh over existing rows keeps them on screen.
                        if (!dataSuccess)
                            showNetworkErrorView();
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
                        if (!dataSuccess)
                            showNetworkErrorView();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView item click, handed to the private onItemClick(int) that the row body listener
        // also uses.
        LogUtils.e("-----onItemClick------ ");
        onItemClick(position);
    }


    private void onItemClick(final int index) {
        // Records which row was opened so the broadcast receiver knows where to remove or insert
        // when the favourite changes.
        clickIndex = index;
        final CzDetailInfo info = favTealeafInfos.get(index);

        Intent intent = new Intent(mContext, TealeafDetailActivity.class);
        intent.putExtra("FromSelecTeaFragment", false);
        intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
        intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, info.id);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
    }

    int clickIndex;

    private void unfavClick(int index) {
        // Removal goes through the server; the row disappears only when unlikeAction reloads the
        // list.
        CzDetailInfo info = favTealeafInfos.get(index);
        unlikeAction(info);
    }

    /**
     * Fetches one tea's full record ("scantea", step "cyid") by id and, on rcode 1, copies the
     * "teainfo" fields into a TealeafInfo that is passed to TealeafDetailActivity. fav_flag
     * defaults to "0" when absent. Empty replies, other codes, JSON errors and network failures
     * only close the dialog.
     */
    private void getTeaInfo(String id) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> params = new HashMap<>();
        params.put("type", "scantea");
        params.put("step", "cyid");
        params.put("value", id);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        LogUtils.e("Alan", "茶叶扫描信息：" + resp);
                        dismissProgressDialog();
                        if (null == resp || resp.equals("")) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(resp);
                            int rcode = json.optInt("rcode", 0);
                            if (rcode == Integer.valueOf(1)) {
                                JSONObject jo = json.optJSONObject("teainfo");
                                TealeafInfo teaInfo = new TealeafInfo();
                                teaInfo.cz_name = jo.optString("cz_name", "");
                                teaInfo.cz_name_en = jo.optString("cz_name_en", "");
                                teaInfo.cz_sys_detail_id = jo.optString("cz_sys_detail_id", "");
                                teaInfo.cz_sys_id = jo.optString("cz_sys_id", "");
                                teaInfo.cz_code = jo.optString("cz_code", "");
                                teaInfo.cz_pictureurl = jo.optString("cz_pictureurl", "");
                                teaInfo.cz_headimgurl = jo.optString("cz_headimgurl", "");
                                teaInfo.cz_tcl = jo.optString("cz_tcl", "");
                                teaInfo.cz_tcl_en = jo.optString("cz_tcl_en", "");
                                teaInfo.cz_wd = jo.optString("cz_wd", "");
                                teaInfo.cz_buyurl = jo.optString("cz_buyurl", "");
                                teaInfo.cz_type = jo.optString("cz_type", "");
                                teaInfo.cz_type_en = jo.optString("cz_type_en", "");
                                teaInfo.cz_summary = jo.optString("cz_summary", "");
                                teaInfo.cz_summary_en = jo.optString("cz_summary_en", "");
                                teaInfo.cz_company = jo.optString("cz_company", "");
                                teaInfo.cz_qticket = jo.optString("cz_qticket", "");
                                teaInfo.cz_detail = jo.optString("cz_detail", "");
                                teaInfo.cz_detail_en = jo.optString("cz_detail_en", "");
                                teaInfo.cz_report = jo.optString("cz_report", "");
                                teaInfo.cz_report_en = jo.optString("cz_report_en", "");
                                teaInfo.cz_renshu = jo.optString("cz_renshu", "");
                                teaInfo.cz_gongxiao = jo.optString("cz_gongxiao", "");
                                teaInfo.cz_gongxiao_en = jo.optString("cz_gongxiao_en", "");
                                teaInfo.cz_kougan = jo.optString("cz_kougan", "");
                                teaInfo.cz_kougan_en = jo.optString("cz_kougan_en", "");
                                teaInfo.cz_jinji = jo.optString("cz_jinji", "");
                                teaInfo.cz_jinji_en = jo.optString("cz_jinji_en", "");
                                teaInfo.updatetime = jo.optString("updatetime", "");
                                teaInfo.fav_flag = jo.optString("fav_flag", "0");
                                Intent intent = new Intent(mContext, TealeafDetailActivity.class);
                                intent.putExtra("FromSelecTeaFragment", false);
                                intent.putExtra("TealeafInfo", teaInfo);
                                startActivity(intent);
                                mContext.overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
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

    /**
     * Asks the server to drop the favourite by cz_sys_detail_id. On rcode 1 it resets paging as
     * onRefresh does, clears the list and reloads the first page; loadFavTeaInfo's request then
     * dismisses the dialog when it finishes. Any other outcome dismisses the dialog and leaves the
     * list unchanged.
     */
    public void unlikeAction(final CzDetailInfo teaDetailInfo) {
        // Delay 0 shows the dialog at once, unlike the delayed dialog in loadFavTeaInfo.
        showProgressDialog(getString(R.string.loading), 0);

        Map<String, String> params = new HashMap<>();
        params.put("type", "czfav");
        params.put("step", "unset");
        params.put("cz_sys_detail_id", teaDetailInfo.cz_sys_detail_id);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == resp || resp.equals("")) {
                            dismissProgressDialog();
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(resp);
                            if (1 == object.optInt("rcode", 0)) {
                                startIndex = 0;
                                limit = firstLimit;
                                // Turns load-more back on, since the reload starts paging from
                                // scratch.
                                mRefreshLayout.setNoMoreData(false);
                                favTealeafInfos.clear();
                                loadFavTeaInfo(startIndex, limit);
                            } else {
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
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

}
