// Stand-in for the TitleBar library's TitleBar (not served): a bar with a left view (a back arrow by default),
// a centred title and a right view, each a TextView; clicks go to the OnTitleBarListener.
// Reads no custom layout attributes.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        leftView = newTextView(Gravity.CENTER_VERTICAL | Gravity.START, pad);
        leftView.setCompoundDrawablePadding(dp(4));
        leftView.setCompoundDrawablesWithIntrinsicBounds(new BackArrowDrawable(dp(20)), null, null, null);
        titleView = newTextView(Gravity.CENTER, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        rightView = newTextView(Gravity.CENTER_VERTICAL | Gravity.END, pad);
    }

    private TextView newTextView(int gravity, int pad) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(pad, 0, pad, 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return tv;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Every click here calls the listener directly, so passing null makes a later tap throw a
     * NullPointerException, unlike TitleBar, which checks for a missing listener when a part is
     * clicked and then does nothing.
     */
    public void setOnTitleBarListener(final OnTitleBarListener listener) {
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick(v);
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleClick(v);
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(v);
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleSize(int unit, float size) {
        titleView.setTextSize(unit, size);
    }

    public void setLeftTitle(int id) {
        setLeftTitle(getResources().getString(id));
    }

    public void setLeftTitle(CharSequence title) {
        leftView.setText(title);
    }

    public CharSequence getLeftTitle() {
        return leftView.getText();
    }

    public void setRightTitle(int id) {
        setRightTitle(getResources().getString(id));
    }

    public void setRightTitle(CharSequence title) {
        rightView.setText(title);
    }

    public CharSequence getRightTitle() {
        return rightView.getText();
    }

    public void setLeftIcon(int id) {
        setLeftIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public void setLeftIcon(Drawable icon) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public Drawable getLeftIcon() {
        return leftView.getCompoundDrawables()[0];
    }

    public void setRightIcon(int id) {
        setRightIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public void setRightIcon(Drawable icon) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    public Drawable getRightIcon() {
        return rightView.getCompoundDrawables()[2];
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    /**
     * The default left icon: a "<" chevron.
     */
    private static class BackArrowDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BackArrowDrawable(int size) {
            this.size = size;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 10f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            float l = getBounds().left;
            float t = getBounds().top;
            Path path = new Path();
            path.moveTo(l + size * 0.65f, t + size * 0.2f);
            path.lineTo(l + size * 0.35f, t + size * 0.5f);
            path.lineTo(l + size * 0.65f, t + size * 0.8f);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
