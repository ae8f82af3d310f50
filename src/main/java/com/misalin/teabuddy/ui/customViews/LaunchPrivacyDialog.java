/*
 * Shows a consent dialog that cannot be cancelled; its text highlights a policy title and makes it
 * tappable, and it reports the user's choice through OnListener. The constructor inflates the
 * layout, wires the agree and exit buttons and builds the styled text. onCreate later attaches
 * that view and stretches the window to the screen width. The context passed in must be an
 * Activity, because onCreate casts it to reach the window manager.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.misalin.teabuddy.R;

public class LaunchPrivacyDialog extends Dialog {

    Context context;

    public LaunchPrivacyDialog(Context context) {
        super(context, R.style.MyDialog_2);
        // With cancelling off, neither back nor an outside tap closes the dialog, so only the two
        // buttons can.
        setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_launch_privacy, null);
        view.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then notifies. The listener field is read at
                // click time, so setOnListener may be called after construction.
                dismiss();
                if (onListener != null) {
                    onListener.onAgreed();
                }
            }
        });
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onListener != null) {
                    onListener.onExit();
                }
            }
        });

        String content = context.getString(R.string.privacy_content);
        SpannableString ss = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green_friend));
        String title = "《网络服务协议和隐私政策》";
        // The privacy_content string must contain this exact title, because both spans start at
        // its index and cover its length.
        int index = content.indexOf(title);
        ss.setSpan(colorSpan, index, index + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onListener != null) {
                    onListener.onPrivacyClick();
                }
            }
        };
        // This span covers the same range as the colour span. Taps only reach it because
        // LinkMovementMethod is set on the TextView below.
        ss.setSpan(cs, index, index + title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(ss);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // This cast is why the context must be an Activity and not, for example, an application
        // context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = display.getWidth();   //宽度设置为屏幕
        getWindow().setAttributes(p);
    }

    public interface OnListener {
        void onPrivacyClick();

        void onAgreed();

        void onExit();
    }

    private OnListener onListener;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }
}
