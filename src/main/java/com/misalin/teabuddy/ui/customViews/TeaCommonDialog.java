/*
 * Presents a full-width rating dialog whose layout is inflated in the constructor, so init can
 * wire the views before onCreate sets the content. Two seek bars feed labels that round their
 * values, a flexbox list offers the tags, and an optional preComment lets the user copy its
 * scores. Completing reads the scores from the labels. A note that passes MyUtils.isValidString
 * first goes through a server check that may rewrite it instead of completing. Results reach the
 * listener set through setOnCommentComplete.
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

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaoFaTag;
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.adapter.PaofaTagAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Non-cancelable rating dialog for one infusion of a tea comment: taste and aroma scores (0–98 in
 * steps of five), an optional note and at most one tag from the offered list. Results go to
 * OnCommentComplete with the chosen tag id (null when none is chosen).
 */
public class TeaCommonDialog extends Dialog {
    Context context;
    /**
     * The inflated layout; the overridden findViewById searches it, so lookups work before
     * onCreate.
     */
    View view;
    private SeekBar seekbar_taste, seekbar_aroma;
    private TextView tv_taste, tv_aroma;
    private EditText edit_comment;
    private PaofaTagAdapter tagAdapter;
    private OnCommentComplete onCommentComplete;

    public interface OnCommentComplete {
        void onComplete(int taste, int aroma, String note, String paoFaTagId);
    }

    public TeaCommonDialog(Context context, String czName, String pfName, int position,
                           List<PaoFaTag> tagList, TeaCommentInfo preComment) {
        // Scores of -1 and a null note and tag mean the layout's defaults are kept.
        this(context, czName, pfName, position, tagList, preComment, -1, -1, null, null);
    }

