/*
 * Lets the user edit the greeting spoken by the voice assistant, hear a preview of it, and save it
 * to the server. initView fills the input from the locally stored greeting and limits what can be
 * typed. The complete button posts the text, and only a reply with rcode 1 stores it locally,
 * passes it to application.alphaTea and swaps the settings panel for the success panel. Each
 * outcome of the request closes the progress dialog shown before the post: an empty reply, bad
 * JSON, a failure or no network.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AIHelloSettingActivity extends BaseScreenAdapterActivity{
    /**
     * Holds the greeting text; the preview and complete buttons both read it.
     */
    EditText edit_hello;
    /**
     * Shown while editing; hidden when layout_success is shown, once the server accepts the
     * greeting.
     */
    View layout_setting;
    View layout_success;
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_ai_hello_setting);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        ImageView leftLogo =  findViewById(R.id.left_title_icon);
        leftLogo.setVisibility(View.VISIBLE);
        leftLogo.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView rightTitle_logo =  findViewById(R.id.right_title_icon);
        rightTitle_logo.setVisibility(View.GONE);
        TextView topTitle =  findViewById(R.id.title);
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText(R.string.ai_hello_setting);
        topTitle.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        edit_hello = findViewById(R.id.edit_hello);
        // The input is prefilled only when the stored greeting passes MyUtils.isValidString. The
        // cursor then moves to the end, so new typing appends to it.
        String  hello = mySharedPreferences.getAIHello();
        if (MyUtils.isValidString(hello)){
            edit_hello.setText(hello);
            edit_hello.setSelection(edit_hello.getText().length());
        }
        // Filters run in array order, so the SMLengthFilter built with 45 and true applies before
        // the character filter defined below.
        edit_hello.setFilters(new InputFilter[]{new SMLengthFilter(45, true),filter});
        layout_setting = findViewById(R.id.layout_setting);
        layout_success = findViewById(R.id.layout_success);
        // The settings panel always starts visible and the success panel hidden, whatever was
        // saved earlier.
        layout_setting.setVisibility(View.VISIBLE);
        layout_success.setVisibility(View.GONE);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_known).setOnClickListener(this);

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.left_title_line:{
                finish();
                break;
            }
            case R.id.btn_complete:{
                final String  hello =edit_hello.getText().toString();
                if(TextUtils.isEmpty(hello)){
                    ToastUtils.showToast(this,getString(R.string.input_hello_hint),2000);
                    return;
                }
                saveHelloSetting(hello);
                break;
            }
            // btn_known sits on the success panel and only closes the screen.
            case R.id.btn_known:{
                finish();
                break;
            }
            case R.id.btn_preview:{
                String  preview =edit_hello.getText().toString();
                if(TextUtils.isEmpty(preview)){
                    ToastUtils.showToast(this,getString(R.string.input_hello_hint),2000);
                    return;
                }
                // Preview speaks the current text without saving it, so an edit can be heard
                // before it is committed.
                application.alphaTea.startTTS(preview);

                break;
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Accepts an insertion only when every inserted character is a letter, a digit, a space, an
     * ASCII comma or a full-width comma. Returning "" drops the whole insertion, not just the bad
     * characters, so pasting "ab!" inserts nothing. Returning null keeps the source as typed.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i=start;i<end;i++){
                if(!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals(",") && !Character.toString(source.charAt(i)).equals("，")){
                    return "";
                }

            }
            return null;
        }
    };

    private void   saveHelloSetting(final String hello){

        showProgressDialog(getString(R.string.loading),0);
        Map<String,String> params = new HashMap<>();
        final String info = hello;
        params.put("info",hello);
        String urlStr = "" ;
        // The test server URL is used as it is. Otherwise server2.php in MConfig.server is
        // replaced with server.php. In both cases ?type=setbeforeAi is appended.
        if (MConfig.TEST_Server){
            urlStr = MConfig.test_server_2;
        }else {
            urlStr = MConfig.server.replace("server2.php","server.php");
        }
        MyHttpUtil.doPost(urlStr+"?type=setbeforeAi", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null or empty reply counts as a failure: the dialog closes and nothing is
                // saved.
                if (!(response != null && !response.equals(""))){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    return ;
                }

                try {
                    JSONObject jobj = new JSONObject(response);
                    // A missing rcode defaults to 0, which leads to the failure branch.
                    String rcode = jobj.optInt("rcode",0)+"";
                    if (Integer.valueOf(rcode) == 1){
                        // View and preference updates are posted with runOnUiThread, so they run
                        // on the main thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mySharedPreferences.saveAIHello(hello);
                                dismissProgressDialog();
                                layout_setting.setVisibility(View.GONE);
                                layout_success.setVisibility(View.VISIBLE);
                            }
                        });
                        // This runs directly in the callback rather than in the posted runnable,
                        // so it may run before the UI update. The same text fills all three slots
                        // of the array.
                        application.alphaTea.setHelloStrArray(new String[]{info,info,info});
                    }else {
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

            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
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
        });
    }

}
