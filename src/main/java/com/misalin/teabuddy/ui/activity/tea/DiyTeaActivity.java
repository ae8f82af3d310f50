/*
 * Lets the user create or edit a brewing recipe: a tea variety from a server search, a name, a
 * picture, temperature, tcl, xicha count and a list of per-cup durations. paofaTimeInfoList holds
 * the durations plus a trailing blank row, and postionUpdate marks the row that the minute and
 * second wheels edit. When Extra_PaofaId is passed, the recipe is fetched and its QR code is
 * shown; otherwise two default rows are created. Saving uploads any newly picked picture, posts
 * the recipe as JSON, opens the share screen and may push the change to the connected device.
 * Long-pressing the QR code renders a share card, saves it to the gallery and shares it via
 * WeChat, Weibo or QQ.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.makeramen.RoundedImageView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.PaofaChangedEvent;
import com.misalin.teabuddy.message_event.QueriedPaofaDetailEvent;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.adapter.AdapterUpdateTeasListView;
import com.misalin.teabuddy.ui.adapter.TeaNameAdapter;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_Avar;
import com.misalin.teabuddy.ui.customViews.SZ_PayPopwindow_ShareBottom;
import com.misalin.teabuddy.utils.BitmapUtils;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TakePhoto result listener (takeSuccess, takeFail, takeCancel), as the permission
 * hook for TakePhoto calls (invoke), and as the item-click listener of the tea-name suggestion
 * list (onItemClick).
 */
public class DiyTeaActivity extends BaseAPPActivity implements TakePhoto.TakeResultListener, InvokeListener, OnItemClickListener {
    /**
     * Row labels for the share card, picked by row index in createBitmap; both variants hold 20
     * entries, so labels exist for row indexes 0 to 19.
     */
    String[] numArray;
    boolean isChinese;
    /**
     * Intent extra key for the recipe ID; it is built from the class name, so it is unique to this
     * activity.
     */
    public static final String Extra_PaofaId = DiyTeaActivity.class.getName() + ".Extra_PaofaId";
    RoundedImageView image_logo;
    View layout_list;
    RecyclerView recyclerView;
    TeaNameAdapter adapter;
    /**
     * Recipe name as loaded from the server; saveAction compares the current name with it to set
     * editedPaofaInfo. It stays null for a new recipe, so a new name never sets that flag.
     */
    String oldName;
    EditText tea_detail_name_editText;
    ScrollView scrollview;
    /**
     * Null when no extra was passed, which means a new recipe: initdata builds default rows and
     * getDataFromServer skips the fetch.
     */
    String paofaId;
    private ListView pullToRefreshListView;
    private AdapterUpdateTeasListView adapterHomeDesignListView;

