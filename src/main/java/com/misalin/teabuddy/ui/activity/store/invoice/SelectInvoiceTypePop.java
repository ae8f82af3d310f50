/*
 * Presents a bottom popup with two invoice-type options and reports the one that was tapped. The
 * constructor's selectedType decides which option starts highlighted in onCreate: 0 or 1 marks
 * that option green, and any other value leaves both plain. Tapping an option recolors the pair,
 * calls the listener with 0 or 1 and dismisses. The exit button dismisses without calling the
 * listener. setListener returns the popup so it can be chained before show.
 */
package com.misalin.teabuddy.ui.activity.store.invoice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

/**
 * 选择开发票的类型
 */
public class SelectInvoiceTypePop extends BottomPopupView {

    /**
     * Label and circle indicator for each option: the _0 pair is option 0 and the _1 pair is
     * option 1.
     */
    TextView tv_0, tv_1;
    View view_0, view_1;
    // 0 代表电子普通发票，1 代表纸质专用发票
    int selectedType = -1;
    /**
     * May stay null; the option handlers then only recolor and dismiss.
     */
    private Listener listener;

    public SelectInvoiceTypePop(Context context, int selectedType) {
        super(context);
        // Read only in onCreate; later taps do not update it.
        this.selectedType = selectedType;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_invoice_type;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_0 = (TextView) findViewById(R.id.tv_0);
        view_0 = findViewById(R.id.view_0);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        view_1 = findViewById(R.id.view_1);
        // The highlighted option gets green text and a green circle, while the other option is
        // reset to black text and a white circle.
        if (selectedType == 0) {
            tv_0.setTextColor(getResources().getColor(R.color.green_friend));
            view_0.setBackgroundResource(R.drawable.bg_circle_friend_green);
            tv_1.setTextColor(getResources().getColor(R.color.black));
            view_1.setBackgroundResource(R.drawable.bg_circle_white);
        } else if (selectedType == 1) {
            tv_1.setTextColor(getResources().getColor(R.color.green_friend));
            view_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
            tv_0.setTextColor(getResources().getColor(R.color.black));
            view_0.setBackgroundResource(R.drawable.bg_circle_white);
        } else {
            tv_0.setTextColor(getResources().getColor(R.color.black));
            view_0.setBackgroundResource(R.drawable.bg_circle_white);
            tv_1.setTextColor(getResources().getColor(R.color.black));
            view_1.setBackgroundResource(R.drawable.bg_circle_white);
        }
        findViewById(R.id.layout_0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent to the listener is fixed for each row and does not depend on
                // selectedType.
                tv_0.setTextColor(getResources().getColor(R.color.green_friend));
                view_0.setBackgroundResource(R.drawable.bg_circle_friend_green);
                tv_1.setTextColor(getResources().getColor(R.color.black));
                view_1.setBackgroundResource(R.drawable.bg_circle_white);
                if (listener != null) {
                    listener.onTypeChanged(0);
                }
                dismiss();
            }
        });
        findViewById(R.id.layout_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_1.setTextColor(getResources().getColor(R.color.green_friend));
                view_1.setBackgroundResource(R.drawable.bg_circle_friend_green);
                tv_0.setTextColor(getResources().getColor(R.color.black));
                view_0.setBackgroundResource(R.drawable.bg_circle_white);
                if (listener != null) {
                    listener.onTypeChanged(1);
                }
                dismiss();
            }
        });
        // Closing this way reports nothing, so the caller's current type stays as it was.
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public SelectInvoiceTypePop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onTypeChanged(int type);
    }
}
