/*
 * Shows a searchable, paged list of teas fetched from MConfig.server and returns the chosen tea's
 * cz_id to the calling activity. Each edit of the search box, which accepts only letters and
 * digits, resets paging and fetches again. Scrolling to the bottom fetches the next page through
 * the refresh layout's load-more callback. Every fetch goes through loadData, which builds the
 * query from the shared fields startIndex, limit and the current keyword, and applies only the
 * newest response, tracked by requestSeq. Parsed rows collect in teaInfoObjList, which the adapter
 * shows and onGroupClick indexes by group position.
 */
package com.misalin.teabuddy.ui.activity.comment_tea;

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
import com.misalin.teabuddy.ui.adapter.SelectTeaLeafAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeaLeafActivity extends BaseAPPActivity implements ExpandableListView.OnGroupClickListener {

    private ExpandableListView expandableListView;
    private SelectTeaLeafAdapter adapter;
    /**
     * Set in beforeInitView. It picks the adapter's language and the request's language parameter,
     * which is 1 for Chinese and 2 otherwise.
     */
    private boolean isChinese;

    private RefreshLayout mRefreshLayout;
    /**
     * Backing list for the adapter and for onGroupClick. Each page's rows are appended, and the
     * list is cleared whenever paging restarts at index 0.
     */
    private List<SearchTeaInfo> teaInfoObjList;




    /**
     * Page sizes: the first page asks for 20 rows and later pages ask for 10.
     */
    private final int firstLimit = 20;
    private final int otherLimit = 10;
    /**
     * Offset of the next request. 0 means a fresh listing; otherwise it equals the number of rows
     * already loaded.
     */
    int startIndex = 0;
    /**
     * Row count the server reported for the last successful page. onLoadMore compares it with
     * limit to decide whether more rows exist.
     */
    int lastLoadCount = 0;
    /**
     * Count sent with the next request. Example: the first page asks for 20 and the server reports
     * 20, so load-more switches to 10 with startIndex 20. If that page reports 7, then 7 < 10, and
     * the next load-more ends with no more data.
     */
    int limit = firstLimit;
    /**
     * Incremented for each request, so a response can tell whether a newer request was sent after
     * it.
     */
    private int requestSeq;




    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_select_paofa);
    }



    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(mContext);
    }



    @Override
    public void initView() {
        setStatusBarColor(R.color.tea_comment);

        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(R.color.tea_comment));

         edit_search = (EditText) findViewById(R.id.edit_search);
        // The filter rejects non-alphanumeric input, and the watcher reloads the list on every
        // accepted edit.
        edit_search.setFilters(new InputFilter[]{inputfilter});
        edit_search.addTextChangedListener(textWatcher);


        layout_clear = (RelativeLayout) findViewById(R.id.layout_clear);
        // The clear button starts hidden and is shown only while the box holds text.
        layout_clear.setVisibility(View.INVISIBLE);
        layout_clear.setOnClickListener(this);
        ImageView image_clear = (ImageView)findViewById(R.id.image_clear);
        image_clear.setImageResource(R.drawable.select_edit_clear_tea);




        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView)findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);


        ((ImageView)findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.select_paofa_title));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        findViewById(R.id.right_title_line).setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.listview);
        expandableListView.setOnGroupClickListener(this);


        // initdata needs expandableListView to be assigned above, because it attaches the adapter
        // to it.
        initdata();
    }



    @Override
    public void afterInitView() {
        updateNetworkViewWhiteStyle();
        // Fetches the first page once the views and the refresh layout exist.
        getDataFromServer();
    }




    /**
     * Raised by clearSearching around its setText call, so the afterTextChanged it triggers does
     * not start a second load.
     */
    boolean clearSearching;
    EditText edit_search;
    RelativeLayout layout_clear;

    private InputFilter inputfilter = new InputFilter() {
        // Drops the whole inserted text if any character in it is not a letter or digit; returning
        // null keeps the input unchanged. For example, pasting "ab c" inserts nothing, while
        // "abc1" is accepted.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    TextWatcher textWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
             LogUtils.e("Alan", " afterTextChanged:" + s.toString());

            // The clear button follows whether the box has any text, including right after it is
            // cleared.
            if (s.toString() != null && s.toString().length() >0) {
                layout_clear.setVisibility(View.VISIBLE);
            } else {
                layout_clear.setVisibility(View.INVISIBLE);
            }
            if (clearSearching) return;

            /**
             *
             * 增加输入立即刷新
             */
            mRefreshLayout.setNoMoreData(false);
            // Restarts at the first page. loadData resets limit to 20 because startIndex is 0, and
            // the list is emptied and redrawn before the new results arrive.
            startIndex = 0;
            teaInfoObjList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    };


    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.layout_clear:
                clearSearching();
                break;
            case R.id.left_title_line:
                finish();
                break;

        }
    }


    /**
     * Creates the list and the adapter, and sets up the refresh layout for load-more paging.
     * Pull-down refresh is disabled and the header's last-refresh time is hidden.
     */
    void initdata() {
        teaInfoObjList = new ArrayList<>();
        adapter = new SelectTeaLeafAdapter(mContext,isChinese);
        expandableListView.setAdapter(adapter);

        mRefreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(false);
        ((ClassicsHeader)mRefreshLayout.getRefreshHeader()).setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("alan", "----- onLoadMore-----");
                // A page shorter than the requested size means the server has no more rows, so the
                // footer switches to its no-more-data state instead of sending a request.
                if (lastLoadCount < limit) {
                    //已经全部加载完
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();

                } else {
                    // After the first full page, later pages shrink to otherLimit.
                    if (limit == firstLimit) {
                        limit = otherLimit;
                    }
                    // The next offset is the number of rows already held.
                    startIndex = teaInfoObjList.size();
                    LogUtils.e("Alan", " setRefreshing");
                    getDataFromServer();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarts from the first page with the first-page size and clears the
                // no-more-data state.
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                getDataFromServer();
            }
        });
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);

    }


    /**
     * Goes through getTeaListInfo so the loading dialog is shown before the request.
     */
    public void getDataFromServer() {
        getTeaListInfo();
    }


    @Override
    public void reloadClick() {
        // Retries after a network error. It hides the error view, shows the dialog, and runs
        // loadData 300 ms later with the paging state as it stands.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 300);
    }



    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // groupPosition is used as an index into teaInfoObjList, the list passed to the adapter in
        // loadData.
        SearchTeaInfo czObj =  teaInfoObjList.get(groupPosition);

        Intent intent = new Intent();
        ViseLog.e("--- searchTeaInfo.cz_id:" + czObj.cz_id);
        // The chosen cz_id goes back to the caller under TeaCommentActivityStepOne.Extra_CzId, and
        // the activity then closes.
        intent.putExtra(TeaCommentActivityStepOne.Extra_CzId,czObj.cz_id);
        setResult(RESULT_OK, intent);
        finish();
        return false;
    }


    public  void getTeaListInfo() {
        // Shows the loading dialog with MConfig.DIALOG_DELAT_VISABLE_DURATION, whereas reloadClick
        // passes 0.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        loadData();
    }




    private void loadData() {
        // The keyword is read at call time, so each request reflects the box's current text.
        String keyword = edit_search.getText().toString();
        LogUtils.e("keyword:[" + keyword +"]");

        // A fresh listing always asks for the first-page size.
        if (startIndex == 0) {
            limit = firstLimit;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "getfuzzytea2");
        params.put("language", isChinese ?"1":"2");
        params.put("start","" +  startIndex);
        params.put("count","" +  limit);
        params.put("keyword",keyword);
        // Captures this request's number so its callback can detect a newer request.
        final int requestId = ++requestSeq;
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed for every response, including stale ones.
                        dismissProgressDialog();


                        // A response whose request was superseded, for example by another
                        // keystroke, is discarded so older results do not overwrite newer ones.
                        if (requestId != requestSeq) return;
                        // An empty body only ends the footer and header animations and leaves the
                        // list untouched.
                        if (resp == null || resp.equals("")) {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                            return;
                        }

                        // Records that the server has answered at least once. After that,
                        // noNetwork and onFailure keep the current list instead of showing the
                        // error view.
                        dataSuccess = true;
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            int rcode = jsonObject.optInt("rcode", 0);

                            // Only rcode 1 is handled. Any other code leaves the list as it
                            // was.
                            if (rcode == Integer.valueOf(1)) {
                                if(startIndex ==0){
                                    teaInfoObjList.clear();
                                }
                                // returncount feeds the next onLoadMore decision.
                                lastLoadCount = jsonObject.getInt("returncount");
                                JSONArray teainfo = jsonObject.getJSONArray("teainfo");
                                List<SearchTeaInfo> czlist = new ArrayList<>();

                                // When a keyword is entered, each row's zktype is forced to 0.
                                boolean nozhekou = keyword != null && !keyword.equals("");


                                for (int i = 0; i < teainfo.length(); i++) {
                                    JSONObject obj = teainfo.getJSONObject(i);
                                    SearchTeaInfo czObj = new SearchTeaInfo();
                                    czObj.cz_id = obj.optString("cz_id","");
                                    czObj.cz_type = obj.optString("cz_type","");
                                    czObj.cz_type_en = obj.optString("cz_type_en","");
                                    czObj.cz_headimgurl = obj.optString("cz_headimgurl","");

                                    czObj.cz_name = obj.optString("cz_name","");
                                    czObj.cz_name_en = obj.optString("cz_name_en","");

                                    czObj.cz_company = obj.optString("cz_company","");
                                    czObj.cz_company_en = obj.optString("cz_company_en","");

                                    czObj.zktype = obj.optInt("zktype",0);
                                    if (nozhekou) {
                                        czObj.zktype = 0;
                                    }

                                    czlist.add(czObj);
                                }
                                // An empty page adds nothing. For a first-page request, the list
                                // was already cleared above.
                                if (czlist.size()>0) {
                                    if (startIndex == 0) {
                                        teaInfoObjList.clear();
                                        teaInfoObjList.addAll(czlist);
                                    } else {
                                        teaInfoObjList.addAll(czlist);
                                    }
                                 }

                                // With no rows the list view is hidden; otherwise the adapter
                                // receives the accumulated list.
                                if (teaInfoObjList.size() <= 0) {
                                    expandableListView.setVisibility(View.GONE);
                                } else {
                                    expandableListView.setVisibility(View.VISIBLE);
                                    adapter.setTeaInfoObjList(teaInfoObjList);
                                    //结束刷新
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response shows the error view only when there is nothing
                            // to display.
                            if (teaInfoObjList.isEmpty()) {
                                showNetworkErrorView();
                            }
                        }
                        // Runs after every parsed response, whatever its rcode, so the header and
                        // footer leave their loading state.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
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
                        // The error view replaces the list only if no response has succeeded yet.
                        if (!dataSuccess){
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
                        if (!dataSuccess){
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }



    /**
     * Hides the soft keyboard using the search box's window token.
     */
    private void hideInput() {
        InputMethodManager imm =(InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }

    private void clearSearching() {
        // Resets to the first page and its size and re-enables load-more, because clearing the box
        // starts a fresh listing.
        startIndex = 0;
        limit =firstLimit;
        /**
         * 清除查询时 重置为还有更多数据
         */
        mRefreshLayout.setNoMoreData(false);
        hideInput();
        clearSearching = true;

        // The flag is lowered right after setText("") below, so only the watcher call that it
        // triggers is skipped. A background thread also lowers it after 200 ms.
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


        edit_search.setText("");
        clearSearching = false;
        layout_clear.setVisibility(View.INVISIBLE);

        // Emptied and redrawn so old results disappear while the new request runs.
        teaInfoObjList.clear();

        adapter.notifyDataSetChanged();
        // Loads the unfiltered first page, which is the load the watcher skipped.
        loadData();
    }



    @Override
    public boolean isFullScreen() {
        return false;
    }
}
