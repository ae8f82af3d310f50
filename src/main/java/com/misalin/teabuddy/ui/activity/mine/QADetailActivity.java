/*
 * Shows a paged, searchable list of question-and-answer entries for the category passed in the
 * launching intent. afterInitView sends the first query. After that, typing in the search box, the
 * clear button and pull-up load-more all go through queryDetails. It sends the offset, page size
 * and search keyword to the server, then puts the parsed entries into qadetailinfoList, which the
 * adapter draws. A sequence counter drops responses that arrive after a newer query has been sent.
 * The first page asks for 20 entries and later pages ask for 10, and a page shorter than the size
 * requested marks the end of the list.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.QADetailJson;
import com.misalin.teabuddy.object.QADetailObj;
import com.misalin.teabuddy.object.QATypeInfoObj;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QADetailActivity extends BaseScreenAdapterActivity {
    private ListView listview;
    private RefreshLayout mRefreshLayout;
    /**
     * Read in beforeInitView from the "QATypeInfo" extra; initView uses its qatypedesc for the
     * title and queryDetails sends its qatype, so the extra must be present.
     */
    QATypeInfoObj qaTypeInfo;
    EditText edit_search;
    RelativeLayout layout_clear;
    List<QADetailObj> qadetailinfoList = new ArrayList<>();
    /**
     * True for about 200 ms after clearSearching() runs, so the text-change callback fired by
     * emptying the box does not start a second query.
     */
    boolean clearSearching;
    /**
     * Set in afterInitView; chooses the CN or EN language parameter and which text fields each row
     * shows.
     */
    boolean isChinese;

    private final int firstLimit = 20;
    private final int otherLimit = 10;
    /**
     * Offset of the next request; 0 means the list is replaced rather than appended to.
     */
    int startIndex = 0;
    /**
     * Size of the last page the server returned with rcode 1; onLoadMore compares it with limit to
     * decide whether more data exists.
     */
    int lastLoadCount = 0;
    int limit = firstLimit;
    /** Sequence number of the most recent query; responses to earlier queries are ignored. */
    int querySeq = 0;

    @Override
    public void setContentLayout() {
        this.setContentView(R.layout.activity_qa_detail);
    }
    @Override
    public void beforeInitView() {
        qaTypeInfo = (QATypeInfoObj) getIntent().getSerializableExtra("QATypeInfo");
    }

    @Override
    public void initView() {

        setStatusBarColor(R.color.white);
        edit_search = findViewById(R.id.edit_search);
        edit_search.setFilters(new InputFilter[]{inputfilter});
        edit_search.addTextChangedListener(textWatcher);
        layout_clear = findViewById(R.id.layout_clear);
        layout_clear.setVisibility(View.INVISIBLE);
        layout_clear.setOnClickListener(this);
        ImageView left_title_icon = (ImageView)findViewById(R.id.left_title_icon);
        left_title_icon.setVisibility(View.VISIBLE);
        left_title_icon.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView right_title_icon = (ImageView)findViewById(R.id.right_title_icon);
        right_title_icon.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(qaTypeInfo.qatypedesc);
        title.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(false);
        ClassicsHeader layout = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        layout.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("alan","----- onLoadMore-----");
                // A page smaller than the size requested means the end was reached: asking for 20
                // and getting 14 stops loading, while getting 20 asks for more.
                if (lastLoadCount < limit) {
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // Only the first load-more changes the page size, so paging after the first 20
                    // rows goes 20, 30, 40 and so on.
                    if (limit == firstLimit) {
                        limit = otherLimit;
                    }
                    // The next offset is the number of rows already shown, e.g. 20 after the first
                    // page.
                    startIndex = adapter.getCount();
                    LogUtils.e("Alan", " setRefreshing");
                    queryDetails();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Starts over from the first page and re-enables load-more; pull-down refresh is
                // turned off just below this listener, so this path only runs if that setting
                // changes.
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                queryDetails();
            }
        });
        // Load-more does not fire while the rows do not fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
    }

    @Override
    public void afterInitView() {
        isChinese = MyUtils.isChineseLanguage(mContext);
        // Every callback branch of queryDetails dismisses this dialog.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        queryDetails();
    }

    @Override
    public void onClickEvent(View view) {

        switch (view.getId()) {
            case R.id.left_title_line:
                finish();
                break;
            case R.id.layout_clear:
                clearSearching();
                break;
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    // 查询问答详情列表
    private void queryDetails(){

        // The keyword is read when the request is built; the input filter keeps it to letters and
        // digits.
        String keyword = edit_search.getText().toString();
        LogUtils.e("keyword:[" + keyword + "]");
        // Any query from offset 0 asks for the first page size, so each new search starts with 20
        // rows.
        if (startIndex == 0) {
            limit = firstLimit;
        }

        String server = MConfig.server;
        String qatype = qaTypeInfo.qatype;

        Map<String, String> params = new HashMap<>();
        params.put("type", "getQAdetailinfo");
        params.put("qatype", qatype);
        String language = isChinese ? "CN" : "EN";
        params.put("language", language);
        params.put("start", "" + startIndex);
        params.put("count", "" + limit);

        params.put("keyword", keyword);
        // Each call bumps querySeq; the callback compares its own seq with the current value and
        // drops the response if a newer query has been sent since.
        final int seq = ++querySeq;
        // Captured so the list is cleared according to the offset this request used, not whatever
        // startIndex holds when the response arrives.
        final int requestStart = startIndex;

        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the staleness check, so an outdated
                        // response still closes it.
                        dismissProgressDialog();
                        if (seq != querySeq) {
                            // A stale response leaves the loading indicators alone; the newer
                            // query's callback finishes them.
                            return;
                        }
                        // An empty body ends loading without touching the list or dataSuccess.
                        if (resp == null || resp.equals("")) {
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();
                            return;
                        }
                        dataSuccess = true;
                        // A first-page response replaces the list's contents; later pages are
                        // appended.
                        if (requestStart == 0) {
                            if (qadetailinfoList == null) {
                                qadetailinfoList = new ArrayList<>();
                            } else {
                                qadetailinfoList.clear();
                            }
                        }
                        QADetailJson result = new Gson().fromJson(resp, QADetailJson.class);
                        // A missing rcode counts as 0, which leaves the list unchanged.
                        int rcode = result.rcode == null ? 0 : Integer.valueOf(result.rcode);
                        // Only rcode 1 updates the count and the list; other codes still dismiss
                        // the dialog and end the loading state but change nothing else.
                        if (rcode == 1) {
                            lastLoadCount = result.qadetailinfo.size();
                            qadetailinfoList.addAll(result.qadetailinfo);
                            adapter.notifyDataSetChanged();
                        }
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
                    }
                });
            }
        });
    }

    /**
     * Draws qadetailinfoList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (qadetailinfoList == null) {
                return 0;
            }
            return qadetailinfoList.size();
        }

        @Override
        public QADetailObj getItem(int i) {
            return qadetailinfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the root layout parameters from the item layout
                // are not applied.
                convertView = getLayoutInflater().inflate(R.layout.item_q_a_detail, null);
                convertView.setTag(holder);

                holder.tv_q = (TextView) convertView.findViewById(R.id.tv_q);
                holder.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                holder.layout_title = convertView.findViewById(R.id.layout_title);
                holder.layout_selected = convertView.findViewById(R.id.layout_selected);


                // Created once per inflated row view; the position comes from the tag set on each
                // bind, so a recycled view toggles the entry it currently shows.
                holder.layout_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)v.getTag();
                        // The selected state lives on the data object, so it survives scrolling
                        // and view recycling.
                        getItem(pos).selected = !getItem(pos).selected;
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.layout_title.setTag(position);


            QADetailObj item = getItem(position);


            // Row numbers are 1-based.
            holder.tv_num.setText(((position + 1) + "."));
            if (isChinese) {
                holder.tv_q.setText(item.q_desc);
                holder.tv_a.setText(item.a_desc);
            } else {
                holder.tv_q.setText(item.getQ_desc_en());
                holder.tv_a.setText(item.getA_desc_en());
            }

            // A selected entry shows its extra section and turns the number and question blue; the
            // else branch resets a recycled view.
            if (item.selected) {
                holder.layout_selected.setVisibility(View.VISIBLE);
                holder.tv_num.setTextColor(getResources().getColor(R.color.blue_2aaae1));
                holder.tv_q.setTextColor(getResources().getColor(R.color.blue_2aaae1));
            } else {
                holder.layout_selected.setVisibility(View.GONE);
                holder.tv_num.setTextColor(getResources().getColor(R.color.text_dark_221713));
                holder.tv_q.setTextColor(getResources().getColor(R.color.text_dark_221713));
            }

            return convertView;
        }

        class ViewHolder{
            View layout_selected;
            View layout_title;
            TextView tv_q;
            TextView tv_a;
            TextView tv_num;
        }
    };

    /**
     * Each change to the search text restarts the list from offset 0 and queries with the new
     * keyword.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(android.text.Editable arg0) {  //文字输入后,用来接收返回的文字内容

            LogUtils.e("Alan", " afterTextChanged:" + arg0.toString());
            if (arg0.toString() != null && arg0.toString().length() > 0) {
                layout_clear.setVisibility(View.VISIBLE);
            } else {
                layout_clear.setVisibility(View.INVISIBLE);
            }
            // While clearSearching() is running it sends its own query, so the callback caused by
            // its setText("") skips this one.
            if (clearSearching) {
            } else {
                mRefreshLayout.setNoMoreData(false);

                startIndex = 0;
                qadetailinfoList.clear();
                adapter.notifyDataSetChanged();
                // Every keystroke sends a request; the sequence check in queryDetails keeps only
                // the latest response.
                queryDetails();
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    //文字输入前

        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    //文字改变时

        }
    };

    /**
     * Resets paging, hides the keyboard, empties the box and list, and sends one query with an
     * empty keyword.
     */
    private void clearSearching() {
        startIndex = 0;
        limit = firstLimit;
        mRefreshLayout.setNoMoreData(false);
        hideInput();

        clearSearching = true;
        // The background thread clears the flag after 200 ms; setText("") below calls the watcher
        // before then, so the watcher sees the flag still set.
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
        layout_clear.setVisibility(View.INVISIBLE);
        qadetailinfoList.clear();
        adapter.notifyDataSetChanged();
        queryDetails();
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0); //强制隐藏键盘
    }
    /**
     * If any character in the inserted text is not a letter or digit, the whole insertion is
     * rejected: pasting "ab c" adds nothing, because of the space.
     */
    private InputFilter inputfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end;i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {// 当前输入字符不为字母、汉字和数字时，返回空字符
                    // 调用该类的isLetterOrDigit()方法判断输入的字符是否为字母或数字
                    return "";
                }
            }
            // Returning null keeps the inserted text unchanged.
            return null;
        }
    };
}
