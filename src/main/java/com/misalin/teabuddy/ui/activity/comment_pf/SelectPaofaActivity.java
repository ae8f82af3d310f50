/*
 * Lets the user search tea entries on the server and pick one of the paofa entries listed under
 * them, returning its pf_id to the calling activity. Results page into an expandable list where
 * each group is a SearchTeaInfo and each child a SearchTeaPaofa. startIndex, limit, lastLoadCount
 * and teaInfoObjList hold the paging state. Typing, the clear button, load-more, refresh, the
 * first load and the network-retry button all end in loadData. Only the response to the most
 * recent request is applied, so quick edits can't mix stale pages into the list.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;
import com.misalin.teabuddy.ui.adapter.SelectPaofaAdapter;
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

public class SelectPaofaActivity extends BaseAPPActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private SelectPaofaAdapter adapter;
    private boolean isChinese;
    EditText edit_search;
    RelativeLayout layout_clear;
    private ExpandableListView expandableListView;
    private List<SearchTeaInfo> teaInfoObjList;
    private RefreshLayout mRefreshLayout;
    /**
     * The first page asks for 20 entries and later pages for 10. lastLoadCount holds the server's
     * "returncount" for the last applied page and decides whether another page exists.
     */
    private final int firstLimit = 20;
    private final int otherLimit = 10;
    int startIndex = 0, lastLoadCount = 0, limit = firstLimit;
    // Counts sent requests so that only the latest response is applied.
    private int requestSeq = 0;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_select_paofa);
    }

    @Override
    public void beforeInitView() {
        // Decides the "language" request parameter and is handed to the adapter, so it must be set
        // before initView builds the adapter.
        isChinese = MyUtils.isChineseLanguage(mContext);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.paofa_comment);
        edit_search = findViewById(R.id.edit_search);
        // Rejects any insertion that contains a character other than a letter or digit; see
        // inputfilter.
        edit_search.setFilters(new InputFilter[]{inputfilter});
        edit_search.addTextChangedListener(textWatcher);

        layout_clear = findViewById(R.id.layout_clear);
        // Stays hidden until the search field holds text; afterTextChanged toggles it.
        layout_clear.setVisibility(View.INVISIBLE);
        layout_clear.setOnClickListener(this);

        ImageView iv = findViewById(R.id.image_clear);
        iv.setImageResource(R.drawable.select_edit_clear_paofa);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        TextView title = findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.select_paofa_title));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        findViewById(R.id.right_title_line).setOnClickListener(this);

        expandableListView = findViewById(R.id.listview);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        // Must come after expandableListView is found, because initdata attaches the adapter to
        // it.
        initdata();
    }

    @Override
    public void afterInitView() {
        updateNetworkViewWhiteStyle();
        // First load, with an empty keyword, so every group arrives collapsed.
        getDataFromServer();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.layout_clear:
                clearSearching();
                break;
            case R.id.left_title_line:
                finish();
                break;
            default:
                break;
        }
    }

    void initdata() {
        teaInfoObjList = new ArrayList<SearchTeaInfo>();
        adapter = new SelectPaofaAdapter(mContext, isChinese);
        expandableListView.setAdapter(adapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down refresh is switched off, leaving the load-more footer as the user's paging
        // control.
        mRefreshLayout.setEnableRefresh(false);
        ClassicsHeader header = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        header.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("alan", "----- onLoadMore-----");
                // A short page means the server has nothing left. For example, a first page of 7
                // entries with limit 20 marks the footer as finished without sending a request.
                if (lastLoadCount < limit) {
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // After a full first page (20 of 20), limit drops to 10 and the next start is
                    // the current group count, 20. Offsets therefore count tea groups, not paofa
                    // children.
                    if (limit == firstLimit) {
                        limit = otherLimit;
                    }
                    startIndex = teaInfoObjList.size();
                    LogUtils.e("Alan", " setRefreshing");
                    getDataFromServer();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarts paging from the top with the larger first-page size and re-enables the
                // load-more footer.
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                getDataFromServer();
            }
        });
        // Keeps the footer visible under the list once loading has finished.
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
    }

    public void getDataFromServer() {
        // Shows the progress dialog before loading; getTeaListInfo does both.
        getTeaListInfo();
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        // Waits 300 ms before reloading, then calls loadData directly because the dialog is
        // already showing.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 300);
    }

    @Override
    public boolean onChildClick(ExpandableListView exlistview, View view, int groupPosition, int childPosition, long id) {
        // Sends the chosen entry's pf_id back under PaofaCommentActivityStepOne's extra key with
        // RESULT_OK, then closes.
        SearchTeaPaofa paofa = teaInfoObjList.get(groupPosition).children.get(childPosition);
        Intent intent = new Intent();
        intent.putExtra(PaofaCommentActivityStepOne.Extra_PaofaId, paofa.pf_id);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView exlistview, View view, int groupPosition, long id) {
        // Returning false lets the list toggle the group, and returning true swallows the click. A
        // group whose children is null therefore never expands, while the others toggle normally.
        if (teaInfoObjList.get(groupPosition).zktype == 1 && teaInfoObjList.get(groupPosition).children.size() > 0) {
            return false;
        }
        if (teaInfoObjList.get(groupPosition).children == null) {
            return true;
        }
        return false;
    }

    public void getTeaListInfo() {
        // MConfig.DIALOG_DELAT_VISABLE_DURATION is passed as the dialog's second argument;
        // reloadClick passes 0 instead.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        loadData();
    }

    private void loadData() {
        String keyword = edit_search.getText().toString();
        LogUtils.e("keyword:[" + keyword + "]");
        // A search from offset 0 always asks for a full first page, even after load-more has
        // lowered limit to 10.
        if (startIndex == 0) {
            limit = firstLimit;
        }
        // The sequence number and start offset are captured at send time. The callback compares
        // seq with requestSeq and uses reqStart, because startIndex may change before the response
        // arrives.
        final int seq = ++requestSeq;
        final int reqStart = startIndex;
        Map<String, String> map = new HashMap<>();
        map.put("type", "getfuzzytea2");
        // "1" requests Chinese text, "2" the other language.
        map.put("language", isChinese ? "1" : "2");
        map.put("start", startIndex + "");
        map.put("count", limit + "");

        map.put("keyword", keyword);

        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale response is dropped entirely, leaving the dialog, spinners and
                        // list to the newer request's callback.
                        if (seq != requestSeq) {
                            return;
                        }
                        dismissProgressDialog();
                        // An empty or null body stops both spinners but leaves the list and
                        // dataSuccess unchanged.
                        if (resp == null || resp.equals("")) {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                            return;
                        }
                        // Once any non-empty body arrives, later network failures keep the current
                        // list instead of showing the error view.
                        dataSuccess = true;
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            int rcode = jsonObject.optInt("rcode", 0);
                            // When rcode is not 1 the list stays as it was; the finally block
                            // still stops the spinners.
                            if (rcode == Integer.valueOf(1)) {
                                // A page from offset 0 replaces earlier results rather than
                                // appending to them.
                                if (reqStart == 0) {
                                    teaInfoObjList.clear();
                                }
                                // getInt throws when "returncount" is missing, so such a response
                                // lands in the catch block with the list untouched after the clear
                                // above.
                                lastLoadCount = jsonObject.getInt("returncount");
                                JSONArray teainfos = jsonObject.getJSONArray("teainfo");
                                List<SearchTeaInfo> tl = new ArrayList<>();
                                // superSearch is true only for an empty keyword; it forces every
                                // group's zktype to 0 below.
                                boolean superSearch = true;
                                if (keyword != null && !keyword.equals("")) {
                                    superSearch = false;
                                }

                                for (int i = 0; i < teainfos.length(); i++) {
                                    JSONObject subObj = teainfos.getJSONObject(i);
                                    SearchTeaInfo obj = new SearchTeaInfo();
                                    obj.cz_id = subObj.optString("cz_id", "");
                                    obj.cz_type = subObj.optString("cz_type", "");
                                    obj.cz_type_en = subObj.optString("cz_type_en", "");
                                    obj.cz_headimgurl = subObj.optString("cz_headimgurl", "");
                                    obj.cz_name = subObj.optString("cz_name", "");
                                    obj.cz_name_en = subObj.optString("cz_name_en", "");
                                    obj.cz_company = subObj.optString("cz_company", "");
                                    obj.cz_company_en = subObj.optString("cz_company_en", "");
                                    obj.zktype = subObj.optInt("zktype", 0);
                                    // Without a keyword every group starts collapsed
                                    if (superSearch) {
                                        obj.zktype = 0;
                                    }

                                    JSONArray children = subObj.optJSONArray("children");
                                    // children stays null when the array is absent or empty, which
                                    // is the case onGroupClick refuses to expand.
                                    if (children != null && children.length() > 0) {
                                        obj.children = new ArrayList<>();
                                        for (int j = 0; j < children.length(); j++) {
                                            JSONObject childObj = children.getJSONObject(j);
                                            SearchTeaPaofa childPf = new SearchTeaPaofa();
                                            childPf.pf_headimgurl = childObj.optString("pf_headimgurl", "");
                                            childPf.pf_name = childObj.optString("pf_name", "");
                                            childPf.pf_name_en = childObj.optString("pf_name_en", "");
                                            childPf.pf_id = childObj.optString("pf_id", "");
                                            childPf.pf_type = childObj.optString("pf_type", "");
                                            childPf.used_count = childObj.optString("used_count", "");
                                            obj.children.add(childPf);
                                        }
                                    }
                                    tl.add(obj);

                                }
                                // An empty page appends nothing, so load-more with no new rows
                                // leaves the list as it was.
                                if (tl.size() > 0) {
                                    if (reqStart == 0) {
                                        teaInfoObjList.clear();
                                        teaInfoObjList.addAll(tl);
                                    } else {
                                        teaInfoObjList.addAll(tl);
                                    }
                                }

                                // The expansion state is reapplied to every group after each page,
                                // so the server's zktype of 1 opens a group and anything else
                                // closes it. When nothing is loaded at all, the list is hidden.
                                if (teaInfoObjList.size() > 0) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                    adapter.setTeaInfoObjList(teaInfoObjList);
                                    for (int i = 0; i < teaInfoObjList.size(); i++) {
                                        if (teaInfoObjList.get(i).zktype == 1) {
                                            expandableListView.expandGroup(i);
                                        } else {
                                            expandableListView.collapseGroup(i);
                                        }
                                    }
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                } else {
                                    expandableListView.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors only refresh the adapter with whatever teaInfoObjList
                            // already holds.
                            adapter.notifyDataSetChanged();
                        } finally {
                            // Runs in every outcome, including rcode other than 1 and parse
                            // errors, so the header and footer never stay spinning.
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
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
                        // The error view appears only if no response body has ever arrived;
                        // otherwise the loaded list stays on screen.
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

    private InputFilter inputfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // If any character in the inserted range is not a letter or digit, the whole insertion
            // is replaced with nothing; null keeps it unchanged. Pasting "ab c" inserts nothing,
            // while CJK characters count as letters and pass.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Hides the soft keyboard using the search field's window token.
     */
    private void hideInput() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogUtils.e("Alan", " afterTextChanged:" + editable.toString());
            // Shows the clear button only while the field holds text.
            if (editable.toString() != null && editable.toString().length() > 0) {
                layout_clear.setVisibility(View.VISIBLE);
            } else {
                layout_clear.setVisibility(View.INVISIBLE);
            }
            // Every edit restarts the search from offset 0, with the list emptied first so the old
            // rows disappear while the new request runs. This is skipped while clearSearching is
            // set.
            if (!clearSearching) {
                mRefreshLayout.setNoMoreData(false);
                startIndex = 0;
                teaInfoObjList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        }
    };

    /**
     * Set by clearSearching() and reset from a background thread after 200 ms.
     */
    boolean clearSearching;

    private void clearSearching() {
        limit = firstLimit;
        startIndex = 0;
        mRefreshLayout.setNoMoreData(false);
        hideInput();
        // Keeps the text watcher from reloading while the field is cleared
        clearSearching = true;
        // The flag is reset 200 ms later on a background thread. setText("") below notifies the
        // watcher immediately on this thread while the flag is still true, so only the explicit
        // loadData at the end runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    clearSearching = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Clearing the field leaves an empty keyword, so the reload below returns every group
        // collapsed.
        edit_search.setText("");
        layout_clear.setVisibility(View.INVISIBLE);
        teaInfoObjList.clear();
        adapter.notifyDataSetChanged();
        // A single reload from offset 0 with limit reset to 20.
        loadData();
    }

    @Override
    public boolean isFullScreen() {
        // This screen is not shown full screen.
        return false;
    }
}
