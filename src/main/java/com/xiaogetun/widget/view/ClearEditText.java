/*
 * Edit text that swaps its end compound drawable between the one the layout gave it and a clear
 * icon. updateClearButton makes that choice and runs from the constructor, after every text change
 * and on each focus change. While the clear icon is showing, onTouchEvent consumes touches that
 * fall in the strip it occupies at the end edge, and clears the text when the finger lifts.
 * Clearing fires the text watcher, which hides the icon again.
 */
package com.xiaogetun.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.misalin.teabuddy.R;

/**
 * 带清除按钮的输入框: the clear button shows at the end while the field has text and focus;
 * tapping it empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable mClearDrawable;
    /**
     * The end drawable the layout set, shown while the clear button is hidden.
     */
    private final Drawable mEndDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Read before the clear icon is ever set, so it holds the layout's own end drawable, or
        // null if there was none.
        mEndDrawable = getCompoundDrawablesRelative()[2];
        // mutate gives this view its own drawable state. Bounds are set here because
        // setCompoundDrawablesRelative uses each drawable's bounds as they are.
        mClearDrawable = ContextCompat.getDrawable(context, R.drawable.xgt_ic_input_clear).mutate();
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = visible ? mClearDrawable : mEndDrawable;
        // Compared by identity, so the drawables are set again only when the choice changes, not
        // on every keystroke.
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawablesRelative()[2] == mClearDrawable) {
            // Touch strip width at the end edge. For example, a 48 px icon with 8 px drawable
            // padding and 16 px end padding gives 72, so on a 600 px wide left-to-right view any x
            // of 528 or more hits the button.
            int width = mClearDrawable.getBounds().width() + getCompoundDrawablePadding() + getPaddingEnd();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onButton = rtl ? x <= width : x >= getWidth() - width;
            if (onButton) {
                // Every event inside the strip returns true, so down and move never reach the edit
                // text to move the cursor; only the release clears the text.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
