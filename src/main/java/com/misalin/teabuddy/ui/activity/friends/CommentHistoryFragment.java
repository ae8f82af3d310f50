/*
 * Shows a paged list of a friend's brew records that already carry a comment, and opens the
 * comment detail for a tapped record. Pages come from the server 20 at a time, and the adapter's
 * current item count serves as the offset of the next page. Tapping a record sends a second
 * request by record type. Type "1" shows a BrewCommentDialog, while types "2" and "3" open
 * TeaCommentResultActivity or PaofaCommentResultActivity. A separate request fills paoFaTagList
 * when the fragment starts and retries every second until it succeeds; comment details use that
 * list to turn tag ids into names. All server callbacks touch views and the adapter only through
 * runOnUiThread, after checking isDestroyed.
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
import com.misalin.teabuddy.object.CommentTag;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by FriendsCommentHistoryActivity, whose friendDetail.userid picks whose history is loaded
 * and whose showLoading/showComplete wrap the detail requests. The fragment is both the item click
 * listener and the load-more listener of its own adapter.
 */
public class CommentHistoryFragment extends MyFragment<FriendsCommentHistoryActivity> implements OnItemClickListener, OnLoadMoreListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Page size sent as "count", also used to detect the last page: a reply with fewer rows than
     * this ends paging.
     */
    int limit = 20;
    BrewHistoryAdapter adapter;
    /**
     * Set once in initView; picks Chinese or English names for the extras and decides whether
     * label strings are stripped of padding.
     */
    boolean isChinese;
    private String type = "0"; // 作为 hc_log_type 传给服务器的品饮类型

    /**
     * The type is read each time a page request is built, so it must be set before initData runs
     * for the first page to use it; later pages use whatever value is current then.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void initView() {
        // Everything here runs before initData, so the adapter exists by the time queryHistory
        // reads its data size.
        setStatusBarColor(R.color.white, true);
        isChinese = MyUtils.isChineseLanguage(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new BrewHistoryAdapter(getContext(), R.layout.item_brew_history, isChinese);
        // Records here are known to be commented (comment_status "1" in the query), so the adapter
        // is told not to show a comment status.
        adapter.setShowCommentStatus(false);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The load-more module calls onLoadMore when the list is scrolled to its end, which
        // fetches the next page.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // The history page and the tag list are requested at the same time and neither waits for
        // the other. A record tapped before the tags arrive gets no tag names.
        queryHistory();
        getPaofaTags();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Uses the field adapter rather than the parameter; position indexes its data list
        // directly. Types "2" and "3" share one method that branches on type again; any other
        // type, or null, does nothing.
        BrewHistoryInfo info = this.adapter.getData().get(position);
        if (info.type != null && info.type.equals("2")) {
            // 红绿茶的评论
            getCommentDetail(info);
        } else if (info.type != null && info.type.equals("3")) {
            // 庖法的评论
            getCommentDetail(info);
        } else if (info.type != null && info.type.equals("1")) {
            // 常规品饮的评论
            getCommentDetailNormal(info);
        }
    }

    @Override
    public void onLoadMore() {
        // No guard against overlapping requests here; the load-more module decides when this is
        // called.
        queryHistory();
    }

    /********************* 数据加载等 ************************/
    private void queryHistory() {
        // "start" is the number of rows already shown, so each page continues where the last one
        // ended: with 40 rows loaded, the request asks for start=40, count=20.
        Map<String, String> map = new HashMap();
        map.put("type", "friends_get_drink_log");
        map.put("userid", getAttachActivity().friendDetail.userid);
        map.put("start", adapter.getData().size() + "");
        map.put("count", limit + ""); //要返回的条数
        map.put("logtype", "0");
        map.put("hc_log_type", type);
        map.put("comment_status", "1"); // "1"为已评论

        // In production the configured URL is rewritten from server2.php to server.php; the same
        // choice is repeated in every request of this class.
        String server_url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(server_url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onComplete() {
                // Nothing else happens on completion; all paging state is set in the other
                // callbacks.
                if (isDestroyed) return;

            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    final BrewHistoryJson brewHistoryJson = new Gson().fromJson(response, BrewHistoryJson.class);
                    // Only rcode 1 with a non-null data list changes the adapter. Any other reply,
                    // including an empty body, leaves the load-more state unchanged.
                    if (brewHistoryJson != null && Integer.valueOf(brewHistoryJson.rcode) == 1) {
                        if (brewHistoryJson.data != null) {
                            if (isDestroyed) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends rather than replaces, so the next "start" grows by
                                    // the size of this page.
                                    adapter.addData(brewHistoryJson.data);
                                    // A page of 13 rows is below the limit of 20 and calls
                                    // loadMoreEnd(true), which stops further loading. A full page
                                    // of 20 calls loadMoreComplete, so one more request follows,
                                    // and it may come back short or empty.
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
            }

            @Override
            public void noNetwork() {
                if (isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the load as failed so the load-more footer can ask the user to
                        // retry; the same happens in onFailure.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                if (isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });
            }
        });
    }

    // 常规品饮的评论
    private void getCommentDetailNormal(final BrewHistoryInfo brewHistoryInfo) {
        // The loading indicator is cleared in onComplete below, since this request has no other
        // path that hides it.
        getAttachActivity().showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_common_comment");
        map.put("log_id", brewHistoryInfo.id);

        String server_url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(server_url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onComplete() {
                if (isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // Only a valid response with rcode 1 leads to the dialog; any other reply, or a
                // JSON error, ends with no message.
                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject jSonObject = new JSONObject(response);

                        int rcode = jSonObject.optInt("rcode");
                        if (rcode == 1) {
                            // 成功，
                            JSONObject infoJson = jSonObject.optJSONObject("info"); // 总评信息
                            // Missing fields fall back to optInt's 0 and optString's empty string.
                            int score = infoJson.optInt("score"); // 总分
                            final String comment = infoJson.optString("comment"); // 总评

                            // Each tag in "data" becomes a CommentTag already marked as checked.
                            // Its English name is the same text as its name, so the dialog shows
                            // the server's text in both languages.
                            JSONArray tagsArray = jSonObject.optJSONArray("data");
                            final List<CommentTag> commentTagList = new ArrayList<>();
                            if (tagsArray != null) {
                                for (int i = 0, len = tagsArray.length(); i < len; i++) {
                                    JSONObject item = tagsArray.optJSONObject(i);
                                    CommentTag commentTag = new CommentTag();
                                    commentTag.checked = true;
                                    commentTag.name = item.optString("name");
                                    commentTag.name_en = commentTag.name; // 英文名与中文名相同
                                    commentTagList.add(commentTag);
                                }
                            }

                            // Checked after parsing but before posting, so no dialog is built for
                            // a fragment that was destroyed while the request ran.
                            if (isDestroyed) return;

                            final int finalScore = score;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Built on the UI thread with the host activity as its
                                    // context, using the parsed tags, the overall comment and the
                                    // overall score.
                                    new BrewCommentDialog(getAttachActivity(), brewHistoryInfo, commentTagList,
                                            false, comment, finalScore).show();
                                }
                            });
                        }
                    } catch (JSONException ex) {
                    }
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void getCommentDetail(final BrewHistoryInfo brewHistoryInfo) {
        // This callback has no onComplete, so each of onResponse, noNetwork and onFailure hides
        // the loading indicator itself.
        getAttachActivity().showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_comment");
        map.put("app_version", MyUtils.getAppVersionName(getContext()));
        map.put("log_id", brewHistoryInfo.id); // 品饮记录的id
        String server_url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(server_url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (isDestroyed) return;
                // The indicator is hidden before parsing starts, so it is gone even when the reply
                // is rejected or fails to parse.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
                if (response != null) {
                    try {
                        JSONObject jSonObject = new JSONObject(response);

                        int rcode = jSonObject.optInt("rcode");
                        if (rcode == 1) {
                            // 成功，
                            JSONObject cityInfoJson = jSonObject.optJSONObject("json");
                            int appearance = cityInfoJson.optInt("appearance"); // 外形
                            int soup_color = cityInfoJson.optInt("soup_color"); // 汤色
                            int leaf_bottom = cityInfoJson.optInt("leaf_bottom"); // 叶底
                            int sweet_value = cityInfoJson.optInt("sweet"); // 甜值
                            int sour_value = cityInfoJson.optInt("sour"); // 酸值
                            int bitterness_value = cityInfoJson.optInt("bitterness"); // 苦值
                            int astringency_value = cityInfoJson.optInt("astringency"); // 涩值
                            int sweet_after_taste_value = cityInfoJson.optInt("sweet_after_taste"); // 回甘值
                            int heavy_and_thick_value = cityInfoJson.optInt("heavy_and_thick"); // 醇厚值
                            String score = cityInfoJson.optString("score"); // 总评星级

                            // The order is fixed. The first three entries are appearance, soup
                            // colour and leaf bottom, and the last six line up one to one with the
                            // names below. The paofa branch relies on this order when it removes
                            // the first three.
                            int[] mLabelValueArray = new int[]{appearance, soup_color, leaf_bottom,
                                    sweet_value, sour_value, bitterness_value, astringency_value, sweet_after_taste_value, heavy_and_thick_value
                            };
                            String sweet = getString(R.string.sweet);
                            String sour = getString(R.string.sour);
                            String bitterness = getString(R.string.bitterness);
                            String astringency = getString(R.string.astringency);
                            String sweet_after_taste = getString(R.string.sweet_after_taste);
                            String heavy_and_thick = getString(R.string.heavy_and_thick);
                            // For Chinese only, the label strings are trimmed and their em space
                            // characters (U+2003) removed, so the labels reach the result screen
                            // without padding.
                            if (isChinese) {
                                sweet = sweet.trim().replace("\u2003", "");
                                sour = sour.trim().replace("\u2003", "");
                                bitterness = bitterness.trim().replace("\u2003", "");
                                astringency = astringency.trim().replace("\u2003", "");
                                sweet_after_taste = sweet_after_taste.trim().replace("\u2003", "");
                                heavy_and_thick = heavy_and_thick.trim().replace("\u2003", "");
                            }
                            String[] mLabelNameArray = new String[]{sweet, sour, bitterness, astringency, sweet_after_taste, heavy_and_thick};
                            final List<CommentLabelInfo> mCommentLabelInfoList = new ArrayList<>();
                            for (int i = 0; i < mLabelValueArray.length; i++) {
                                CommentLabelInfo commentLabelInfo = new CommentLabelInfo();
                                // Names come from the six-element array shifted by three. For
                                // example, i = 3 (sweet) takes mLabelNameArray[0]; entries 0 to 2
                                // keep no name.
                                if (i >= 3) {
                                    commentLabelInfo.name = mLabelNameArray[i - 3];
                                }
                                commentLabelInfo.value = mLabelValueArray[i] + "";
                                // Multiplying by 1f forces float division. With a value of 3 and a
                                // MaxScore of 5, progress would be 0.6 rather than the 0 that
                                // integer division gives.
                                commentLabelInfo.progress = ((mLabelValueArray[i]) / (MConfig.MaxScore * 1f));
                                mCommentLabelInfoList.add(commentLabelInfo);
                            }

                            // Unlike the opt calls above, this throws if "data" is missing. The
                            // exception is caught below and nothing opens.
                            JSONArray jsonArray = jSonObject.getJSONArray("data");
                            int count = jsonArray.length();
                            // Type "2" passes all nine labels and the overall score. Type "3"
                            // drops the first three labels and passes no score.
                            if (brewHistoryInfo.type.equals("2")) {
                                final List<TeaCommentInfo> teaCommentInfoList = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    String p_order = item.optString("p_order"); // 第几泡
                                    String taste_ = item.optString("taste"); // 滋味描述
                                    String aroma_ = item.optString("aroma"); // 香气描述
                                    String note = item.optString("note"); // 附加备注
                                    String p_second = item.optString("p_second"); // 冲泡时间
                                    String second_type = item.optString("second_type"); // 时间单位
                                    String p_wd = item.optString("p_wd"); // 冲泡温度
                                    String tag_id = item.optString("tag_id"); // 庖法的id

                                    TeaCommentInfo teaCommentInfo = new TeaCommentInfo();
                                    teaCommentInfo.p_order = p_order;
                                    teaCommentInfo.taste = taste_;
                                    teaCommentInfo.aroma = aroma_;
                                    teaCommentInfo.note = note;
                                    teaCommentInfo.p_second = p_second;
                                    teaCommentInfo.second_type = second_type;
                                    teaCommentInfo.p_wd = p_wd;
                                    teaCommentInfo.paoFaTagId = tag_id; // 庖法的id

                                    // Tag names stay unset when the id is unknown or paoFaTagList
                                    // has not been filled yet.
                                    PaoFaTag paoFaTag = getPaoFaTagById(teaCommentInfo.paoFaTagId);
                                    if (paoFaTag != null) {
                                        teaCommentInfo.tagName = paoFaTag.name;
                                        teaCommentInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    teaCommentInfoList.add(teaCommentInfo);
                                }
                                Intent intent = new Intent(getActivity(), TeaCommentResultActivity.class);
                                // The list is passed through the Serializable overload of
                                // putExtra, so its elements must be serializable when the Intent
                                // is delivered.
                                intent.putExtra("Extra_TeaCommentInfoList", (ArrayList) teaCommentInfoList);
                                // The English or Chinese name is chosen once by isChinese; the
                                // same choice is made for the paofa name below.
                                intent.putExtra("Extra_TeaName", isChinese ? brewHistoryInfo.cz_name : brewHistoryInfo.cz_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", (ArrayList) mCommentLabelInfoList);
                                intent.putExtra("Extra_CommentScore", score);
                                startActivity(intent);
                            } else if (brewHistoryInfo.type.equals("3")) {
                                final List<PaofaCommentInfo> paofaCommentInfoList = new ArrayList<>();
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    String p_order = item.optString("p_order"); // 第几泡
                                    String taste_ = item.optString("taste"); // 滋味描述
                                    String aroma_ = item.optString("aroma"); // 香气描述
                                    String note = item.optString("note"); // 附加备注
                                    String p_second = item.optString("p_second"); // 冲泡时间
                                    String second_type = item.optString("second_type"); // 时间单位
                                    String p_wd = item.optString("p_wd"); // 冲泡温度
                                    String tag_id = item.optString("tag_id"); // 庖法的id

                                    PaofaCommentInfo paofaCommentInfo = new PaofaCommentInfo();
                                    paofaCommentInfo.p_order = p_order;
                                    paofaCommentInfo.taste = taste_;
                                    paofaCommentInfo.aroma = aroma_;
                                    paofaCommentInfo.note = note;
                                    paofaCommentInfo.p_second = p_second;
                                    paofaCommentInfo.second_type = second_type;
                                    paofaCommentInfo.p_wd = p_wd;

                                    // Only the resolved names are stored on the paofa entry; the
                                    // tag id itself is not kept, unlike the tea branch.
                                    PaoFaTag paoFaTag = getPaoFaTagById(tag_id);
                                    if (paoFaTag != null) {
                                        paofaCommentInfo.tagName = paoFaTag.name;
                                        paofaCommentInfo.tagName_en = paoFaTag.name_en;
                                    }
                                    paofaCommentInfoList.add(paofaCommentInfo);
                                }
                                // Each removal shifts the list, which is why index 0 is removed
                                // three times. That leaves the six taste labels, sweet through
                                // heavy_and_thick.
                                mCommentLabelInfoList.remove(0); // 删除外形
                                mCommentLabelInfoList.remove(0); // 删除汤色
                                mCommentLabelInfoList.remove(0); // 删除叶底

                                Intent intent = new Intent(getActivity(), PaofaCommentResultActivity.class);
                                intent.putExtra("Extra_PaofaCommentInfoList", (ArrayList) paofaCommentInfoList);
                                intent.putExtra("Extra_TeaName", isChinese ? brewHistoryInfo.cz_name : brewHistoryInfo.cz_name_en);
                                intent.putExtra("Extra_PaofaName", isChinese ? brewHistoryInfo.pf_name : brewHistoryInfo.pf_name_en);
                                intent.putExtra("Extra_CommentLabelInfoList", (ArrayList) mCommentLabelInfoList);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException ex) {
                    }
                }

            }

            @Override
            public void noNetwork() {
                // No message is shown; only the loading indicator is cleared, and onFailure does
                // the same.
                if (isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                if (isDestroyed) return;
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
     * Linear search by id that returns the first match. It returns null when the id is null, when
     * the list has not been created, or when no tag has that id.
     */
    private PaoFaTag getPaoFaTagById(String id) {
        if (id != null && paoFaTagList != null) {
            for (PaoFaTag paoFaTag : paoFaTagList) {
                if (id.equals(paoFaTag.id)) return paoFaTag;
            }
        }
        return null;
    }

    /**
     * Replaced by a new empty list at the start of each getPaofaTags call and filled only when a
     * good reply arrives. Lookups made before that find nothing.
     */
    List<PaoFaTag> paoFaTagList;

    // 获取全部庖法标签，失败时1秒后重试
    private void getPaofaTags() {
        // Clearing here means a retry starts from an empty list, so a reply that failed partway
        // through parsing leaves no duplicates behind.
        paoFaTagList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_pf_tags");
        map.put("app_version", MyUtils.getAppVersionName(App.getInstance()));
        String server_url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(server_url, map, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {
                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // A missing rcode counts as 0 and triggers a retry. rcode 1 with an empty
                        // or missing data array ends without a retry and leaves the list empty.
                        if (jObject.optInt("rcode", 0) == 1) {
                            JSONArray dataArray = jObject.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0, len = dataArray.length(); i < len; i++) {
                                    JSONObject item = dataArray.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped; all others
                                    // are added in server order, with "sort" stored but not
                                    // applied.
                                    if (item != null) {
                                        String id = item.optString("id"); // 庖法的id
                                        String name = item.optString("name"); // 庖法名称
                                        String name_en = item.optString("name_en"); // 庖法英文名
                                        int can_used_times = item.optInt("can_used_times", 0); // 可用次数
                                        int sort = item.optInt("sort", 0); // 序列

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
                        } else {
                            // Each failure path posts the same one-second retry on recyclerView.
                            // Retries repeat with no cap for as long as replies keep failing.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPaofaTags();
                                }
                            }, 1000L);
                        }
                    } catch (JSONException ex) {
                        // A parse error partway through the items also retries, and the retry
                        // discards whatever was added before the error.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPaofaTags();
                            }
                        }, 1000L);
                    }
                } else {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPaofaTags();
                        }
                    }, 1000L);
                }
            }

            @Override
            public void noNetwork() {
                // With no network the request is simply retried after a second, like every other
                // failure.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPaofaTags();
                    }
                }, 1000L);
            }

            @Override
            public void onFailure(Exception e) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPaofaTags();
                    }
                }, 1000L);
            }
        });
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        // Layout holding the RecyclerView bound to the recyclerView field.
        return R.layout.fragment_comment_history;
    }
}
