/*
 * Voice page hosted by RecordActivity. Four entries open separate voice activities, and the title
 * bar switches the device between default and personal voice over BLE. Each time the page becomes
 * visible it asks the device for its voice mode, except for T_Nova and T_SpaceWalk, stores the
 * answer on application.bleDevice and redraws the title; a QueriedIsDefaultMusicEvent from
 * EventBus triggers the same redraw. A title tap sends the command opposite to the stored mode,
 * shows a progress dialog and blocks further taps through canChangeVoice until a delayed runnable
 * releases it. onVisible and onClick read application, which is assigned only in initView.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.DIYVoiceCallBack;
import com.misalin.teabuddy.ble.callback.DefaultVoiceCallBack;
import com.misalin.teabuddy.ble.callback.MusicStatusCallBack;
import com.misalin.teabuddy.message_event.QueriedIsDefaultMusicEvent;
import com.misalin.teabuddy.ui.activity.RecordActivity;
import com.misalin.teabuddy.ui.activity.voice.CreateVoiceActivity;
import com.misalin.teabuddy.ui.activity.voice.MyCollectionActivity;
import com.misalin.teabuddy.ui.activity.voice.MyCreateActivity;
import com.misalin.teabuddy.ui.activity.voice.OfficalVoiceActivity;
import com.vise.log.ViseLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceFragment extends MyFragment<RecordActivity> implements View.OnClickListener {
    TextView main_title_name_id;
    LinearLayout main_title_line;
    App application;
    /**
     * Delay in milliseconds after a toggle. When it ends, the dialog is dismissed and
     * canChangeVoice is set back to true, whatever the device answered.
     */
    int ClickIntervel = 3000;
    /**
     * Lock for the title toggle. It is cleared when a command is sent and restored only by
     * runnable, so a second tap within 3000 ms gets the not_frequent toast.
     */
    boolean canChangeVoice = true;
    /**
     * Posted on the tapped view after each toggle. It is the only thing that closes the dialog on
     * the default-voice path, whose failure and timeout callbacks do nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getAttachActivity().dismissProgressDialog();
            canChangeVoice = true;
        }
    };

    @Override
    public void onVisible() {
        super.onVisible();
        application.homeVisible = false;

        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        // These two types are not asked for their voice mode, so the title keeps whatever text it
        // had before.
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            return;
        }

        // The answer is stored on bleDevice at once, while the title redraw is posted through
        // runOnUiThread because it touches views.
        application.bleDevice.sendQueryIsDefaultMusicCmd(new MusicStatusCallBack() {
            @Override
            public void onSuccess(boolean isDefaultMusic) {
                if (isDefaultMusic) {
                    LogUtils.e("设备是默认语音");
                    application.addLog("设备是默认语音");
                } else {
                    LogUtils.e("设备是个性化语音");
                    application.addLog("设备是个性化语音");
                }
                application.bleDevice.setIsDefaultMusic(isDefaultMusic);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMusicStatus();
                    }
                });
            }

            // On failure or timeout the stored flag and the title stay as they were.
            @Override
            public void onFailed() {

            }

            @Override
            public void onOverTime() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check pairs with the guarded register in initView, so unregister runs only for an
        // object that was actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initView() {
        // The guard keeps a repeated initView from registering twice, which EventBus rejects by
        // throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        application = App.getInstance();
        (main_title_line = (LinearLayout) findViewById(R.id.main_title_line)).setOnClickListener(this);
        main_title_name_id = findViewById(R.id.main_title_name_id);
        findViewById(R.id.begin_czuo_line).setOnClickListener(this);//创作
        findViewById(R.id.begin_myzhizuo_line).setOnClickListener(this);//我的制作
        findViewById(R.id.begin_gf_line).setOnClickListener(this);//官方
        findViewById(R.id.begin_mycollect_line).setOnClickListener(this);//我的收藏
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_czuo_line:
                startActivity(new Intent(getContext(), CreateVoiceActivity.class));
                break;
            case R.id.begin_gf_line:
                startActivity(new Intent(getContext(), OfficalVoiceActivity.class));
                break;
            case R.id.begin_mycollect_line:
                startActivity(new Intent(getContext(), MyCollectionActivity.class));
                break;
            case R.id.begin_myzhizuo_line:
                startActivity(new Intent(getContext(), MyCreateActivity.class));
                break;
            case R.id.main_title_line:
                // Nothing is sent unless getDeviceState() returns 2; the same check appears again
                // inside the unlocked branch.
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                LogUtils.e("点击切换语音 canChangeVoice:" + canChangeVoice + " 当前是不是默认:" + application.bleDevice.getIsDefaultMusic());
                if (canChangeVoice) {
                    // A teaStatus of 1 stops the toggle with the brewing_please_wait toast before
                    // the lock is taken, so a later tap is not blocked.
                    if (application.bleDevice.teaStatus == 1) {
                        getAttachActivity().showDialogToast(false, getString(R.string.brewing_please_wait));
                        return;
                    }
                    if (application.bleDevice.getDeviceState() != 2) {
                        return;
                    }
                    // From here the lock holds for ClickIntervel milliseconds whatever the result.
                    // The dialog opened next is closed by updateMusicStatus, a failure toast or
                    // runnable, whichever runs first.
                    canChangeVoice = false;
                    getAttachActivity().showProgressDialog(getString(R.string.loading), -1);
                    // The command is the opposite of the stored mode: a device marked default is
                    // switched to DIY voice, otherwise back to default. Each success flips the
                    // stored flag before the title is redrawn.
                    if (application.bleDevice.getIsDefaultMusic()) {
                        application.bleDevice.sendDIYVoiceCmd(new DIYVoiceCallBack() {
                            @Override
                            public void onSuccess() {
                                // The flag is set before the isDestroyed check, so bleDevice
                                // records the new mode even when the page is already gone.
                                application.bleDevice.setIsDefaultMusic(false);

                                if (isDestroyed) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMusicStatus();
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                if (isDestroyed) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAttachActivity().dismissProgressDialog();
                                        getAttachActivity().showDialogToast(false, getString(R.string.diy_voice_changed_failed));
                                    }
                                });
                            }

                            @Override
                            public void onOverTime() {
                                if (isDestroyed) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAttachActivity().dismissProgressDialog();
                                        getAttachActivity().showDialogToast(false, getString(R.string.diy_voice_changed_failed));
                                    }
                                });
                            }
                        });
                    } else {
                        application.bleDevice.sendDefaultVoiceCmd(new DefaultVoiceCallBack() {
                            @Override
                            public void onSuccess() {
                                application.addLog("设置默认语音成功");
                                LogUtils.e("MP3", "设置默认语音成功");
                                application.bleDevice.setIsDefaultMusic(true);
                                // Written after the flag is set, and only on a successful switch
                                // back to default voice.
                                application.bleDevice.writeValue("EB0F");
                                if (isDestroyed) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateMusicStatus();
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onOverTime() {

                            }
                        });
                    }
                    // Any earlier pending runnable is removed first, so the lock is released 3000
                    // ms after this tap and not sooner.
                    v.removeCallbacks(runnable);
                    v.postDelayed(runnable, ClickIntervel);
                } else {
                    getAttachActivity().showDialogToast(false, getString(R.string.not_frequent));
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly. The method uses the flag
     * already stored on bleDevice, not the contents of the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueriedIsDefaultMusicEvent(QueriedIsDefaultMusicEvent event) {
        ViseLog.e("------QueriedIsDefaultMusicEvent-------");
        updateMusicStatus();
    }

    /**
     * Closes any progress dialog and sets the title from the stored flag, so setIsDefaultMusic
     * must be called before it; every caller runs it on the main thread.
     */
    private void updateMusicStatus() {
        getAttachActivity().dismissProgressDialog();
        if (application.bleDevice.getIsDefaultMusic()) {
            main_title_name_id.setText(getString(R.string.default_voice));
        } else {
            main_title_name_id.setText(getString(R.string.personal_voice));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice;
    }

    @Override
    protected void initData() {

    }
}
