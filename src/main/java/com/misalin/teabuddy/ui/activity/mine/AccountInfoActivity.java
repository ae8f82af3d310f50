/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, region, years
 * of tea drinking, password and invite code. initView fills each row from values cached in
 * mySharedPreferences and sends row taps to onClickEvent, which opens a picker, dialog or other
 * screen. Each picked value is posted to the server. Only a reply with rcode 1 writes it back into
 * mySharedPreferences and the row's TextView, so the cache and the screen follow what the server
 * accepted. An avatar change takes two requests (file upload, then saving the returned URL), and
 * so does a nickname change (availability check, then save); when started with the force-nickname
 * extra, the screen cannot be left until a nickname save succeeds.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.activity.new_login.ResetPwdActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.ui.customViews.SelectCityDialog;
import com.misalin.teabuddy.utils.GlideEngine;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseAPPActivity {

    /**
     * Row views are bound in initView and written again by the update callbacks, so they must be
     * bound before any picker or dialog can report a value.
     */
    ImageView imageview_head;
    TextView tv_name,tv_gender,tv_birth,tv_location,tv_years,tv_invite_code;
    String picFilePath;
    /**
     * Holds the open nickname dialog, or null; showEditNameDialog replaces it and a successful
     * nickname save dismisses it.
     */
    EditNameDialog editNameDialog;
    /**
     * While true, the back key is ignored and the title back area is hidden; it is cleared only
     * when a nickname save returns rcode 1.
     */
    boolean forceChangeNickname = false;// 强制更换昵称
    /**
     * Created on the first region tap and reused afterwards, so its select listener is registered
     * once.
     */
    SelectCityDialog selectCityDialog;
    /**
     * Set to true only after the server reports a non-empty bound code; no code here sets it back
     * to false. While true, tapping the invite row does nothing.
     */
    boolean inviteCodeBinded;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_accountinfo);
    }

    /**
     * Runs before initView, which reads this flag to hide the back area.
     */
    @Override
    public void beforeInitView() {
        // 强制更换昵称，不能点击返回，首次登录
        forceChangeNickname = getIntent().getBooleanExtra("Extra_ForceChangeNickname", false);
    }

    /**
     * Queries the bound invite code on every resume, so coming back from InviteCodeActivity after
     * binding shows the marker without recreating the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBindedInviteCode();
    }

    /**
     * The back key is swallowed while a nickname is required; once checkNickname and
     * updateUserInfo succeed the flag is false and normal back handling returns.
     */
    @Override
    public void onBackPressed() {
        if (!forceChangeNickname) {
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        ImageView back = findViewById(R.id.left_title_icon);
        back.setVisibility(View.VISIBLE);
        back.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        View left = findViewById(R.id.left_title_line);
        left.setOnClickListener(this);
        // INVISIBLE keeps the back area's space in the title bar; the nickname success path in
        // updateUserInfo makes it VISIBLE again.
        if (forceChangeNickname) {
            left.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.right_title_icon).setVisibility(View.GONE);

        TextView title = findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.persion_info));
        title.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        imageview_head = findViewById(R.id.imageview_head);
        // The avatar comes from the cached URL with a circular crop; updateUserInfo repeats the
        // same load after a successful headimg save.
        Glide.with(this)
                .load(mySharedPreferences.getHeadImageURL())
                .apply(RequestOptions.circleCropTransform())
                .into(imageview_head);

        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(mySharedPreferences.getuserName());

        tv_gender = findViewById(R.id.tv_gender);
        String gender = mySharedPreferences.getGender();
        // Stored gender "0" shows male and any other value shows female; selectGender and
        // updateUserGender use the same 0/1 codes as option indexes.
        if ( gender.equals("0") ) {
            tv_gender.setText(getString(R.string.gender_male));
        } else {
            tv_gender.setText(getString(R.string.gender_female));
        }

        tv_birth = findViewById(R.id.tv_birth);
        tv_birth.setText(mySharedPreferences.getBirthday());

        tv_location = findViewById(R.id.tv_location);
        // Province and city joined by a space, the same layout updateUserLocation writes after a
        // save.
        tv_location.setText(mySharedPreferences.getProvince() + " " + mySharedPreferences.getCity());

        tv_years = findViewById(R.id.tv_years);
        String teaAges = mySharedPreferences.getTea_age();
        // The row keeps its layout text unless MyUtils.isValidString accepts the cached value and
        // it is all digits; a cached "5" is shown as 5 followed by the year label.
        if (MyUtils.isValidString(teaAges) && TextUtils.isDigitsOnly(teaAges)) {
            tv_years.setText(teaAges + getString(R.string.year));
        }

        // Not filled here; getBindedInviteCode only makes it visible once a bound code is found.
        tv_invite_code = findViewById(R.id.tv_invite_code);

        findViewById(R.id.layout_img).setOnClickListener(this);
        findViewById(R.id.layout_name).setOnClickListener(this);
        findViewById(R.id.layout_gender).setOnClickListener(this);
        findViewById(R.id.layout_birth).setOnClickListener(this);
        findViewById(R.id.layout_location).setOnClickListener(this);
        findViewById(R.id.layout_tea_age).setOnClickListener(this);
        findViewById(R.id.layout_password).setOnClickListener(this);
        findViewById(R.id.layout_invitecode).setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View view) {
        // No editor changes a row directly; rows are updated only in request callbacks after the
        // server accepts the value.
        switch (view.getId()) {
            case R.id.left_title_line:
                finish();
                break;
            case R.id.layout_img:
                // Camera and both storage permissions are required before the gallery opens; if
                // any is missing the permission screen is launched and this tap ends, so the
                // gallery only opens on a later tap.
                if (!isAllPermissionGranted()) {
                    requestPermission();
                    return;
                }
                PictureSelector.create(AccountInfoActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())// 设置图片加载引擎
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Only the first selected item is used; its path is parsed as a Uri
                            // and turned into a File, and if that yields null nothing is uploaded
                            // and no message is shown.
                            if (result != null && result.size() > 0) {
                                LocalMedia media = result.get(0);
                                LogUtils.e("" + media.getAvailablePath());
                                LogUtils.e("" + media.getPath());
                                LogUtils.e("" + media.getRealPath());
                                LogUtils.e("" + media.getOriginalPath());
                                LogUtils.e("" + media.getSandboxPath());
                                File file = UriUtils.uri2File(Uri.parse(media.getPath()));
                                if (file != null) {
                                    LogUtils.e("" + file.getPath());
                                    updateUserHeadImg(file);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {}
                    });

                break;
            case R.id.layout_name:
                showEditNameDialog(mySharedPreferences.getuserName());
                break;
            case R.id.layout_gender:
                selectGender();
                break;
            case R.id.layout_birth:
                selectDate();
                break;
            case R.id.layout_location:
                getArea();
                break;
            case R.id.layout_tea_age:
                String age = mySharedPreferences.getTea_age();
                selectTeaAges(age);
                break;
            case R.id.layout_password:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.layout_invitecode:
                // The invite screen opens only while no bound code is known; onResume refreshes
                // the flag when this screen comes back.
                if (!inviteCodeBinded) {
                    startActivity(new Intent(this, InviteCodeActivity.class));
                }
                break;
        }
    }

    /**
     * The dialog reports province, city and county objects; only a non-null province starts a
     * save, while a null city or county is just left out of the request.
     */
    private void getArea() {
        if (selectCityDialog == null) {
            selectCityDialog = new SelectCityDialog(this);
            selectCityDialog.setOnCitySelect(new SelectCityDialog.OnCitySelect() {
                @Override
                public void onSelect(SelectCityDialog.ProvinceObj provinceObj, SelectCityDialog.CityObj cityObj, SelectCityDialog.CountyObj countyObj) {
                    if (provinceObj != null) {
                        updateUserLocation(provinceObj, cityObj, countyObj);
                    }
                }
            });
        }
        selectCityDialog.show();
    }

    /**
     * Starts at the cached tea age when it is a valid digit string, otherwise at 0. Because the
     * range is 0 to 100 with step 1, the picked index equals the picked number (the sixth entry
     * has index 5 and item 5), which is why the index alone is passed to updateUserTeaAges.
     */
    private void selectTeaAges(String age) {
        int selectedAge = 0;
        if (MyUtils.isValidString(age) && TextUtils.isDigitsOnly(age)) {
            selectedAge = Integer.valueOf(age);
        }

        NumberPicker picker = new NumberPicker(this);
        picker.setCycleDisable(false);
        picker.setLabel(getString(R.string.year));
        picker.setOffset(3);
        picker.setTextSize(16);
        picker.setDividerRatio(0);
        picker.setRange(0, 100, 1);//数字范围
        picker.setSelectedItem(selectedAge);
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                LogUtils.e( "index=" + index + ", item=" + item.intValue());
                updateUserTeaAges(index);
            }
        });
        picker.show();
    }

    /**
     * Option index 0 is male and 1 is female, matching the stored codes, so the cached code
     * preselects the row and the picked index is saved as the new code; a missing or non-numeric
     * code preselects male.
     */
    private void selectGender() {
        OptionPicker picker = new OptionPicker(this, new String[]{
                getString(R.string.gender_male),
                getString(R.string.gender_female),
        });
        picker.setDividerRatio(0);
        picker.setSelectedIndex( MyUtils.isValidString(mySharedPreferences.getGender()) && TextUtils.isDigitsOnly(mySharedPreferences.getGender()) ? Integer.valueOf(mySharedPreferences.getGender()) : 0 );
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                LogUtils.e("index=" + index + ", item=" + item);
                updateUserGender(index);
            }
        });
        picker.show();
    }

    /**
     * Starts at the saved birthday only when it contains a hyphen, splits into exactly three parts
     * and each part is all digits, read as year, month, day; otherwise the default set in code is
     * used.
     */
    public void selectDate() {

        // 未填写生日 默认显示1991年1月1日
        String savedDate = mySharedPreferences.getBirthday();
        int yearSelect = 1991, monthSelect = 1, daySelect = 1;
        if ( MyUtils.isValidString(savedDate) && savedDate.contains("-") ) {
            String[] dates = savedDate.split("-");
            if ( dates != null && dates.length == 3
                    && TextUtils.isDigitsOnly(dates[0])
                    && TextUtils.isDigitsOnly(dates[1])
                    && TextUtils.isDigitsOnly(dates[2]) ) {
                yearSelect = Integer.valueOf(dates[0]);
                monthSelect = Integer.valueOf(dates[1]);
                daySelect = Integer.valueOf(dates[2]);
            }
        }

        DatePicker picker = new DatePicker(this);
        picker.setLabel(getString(R.string.year), getString(R.string.month),getString(R.string.day));
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTextSize(16);
        final Date date = new Date(System.currentTimeMillis());
        // The current time is formatted with hyphens and split, so parts 0, 1 and 2 are year,
        // month and day; they become the latest selectable date, so a future birthday cannot be
        // picked.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String dateStr = formatter.format(date);
        String[] strs  = dateStr.split("-");
        String year = strs[0];
        String month = strs[1];
        String day = strs[2];// 取系统当前日期为最大值
        picker.setRangeEnd(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        picker.setRangeStart(1900, 1, 1);
        // The start and end of the range are set before the selection so the selection is placed
        // within the final bounds.
        picker.setSelectedItem(yearSelect, monthSelect, daySelect);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                LogUtils.e("onDatePicked" + "：" + year + "-" + month + "-" + day);
                updateUserBirthday(year +"-" + month+ "-" + day);
            }
        });
        picker.show();
    }

    /**
     * True only when camera, read storage and write storage are all granted; one missing
     * permission makes it false.
     */
    private boolean isAllPermissionGranted() {
        boolean camera_granted = PermissionUtils.isGranted(Manifest.permission.CAMERA);
        boolean storage_granted = PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return camera_granted && storage_granted;
    }

    /**
     * Opens RequestPermissionActivity asking for storage and camera with the picture explanation
     * text; its result is tied to RequestPermissionActivity.Request_Code, and the given animations
     * replace the default transition.
     */
    private void requestPermission() {
        LogUtils.e("--- requestPermission");
        Intent intent = new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_picture));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Storage,true);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Camera,true);
        startActivityForResult(intent, RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    private void takePhoto() {
        File imgFile = new File(getExternalFilesDir("img"), System.currentTimeMillis() + ".jpg");
        if(!imgFile.getParentFile().exists()){
            imgFile.getParentFile().mkdirs();
        }
    }

    private void selectPhoto() {
        File imgFile = new File(getExternalFilesDir("img"), System.currentTimeMillis() + ".jpg");
        if(!imgFile.getParentFile().exists()){
            imgFile.getParentFile().mkdirs();
        }
        Uri destUri;
        destUri = Uri.fromFile(imgFile);
    }

    /**
     * Uploads the image as a multipart form part named filename, typed as octet-stream. The query
     * carries time in whole seconds plus a code from MyUtils.getUploadCode built from the
     * millisecond value and the user id; a current value of 12345 ms gives time "12" while
     * getUploadCode receives 12345. A reply with rcode 1 passes its url to the String overload,
     * which saves it as the avatar. Another rcode, bad JSON or a failure shows the upload-failed
     * toast; an empty reply or no network does nothing.
     */
    private void updateUserHeadImg(File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody imgRequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);
        builder.addFormDataPart("filename", file.getName(), imgRequestBody);

        MultipartBody body = builder.build();
        long current = System.currentTimeMillis();
        String time = "" + current / 1000;
        String userid = mySharedPreferences.getuserId();
        LogUtils.e("time :" + time);
        LogUtils.e("userid :" + userid);
        String code = MyUtils.getUploadCode(current, userid);
        MyHttpUtil.doPost2( MConfig.server + "?type=uploadfile&time=" + time + "&code=" + code, body,
                new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if ( response == null || response.equals("") ) return;
                try {
                    JSONObject rootObject = new JSONObject(response);
                    int status = rootObject.optInt("rcode", 0);
                    if (status == Integer.valueOf(1)) {
                        // getString throws when an rcode-1 reply lacks url, which sends it to the
                        // catch below and its failure toast.
                        String url = rootObject.getString("url");
                        // The save request and its view updates are started through runOnUiThread
                        // so they run on the main thread whatever thread the callback uses.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserHeadImg(url);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext, getString(R.string.upload_failed), 2000);
                    }
                });
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    /**
     * Any earlier dialog is dismissed and dropped first, so at most one is held; a name entered in
     * the dialog goes through the availability check rather than straight to the save.
     */
    private void showEditNameDialog( String name ) {
        dismissEditNameDialog();
        editNameDialog = new EditNameDialog(mContext, name);
        editNameDialog.setOnNameChangedListener(new EditNameDialog.OnNameChangedListener() {
            @Override
            public void onChanged(String newName) {
                updateUserNickname(newName);
            }
        });
        editNameDialog.show();
    }

    /**
     * Works when no dialog exists or it is already closed, and always clears the field.
     */
    private void dismissEditNameDialog() {
        if ( editNameDialog != null && editNameDialog.isShowing() ) {
            editNameDialog.dismiss();
        }
        editNameDialog = null;
    }

    /**
     * A nickname is never saved directly: checkNickname calls updateUserInfo only when the server
     * marks the name usable.
     */
    private void updateUserNickname(String nickname) {
        checkNickname(nickname);
    }

    /**
     * Second step of an avatar change: the URL returned by the upload becomes the headimg field.
     */
    private void updateUserHeadImg(String url) {
        updateUserInfo("headimg", url);
    }

    /**
     * The picker index is sent, which equals the number of years because the picker range starts
     * at 0 with step 1.
     */
    private void updateUserTeaAges(int age) {
        updateUserInfo("tea_age", "" + age);
    }

    /**
     * The option index becomes the stored code: 0 for male, 1 for female.
     */
    private void updateUserGender(int gender ) {
        updateUserInfo("sex", "" + gender);
    }

    /**
     * area0_id is the province's pid and area1_id its id; area2_id and area3_id are added only for
     * a non-null city and county. No progress dialog is shown here, and the cache and label change
     * only on rcode 1; any other reply, bad JSON, a failure or no network leaves them as they were
     * without a message.
     */
    private void updateUserLocation(SelectCityDialog.ProvinceObj provinceObj, SelectCityDialog.CityObj cityObj, SelectCityDialog.CountyObj countyObj) {
        Map params = new HashMap();
        params.put("area0_id", provinceObj.pid);
        params.put("area1_id", provinceObj.id);
        if (cityObj != null) {
            params.put("area2_id", cityObj.id);
        }
        if (countyObj != null) {
            params.put("area3_id", countyObj.id);
        }
        ViseLog.e(params);

        MyHttpUtil.doPost(MConfig.server+ "?type=saveuser&step=area", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("更新用户信息 回复:" + response);

                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject rootObject = new JSONObject(response);
                        int rcode = rootObject.optInt("rcode",0);

                        if ( rcode == Integer.valueOf(1) )
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The label is built from the names present, so province P
                                    // with city C gives "P C" and P alone gives "P". A missing
                                    // province or city resets its cached name to empty, but cached
                                    // ids for a missing city or county keep their previous values.
                                    String result = "";
                                    if (provinceObj != null) {
                                        result += provinceObj.getName();
                                        mySharedPreferences.saveProvince(provinceObj.getName());
                                        mySharedPreferences.saveArea0_id(provinceObj.pid);
                                        mySharedPreferences.saveArea1_id(provinceObj.id);
                                    } else {
                                        mySharedPreferences.saveProvince("");
                                    }
                                    if (cityObj != null) {
                                        result += " " + cityObj.getName();
                                        mySharedPreferences.saveCity(cityObj.getName());
                                        mySharedPreferences.saveArea2_id(cityObj.id);
                                    } else {
                                        mySharedPreferences.saveCity("");
                                    }

                                    tv_location.setText(result);

                                    if (countyObj != null) {
                                        mySharedPreferences.saveArea3_id(countyObj.id);
                                    }
                                }
                            });
                        }
                    } catch ( JSONException e) {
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

    /**
     * The date string comes from selectDate in year-month-day form and is saved as given.
     */
    private void updateUserBirthday(String dateStr) {
        updateUserInfo("birthday", dateStr);
    }

    /**
     * key serves as both the step query value and the form field name; key "sex" with value "1"
     * posts to ?type=saveuser&step=sex&app_version=... with body sex=1. The progress dialog is
     * shown first and each branch of the callback dismisses it, including non-1 rcode, bad JSON,
     * an invalid reply, no network and failure.
     */
    private void updateUserInfo(String key, String value) {
        showProgressDialog("", MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map params = new HashMap();
        String apiStep = "?type=saveuser&step=" + key + "&app_version=" + MyUtils.getAppVersionName(this);
        params.put(key, value);
        ViseLog.e(params);
        MyHttpUtil.doPost(MConfig.server + apiStep, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                LogUtils.e("更新用户信息 回复:" + response);

                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject rootObject = new JSONObject(response);
                        int rcode = rootObject.optInt("rcode",0);

                        // On rcode 1 the key picks which cache entry and view are updated; a key
                        // other than the five handled here only closes the progress dialog.
                        if ( rcode == Integer.valueOf(1) )
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // value is the uploaded image URL; it is drawn now and cached
                                    // so initView shows it next time.
                                    if (key.equals("headimg")) {
                                        Glide.with(mContext)
                                                .load(value)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(imageview_head);
                                        mySharedPreferences.saveHeadImageURL(value);
                                    } else if (key.equals("nickname")) {
                                        // A saved nickname ends forced mode: the dialog closes,
                                        // the back area reappears and the back key works again.
                                        dismissEditNameDialog();
                                        mySharedPreferences.saveuserName(value);
                                        tv_name.setText(value);

                                        findViewById(R.id.left_title_line).setVisibility(View.VISIBLE);
                                        forceChangeNickname = false;
                                    } else if (key.equals("tea_age")) {
                                        mySharedPreferences.saveTea_age(value);
                                        // Same format as initView: the number followed by the year
                                        // label.
                                        tv_years.setText(value + getString(R.string.year));
                                    } else if (key.equals("sex")) {
                                        mySharedPreferences.saveGender(value);
                                        // Same rule as initView: "0" is male, anything else
                                        // female.
                                        if (value.equals("0")) {
                                            tv_gender.setText(R.string.gender_male);
                                        } else {
                                            tv_gender.setText(R.string.gender_female);
                                        }
                                    } else if (key.equals("birthday")) {
                                        mySharedPreferences.saveBirthday(value);
                                        tv_birth.setText(value);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    } catch ( JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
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

    /**
     * Asks the server by GET whether the name can be used, sending type, app version and nickname.
     * Test builds use test_server_2; otherwise "server2.php" in the configured URL becomes
     * "server.php", and a URL without that text is used unchanged. Only rcode 1 with is_usable 1
     * goes on to the save; any other rcode or is_usable value shows the not-usable dialog.
     */
    private void checkNickname(String nickname) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "nickname_check_require");
        params.put("app_version", MyUtils.getAppVersionName(this));
        params.put("nickname", nickname);

        String server = MConfig.server;
        if (MConfig.TEST_Server) {
            server = MConfig.test_server_2;
        } else {
            server = MConfig.server.replace("server2.php", "server.php");
        }

        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null reply only closes the progress dialog; no message is shown.
                if (response == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    return;
                }

                try {
                    JSONObject jsonToken = new JSONObject(response);
                    int rcode = jsonToken.optInt("rcode");

                    if (rcode == 1) {
                        JSONObject jsonContent = jsonToken.optJSONObject("json");
                        int isUsable = jsonContent.optInt("is_usable");
                        if ( isUsable == 1 ) {
                            // 可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This branch does not dismiss the progress dialog; closing it
                                    // is left to updateUserInfo's callbacks.
                                    updateUserInfo("nickname", nickname);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    MyToastDialog myToastDialog = new MyToastDialog(AccountInfoActivity.this);
                                    myToastDialog.show(getString(R.string.nickname_not_usable));
                                }
                            });
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                MyToastDialog myToastDialog = new MyToastDialog(AccountInfoActivity.this);
                                myToastDialog.show(getString(R.string.nickname_not_usable));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON closes the progress dialog without telling the user why.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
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

    /**
     * The shop endpoint is made by replacing "server.php" or "server2.php" with "shop.php"; for a
     * URL with server2.php the first replace finds no match, since "server2.php" does not contain
     * "server.php", and the second one applies. Only rcode 1 with a non-empty
     * info.binding_share_code marks the code bound and shows tv_invite_code; every other outcome,
     * failures included, changes nothing and shows nothing.
     */
    private void getBindedInviteCode() {
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "get_binding_share_code");

        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }

                try {
                    JSONObject jsonToken = new JSONObject(response);
                    int rcode = jsonToken.optInt("rcode");

                    if (rcode == 1) {
                        JSONObject jsonContent = jsonToken.optJSONObject("info");
                        if (jsonContent != null) {
                            String invideCode = jsonContent.optString("binding_share_code");
                            if (MyUtils.isValidString(invideCode)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the main thread together with the view, so the
                                        // invite-row check in onClickEvent and the visible marker
                                        // change at the same time.
                                        inviteCodeBinded = true;
                                        tv_invite_code.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    @Override
    public void afterInitView() {

    }
}
