package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misalin.teabuddy.R;

/**
 * The app's common alert: a title, a message and up to two buttons (left, right). A part whose
 * text is empty or null is hidden when the dialog is shown. Not cancelable unless the caller
 * says so. Button clicks do nothing until the caller sets listeners on getLeftButton() and
 * getRightButton().
 */
public class MyDialog extends Dialog {

    private final TextView tv_title;
    private final TextView tv_content;
    private final TextView text_sub_content;
    private final TextView btn_left;
    private final TextView btn_right;
    private final View layout_buttons;
    private final View line_buttons;
    private final View line_middle;
    private boolean showButtons = true;

    public MyDialog(Context context) {
        this(context, false);
    }

    /**
     * largeTitle: the title is the message itself and is drawn larger.
     */
    public MyDialog(Context context, boolean largeTitle) {
        super(context, R.style.MyDialog);
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_core_my_dialog, null);
        setContentView(view);
        tv_title = view.findViewById(R.id.tv_core_dialog_title);
        tv_content = view.findViewById(R.id.tv_core_dialog_content);
        text_sub_content = view.findViewById(R.id.text_sub_content);
        btn_left = view.findViewById(R.id.btn_core_dialog_left);
        btn_right = view.findViewById(R.id.btn_core_dialog_right);
        layout_buttons = view.findViewById(R.id.layout_core_dialog_buttons);
        line_buttons = view.findViewById(R.id.line_core_dialog_buttons);
        line_middle = view.findViewById(R.id.line_core_dialog_middle);
        if (largeTitle) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * A message with no buttons; the caller dismisses it.
     */
    public MyDialog(Context context, String content) {
        this(context, false);
        showButtons = false;
        tv_title.setText("");
        tv_content.setText(content);
    }

    /**
     * Title and message with no buttons, plus a link line under the message that the caller
     * reaches through getText_sub_content().
     */
    public MyDialog(Context context, String title, String content) {
        this(context, false);
        showButtons = false;
        tv_title.setText(title);
        tv_content.setText(content);
        text_sub_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    public void setContent(CharSequence content) {
        tv_content.setText(content);
    }

    public void setContent(int resId) {
        tv_content.setText(resId);
    }

    public void setLeftButtonText(CharSequence text) {
        btn_left.setText(text);
    }

    public void setLeftButtonText(int resId) {
        btn_left.setText(resId);
    }

    public void setRightButtonText(CharSequence text) {
        btn_right.setText(text);
    }

    public TextView getLeftButton() {
        return btn_left;
    }

    public TextView getRightButton() {
        return btn_right;
    }

    public TextView getText_sub_content() {
        return text_sub_content;
    }

    @Override
    public void show() {
        updateVisibility();
        super.show();
    }

    private void updateVisibility() {
        tv_title.setVisibility(TextUtils.isEmpty(tv_title.getText()) ? View.GONE : View.VISIBLE);
        tv_content.setVisibility(TextUtils.isEmpty(tv_content.getText()) ? View.GONE : View.VISIBLE);
        boolean left = showButtons && !TextUtils.isEmpty(btn_left.getText());
        boolean right = showButtons && !TextUtils.isEmpty(btn_right.getText());
        btn_left.setVisibility(left ? View.VISIBLE : View.GONE);
        btn_right.setVisibility(right ? View.VISIBLE : View.GONE);
        line_middle.setVisibility(left && right ? View.VISIBLE : View.GONE);
        layout_buttons.setVisibility(left || right ? View.VISIBLE : View.GONE);
        line_buttons.setVisibility(left || right ? View.VISIBLE : View.GONE);
    }
}