    /**
     * Rows shown by adapterHomeDesignListView. The last row is a blank entry, added by initdata
     * and by handlerPaofaDetail when at most 10 rows were loaded. saveAction strips that last row
     * before sending.
     */
    private List<PaofaTimeInfo> paofaTimeInfoList;
    /**
     * True only when the loaded recipe has type "2". It decides whether saveAction keeps pf_id and
     * whether a successful save may update the connected device.
     */
    private boolean editPaofa = false;
    /**
     * Minutes and seconds currently on the wheels; onset_ok_id combines them as fenP * 60 + fenS,
     * so 2 and 15 give 135 seconds.
     */
    Integer fenP = 0;
    Integer fenS = 0;
    /**
     * Index in paofaTimeInfoList of the row the time wheels edit; it is set by updateWheel and by
     * the add callback.
     */
    Integer postionUpdate = 0;
    /**
     * The default of 70 equals the temperature wheel minimum, so the wheel starts at its first
     * value.
     */
    Integer temperature = 70;
    /**
     * Default amount; updateGrammageWheel shows it at wheel index tcl - 1, so 8 selects index 7.
     */
    Integer tcl = 8;
    Integer xichaCount = 0;
    private NumberPickerView picker_minute;
    private NumberPickerView picker_second;
    private NumberPickerView picker_temperature;
    private NumberPickerView picker_grammage;
    private NumberPickerView picker_xicha_count;
    private WechatShareManager mShareManager;
    IWeiboShareAPI mWeiboShareAPI;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_diy);
    }

    @Override
    public void beforeInitView() {
        // initdata, which initView calls, checks this value to decide whether to create default
        // rows, so it must be read before then.
        paofaId = getIntent().getStringExtra(Extra_PaofaId);
        LogUtils.e(" --- paofaId:" + paofaId);
    }

    @Override
    public void initView() {
        // The language decides the row labels below, which name fields (Chinese or _en) are shown,
        // and the language code sent with searches.
        isChinese = MyUtils.isChineseLanguage(mContext);
        if (isChinese) {
            numArray = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十"};
        } else {
            numArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};

        }
        layout_list = findViewById(R.id.layout_list);

        // The suggestion overlay hides itself when tapped (see onClickEvent), so search results
        // can be dismissed without picking one.
        layout_list.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Suggestion list for the tea-name search; startSearching fills it and onItemClick answers
        // taps on it.
        adapter = new TeaNameAdapter(R.layout.item_teaname, isChinese);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);

        image_logo = findViewById(R.id.image_logo);
        image_logo.setOnClickListener(this);
        tv_tea_name = findViewById(R.id.tv_tea_name);
        // Each edit of the tea name starts a server search and clears hasSelectCz until a
        // suggestion is picked.
        tv_tea_name.addTextChangedListener(textWatcher);
        imageview_sharecode = (ImageView) findViewById(R.id.imageview_sharecode);
        // Long-pressing the QR code opens the share flow; returning false leaves the long press
        // unconsumed.
        imageview_sharecode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showShare();
                return false;
            }
        });
        scrollview = findViewById(R.id.scrollview);
        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.right_title_finish).setOnClickListener(this);
        // The name input gets two filters; emojiFilter drops any inserted chunk that matches its
        // pattern.
        tea_detail_name_editText = findViewById(R.id.tea_detail_name_editText);

        //设置输入信息字数限制
        tea_detail_name_editText.setFilters(new InputFilter[]{new SMLengthFilter(33, true), emojiFilter});
        // The background color comes from getColorResIdByDeviceId; createBitmap paints the share
        // card with the same color.
        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));

        // 顶部view
        RelativeLayout main_title_bar = findViewById(R.id.main_title_id);
        ImageView left_title_view = findViewById(R.id.left_title_icon);
        left_title_view.setVisibility(View.VISIBLE);
        ImageView right_title_btn = findViewById(R.id.right_title_icon);
        right_title_btn.setVisibility(View.GONE);

        // 中间文字显示
        TextView middle_title_btn = findViewById(R.id.title);
        middle_title_btn.setVisibility(View.VISIBLE);
        middle_title_btn.setText(getString(R.string.manage_tea));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        // 右边文字显示
        TextView textView = findViewById(R.id.right_title);
        textView.setText(getString(R.string.complete));
        // The text button in the title bar stays hidden; saving is triggered by the
        // right_title_finish view instead.
        textView.setVisibility(View.GONE);

        pullToRefreshListView = (ListView) findViewById(R.id.listview_design);

        // The pickers must exist before initdata runs, because for a new recipe initdata calls
        // updateWheel, which sets picker_minute and picker_second.
        initMinutePicker();
        initSecondPicker();
        initTemperaturePicker();
        initGrammagePicker();
        initXichaCountPicker();
        initdata();
    }

    @Override
    public void afterInitView() {

        // Runs after the views are built; the recipe fetch starts last, so the error layout and
        // status bar are styled before any network result can show the error view.
        mShareManager = WechatShareManager.getInstance(this);
        updateNetworkViewWhiteStyle();
        if (layout_network_error != null) {
            layout_network_error.setBackgroundColor(getResources().getColor(getColorResIdByDeviceId()));
        }
        setStatusBarColorByDeviceType();
        getDataFromServer();
    }

    /**
     * Routes clicks from the views registered in initView: save, go back, dismiss the suggestion
     * overlay, or pick a picture.
     */
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.right_title_finish:
                saveAction();
                break;
            case R.id.left_title_line:
                finish();
                break;
            case R.id.layout_list:
                layout_list.setVisibility(View.INVISIBLE);
                break;
            case R.id.image_logo:
                selectPic();
                break;
        }
    }

    /**
     * Builds the row list and its adapter. Apart from handlerPaofaDetail replacing all rows, rows
     * are added or removed only through these callbacks. Each callback keeps postionUpdate and the
     * list highlight on a valid row.
     */
    void initdata() {
        paofaTimeInfoList = new ArrayList<PaofaTimeInfo>();
        // New recipe: two rows of 60 s and 70 s (p_hms holds ten times p_second) plus the trailing
        // blank row; the wheels then show row 0 as 1 min 00 s.
        if (paofaId == null) {
            PaofaTimeInfo paofaTimeInfo1 = new PaofaTimeInfo();
            paofaTimeInfo1.p_second = "60";
            paofaTimeInfo1.p_hms = "600";
            PaofaTimeInfo paofaTimeInfo2 = new PaofaTimeInfo();
            paofaTimeInfo2.p_second = "70";
            paofaTimeInfo2.p_hms = "700";
            paofaTimeInfoList.add(paofaTimeInfo1);
            paofaTimeInfoList.add(paofaTimeInfo2);
            paofaTimeInfoList.add(new PaofaTimeInfo());
            updateWheel(0);
        }

        adapterHomeDesignListView = new AdapterUpdateTeasListView(this, paofaTimeInfoList, new AdapterUpdateTeasListView.UpdateGridViewCallBack() {
            @Override
            synchronized public void addCallFunc(final int postion) {
                // Size 11 means ten timed rows plus the blank one, the same ten-row limit that
                // saveAction enforces.
                if (paofaTimeInfoList.size() >= 11) {
                    showDialogToast(false, getString(R.string.manage_tea_error_3));
                    return;
                }
                editedPaofa = true;
                // The new row is based on the last timed row (the one before the blank) and adds
                // 10 s. Example: rows 60, 70 and the blank give 80 s with p_hms 800. The new row
                // is inserted at index 2, before the blank, and postionUpdate becomes 4 - 2 = 2.
                PaofaTimeInfo paofaTimeInfo = paofaTimeInfoList.get(paofaTimeInfoList.size() - 2);
                Integer lastTime = Integer.valueOf(paofaTimeInfo.p_second) + 10;
                // 3599 s is 59 min 59 s, the largest time the 0–59 minute and second wheels can
                // show.
                if (lastTime >= 3600) {
                    lastTime = 3599;
                }
                PaofaTimeInfo newPaofaTimeInfo = new PaofaTimeInfo();

                newPaofaTimeInfo.p_second = lastTime + "";
                newPaofaTimeInfo.p_hms = (lastTime * 10) + "";

                // second_type and the wd fields are copied from that row, so only the time
                // differs.
                newPaofaTimeInfo.second_type = paofaTimeInfo.second_type;
                newPaofaTimeInfo.three_ago_wd = paofaTimeInfo.three_ago_wd;
                newPaofaTimeInfo.two_ago_wd = paofaTimeInfo.two_ago_wd;
                newPaofaTimeInfo.one_ago_wd = paofaTimeInfo.one_ago_wd;
                newPaofaTimeInfo.p_wd = paofaTimeInfo.p_wd;

                paofaTimeInfoList.add(paofaTimeInfoList.size() - 1, newPaofaTimeInfo);
                postionUpdate = paofaTimeInfoList.size() - 1 - 1;
                adapterHomeDesignListView.notifyDataSetChanged();
                adapterHomeDesignListView.setClickpostion(postionUpdate);
                pullToRefreshListView.setSelection(postionUpdate);
                // The scroll is posted so it runs after the list has laid out the new row;
                // scrolling at once could stop at the old bottom.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                updateWheel(postionUpdate);
            }

            @Override
            synchronized public void updateCallFunc(final int postion) {
                updateWheel(postion);
            }

            @Override
            synchronized public void deleteCallFunc(final int position) {
                // Refuses when exactly three rows remain, which in the default layout means two
                // timed rows plus the blank.
                if (paofaTimeInfoList.size() == 3) {
                    showDialogToast(false, getString(R.string.manage_tea_error_4));
                    return;
                }
                paofaTimeInfoList.remove(position);
                // The removal shifts indexes, so the selection is repaired. Deleting the selected
                // row falls back to row 0. Deleting a later row keeps the index. Deleting an
                // earlier row moves the index down by one: with row 3 selected, deleting row 1
                // selects index 2, which is the same row as before.
                if (position == postionUpdate) {
                    adapterHomeDesignListView.setClickpostion(0);
                    pullToRefreshListView.setSelection(0);
                    updateWheel(0);
                } else if (position > postionUpdate) {
                    adapterHomeDesignListView.setClickpostion(postionUpdate);
                    pullToRefreshListView.setSelection(postionUpdate);
                    updateWheel(postionUpdate);


                } else if (position < postionUpdate) {
                    adapterHomeDesignListView.setClickpostion(postionUpdate - 1);
                    pullToRefreshListView.setSelection(postionUpdate - 1);
                    updateWheel(postionUpdate - 1);
                }
                editedPaofa = true;
                adapterHomeDesignListView.notifyDataSetChanged();
            }
        });

        pullToRefreshListView.setAdapter(adapterHomeDesignListView);
        // Tapping a row selects it for the wheels without changing any data, so editedPaofa keeps
        // its value.
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterHomeDesignListView.setClickpostion(position);
                updateWheel(position);
                adapterHomeDesignListView.notifyDataSetChanged();
                pullToRefreshListView.setSelection(position);
            }
        });
    }

    /**
     * Change flags read after a successful save. editedPaofa (times, temperature, xicha, rows
     * added or removed) decides whether the connected device is updated. editedPaofaInfo (tcl,
     * name) decides whether the cached details are replaced and refresh events are posted.
     */
    boolean editedPaofa;
    boolean editedPaofaInfo;

    /**
     * Writes the wheel time into the selected row. A total of 0 s is refused: the wheels snap back
     * to the row's stored value, so 75 s restores 1 and 15, and no flag is set.
     */
    void onset_ok_id() {
        Integer totalSeconds = fenP * 60 + fenS;
        if (totalSeconds < 1) {
            PaofaTimeInfo paofaTimeInfo = paofaTimeInfoList.get(postionUpdate);
            Integer allSecond = Integer.valueOf(paofaTimeInfo.p_second);
            lastMinute = allSecond / 60;
            lastSecond = allSecond % 60;
            picker_minute.setValue(lastMinute);
            picker_second.setValue(lastSecond);
            return;
        }
        editedPaofa = true;
        lastMinute = fenP;
        lastSecond = fenS;
        PaofaTimeInfo paofaTimeInfo = null;
        if (paofaTimeInfoList.size() > 0) {
            paofaTimeInfo = paofaTimeInfoList.get(postionUpdate);
        }

        if (paofaTimeInfo != null) {
            // Only p_second of the selected row is rewritten; the list is redrawn and the
            // selection index stays the same.
            paofaTimeInfo.p_second = totalSeconds + "";
            adapterHomeDesignListView.notifyDataSetChanged();
            pullToRefreshListView.setSelection(postionUpdate);
        }
    }

    int lastMinute;
    int lastSecond;

    void initMinutePicker() {
        // 设置分钟
        picker_minute = findViewById(R.id.picker_minute);
        picker_minute.setMinValue(0);
        picker_minute.setMaxValue(59);

        // Starts at 30; updateWheel replaces this value right after, called by initdata for a new
        // recipe and by handlerPaofaDetail for a loaded one.
        lastMinute = 30;
        fenP = 30;
        picker_minute.setValue(lastMinute);
        // Every wheel movement is written through immediately via onset_ok_id; there is no
        // separate confirm step.
        picker_minute.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                fenP = newVal;
                onset_ok_id();
            }
        });
    }

    /**
     * Only an existing recipe is fetched; a new one keeps the rows that initdata built.
     */
    public void getDataFromServer() {
        if (paofaId != null) {
            getPaofaDetail(paofaId, true, MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
    }

    void initSecondPicker() {
        // 设置秒

        picker_second = findViewById(R.id.picker_second);
        picker_second.setMinValue(0);
        picker_second.setMaxValue(59);
        lastSecond = 30;
        fenS = 30;
        picker_second.setValue(lastSecond);
        picker_second.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                fenS = newVal;
                onset_ok_id();}
        });
    }

    private void initTemperaturePicker() {
        picker_temperature = findViewById(R.id.picker_temperature);
        // The 70–100 range matches the values handlerPaofaDetail accepts from the server;
        // temperature changes count as timing edits (editedPaofa).
        picker_temperature.setMinValue(70);
        picker_temperature.setMaxValue(100);
        updateTemperatureWheel();
        picker_temperature.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                temperature = newVal;
                editedPaofa = true;
            }
        });

    }

    private void initGrammagePicker() {
        picker_grammage = findViewById(R.id.picker_grammage);
        picker_grammage.setMinValue(0);
        picker_grammage.setMaxValue(14);
        updateGrammageWheel();
        picker_grammage.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // tcl is read from the wheel's displayed text at the new index, not from the index
                // itself, so the stored value follows the labels the wheel shows.
                tcl = Integer.valueOf(picker_grammage.getDisplayedValues()[newVal]);
                editedPaofaInfo = true;
            }
        });

    }

    private void initXichaCountPicker() {
        picker_xicha_count = findViewById(R.id.picker_xicha_count);
        picker_xicha_count.setMinValue(0);
        // Three choices, 0 to 2, taken directly as xichaCount.
        picker_xicha_count.setMaxValue(2);
        updateGrammageWheel();
        picker_xicha_count.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                xichaCount = newVal;
                editedPaofa = true;
            }
        });

    }

    /**
     * Selects a row and loads its time into the wheels, so 130 s gives 2 min 10 s. The position
     * must be a valid index of paofaTimeInfoList, because get throws otherwise.
     */
    public void updateWheel(int postion) {
        postionUpdate = postion;
        PaofaTimeInfo paofaTimeInfo = null;
        int size = paofaTimeInfoList.size();
        paofaTimeInfo = paofaTimeInfoList.get(postion);
        Integer timeSeconds = Integer.valueOf(paofaTimeInfo.p_second);
        fenP = timeSeconds / 60;
        fenS = timeSeconds % 60;
        picker_minute.setValue(fenP);
        picker_second.setValue(fenS);
    }

    /**
     * Shows the loading dialog if asked, then fetches through GetPaofaDetailHelper. Every callback
     * switches to the UI thread before touching views. On failure or no network, the error view
     * appears only if no data has loaded yet (dataSuccess).
     */
    public void getPaofaDetail(final String paofaId, boolean showLoadingDialog, int delay) {
        if (showLoadingDialog) {
            showProgressDialog(getString(R.string.loading), delay);
        }
        new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(PaofaDetailInfoJson paofaDetailInfoJson, PaofaTimeInfoJson paofaTimeInfoJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        handlerPaofaDetail(paofaDetailInfoJson, paofaTimeInfoJson);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!dataSuccess) {
                            showNetworkErrorView();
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
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        }).get(paofaId);
    }

    /**
     * Last fetched server objects; saveAction reuses them, so an edit keeps the fields this screen
     * does not change.
     */
    PaofaDetailInfoJson paofaDetailInfoJson;
    PaofaTimeInfoJson paofaTimeInfoJson;
    /**
     * True only after a suggestion is picked or a recipe is loaded; textWatcher resets it and
     * saveAction requires it.
     */
    private boolean hasSelectCz;
    /**
     * Suggestion picked last; saveAction reads it only when building a new recipe.
     */
    SearchTeaInfo searchTeaInfo;

    /**
     * Applies a fetched recipe to the screen. The text watcher is removed before the tea name is
     * set, so no search is started and hasSelectCz is not cleared.
     */
    void handlerPaofaDetail(final PaofaDetailInfoJson detailInfoJson, PaofaTimeInfoJson timeInfoJson) {
        paofaDetailInfoJson = detailInfoJson;
        paofaTimeInfoJson = timeInfoJson;
        // A recipe without time rows cannot be edited, so a one-button dialog closes the screen.
        // The received objects are still stored above.
        if (timeInfoJson == null || timeInfoJson.obj == null || timeInfoJson.obj.size() <= 0) {
            final MyDialog dialog = new MyDialog(DiyTeaActivity.this, true);
            dialog.setTitle("");
            dialog.setContent(getString(R.string.paofa_no_time_data));
            dialog.setLeftButtonText(getString(R.string.warning_sure));
            dialog.setRightButtonText("");
            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
            return;
        }
        // Marks the screen as loaded, so later fetch failures leave it visible.
        dataSuccess = true;
        tv_tea_name.removeTextChangedListener(textWatcher);
        tv_tea_name.setText(isChinese ? detailInfoJson.obj.cz_name : detailInfoJson.obj.cz_name_en);
        // Disabled and without its watcher, the field keeps the tea variety of a loaded recipe
        // unchangeable; hasSelectCz is set so saveAction accepts it.
        tv_tea_name.setEnabled(false);
        hasSelectCz = true;
        // Only type "2" recipes keep their pf_id in saveAction; others are sent with it cleared.
        if (detailInfoJson.obj.type.equals("2")) {
            editPaofa = true;
        }
        image_logo.setOval(true);
        Glide.with(mContext).load(detailInfoJson.obj.headimgurl).into(image_logo);
        // xc and wd are parsed with Integer.valueOf, so non-numeric server values throw
        // NumberFormatException here.
        xichaCount = Integer.valueOf(detailInfoJson.obj.xc);
        updateXiChaWheel();
        int tempD = Integer.valueOf(detailInfoJson.obj.wd);
        // Temperatures outside the wheel's 70–100 range are ignored, and the current value stays.
        if (tempD >= 70 && tempD <= 100) {
            temperature = tempD;
            updateTemperatureWheel();
        }
        // tcl is applied only when it is a non-empty string of digits.
        if (MyUtils.isValidString(detailInfoJson.obj.tcl) && TextUtils.isDigitsOnly(detailInfoJson.obj.tcl)) {
            tcl = Integer.valueOf(detailInfoJson.obj.tcl);
            updateGrammageWheel();
        }
        // The QR code is encoded on a worker thread at 150 times the initial density, so density 3
        // gives 450 px. qrcodeBitmap is later reused by createBitmap.
        if (MyUtils.isValidString(detailInfoJson.obj.brcode)) {
            imageview_sharecode.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int pxLength = (int)(150*AutoSizeConfig.getInstance().getInitDensity()) ;
                    qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(detailInfoJson.obj.brcode, pxLength, Color.BLACK);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageview_sharecode.setImageBitmap(qrcodeBitmap);
                        }
                    });
                }
            }).start();
        } else {
            imageview_sharecode.setVisibility(View.GONE);
        }

        // The cursor moves to the end of the loaded name, and that name becomes oldName for change
        // detection.
        tea_detail_name_editText.setText(MyUtils.isChineseLanguage(mContext) ? detailInfoJson.obj.pf_name : detailInfoJson.obj.pf_name_en);
        tea_detail_name_editText.setSelection(tea_detail_name_editText.getText().length());
        oldName = tea_detail_name_editText.getText().toString();
        // The server rows replace the defaults. The trailing blank row is added only when at most
        // 10 rows were loaded, so a recipe with 11 or more rows has none.
        if (timeInfoJson.obj != null && timeInfoJson.obj.size() > 0) {
            paofaTimeInfoList.clear();
            paofaTimeInfoList.addAll(timeInfoJson.obj);
        }
        if (paofaTimeInfoList.size() <= 10) {
            paofaTimeInfoList.add(new PaofaTimeInfo());
        }
        if (paofaTimeInfoList.size() <= 0) {
            pullToRefreshListView.setVisibility(View.GONE);
        } else {
            // Row 0 is selected and highlighted, and the wheels show its time.
            adapterHomeDesignListView.setClickpostion(0);
            updateWheel(0);
            pullToRefreshListView.setVisibility(View.VISIBLE);
            adapterHomeDesignListView.notifyDataSetChanged();
            pullToRefreshListView.setSelection(0);
        }
    }

    private void updateTemperatureWheel() {
        picker_temperature.setValue(temperature);
    }

    /**
     * The wheel index is tcl - 1, so tcl 8 selects index 7.
     */
    private void updateGrammageWheel() {
        picker_grammage.setValue(tcl - 1);
    }

    private void updateXiChaWheel() {
        picker_xicha_count.setValue(xichaCount);
    }

    //保存当前的所有闷泡状态
    private void saveAction() {
        // Checks in order: a name is set, a tea variety was picked from the suggestions (or
        // loaded), and there are one to ten timed rows. Each failed check shows a dialog and stops
        // the save.
        String name = tea_detail_name_editText.getText().toString();
        if (name == null || name.equals("")) {
            showDialogToast(false, getString(R.string.please_set_name));
            return;
        }
        if (!hasSelectCz) {
            showDialogToast(false, getString(R.string.please_set_cz_name));
            return;
        }
        // A changed name counts as an info edit; for a new recipe oldName is null, so this never
        // fires.
        if (oldName != null && !name.equals(oldName)) {
            editedPaofaInfo = true;
        }
        // Copying the list keeps the blank row on screen while it is left out of what is sent. The
        // row objects themselves are shared, so the p_order values written in saveTeaDetailInfo
        // also land in the displayed rows.
        List<PaofaTimeInfo> paofaTimeInfos = new ArrayList<>(paofaTimeInfoList);
        if (paofaTimeInfos.size() > 0) {
            paofaTimeInfos.remove(paofaTimeInfos.size() - 1);//去掉末尾的空项
        }
        if (paofaTimeInfos.size() < 1) {
            showDialogToast(false, getString(R.string.manage_tea_error_2));
            return;
        }
        if (paofaTimeInfos.size() > 10) {
            showDialogToast(false, getString(R.string.manage_tea_error_3));
            return;
        }
        // A new recipe has no server objects yet, so they are created here and filled from the
        // picked searchTeaInfo with type "2".
        if (paofaDetailInfoJson == null) {
            paofaDetailInfoJson = new PaofaDetailInfoJson();
            paofaTimeInfoJson = new PaofaTimeInfoJson();
        }
        if (paofaDetailInfoJson.obj == null) {
            paofaDetailInfoJson.obj = new PaofaDetailInfo();
            paofaDetailInfoJson.obj.type = "2";
            paofaDetailInfoJson.obj.cz_id = searchTeaInfo.cz_id;
            paofaDetailInfoJson.obj.cz_name = searchTeaInfo.cz_name;
            paofaDetailInfoJson.obj.cz_name_en = searchTeaInfo.cz_name_en;
            paofaDetailInfoJson.obj.brand = searchTeaInfo.cz_company;
            paofaDetailInfoJson.obj.brand_en = searchTeaInfo.cz_company_en;
        }
        paofaTimeInfoJson.obj = paofaTimeInfos;
        // Recipes not of type "2" are sent with an empty pf_id; type "2" keeps the loaded ID.
        if (editPaofa) {
        } else {
            paofaDetailInfoJson.obj.pf_id = "";
        }
        // The name is written to both language fields, so a save replaces any separate English
        // name.
        paofaDetailInfoJson.obj.xc = xichaCount + "";
        paofaDetailInfoJson.obj.pf_name = name;
        paofaDetailInfoJson.obj.pf_name_en = name;
        paofaDetailInfoJson.obj.wd = temperature + "";
        paofaDetailInfoJson.obj.tcl = tcl + "";
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        // picFilePath is set only by takeSuccess, so a picture is uploaded only when one was
        // picked on this screen; uploadPic then continues into saveTeaDetailInfo.
        if (picFilePath != null) {
            File file = new File(picFilePath);
            uploadPic(file);
        } else {
            saveTeaDetailInfo(paofaDetailInfoJson, paofaTimeInfoJson);
        }
    }

    /**
     * 上传选中的茶图片
     */
    private void uploadPic(File file) {
        // Sends the picture as one multipart field named filename, typed as generic bytes.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // MediaType.parse() 里面是上传的文件类型。

        RequestBody imageBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // 参数分别为， 请求key ，文件名称 ， RequestBody
        builder.addFormDataPart("filename", file.getName(), imageBody);
        MultipartBody requestBody = builder.build();
        //获取当前时间戳
        long currentTimeMillis = System.currentTimeMillis();
        // The URL carries the time in seconds while getUploadCode gets milliseconds; for example,
        // 12345678 ms becomes "12345".
        String timestamp = (currentTimeMillis / 1000) + "";
        String userid = mySharedPreferences.getuserId();
        LogUtils.e("time :" + timestamp);
        LogUtils.e("userid :" + userid);
        String code = MyUtils.getUploadCode(currentTimeMillis, userid);

        String url = MConfig.server + "?type=uploadfile&time=" + timestamp + "&code=" + code;
        // On no network or failure only the dialog is closed, so the user stays on the screen and
        // can save again.
        MyHttpUtil.doPost2(url, requestBody, new MyHttpUtil.MyHttpCallBack() {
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
            public void onFailure(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(String result) {
                if (result == null || result.equals("")) {
                    onUploadFailed();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rcode = jsonObject.optInt("rcode", 0);
                        // rcode 1 means success: the returned url becomes headimgurl, and saving
                        // continues from this callback; saveTeaDetailInfo does its own switch to
                        // the UI thread.
                        if (rcode == Integer.valueOf(1)) {
                            String imagePath = jsonObject.getString("url");
                            paofaDetailInfoJson.obj.headimgurl = imagePath;
                            saveTeaDetailInfo(paofaDetailInfoJson, paofaTimeInfoJson);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Shared failure path for an empty or unparsable upload reply; it switches to the UI thread
     * because it is called from the HTTP callback.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
            }
        });
    }

    /**
     * Posts the recipe and its rows as two Gson JSON strings, obj1 and obj2.
     */
    public void saveTeaDetailInfo(PaofaDetailInfoJson paofaDetailInfoJson, PaofaTimeInfoJson paofaTimeInfoJson) {
        // p_order is rewritten as 1-based list order, so three rows get 1, 2 and 3, and earlier
        // insertions or deletions leave no gaps.
        for (int i = 0; i < paofaTimeInfoJson.obj.size(); i++) {
            PaofaTimeInfo paofaTimeInfo = paofaTimeInfoJson.obj.get(i);
            paofaTimeInfo.p_order = (i + 1) + "";
        }

        Gson gson = new Gson();
        String obj1 = gson.toJson(paofaDetailInfoJson.obj);
        String obj2 = gson.toJson(paofaTimeInfoJson.obj);
        ViseLog.e(obj1);
        ViseLog.e(obj2);
        Map<String, String> map = new HashMap<>();
        map.put("obj1", obj1);
        map.put("obj2", obj2);
        MyHttpUtil.doPost(MConfig.server + "?type=pfsave", map, new MyHttpUtil.MyHttpCallBack() {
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
            public void onFailure(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final String resp) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty reply, an rcode other than 1 or bad JSON only closes the
                        // dialog; the screen stays open.
                        if (resp == null || resp.equals("")) {
                        } else {
                            try {

                                JSONObject jsonObject = new JSONObject(resp);
                                int rcode = jsonObject.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject obj = jsonObject.getJSONObject("obj1");
                                    // New recipes are marked with status "1"; the server reply
                                    // supplies pf_id and brcode in both cases.
                                    if (!editPaofa) {
                                        paofaDetailInfoJson.obj.status = "1";
                                    }
                                    String pf_id = obj.getString("pf_id");
                                    String brcode = obj.getString("brcode");
                                    paofaDetailInfoJson.obj.pf_id = pf_id;
                                    paofaDetailInfoJson.obj.brcode = brcode;
                                    paofaDetailInfoJson.obj.userid =mySharedPreferences.getuserId();
                                    // The share screen opens with the saved ID before this screen
                                    // finishes.
                                    Intent intent = new Intent(mContext, ShareTeaInfoActivity.class);
                                    intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, pf_id);
                                    startActivity(intent);

                                    // The device is updated only for a type "2" recipe whose
                                    // editedPaofa flag is set and whose ID matches the recipe held
                                    // by application.bleDevice.
                                    if (editPaofa && editedPaofa && !TextUtils.isEmpty(paofaId) && application.bleDevice.paofaId == Integer.valueOf(paofaId)) {
                                        LogUtils.e("--- 是自定义泡法,且内容被编辑过了,发送泡茶更新命令");
                                        updateDevicePaofa(paofaDetailInfoJson,paofaTimeInfoJson);
                                    }
                                    // When tcl or the name changed for that same recipe, the
                                    // cached details are replaced and two events tell other
                                    // screens to refresh.
                                    if (editPaofa && editedPaofaInfo && !TextUtils.isEmpty(paofaId) && application.bleDevice.paofaId == Integer.valueOf(paofaId)) {
                                        LogUtils.e("--- 是自定义泡法,泡法介绍被编辑过了，更新UI");
                                        application.bleDevice.paofaDetailInfo = paofaDetailInfoJson.obj;
                                        EventBus.getDefault().post(new QueriedPaofaDetailEvent());
                                        EventBus.getDefault().post(new PaofaChangedEvent(false));
                                    }
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends the recipe to the device through BrewHelper.apply. Success needs no action, each
     * listed failure code only closes the dialog, and any other code does nothing.
     */
    private void updateDevicePaofa(PaofaDetailInfoJson paofaDetailInfoJson, PaofaTimeInfoJson paofaTimeInfoJson) {
        BrewHelper helper = new BrewHelper(application, paofaId, true);
        helper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (failedCode) {
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                dismissProgressDialog();
                                break;
                            case BrewHelper.FailedCode_NetworkError:
                                dismissProgressDialog();
                                break;
                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                dismissProgressDialog();
                                break;
                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                dismissProgressDialog();
                                break;
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                dismissProgressDialog();
                                break;
                        }
                    }
                });

            }
        }).apply(paofaDetailInfoJson.obj, paofaTimeInfoJson.obj);
    }

    /**
     * Retry from the error view: it shows the dialog itself, then fetches again after 300 ms
     * without a second dialog.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paofaId != null) {
                    getPaofaDetail(paofaId, false, 0);
                }

            }
        }, 300);
    }

    /**
     * Sharing writes the card image to external storage, so both storage permissions are required
     * first.
     */
    private void showShare() {
        if (isAllPermissionGranted()) {
            showShareSelect();
        } else {
            requestPermission();
        }
    }

    /**
     * Each of the five share targets checks that its app is installed, then saves the card.
     * savedPath caches the file, so later targets reuse it.
     */
    private void showShareSelect() {
        new SZ_PayPopwindow_ShareBottom().showPopwindow(this, getRootView(), new SZ_PayPopwindow_ShareBottom.CallBackPayWindow() {
            @Override
            public void handleCallBackPlay() {
                boolean wxAvaliable = MyUtils.isWebchatAvaliable(mContext);
                if (!wxAvaliable) {
                    Toast.makeText(mContext, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (savedPath == null) {
                    savedPath = savePic(true);
                }
                // The two WeChat buttons share the same picture and differ only in the scene
                // argument, 0 here and 1 below.
                WechatShareManager.ShareContentPicture picture = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPictureRaw(savedPath);
                mShareManager.shareByWebchat(picture, 0, mySharedPreferences.getHeadImageURL());
            }

            @Override
            public void handleCallBackCollect() {
                boolean wxAvaliable = MyUtils.isWebchatAvaliable(mContext);
                if (!wxAvaliable) {
                    Toast.makeText(mContext, getString(R.string.install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (savedPath == null) {
                    savedPath = savePic(true);
                }
                WechatShareManager.ShareContentPicture picture = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPictureRaw(savedPath);
                mShareManager.shareByWebchat(picture, 1, mySharedPreferences.getHeadImageURL());

            }

            @Override
            public void handleCallBackShare() {
                boolean weiboAvaliable = MyUtils.isWeiboClientAvailable(mContext);
                if (!weiboAvaliable) {
                    Toast.makeText(mContext, getString(R.string.install_weibo_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (savedPath == null) {
                    savedPath = savePic(true);
                }
                weiboSharePic(savedPath);

            }

            @Override
            public void handleCallBackApply() {
                boolean qqAvaliable = MyUtils.isQQClientAvailable(mContext);
                if (!qqAvaliable) {
                    Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (savedPath == null) {
                    savedPath = savePic(true);
                }
                sharePicOnQQorZone(false, savedPath);

            }

            @Override
            public void handleCallBackQqZone() {
                boolean qqAvaliable = MyUtils.isQQClientAvailable(mContext);
                if (!qqAvaliable) {
                    Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (savedPath == null) {
                    savedPath = savePic(true);
                }
                sharePicOnQQorZone(true, savedPath);

            }


        });
    }


    /**
     * Result listener for QQ sharing; every outcome is ignored, and it is also passed to
     * Tencent.onActivityResultData.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };
    /**
     * Storage check used before sharing; picture selection uses isAllPermissionGrant instead,
     * which also needs the camera.
     */
    private boolean isAllPermissionGranted() {
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //在单独的activity中请求存储权限
    private void requestPermission() {
        // Permission requests run in RequestPermissionActivity, started for a result under its
        // Request_Code.
        Intent intent = new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_storage));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
        startActivityForResult(intent, RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    /**
     * Results go to TakePhoto first, then to the base class, then to the QQ SDK, so camera,
     * gallery and QQ share results are all handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    /**
     * Renders the share card and stores it as a JPEG in the public Pictures folder through
     * MediaStore. When silence is true, the dialog and the saved toast are skipped, which is how
     * the share buttons call it.
     */
    private String savePic(boolean silence) {
        if (!silence) {
            showProgressDialog(getString(R.string.loading), 0);
        }
        shareBitmap = createBitmap();
        // The file is named after pf_id, so saving the same recipe again uses the same name.
        String fileName = paofaDetailInfoJson.obj.pf_id + ".jpg";
        final File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, destinationFile.getAbsolutePath());

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            dismissProgressDialog();
            LogUtils.e(" 保存失败:" + destinationFile.getAbsolutePath());
            return destinationFile.getAbsolutePath();
        }
        try {
            // JPEG quality is 100. The stream is closed after compress in both outcomes, and I/O
            // errors are rethrown unchecked.
            OutputStream outStream = getContentResolver().openOutputStream(uri, "rw");
            boolean isOk = shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            if (isOk) {
                dismissProgressDialog();
                LogUtils.e(" 保存成功:" + destinationFile.getAbsolutePath());
                if (!silence) {
                    ToastUtils.showToast(mContext, getString(R.string.saved_to_album), 2000);
                }
            } else {
                dismissProgressDialog();
                LogUtils.e(" 保存失败:" + destinationFile.getAbsolutePath());
            }
            outStream.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // A media scanner broadcast with the new URI asks the gallery to index the image.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        return destinationFile.getAbsolutePath();
    }


    /**
     * qrcodeBitmap is filled asynchronously by handlerPaofaDetail; shareBitmap holds the last
     * rendered card.
     */
    Bitmap qrcodeBitmap;
    Bitmap shareBitmap;
    ImageView imageview_sharecode;
    /**
     * Path of the saved card; it is set once and reused by every later share from this screen.
     */
    String savedPath;

    /**
     * Draws a 750-pixel-wide card: the logo and an icon, the tea and recipe names centered, four
     * requirement lines, one line per cup, and the QR code at the bottom.
     */
    private Bitmap createBitmap() {
        // Each row beyond the first adds 60 px; four rows give 180, so the card is 1348 px tall.
        int bottom = (paofaTimeInfoJson.obj.size() - 1) * 60;  // 泡茶时间列表所需的额外高度
        final Bitmap logo = BitmapUtils.getBitmapFromRes(mContext, R.drawable.icon_logo_white, 100, 133);
        final Bitmap teaFy = BitmapUtils.getBitmapFromRes(mContext, R.drawable.tea_fy, 119, 109);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        Bitmap newBitmap = Bitmap.createBitmap(750, 1168 + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(getResources().getColor(getColorResIdByDeviceId())); // 设置默认背景
        canvas.drawBitmap(logo, 50, 60, paint);
        canvas.drawBitmap(teaFy, 631, 193, paint);

        /** 画文字*/
        paint.setTextSize(36);
        canvas.drawText(MyUtils.isChineseLanguage(mContext) ? (paofaDetailInfoJson.obj.cz_name) : (paofaDetailInfoJson.obj.cz_name_en), 375, 318, paint);
        canvas.drawText(MyUtils.isChineseLanguage(mContext) ? (paofaDetailInfoJson.obj.pf_name) : (paofaDetailInfoJson.obj.pf_name_en), 375, 378, paint);

        String tmpTeaDunNumber = getString(R.string.xicha_count_require) + "  " + paofaDetailInfoJson.obj.xc + getString(R.string.time_s);
        String tmpTemperature = getString(R.string.water_temperature_require) + paofaDetailInfoJson.obj.wd + getString(R.string.temperature_2);
        String tmpNongdu = getString(R.string.tcl_require) + "  " + paofaDetailInfoJson.obj.tcl + getString(R.string.grammage_2);
        String tmpTime = getString(R.string.each_duration_require);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(30);
        // Width of the durations label; the cup lines are drawn to the right of it.
        int shiCup = (int) paint.measureText(tmpTime);
        canvas.drawText(tmpTeaDunNumber, 68, 488, paint);
        canvas.drawText(tmpTemperature, 68, 548, paint);
        canvas.drawText(tmpNongdu, 68, 608, paint);
        canvas.drawText(tmpTime, 68, 668, paint);


        String string = "";
        int size = paofaTimeInfoJson.obj.size();
        // Row i is drawn at y = 668 + 60 * i, so row 0 shares the baseline of the durations label
        // and the last row lands at 668 + bottom.
        for (int index = 0; index < size; index++) {
            int seconds = Integer.parseInt(paofaTimeInfoJson.obj.get(index).p_second);
            Integer fen = seconds / 60;
            Integer miao = seconds % 60;
            // Rows 0–2 use their own unit strings and later rows share one. Times print as
            // two-digit minutes and seconds, so 90 s gives 01 and 30.
            if (index == 0) {
                string = String.format("%s%s%s：%02d %s %02d %s", getString(R.string.cup_num_prefix), numArray[index], getString(R.string.cup_num_unit_1), fen, getString(R.string.minute), miao, getString(R.string.second));
            } else if (index == 1) {
                string = String.format("%s%s%s：%02d %s %02d %s", getString(R.string.cup_num_prefix), numArray[index], getString(R.string.cup_num_unit_2), fen, getString(R.string.minute), miao, getString(R.string.second));
            } else if (index == 2) {
                string = String.format("%s%s%s：%02d %s %02d %s", getString(R.string.cup_num_prefix), numArray[index], getString(R.string.cup_num_unit_3), fen, getString(R.string.minute), miao, getString(R.string.second));
            } else {
                string = String.format("%s%s%s：%02d %s %02d %s", getString(R.string.cup_num_prefix), numArray[index], getString(R.string.cup_num_unit), fen, getString(R.string.minute), miao, getString(R.string.second));
            }
            canvas.drawText(string, 68 + shiCup, 608 + 60 * (index + 1), paint);
        }
        // The QR code is scaled to 300 px and centered ((750 - 300) / 2 = 225), 100 px below the
        // last row. That leaves 100 px at the bottom: 768 + bottom + 300 + 100 = 1168 + bottom.
        Bitmap resizeBitmap = BitmapUtils.scaleBitmap(qrcodeBitmap, 300, 300);
        canvas.drawBitmap(resizeBitmap, 225, 668 + bottom + 100, paint);
        canvas.save();
        canvas.restore();

        return newBitmap;
    }



    /**
     * Shares the saved card to Weibo as a local image, using the API instance held by the
     * application.
     */
    public void weiboSharePic(String savedPath) {
        mWeiboShareAPI = application.mWeiboShareAPI;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getWeiboImageObj(savedPath);


        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction ID is the current time in milliseconds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);
    }

    private ImageObject getWeiboImageObj(String imagePath) {
        ImageObject imageObject = new ImageObject();
        // Each image object gets a fresh GUID as identify.
        imageObject.identify = Utility.generateGUID();
        // 使用本地图片路径
        imageObject.imagePath = imagePath;
        return imageObject;
    }

    /**
     * 分享到QQ或QQ空间
     *
     * @param toQzone 是否分享到QQ空间
     */
    public void sharePicOnQQorZone(boolean toQzone, String savedPath) {
        // Bundle for the QQ SDK with the local image path and req_type 5; toQzone adds cflag 1,
        // which is the only difference between the two targets.
        Bundle params = new Bundle();

        params.putString("imageLocalUrl", savedPath);
        params.putInt("req_type", 5);

        if (toQzone) {
            //QQ空间的额外选项
            params.putInt("cflag", 1);
        }
        doShareToQQ(params);
    }

    /**
     * Checks the QQ client again, then posts the share to the main looper; nothing is sent if
     * application.mTencent is null.
     */
    private void doShareToQQ(final Bundle params) {
        final Tencent mTencent = application.mTencent;
        boolean qqAvaliable = MyUtils.isQQClientAvailable(mContext);
        if (!qqAvaliable) {
            Toast.makeText(mContext, getString(R.string.install_qq_first), Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {

                    mTencent.shareToQQ(DiyTeaActivity.this, params, qqShareListener);
                }
            }
        });

    }


    /**
     * Starts a tea-name search on every change, including emptying the field, using the trimmed
     * text; any change also invalidates the earlier selection.
     */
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
            hasSelectCz = false;
            String searchKeyWord = s.toString().trim();
            startSearching(searchKeyWord);
        }
    };
    EditText tv_tea_name;

    // 输入过滤器
    private InputFilter emojiFilter = new InputFilter() {
        // Any insertion that contains a match of this pattern is dropped whole by returning "";
        // returning null accepts the input unchanged.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Checks camera and storage first; without them the permission screen opens and the popup is
     * not shown this time.
     */
    private void selectPic() {

        // 判断权限
        if (!isAllPermissionGrant()) {
            checkPermission();
            return;
        }

        new SZ_PayPopwindow_Avar().showPopwindow(this, image_logo, new SZ_PayPopwindow_Avar.CallBackPayWindow() {
            @Override
            public void handleCallBackPayWindowFromCamara() {
                takePhoto();
            }

            @Override
            public void handleCallBackPayWindowFromLib() {
                selectPhoto();

            }
        });

    }

    public boolean isAllPermissionGrant() {
        return PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    //在单独的activity中请求相机和存储权限
    private void checkPermission() {
        // Asks for camera and storage together, with the camera-specific message.
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Camera, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }
    }

    /**
     * Captures a photo into a timestamped jpg in a teabuddy folder on external storage, created
     * when missing, with compression and a square crop.
     */
    private void takePhoto() {

        File file = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        configCompress(getTakePhoto());
        configTakePhotoOption(getTakePhoto());
        getTakePhoto().onPickFromCaptureWithCrop(uri, getCropOptions());
    }

    /**
     * Same target file and settings as takePhoto, but the picture comes from the gallery.
     */
    private void selectPhoto() {

        File file = new File(Environment.getExternalStorageDirectory(), "/teabuddy/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        configCompress(getTakePhoto());
        configTakePhotoOption(getTakePhoto());
        getTakePhoto().onPickFromGalleryWithCrop(uri, getCropOptions());
    }

    /**
     * Compression keeps the raw image and uses a size cap of 100000; takeSuccess uses the
     * compressed path.
     */
    private void configCompress(TakePhoto takePhoto) {

        CompressConfig config = CompressConfig.ofDefaultConfig();
        config.setMaxSize(100000);
        config.enableReserveRaw(true);

        takePhoto.onEnableCompress(config, false);
    }

    /**
     * Uses the system gallery and skips image correction.
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {

        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * An 800 by 800 aspect gives a square crop, done by the system cropper rather than TakePhoto's
     * own.
     */
    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(800).setAspectY(800);
        builder.setWithOwnCrop(false);
        return builder.create();
    }


    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    /**
     * Path of the compressed picked picture; it is null until takeSuccess, and saveAction uploads
     * it when set.
     */
    String picFilePath;

    /**
     * TakePhoto receives the bundle before super so it can store its state across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Permission hook for TakePhoto calls: the check result is returned, and a WAIT result keeps
     * invokeParam for the pending call.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Stores the compressed path for upload and previews it as an oval in image_logo; nothing is
     * sent until save.
     */
    @Override
    public void takeSuccess(TResult result) {
        LogUtils.e("takeSuccess：" + result.getImage().getCompressPath() + "  orignal:" + result.getImage().getOriginalPath());
        picFilePath = result.getImage().getCompressPath();
        image_logo.setOval(true);
        Glide.with(mContext).load(result.getImage().getCompressPath()).into(image_logo);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtils.e("takeFail：" + msg);
    }

    @Override
    public void takeCancel() {
        LogUtils.e("takeCancel");
    }

    /**
     * Creates the TakePhoto instance on first use, bound through TakePhotoInvocationHandler with
     * this activity as its InvokeListener; all picture calls share this one instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Picking a suggestion stores searchTeaInfo, which saveAction uses for new recipes, and fills
     * the field with the name in the current language. The watcher is detached around setText, so
     * this text does not start a new search and clear hasSelectCz again.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        hasSelectCz = true;
        searchTeaInfo = this.adapter.getData().get(position);
        LogUtils.e("searchTeaInfo:" + searchTeaInfo.cz_name + " " + searchTeaInfo.cz_id);
        tv_tea_name.removeTextChangedListener(textWatcher);
        tv_tea_name.setText(MyUtils.isChineseLanguage(mContext) ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);
        tv_tea_name.setSelection(tv_tea_name.getText().length());
        layout_list.setVisibility(View.INVISIBLE);
        tv_tea_name.addTextChangedListener(textWatcher);

    }

    /**
     * Fuzzy tea search: language 1 for Chinese and 2 otherwise, asking for the first 10000 results
     * from offset 0. Network errors are ignored and leave the previous suggestions as they are.
     */
    private void startSearching(String searchKeyWord) {

        Map<String, String> map = new HashMap<>();
        map.put("type", "getfuzzytea2");
        map.put("keyword", searchKeyWord);
        map.put("language", isChinese ? 1 + "" : 2 + "");
        map.put("start", 0 + "");
        map.put("count", 10000 + "");

        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void onResponse(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty replies, an rcode other than 1 and JSON errors are all ignored.
                        if (result == null || result.equals("")) {
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int rcode = jsonObject.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("teainfo");
                                    List<SearchTeaInfo> searchTeaInfoList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject searchJsonObject = jsonArray.getJSONObject(i);
                                        SearchTeaInfo searchTeaInfo = new SearchTeaInfo();
                                        searchTeaInfo.cz_id = searchJsonObject.optString("cz_id", "");
                                        searchTeaInfo.cz_type = searchJsonObject.optString("cz_type", "");
                                        searchTeaInfo.cz_type_en = searchJsonObject.optString("cz_type_en", "");
                                        searchTeaInfo.cz_headimgurl = searchJsonObject.optString("cz_headimgurl", "");
                                        searchTeaInfo.cz_name = searchJsonObject.optString("cz_name", "");
                                        searchTeaInfo.cz_name_en = searchJsonObject.optString("cz_name_en", "");
                                        searchTeaInfo.cz_company = searchJsonObject.optString("cz_company", "");
                                        searchTeaInfo.cz_company_en = searchJsonObject.optString("cz_company_en", "");
                                        // children stays unset when the array is missing or empty.
                                        JSONArray paofaArray = searchJsonObject.optJSONArray("children");
                                        if (null != paofaArray && paofaArray.length() > 0) {
                                            searchTeaInfo.children = new ArrayList<>();
                                            for (int j = 0; j < paofaArray.length(); j++) {
                                                JSONObject paofaObject = paofaArray.getJSONObject(j);
                                                SearchTeaPaofa searchTeaPaofa = new SearchTeaPaofa();
                                                searchTeaPaofa.pf_headimgurl = paofaObject.optString("pf_headimgurl", "");
                                                searchTeaPaofa.pf_name = paofaObject.optString("pf_name", "");
                                                searchTeaPaofa.pf_name_en = paofaObject.optString("pf_name_en", "");
                                                searchTeaPaofa.pf_id = paofaObject.optString("pf_id", "");
                                                searchTeaPaofa.pf_type = paofaObject.optString("pf_type", "");
                                                searchTeaPaofa.used_count = paofaObject.optString("used_count", "");
                                                searchTeaInfo.children.add(searchTeaPaofa);
                                            }
                                        }
                                        searchTeaInfoList.add(searchTeaInfo);
                                    }
                                    // Results replace the list. When nothing matches, a toast is
                                    // shown and the field is cleared with the watcher detached, so
                                    // clearing it does not search again.
                                    adapter.setNewData(searchTeaInfoList);
                                    if (searchTeaInfoList.size() > 0) {
                                        layout_list.setVisibility(View.VISIBLE);
                                    } else {
                                        ToastUtils.showToast(mContext, getString(R.string.cz_not_exist), 2000);
                                        tv_tea_name.removeTextChangedListener(textWatcher);
                                        tv_tea_name.setText("");
                                        tv_tea_name.addTextChangedListener(textWatcher);
                                        layout_list.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                });
            }
        });
    }
}
