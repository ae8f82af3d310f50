/*
 * Shows the user's brewing history as a paged list and lets them rate entries or view stored
 * ratings. afterInitView requests the first page of 20 records and, at the same time, the
 * brewing-tag list. Each pull-up asks for 10 more rows from an offset equal to the rows already
 * shown, and stops once a page comes back short. Tapping the comment button on a type "1" entry
 * fetches comment tags, opens BrewCommentDialog and posts the score, text and chosen tag ids.
 * Tapping a type "2" or "3" entry fetches its stored comment, builds label and per-brew lists, and
 * opens the matching result screen, naming brewing tags from the cached tag list.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenix.okble.common.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.object.BrewHistoryInfo;
import com.misalin.teabuddy.object.BrewHistoryJson;
import com.misalin.teabuddy.object.CommentTag;
import com.misalin.teabuddy.object.CommentTagJson;
import com.misalin.teabuddy.object.PaoFaTag;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.activity.comment_pf.CommentLabelInfo;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentResultActivity;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentResultActivity;
import com.misalin.teabuddy.ui.adapter.BrewHistoryAdapter;
import com.misalin.teabuddy.ui.customViews.BrewCommentDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment implements OnItemChildClickListener, OnItemClickListener {
    RecyclerView recyclerView;
    BrewHistoryAdapter adapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Set by showCommentDialog and used by postComment's success handler to call setSuccess, so it
     * always refers to the most recently opened dialog.
     */
    BrewCommentDialog commentDialog;
    /**
     * First page size. After the first load-more the page size drops to otherLimit and stays there
     * until onRefresh or onDestroyView resets it.
     */
    private final int firstLimit = 20;
    private final int otherLimit = 10;
    /**
     * Offset sent as start: 0 for the first page, then the adapter's current row count. For
     * example, a page of 20 followed by one of 10 asks for start 20 and then start 30.
     */
    int startIndex;
    /**
     * Row count of the last page that came back with rcode 1; onLoadMore compares it with limit to
     * decide whether more rows may exist.
     */
    int lastLoadCount;
    int limit;
    /**
     * Sent as hc_log_type in every history query. It defaults to "0" and only affects the first
     * page if setType is called before afterInitView issues that query.
     */
    private String type;
    boolean isChinese;

    public void setType(String type) {
        this.type = type;
    }


    public HistoryFragment(){
        startIndex = 0;
        lastLoadCount = 0;
        limit = firstLimit;
        type = "0";
    }

    @Override
    public int setContentLayout() {
        return R.layout.fragment_history;
    }

    @Override
    public void beforeInitView() {
    }

    @Override
    public void initView() {
        // Read once here. It picks Chinese or English names in the adapter and on the result
        // screens, and decides whether the detail label names are stripped of em spaces.
        isChinese = MyUtils.isChineseLanguage(mContext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        adapter = new BrewHistoryAdapter(mContext, R.layout.item_brew_history, isChinese);
        // Only taps on btn_comment reach onItemChildClick; a tap elsewhere on a row goes to
        // onItemClick.
        adapter.addChildClickViewIds(R.id.btn_comment);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        // 设置空列表
        View emptyView = getLayoutInflater().inflate(R.layout.layout_emptyview_common, null);
        ImageView iv_empty = emptyView.findViewById(R.id.image_empty);
        TextView tv_content = emptyView.findViewById(R.id.tv_content);
        tv_content.setText(R.string.brew_history_empty_tip);
        // The adapter shows this view while its data list is empty, both before the first page
        // arrives and when the server returns no records.
        adapter.setEmptyView(emptyView);

        // 下拉上拉控件
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is off, so the onRefresh handler below is not reached through the
        // pull-down gesture while this stays false; the list grows only through pull-up.
        mRefreshLayout.setEnableRefresh(false);
        ClassicsHeader header = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        header.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("alan", "----- onLoadMore-----");
                // A page smaller than the requested size means the server has no more rows.
                // Example: the first request asks for 20 and gets 20, so load more asks for 10
                // from start 20. If that returns 7, the next pull sees 7 < 10 and shows the
                // no-more-data footer without sending another request.
                if (lastLoadCount < limit) {//加载完成
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // 20 第一页，每次10条
                    if (limit == firstLimit) {
                        limit = otherLimit;
                    }
                    // The offset is taken from what the adapter holds rather than added up, so it
                    // matches the rows actually appended.
                    startIndex = adapter.getData().size();
                    LogUtils.e("Alan", " setRefreshing");
                    queryHistory();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets paging to offset 0 with the first page size of 20 and clears the
                // no-more-data state; queryHistory appends whatever comes back through addData.
                startIndex = 0;//重头开始刷新
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                queryHistory();

            }
        });
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);//设置 是否在列表不满一页时候开启上拉加载功能
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);//当加载完成是Footer跟随Content（状态修正）
    }

    @Override
    public void afterInitView() {
        // The history query and the tag request run independently. The tag list may still be empty
        // when the first rows appear, which only affects the tag names in getCommentDetail.
        queryHistory();
        getPaofaTags();
    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only type "1" entries can be rated from the list; the button does nothing for other
        // types or a null type.
        if (view.getId() == R.id.btn_comment) {
            BrewHistoryInfo info = this.adapter.getItem(position);
            if (info.type != null && info.type.equals("1")) {
                queryCommentTag(info);
            }
        }
    }

    /**
     * The same CommentTag objects passed to the dialog are read back when the user completes it,
     * so a tag counts only if its checked flag is set at that moment. For example, tags "3" and
     * "7" checked give tagIds ["3","7"].
     */
    private void showCommentDialog(BrewHistoryInfo info, List<CommentTag> commentTags) {
        commentDialog = new BrewCommentDialog(mContext, info, commentTags);
        commentDialog.show();
        commentDialog.setOnCommentListener(new BrewCommentDialog.OnCommentListener() {
            @Override
            public void onComplete(int score, String content) {
                List<String> tagIds = new ArrayList<>();
                for (CommentTag tag : commentTags) {
                    if (tag.checked) {
                        tagIds.add(tag.tag_id);
                    }
                }
                postComment(info, score, content, tagIds);
            }
        });
    }

    /**
     * Retry action of the network error view. It hides that view, shows a loading dialog and
     * reruns queryHistory after 300 ms with the current startIndex and limit, so a failed later
     * page is retried at the same offset.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryHistory();
            }
        }, 300);
    }

    /**
     * 冲泡历史
     */
    private void queryHistory() {
        // Requests one page of history: count rows from offset start, filtered by hc_log_type
        // taken from the type field.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "getdrinklog");
        paramsMap.put("start", "" + startIndex);
        paramsMap.put("count", "" + limit);
        paramsMap.put("logtype", "0");
        paramsMap.put("hc_log_type", type);
        paramsMap.put("app_version", MyUtils.getAppVersionName(mContext));
        // Uses the test server when MConfig.TEST_Server is set; otherwise it uses the main server
        // URL with "server2.php" swapped for "server.php". Every request in this class picks its
        // URL this way.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            // Records that some response body has arrived, so later network
                            // failures keep the list in place instead of showing the error view.
                            dataSuccess = true;
                            Gson gson = new Gson();
                            BrewHistoryJson brewHistoryJson = gson.fromJson(resp, BrewHistoryJson.class);
                            if (brewHistoryJson != null) {
                                int code = Integer.valueOf(brewHistoryJson.rcode);
                                // Only rcode 1 sets lastLoadCount and appends rows. Any other code
                                // leaves both the list and lastLoadCount unchanged, so the next
                                // pull-up compares against the previous page's count.
                                if (code == 1) {
                                    lastLoadCount = brewHistoryJson.data.size();
                                    adapter.addData(brewHistoryJson.data);
                                }
                            }
                        }
                        // Both finish calls run after every response, whether it succeeded or not,
                        // so the footer and header spinners stop in each case.
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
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
                        // The error view appears only if no response body has ever arrived; once
                        // any page has loaded, failures just stop the spinners.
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

    /**
     * 获取评论标签
     */
    private void queryCommentTag(BrewHistoryInfo info) {
        // Loads the tags that can be attached to a comment on this record and then opens the
        // comment dialog with them. The dialog opens only when the body is non-empty and its rcode
        // is 1; no network or a failure only dismisses the progress dialog.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "getCommentTag");
        paramsMap.put("hc_id", info.id);
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            Gson gson = new Gson();
                            CommentTagJson json = gson.fromJson(resp, CommentTagJson.class);
                            int code = Integer.valueOf(json.rcode);
                            if (code == 1) {
                                showCommentDialog(info, json.data);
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
     * 提交评论
     */
    private void postComment(BrewHistoryInfo info, int score, String content, List<String> tagIds) {
        // Sends a rating for one history record. type and logid go in the URL query, while score,
        // labels and message go in the POST body.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("score", "" + score);
        JSONArray jsonArray = new JSONArray();
        for (String str : tagIds) {
            jsonArray.put(str);
        }
        // Tag ids are sent as one JSON array string, for example ["3","7"], or [] when no tag is
        // checked.
        paramsMap.put("labels", jsonArray.toString());
        // Content that MyUtils.isValidString rejects is sent as an empty message.
        paramsMap.put("message", (!MyUtils.isValidString(content)) ? "" : content);
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        String urlStr = url + "?type=evaluation&logid=" + info.id;
        MyHttpUtil.doPost(urlStr, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                int results = jsonObject.optInt("rcode", 0);
                                if (results == Integer.valueOf(1)) {
                                    // On rcode 1 the record is marked as commented in memory and
                                    // the list is redrawn, so the row shows the new status without
                                    // reloading history; the dialog is then told the post
                                    // succeeded. A body that is not JSON is dropped without
                                    // changing the item.
                                    info.comment_status = "1";
                                    adapter.notifyDataSetChanged();
                                    commentDialog.setSuccess();
                                }
                            } catch (JSONException e) {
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
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Types "2" and "3" both open a stored comment, and getCommentDetail uses the same type
        // value to choose between the tea screen and the brewing-method screen. Tapping a row of
        // any other type does nothing.
        BrewHistoryInfo info = this.adapter.getData().get(position);
        if (info.type != null && info.type.equals("2")) {
            getCommentDetail(info);
        } else if (info.type != null && info.type.equals("3")) {
            getCommentDetail(info);
        }
    }

    /**
     * 获取评论详情
     */
    private void getCommentDetail(BrewHistoryInfo info) {
        // Fetches the saved evaluation for this record, turns it into label bars and per-brew
        // rows, and starts the result screen that matches the record's type.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "get_comment");
        paramsMap.put("app_version", MyUtils.getAppVersionName(mContext));
        paramsMap.put("log_id", info.id);
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                // Only the dismiss is posted to the UI thread here; the parsing and startActivity
                // below run directly in this callback.
                if (resp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        int rcode = jsonObject.optInt("rcode");
                        if (rcode == 1) {//成功
                            JSONObject obj = jsonObject.optJSONObject("json");
                            int appearance = obj.optInt("appearance");
                            int soup_color = obj.optInt("soup_color");
                            int leaf_bottom = obj.optInt("leaf_bottom");
                            int sweet = obj.optInt("sweet");
                            int sour = obj.optInt("sour");
                            int bitterness = obj.optInt("bitterness");
                            int astringency = obj.optInt("astringency");
                            int sweet_after_taste = obj.optInt("sweet_after_taste");
                            int heavy_and_thick = obj.optInt("heavy_and_thick");

                            String score = obj.optString("score");

                            // Nine scores in a fixed order: appearance, soup_color and leaf_bottom
                            // first, then the six taste values, which are matched to des below by
                            // index i - 3.
                            int[] array = {appearance, soup_color, leaf_bottom, sweet, sour, bitterness, astringency, sweet_after_taste, heavy_and_thick};
                            String[] des = null;
                            String tmp_sweet = getString(R.string.sweet);
                            String tmp_sour = getString(R.string.sour);
                            String tmp_bitterness = getString(R.string.bitterness);
                            String tmp_astringency = getString(R.string.astringency);
                            String tmp_sweet_after_taste = getString(R.string.sweet_after_taste);
                            String tmp_heavy_and_thick = getString(R.string.heavy_and_thick);
                            // For Chinese, surrounding whitespace and every U+2003 em space are
                            // removed from the six taste names before they are used as label
                            // names.
                            if (isChinese) {
                                tmp_sweet = tmp_sweet.trim().replace("\u2003", "");
                                tmp_sour = tmp_sour.trim().replace("\u2003", "");
                                tmp_bitterness = tmp_bitterness.trim().replace("\u2003", "");
                                tmp_astringency = tmp_astringency.trim().replace("\u2003", "");
                                tmp_sweet_after_taste = tmp_sweet_after_taste.trim().replace("\u2003", "");
                                tmp_heavy_and_thick = tmp_heavy_and_thick.trim().replace("\u2003", "");
                            }
                            des = new String[]{tmp_sweet, tmp_sour, tmp_bitterness, tmp_astringency, tmp_sweet_after_taste, tmp_heavy_and_thick};
                            List<CommentLabelInfo> commentLabelInfos = new ArrayList<>();
                            for (int i = 0; i < array.length; i++) {
                                CommentLabelInfo labelInfo = new CommentLabelInfo();
                                // Indices 0 to 2 get no name. Index 3 (sweet) takes des[0], and
                                // index 8 (heavy_and_thick) takes des[5].
                                if (i >= 3) {
                                    labelInfo.name = des[i - 3];
                                }
                                labelInfo.value = array[i] + "";
                                // progress is the score as a fraction of MConfig.MaxScore: a score
                                // equal to MaxScore gives 1.0, and half of it gives 0.5.
                                labelInfo.progress = array[i] / (MConfig.MaxScore * 1.0f);
                                commentLabelInfos.add(labelInfo);
                            }

                            // getJSONArray throws if "data" is missing or is not an array; that
                            // lands in the catch below, and no screen opens.
                            JSONArray array2 = jsonObject.getJSONArray("data");
                            int count = array2.length();
                            // Type "2" goes to the tea result screen with all nine labels and the
                            // overall score string.
                            if (info.type.equals("2")) {//茶
                                List<TeaCommentInfo> teaCommentInfoList = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    JSONObject teaObject = array2.optJSONObject(i);
                                    String p_order = teaObject.optString("p_order");
                                    String taste = teaObject.optString("taste");
                                    String aroma = teaObject.optString("aroma");
                                    String note = teaObject.optString("note");
                                    String p_second = teaObject.optString("p_second");
                                    String second_type = teaObject.optString("second_type");
                                    String p_wd = teaObject.optString("p_wd");
                                    String tag_id = teaObject.optString("tag_id");

                                    TeaCommentInfo teaCommentInfo = new TeaCommentInfo();
                                    teaCommentInfo.p_order = p_order;
                                    teaCommentInfo.taste = taste;
                                    teaCommentInfo.aroma = aroma;
                                    teaCommentInfo.note = note;
                                    teaCommentInfo.p_second = p_second;
                                    teaCommentInfo.second_type = second_type;
                                    teaCommentInfo.p_wd = p_wd;
                                    teaCommentInfo.paoFaTagId = tag_id;
                                    // The tag names are filled only if getPaofaTags has already
                                    // loaded a tag with this id; otherwise tagName and tagName_en
                                    // stay unset.
                                    PaoFaTag paoFaTag = getPaoFaTagById(teaCommentInfo.paoFaTagId);
                                    if (paoFaTag != null) {
                                        teaCommentInfo.tagName = paoFaTag.name;
                                        teaCommentInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    teaCommentInfoList.add(teaCommentInfo);
                                }
                                Intent intent = new Intent(mContext, TeaCommentResultActivity.class);
                                intent.putExtra("Extra_TeaCommentInfoList", (Serializable) teaCommentInfoList);
                                intent.putExtra("Extra_TeaName", isChinese ? info.cz_name : info.cz_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", (Serializable) commentLabelInfos);
                                intent.putExtra("Extra_CommentScore", score);
                                startActivity(intent);
                            } else if (info.type.equals("3")) {//泡法
                                // Reads the same per-brew fields as the tea branch, but the tag id
                                // itself is not stored on PaofaCommentInfo, only the names it
                                // resolves to.
                                List<PaofaCommentInfo> paofaCommentInfos = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    JSONObject paofaObject = array2.optJSONObject(i);
                                    String p_order = paofaObject.optString("p_order");
                                    String taste = paofaObject.optString("taste");
                                    String aroma = paofaObject.optString("aroma");
                                    String note = paofaObject.optString("note");
                                    String p_second = paofaObject.optString("p_second");
                                    String second_type = paofaObject.optString("second_type");
                                    String p_wd = paofaObject.optString("p_wd");
                                    String tag_id = paofaObject.optString("tag_id");

                                    PaofaCommentInfo cmtInfo = new PaofaCommentInfo();
                                    cmtInfo.p_order = p_order;
                                    cmtInfo.taste = taste;
                                    cmtInfo.aroma = aroma;
                                    cmtInfo.note = note;
                                    cmtInfo.p_second = p_second;
                                    cmtInfo.second_type = second_type;
                                    cmtInfo.p_wd = p_wd;
                                    PaoFaTag paoFaTag = getPaoFaTagById(tag_id);
                                    if (paoFaTag != null) {
                                        cmtInfo.tagName = paoFaTag.name;
                                        cmtInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    paofaCommentInfos.add(cmtInfo);
                                }
                                // Removes appearance, soup_color and leaf_bottom, the three
                                // unnamed entries, so the brewing-method screen receives only the
                                // six named taste labels.
                                commentLabelInfos.remove(0);
                                commentLabelInfos.remove(0);
                                commentLabelInfos.remove(0);

                                // No score extra is sent to this screen. The tea name and the
                                // brewing-method name are chosen by language.
                                Intent intent = new Intent(mContext, PaofaCommentResultActivity.class);
                                intent.putExtra("Extra_PaofaCommentInfoList", (Serializable) paofaCommentInfos);
                                intent.putExtra("Extra_TeaName", isChinese ? info.cz_name : info.cz_name_en);
                                intent.putExtra("Extra_PaofaName", isChinese ? info.pf_name : info.pf_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", (Serializable) commentLabelInfos);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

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
     * Searches the cached tags in order by id. It returns null for a null id, before the list
     * exists, or when no tag matches; if ids repeat, the first match wins.
     */
    private PaoFaTag getPaoFaTagById(String id) {
        if (id != null && paoFaTagList != null) {
            for (PaoFaTag tag : paoFaTagList) {
                if (id.equals(tag.id)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /*
     * 冲泡标签
     */
    List<PaoFaTag> paoFaTagList;

    /**
     * Fetches the brewing-tag catalogue into paoFaTagList. An empty body, an rcode other than 1,
     * unparsable JSON, no network and a failure each schedule another call 1000 ms later.
     */
    private void getPaofaTags() {
        // 标签
        paoFaTagList = new ArrayList<>();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "get_pf_tags");
        paramsMap.put("app_version", MyUtils.getAppVersionName(App.getInstance()));
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (!MyUtils.isValidString(resp)) {
                    // The retry is posted on recyclerView, so the next call is made from the main
                    // thread after the delay.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPaofaTags();
                        }
                    }, 1000);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    int code = jsonObject.optInt("rcode", 0);
                    if (code == Integer.valueOf(1)) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        // An rcode of 1 with missing or empty data leaves the list empty and
                        // schedules no retry.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.optJSONObject(i);
                                if (obj != null) {
                                    String id = obj.optString("id");
                                    String name = obj.optString("name");
                                    String name_en = obj.optString("name_en");
                                    // can_used_times and sort default to 0 when absent; optString
                                    // gives an empty string for a missing id or name.
                                    int canuse = obj.optInt("can_used_times", 0);
                                    int sort = obj.optInt("sort", 0);
                                    PaoFaTag paoFaTag = new PaoFaTag();
                                    paoFaTag.id = id;
                                    paoFaTag.setCan_used_times(canuse);
                                    paoFaTag.name = name;
                                    paoFaTag.name_en = name_en;
                                    paoFaTag.sort = sort;
                                    paoFaTagList.add(paoFaTag);
                                }
                            }
                        }
                    } else {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPaofaTags();
                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPaofaTags();
                        }
                    }, 1000);
                }
            }

            @Override
            public void noNetwork() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPaofaTags();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Exception e) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPaofaTags();
                    }
                }, 1000);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets paging so a recreated view starts again from offset 0 with the first page size of
        // 20.
        startIndex = 0;
        limit = firstLimit;
    }
}
