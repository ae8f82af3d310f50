/*
 * Lets the user type a greeting text, preview it or confirm it, and reports the text to an
 * optional OnSettingListener. Input passes through two filters, a length filter and a character
 * whitelist, before it reaches the field. Preview and complete both refuse an empty field with a
 * two-second toast. setSuccess then swaps the setting layout for a success layout, and the
 * acknowledge button closes the dialog.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.SMLengthFilter;
import com.misalin.teabuddy.utils.ToastUtils;

public class AISettingDialog extends Dialog {
    EditText edit_hello;
    Activity activity;
    FrameLayout view;
    private OnSettingListener onSettingListener;
    public AISettingDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_ai_setting_dialog, null);
        edit_hello = this.view.findViewById(R.id.edit_hello);
        // Filters run in array order: the length filter first, then the whitelist. filter is a
        // field declared further down, but instance initializers run before this constructor body,
        // so it is already set here.
        edit_hello.setFilters(new InputFilter[]{new SMLengthFilter(22, true), filter});
        TextView btn_preview = view.findViewById(R.id.btn_preview);
        TextView btn_complete =  view.findViewById(R.id.btn_complete);
        TextView btn_known =  view.findViewById(R.id.btn_known);
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = edit_hello.getText().toString();
                if (TextUtils.isEmpty(text)){
                    ToastUtils.showToast(activity,activity.getString(R.string.input_hello_hint),2000);
                    return;
                }
                // The listener is optional; with none set, the click does nothing after
                // validation.
                if (onSettingListener != null){
                    onSettingListener.onPreview(text);
                }
            }
        });
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = edit_hello.getText().toString();
                if (TextUtils.isEmpty(text)){
                    ToastUtils.showToast(activity,activity.getString(R.string.input_hello_hint),2000);
                    return;
                }
                if (onSettingListener != null){
                    onSettingListener.onComplete(text);
                }
            }
        });
        btn_known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Accepts or rejects each inserted chunk as a whole: returning null keeps the source
     * unchanged, and returning an empty string drops all of it. Letters and digits in any script
     * pass, so Chinese characters are kept; typing or pasting "ab!" loses all three characters
     * because '!' is outside the whitelist.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // source 代表输入EditText中的内容
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ")
                        && !Character.toString(source.charAt(i)).equals(",") // 英文逗号
                        && !Character.toString(source.charAt(i)).equals("，")){ // 中文逗号
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * Only swaps which inner layout is visible; the dialog stays open until the user presses
     * btn_known.
     */
    public void setSuccess() {
        View layout_setting = view.findViewById(R.id.layout_setting);
        View layout_success = view.findViewById(R.id.layout_success);
        layout_setting.setVisibility(View.GONE);
        layout_success.setVisibility(View.VISIBLE);
    }

    public void setOnSettingListener(OnSettingListener onSettingListener) {
        this.onSettingListener = onSettingListener;
    }
    public interface OnSettingListener {
        void onPreview(String text);

        void onComplete(String text);
    }
}
