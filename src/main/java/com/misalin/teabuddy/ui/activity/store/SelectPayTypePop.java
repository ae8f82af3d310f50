/*
 * Shows a bottom sheet with two payment buttons. Each button closes the sheet and then passes a
 * code to the optional callback: 2 from btn_alipay and 1 from btn_wx_pay, the same codes listed on
 * the interface method. The callback is set with the chained setter before the sheet is shown.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

public class SelectPayTypePop extends BottomPopupView {

    private OnSelectPayTypeCallback onSelectPayTypeCallback;

    public SelectPayTypePop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the callback runs, so the callback fires while the
                // sheet is closing.
                dismiss();
                if(onSelectPayTypeCallback != null){
                    onSelectPayTypeCallback.onSelected(2);
                }
            }
        });
        findViewById(R.id.btn_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(onSelectPayTypeCallback != null){
                    onSelectPayTypeCallback.onSelected(1);
                }
            }
        });
    }

    /**
     * Returns this so the callback can be set inside the same expression that builds the popup.
     */
    public SelectPayTypePop setOnSelectPayTypeCallback(OnSelectPayTypeCallback onSelectPayTypeCallback) {
        this.onSelectPayTypeCallback = onSelectPayTypeCallback;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_pay_type;
    }

    public interface OnSelectPayTypeCallback{
        /**
         * @param payType 1微信 2 支付宝
         */
        void onSelected(int payType);
    }
}
