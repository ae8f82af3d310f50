/*
 * Shows the registration statement text in tv_statement. Once the view is built, it asks the
 * server for the statement file location for the current language, downloads that file, picks a
 * charset from its first bytes and decodes it. A null reply, a bad JSON reply, an rcode other than
 * 1 or a request failure closes the progress dialog. If no text has loaded yet, it then also shows
 * the network error view, whose reload button repeats the request after a short delay. The shared
 * dataSuccess flag, set when a download succeeds, keeps a later failure from replacing text
 * already on screen.
 */
package com.misalin.teabuddy.ui.activity.beforeDevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatementActivity extends BaseAPPActivity {

    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_statement);
    }

    @Override
    public void initView() {
        View title_layout =findViewById(R.id.main_title_id);
        title_layout.setBackgroundColor(getResources().getColor(R.color.main_green));

        ImageView imageView= (ImageView)findViewById(R.id.left_title_icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_white));
        imageView.setOnClickListener(this);
        findViewById(R.id.left_title_line).setOnClickListener(this);

        TextView titleTv= (TextView) findViewById(R.id.title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.register_statement));
        titleTv.setTextColor(getResources().getColor(R.color.white));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        findViewById(R.id.right_title_line).setVisibility(View.GONE);
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.main_green);
        updateNetworkViewBlackStyle();
        requireStatement(true);
    }

    @Override
    public void onClickEvent(View view) {
        // Only the back icon is handled here, and it closes the screen.
        switch (view.getId()){
            case R.id.left_title_icon:
                finish();
                break;
        }
    }

    /**
     * Passed to MyHttpUtil.download as the folder argument with the fixed name statement.txt, so
     * every load asks for the same target file.
     */
    String savedPath =  "teabuddy";//设置文件保存路径
    /**
     * showProgress is true only on the first load. The reload path passes false because
     * reloadClick has already shown its own progress dialog.
     */
    private void requireStatement(boolean showProgress){
        if(showProgress){
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        // The type/step pair selects which server text is fetched. Step picks the Chinese or the
        // English registration protocol path, depending on the device language.
        Map<String,String> params = new HashMap<>();
        params.put("type","gettxtset");
        if(MyUtils.isChineseLanguage(this)) {
            params.put("step","registration_protocol_path");
        }else{
            params.put("step", "registration_protocol_path_en");
        }
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null response is handled the same way as a network failure.
                if (response == null) {
                    showLoadFailed();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing rcode defaults to 0 and counts as failure. Only 1 is success, and
                    // obj is then passed to download as its source.
                    int rcode = jsonObject.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        String obj = jsonObject.optString("obj");
                        MyHttpUtil.download(obj, savedPath, "statement.txt",  new MyHttpUtil.OnDownloadListener(){
                            @Override
                            public void onDownloadSuccess(String path) {
                                // Set before decoding, so a failed reload later on leaves the
                                // shown text in place instead of swapping to the error view.
                                dataSuccess = true;
                                LogUtils.e("Alan","下载完成");

                                // Decoding runs inside this callback, outside runOnUiThread. Only
                                // the dialog dismissal and setText are posted to the UI thread.
                                String text = StatementActivity.this.convertCodeAndGetText(path);
                                LogUtils.e("Alan", " text:" + text);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        ((TextView)findViewById(R.id.tv_statement)).setText(text);
                                    }
                                });
                            }
                            @Override
                            public void onDownloading(int progress) {
                            }
                            @Override
                            public void onDownloadFailed() {
                                // A failed download only closes the dialog. It does not call
                                // showLoadFailed, so the error view is not shown on this path.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                            }
                        });

                    } else {
                        showLoadFailed();
                    }
                } catch (JSONException e) {
                    LogUtils.e("Alan"," sssssdwed");
                    showLoadFailed();
                }
            }

            @Override
            public void noNetwork() {
                showLoadFailed();
            }

            @Override
            public void onFailure(Exception e) {
                showLoadFailed();
            }
        });
    }

    /**
     * Used by every request failure path. The error view appears only while dataSuccess is false,
     * so once text has loaded, a failed reload just closes the dialog.
     */
    private void showLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if(!dataSuccess) {
                    showNetworkErrorView();
                }
            }
        });
    }

    /**
     * Reads the file at path into one string, with the charset chosen from its first bytes. Each
     * line is appended with a trailing \n, so a file holding a\r\nb yields "a\nb\n". A missing
     * file returns "", and a read error returns whatever lines were gathered before it.
     */
    public String convertCodeAndGetText(String path) {
        File file = new File(path);
        String text = "";
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // The mark lets reset rewind after peeking, so the reader still starts at the first
            // byte. A file shorter than three bytes leaves the unread array slots at 0, which
            // falls through to the last branch.
            bis.mark(4);
            byte[] first3bytes = new byte[3];  //these are 3 bytes that can detect UTF-8 and Unicode marks
            bis.read(first3bytes);     //read 3 bytes of a file.
            bis.reset();

            BufferedReader br = null;
            // Each branch matches the leading bytes against the mark named in its log label. The
            // charset picked here decodes the whole stream, including those leading bytes.
            if (first3bytes[0] == (byte)0xEF && first3bytes[1] == (byte)0xBB && first3bytes[2] == (byte)0xBF) {//utf-8
                LogUtils.e("Alan", " utf8");
                br = new BufferedReader(new InputStreamReader(bis, "utf-8"));
            } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFE) {
                LogUtils.e("Alan", " unicode");
                br = new BufferedReader(new InputStreamReader(bis, "unicode"));
            } else if (first3bytes[0] == (byte)0xFE && first3bytes[1] == (byte)0xFF) {
                LogUtils.e("Alan", " utf-16be");
                br = new BufferedReader(new InputStreamReader(bis, "utf-16be"));
            } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFF) {
                LogUtils.e("Alan", "utf-16le");
                br = new BufferedReader(new InputStreamReader(bis, "utf-16le"));
            } else {
                LogUtils.e("Alan", "GBK");
                br = new BufferedReader(new InputStreamReader(bis, "utf-8"));
            }

            String str = br.readLine();
            while (str != null) {
                text = text + str + "\n";
                str = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException ex) {
            LogUtils.e("Alan", " 1111");
            return text;
        } catch (IOException e) {
            LogUtils.e("Alan", " 2222");
        }
        return text;
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading),0);
        // The retry is posted through layout_network_error with a 300 ms delay, so it starts after
        // the error view has been hidden.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                requireStatement(false);
            }
        },300);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
