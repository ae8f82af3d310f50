/*
 * Shows a searchable, paged, expandable list of teas whose child rows are brewing recipes fetched
 * from the server, and lets the user delete, edit or brew a recipe. Every list fetch goes through
 * loadData, which sends startIndex, limit and the search keyword. The response replaces the list
 * when startIndex is 0 and otherwise appends to it, while the footer's load-more callback moves
 * startIndex to the current list size. Resume, typing, clearing the search and a successful delete
 * all restart from a first page of 20 groups, and later pages ask for 10. Tapping a recipe opens a
 * confirm dialog, then BrewHelper sends the recipe and MainActivity is opened on success.
 */
package com.misalin.teabuddy.ui.activity.tea;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.adapter.ManagerTeaAdapter;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both ExpandableListView click listeners, so whether a tap toggles a group, brews
 * directly or is swallowed is decided in onGroupClick and onChildClick below.
 */
public class ManageTeaActivity extends BaseAPPActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private ExpandableListView expandableListView;
    private ManagerTeaAdapter adapter;
    /**
     * Backing list handed to the adapter; group positions from the list view index straight into
     * it, so it must stay in step with what the adapter shows.
     */
    private List<SearchTeaInfo> teaInfoObjList;
    private RefreshLayout mRefreshLayout;
    private boolean isChinese;
    /**
     * The first page asks for 20 groups and each later page for 10, so page offsets come from the
     * list size rather than from a fixed page size.
     */
    private final int firstLimit = 20;
    private final int otherLimit = 10;
    int startIndex = 0;
    /**
     * The server's returncount for the last accepted page; onLoadMore compares it with limit to
     * decide whether more pages can exist. While it is still 0, any load-more request ends with no
     * more data.
     */
    int lastLoadCount = 0;
    int limit = firstLimit;
    EditText edit_search;
    RelativeLayout layout_clear;
    /**
     * Set to true for about 200 ms by clearSearching() so the text-change callback caused by
     * emptying the search box returns early instead of starting a second load.
     */
    boolean clearSearching;

    @Override
    public void setContentLayout() {
        this.setContentView(R.layout.activity_manager_paofa);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(mContext);
    }

    @Override
    public void initView() {
        edit_search = findViewById(R.id.edit_search);
        // Rejects any typed or pasted chunk that contains a character that is not a letter or
        // digit; see inputfilter.
        edit_search.setFilters(new InputFilter[]{inputfilter});
        edit_search.addTextChangedListener(textWatcher);
        layout_clear = findViewById(R.id.layout_clear);
        // Hidden until the search box has text; textWatcher switches it on and off.
        layout_clear.setVisibility(View.INVISIBLE);
        layout_clear.setOnClickListener(this);
        ImageView image_clear = findViewById(R.id.image_clear);
        LogUtils.e("image_clear:" + image_clear);
        // The clear icon's tint follows the connected device type; any other type keeps the
        // layout's own drawable.
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Cup) {
            image_clear.setImageResource(R.drawable.select_edit_clear);
        } else if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            image_clear.setImageResource(R.drawable.select_edit_clear_gray);
        } else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            image_clear.setImageResource(R.drawable.select_edit_clear_blue);
        }
        this.findViewById(R.id.left_title_line).setOnClickListener(this);
        ((LinearLayout) this.findViewById(R.id.rootview)).setBackgroundColor(this.getResources().getColor(getColorResIdByDeviceId()));
        this.setStatusBarColorByDeviceType();
        ((ImageView) this.findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) this.findViewById(R.id.right_title_icon)).setVisibility(View.VISIBLE);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(this.getString(R.string.manage_tea));
        this.findViewById(R.id.title_line_id).setVisibility(View.GONE);
        this.findViewById(R.id.right_title_line).setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.listview);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        // Creates the list, adapter and refresh layout that onResume uses right away to reset
        // paging and fetch data.
        initdata();
    }

    @Override
    public void afterInitView() {
        updateNetworkViewWhiteStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts from the first page and empties the list before fetching, so
        // returning from DiyTeaActivity after an add or edit shows current server data.
        startIndex = 0;
        limit = firstLimit;
        // Re-enables the load-more footer after an earlier finishLoadMoreWithNoMoreData.
        mRefreshLayout.setNoMoreData(false);
        teaInfoObjList.clear();
        adapter.notifyDataSetChanged();
        getDataFromServer();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.layout_clear: {
                clearSearching();
            }
            break;
            case R.id.left_title_line: {
                finish();
            }
            break;
            // Opens DiyTeaActivity with no recipe id; the edit callback in initdata opens the same
            // screen with Extra_PaofaId set.
            case R.id.right_title_line: {
                LogUtils.e("---- 点击-----");
                Intent intent = new Intent(mContext, DiyTeaActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Wires the adapter's delete and edit callbacks, attaches the adapter, and sets up the refresh
     * layout as a load-more-only pager.
     */
    void initdata() {
        teaInfoObjList = new ArrayList<>();
        adapter = new ManagerTeaAdapter(mContext, isChinese);
        adapter.setPaofaClickCallback(new ManagerTeaAdapter.PaofaClickCallback() {
            @Override
            public void onClickDelete(SearchTeaPaofa paofa) {
                delPaofaInfo(paofa.pf_id);
            }

            @Override
            public void onClickEdit(SearchTeaPaofa paofa) {
                Intent intent = new Intent(mContext, DiyTeaActivity.class);
                intent.putExtra(DiyTeaActivity.Extra_PaofaId, paofa.pf_id);
                startActivity(intent);
            }
        });
        expandableListView.setAdapter(adapter);
        mRefreshLayout = this.findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, so the load-more footer is the active paging control.
        mRefreshLayout.setEnableRefresh(false);
        ClassicsHeader refreshHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        refreshHeader.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("alan", "----- onLoadMore-----");
                // A page shorter than requested means the server has nothing more. For example,
                // the first request asks for 20 and gets 13, so the footer stops. If it gets 20,
                // the next request switches to count 10 with start 20.
                if (lastLoadCount < limit) {
                    LogUtils.e("Alan", " onPullUpToRefresh 已经全部加载完");
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    if (limit == firstLimit) {
                        limit = otherLimit;
                    }
                    // The next page starts right after the groups already shown.
                    startIndex = teaInfoObjList.size();
                    LogUtils.e("Alan", " setRefreshing");
                    getDataFromServer();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                startIndex = 0;
                limit = firstLimit;
                mRefreshLayout.setNoMoreData(false);
                getDataFromServer();
            }
        });
        // Keeps the footer placed right after the list content once loading has finished with no
        // more data.
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
    }

    /**
     * Resets paging, hides the keyboard, empties the search box and the list, and reloads the
     * unfiltered first page.
     */
    private void clearSearching() {
        startIndex = 0;
        limit = firstLimit;
        mRefreshLayout.setNoMoreData(false);
        hideInput();
        clearSearching = true;
        // The background thread only clears the flag after 200 ms; the setText below runs on the
        // UI thread while the flag is still true.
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
        // Emptying the box fires afterTextChanged right away, and it returns early because
        // clearSearching is set, so the loadData call below is the only request made here.
        edit_search.setText("");
        layout_clear.setVisibility(View.INVISIBLE);
        teaInfoObjList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Same fetch as loadData but with a progress dialog; loadData alone is used where no dialog is
     * wanted (typing, clearing, retry).
     */
    public void getTeaListInfo() {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        loadData();
    }

    private void loadData() {
        // Read once here and captured by the callback, so parsing uses the keyword the request was
        // sent with, not the box's text at response time.
        String keyword = edit_search.getText().toString();
        LogUtils.e("keyword:[" + keyword + "]");
        // Remembered so a response whose start no longer matches startIndex is dropped. For
        // example, if the user types while the page at start 20 is loading, startIndex drops to 0
        // and that late page is ignored.
        final int requestStart = startIndex;
        // A first-page request always asks for 20, whatever limit was left at by earlier paging.
        if (startIndex == 0) {
            limit = firstLimit;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "getfuzzytea2");
        // The server gets "1" for Chinese and "2" for any other language.
        params.put("language", isChinese ? "1" : "2");
        params.put("start", "" + startIndex);
        params.put("count", "" + limit);
        params.put("keyword", keyword);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty body stops both spinners and leaves the current list untouched.
                        if (resp == null || resp.equals("")) {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                            return;
                        }
                        if (requestStart != startIndex) {
                            return;
                        }
                        // Once any response is accepted, later network failures only stop the
                        // spinners instead of replacing the screen with the error view.
                        dataSuccess = true;
                        try {
                            JSONObject obj = new JSONObject(resp);
                            int rcode = obj.optInt("rcode", 0);
                            // Only rcode 1 is treated as success; any other code just stops the
                            // spinners.
                            if (rcode == Integer.valueOf(1)) {
                                if (startIndex == 0) {
                                    teaInfoObjList.clear();
                                }
                                // getInt throws if returncount is missing, and the catch below
                                // then stops the spinners without changing the list.
                                lastLoadCount = obj.getInt("returncount");
                                JSONArray array = obj.getJSONArray("teainfo");
                                List<SearchTeaInfo> tmpList = new ArrayList<>();
                                boolean hideChildren = false;
                                // Without a keyword every group is forced collapsed (zktype 0);
                                // with a keyword, the server's zktype decides which groups open.
                                if (keyword == null || keyword.equals("")) {
                                    hideChildren = true;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    SearchTeaInfo info = new SearchTeaInfo();
                                    info.cz_id = jsonObject.optString("cz_id", "");
                                    info.cz_type = jsonObject.optString("cz_type", "");
                                    info.cz_type_en = jsonObject.optString("cz_type_en", "");
                                    info.cz_headimgurl = jsonObject.optString("cz_headimgurl", "");
                                    info.cz_name = jsonObject.optString("cz_name", "");
                                    info.cz_name_en = jsonObject.optString("cz_name_en", "");
                                    info.cz_company = jsonObject.optString("cz_company", "");
                                    info.cz_company_en = jsonObject.optString("cz_company_en", "");
                                    info.zktype = jsonObject.optInt("zktype", 0);
                                    if (hideChildren) {
                                        info.zktype = 0;
                                    }

                                    JSONArray childrenArray = jsonObject.optJSONArray("children");
                                    // children stays null when the server sends none or an empty
                                    // array; onGroupClick treats a null list as a group that
                                    // cannot be opened.
                                    if (childrenArray != null && childrenArray.length() > 0) {
                                        info.children = new ArrayList<>();
                                        for (int j = 0; j < childrenArray.length(); j++) {
                                            JSONObject childObject = childrenArray.getJSONObject(j);
                                            SearchTeaPaofa paofa = new SearchTeaPaofa();
                                            paofa.pf_headimgurl = childObject.optString("pf_headimgurl", "");
                                            paofa.pf_name = childObject.optString("pf_name", "");
                                            // Removes the literal substring shown from the
                                            // local-language name only; pf_name_en is kept as
                                            // sent.
                                            paofa.pf_name = paofa.pf_name.replace("茶密","");
                                            paofa.pf_name_en = childObject.optString("pf_name_en", "");
                                            paofa.pf_id = childObject.optString("pf_id", "");
                                            paofa.pf_type = childObject.optString("pf_type", "");
                                            paofa.used_count = childObject.optString("used_count", "");
                                            info.children.add(paofa);
                                        }
                                    }
                                    tmpList.add(info);
                                }
                                // A first page replaces the list and a later page is appended; an
                                // empty page leaves the list as it was.
                                if (tmpList.size() > 0) {
                                    if (startIndex == 0) {
                                        teaInfoObjList.clear();
                                        teaInfoObjList.addAll(tmpList);
                                    } else {
                                        teaInfoObjList.addAll(tmpList);
                                    }
                                }
                                // With nothing to show, the list view is hidden instead of showing
                                // an empty list.
                                if (teaInfoObjList.size() <= 0) {
                                    expandableListView.setVisibility(View.GONE);
                                } else {
                                    expandableListView.setVisibility(View.VISIBLE);
                                    adapter.setTeaInfoObjList(teaInfoObjList);
                                    // Expansion is reapplied to every group, including those from
                                    // earlier pages, based on each group's zktype.
                                    for (int i = 0; i < teaInfoObjList.size(); i++) {
                                        if (teaInfoObjList.get(i).zktype == 1) {
                                            expandableListView.expandGroup(i);
                                        } else {
                                            expandableListView.collapseGroup(i);
                                        }
                                    }
                                    mRefreshLayout.finishRefresh();
                                    mRefreshLayout.finishLoadMore();
                                }
                            } else {
                                mRefreshLayout.finishRefresh();
                                mRefreshLayout.finishLoadMore();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                        // The error view appears only if no response has been accepted yet;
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

    /**
     * Asks the server to delete a recipe by id. When rcode is 1, it collapses all groups and
     * reloads the first page with a progress dialog. Any other code only closes the dialog.
     */
    public void delPaofaInfo(String id) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> params = new HashMap<>();
        params.put("type", "hc2");
        params.put("step", "del");
        params.put("id", id);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        // Unlike loadData, this reply is parsed with Gson into BaseJson, and rcode
                        // is converted to an int before the check.
                        BaseJson baseJson = new Gson().fromJson(resp, BaseJson.class);
                        int rcode = Integer.valueOf(baseJson.rcode);
                        if (rcode == 1) {
                            startIndex = 0;
                            // Groups are collapsed before the reload so the open state of old
                            // positions does not carry over to the groups that replace them.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                expandableListView.collapseGroup(i);
                            }
                            getTeaListInfo();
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
                        showDialogToast(false, getString(R.string.no_network_4));
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showDialogToast(false, getString(R.string.no_network_4));
                    }
                });
            }
        });
    }

    public void getDataFromServer() {
        getTeaListInfo();
    }

    /**
     * Shows the loading dialog with a 0 duration argument, then hands the recipe id to startBrew.
     */
    public synchronized void saveChoosePaofa(String id) {
        showProgressDialog(getString(R.string.loading), 0);
        startBrew(id);
    }

    /**
     * Runs BrewHelper for one recipe. Its callbacks are switched onto the UI thread, failures
     * become specific messages, and success opens MainActivity.
     */
    public void startBrew(String paofaId) {
        BrewHelper brewHelper = new BrewHelper(application, paofaId, false);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string.paocha_order_error));
                                break;
                            case BrewHelper.FailedCode_NetworkError:
                                dismissProgressDialog();
                                // A network failure while brewing shows the error view only if the
                                // list itself was never loaded.
                                if (!dataSuccess) {
                                    showNetworkErrorView();
                                }
                                break;
                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string.paocha_failed));
                                break;
                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string.device_unconnected));
                                break;
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String paofaName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // On success, MainActivity is opened with ShowPaocha set to true and a
                        // success toast is shown. For T_Nova and T_SpaceWalk devices, a swap-tea
                        // notification is also posted.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("ShowPaocha", true);
                        startActivity(intent);
                        new MyToastDialog(mContext).show(getString(R.string.paocha_success_2));
                        if(application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk) {
                            NotificationUtils.notifySwapTea(mContext);
                        }
                    }
                });
            }
        });
        brewHelper.start();
    }

    /**
     * Retry from the network error view hides it and shows the loading dialog. After 300 ms it
     * repeats loadData with the current startIndex and keyword.
     */
    @Override
    public void reloadClick() {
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
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child positions index into the group's children list; returning false leaves the list
        // view's own child handling in place.
        SearchTeaPaofa info = teaInfoObjList.get(groupPosition).children.get(childPosition);
        clickPaofaItem(info);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list view toggle the group, and true consumes the tap. A zktype
        // 1 group with children toggles. A group with a null children list does nothing. A group
        // with exactly one recipe goes straight to the brew dialog for it, and a group with
        // several recipes toggles.
        if (teaInfoObjList.get(groupPosition).zktype == 1 && teaInfoObjList.get(groupPosition).children != null
                && teaInfoObjList.get(groupPosition).children.size() > 0) {
            return false;
        }
        if (teaInfoObjList.get(groupPosition).children == null) {
            return true;
        }
        if (teaInfoObjList.get(groupPosition).children.size() == 1) {
            SearchTeaPaofa info = teaInfoObjList.get(groupPosition).children.get(0);
            clickPaofaItem(info);
            return true;
        }
        return false;
    }

    /**
     * Asks the user to confirm brewing. The message changes while application.paofaCountdownHelper
     * reports a countdown in progress. The left button confirms and the right button only closes
     * the dialog.
     */
    private void clickPaofaItem(SearchTeaPaofa paofaInfo) {
        LogUtils.e("Alan", " click item:" + paofaInfo.pf_name + " id:" + paofaInfo.pf_id);
        MyDialog myDialog = new MyDialog(ManageTeaActivity.this);
        myDialog.setTitle("");
        if(application.paofaCountdownHelper.inCountdownProgress()){
            myDialog.setContent(getString(R.string.liuqiuping_tea_change_tip));
        }else{
            myDialog.setContent(getString(R.string.sure_to_paocha));
        }
        myDialog.setLeftButtonText(getString(R.string.warning_sure));
        myDialog.setRightButtonText(getString(R.string.warning_cancel));
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Brewing needs a saved device MAC; without one, a toast is shown and nothing is
                // sent.
                String deviceMac = MySharedPreferences.getInstance(mContext).getuserDeviceMac();
                if (deviceMac == null || deviceMac.length() <= 0) {
                    new MyToastDialog(mContext).show(getString(R.string.paocha_error_no_device));
                } else {
                    saveChoosePaofa(paofaInfo.pf_id);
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
     * Returning "" drops the whole inserted chunk if any character fails
     * Character.isLetterOrDigit, and null keeps it as typed. For example, pasting "ab c" inserts
     * nothing, while letters from any script, including CJK characters, pass.
     */
    private InputFilter inputfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (!Character.isLetterOrDigit(ch)) {
                    return "";
                }
            }
            return null;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.e("Alan", " afterTextChanged:" + s.toString());
            // The clear button is shown exactly when the box holds text.
            if (s.toString() == null || s.toString().length() <= 0) {
                layout_clear.setVisibility(View.INVISIBLE);
            } else {
                layout_clear.setVisibility(View.VISIBLE);
            }
            // Edits made by clearSearching() are skipped here because that method reloads by
            // itself.
            if (clearSearching) {
                return;
            }
            mRefreshLayout.setNoMoreData(false);
            // Every user edit restarts from the first page; loadData then resets limit to 20
            // because startIndex is 0.
            startIndex = 0;
            teaInfoObjList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    };

    /**
     * Hides the soft keyboard attached to the search box's window.
     */
    private void hideInput() {
        ((InputMethodManager) (mContext.getSystemService(mContext.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }
}
