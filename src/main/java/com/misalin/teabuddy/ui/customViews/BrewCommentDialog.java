/*
 * A rating dialog for a brew, with a title built from the record's names, five star images, a
 * comment field and a three-column tag grid. In editable mode the user picks stars and may type a
 * comment. Complete either passes the score straight to OnCommentListener or first sends the
 * comment to the server's sensitive-word check. In read-only mode the given score and comment are
 * shown and every control is inert. The constructor builds the whole view tree, and onCreate
 * attaches it and stretches the window to the display width.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.BrewHistoryInfo;
import com.misalin.teabuddy.object.CommentTag;
import com.misalin.teabuddy.ui.adapter.CommentTagAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrewCommentDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    /**
     * Number of lit stars, 0 to 5. Zero blocks Complete, and the reported score is starLevel × 20.
     */
    int starLevel = 0;
    FrameLayout view;
    TextView tv_star_desc;
    ImageView image_star_1,image_star_2,image_star_3,image_star_4,image_star_5;
    /**
     * Description strings per star count. Index starLevel − 1 picks one, so one star maps to entry
     * 0.
     */
    int[] startDesc;
    EditText edit_comment;
    RecyclerView recyclerView;
    CommentTagAdapter adapter;
    List<CommentTag> commentTags;
    boolean canEdit;

    public BrewCommentDialog(final Activity activity, BrewHistoryInfo historyInfo, final List<CommentTag> list) {
        this(activity,historyInfo,list,true,null,0);
    }
    /**
     * comment and score are read only when canEdit is false. The short constructor passes true,
     * null and 0.
     */
    public BrewCommentDialog(final Activity activity, BrewHistoryInfo historyInfo, final List<CommentTag> list,final boolean canEdit,final String comment,final int score) {
        super(activity, R.style.MyDialog);
        this.commentTags = list;
        this.activity = activity;
        this.canEdit = canEdit;

        view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_comment_dialog, null);

        boolean chinese = MyUtils.isChineseLanguage(activity);
        TextView title = view.findViewById(R.id.tv_title);
        // Chinese locales use the Chinese tea and method names, and others the English ones. Each
        // pair is joined with no separator before going into the format string.
        title.setText(String.format(activity.getString(R.string.comment_paofa_title), chinese? historyInfo.cz_name+ historyInfo.pf_name: historyInfo.cz_name_en+ historyInfo.pf_name_en));
        tv_star_desc = view.findViewById(R.id.tv_star_desc);
        startDesc = new int[]{
                R.string.comment_star_1,R.string.comment_star_2,R.string.comment_star_3,R.string.comment_star_4,R.string.comment_star_5
        };
        edit_comment = view.findViewById(R.id.edit_comment);
        // emojiFilter is a field initializer, and those run before this constructor body, so it is
        // already set here.
        edit_comment.setFilters(new InputFilter[]{new SMLengthFilter(30,true),emojiFilter});
        image_star_1 = view.findViewById(R.id.image_star_1);
        image_star_2 = view.findViewById(R.id.image_star_2);
        image_star_3 = view.findViewById(R.id.image_star_3);
        image_star_4 = view.findViewById(R.id.image_star_4);
        image_star_5 = view.findViewById(R.id.image_star_5);

        image_star_1.setOnClickListener(this);
        image_star_2.setOnClickListener(this);
        image_star_3.setOnClickListener(this);
        image_star_4.setOnClickListener(this);
        image_star_5.setOnClickListener(this);
        TextView tv_later = view.findViewById(R.id.btn_later);
        TextView tv_complete = view.findViewById(R.id.btn_complete);
        TextView tv_more = view.findViewById(R.id.btn_known);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,3));
        adapter= new CommentTagAdapter(activity,R.layout.item_comment_tag, MyUtils.isChineseLanguage(activity));
        // The adapter gets the same editable flag, so tag selection is also locked in read-only
        // mode.
        adapter.setCanEdit(canEdit);
        adapter.setList(commentTags);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode this button is relabeled and only closes the dialog.
                if(!canEdit){
                    dismiss();
                    return;
                }
                if(starLevel == 0){
                    ToastUtils.showToast(activity,activity.getString(R.string.comment_star_tip),2000);
                }else{
                    String commentString = edit_comment.getText().toString().trim();
                    // A non-empty comment goes through the server check first. The listener is
                    // then called only from its callback, not here.
                    if(MyUtils.isValidString(commentString)){
                        checkComment(activity,commentString,edit_comment);
                    }else{
                        if(onCommentListener!=null){
                            // The score is scaled to 20–100, e.g. 4 stars → 80. The dialog does
                            // not dismiss itself, so the listener decides what happens next.
                            onCommentListener.onComplete(starLevel*20,commentString);
                        }
                    }
                }
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Read-only setup: the Later button is hidden, the field is flattened and disabled, and
        // only the earned stars stay visible.
        if(!canEdit){
            tv_later.setVisibility(View.GONE);
            tv_complete.setText(R.string.i_see);
            edit_comment.setBackgroundResource(R.color.transparent);
            if(MyUtils.isValidString(comment)){
                edit_comment.setText(comment);
            }else{
                edit_comment.setText("  ");
            }
            edit_comment.setEnabled(false);
            // Converts the 0–100 score back to stars and clamps it to 1..5. For example, 73 → 3, 0
            // → 1 and 130 → 5.
            int realScore = score /20;
            realScore = realScore > 5? 5:realScore;
            realScore = realScore <1? 1:realScore;

            tv_star_desc.setTextColor(Color.parseColor("#f7931e"));
            tv_star_desc.setText(startDesc[realScore -1]);
            image_star_1.setVisibility(View.GONE);
            image_star_2.setVisibility(View.GONE);
            image_star_3.setVisibility(View.GONE);
            image_star_4.setVisibility(View.GONE);
            image_star_5.setVisibility(View.GONE);
            // Only the first realScore stars are made visible and checked, so the row shows
            // exactly that many filled stars.
            switch (realScore){
                case 1:
                    image_star_1.setImageResource(R.drawable.icon_star_check);
                    image_star_1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    image_star_1.setImageResource(R.drawable.icon_star_check);
                    image_star_2.setImageResource(R.drawable.icon_star_check);
                    image_star_1.setVisibility(View.VISIBLE);
                    image_star_2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    image_star_1.setImageResource(R.drawable.icon_star_check);
                    image_star_2.setImageResource(R.drawable.icon_star_check);
                    image_star_3.setImageResource(R.drawable.icon_star_check);
                    image_star_1.setVisibility(View.VISIBLE);
                    image_star_2.setVisibility(View.VISIBLE);
                    image_star_3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    image_star_1.setImageResource(R.drawable.icon_star_check);
                    image_star_2.setImageResource(R.drawable.icon_star_check);
                    image_star_3.setImageResource(R.drawable.icon_star_check);
                    image_star_4.setImageResource(R.drawable.icon_star_check);
                    image_star_1.setVisibility(View.VISIBLE);
                    image_star_2.setVisibility(View.VISIBLE);
                    image_star_3.setVisibility(View.VISIBLE);
                    image_star_4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    image_star_1.setImageResource(R.drawable.icon_star_check);
                    image_star_2.setImageResource(R.drawable.icon_star_check);
                    image_star_3.setImageResource(R.drawable.icon_star_check);
                    image_star_4.setImageResource(R.drawable.icon_star_check);
                    image_star_5.setImageResource(R.drawable.icon_star_check);
                    image_star_1.setVisibility(View.VISIBLE);
                    image_star_2.setVisibility(View.VISIBLE);
                    image_star_3.setVisibility(View.VISIBLE);
                    image_star_4.setVisibility(View.VISIBLE);
                    image_star_5.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view built in the constructor is attached only here, once the dialog is created.
        setContentView(view);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Makes the dialog as wide as the display. Height and gravity come from the MyDialog style
        // and the layout.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        // Clears every star first, so picking a lower star after a higher one dims the ones above
        // it.
        starLevel = 0;
        image_star_1.setImageResource(R.drawable.icon_star_normal);
        image_star_2.setImageResource(R.drawable.icon_star_normal);
        image_star_3.setImageResource(R.drawable.icon_star_normal);
        image_star_4.setImageResource(R.drawable.icon_star_normal);
        image_star_5.setImageResource(R.drawable.icon_star_normal);

        // The cases deliberately fall through. Star 3 runs cases 3, 2 and 1, which lights stars 1
        // to 3 and leaves starLevel at 3.
        switch (v.getId()){
            case R.id.image_star_5:
                starLevel++;
                image_star_5.setImageResource(R.drawable.icon_star_check);
            case R.id.image_star_4:
                starLevel++;
                image_star_4.setImageResource(R.drawable.icon_star_check);
            case R.id.image_star_3:
                starLevel++;
                image_star_3.setImageResource(R.drawable.icon_star_check);
            case R.id.image_star_2:
                starLevel++;
                image_star_2.setImageResource(R.drawable.icon_star_check);
            case R.id.image_star_1:
                starLevel++;
                image_star_1.setImageResource(R.drawable.icon_star_check);
                break;
        }
        tv_star_desc.setTextColor(Color.parseColor("#f7931e"));
        tv_star_desc.setText(startDesc[starLevel -1]);
    }


    public interface OnCommentListener{
        void onComplete(int score,String comment);
    }
    private OnCommentListener onCommentListener;

    /**
     * Swaps the form for the success panel. The comment layout is INVISIBLE rather than GONE, so
     * it still takes up space.
     */
    public void setSuccess(){
        view.findViewById(R.id.layout_success).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_comment).setVisibility(View.INVISIBLE);
    }

    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    /**
     * When anything in the inserted text matches the pattern, returning "" throws the whole
     * insertion away. Returning null keeps the input as typed.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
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
     * 评论敏感词替换
     * @param context
     * @param preComment
     * @param view
     */
    private void checkComment(final Context context, final String preComment, final EditText view){

        // Sends the comment to the server as a GET request. If the server flags words, the
        // replaced text is put back into the field and the listener is not called, so the user
        // must press Complete again, which checks the new text. A clean comment calls onComplete
        // on the UI thread.
        Map<String, String> params = new HashMap<>();
        params.put("type", "check_sensitive_words");
        params.put("app_version", MyUtils.getAppVersionName(context));
        params.put("string",preComment);
        // The test flag picks the test server. Otherwise the production address is used with
        // "server2.php" swapped for "server.php".
        String urlStr = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(urlStr, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("rcode", 0);
                    // Only rcode 1 is acted on. Any other code, a parse error, a failure or no
                    // network leaves the dialog unchanged and the listener uncalled.
                    if (code == Integer.valueOf(1)) {
                        JSONObject json = jsonObj.optJSONObject("json");
                        int is_sensitive = json.optInt("is_sensitive");


                        if(is_sensitive ==1){//有敏感词

                            int type = json.optInt("type");
                            JSONArray sensitive_words = json.optJSONArray("sensitive_words");

                            String newComment = preComment;
                            if(sensitive_words != null){
                                int length = sensitive_words.length();
                                for(int i=0;i<length;i++){
                                    JSONArray jsonArray = sensitive_words.optJSONArray(i);
                                    // Only entries that are arrays of exactly three strings count.
                                    // Every occurrence of the first string is replaced by the
                                    // second, and the third is only logged.
                                    if(jsonArray!=null && jsonArray.length()==3){
                                        String value_1 =  jsonArray.getString(0);
                                        String value_2 =  jsonArray.getString(1);
                                        String value_3 =  jsonArray.getString(2);
                                        ViseLog.e(" value1:"+value_1+" value2:"+value_2+" value3:"+value_3);
                                        if(value_1!=null && value_2 !=null && value_3 !=null){
                                            newComment = newComment.replace(value_1,value_2);
                                        }
                                    }
                                }
                            }

                            //替换敏感词
                            final String finalAfterComment = newComment;
                            // The HTTP callback may run off the main thread, so the field is
                            // updated on the UI thread. The caret is moved to the end of the new
                            // text.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setText(finalAfterComment);
                                    view.setSelection(view.getText().length());

                                    // Type 1 replaces the text silently, and type 2 also shows a
                                    // toast. Other types just replace the text.
                                    if(type==1){
                                        return;
                                    }else if(type==2){
                                        ToastUtils.showToast(context,context.getString(R.string.comment_words_sensitive),2000);
                                    }
                                }
                            });

                        }else{
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(onCommentListener!=null){
                                        onCommentListener.onComplete(starLevel*20,preComment);
                                    }
                                }
                            });

                        }
                    }
                } catch (Exception e) {

                }
            }


            // Failures and the no-network case are ignored, so pressing Complete again simply
            // retries the check.
            @Override
            public void onFailure(Exception error) {
            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
