/*
 * Shows the voice assistant chat. application.alphaTea delivers messages through the
 * AIMessageListener methods, which append or refresh rows in a RecyclerView, and reports status
 * changes that turn the talk button on or off. afterInitView registers this screen as a listener
 * before it injects a greeting. onDestroy unregisters both listeners and drops the message list.
 * Each message callback posts its list work with runOnUiThread and first checks that messages is
 * still non-null, so a callback that runs after destroy does nothing.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenix.okble.common.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.AIMessageListener;
import com.misalin.teabuddy.ai.AIStatus;
import com.misalin.teabuddy.ai.AIStatusListener;
import com.misalin.teabuddy.ai.ChatMessage;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ui.adapter.AIUIChatAdapter;
import com.misalin.teabuddy.ui.customViews.PopupWindowFactory;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AIUIChatActivity extends BaseScreenAdapterActivity implements OnItemClickListener, AIMessageListener {
    RecyclerView recyclerView ;
    AIUIChatAdapter adapter;
    /**
     * Handed to the adapter through setNewInstance. updateMessage indexes this list to find the
     * last row, and onDestroy sets it to null to mark the screen as gone.
     */
    List<ChatMessage> messages = new ArrayList<>();
    /**
     * Popup built around the microphone layout; volumeImageView points into that layout.
     */
    private PopupWindowFactory mVoicePop;
    ImageView volumeImageView;
    TextView btn_audio;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_aiui_chat);
    }

    @Override
    public void beforeInitView() {


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops alphaTea from calling back into a finished activity; the list is
        // cleared and set to null afterwards.
        if(application.alphaTea!=null) {
            application.alphaTea.removeAiMessageListener(this);
            application.alphaTea.setAiStatusListener(null);
        }
        messages.clear();
        messages =null;
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        ImageView leftLogo =  findViewById(R.id.left_title_icon);
        leftLogo.setVisibility(View.VISIBLE);
        leftLogo.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ImageView rightTitle_logo =  findViewById(R.id.right_title_icon);
        rightTitle_logo.setVisibility(View.GONE);
        TextView topTitle =  findViewById(R.id.title);
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText("语音助手");
        topTitle.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);

// 创建布局管理
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Stacking from the end keeps a short conversation anchored at the bottom, as in a chat.
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);

// 设置适配器
        adapter = new AIUIChatAdapter(mySharedPreferences.getHeadImageURL());
        // 设置Item的监听事件
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setNewInstance(messages);
        View view = View.inflate(mContext, R.layout.layout_microphone, null);
        volumeImageView = view.findViewById(R.id.iv_recording_icon);
        mVoicePop =new PopupWindowFactory(mContext,view);
        btn_audio = findViewById(R.id.btn_audio);
        btn_audio.setOnClickListener(this);


    }


    @Override
    public void afterInitView() {
        // Registered before fakeAIUIText so this screen is already listening when the greeting is
        // injected; the second argument is passed as false.
        application.alphaTea.addAIMessageListener(this);
        String  firstHello =  "我是小密，您的语音助手";
        boolean  audio = false;

        application.alphaTea.fakeAIUIText(firstHello,audio);


        // Sleep re-enables the talk button; WakedUp and UserSpeaking disable it; any other status
        // leaves it unchanged.
        application.alphaTea.setAiStatusListener(new AIStatusListener() {
            @Override
            public void onUpdateStatus(AIStatus status) {
                if(status == AIStatus.Sleep){
                    btn_audio.setEnabled(true);
                }
                else 	if(status == AIStatus.WakedUp){
                    btn_audio.setEnabled(false);

                }
                else 	if(status == AIStatus.UserSpeaking){
                    btn_audio.setEnabled(false);

                }
            }
        });

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.btn_audio:{

                // Disabled at once so repeated taps cannot call startSpeak again. It is enabled
                // again only when the status listener reports Sleep.
                btn_audio.setEnabled(false);

                    application.alphaTea.startSpeak();


                break;
            }
            case R.id.left_title_line:{
                finish();
                break;
            }
        }

    }
    private void endSpeak() {
        // A false result from alphaTea.endSpeak shows a toast saying the user does not seem to
        // have started speaking.
        boolean  startSpeak = application.alphaTea.endSpeak();
        if(!startSpeak){
            ToastUtils.showToast(mContext,"您好像并没有开始说话",2000);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
    private void updateVolume(int volume) {
        if (volumeImageView != null) {
            // The volume is used directly as the drawable level. setLevel returns true only when
            // the change altered the drawable, and only then is a redraw requested.
            boolean success = volumeImageView.getDrawable().setLevel(volume);
            if (success) {
                volumeImageView.getDrawable().invalidateSelf();
            }
        }
    }
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void updateMessage() {
        // The last entry is the one refreshed, and its index is read on the UI thread after
        // any pending add has run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages == null || messages.isEmpty()) {
                    return;
                }
                final int position = messages.size()-1;
                final ChatMessage chatMessage = messages.get(position);
                LogUtils.e(" ---  updateMessage:"+chatMessage.getContent());
                // A row whose content fails MyUtils.isValidString is not refreshed.
                if (MyUtils.isValidString(chatMessage.getContent())){

                    adapter.notifyItemChanged(position);
                }

            }
        });
    }

    @Override
    public void addMessage(final ChatMessage chatMessage) {

        LogUtils.e(" ---  addMessage:"+chatMessage.getContent());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages == null) {
                    return;
                }
                adapter.addData(chatMessage);
                // After a row is appended, the list scrolls to the new last row so the newest
                // message stays in view.
                recyclerView.scrollToPosition(adapter.getData().size()-1);
                LogUtils.e(" ---  now size:"+adapter.getData().size()+"  "+messages.size() );

            }
        });
    }

}
