// Stand-in for XPopup's BasePopupView (not served): inflates getImplLayoutId() into itself and shows itself
// in a Dialog; onCreate runs once before the first show, onShow on every show, onDismiss when it closes. As XPopup
// does, a show called off the main thread (from a network reply) is handed to the main thread.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /**
     * 0 means no limit.
     */
    protected int getMaxWidth() {
        return 0;
    }

    /**
     * Gravity and size of the dialog window; centred by default.
     */
    protected void applyWindowLayout(Window window) {
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected int getWindowAnimation() {
        return android.R.style.Animation_Dialog;
    }

    public BasePopupView show() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(this::show);
            return this;
        }
        if (dialog == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, this, true);
            }
            dialog.setContentView(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    BasePopupView.this.onDismiss();
                }
            });
            onCreate();
        }
        if (!dialog.isShowing()) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            applyWindowLayout(window);
            if (popupInfo.hasShadowBg) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // Every PopupAnimation other than NoAnimation plays the same platform dialog window
            // animation here, whereas XPopup runs its own distinct animator for each
            // PopupAnimation value.
            window.setWindowAnimations(popupInfo.popupAnimation == PopupAnimation.NoAnimation ? 0 : getWindowAnimation());
            dialog.show();
            onShow();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public View getPopupContentView() {
        return getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = getMaxWidth();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (maxWidth > 0 && (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthMeasureSpec) > maxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
