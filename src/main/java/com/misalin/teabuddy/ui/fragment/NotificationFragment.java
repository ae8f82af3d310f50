/*
 * Shows the server's message list in pages of 20 with load-more paging, marks one or all messages
 * read, and opens a message's link in a web view. pageNum is zero-based here and sent as page
 * pageNum + 1; onResume, a push-notification event and a successful mark-all reset it to 0 and
 * reload, which replaces the list instead of appending to it. getDataFromServer, setMsgIsRead and
 * setAllMsgRead each send a request to MConfig.server and handle the reply on the UI thread,
 * updating the shared designRoomInfos list, the adapter and the visibility of the empty view and
 * the all-read button. A failed page load steps pageNum back through failLoadMore so the same page
 * is requested again. Read state is also pushed to the BLE device through sendNewsReadCmd.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.message_event.GetPushNotificationEvent;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.object.MsgInfoObj;
import com.misalin.teabuddy.object.MsgListJson;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.adapter.AdapterMsgSortListView;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationFragment extends BaseFragment {

    /**
     * Adapter over designRoomInfos; onLoadMore checks the size of its mPersonal list to decide
     * between restarting and paging on.
     */
    private AdapterMsgSortListView adapterHomeDesignListView;
    /**
     * Backing list shared with the adapter: first-page replies replace its contents, later pages
     * append, and setMsgIsRead changes items in place.
     */
    private List<MsgInfoObj> designRoomInfos;
    private ListView pullToRefreshListView;
    private RefreshLayout mRefreshLayout;
    private RelativeLayout design_choose_line;

    /**
     * Page size sent as pagequantity; a reply shorter than this means there are no further pages.
     */
    int             limit = 20;
    /**
     * Zero-based page index; requests send pageNum + 1, so 0 asks for page 1.
     */
    int             pageNum = 1;
    /**
     * Item count of the last successful reply with a non-null list; it starts at 0, so load-more
     * reports no more data until a full reply of 20 items has arrived.
     */
    int             lastLoadCount;
    /**
     * The most recently tapped item. setMsgIsRead takes it when called, so its reply marks and
     * opens the item tapped for that request.
     */
    MsgInfoObj      tappedMessage;

    @Override
    public int setContentLayout() {
        return R.layout.mine_message_list;
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        RelativeLayout rl_title_left = (RelativeLayout) findViewById(R.id.main_title_id);

        ImageView left_title_icon = (ImageView) findViewById(R.id.left_title_icon);
        left_title_icon.setVisibility(View.VISIBLE);

        ImageView right_title_icon = (ImageView) findViewById(R.id.right_title_icon);
        right_title_icon.setVisibility(View.GONE);

        TextView titleMessage = (TextView) findViewById(R.id.title);
        titleMessage.setVisibility(View.VISIBLE);
        titleMessage.setText(getString(R.string.message_list));
        titleMessage.setTextColor(getResources().getColor(R.color.white));

        View title_line_id =    findViewById(R.id.title_line_id);
        title_line_id.setVisibility(View.GONE);

        TextView tv_rightButton = (TextView) findViewById(R.id.right_title);
        tv_rightButton.setText(getString(R.string.all_read));
        tv_rightButton.setTextColor(getResources().getColor(R.color.white));
        tv_rightButton.setVisibility(View.VISIBLE);

        LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
        right_title_line.setVisibility(View.GONE);
        right_title_line.setOnClickListener(this);

        //get id
        pullToRefreshListView = (ListView) findViewById(R.id.listview_design);
        // initdata
        initdata();
    }

    @Override
    public void afterInitView() {
        View root_view =    findViewById(R.id.rootview);
        root_view.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
        updateNetworkViewWhiteStyle();

        // The isRegistered check matters because EventBus rejects registering the same subscriber
        // twice; onDestroy removes the registration.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread; a push notification reloads from the first page, replacing the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPushNotificationEvent(GetPushNotificationEvent event) {
        ViseLog.e("------GetPushNotificationEvent-------");
        pageNum = 0;
        getDataFromServer(true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.left_title_line:
                if(mContext != null) {
                    mContext.finish();
                }
                break;

            // right_title_line is the tap target around the all-read label; initView hides it and
            // it is shown only once the list holds items.
            case R.id.right_title_line:
                setAllMsgRead();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, dropping any pages appended by load-more.
        pageNum = 0;
        getDataFromServer(true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
    }

    void initdata() {

        designRoomInfos = new ArrayList<>();
        adapterHomeDesignListView = new AdapterMsgSortListView(mContext, designRoomInfos, "");
        pullToRefreshListView.setEmptyView(findViewById(R.id.emptyView));
        pullToRefreshListView.setAdapter(adapterHomeDesignListView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, so only the load-more footer drives paging and onRefresh is left
        // empty.
        mRefreshLayout.setEnableRefresh(false);    //是否启用下拉刷新功能
        ClassicsHeader header = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        header.setEnableLastTime(false);
        //监听上下拉事件
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 上拉加载更多
                Log.e("alan", "----- onLoadMore-----");
                // Example: the first load returns 20 items, so a pull sets pageNum to 1 and
                // requests page 2; if that returns 7, lastLoadCount becomes 7 and the next pull
                // ends with no more data.
                if(lastLoadCount < limit) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // If less than one page of items is held, the request starts over at page 0
                    // and replaces the list rather than appending.
                    if(adapterHomeDesignListView.mPersonal.size() < limit) {
                        pageNum = 0;    // 从头开始刷新
                    } else {
                        pageNum ++;  // 表示上拉加载更多
                    }
                    getDataFromServer(true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
                }
            }
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 下拉刷新
            }
        });
        mRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);      //是否在全部加载结束之后Footer跟随内容
        // Load-more also stays off while the list does not fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);       //是否在列表不满一页时候开启上拉加载功能
        //set listView listener
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Log.d("当前点击", "" + position);
                tappedMessage = (MsgInfoObj) adapterHomeDesignListView.getItem(position);

                // Unread items, isread "0", are first marked read on the server and their link
                // opens from setMsgIsRead's reply; read items with a non-empty url open directly
                // here, with content and title chosen by the device language. A read item without
                // a url does nothing.
                if(tappedMessage != null && "0".equals(tappedMessage.isread)) {
                    // 2: device connected
                    if(application.bleDevice.getDeviceState() == 2) {
                        // The device gets the read command only while connected; the server update
                        // below runs either way.
                        application.bleDevice.sendNewsReadCmd();
                    }
                    setMsgIsRead(tappedMessage.mid);
                } else if(tappedMessage != null && tappedMessage.url != null && !tappedMessage.url.equals("")) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", tappedMessage.url);
                    if(MyUtils.isChineseLanguage(mContext)) {
                        intent.putExtra("content", tappedMessage.getChineseTxt());
                        // Titles pass through decodeUnicode before display, while the content
                        // extra is passed as returned.
                        intent.putExtra("title", MyUtils.decodeUnicode(tappedMessage.getChineseTitle()));
                    } else {
                        intent.putExtra("content", tappedMessage.getEnglishTxt());
                        intent.putExtra("title", MyUtils.decodeUnicode(tappedMessage.getEnglishTitle()));
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * show controls only whether a progress dialog opens; duration is handed to it unchanged.
     */
    public void getDataFromServer(boolean show, int duration) {
        if (show) {
            showProgressDialog(getString(R.string.loading), duration);
        }
        Map<String, String> data = new HashMap();
        data.put("type", "getmsg");
        data.put("platform", "android");
        // Example: pageNum 0 sends page=1 with pagequantity=20.
        data.put("page", "" + (pageNum + 1));
        data.put("pagequantity", "" + limit);

        MyHttpUtil.doGet(MConfig.server, data, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        // A null or empty body leaves the list and dataSuccess untouched and only
                        // finishes the refresh footer.
                        if (response == null || response.equals("")) {
                            failLoadMore();
                            return;
                        }

                        // Set for any non-empty body, even one whose rcode fails, so later
                        // failures stop showing the network error view.
                        dataSuccess     = true;
                        Gson gson       = new Gson();
                        MsgListJson designListJson = null;
                        boolean rcodeOk;
                        // A body Gson cannot parse, a null parse result or a non-numeric rcode
                        // lands in the catch and is handled like an rcode other than 1.
                        try {
                            designListJson = gson.fromJson(response, MsgListJson.class);
                            rcodeOk = Integer.valueOf(designListJson.rcode).intValue() == 1;
                        } catch (Exception ex) {
                            rcodeOk = false;
                        }

                        if (rcodeOk) {
                            // A null obj keeps lastLoadCount from the previous load.
                            if(designListJson.obj != null) {
                                lastLoadCount = designListJson.obj.size();
                            }
                            boolean hasUnreadMsg = false;
                            if (designListJson.obj != null && designListJson.obj.size() > 0) {

                                // Page 0 replaces the list; any later page is appended after what
                                // is already held.
                                if(pageNum == 0) {
                                    designRoomInfos.clear();
                                    designRoomInfos.addAll(designListJson.obj);
                                } else {
                                    designRoomInfos.addAll(designListJson.obj);
                                }


                                // Only this reply's items are checked for unread ones, not the
                                // earlier pages.
                                for (MsgInfoObj obj : designListJson.obj) {
                                    if ((obj.isread != null) && obj.isread.equals("0")) {
                                        hasUnreadMsg = true;
                                        break;
                                    }
                                }


                            }

                            // The list view is hidden only when nothing is held after a first-page
                            // load.
                            if(designRoomInfos.size() <= 0 && pageNum == 0) {
                                pullToRefreshListView.setVisibility(View.GONE);
                            } else {
                                pullToRefreshListView.setVisibility(View.VISIBLE);
                                adapterHomeDesignListView.notifyDataSetChanged();
                            }

                            // Both finish calls stop the footer and header animations for this
                            // request.
                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();

                            // With no items the list area and the all-read button are hidden and
                            // the empty view is shown; otherwise the reverse.
                            if (adapterHomeDesignListView.getCount() <= 0) {
                                mRefreshLayout.getLayout().setVisibility(View.GONE);
                                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);

                                LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
                                right_title_line.setVisibility(View.GONE);
                            } else {
                                mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                                findViewById(R.id.emptyView).setVisibility(View.GONE);
                                LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
                                right_title_line.setVisibility(View.VISIBLE);
                            }
                            // When this reply held no unread item, the read command is sent to the
                            // device.
                            if(hasUnreadMsg == false) {
                                application.bleDevice.sendNewsReadCmd();
                            }

                        } else {
                            // A parse failure or an rcode other than 1 ends load-more and steps
                            // the page back.
                            failLoadMore();
                        }
                    }
                });

            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        failLoadMore();
                        // The network error view appears only while dataSuccess is false; once any
                        // body has arrived, a later failure leaves the shown list in place.
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });

            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        failLoadMore();
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });

    }
    /**
     * Ends a load that failed. The page it asked for is asked for again by the next load-more.
     */
    private void failLoadMore() {
        mRefreshLayout.finishLoadMore();
        // Example: pageNum 2 falls back to 1, so the next load-more raises it to 2 and asks for
        // page 3 again; at 0 it stays 0.
        if (pageNum > 0) {
            pageNum--;
        }
    }

    //设置消息已读状态
    public void setMsgIsRead(String mid) {
        // mid comes from the caller while the reply updates tappedItem; onItemClick passes both
        // from the same message.
        final MsgInfoObj tappedItem = tappedMessage;
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> data = new HashMap();
        data.put("type", "setmsg");
        data.put("mid", mid);
        data.put("isread", "1");

        MyHttpUtil.doGet(MConfig.server,data, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        // Empty bodies and rcodes other than 1 only close the dialog, so the item
                        // keeps isread "0" and its link is not opened.
                        if (response == null || response.equals("")) {
                            return;
                        }
                        Gson gson = new Gson();
                        BaseJson baseJson = gson.fromJson(response, BaseJson.class);
                        if (baseJson.rcode != null && Integer.valueOf(baseJson.rcode).intValue() == 1) {
                            Integer unreadCount = mySharedPreferences.getUnreadNewsCount();
                            // Lowers the saved unread count by one from whatever value is stored.
                            mySharedPreferences.saveUnreadNewsCount(unreadCount - 1);

                            if (tappedItem != null) {
                                // Setting isread in place lets notifyDataSetChanged show the item
                                // as read without refetching, and a later tap then opens its url
                                // directly.
                                tappedItem.isread = "1";
                            }
                            if(tappedItem != null && tappedItem.url != null && !tappedItem.url.equals("")) {
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                intent.putExtra("url", tappedItem.url);
                                // Unlike the direct-open path in onItemClick, only url and title
                                // are passed here, with no content extra.
                                intent.putExtra("title", MyUtils.decodeUnicode(MyUtils.isChineseLanguage(mContext)?tappedItem.getChineseTitle():tappedItem.getEnglishTitle()));
                                startActivity(intent);
                            }

                            adapterHomeDesignListView.notifyDataSetChanged();

                            mRefreshLayout.finishLoadMore();
                            mRefreshLayout.finishRefresh();

                            if (adapterHomeDesignListView.getCount() <= 0) {
                                mRefreshLayout.getLayout().setVisibility(View.GONE);
                                findViewById(R.id.emptyView).setVisibility(View.VISIBLE);

                                LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
                                right_title_line.setVisibility(View.GONE);
                            } else {
                                mRefreshLayout.getLayout().setVisibility(View.VISIBLE);
                                findViewById(R.id.emptyView).setVisibility(View.GONE);
                                LinearLayout right_title_line = (LinearLayout) findViewById(R.id.right_title_line);
                                right_title_line.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(final Exception e) {
                // A failed request only closes the dialog, and the message stays unread locally.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                });

            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                });

            }
        });
    }


    //设置所有消息已读
    public void setAllMsgRead() {

        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        // Parameters go in the query string with a null body. On success the saved unread count is
        // set to 0 and the list is reloaded from the first page.
        MyHttpUtil.doPost(MConfig.server + "?type=setmsgs&isread=1", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        if (response == null || response.equals("")) {
                            return;
                        }
                        Gson gson = new Gson();
                        BaseJson baseJson = gson.fromJson(response, BaseJson.class);
                        if (baseJson.rcode != null && Integer.valueOf(baseJson.rcode).intValue() == 1) {
                            mySharedPreferences.saveUnreadNewsCount(0);
                            Log.d("设置全部消息已读", "成功");
                            pageNum = 0;
                            // Reloading from page 0 replaces the list, so it shows the server's
                            // read states.
                            getDataFromServer(true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
                        }
                    }
                });

            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                });

            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                });

            }
        });
    }

    @Override
    public void reloadClick() {
        // The dialog opens here with duration 0, so the delayed fetch passes show as false and no
        // second dialog opens; pageNum is kept, so the retry asks for the same page.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        // The fetch runs 300 ms later, posted on the network error layout.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataFromServer(false,0);
            }
        }, 300);
    }
}