    public TeaCommonDialog(Context context, String czName, String pfName, int position,
                           List<PaoFaTag> tagList, TeaCommentInfo preComment,
                           int taste, int aroma, String note, String tagId) {
        super(context, R.style.MyDialog);
        // Back and outside taps do not close this dialog.
        this.setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_tea_comment_dialog, null);
        init(czName, pfName, position, tagList, preComment, taste, aroma, note, tagId);
    }

    private void init(String czName, String pfName, int position, List<PaoFaTag> tagList,
                      final TeaCommentInfo preComment, int taste, int aroma, String note, String tagId) {
        TextView textView = findViewById(R.id.tv_title);
        boolean isZh = MyUtils.isChineseLanguage(context);
        // position is zero-based and indexes these ten labels, so it must be 0 to 9; position 2
        // gives the third label.
        String[] chineseNumbers = isZh ? new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"}
                : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // The format string takes its arguments in a different order per language: names first in
        // Chinese, the infusion number first otherwise.
        String name = isZh ? String.format(context.getString(R.string.comment_paofa_title2), czName, pfName, chineseNumbers[position])
                : String.format(context.getString(R.string.comment_paofa_title2), chineseNumbers[position], czName, pfName);
        textView.setText(name);

        tv_taste = findViewById(R.id.tv_taste);
        tv_aroma = findViewById(R.id.tv_aroma);
        seekbar_taste = findViewById(R.id.seekbar_taste);
        seekbar_aroma = findViewById(R.id.seekbar_aroma);
        edit_comment = findViewById(R.id.edit_comment);
        // Every edit passes through both filters: SMLengthFilter built with 60 and true, then
        // emojiFilter.
        edit_comment.setFilters(new InputFilter[]{new SMLengthFilter(60, true), emojiFilter});
        if (note != null) {
            edit_comment.setText(note);
        }
        // A negative score leaves the seek bar at its layout position.
        if (taste >= 0) {
            seekbar_taste.setProgress(taste);
        }
        if (aroma >= 0) {
            seekbar_aroma.setProgress(aroma);
        }
        // These labels show the raw progress because the listeners are attached only afterwards; a
        // passed taste of 47 shows 47 until the bar changes.
        tv_taste.setText(seekbar_taste.getProgress() + "");
        tv_aroma.setText(seekbar_aroma.getProgress() + "");

        seekbar_taste.setOnSeekBarChangeListener(new SimpleSeekBarListener(tv_taste));
        seekbar_aroma.setOnSeekBarChangeListener(new SimpleSeekBarListener(tv_aroma));

        // 标签: a tag id of "0" means none
        RecyclerView recyclerView = findViewById(R.id.recyclerview_tag);
        recyclerView.setLayoutManager(new FlexboxLayoutManager(context));
        tagAdapter = new PaofaTagAdapter(context, isZh);
        recyclerView.setAdapter(tagAdapter);
        tagAdapter.setList(tagList);
        if (tagId != null && !tagId.equals("0")) {
            tagAdapter.setSelectedPaoFaTagId(tagId);
        }
        // With no tags the whole tag section is hidden.
        if (tagList == null || tagList.isEmpty()) {
            findViewById(R.id.layout_tag).setVisibility(View.GONE);
        }

        TextView btn_same = findViewById(R.id.btn_same);
        // "Same as last" copies the previous infusion's scores
        if (preComment == null) {
            btn_same.setVisibility(View.GONE);
        }
        btn_same.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preComment != null) {
                    // The previous scores are strings parsed here; setProgress fires the
                    // listeners, so the labels show the rounded values.
                    seekbar_taste.setProgress(Integer.valueOf(preComment.taste));
                    seekbar_aroma.setProgress(Integer.valueOf(preComment.aroma));
                }
            }
        });

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentString = edit_comment.getText().toString();
                // A note that MyUtils.isValidString rejects skips the server check and completes
                // at once as typed.
                if (!MyUtils.isValidString(commentString)) {
                    callbackComplete();
                    return;
                }
                checkComment(context, commentString, edit_comment);
            }
        });
    }

    /**
     * Scores come from the labels, not the seek bars, so a bar at 63 reports 60.
     */
    private void callbackComplete() {
        if (onCommentComplete != null) {
            onCommentComplete.onComplete(Integer.valueOf(tv_taste.getText().toString()),
                    Integer.valueOf(tv_aroma.getText().toString()),
                    edit_comment.getText().toString(),
                    tagAdapter.getSelectedPaoFaTagId());
        }
    }

    private static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final TextView label;

        SimpleSeekBarListener(TextView label) {
            this.label = label;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Rounds down to a multiple of five below 98 and caps at 98: 47 gives 45, 97 gives 95,
            // 99 gives 98.
            int shownProgress = progress < 98 ? progress / 5 * 5 : 98;
            label.setText(shownProgress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // Any match rejects the whole inserted text: returning "" drops it, while null keeps
            // the source unchanged, so pasting text that contains one such character inserts
            // nothing.
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the inflated view rather than the window content, which init needs because it
        // runs before onCreate.
        return view.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Only the width is forced to the display width; the height keeps its window default.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    public void setOnCommentComplete(OnCommentComplete onCommentComplete) {
        this.onCommentComplete = onCommentComplete;
    }

    /**
     * Same sensitive-word check as the brew comment: flagged words are replaced in the text and the
     * user taps complete again; a clean note, or a check that fails or is refused, completes at
     * once.
     */
    private void checkComment(final Context context, final String comment, final EditText edit_comment) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "check_sensitive_words");
        params.put("app_version", MyUtils.getAppVersionName(context));
        params.put("string", comment);
        // Test mode uses test_server_2; otherwise the main server URL is used with server2.php
        // swapped for server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rcode = jsonObject.optInt("rcode", 0);
                    if (rcode == 1) {
                        JSONObject res = jsonObject.optJSONObject("json");
                        int isSensitive = res.optInt("is_sensitive");
                        if (isSensitive == 1) {
                            String afterComment = comment;
                            JSONArray sensitiveWords = res.optJSONArray("sensitive_words");
                            if (sensitiveWords != null) {
                                for (int i = 0; i < sensitiveWords.length(); i++) {
                                    JSONArray array = sensitiveWords.optJSONArray(i);
                                    // Only three-element entries are used: element 0 is replaced
                                    // by element 1 everywhere in the note, so an entry with "bad"
                                    // and "***" turns "so bad" into "so ***"; element 2 is not
                                    // read.
                                    if (array != null && array.length() == 3) {
                                        String value1 = array.getString(0);
                                        String value2 = array.getString(1);
                                        afterComment = afterComment.replace(value1, value2);
                                    }
                                }
                            }
                            // Any type leaves the dialog open with the rewritten note; type 2 also
                            // shows a toast.
                            final int type = res.optInt("type");
                            final String finalAfterComment = afterComment;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    edit_comment.setText(finalAfterComment);
                                    // Moves the cursor to the end of the rewritten note.
                                    edit_comment.setSelection(edit_comment.getText().length());
                                    if (type == 2) {
                                        ToastUtils.showToast(context, context.getString(R.string.comment_words_sensitive), 2000);
                                    }
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackComplete();
                                }
                            });
                        }
                    } else {
                        completeOnUiThread();
                    }
                } catch (Exception e) {
                    // Parse errors, including a reply without a json object, also complete with
                    // the note unchanged.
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
     * Posts completion to the UI thread, because callbackComplete reads the views.
     */
    private void completeOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackComplete();
            }
        });
    }
}
