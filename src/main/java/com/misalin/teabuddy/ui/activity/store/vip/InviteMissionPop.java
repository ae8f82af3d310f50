/*
 * Centered popup that shows the invite code and highlights "3000" in the layout's text. Its button
 * closes the popup, copies the code to the clipboard and confirms with a toast.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.misalin.teabuddy.R;

public class InviteMissionPop extends CenterPopupView {
    TextView tv_content;
    TextView tv_invite_code;
    String inviteCode;

    /**
     * The code is stored here and read in onCreate, where it is shown with a prefix and copied on
     * tap.
     */
    public InviteMissionPop(Context context, String inviteCode) {
        super(context);
        this.inviteCode=inviteCode;
    }

    @Override
    protected void onCreate() {
        tv_content = findViewById(R.id.tv_content);
        tv_invite_code=findViewById(R.id.tv_invite_code);
        tv_invite_code.setText("邀请码："+inviteCode);

        String contentText=tv_content.getText().toString();
        SpannableString spannableString = new SpannableString(contentText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#F7B52C"));
        // The layout text must contain "3000". If it is missing, indexOf returns -1 and setSpan
        // rejects the negative range. For text with "3000" at index 5, the span covers 5 to 9.
        int start=contentText.indexOf("3000");
        int end=start+4;
        spannableString.setSpan(foregroundColorSpan, start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannableString);

        Button btn_copy=findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, then the raw code without the label prefix is placed on
                // the primary clip.
                dismiss();
                ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", inviteCode);
                cm.setPrimaryClip(mClipData);
                ToastUtils.showShort("已复制");
            }
        });
    }

    /**
     * The maximum width is the full window width, so the centered popup can span the screen.
     */
    @Override
    protected int getMaxWidth() {
        return XPopupUtils.getWindowWidth(getContext());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_invite_mission;
    }


}
