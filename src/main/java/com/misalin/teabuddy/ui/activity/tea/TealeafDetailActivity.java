/*
 * Shows one tea's detail page: it fetches a tea record from the server by code or id, taken from
 * intent extras or, for a link, from the czdetailid query parameter. Gson parses the record into
 * czDetailInfoJson, and updateUI fills the views from it. Bottom-bar buttons then act on that
 * record: they toggle the favourite on the server, start a brew on the connected device through
 * BrewHelper, open the buy page or DIY screen, show a QR code dialog, or share to QQ, Weibo or
 * WeChat. afterInitView needs fromAPP from beforeInitView and the views found in initView, and
 * those views need the layout chosen in setContentLayout. Every network and brew callback moves to
 * the UI thread before it touches views, and the destoryed flag keeps a late response from
 * redrawing a destroyed screen.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.customViews.AutoFontSizeTextView;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.ui.customViews.QRCodeDialog;
import com.misalin.teabuddy.ui.customViews.ShareDialog;
import com.misalin.teabuddy.ui.fragment.TealeafRankFragment;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.wxapi.WechatShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TealeafDetailActivity extends BaseAPPActivity {
    /**
     * Intent extra keys are prefixed with the full class name so they cannot clash with other
     * extras on the same Intent. EXTRA_fromAPP holds a boolean. EXTRA_cz_code and EXTRA_cz_id hold
     * strings read by loadData, and the code wins when both are present.
     */
    public static String EXTRA_fromAPP = TealeafDetailActivity.class.getName() +
            ".EXTRA_fromAPP";
    public static String EXTRA_cz_code = TealeafDetailActivity.class.getName() +
            ".EXTRA_cz_code";
    public static String EXTRA_cz_id = TealeafDetailActivity.class.getName() + ".EXTRA_cz_id";
    /**
     * True when the screen is launched from inside the app. False selects the opaque white styling
     * and lets afterInitView read czdetailid from the intent data.
     */
    boolean fromAPP;
    /**
     * Assigned as soon as a response body parses, whatever its rcode; updateUI runs only when
     * rcode is 1. The data-dependent click handlers return early while this is still null.
     */
    private CzDetailInfoJson czDetailInfoJson;
    TextView tv_type;
    TextView tv_tcl;
    TextView tv_t;
    TextView tv_summary;
    TextView tv_gongxiao;
    TextView tv_kougan;
    TextView tv_jinji;
    TextView tv_company;
    TextView tv_summary_title;
    TextView tv_gongxiao_title;
    TextView tv_kougan_title;
    TextView tv_jinji_title;
    TextView tv_tcl_title;
    /**
     * Exists only in the English layout. It is looked up in setContentLayout and stays null in
     * Chinese mode, where setName_en is never called.
     */
    TextView tv_teaname_en;
    ImageView image_logo;
    ImageView image_fav;
    IWeiboShareAPI mWeiboShareAPI;
    /**
     * Mirrors the server favourite state. updateUI sets it from fav_flag "1", and likeAction flips
     * it after a confirmed set or unset; its value also decides which of the two requests
     * likeAction sends.
     */
    boolean isFav;
    LinearLayout rootview;
    /**
     * Set in onDestroy; updateUI checks it so that a response arriving after the screen is gone
     * does not load images or touch views.
     */
    boolean destoryed;
    /**
     * Kept in a field so that the save listener built in loadQRCode can call savePic and dismiss
     * on the dialog it belongs to.
     */
    QRCodeDialog dialog;
    /**
     * Read from the "FromSelecTeaFragment" extra in initView; its only use is choosing which
     * success message startPaocha shows.
     */
    boolean FromSelecTeaFragment;

    @Override
    public void setContentLayout() {
        // The layout is picked by language once. Only the English layout carries tv_teaname_en, so
        // that view is resolved here rather than in initView.
        if (MyUtils.isChineseLanguage(this)) {
            setContentView(R.layout.activity_tealeaf_detail_2);
        } else {
            setContentView(R.layout.activity_tealeaf_detail_2_en);
            tv_teaname_en = findViewById(R.id.tv_teaname_en);
        }
    }

    @Override
    public void beforeInitView() {
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra, such as one opened from a link, gets
        // the external styling and the link handling.
        fromAPP = intent.getBooleanExtra(EXTRA_fromAPP, false);
    }

    @Override
    protected void onDestroy() {
        // Raised before super.onDestroy so that any UI-thread callback running afterwards already
        // sees it.
        destoryed = true;
        super.onDestroy();
    }

    @Override
    public void initView() {
        // The WeChat share branch in shareAction uses this manager, so it must be obtained before
        // any share click can arrive.
        mShareManager = WechatShareManager.getInstance(this);
        FromSelecTeaFragment = getIntent().getBooleanExtra
                ("FromSelecTeaFragment", false);
        rootview = (LinearLayout) findViewById(R.id.rootview);
        image_logo = (ImageView) findViewById(R.id.image_logo);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_tcl = (TextView) findViewById(R.id.tv_tcl);
        tv_t = (TextView) findViewById(R.id.tv_t);
        tv_summary = (TextView) findViewById(R.id.tv_summary);
        tv_gongxiao = (TextView) findViewById(R.id.tv_gongxiao);
        tv_kougan = (TextView) findViewById(R.id.tv_kougan);
        tv_jinji = (TextView) findViewById(R.id.tv_jinji);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_summary_title = (TextView) findViewById(R.id.tv_summary_title);
        tv_gongxiao_title = (TextView) findViewById(R.id.tv_gongxiao_title);
        tv_kougan_title = (TextView) findViewById(R.id.tv_kougan_title);
        tv_jinji_title = (TextView) findViewById(R.id.tv_jinji_title);
        tv_tcl_title = (TextView) findViewById(R.id.tv_tcl_title);
        image_fav = (ImageView) findViewById(R.id.image_fav);
        // Every listener is this activity, and onClickEvent routes the click by view id. Both
        // bottom layouts are registered so that tapping either one closes the screen.
        findViewById(R.id.shareAction_id).setOnClickListener(this);
        findViewById(R.id.likeAction_id).setOnClickListener(this);
        findViewById(R.id.paochaAction_id).setOnClickListener(this);
        findViewById(R.id.shopAction_id).setOnClickListener(this);
        findViewById(R.id.qrcodeAction_id).setOnClickListener(this);
        findViewById(R.id.diyAction_id).setOnClickListener(this);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
        findViewById(R.id.layout_bottom_2).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        // Inside the app the page uses translucent white. Outside it uses opaque white and also
        // tries to read the tea id from the launching link.
        if (fromAPP) {
            setStatusBarColor(R.color.white_alpha95);
            rootview.setBackgroundColor(getResources().getColor(R.color.white_alpha95));
            updateNetworkViewBlackStyle();
        } else {
            rootview.setBackgroundColor(Color.WHITE);
            setStatusBarColor(R.color.white);
            updateNetworkViewBlackStyle();
            //H5过来的，茶叶详情 id 取自链接的 czdetailid 参数
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only an ACTION_VIEW intent with data carries a link. The czdetailid parameter is
            // passed to getTeaInfoByCzId exactly as read, including when the link lacks it.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String czdetailid = uri.getQueryParameter("czdetailid");
                    LogUtils.e("Alan", " czdetailid:" + czdetailid);
                    getTeaInfoByCzId(czdetailid);
                }
            }
        }
        // When the field is still null, loadData also checks the extras, so a link intent that
        // carries an extra as well can start two lookups.
        if (czDetailInfoJson != null) {
            updateUI();
        } else {
            loadData();
        }
    }

    private void loadData() {
        // cz_code takes precedence over cz_id; with neither extra, no request is made. Either
        // lookup is posted on rootview with a 300 ms delay, so it starts on the UI thread after
        // the current initialisation pass returns.
        String cz_code = getIntent().getStringExtra(EXTRA_cz_code);
        if (cz_code != null) {
            rootview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTeaInfoBycz_code(cz_code);
                }
            }, 300);
        } else {
            String cz_id = getIntent().getStringExtra(EXTRA_cz_id);
            if (cz_id != null) {
                rootview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTeaInfoByCzId(cz_id);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onClickEvent(View view) {
        // Dispatches each registered view id to its action method; an id not listed here is
        // ignored.
        switch (view.getId()) {
            case R.id.shareAction_id: {
                shareAction(view);
                break;
            }
            case R.id.likeAction_id: {
                likeAction(view);
                break;
            }
            case R.id.paochaAction_id: {
                paochaAction(view);
                break;
            }
            case R.id.shopAction_id: {
                shopAction(view);
                break;
            }
            case R.id.qrcodeAction_id: {
                qrcodeAction(view);
                break;
            }
            case R.id.diyAction_id: {
                diyAction(view);
                break;
            }
            // This case has no break, so a tap on layout_bottom falls into the layout_bottom_2
            // case and also ends in exitAction.
            case R.id.layout_bottom: {
            }
            case R.id.layout_bottom_2: {
                exitAction(view);
                break;
            }
        }
    }

    /**
     * Fills every detail view from czDetailInfoJson and reads czinfo and pfinfo directly. Each
     * text picks the Chinese or English field through MyUtils.isChineseLanguage. Section titles
     * and bodies are set in code to 15 dip and one text colour, overriding what the layout
     * declares.
     */
    private void updateUI() {
        // Guards against network callbacks that arrive after onDestroy; Glide and view updates are
        // skipped entirely.
        if (destoryed) {
            return;
        }
        Glide.with(this).load(czDetailInfoJson.czinfo.headimgurl).into(image_logo);
        tv_summary_title.setText(getString(R.string.summary));
        tv_gongxiao_title.setText(getString(R.string.function));
        tv_kougan_title.setText(getString(R.string.kougan));
        tv_jinji_title.setText(getString(R.string.jinji));
        tv_tcl_title.setText(getString(R.string.toucha));
        tv_summary_title.setTextColor(getResources().getColor(R.color.text_231815));
        tv_gongxiao_title.setTextColor(getResources().getColor(R.color.text_231815));
        tv_kougan_title.setTextColor(getResources().getColor(R.color.text_231815));
        tv_jinji_title.setTextColor(getResources().getColor(R.color.text_231815));
        tv_tcl_title.setTextColor(getResources().getColor(R.color.text_231815));
        tv_summary_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_gongxiao_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_kougan_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_jinji_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_tcl_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // setLetterSpacing exists only from API 21, hence the version check. On older devices the
        // spacing stays as the layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_summary_title.setLetterSpacing(0);
            tv_gongxiao_title.setLetterSpacing(0);
            tv_kougan_title.setLetterSpacing(0);
            tv_jinji_title.setLetterSpacing(0);
            tv_tcl_title.setLetterSpacing(0);
            tv_summary.setLetterSpacing(0);
            tv_gongxiao.setLetterSpacing(0);
            tv_kougan.setLetterSpacing(0);
            tv_jinji.setLetterSpacing(0);
            tv_tcl.setLetterSpacing(0);
        }
        // The ternary is in parentheses, so the tea suffix is appended in both languages and only
        // the English branch adds a space. For example, cz_type_en "Green" gives "Green " followed
        // by the tea string.
        tv_type.setText((MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo.cz_type
                : (czDetailInfoJson.czinfo.cz_type_en) + " ") + getString(R.string.tea));
        // Dose and temperature come from pfinfo: tcl is followed by the grammage unit string and
        // wd by a Celsius sign, so a wd of 85 shows "85℃".
        tv_tcl.setText(czDetailInfoJson.pfinfo.tcl + getString(R.string.grammage_2));
        tv_t.setText(czDetailInfoJson.pfinfo.wd + "℃");
        tv_summary.setText(MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo
                .cz_summary : czDetailInfoJson.czinfo.cz_summary_en);
        tv_gongxiao.setText(MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo
                .cz_gongxiao : czDetailInfoJson.czinfo.cz_gongxiao_en);
        tv_kougan.setText(MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo
                .cz_kougan : czDetailInfoJson.czinfo.cz_kougan_en);
        tv_jinji.setText(MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo
                .cz_jinji : czDetailInfoJson.czinfo.cz_jinji_en);
        String company = MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo.brand
                : czDetailInfoJson.czinfo.brand_en;
        // A brand that fails isValidString hides the whole layout_1 row instead of leaving an
        // empty label.
        if (MyUtils.isValidString(company)) {
            tv_company.setText(company);
        } else {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        }
        tv_summary.setTextColor(getResources().getColor(R.color.text_231815));
        tv_gongxiao.setTextColor(getResources().getColor(R.color.text_231815));
        tv_kougan.setTextColor(getResources().getColor(R.color.text_231815));
        tv_jinji.setTextColor(getResources().getColor(R.color.text_231815));
        tv_tcl.setTextColor(getResources().getColor(R.color.text_231815));
        tv_summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_gongxiao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_kougan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_jinji.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_tcl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Chinese names are drawn vertically with one view per character, while English names go
        // into the single tv_teaname_en.
        if (MyUtils.isChineseLanguage(this)) {
            setName();
        } else {
            setName_en();
        }

        // Only the exact string "1" marks a favourite. null or any other value leaves the icon the
        // layout declares and isFav false.
        if (czDetailInfoJson.czinfo.fav_flag != null && czDetailInfoJson.czinfo
                .fav_flag.equals("1")) {
            image_fav.setImageResource(R.drawable.icon_detail_like_checked);
            isFav = true;
        }
    }

    /**
     * Builds the vertical name. Spaces are stripped first, then one AutoFontSizeTextView per
     * character is added with height 0 and weight 1, so all the characters share layout_text's
     * height equally. For example, "AB C" becomes "ABC", which gives three views of a third each.
     */
    private void setName() {
        String cz_name = czDetailInfoJson.czinfo.cz_name.trim().replace(" ", "");
        LinearLayout layout = findViewById(R.id.layout_text);
        layout.setBackgroundColor(Color.TRANSPARENT);//清空背景色
        int length = cz_name.length();
        // 每个字一个等高的子 view，竖排显示茶名
        for (int i = 0; i < length; i++) {
            AutoFontSizeTextView textView = new AutoFontSizeTextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            layout.addView(textView,
                    layoutParams);
            // Only the first character's view reports its computed font size, and updateSize
            // spreads that size to the dash-like characters.
            if (i == 0) {
                textView.setFontSizeChangedListener(new AutoFontSizeTextView
                        .FontSizeChangedListener() {
                    @Override
                    public void onFontSizeChanged(float fontSize) {
                        updateSize(fontSize);
                    }
                });
            }
        }
        // A second pass sets the texts once all the children exist; child i holds character i
        // because the views were added in that order. The first view is top-aligned, the last
        // bottom-aligned and the rest centred. A one-character name takes the i == 0 branch and is
        // top-aligned.
        for (int i = 0; i < length; i++) {
            AutoFontSizeTextView textView = ((AutoFontSizeTextView) layout.getChildAt(i));
            textView.setText("" + cz_name.charAt(i));
            if (i == 0) {
                textView.setTextGravity(AutoFontSizeTextView.Gravity_Top);
            } else if (i == length - 1) {
                textView.setTextGravity(AutoFontSizeTextView.Gravity_Bottom);
            } else {
                textView.setTextGravity(AutoFontSizeTextView.Gravity_Center);
            }
        }
    }

    /**
     * Receives the first character's size and recomputes the same stripped name, so its indexes
     * line up with the children. Only "_", "—" and "一" are given that size explicitly; every other
     * character keeps its own sizing.
     */
    private void updateSize(float fontSize) {
        String cz_name = czDetailInfoJson.czinfo.cz_name.trim().replace(" ", "");
        LinearLayout layout = findViewById(R.id.layout_text);
        int length = cz_name.length();
        for (int i = 0; i < length; i++) {
            AutoFontSizeTextView textView = ((AutoFontSizeTextView) layout.getChildAt(i));
            String text = "" + cz_name.charAt(i);
            if (text.equals("_") || text.equals("—") || text.equals("一")) {
                textView.setText(text, fontSize);
            }
        }
    }

    /**
     * The English name is shown whole in one view, with its background cleared to transparent.
     */
    private void setName_en() {
        tv_teaname_en.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_teaname_en.setText(czDetailInfoJson.czinfo.cz_name_en);
    }

    /**
     * Measures the tight bounding box of the whole string with the given Paint and returns its
     * height in pixels. This is the glyph extent, not the line height from the font metrics.
     */
    private float getTextHeight(String string, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.height();
    }

    /**
     * Each level is checked because the buy link is optional; without a valid cz_buyurl the tap
     * does nothing. Otherwise WebViewActivity opens the link with the buy title.
     */
    public void shopAction(View view) {
        if (czDetailInfoJson != null && czDetailInfoJson.czinfo != null && MyUtils
                .isValidString(czDetailInfoJson.czinfo.cz_buyurl)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", czDetailInfoJson.czinfo.cz_buyurl);
            intent.putExtra("title", getString(R.string.buy));
            startActivity(intent);
        }
    }

    /**
     * Brewing first needs a saved device id, or a toast says there is no device. It then needs a
     * connected device, and if a brew countdown is running the user must confirm before it is
     * replaced. The brew button is disabled before startPaocha so repeated taps cannot send a
     * second brew while one is pending.
     */
    public void paochaAction(View view) {
        if (czDetailInfoJson == null) {
            return;
        }
        boolean deviceAvaliable = MyUtils.isValidString(MySharedPreferences.getInstance
                (this).getuserDeviceId());
        if (deviceAvaliable) {
            if (!application.bleDevice.isConnected()) {
                showDialogToast(false, getString(R.string.device_unconnected));
                return;
            } else {
                if (application.paofaCountdownHelper.inCountdownProgress()) {
                    // The left button confirms and starts the new brew; the right button cancels
                    // and only closes the dialog, leaving the running countdown alone.
                    MyDialog myDialog = new MyDialog(mContext);
                    myDialog.setTitle("");
                    myDialog.setContent(getString(R.string.liuqiuping_tea_change_tip));
                    myDialog.setLeftButtonText(getString(R.string.warning_sure));
                    myDialog.setRightButtonText(getString(R.string.warning_cancel));
                    myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            findViewById(R.id.paochaAction_id).setEnabled(false);
                            startPaocha(czDetailInfoJson.pfinfo.id);
                        }
                    });
                    myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                } else {
                    findViewById(R.id.paochaAction_id).setEnabled(false);
                    startPaocha(czDetailInfoJson.pfinfo.id);
                }
            }
        } else {
            MyToastDialog dialog = new MyToastDialog(this);
            dialog.show(getString(R.string.paocha_error_no_device));
        }
    }

    public void qrcodeAction(View view) {
        if (czDetailInfoJson == null) {
            return;
        }
        loadQRCode();
    }

    /**
     * Opens the DIY screen for this tea's brewing recipe by passing pfinfo.id as Extra_PaofaId; a
     * record without pfinfo ignores the tap.
     */
    public void diyAction(View view) {
        if (czDetailInfoJson == null) {
            return;
        }
        if (czDetailInfoJson.pfinfo != null) {
            Intent intent = new Intent(this, DiyTeaActivity.class);
            intent.putExtra(DiyTeaActivity.Extra_PaofaId, czDetailInfoJson.pfinfo.id);
            startActivity(intent);
        }
    }

    public void exitAction(View view) {
        finish();
    }

    /**
     * Overriding finish makes every exit path play the pop animation: the exit buttons,
     * teaDetailNotFound and the permission screen's exit result.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
    }

    /**
     * The drawing cache is enabled only long enough to read the logo's current rendering for the
     * dialog. The name and brand passed along follow the same language choice as updateUI.
     */
    private void loadQRCode() {
        image_logo.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(image_logo.getDrawingCache());
        image_logo.setDrawingCacheEnabled(false);
        dialog = new QRCodeDialog(this, czDetailInfoJson.czinfo.czsharecode, MyUtils
                .isChineseLanguage(mContext) ? czDetailInfoJson.czinfo.cz_name :
                czDetailInfoJson.czinfo.cz_name_en, MyUtils.isChineseLanguage(mContext) ?
                czDetailInfoJson.czinfo.brand : czDetailInfoJson.czinfo.brand_en, bitmap,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With both storage permissions granted, the picture is saved and the
                        // dialog closes. Otherwise RequestPermissionActivity opens and the dialog
                        // stays up, so the user can tap save again after granting.
                        if (isAllPermissionGranted()) {
                            dialog.savePic();
                            dialog.dismiss();
                        } else {
                            requestPermission();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Hands the recipe id to BrewHelper, with the false flag passed through as given, and shows a
     * progress dialog until a callback arrives. Both callbacks switch to the UI thread before
     * touching views.
     */
    private void startPaocha(String pfid) {
        showProgressDialog(getString(R.string.loading), 0);
        new BrewHelper(application, pfid, false).setBrewCallback(new BrewHelper
                .BrewCallback() {
            @Override
            public void onSuccess(String paofaId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("ShowPaocha", true);
                        startActivity(intent);
                        // The success message depends on how this screen was opened, while
                        // MainActivity is always asked to show the brew view through the
                        // "ShowPaocha" extra.
                        if (FromSelecTeaFragment) {
                            MyToastDialog dialog = new MyToastDialog
                                    (TealeafDetailActivity.this);
                            dialog.show(getString(R.string.paocha_success_1));
                        } else {
                            MyToastDialog dialog = new MyToastDialog
                                    (TealeafDetailActivity.this);
                            dialog.show(getString(R.string.paocha_success_2));

                        }
                        // Only the T_Nova and T_SpaceWalk device types get the swap-tea
                        // notification after a successful brew.
                        if (application.bleDevice.getDeviceType() == DeviceType.T_Nova ||
                                application.bleDevice.getDeviceType() == DeviceType
                                        .T_SpaceWalk) {
                            NotificationUtils.notifySwapTea(mContext);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int failedCode) {

                LogUtils.e(" startBrew failedCode:" + failedCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every listed failure dismisses the progress dialog and shows a message.
                        // All of them except the twice-xicha code also re-enable the brew button
                        // so the user can retry.
                        switch (failedCode) {
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range: {
                                findViewById(R.id.paochaAction_id).setEnabled(true);
                                showDialogToast(false, getString(R.string

                                        .paocha_order_error));
                                dismissProgressDialog();
                                break;
                            }
                            case BrewHelper.FailedCode_NetworkError: {
                                dismissProgressDialog();
                                findViewById(R.id.paochaAction_id).setEnabled(true);
                                showDialogToast(false, getString(R.string

                                        .paocha_failed));
                                break;
                            }
                            case BrewHelper.FailedCode_BLE_WriteFailed: {
                                findViewById(R.id.paochaAction_id).setEnabled(true);
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string

                                        .paocha_failed));
                                break;
                            }
                            case BrewHelper.FailedCode_BLE_Not_Connected: {
                                findViewById(R.id.paochaAction_id).setEnabled(true);
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string

                                        .device_unconnected));
                                break;
                            }
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice: {
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string

                                        .device_not_support_twice_xicha));
                                break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private WechatShareManager mShareManager;

    /**
     * Builds one link and one title shared by all three targets. The link carries the user id and
     * cz_sys_detail_id; the title fills share_tea_title with the user name and the tea name in the
     * current language. ShareDialog reports which target was picked.
     */
    public void shareAction(View view) {
        if (czDetailInfoJson == null) {
            return;
        }
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(this);
        final String share_url = "http://api.share.example/appadmin/czshare/czshare.html?userid=" + mySharedPreferences.getuserId
                () + "&czdetailid=" + czDetailInfoJson.czinfo.cz_sys_detail_id;
        final String share_title = String.format(getString(R.string.share_tea_title), mySharedPreferences.getuserName(), MyUtils.isChineseLanguage(this) ? czDetailInfoJson.czinfo.cz_name : czDetailInfoJson.czinfo.cz_name_en);
        ShareDialog shareDialog = new ShareDialog(this, new ShareDialog
                .OnShareClickListener() {
            @Override
            public void onQQClick() {
                // Passes false so that no cflag is added, and uses the tea's headimgurl as the
                // preview image.
                shareOnlyUrlOnQQorZone(false, share_url, share_title,
                        getString(R.string.share_content), czDetailInfoJson
                                .czinfo.headimgurl);
            }

            @Override
            public void onWeiboClick() {
                testShareWebUrl(share_url, share_title, getString(R.string.share_content));
            }

            @Override
            public void onWeChatClick() {
                // Sharing to WeChat first checks that the client is installed and shows a long
                // toast if not. The page content uses the app_logo drawable, the headimgurl is
                // passed alongside, and 0 is passed as given.
                if (!MyUtils.isWebchatAvaliable(TealeafDetailActivity.this)) {
                    Toast.makeText(TealeafDetailActivity.this, getString(R.string
                            .install_wechat_first), Toast.LENGTH_LONG).show();
                    return;
                }
                WechatShareManager.ShareContentWebpage shareContentWebpage =
                        (WechatShareManager
                                .ShareContentWebpage)
                                mShareManager.getShareContentWebpag(share_title,
                                        getString(R.string.share_content), share_url, R
                                                .drawable.app_logo);
                mShareManager.shareByWebchat(shareContentWebpage, 0,
                        czDetailInfoJson.czinfo.headimgurl);
            }
        });
        shareDialog.show();
    }

    //onlyToQZone 为 true 时额外带上 cflag 参数
    public void shareOnlyUrlOnQQorZone(boolean onlyToQZone, String url, String
            title, String desc, String img_url) {
        // Packs the Tencent share keys into a Bundle: target link, app name, title, summary and
        // image URL. req_type 1 and the optional cflag are fixed values handed to doShareToQQ.
        final Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("appName", getString(R.string
                .app_name));
        params.putString("title", title);
        params.putString("summary", desc);
        params.putInt("req_type", 1);
        params.putString("imageUrl", img_url);
        if (onlyToQZone) {
            params.putInt("cflag", 1);
        }
        doShareToQQ(params);
    }

    /**
     * All three callbacks are empty. The listener is passed both to shareToQQ and to
     * Tencent.onActivityResultData, so results returned through onActivityResult are consumed
     * without any UI change.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object o) {
        }
    };

    /**
     * Checks for the QQ client first and stops with a short toast if it is missing. The share
     * itself is posted to a main-looper Handler, so it runs on the UI thread on a later loop turn;
     * a null mTencent skips it without notice.
     */
    private void doShareToQQ(final Bundle params) {
        final Tencent mTencent = application.mTencent;
        if (!MyUtils.isQQClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_qq_first), Toast
                    .LENGTH_SHORT).show();
            return;
        }
        Looper looper = getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(TealeafDetailActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Every result is routed to the Tencent SDK first. Afterwards, an exit answer from the storage
     * permission screen closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit) {
            finish();
        }
    }

    /**
     * Checks for the Weibo client, then sends a request whose media object is a web page built by
     * getWebpageObj. The transaction is the current time in milliseconds, which gives each request
     * its own id.
     */
    public void testShareWebUrl(String actionUrl, String title, String description) {
        ViseLog.e("-- 微博分享：" + actionUrl + " title:" + title + " desc:" + description);
        if (!MyUtils.isWeiboClientAvailable(this)) {
            Toast.makeText(this, getString(R.string.install_weibo_first), Toast
                    .LENGTH_SHORT).show();
            return;
        }
        mWeiboShareAPI = application.mWeiboShareAPI;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 以网页形式分享
        weiboMessage.mediaObject = getWebpageObj(actionUrl, title, description);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 创建网页内容对象
     */
    private WebpageObject getWebpageObj(final String
                                                actionUrl, String title, String
            description) {
        // Builds the web page card: a fresh GUID as identify, the given title, description and
        // link, a thumbnail decoded from app_logo and converted to bytes, and share_pic as the
        // default text.
        WebpageObject mediaObject = new WebpageObject();
        // id 用于唯一标识一个消息
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_logo);    // 设置缩略图
        mediaObject.thumbData = MyUtils.Bitmap2Bytes(bitmap);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = getString(R.string.share_pic);
        return mediaObject;
    }

    /**
     * Looks the tea up by code with a GET to MConfig.server using type scantea2, step czcode and
     * the code as the value. The name and id lookups below differ only in their step value, czname
     * or czid, and their callbacks behave the same way.
     */
    private void getTeaInfoBycz_code(String cz_code) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "scantea2");
        paramsMap.put("step", "czcode");
        paramsMap.put("value", cz_code);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil
                .MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty body means the tea is unknown: teaDetailNotFound shows a toast
                        // and closes the screen when it ends.
                        if (resp == null || resp.equals("")) {
                            teaDetailNotFound();
                            return;
                        }
                        try {
                            // A Gson error, or an rcode that Integer.valueOf cannot parse (null
                            // included), throws and is caught, so both lead to teaDetailNotFound.
                            // A numeric rcode other than 1 leaves the screen as it is.
                            czDetailInfoJson = new Gson().fromJson(resp, CzDetailInfoJson.class);
                            if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
                                dataSuccess = true;
                                updateUI();
                            }
                        } catch (Exception e) {
                            teaDetailNotFound();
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
                        // The error overlay appears only while no load has succeeded, so a failed
                        // later request does not cover details already on screen. Both the parent
                        // of layout_network_error and the base activity's error view are revealed.
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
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
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Name-based lookup, the same as the code lookup except for step czname.
     */
    private void getTeaInfoBycz_name(String cz_name) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "scantea2");
        paramsMap.put("step", "czname");
        paramsMap.put("value", cz_name);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil
                .MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            teaDetailNotFound();
                            return;
                        }
                        try {
                            czDetailInfoJson = new Gson().fromJson(resp, CzDetailInfoJson.class);
                            if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
                                dataSuccess = true;
                                updateUI();
                            }
                        } catch (Exception e) {
                            teaDetailNotFound();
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
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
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
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Id-based lookup with step czid, used for the link's czdetailid and for EXTRA_cz_id. The
     * value is sent as received.
     */
    private void getTeaInfoByCzId(String cz_id) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "scantea2");
        paramsMap.put("step", "czid");
        paramsMap.put("value", cz_id);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil
                .MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp == null || resp.equals("")) {
                            teaDetailNotFound();
                            return;
                        }
                        try {
                            czDetailInfoJson = new Gson().fromJson(resp, CzDetailInfoJson.class);
                            if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
                                dataSuccess = true;
                                updateUI();
                            }
                        } catch (Exception e) {
                            teaDetailNotFound();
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
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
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
                        if (!dataSuccess) {
                            ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.VISIBLE);
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows no_tea_detail through FoxToastInterface; the screen closes once the toast's close
     * callback fires.
     */
    private void teaDetailNotFound() {
        FoxToastInterface foxToastInterface = new FoxToastInterface();
        FoxToastInterface.FoxToastCallback toastCallback = new FoxToastInterface.FoxToastCallback() {
            @Override
            public void toastCloseCallbak() {
                finish();
            }
        };
        foxToastInterface.startProgressBar(false, mContext, getString(R.string.no_tea_detail), toastCallback);
    }

    /**
     * Sends czfav with step unset when isFav is true and set otherwise, keyed by cz_sys_detail_id.
     * Every callback dismisses the progress dialog. The icon, isFav and fav_flag change only after
     * the server confirms with rcode 1, so a failed or empty response leaves them as they were.
     */
    public void likeAction(View view) {
        if (czDetailInfoJson == null) {
            return;
        }
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        if (isFav) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", "czfav");
            paramsMap.put("step", "unset");
            paramsMap.put("cz_sys_detail_id", czDetailInfoJson.czinfo.cz_sys_detail_id);
            MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil
                    .MyHttpCallBack() {
                @Override
                public void onResponse(final String resp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (resp == null || resp.equals("")) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                // optInt falls back to 0, so a missing or non-numeric rcode counts
                                // as failure; Integer.valueOf(1) is unboxed for the int
                                // comparison.
                                int result = jsonObject.optInt("rcode", 0);
                                if (result == Integer.valueOf(1)) {
                                    image_fav.setImageResource(R.drawable
                                            .icon_detail_like_normal);
                                    isFav = false;
                                    czDetailInfoJson.czinfo.fav_flag = "0";
                                    showDialogToast(true, getString(R.string.uncollect_success));

                                    // The broadcast is limited to this app's package by
                                    // setPackage. It carries czinfo with the updated fav_flag, so
                                    // receivers of Action_FavChanged can refresh their copy.
                                    Intent intent = new Intent(TealeafRankFragment.Action_FavChanged);
                                    intent.setPackage(getPackageName());
                                    intent.putExtra
                                            (TealeafRankFragment.Extra_CzDetail, czDetailInfoJson
                                                    .czinfo);
                                    sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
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
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", "czfav");
            paramsMap.put("step", "set");
            paramsMap.put("cz_sys_detail_id", czDetailInfoJson.czinfo.cz_sys_detail_id);
            MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil
                    .MyHttpCallBack() {
                @Override
                public void onResponse(final String resp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (resp == null || resp.equals("")) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                int result = jsonObject.optInt("rcode", 0);
                                if (result == Integer.valueOf(1)) {
                                    // Mirror of the unset branch: on rcode 1 the icon turns
                                    // checked, isFav and fav_flag become true and "1", and the
                                    // same package-limited broadcast is sent.
                                    image_fav.setImageResource(R.drawable
                                            .icon_detail_like_checked);
                                    isFav = true;
                                    czDetailInfoJson.czinfo.fav_flag = "1";
                                    showDialogToast(true, getString(R.string.collect_success));

                                    Intent intent = new Intent(TealeafRankFragment.Action_FavChanged);
                                    intent.setPackage(getPackageName());
                                    intent.putExtra(TealeafRankFragment.Extra_CzDetail, czDetailInfoJson.czinfo);
                                    sendBroadcast(intent);
                                }
                            } catch (JSONException e) {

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
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts RequestPermissionActivity for a result with the storage flag and an explanation text.
     * Request_Code lets onActivityResult recognise the answer, and the direct enter animations
     * replace the default transition.
     */
    private void requestPermission() {
        Intent intent = new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_storage));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
        startActivityForResult(intent, RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    /**
     * Both the read and write external storage permissions must be granted; if either is missing,
     * the QR save goes through the request screen instead.
     */
    private boolean isAllPermissionGranted() {
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void reloadClick() {
        // Hides the overlay shown by the failure callbacks, then repeats the original lookup from
        // the link and the intent extras.
        hideNetworkErrorView();
        ((View) findViewById(R.id.layout_network_error).getParent()).setVisibility(View.GONE);
        Intent intent = getIntent();
        // Repeats afterInitView's condition: only an external ACTION_VIEW intent with data redoes
        // the czdetailid lookup.
        if (!fromAPP && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            getTeaInfoByCzId(intent.getData().getQueryParameter("czdetailid"));
        }
        // loadData then reruns the extra-based lookup with the same 300 ms delay. dataSuccess is
        // not reset here, so whether the overlay returns on another failure still depends on any
        // earlier success.
        loadData();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
