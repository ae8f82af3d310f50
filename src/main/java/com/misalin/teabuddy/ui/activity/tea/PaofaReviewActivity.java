/*
 * Shows a form for submitting a paofa, identified by an intent extra, for review. The phone field
 * is prefilled from stored preferences, and a tip dialog appears once the views are set up.
 * Completing the form validates the phone and content, then posts them as JSON to the server's
 * submitexamine type. When the server returns rcode 1, submitSuccess is set and the edit layout is
 * swapped for the success layout. The country code row fetches the supported codes and lets the
 * user pick one into tv_code. Every network outcome dismisses the progress dialog on the UI
 * thread.
 */
package com.misalin.teabuddy.ui.activity.tea;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.CountyCodeJson;
import com.misalin.teabuddy.ui.customViews.CountryCodeSelectDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaofaReviewActivity extends BaseScreenAdapterActivity {
    /**
     * Intent extra key, prefixed with the class name so it cannot clash with other extras; it is
     * read once in beforeInitView and sent to the server as pf_id.
     */
    public static final String Extra_PaofaId = PaofaReviewActivity.class.getName() + ".Extra_PaofaId";
    /**
     * Returned to the caller only from btn_back2 or btn_next, and only after a successful
     * submission; btn_back finishes without setting any result.
     */
    public static final int ResultCode_Success = 1002;
    String paofaId;
    View layout_edit;
    View layout_success;
    TextView tv_code;
    EditText edit_phone;
    EditText edit_content;
    /**
     * Written on the HTTP callback thread and read in click handlers; it is set only when the
     * server answers rcode 1 and is never reset afterwards.
     */
    private boolean submitSuccess; //是否提交成功

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_review);
    }

    @Override
    public void beforeInitView() {
        // If the caller passed no extra this is null, and org.json's put then drops pf_id from the
        // payload rather than sending a null value.
        paofaId = getIntent().getStringExtra(Extra_PaofaId);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        layout_edit = findViewById(R.id.layout_edit);
        layout_success = findViewById(R.id.layout_success);
        tv_code = findViewById(R.id.tv_code);
        edit_phone = findViewById(R.id.edit_phone);
        edit_content = findViewById(R.id.edit_content);
        // The stored number is copied in only when it passes isValidString; otherwise the field
        // keeps whatever the layout defines.
        if (MyUtils.isValidString(mySharedPreferences.getUserPhonenum())) {
            edit_phone.setText(mySharedPreferences.getUserPhonenum());
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.layout_country_code).setOnClickListener(this);
        findViewById(R.id.btn_back2).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void afterInitView() {
        // The screen starts on the edit layout; the success layout is hidden with INVISIBLE, so it
        // still takes up its space.
        layout_edit.setVisibility(View.VISIBLE);
        layout_success.setVisibility(View.INVISIBLE);
        showReviewDialog();
    }


    private void showReviewDialog() {
        final MyDialog myDialog = new MyDialog(mContext, true);
        myDialog.setTitle(R.string.review_tip_title);
        myDialog.setContent(R.string.review_tip_content);
        myDialog.setLeftButtonText(R.string.suggestion_start_tip_known);
        myDialog.setRightButtonText(null);
        // Only the left button gets a listener, and all it does is dismiss the dialog.
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    private void showSuccessUI() {
        layout_edit.setVisibility(View.INVISIBLE);
        layout_success.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_back2:
                // This exit reports ResultCode_Success only once submitSuccess is true; otherwise
                // the caller gets the default result.
                if (submitSuccess) {
                    PaofaReviewActivity.this.setResult(ResultCode_Success);
                }
                finish();
                break;
            case R.id.btn_complete:
                String phone = edit_phone.getText().toString();
                // Each failed check shows a 2000 ms toast and returns out of onClickEvent without
                // sending anything, so the user can fix the field and tap again.
                if (!MyUtils.isValidString(phone)) {
                    ToastUtils.showToast(mContext, getString(R.string.phonenum_not_right), 2000);
                    return;
                }
                String content = edit_content.getText().toString();
                if (!MyUtils.isValidString(content)) {
                    ToastUtils.showToast(mContext, getString(R.string.pelase_set_paofa_introduce), 2000);
                    return;
                }
                submit(phone, content);
                break;
            case R.id.btn_next:
                // Same exit rule as btn_back2: the success result is reported only after a
                // submission the server accepted.
                if (submitSuccess) {
                    PaofaReviewActivity.this.setResult(ResultCode_Success);
                }
                finish();
                break;
            case R.id.layout_country_code:
                getCountryCode();
                break;
            default:
                break;
        }
    }

    private void submit(String phone, String content) {
        // The progress dialog opens before the request, and each callback branch below closes it
        // on the UI thread.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("pf_id", paofaId);
            obj.put("examine_detail", content);
            obj.put("examine_mobile", phone);
            jsonArray.put(obj);
        } catch (JSONException e) {
        }
        LogUtils.e(" obj1:" + obj.toString());
        Map map = new HashMap();
        // The JSON text is sent as the single form field obj1, for example
        // {"pf_id":"…","examine_detail":"…","examine_mobile":"…"}.
        map.put("obj1", obj.toString());
        MyHttpUtil.doPost(MConfig.server + "?type=submitexamine", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null or empty response only closes the dialog; submitSuccess stays false, so
                // the form remains usable for another try.
                if (response == null || response.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt falls back to 0 when rcode is missing or not numeric, so such
                        // replies count as failures; a string "1" still passes because optInt
                        // coerces it.
                        int rcode = jsonObject.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {
                            // Set on the callback thread before the UI work is posted, so a click
                            // handled after showSuccessUI sees true.
                            submitSuccess = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showSuccessUI();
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
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }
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
     * Fetches the supported country codes with a GET whose query carries
     * type=getsupportcountrycode. The reply is parsed with Gson on the UI thread and shown in a
     * selection dialog.
     */
    private void getCountryCode() {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> map = new HashMap<>();
        map.put("type", "getsupportcountrycode");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The dialog is dismissed first, so every early exit below leaves no
                        // spinner behind.
                        if (response != null && !response.equals("")) {
                            Gson gson = new Gson();
                            CountyCodeJson countyCodeJson;
                            try {
                                countyCodeJson = gson.fromJson(response, CountyCodeJson.class);
                            } catch (JsonParseException e) {
                                // A reply Gson cannot parse ends silently, with no dialog and no
                                // message.
                                return;
                            }
                            // The picker opens only when rcode is 1 and supportinfo is non-empty;
                            // any other reply just leaves the screen as it was.
                            if (Integer.valueOf(countyCodeJson.rcode) == 1) {
                                if (countyCodeJson.supportinfo != null && countyCodeJson.supportinfo.size() > 0) {
                                    // The current tv_code text is passed in so the dialog can mark
                                    // the present choice.
                                    CountryCodeSelectDialog countryCodeSelectDialog = new CountryCodeSelectDialog(mContext, countyCodeJson.supportinfo, tv_code.getText().toString());
                                    countryCodeSelectDialog.setCancelable(true);
                                    countryCodeSelectDialog.show();
                                    countryCodeSelectDialog.setOnCodeChangedListener(new CountryCodeSelectDialog.OnCodeChangedListener() {
                                        @Override
                                        public void onCodeChanged(String code) {
                                            // The chosen code only updates tv_code; submit reads
                                            // edit_phone alone.
                                            tv_code.setText(code);
                                        }
                                    });
                                }
                            }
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
