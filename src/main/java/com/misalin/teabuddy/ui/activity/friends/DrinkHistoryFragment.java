/*
 * Shows a friend's drink-history records in a paged list and can open a scored comment screen for
 * one record. Each page request sends the current adapter size as "start" and limit as "count", so
 * rows already shown decide the next offset, and a short page ends loading. getCommentDetail turns
 * a "get_comment" reply into nine score labels plus one entry per infusion, then opens the tea or
 * brew-method result screen depending on the record type. Tag names come from paoFaTagList, which
 * getPaofaTags fills and keeps retrying every second until the server answers with rcode 1.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.BrewHistoryInfo;
import com.misalin.teabuddy.object.BrewHistoryJson;
import com.misalin.teabuddy.object.PaoFaTag;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.activity.comment_pf.CommentLabelInfo;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentResultActivity;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentResultActivity;
import com.misalin.teabuddy.ui.adapter.BrewHistoryAdapter;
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

public class DrinkHistoryFragment extends MyFragment<FriendsDrinkHistoryActivity> implements OnItemClickListener, OnLoadMoreListener {

    /**
     * Injected by ButterKnife from the layout. getPaofaTags also uses it as the Handler for its
     * delayed retries.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Holds every loaded row, and its data size is the "start" offset of the next page request.
     */
    BrewHistoryAdapter adapter;
    /**
     * Read once in initView, then used to choose label text and the Chinese or English tea and
     * brew-method names.
     */
    boolean isChinese;
    /**
     * Page size sent as "count", and the threshold for deciding that the last page has arrived.
     */
    int limit = 20;
    /**
     * Sent as "hc_log_type" on every page request, so it must be set before initData for the first
     * page to use it.
     */
    private String type = "0";

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the vertical divided list and wires the adapter for item clicks and load-more paging.
     * It must run before initData because queryHistory reads adapter.
     */
    @Override
    protected void initView() {
        setStatusBarColor(R.color.white, true);
        isChinese = MyUtils.isChineseLanguage(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);


        adapter = new BrewHistoryAdapter(getContext(), R.layout.item_brew_history, isChinese);
        // Rows in this list are shown without their comment-status marker.
        adapter.setShowCommentStatus(false);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The load-more module calls onLoadMore when the user scrolls to the end, and that fetches
        // the next page.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }


    /**
     * Loads the first page; the adapter is empty, so "start" is 0.
     */
    @Override
    protected void initData() {
        queryHistory();
    }

    @Override
    public void onLoadMore() {
        queryHistory();
    }

    /**
     * Requests one page of the friend's drink log and appends it. For example, the first call
     * sends start=0 and count=20. A full 20-row reply keeps paging open, so the next call sends
     * start=20. A 7-row reply marks the list as ended.
     */
    private void queryHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_drink_log");
        // The friend whose log is read comes from the host activity's friendDetail, so the
        // fragment needs that activity attached with friendDetail set.
        map.put("userid", getAttachActivity().friendDetail.userid);
        map.put("start", "" + adapter.getData().size());
        map.put("count", "" + limit);
        // "logtype" and "comment_status" are sent with the fixed value "0"; only "hc_log_type"
        // varies through setType.
        map.put("logtype", "0");
        map.put("hc_log_type", type);
        map.put("comment_status", "0");

        // The same endpoint choice is made in all three request methods. With TEST_Server set, the
        // test URL is used. Otherwise "server2.php" in the configured URL becomes "server.php"; a
        // URL without that text is used unchanged.
        String url = MConfig.server;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    BrewHistoryJson brewHistoryJson = gson.fromJson(response, BrewHistoryJson.class);
                    // Rows are appended only when rcode parses to 1 and data is present. Any other
                    // reply leaves the load-more state as it was.
                    if (brewHistoryJson != null && Integer.valueOf(brewHistoryJson.rcode) == 1 && brewHistoryJson.data != null) {
                        // Skips UI work once the fragment is gone, because the callback can arrive
                        // after destruction.
                        if (isDestroyed) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addData(brewHistoryJson.data);
                                // A page shorter than limit means the server has no more rows, so
                                // load-more is ended. A full page marks this load complete and
                                // lets the next scroll fetch again.
                                if (brewHistoryJson.data.size() < limit) {
                                    adapter.getLoadMoreModule().loadMoreEnd(true);
                                } else {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void noNetwork() {
                if (isDestroyed) {
                    return;
                }
                // A network absence or failure puts the load-more footer into its failed state,
                // where the user can trigger the same page again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                if (isDestroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });

            }

            @Override
            public void onComplete() {
                if (isDestroyed) {
                    return;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_history;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, final int position) {
    }

    /**
     * Shows a loading state, fetches the comment for one brew log by its id, and opens the
     * matching result screen. Tag names in the result depend on paoFaTagList being loaded first;
     * otherwise tags stay unnamed.
     */
    private void getCommentDetail(BrewHistoryInfo brewHistoryInfo) {
        getAttachActivity().showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_comment");
        map.put("app_version", MyUtils.getAppVersionName(getContext()));
        map.put("log_id", brewHistoryInfo.id);
        String url = MConfig.server;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (isDestroyed) {
                    return;
                }
                // The loading indicator is dismissed as soon as any reply arrives, before parsing,
                // so a bad reply still clears it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
                if (response != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        int rCode = responseObj.optInt("rcode");
                        if (rCode == 1) {
                            // The "json" object holds the overall scores: three appearance scores,
                            // six taste scores and a total "score" string.
                            JSONObject jsonObj = responseObj.optJSONObject("json");
                            ArrayList<CommentLabelInfo> tmpCommentLabels = new ArrayList<>();
                            int appearance_score = jsonObj.optInt("appearance");
                            int soup_color_score = jsonObj.optInt("soup_color");
                            int leaf_bottom_score = jsonObj.optInt("leaf_bottom");
                            int sweet_score = jsonObj.optInt("sweet");
                            int sour_score = jsonObj.optInt("sour");
                            int bitterness_score = jsonObj.optInt("bitterness");
                            int astringency_score = jsonObj.optInt("astringency");
                            int sweet_after_taste_score = jsonObj.optInt("sweet_after_taste");
                            int heavy_and_thick_score = jsonObj.optInt("heavy_and_thick");
                            String score = jsonObj.optString("score");
                            // Score order matters. Indices 0 to 2 are appearance, soup colour and
                            // leaf bottom; indices 3 to 8 line up with the six entries of
                            // scoreNames.
                            int scoreValue[] = new int[]{appearance_score, soup_color_score, leaf_bottom_score, sweet_score,
                                    sour_score, bitterness_score, astringency_score, sweet_after_taste_score, heavy_and_thick_score};
                            // Only the six taste scores get names; the three appearance scores are
                            // left unnamed below.
                            String[] scoreNames = new String[]{getString(R.string.sweet),
                                    getString(R.string.sour),
                                    getString(R.string.bitterness),
                                    getString(R.string.astringency),
                                    getString(R.string.sweet_after_taste),
                                    getString(R.string.heavy_and_thick)};
                            if (isChinese) {
                                // strip the em-space padding used to align the Chinese labels
                                scoreNames = new String[6];
                                scoreNames[0] = getString(R.string.sweet).trim().replace("\u2003", "");
                                scoreNames[1] = getString(R.string.sour).trim().replace("\u2003", "");
                                scoreNames[2] = getString(R.string.bitterness).trim().replace("\u2003", "");
                                scoreNames[3] = getString(R.string.astringency).trim().replace("\u2003", "");
                                scoreNames[4] = getString(R.string.sweet_after_taste).trim().replace("\u2003", "");
                                scoreNames[5] = getString(R.string.heavy_and_thick).trim().replace("\u2003", "");
                            }
                            CommentLabelInfo labelInfo;
                            // Builds one label per score, nine in total. For example, i=5
                            // (bitterness) takes scoreNames[2], while i=0 to 2 get a value and
                            // progress but no name.
                            for (int i = 0; i < scoreValue.length; i++) {
                                labelInfo = new CommentLabelInfo();
                                if (i >= 3) {
                                    labelInfo.name = scoreNames[i - 3];
                                }
                                labelInfo.value = scoreValue[i] + "";
                                // Progress is the score as a fraction of MConfig.MaxScore; a score
                                // of 3 gives 3 divided by MaxScore. The float cast avoids integer
                                // division, which would round the fraction down to 0 below the
                                // maximum.
                                labelInfo.progress = (scoreValue[i]) * 1.0f / ((float) MConfig.MaxScore);
                                tmpCommentLabels.add(labelInfo);
                            }
                            // getJSONArray throws if "data" is missing, and the catch below
                            // swallows that, so no screen opens.
                            JSONArray jsonArray = responseObj.getJSONArray("data");
                            int lens = jsonArray.length();
                            // Type "2" opens the tea comment screen with the total score. Type "3"
                            // opens the brew-method screen without it. Any other type parses the
                            // reply but opens nothing.
                            if (brewHistoryInfo.type.equals("2")) {
                                ArrayList<TeaCommentInfo> commentInfoList = new ArrayList<>();
                                for (int i = 0; i < lens; i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    String p_order = jsonObject.optString("p_order");
                                    String tasteScore = jsonObject.optString("taste");
                                    String smellScore = jsonObject.optString("aroma");
                                    String description = jsonObject.optString("note");
                                    String infusionTime = jsonObject.optString("p_second");
                                    String timeUnit = jsonObject.optString("second_type");
                                    String waterTemp = jsonObject.optString("p_wd");
                                    String paofaTagId = jsonObject.optString("tag_id");
                                    //获得泡法标签
                                    TeaCommentInfo teaCommentInfo = new TeaCommentInfo();
                                    teaCommentInfo.p_order = p_order;
                                    teaCommentInfo.taste = tasteScore;
                                    teaCommentInfo.aroma = smellScore;
                                    teaCommentInfo.note = description;
                                    teaCommentInfo.p_second = infusionTime;
                                    teaCommentInfo.second_type = timeUnit;
                                    teaCommentInfo.p_wd = waterTemp;
                                    teaCommentInfo.paoFaTagId = paofaTagId;
                                    // Looks the tag up in the cached list. An unknown id or an
                                    // unloaded list leaves both tag names unset.
                                    PaoFaTag paoFaTag = getPaoFaTagById(teaCommentInfo.paoFaTagId);
                                    if (paoFaTag != null) {
                                        teaCommentInfo.tagName = paoFaTag.name;
                                        teaCommentInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    commentInfoList.add(teaCommentInfo);
                                }
                                // Each extra's key must match what TeaCommentResultActivity reads
                                // back.
                                Intent intent = new Intent(getActivity(), TeaCommentResultActivity.class);
                                intent.putExtra("Extra_TeaCommentInfoList", commentInfoList);
                                intent.putExtra("Extra_TeaName", isChinese ? brewHistoryInfo.cz_name : brewHistoryInfo.cz_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", tmpCommentLabels);
                                intent.putExtra("Extra_CommentScore", score);
                                startActivity(intent);
                            } else if (brewHistoryInfo.type.equals("3")) {
                                ArrayList<PaofaCommentInfo> commentInfoList = new ArrayList<>();
                                for (int i = 0; i < lens; i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    String p_order = jsonObject.optString("p_order");
                                    String tasteScore = jsonObject.optString("taste");
                                    String smellScore = jsonObject.optString("aroma");
                                    String description = jsonObject.optString("note");
                                    String infusionTime = jsonObject.optString("p_second");
                                    String timeUnit = jsonObject.optString("second_type");
                                    String waterTemp = jsonObject.optString("p_wd");
                                    String paofaTagId = jsonObject.optString("tag_id");
                                    //获得泡法标签
                                    PaofaCommentInfo paofaCommentInfo = new PaofaCommentInfo();
                                    paofaCommentInfo.p_order = p_order;
                                    paofaCommentInfo.taste = tasteScore;
                                    paofaCommentInfo.aroma = smellScore;
                                    paofaCommentInfo.note = description;
                                    paofaCommentInfo.p_second = infusionTime;
                                    paofaCommentInfo.second_type = timeUnit;
                                    paofaCommentInfo.p_wd = waterTemp;
                                    // Unlike the tea branch, the raw tag id is not stored on this
                                    // info object; only the looked-up names are.
                                    PaoFaTag paoFaTag = getPaoFaTagById(paofaTagId);
                                    if (paoFaTag != null) {
                                        paofaCommentInfo.tagName = paoFaTag.name;
                                        paofaCommentInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    commentInfoList.add(paofaCommentInfo);
                                }
                                // Three removals at index 0 drop the first three labels, so the
                                // brew-method screen gets only the six named taste labels.
                                tmpCommentLabels.remove(0);
                                tmpCommentLabels.remove(0);
                                tmpCommentLabels.remove(0);
                                Intent intent = new Intent(getActivity(), PaofaCommentResultActivity.class);
                                intent.putExtra("Extra_PaofaCommentInfoList", commentInfoList);
                                intent.putExtra("Extra_TeaName", isChinese ? brewHistoryInfo.cz_name : brewHistoryInfo.cz_name_en);
                                // The brew-method screen also receives the brew-method name,
                                // chosen by language the same way as the tea name.
                                intent.putExtra("Extra_PaofaName", isChinese ? brewHistoryInfo.pf_name : brewHistoryInfo.pf_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", tmpCommentLabels);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void noNetwork() {
                if (isDestroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });

            }

            // On failure the loading state is cleared and nothing else happens; unlike the history
            // list, there is no retry.
            @Override
            public void onFailure(Exception e) {
                if (isDestroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();

                    }
                });

            }
        });
    }


    /**
     * Brew-method tag cache. It is null until getPaofaTags first runs, then replaced with a fresh
     * empty list at the start of each attempt and filled as the reply is parsed.
     */
    List<PaoFaTag> paoFaTagList;

    /**
     * Linear scan that returns the first tag whose id equals tagId. A null id, an unloaded list or
     * no match returns null.
     */
    private PaoFaTag getPaoFaTagById(String tagId) {
        if (tagId != null && paoFaTagList != null) {
            for (PaoFaTag paoFaTag : paoFaTagList) {
                if (tagId.equals(paoFaTag.id)) {
                    return paoFaTag;
                }
            }
        }
        return null;
    }

    /**
     * Downloads all brew-method tags into paoFaTagList. An empty or unparsable reply, an rcode
     * other than 1, no network and a failure all schedule another attempt one second later, with
     * no cap on attempts. A reply with rcode 1 stops retrying even when "data" is absent or empty.
     */
    private void getPaofaTags() {
        paoFaTagList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_pf_tags");
        // The version comes from the application instance rather than the fragment's context.
        map.put("app_version", MyUtils.getAppVersionName(App.getInstance()));
        String url = MConfig.server;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        int rcode = responseObject.optInt("rcode", 0);
                        // Integer.valueOf(1) is unboxed for the comparison, so this is a plain
                        // check that rcode equals 1; a missing rcode reads as 0 and leads to a
                        // retry.
                        if (rcode == Integer.valueOf(1)) {
                            JSONArray dataArray = responseObject.optJSONArray("data");
                            if (dataArray != null) {
                                if (dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject = dataArray.optJSONObject(i);
                                        if (jsonObject != null) {
                                            String id = jsonObject.optString("id");
                                            String name = jsonObject.optString("name");
                                            String name_en = jsonObject.optString("name_en");
                                            // A missing count or sort order defaults to 0.
                                            int can_used_times = jsonObject.optInt("can_used_times", 0);
                                            int sort = jsonObject.optInt("sort", 0);
                                            PaoFaTag paoFaTag = new PaoFaTag();
                                            paoFaTag.id = id;
                                            paoFaTag.setCan_used_times(can_used_times);
                                            paoFaTag.name = name;
                                            paoFaTag.name_en = name_en;
                                            paoFaTag.sort = sort;
                                            paoFaTagList.add(paoFaTag);
                                        }

                                    }
                                }
                            }
                        } else {
                            // Retries are posted through the list view, so they run on the main
                            // thread even though the callback may not.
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
                } else {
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
}
