/*
 * Screen that collects a free-text feedback message and sends it to the server with a GET request.
 * initView wires the back and send buttons and the title bar. afterInitView may then fill the text
 * box from the launching intent. Tapping send rejects empty text and calls sendBackIdeaInfo. Its
 * callbacks return to the UI thread to close the progress dialog and, on success, show a toast.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseAPPActivity {

    /**
     * Intent extra key, prefixed with the class's full name; its string value prefills the
     * feedback box when the screen opens.
     */
    public static final String Extra_Content = FeedBackActivity.class.getName() + ".Extra_Content";

    /**
     * Feedback text box, assigned in initView and read when send is tapped.
     */
    EditText backidea_content_id;


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        backidea_content_id = (EditText) findViewById(R.id.backidea_content_id);
        findViewById(R.id.backidea_send_id).setOnClickListener(this);
        ImageView backImageView = (ImageView) findViewById(R.id.left_title_icon);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        ImageView rightImageView = (ImageView) findViewById(R.id.right_title_icon);
        rightImageView.setVisibility(View.GONE);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.feedback));
        titleTextView.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
        // This runs after initView, so the text box already exists; without the extra the box
        // stays empty.
        String content = getIntent().getStringExtra(Extra_Content);
        if(content != null){
            backidea_content_id.setText(content);
        }
    }

    @Override
    public void onClickEvent(View v) {

        switch (v.getId()) {
            case R.id.left_title_line:
                finish();
                break;
            case R.id.backidea_send_id:
                String content = backidea_content_id.getText().toString();
                // Only fully empty text is blocked; whitespace-only text passes and is sent as
                // typed.
                if (content == null || content.equals("")){
                    showDialogToast(false, getString(R.string.please_write_feedback));
                    return;
                }
                sendBackIdeaInfo(content);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the text as the advice parameter with type getadvice to MConfig.server. The progress
     * dialog opened here is closed by each of the three callback paths below.
     */
    public void sendBackIdeaInfo(String content) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> map = new HashMap<>();
        map.put("type", "getadvice");
        map.put("advice", content);
        // Callbacks may arrive off the UI thread, so each one posts its dialog and toast work
        // through runOnUiThread.
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                BaseJson baseJson = new Gson().fromJson(resp, BaseJson.class);
                                // Only an rcode equal to 1 shows the success toast; any other code
                                // just leaves the dialog closed with no message.
                                if (baseJson != null && Integer.valueOf(baseJson.rcode) == 1) {
                                    showDialogToast(true, getString(R.string.feedback_sent_successfully));
                                }
                            } catch (RuntimeException e) {
                                // An unreadable reply is treated like any other non-success reply.
                            }
                        }
                    }
                });
            }

            // The no-network and failure paths only close the dialog, so the user sees no error
            // and the typed text stays for another try.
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
