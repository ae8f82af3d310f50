/*
 * Shows three share buttons for QQ, Weibo and WeChat. Each button calls its matching callback on
 * the listener passed to the constructor, then closes the dialog. A null listener is allowed, and
 * the buttons then only dismiss.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.misalin.teabuddy.R;

public class ShareDialog extends Dialog{
    Context context;
    View view;

    private OnShareClickListener onShareClickListener;

    public ShareDialog(Context context, OnShareClickListener onShareClickListener) {
        super(context, R.style.MyDialog);

        this.onShareClickListener = onShareClickListener;

        setCancelable(true);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_share_dialog, null);

        ImageButton btn_qq = (ImageButton) view.findViewById(R.id.btn_qq);
        ImageButton btn_weibo = (ImageButton) view.findViewById(R.id.btn_weibo);
        ImageButton btn_wechat = (ImageButton) view.findViewById(R.id.btn_wechat);

        // The callback runs while the dialog is still showing, and dismiss follows whether or not
        // a listener is set.
        btn_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ShareDialog.this.onShareClickListener != null){
                    ShareDialog.this.onShareClickListener.onQQClick();
                }

                ShareDialog.this.dismiss();
            }
        });

        btn_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ShareDialog.this.onShareClickListener != null){
                    ShareDialog.this.onShareClickListener.onWeiboClick();
                }

                ShareDialog.this.dismiss();
            }
        });

        btn_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ShareDialog.this.onShareClickListener != null){
                    ShareDialog.this.onShareClickListener.onWeChatClick();
                }

                ShareDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    /**
     * Each method is called at most once per tap, just before the dialog closes.
     */
    public interface OnShareClickListener{
        void onQQClick();
        void onWeChatClick();
        void onWeiboClick();
    }
}
