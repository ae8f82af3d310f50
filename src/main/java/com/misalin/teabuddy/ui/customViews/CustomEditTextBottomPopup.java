/*
 * Shows a bottom sheet with a title, one text field and a complete button, using the title, hint
 * and input type passed to the constructor. Tapping complete hands the field's current text to the
 * registered listener. The values are applied in onShow, where the views of the layout from
 * getImplLayoutId are looked up, and not at construction.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

public class CustomEditTextBottomPopup extends BottomPopupView {
    /**
     * Passed straight to EditText.setInputType, so it takes android.text.InputType flag values.
     */
    int inputType;
    private OnEditCompleteListener onEditCompleteListener;
    String title;
    String hint;
    public CustomEditTextBottomPopup(Context context, String title, String hint, int inputType) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.inputType = inputType;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onShow() {
        super.onShow();
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        EditText editText = (EditText) findViewById(R.id.edittext);
        editText.setInputType(inputType);
        editText.setHint(hint);
        // This handler does not dismiss the popup; it only reports the text.
        findViewById(R.id.btn_complete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditCompleteListener!=null){
                    onEditCompleteListener.onComplete(getComment());
                }
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_edittext_bottom_popup;
    }
    public interface OnEditCompleteListener {
        void onComplete(String comment);
    }
    /**
     * Reads the field at call time, so it returns an empty string if nothing has been typed.
     */
    public String getComment(){
        return ((EditText) findViewById(R.id.edittext)).getText().toString();
    }

    public void setOnEditCompleteListener(OnEditCompleteListener onEditCompleteListener){
        this.onEditCompleteListener = onEditCompleteListener;
    }
}
