/*
 * Shows a disclaimer text that is fetched in two stages. A GET to the config server returns the
 * URL of a text file. That file is downloaded to local storage, decoded by convertCodeAndGetText
 * and put into the statement TextView on the UI thread. onCreate builds the green title bar and
 * starts the request with a progress dialog, and reloadClick repeats the request without its own
 * dialog after a network error. Every failure branch (no network, HTTP failure, bad JSON, non-1
 * rcode, failed download) calls endLoading, and only a successful download sets dataSuccess.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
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

public class SuggestonStatementActivity extends BaseSuggestionStepActivity {
    /**
     * Directory name passed to MyHttpUtil.download, and the file name is always statement.txt, so
     * every request targets the same local file.
     */
    String savedPath = "teabuddy";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_statement);
        findViewById(R.id.main_title_id).setBackgroundColor(getResources().getColor(R.color.main_green));

        ImageView iv_left = (ImageView) findViewById(R.id.left_title_icon);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_white));
        iv_left.setOnClickListener(this);
        findViewById(R.id.left_title_line).setOnClickListener(this);

        TextView textView_title = (TextView) findViewById(R.id.title);
        textView_title.setVisibility(View.VISIBLE);
        textView_title.setText(getString(R.string.suggest_statement));
        textView_title.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        findViewById(R.id.right_title_line).setVisibility(View.GONE);

        // The request starts only after the title bar is set up, and passing true shows the
        // loading dialog for this first load.
        requireStatement(true);
        setStatusBarColor(R.color.main_green);
        updateNetworkViewBlackStyle();
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_icon:
                finish();
                break;
        }
    }




    /**
     * 请求 免责声明
     * @param  showDialog
     */
    private void requireStatement(boolean showDialog) {
        // The dialog is skipped on reload because reloadClick has already shown one.
        if (showDialog) {
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        Map<String, String> params = new HashMap<>();

        // The "step" value selects the language variant of the disclaimer: a Chinese UI asks for
        // disclaimer_path and every other language asks for disclaimer_path_en.
        params.put("type", "gettxtset");
        if (MyUtils.isChineseLanguage(SuggestonStatementActivity.this)) {
            params.put("step", "disclaimer_path");
        } else {
            params.put("step", "disclaimer_path_en");
        }
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing rcode defaults to 0 and goes to the else branch, and only rcode 1
                    // leads to reading the file URL from "obj".
                    int rcode = jsonObject.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        String txtUrl = jsonObject.optString("obj");
                        MyHttpUtil.download(txtUrl, savedPath, "statement.txt", new MyHttpUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(final String fileEndPath) {
                                LogUtils.e("Alan", "下载完成");
                                // dataSuccess is set only here, once the file has been downloaded,
                                // and not for a failed download or a bad response.
                                dataSuccess = true;
                                String text = convertCodeAndGetText(fileEndPath);
                                LogUtils.e("Alan", " text:" + text);
                                final String finalText = text;
                                // Decoding the text runs in the download callback, and only
                                // dismissing the dialog and updating the view are posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        TextView tv_statement = (TextView) findViewById(R.id.tv_statement);
                                        tv_statement.setText(finalText);
                                    }
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadFailed() {
                                // A failed download is handled the same way as a failed request.
                                endLoading();
                            }
                        });
                    } else {
                        endLoading();
                    }
                } catch (JSONException e) {
                    LogUtils.e("Alan", " sssssdwed");
                    endLoading();
                }


            }

            @Override
            public void noNetwork() {
                endLoading();
            }

            @Override
            public void onFailure(Exception e) {
                endLoading();
            }
        });

    }


    /**
     * Reads the whole file at path into one string and picks a charset from its first bytes. Each
     * line is appended with "\n", so a two-line file "a" / "b" comes back as "a\nb\n" whatever its
     * original line endings were, and an empty file gives "". On FileNotFoundException or
     * IOException the error is logged and the text read so far is returned, so the result is never
     * null.
     */
    public String convertCodeAndGetText(String path) {
        File file = new File(path);
        String code;
        InputStreamReader inputStreamReader;
        String text = "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            // mark and reset let the first bytes be inspected and then passed, unconsumed, to the
            // chosen reader. A file shorter than 3 bytes leaves the rest of the array at zero,
            // which matches no marker pattern and falls through to the last branch.
            bufferedInputStream.mark(4);
            byte[] first3Bytes = new byte[3];
            bufferedInputStream.read(first3Bytes);
            bufferedInputStream.reset();
            // Markers are tested in this order: EF BB BF, then FF FE, then FE FF, then FF FF, and
            // the last three tests look only at the first two bytes.
            if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {// utf-8
                LogUtils.e("Alan", " utf8");
                code = "utf-8";
                inputStreamReader = new InputStreamReader(bufferedInputStream, code);
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                LogUtils.e("Alan", " unicode");
                code = "unicode";

                inputStreamReader = new InputStreamReader(bufferedInputStream, code);
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                LogUtils.e("Alan", " utf-16be");
                code = "utf-16be";
                inputStreamReader = new InputStreamReader(bufferedInputStream, code);
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFF) {
                LogUtils.e("Alan", "utf-16le");
                code = "utf-16le";
                inputStreamReader = new InputStreamReader(bufferedInputStream, code);
            } else {
                LogUtils.e("Alan", "GBK");
                code = "utf-8";
                inputStreamReader = new InputStreamReader(bufferedInputStream, code);
            }
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = bufferedReader.readLine();
            while (str != null) {
                text = text + str + "\n";
                str = bufferedReader.readLine();
            }
            // Closing the reader closes the wrapped streams, and the finally block still closes
            // the file stream when an exception skipped this line.
            bufferedReader.close();
        } catch (FileNotFoundException e1) {
            LogUtils.e("Alan", " 1111");
        } catch (IOException e) {
            LogUtils.e("Alan", " 2222");
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtils.e("Alan", " 3333");
                }
            }
        }

        return text;
    }

    /**
     * Retry path from the network error view: it hides that view and shows the loading dialog
     * itself, then after 300 ms calls requireStatement(false) so that no second dialog opens.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                requireStatement(false);
            }
        }, 300);
    }
}
