/*
 * Bottom sheet that shows an optional title and body text with a single close button; both strings
 * are given at construction and applied in onCreate, once the layout named by getImplLayoutId has
 * been inflated.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

public class CommonStoreTipsPop extends BottomPopupView {
    String title;
    String content;
    TextView tv_title,tv_content;
    public CommonStoreTipsPop(Context context,String title,String content) {
        super(context);
        this.title=title;
        this.content=content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_content=(TextView)findViewById(R.id.tv_content);
        // A null title or content hides its view with INVISIBLE rather than GONE, so the space
        // stays reserved and the layout does not shift.
        if(title!=null){
            tv_title.setText(title);
        }else{
            tv_title.setVisibility(View.INVISIBLE);
        }
        if(content!=null){
            tv_content.setText(content);
        }else{
            tv_content.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_store_common;
    }
}
