/*
 * Shows a suggested tea and up to nine quick-pick teas fetched from the server, plus a search box
 * that swaps that panel for a paged, expandable list of search results. Each text change resets
 * paging and goes through startSearching to requireSearchResult, and load-more calls
 * requireSearchResult again with startIndex set to the number of results already held. Responses
 * are applied on the UI thread, and a search response is dropped if the text or the list size has
 * moved on since the request. Picking a tea goes through paochaAction's confirmation dialog to
 * getPaofaInfo, which runs BrewHelper and opens MainActivity on success.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.base.BaseActivity;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.message_event.NewSuggestionTeaEvent;
import com.misalin.teabuddy.object.CommonTeaInfo;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;
import com.misalin.teabuddy.object.TealeafInfo;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStartActivity;
import com.misalin.teabuddy.ui.activity.tea.ManageTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafRankActivity;
import com.misalin.teabuddy.ui.adapter.TeaSearchAdapter;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the child and group click listener of the result list; setupViews
 * registers it on expandableListView.
 */
public class SelectTeaFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{

    LinearLayout layout_detail;
    LinearLayout layout_searching;
    RelativeLayout layout_normal;
    RelativeLayout layout_list;
    RelativeLayout layout_clear;
    ImageView imageview_searching_nimation;
    LinearLayout layout_rank;
    ExpandableListView expandableListView;
    ImageView image_tea_logo;
    TextView tv_tea_name;
    TextView tv_tea_1;
    TextView tv_tea_2;
    TextView tv_tea_3;
    TextView tv_tea_4;
    TextView tv_tea_5;
    TextView tv_tea_6;
    TextView tv_tea_7;
    TextView tv_tea_8;
    TextView tv_tea_9;
    /**
     * The nine quick-pick views in slot order: updateUI puts comTealeafInfos.get(i) into tvs[i],
     * and onClickEvent's tv_tea_N case reads index N-1, so the two orders must match.
     */
    TextView[] tvs;
    EditText edit_search;
    TeaSearchAdapter adapter;
    /**
     * Suggested tea from the last successful getrecommtea response, or null when that response had
     * an empty tjteainfo array; null makes layout_detail open SuggestonStartActivity instead of
     * the detail page.
     */
    TealeafInfo tjTealeafInfo;
    /**
     * Quick-pick teas, null until the first successful getrecommtea response; each response
     * replaces the whole list rather than editing it.
     */
    List<CommonTeaInfo> comTealeafInfos;

    /**
     * Search results accumulated across pages; the same list object is passed to the adapter, so
     * clear() followed by notifyDataSetChanged empties the visible list.
     */
    List<SearchTeaInfo> searchedTealeafInfos=new ArrayList<>();
    /**
     * Raised by clearSearching() just before it empties the search box, so that the resulting
     * afterTextChanged does not start a new search; a background thread lowers it again after 200
     * ms.
     */
    boolean clearSearching;
    private RefreshLayout mRefreshLayout;
    LinearLayout layout_feedback;
    /**
     * Page size of the first request of a search; onLoadMore switches limit to otherLimit, which
     * is also 10 here, so both pages currently ask for 10 results.
     */
    private final int firstLimit=10;
    private final int otherLimit=10;
    /**
     * Offset sent as "start"; requireSearchResult compares it with searchedTealeafInfos.size() to
     * decide whether a response still belongs to the current list.
     */
    int startIndex=0;
    int limit=firstLimit;
    /**
     * The returncount of the last accepted page; a value below limit tells onLoadMore that the
     * server has no more results.
     */
    int lastLoadCount=0;
    /**
     * Set in beforeInitView; picks Chinese or English names, is passed to the adapter, and becomes
     * the language parameter ("1" or "2") of the search request.
     */
    boolean isChinese;

    /**
     * Arguments are attached only when non-null, so a null Bundle leaves getArguments() unset.
     */
    public static SelectTeaFragment newInstance(Bundle args) {
        SelectTeaFragment fragment = new SelectTeaFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 对用户不可见的时候, 隐藏键盘
        if (!isVisibleToUser) {
            hideInput();
        }
    }

