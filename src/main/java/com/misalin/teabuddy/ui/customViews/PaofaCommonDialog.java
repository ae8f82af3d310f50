/*
 * A modal dialog for rating one brewing infusion. It inflates its layout up front and fills a
 * title, two score seek bars and a comment box, then reports taste, aroma and text through
 * OnCommentComplete. The scores are read from the labels, not the bars, and the labels round the
 * bar values to steps of five with a cap of 98. When the user taps complete, the text is either
 * passed straight on or first sent to the server's sensitive-word check. That check either
 * rewrites the text and waits for another tap, or completes on the main thread. The listener must
 * be set with setOnCommentComplete before complete is tapped, or nothing is reported.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaofaCommonDialog extends Dialog {
    Context context;
    View view;
    private SeekBar seekbar_taste,seekbar_aroma;
    private TextView tv_taste,tv_aroma;
    private EditText edit_comment;
    private OnCommentComplete onCommentComplete;
    private boolean fullScreen;

    /**
     * The scores given here are parsed from the label text, so they are the rounded values shown
     * to the user, not the raw seek bar progress.
     */
    public interface  OnCommentComplete{
        void onComplete(int tasteScore, int aromaScore, String commentString);
    }
    /**
     * Passes -1, -1 and null so that init leaves both bars and the comment box at their layout
     * defaults.
     */
    public PaofaCommonDialog(Context context,
                             String tea_name,
                             String tea_origin,
                             int infusion_times,
                             final PaofaCommentInfo lastCommentInfo) {

        super(context, R.style.MyDialog);
        // Back presses and outside taps do not close the dialog; it stays open until closed from
        // code.
        this.setCancelable(false);
        this.context = context;
        // The view has to be inflated before init, because the overridden findViewById searches
        // this view.
        view = LayoutInflater.from(context).inflate(R.layout.layout_paofa_comment, null);

        init(tea_name, tea_origin, infusion_times, lastCommentInfo,-1,-1,null);
    }

    /**
     * Restores earlier input: a negative taste or aroma, or a null comment, keeps that widget at
     * its layout default.
     */
    public PaofaCommonDialog(Context context,
                             String tea_name,
                             String tea_origin,
                             int infusion_count,
                             PaofaCommentInfo lastCommentInfo,
                             int taste,
                             int aroma,
                             String comment) {
        super(context, R.style.MyDialog);
        this.setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_paofa_comment, null);

        init(tea_name, tea_origin, infusion_count, lastCommentInfo,taste,aroma,comment);

    }

    private void init(String tea_name,
                      String tea_origin,
                      int infusion_count,
                      final PaofaCommentInfo lastCommentInfo,
                      int taste,
                      int aroma,
                      String comment) {

        TextView textView = findViewById(R.id.tv_title);
        boolean isZh = MyUtils.isChineseLanguage(context);
        // infusion_count is used directly as an index, so 0 gives the first entry and 9 the tenth;
        // any value outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        String[] chineseNumbers = isZh ? new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"}
                : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // The two languages pass the format arguments in different orders, because each language's
        // title string expects the number in a different place.
        String name = isZh ? String.format(context.getString(R.string.comment_paofa_title2), tea_name, tea_origin, chineseNumbers[infusion_count])
                : String.format(context.getString(R.string.comment_paofa_title2), chineseNumbers[infusion_count],tea_name, tea_origin);

        textView.setText(name);

        tv_taste = findViewById(R.id.tv_taste);
        tv_aroma = findViewById(R.id.tv_aroma);
        seekbar_taste = findViewById(R.id.seekbar_taste);
        seekbar_aroma = findViewById(R.id.seekbar_aroma);
        edit_comment = findViewById(R.id.edit_comment);

        // Both filters run on every edit: the length filter is limited to 60, and emojiFilter
        // blocks matching characters.
        edit_comment.setFilters(new InputFilter[]{new SMLengthFilter(60, true),
                emojiFilter});
        if (comment != null) {
            edit_comment.setText(comment);
        }
        if (taste >= 0) {
            seekbar_taste.setProgress(taste);
        }
        if (aroma >= 0){
            seekbar_aroma.setProgress(aroma);
        }

        // These labels start at the raw progress, not the rounded one. For example, a preset taste
        // of 73 shows 73 and is reported as 73 if the bar is never moved.
        tv_taste.setText(seekbar_taste.getProgress()+"");
        tv_aroma.setText(seekbar_aroma.getProgress()+"");

        seekbar_taste.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Below 98, the value is rounded down to a multiple of five: 97 becomes 95 and 42
                // becomes 40. Any progress of 98 or more shows 98, so the possible values are 0,
                // 5, …, 95 and 98.
                int shownProgress = progress < 98? progress/5*5:98;
                tv_taste.setText(shownProgress+"");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbar_aroma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int shownProgress = progress < 98? progress/5*5:98;
                tv_aroma.setText(shownProgress+"");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView btn_same = findViewById(R.id.btn_same);

        // The button is hidden when there is no earlier comment, and the click handler checks for
        // null again as well.
        if (lastCommentInfo == null){
            btn_same.setVisibility(View.GONE);
        }
        btn_same.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastCommentInfo != null) {
                    // setProgress fires the listeners above, so the labels update with the same
                    // rounding as a drag by the user.
                    seekbar_taste.setProgress(Integer.valueOf(lastCommentInfo.taste));
                    seekbar_aroma.setProgress(Integer.valueOf(lastCommentInfo.aroma));
                }
            }
        });

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentString = edit_comment.getText().toString();
                // If MyUtils.isValidString rejects the text, completion fires at once without
                // asking the server; otherwise checkComment decides whether completion happens.
                if (!MyUtils.isValidString(commentString)) {
                    if (onCommentComplete != null) {
                        onCommentComplete.onComplete(Integer.valueOf(tv_taste.getText().toString()),
                                Integer.valueOf(tv_aroma.getText().toString())
                                , edit_comment.getText().toString());
                    }
                    return;
                }
                checkComment(context,commentString,edit_comment);


            }
        });

    }

    /**
     * If any character of the inserted text matches, the filter returns an empty string, which
     * drops the whole inserted chunk. So pasting a sentence with one match inserts nothing, while
     * returning null keeps the input as typed.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if ( emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public <T extends View> T findViewById(int id) {
        // Views are looked up in the inflated layout instead of the window, which has no content
        // until onCreate calls setContentView, so init can find views from the constructor.
        return view.findViewById(id);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);

        // The dialog is made as wide as the default display; its height stays as the theme and
        // layout give it.
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    public void setOnCommentComplete(OnCommentComplete onCommentComplete) {
        this.onCommentComplete = onCommentComplete;
    }


    /**
     * Sends the comment to the server's check_sensitive_words request. If words are flagged, the
     * replaced text is written back and no completion fires, so the user must tap complete again.
     * No network, a failure, an rcode other than 1 or a parse error complete at once, as a clean
     * note does.
     */
    private void checkComment(final Context context, final String comment, final EditText edit_comment) {
        Map<String, String> params2 =
                new HashMap<>();
        params2.put("type", "check_sensitive_words");
        params2.put("app_version",
                MyUtils.getAppVersionName(context));
        params2.put("string", comment);

        // The test server is used when MConfig.TEST_Server is set; otherwise the normal server
        // address is used with server2.php changed to server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 :
                MConfig.server.replace("server2.php",
                        "server.php");
        MyHttpUtil.doGet(url, params2, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing rcode reads as 0.
                    int rcode = jsonObject.optInt("rcode",
                            0);
                    if (rcode == Integer.valueOf(1)) {
                        JSONObject res = jsonObject.optJSONObject("json");
                        // If "json" is missing, res is null and this line throws; the catch below
                        // then completes as if the check had passed.
                        int isSensitive = res.optInt("is_sensitive");
                        if (isSensitive == 1) {
                            String afterComment = comment;
                            JSONArray sensitiveWords = res.optJSONArray("sensitive_words");
                            if (sensitiveWords != null) {
                                int len = sensitiveWords.length();
                                // Each entry must be an array of exactly three strings. Every
                                // occurrence of the first string is replaced with the second, the
                                // third is only logged, and replacements apply in order to the
                                // text already changed.
                                for (int i = 0; i < len; i++) {
                                    JSONArray array = sensitiveWords.optJSONArray(i);
                                    if (array != null && array.length() == 3) {
                                        String value1 = array.getString(0);
                                        String value2 = array.getString(1);
                                        String value3 = array.getString(2);
                                        ViseLog.e(" value1:" + value1 + " value2:" + value2 + " value3:" + value3);

                                        if (value1 != null && value2 != null && value3 != null) {
                                            afterComment = afterComment.replace(value1, value2);
                                        }
                                    }
                                }
                            }
                            int type = res.optInt("type");
                            final String finalAfterComment = afterComment;
                            // Views may only be changed on the main thread. Completion is
                            // deliberately not called here, so the user sees the rewritten text
                            // and must tap complete again.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    edit_comment.setText(finalAfterComment);
                                    edit_comment.setSelection(edit_comment.getText().length());
                                    if (type == 1) {
                                        //直接将敏感词替换成符号即可，不做特殊提示

                                    } else if (type == 2) {
                                        //提示用户评论中包含敏感词汇
                                        ToastUtils.showToast(context
                                                , context.getString(R.string.comment_words_sensitive)
                                                , 2000);
                                    }

                                }
                            });
                        } else {
                            //回调
                            completeOnUiThread();
                        }

                    } else {
                        completeOnUiThread();
                    }
                } catch (Exception e) {
                    completeOnUiThread();
                }
            }
            @Override
            public void noNetwork() {
                completeOnUiThread();
            }

            @Override
            public void onFailure(Exception e) {
                completeOnUiThread();
            }
        });
    }

    /**
     * Reads both labels and the comment on the main thread, whichever thread the HTTP callback
     * came in on. Integer.valueOf works here because the labels only ever hold digits set by this
     * class.
     */
    private void completeOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onCommentComplete != null) {
                    onCommentComplete.onComplete(Integer.valueOf(tv_taste.getText().toString()),
                            Integer.valueOf(tv_aroma.getText().toString())
                            , edit_comment.getText().toString());
                }
            }
        });
    }

}
