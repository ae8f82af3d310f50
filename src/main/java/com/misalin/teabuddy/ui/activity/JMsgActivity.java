/*
 * Registers with EventBus while open and appends the message and extra strings of each JMsgEvent
 * to one text view. Each event's text goes after the earlier ones, and the subscription is dropped
 * in onDestroy.
 */
package com.misalin.teabuddy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.JMsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Test screen listing the push custom messages received while it is open (message and extras).
 */
public class JMsgActivity extends MyActivity {

    @BindView(R.id.tv_msg)
    TextView tv_msg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jmsg;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        tv_msg.setText("");
        // EventBus throws when an object registers twice, so the check keeps a repeated initView
        // from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJMsgEvent(JMsgEvent event) {
        Bundle bundle = event.getBundle();
        // An event without a bundle adds nothing.
        if (bundle == null) {
            return;
        }
        // Builds on the current text, so entries pile up in arrival order. A missing key appends
        // the word "null", since StringBuilder.append does that for a null String.
        StringBuilder builder = new StringBuilder(tv_msg.getText());
        builder.append("message: ").append(bundle.getString("cn.jpush.android.MESSAGE")).append('\n');
        builder.append("extra: ").append(bundle.getString("cn.jpush.android.EXTRA")).append("\n\n");
        tv_msg.setText(builder);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