    /**
     * Unregisters only when registered, the same guard beforeInitView uses when registering, so
     * EventBus never sees an unbalanced call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideInput();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInput();
    }

    /**
     * Chooses the Chinese or English layout; setupViews dereferences every id it looks up without
     * a null check, so both layouts need all of them.
     */
    @Override
    public int setContentLayout() {
        return MyUtils.isChineseLanguage(mContext)?R.layout.fragment_select_tea:R.layout.fragment_select_tea_en;
    }

    /**
     * isChinese must be set here because setupViews, run from initView, hands it to the
     * TeaSearchAdapter constructor.
     */
    @Override
    public void beforeInitView() {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        isChinese= MyUtils.isChineseLanguage(mContext);
    }

    /**
     * setupViews wires the views and starts the first load; the network error layout is then
     * tinted with the color chosen for the current device.
     */
    @Override
    public void initView() {
        setupViews();
        updateNetworkViewWhiteStyle();
        findViewById(R.id.layout_network_error).setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));

    }

    @Override
    public void afterInitView() {
        setBackgroundColorByDeviceId();
    }

    /**
     * Runs on the main thread whenever a NewSuggestionTeaEvent is posted and reloads the
     * suggestion silently: with showProgress false the delay argument has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewSuggestionTeaEvent(NewSuggestionTeaEvent event){
        ViseLog.e("------NewSuggestionTeaEvent-------");
        loadSuggestedTeaInfo(false,MConfig.DIALOG_DELAT_VISABLE_DURATION);//加载智能推荐茶叶
    }
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                if (mContext != null) {
                    mContext.finish();
                }
                break;
            case R.id.tv_manager:
                startActivity(new Intent(mContext, ManageTeaActivity.class));
                break;
            // The feedback text embeds the current search text; the view stays disabled until the
            // next requireSearchResult enables it again, so one search yields at most one report.
            case R.id.layout_feedback:
                String searchedStr = edit_search.getText().toString();
                String sugguestion = String.format(getString(R.string.no_searched_tea_feedback), searchedStr);
                sendBackIdeaInfo(sugguestion);
                layout_feedback.setEnabled(false);
                break;
            case R.id.layout_detail:
                // With no suggested tea, the panel leads to SuggestonStartActivity; otherwise it
                // opens the detail page for the suggested tea's cz_sys_id.
                if(tjTealeafInfo==null){
                    startActivity(new Intent(mContext, SuggestonStartActivity.class));
                }else{
                    Intent intent = new Intent(mContext, TealeafDetailActivity.class);
                    intent.putExtra("FromSelecTeaFragment", true);
                    intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, tjTealeafInfo.cz_sys_id);
                    startActivity(intent);
                    mContext.overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
            case R.id.layout_rank:
                startActivity(new Intent(mContext, TealeafRankActivity.class));
                break;
            case R.id.layout_clear:
                clearSearching();
                break;
            // Slot N shows comTealeafInfos.get(N-1); an entry whose czname equals either
            // OLD_DIY_TEANAME constant is ignored, and any other entry passes its pf_id to
            // paochaAction. The eight cases below follow the same pattern.
            case R.id.tv_tea_1: {
                if(comTealeafInfos.get(0).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(0).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(0).pf_id);
                break;
            }
            case R.id.tv_tea_2: {
                if(comTealeafInfos.get(1).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(1).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(1).pf_id);
                break;
            }
            case R.id.tv_tea_3: {
                if(comTealeafInfos.get(2).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(2).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(2).pf_id);
                break;
            }
            case R.id.tv_tea_4: {
                if(comTealeafInfos.get(3).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(3).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(3).pf_id);
                break;
            }
            case R.id.tv_tea_5: {
                if(comTealeafInfos.get(4).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(4).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(4).pf_id);
                break;
            }
            case R.id.tv_tea_6: {
                if(comTealeafInfos.get(5).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(5).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(5).pf_id);
                break;
            }
            case R.id.tv_tea_7: {
                if(comTealeafInfos.get(6).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(6).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(6).pf_id);
                break;
            }
            case R.id.tv_tea_8: {
                if(comTealeafInfos.get(7).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(7).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }
                paochaAction(comTealeafInfos.get(7).pf_id);
                break;
            }
            case R.id.tv_tea_9:{
                if(comTealeafInfos.get(8).czname.equals(MConfig.OLD_DIY_TEANAME)||comTealeafInfos.get(8).czname.equals(MConfig.OLD_DIY_TEANAME_2)){
                    return;
                }

                paochaAction(comTealeafInfos.get(8).pf_id);
                break;
            }

        }
    }

    /**
     * Binds every view, listener and filter, then starts the first suggestion load; hideInput and
     * the click handlers all depend on the fields assigned here.
     */
    private void setupViews() {
        layout_feedback=(LinearLayout) findViewById(R.id.layout_feedback);
        layout_feedback.setOnClickListener(this);
        //----title----
        LinearLayout left_title_line = (LinearLayout) findViewById(R.id.left_title_line);
        left_title_line.setOnClickListener(this);
        TextView tv_manager = (TextView) findViewById(R.id.tv_manager);
        tv_manager.setOnClickListener(this);

        //----title----
        layout_normal= (RelativeLayout) findViewById(R.id.layout_normal);
        layout_list= (RelativeLayout) findViewById(R.id.layout_list);

        layout_normal.setVisibility(View.VISIBLE);
        layout_list.setVisibility(View.INVISIBLE);

        expandableListView=(ExpandableListView) findViewById(R.id.listview);
        adapter=new TeaSearchAdapter(mContext,isChinese);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Only the footer is used: pull-to-refresh is turned off and load-more drives paging.
        mRefreshLayout.setEnableRefresh(false);//禁用下拉刷新
        ClassicsHeader classicsHeader= (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        classicsHeader.setEnableLastTime(false);//禁用上次更新时间
        // Example: the first page asks for 10 and returncount is 10, so startIndex becomes 10 and
        // the next page is requested from 10; if returncount were 4, fewer than limit, the footer
        // is marked as having no more data and nothing is sent.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("dev","----- onLoadMore-----");

                if (lastLoadCount < limit) {
                    LogUtils.e("Dev", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // Taking the offset from the list size keeps it equal to
                    // searchedTealeafInfos.size(), which the stale-response check in
                    // requireSearchResult requires.
                    startIndex=searchedTealeafInfos.size();
                    if(limit==firstLimit){
                        limit=otherLimit;
                    }
                    String searchedStr = edit_search.getText().toString();
                    LogUtils.e("Dev"," setRefreshing");
                    requireSearchResult(searchedStr,startIndex,limit);
                }

            }
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);//设置 Footer 是否随着内容的滚动而改变位置


        layout_searching=(LinearLayout) findViewById(R.id.layout_searching);
        imageview_searching_nimation= (ImageView) findViewById(R.id.imageview_searching_nimation);
        layout_rank= (LinearLayout) findViewById(R.id.layout_rank);
        layout_rank.setOnClickListener(this);

        layout_clear= (RelativeLayout) findViewById(R.id.layout_clear);
        layout_clear.setVisibility(View.INVISIBLE);
        layout_clear.setOnClickListener(this);
        ImageView imageview_clear= (ImageView) findViewById(R.id.image_clear);
        LogUtils.e("image_clear:"+imageview_clear);
        // The clear icon follows the connected device type; a type not listed keeps the image from
        // the layout.
        DeviceType deviceType= App.getInstance(). getCurrentDeviceType();
        if(deviceType==DeviceType.T_Cup){
            imageview_clear.setImageResource(R.drawable.select_edit_clear);
        }else if(deviceType==DeviceType.T_Master||deviceType==DeviceType.T_Master_Pro||deviceType==DeviceType.T_Master_2_3){
            imageview_clear.setImageResource(R.drawable.select_edit_clear_gray);
        }else if(deviceType==DeviceType.T_Nova||deviceType==DeviceType.T_SpaceWalk){
            imageview_clear.setImageResource(R.drawable.select_edit_clear_blue);
        }

        layout_detail= (LinearLayout) findViewById(R.id.layout_detail);
        layout_detail.setOnClickListener(this);
        image_tea_logo= (ImageView) findViewById(R.id.image_tea_logo);
        tv_tea_name = (TextView) findViewById(R.id.tv_tea_name);
        edit_search= (EditText) findViewById(R.id.edit_search);

        tv_tea_1 = (TextView) findViewById(R.id.tv_tea_1);
        tv_tea_2 = (TextView) findViewById(R.id.tv_tea_2);
        tv_tea_3 = (TextView) findViewById(R.id.tv_tea_3);
        tv_tea_4 = (TextView) findViewById(R.id.tv_tea_4);
        tv_tea_5 = (TextView) findViewById(R.id.tv_tea_5);
        tv_tea_6 = (TextView) findViewById(R.id.tv_tea_6);
        tv_tea_7 = (TextView) findViewById(R.id.tv_tea_7);
        tv_tea_8 = (TextView) findViewById(R.id.tv_tea_8);
        tv_tea_9 = (TextView) findViewById(R.id.tv_tea_9);
        tvs= new TextView[]{tv_tea_1,tv_tea_2,tv_tea_3,tv_tea_4,tv_tea_5,tv_tea_6,tv_tea_7,tv_tea_8,tv_tea_9};
        // All quick-pick slots start hidden and clickable; updateUI shows only the slots that have
        // data.
        for (TextView tv:tvs){
            tv.setOnClickListener(this);
            tv.setVisibility(View.GONE);
        }
        // The filter is installed before the watcher, so afterTextChanged only ever sees text the
        // filter accepted.
        InputFilter [] input_filters =new InputFilter[]{inputfilter};
        edit_search.setFilters(input_filters);
        edit_search.addTextChangedListener(textWatcher);

        // The first load shows the progress dialog, unlike the reloads triggered by
        // NewSuggestionTeaEvent.
        loadSuggestedTeaInfo(true,MConfig.DIALOG_DELAT_VISABLE_DURATION);//加载智能推荐茶叶
    }

    /**
     * Reads comTealeafInfos without a null check, so it must run only after a successful load has
     * assigned it, which is the one place it is called.
     */
    private void updateUI(){
        if(tjTealeafInfo==null){
            image_tea_logo.setImageResource(R.drawable.icon_not_suggestion);
            tv_tea_name.setText(getString(R.string.try_smart_suggestion));
        }else{
            Glide.with(this).load(tjTealeafInfo.cz_headimgurl).into(image_tea_logo);
            tv_tea_name.setText(this.isChinese ?tjTealeafInfo.cz_name:tjTealeafInfo.cz_name_en);
        }

        // Slots with a matching entry are shown. A slot without one is set to GONE, so it cannot
        // be clicked and reach comTealeafInfos.get past the list end.
        for (int i=0;i<tvs.length;i++){
            if(i>=comTealeafInfos.size()){
                tvs[i].setVisibility(View.GONE);
                continue;
            }
            CommonTeaInfo info=comTealeafInfos.get(i);
            tvs[i].setText(this.isChinese?info.czname:info.czname_en);
            tvs[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests getrecommtea and, on rcode 1, parses both arrays into locals before assigning
     * either field, so a parse error keeps the previous suggestion and quick-picks together. All
     * three callbacks switch to the UI thread and dismiss the progress dialog.
     */
    private void loadSuggestedTeaInfo(boolean showProgress, int delayVisableTime){
        if(showProgress){
            showProgressDialog(getString(R.string.loading),delayVisableTime);
        }

        Map<String,String> params=new HashMap<>();
        params.put("type","getrecommtea");

        MyHttpUtil.doGet(MConfig.server,params,new MyHttpUtil.MyHttpCallBack(){

            @Override
            public void onResponse(final String response) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty body only dismisses the dialog; it neither shows the
                        // error view nor changes data.
                        if(response!=null&&!response.equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int rcode = jsonObject.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {

                                    // getJSONArray makes both arrays mandatory: if either is
                                    // missing, the JSONException skips all assignments below.
                                    JSONArray comTealeafArray=jsonObject.getJSONArray("comteainfo");
                                    List<CommonTeaInfo> newComInfos=new ArrayList<>();
                                    for (int i=0;i<comTealeafArray.length();i++){
                                        JSONObject item=comTealeafArray.getJSONObject(i);
                                        CommonTeaInfo commonTeaInfo=new CommonTeaInfo();
                                        commonTeaInfo.cz_sys_detail_id=item.optString("cz_sys_detail_id");
                                        commonTeaInfo.cz_sys_id=item.optString("cz_sys_id");
                                        commonTeaInfo.cz_code=item.optString("cz_code");
                                        commonTeaInfo.czname=item.optString("czname");
                                        commonTeaInfo.czname_en=item.optString("czname_en");
                                        commonTeaInfo.pf_id=item.optString("pf_id");
                                        newComInfos.add(commonTeaInfo);
                                    }

                                    JSONArray tjteaArray = jsonObject.getJSONArray("tjteainfo");
                                    TealeafInfo newTjInfo;
                                    // Only the first element of tjteainfo is used; an empty array
                                    // clears the suggestion so updateUI shows the fallback icon
                                    // and text.
                                    if(tjteaArray.length()>0){
                                        JSONObject item = tjteaArray.getJSONObject(0);
                                        newTjInfo=new TealeafInfo();
                                        // Unlike the optString calls above, getString makes every
                                        // field of the suggested tea mandatory. If one is missing,
                                        // updateUI and dataSuccess are skipped and the data
                                        // already shown is kept.
                                        newTjInfo.cz_sys_detail_id=item.getString("cz_sys_detail_id");
                                        newTjInfo.cz_sys_id=item.getString("cz_sys_id");
                                        newTjInfo.cz_code=item.getString("cz_code");
                                        newTjInfo.cz_name=item.getString("czname");
                                        newTjInfo.cz_name_en=item.getString("czname_en");
                                        newTjInfo.cz_headimgurl=item.getString("cz_headimgurl");
                                    }else{
                                        newTjInfo=null;
                                    }
                                    comTealeafInfos=newComInfos;
                                    tjTealeafInfo=newTjInfo;
                                    // Once any load has succeeded, later failures no longer
                                    // replace the content with the network error view.
                                    dataSuccess=true;
                                    updateUI();
                                }
                            } catch (JSONException e) {
                            }
                        }

                    }
                });
            }

            @Override
            public void noNetwork() {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The error view appears only while nothing has loaded yet; after a
                        // success, a failed refresh keeps the stale data on screen.
                        if(!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if(!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Swaps the normal panel for the result panel, hides the list behind a spinning indicator, and
     * requests a page using the startIndex and limit the watcher has just reset to 0 and
     * firstLimit. An empty text is sent as well; requireSearchResult then collapses every group.
     */
    private void startSearching() {
        String searchedStr = edit_search.getText().toString();
        if (searchedStr != null && searchedStr.length() >= 0) {
            layout_clear.setVisibility(View.VISIBLE);
            layout_normal.setVisibility(View.GONE);
            layout_list.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.INVISIBLE);
            layout_searching.setVisibility(View.VISIBLE);
            startSearchingAnimation();
            requireSearchResult(searchedStr,startIndex,limit);//加载搜索茶叶列表
        }
    }

    /**
     * Returns to the normal panel. clearSearching is raised before setText(""), because setText
     * calls the watcher right away on the UI thread and the flag must already be up then. Paging
     * is reset by the next text change, not here.
     */
    private void clearSearching() {
        mRefreshLayout.setNoMoreData(false);
        limit=firstLimit;
        hideInput();
        clearSearching = true;
        // A plain thread lowers the flag after 200 ms so that typing afterwards starts searches
        // again; the flag is read only by the watcher.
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
        layout_normal.setVisibility(View.VISIBLE);
        layout_list.setVisibility(View.GONE);
        searchedTealeafInfos.clear();
        stopSearchingAnimation();
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the empty view and re-enables feedback, then asks for count results from offset start
     * using getfuzzytea2. The callbacks run on the UI thread, and the response path appends to
     * searchedTealeafInfos instead of replacing it.
     */
    private void requireSearchResult(final String keyword, final int startIndex, int limit){
        findViewById(R.id.emptyView).setVisibility(View.GONE);
        layout_feedback.setEnabled(true);

        Map<String,String> params=new HashMap<>();
        params.put("type","getfuzzytea2");
        params.put("keyword",keyword);
        params.put("language",isChinese?"1":"2");//1 中文 2英语
        params.put("start",startIndex+"");
        params.put("count",limit+"");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the user types "ab" and then "abc"; the "ab" response arrives
                        // while the box shows "abc" and is dropped. A page requested at startIndex
                        // 10 is also dropped if a new search has cleared the list. The return
                        // skips the cleanup below, which is then left to the request that is still
                        // current.
                        if(!edit_search.getText().toString().equals(keyword)||startIndex!=searchedTealeafInfos.size()){
                            return;
                        }
                        if(response!=null&&!response.equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int rcode = jsonObject.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    // getInt makes returncount mandatory; without it the
                                    // JSONException jumps straight to the cleanup and
                                    // lastLoadCount keeps its previous value.
                                    lastLoadCount=jsonObject.getInt("returncount");
                                    JSONArray teainfoarray=jsonObject.getJSONArray("teainfo");

                                    // With an empty keyword every group is forced to zktype 0, so
                                    // the full list opens collapsed whatever the server sends.
                                    boolean noSearching=keyword==null||keyword.equals("");
                                    for (int i=0;i<teainfoarray.length();i++){
                                        JSONObject jsonObject1=teainfoarray.getJSONObject(i);
                                        SearchTeaInfo searchTeaInfo=new SearchTeaInfo();
                                        searchTeaInfo.cz_id=jsonObject1.optString("cz_id","");
                                        searchTeaInfo.cz_type=jsonObject1.optString("cz_type","");
                                        searchTeaInfo.cz_type_en=jsonObject1.optString("cz_type_en","");

                                        searchTeaInfo.cz_headimgurl=jsonObject1.optString("cz_headimgurl","");
                                        searchTeaInfo.cz_name=jsonObject1.optString("cz_name","");
                                        searchTeaInfo.cz_name_en=jsonObject1.optString("cz_name_en","");
                                        searchTeaInfo.cz_company=jsonObject1.optString("cz_company","");
                                        searchTeaInfo.cz_company_en=jsonObject1.optString("cz_company_en","");
                                        searchTeaInfo.zktype=jsonObject1.optInt("zktype",0);//0、折叠，1、展开
                                        if(noSearching){
                                            searchTeaInfo.zktype=0;//全部折叠
                                        }

                                        JSONArray children=jsonObject1.optJSONArray("children");

                                        // children is assigned only when the array exists and is
                                        // not empty; otherwise the field keeps its initial value,
                                        // which onGroupClick checks for null.
                                        if(children!=null&&children.length()>0){
                                            searchTeaInfo.children=new ArrayList<>();
                                            for(int j=0;j<children.length();j++){
                                                JSONObject jsonObject2=children.getJSONObject(j);
                                                SearchTeaPaofa searchTeaPaofa=new SearchTeaPaofa();
                                                searchTeaPaofa.pf_headimgurl=jsonObject2.optString("pf_headimgurl","");
                                                searchTeaPaofa.pf_name=jsonObject2.optString("pf_name","");
                                                searchTeaPaofa.pf_name_en=jsonObject2.optString("pf_name_en","");
                                                searchTeaPaofa.pf_id=jsonObject2.optString("pf_id","");
                                                searchTeaPaofa.pf_type=jsonObject2.optString("pf_type","");
                                                searchTeaPaofa.used_count=jsonObject2.optString("used_count","");
                                                searchTeaInfo.children.add(searchTeaPaofa);
                                            }
                                        }
                                        searchedTealeafInfos.add(searchTeaInfo);
                                    }


                                    // The adapter receives the same accumulated list, so earlier
                                    // pages stay visible when a new page is appended.
                                    adapter.setSearchTeaInfos(searchedTealeafInfos);

                                    // An empty result after the first page hides the refresh
                                    // layout and shows the empty view, whose feedback button can
                                    // report the missing tea.
                                    if(searchedTealeafInfos.size()<=0){
                                        mRefreshLayout.getLayout().setVisibility(View.GONE);
                                        findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                                    }else{
                                        mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                                        findViewById(R.id.emptyView).setVisibility(View.GONE);
                                    }


                                    // Expansion is applied again to every group, including earlier
                                    // pages, because group positions equal indexes in
                                    // searchedTealeafInfos.
                                    for (int i=0;i<searchedTealeafInfos.size();i++){
                                        if(searchedTealeafInfos.get(i).zktype==1){
                                            expandableListView.expandGroup(i);
                                        }else{
                                            expandableListView.collapseGroup(i);
                                        }
                                    }

                                }
                            } catch (JSONException e) {

                            }
                        }
                        // Runs for every response that passed the stale check, including rcode
                        // other than 1, an empty body and a parse error, so the footer and spinner
                        // always end.
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                        stopSearchingAnimation();
                        layout_list.setVisibility(View.VISIBLE);
                        layout_searching.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void noNetwork() {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopSearchingAnimation();
                        layout_searching.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopSearchingAnimation();
                        layout_searching.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                    }
                });
            }
        });
    }

    /**
     * Runs for each accepted edit: paging goes back to offset 0 with firstLimit, old results are
     * cleared and a fresh search starts. Typing "abc" one letter at a time therefore sends three
     * requests, and the stale check keeps only the last.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.e("Dev", " afterTextChanged:" + s.toString());
            if (!clearSearching) {
                mRefreshLayout.setNoMoreData(false);//初始化list
                //针对每次搜索，重新初始化参数
                startIndex=0;
                limit=firstLimit;
                searchedTealeafInfos.clear();
                adapter.notifyDataSetChanged();

                startSearching();
            }
        }
    };

    /**
     * Clearing the animation also drops the fill-after rotation, so the indicator returns to its
     * resting angle.
     */
    private void stopSearchingAnimation() {
        imageview_searching_nimation.clearAnimation();
    }

    private void startSearchingAnimation() {
        // One full turn around the image centre every 500 ms, repeated until
        // stopSearchingAnimation clears it.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        imageview_searching_nimation.startAnimation(animation);
    }

    /**
     * Uses the search box's window token, so it needs setupViews to have run; it is called from
     * visibility changes, onPause, onDestroy and clearSearching.
     */
    private void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }

    // 只允许输入字母和数字
    private InputFilter inputfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 意见反馈
     */
    public void  sendBackIdeaInfo(String suggestion) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("type", "getadvice");
        mParams.put("advice", suggestion);

        MyHttpUtil.doGet(MConfig.server, mParams, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ((BaseAPPActivity) mContext).showDialogToast(true, getString(R.string.thanks_your_feedback));
                    }
                });
            }

            @Override
            public void noNetwork() {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ((BaseAPPActivity) mContext).showDialogToast(true, getString(R.string.thanks_your_feedback));
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ((BaseAPPActivity) mContext).showDialogToast(true, getString(R.string.thanks_your_feedback));
                    }
                });
            }
        });
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSuggestedTeaInfo(false,0);
            }
        },300);
    }

    /**
     * Brews the tapped child's pf_id; returning false leaves the list's own click handling in
     * place.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view,
                                int groupPosition, int childPosition, long l) {
        LogUtils.e("--- onChildClick :" + childPosition + " " + searchedTealeafInfos.get(groupPosition).children.get(childPosition).pf_name);
        paochaAction(searchedTealeafInfos.get(groupPosition).children.get(childPosition).pf_id);
        return false;
    }

    /**
     * Returns true to consume the click and false to let the list expand or collapse. Example: an
     * expanded group with children toggles normally; a group with null children ignores the click;
     * a group with one child goes straight to paochaAction without expanding; a group with several
     * children expands so one can be picked.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                int groupPosition, long id) {
        if(searchedTealeafInfos.get(groupPosition).zktype==1&&searchedTealeafInfos.get(groupPosition).children!=null&&searchedTealeafInfos.get(groupPosition).children.size()>0){
            //展开状态
            return false;
        }
        if(searchedTealeafInfos.get(groupPosition).children ==null){
            return true;
        }
        if(searchedTealeafInfos.get(groupPosition).children.size()==1){
            paochaAction(searchedTealeafInfos.get(groupPosition).children.get(0).pf_id);
            return true;
        }else{
            return false;
        }
    }

    /**
     * A confirmation precedes every brew; its message changes while paofaCountdownHelper reports a
     * countdown in progress. The left button confirms and the right cancels, and confirming needs
     * a non-empty saved device MAC before getPaofaInfo runs.
     */
    private void paochaAction(final String pf_id){
        final MyDialog myDialog = new MyDialog(mContext);
        myDialog.setTitle("");
        if (application.paofaCountdownHelper.inCountdownProgress()) {
            myDialog.setContent(getString(R.string.liuqiuping_tea_change_tip));
        } else {
            myDialog.setContent(getString(R.string.sure_to_paocha));
        }
        myDialog.setLeftButtonText(getString(R.string.warning_sure));
        myDialog.setRightButtonText(getString(R.string.warning_cancel));
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                String deviceMac = MySharedPreferences.getInstance(mContext).getuserDeviceMac();
                if (deviceMac != null && deviceMac.length() > 0) {
                    getPaofaInfo(pf_id);
                } else {
                    new MyToastDialog(mContext).show(getString(R.string.paocha_error_no_device));
                }
            }
        });
        myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Shows the progress dialog at once and starts a BrewHelper for pfId; both callbacks may come
     * from another thread, so each posts its UI work to the UI thread.
     */
    public void getPaofaInfo(String pfId) {
        showProgressDialog(getString(R.string.loading),0);
        BrewHelper brewHelper = new BrewHelper(application, pfId, false);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each handled failure code dismisses the dialog and shows its own
                        // message; the BLE write failure and the network error share the generic
                        // failure text.
                        switch (failedCode) {
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                dismissProgressDialog();
                                ToastUtils.showToast(mContext, getString(R.string.paocha_order_error), 2000);
                                break;
                            case BrewHelper.FailedCode_NetworkError:
                                dismissProgressDialog();
                                ToastUtils.showToast(mContext, getString(R.string.paocha_failed), 2000);
                                break;
                            case BrewHelper.FailedCode_BLE_WriteFailed: {
                                dismissProgressDialog();
                                ToastUtils.showToast(mContext, getString(R.string.paocha_failed), 2000);
                            }
                            break;
                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                dismissProgressDialog();
                                ToastUtils.showToast(mContext, getString(R.string.device_unconnected), 2000);
                                break;
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                dismissProgressDialog();
                                ((BaseActivity) mContext).showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                break;
                        }

                    }
                });
            }

            @Override
            public void onSuccess(String pfId) {
                SelectTeaFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("ShowPaocha", true);
                        startActivity(intent);
                        new MyToastDialog(mContext).show(getString(R.string.paocha_success_2));
                        if(application.bleDevice.getDeviceType()==DeviceType.T_Nova||application.bleDevice.getDeviceType()==DeviceType.T_SpaceWalk){
                            NotificationUtils.notifySwapTea(mContext);
                        }
                    }
                });
            }
        });
        brewHelper.start();

    }
}
