/*
 * Shows a bottom sheet of actions for one voice and forwards each tap to the caller's
 * CallBackPayWindow while the sheet stays open. showPopwindow builds the window through initUi and
 * only then calls updateCollect, because the label view and context exist only after that. The
 * caller can call updateCollect again while the sheet is open. Closing by outside tap or back goes
 * through closePopupWindow, which restores the activity's opacity.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;

/**
 * Bottom action sheet for a listed voice: play, collect or uncollect, share and apply. The delete
 * row stays hidden. Taps do not close the sheet, so the collect label can follow the server reply
 * through updateCollect.
 */
public class SZ_PayPopwindow_RecordBottom {
    /**
     * Must be non-null: all four action rows call it without a check.
     */
    CallBackPayWindow callBackPayWindow;
    /**
     * Kept for the string lookup in updateCollect.
     */
    private Activity context;
    LinearLayout rb_play_line, rb_collect_line, rb_delete_line, rb_share_line, rb_apply_line;
    TextView rb_collect_text;
    PopupWindow window;

    /**
     * collectBool true means the voice is not collected yet, so the row offers to collect it.
     */
    public void showPopwindow(Activity context, View v, boolean collectBool, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater.inflate(R.layout.record_bottom_popwindow, null);
        initUi(context, popupWindow, v);
        // Must follow initUi, which finds rb_collect_text.
        updateCollect(collectBool);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        rb_play_line = popupWindow.findViewById(R.id.rb_play_line);
        rb_collect_line = popupWindow.findViewById(R.id.rb_collect_line);
        rb_collect_text = popupWindow.findViewById(R.id.rb_collect_text);
        rb_delete_line = popupWindow.findViewById(R.id.rb_delete_line);
        rb_delete_line.setVisibility(View.GONE);
        rb_share_line = popupWindow.findViewById(R.id.rb_share_line);
        rb_apply_line = popupWindow.findViewById(R.id.rb_apply_line);

        rb_play_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action row ignores taps that MyUtils.isFastClick rejects.
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackPlay();
            }
        });
        rb_collect_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackCollect();
            }
        });
        rb_share_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackShare();
            }
        });
        rb_apply_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyUtils.isFastClick()) {
                    return;
                }
                callBackPayWindow.handleCallBackApply();
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        // Uses the rounded_choose drawable as the window background.
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_choose));
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Dims the activity to 0.6 while the sheet is visible.
        backgroundAlpha(0.6f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopupWindow(context);
            }
        });
    }

    /**
     * Relabels the collect row: true offers collecting, false offers removing the favourite.
     */
    public void updateCollect(boolean collectBool) {
        // Has no effect before initUi has found the label, e.g. when called before showPopwindow.
        if (rb_collect_text == null) {
            return;
        }
        rb_collect_text.setText(context.getString(collectBool ? R.string.ui_collect : R.string.ui_uncollect));
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        backgroundAlpha(1f, context);
        if (window != null) {
            // Dismissing here also fires the dismiss listener, which calls this method again.
            window.dismiss();
            window = null;
        }
    }

    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * None of the methods carries voice data, so the caller must track which voice it opened the
     * sheet for.
     */
    public interface CallBackPayWindow {
        void handleCallBackPlay();

        void handleCallBackCollect();

        void handleCallBackShare();

        void handleCallBackApply();
    }
}
