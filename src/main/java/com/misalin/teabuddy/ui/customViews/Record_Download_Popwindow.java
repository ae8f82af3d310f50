/*
 * Voice picker popup: showPopwindow builds and shows a centered, dimmed grid with an empty list,
 * then requests the voices for voicefileNo from MConfig.server. The response is handled on the UI
 * thread, where it refills the shared list the adapter reads and marks the previous pick again. A
 * request failure or no network closes the popup with a toast. A tap on a voice, the close button
 * or any other dismissal ends in closePopupWindow, which restores the activity's alpha.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.DbRecordInfoObj;
import com.misalin.teabuddy.object.DbRecordsJson;
import com.misalin.teabuddy.ui.adapter.MyGridDbRecordAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Centered grid of library voices for one voice entry (voicefile_no 3 to 11). The list comes from
 * the server; tapping a voice reports its URL and its 1-based grid position, then closes the popup.
 * choose is the previous pick (0 for none).
 */
public class Record_Download_Popwindow {
    CallBackPayWindow callBackPayWindow;
    private Activity context;
    PopupWindow window;
    GridView gridview;
    View emptyView;
    MyGridDbRecordAdapter myGridDbRecordAdapter;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place with clear and
     * addAll and never replaced.
     */
    List<DbRecordInfoObj> dbRecordInfoObjList = new ArrayList<>();

    public void showPopwindow(Activity context, View v, int choose, String unionid, String voicefileNo, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_record_download, null);
        initUi(context, view, v, choose);
        // The request is sent after the popup is shown, so the grid is empty until the response
        // arrives.
        getDbRecords(unionid, voicefileNo, choose);
    }

    public void initUi(final Activity context, View popupWindow, View v, int choose) {
        gridview = popupWindow.findViewById(R.id.gridview_db);
        emptyView = popupWindow.findViewById(R.id.db_empty);
        myGridDbRecordAdapter = new MyGridDbRecordAdapter(context, dbRecordInfoObjList);
        // choose is 1-based and the adapter's selection is 0-based: choose 3 marks position 2, and
        // choose 0 gives -1, which matches no cell.
        myGridDbRecordAdapter.setSeclection(choose - 1);
        gridview.setAdapter(myGridDbRecordAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                myGridDbRecordAdapter.setSeclection(position);
                myGridDbRecordAdapter.notifyDataSetChanged();
                DbRecordInfoObj dbRecordInfoObj = dbRecordInfoObjList.get(position);
                closePopupWindow(context);
                if (callBackPayWindow != null) {
                    // Reports the position 1-based, like choose: the third cell, position 2,
                    // reports 3.
                    callBackPayWindow.handleCallBackDbSelect(dbRecordInfoObj.voicefile_url, position + 1);
                }
            }
        });
        popupWindow.findViewById(R.id.db_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow(context);
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopupWindow(context);
            }
        });
    }

    /**
     * 获取音库中该条目的语音
     */
    private void getDbRecords(String unionid, String voicefileNo, final int choose) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "dblist");
        params.put("voicefile_no", voicefileNo);
        // unionid is left out of the query when null instead of being sent as a null value.
        if (unionid != null) {
            params.put("unionid", unionid);
        }
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // The callback may come on another thread; the list, adapter and views are only
                // touched on the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null response changes nothing, not even the empty view.
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        DbRecordsJson dbRecordsJson;
                        int rcode;
                        try {
                            dbRecordsJson = new Gson().fromJson(resp, DbRecordsJson.class);
                            // Malformed JSON, or an rcode that is missing or not a number, throws
                            // a RuntimeException, which is caught below, and the response is
                            // ignored.
                            rcode = Integer.valueOf(dbRecordsJson.rcode);
                        } catch (RuntimeException e) {
                            return;
                        }
                        // Only rcode 1 with a list replaces the contents; any other reply keeps
                        // what is already shown.
                        if (rcode == 1 && dbRecordsJson.obj != null) {
                            dbRecordInfoObjList.clear();
                            dbRecordInfoObjList.addAll(dbRecordsJson.obj);
                            // The selection is set again for the new contents, so choose 2 marks
                            // the second voice of the fresh list.
                            myGridDbRecordAdapter.setSeclection(choose - 1);
                            myGridDbRecordAdapter.notifyDataSetChanged();
                        }
                        // The empty view follows the list after each parsed reply, including a
                        // refused one on the first load.
                        emptyView.setVisibility(dbRecordInfoObjList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                showLoadFailed();
            }

            @Override
            public void noNetwork() {
                showLoadFailed();
            }
        });
    }

    private void showLoadFailed() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null window means the popup was already closed, so no toast is shown for it.
                if (window == null) {
                    return;
                }
                closePopupWindow(context);
                Toast.makeText(context, context.getString(R.string.reading_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        backgroundAlpha(1f, context);
        if (window != null) {
            // window is cleared before dismiss, so when the dismiss listener calls this method
            // again it finds null and only resets alpha.
            PopupWindow w = window;
            window = null;
            w.dismiss();
        }
    }

    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public interface CallBackPayWindow {
        void handleCallBackDbSelect(String dbUrl, int choose);
    }
}
