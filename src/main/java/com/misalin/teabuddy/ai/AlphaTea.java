/*
 * Runs the app's voice assistant. A wakeup callback speaks a greeting and shows a chat dialog, and
 * TTS callbacks then decide whether to play a prompt tone and start recording. Recognition results
 * come back on two paths: onResponse carries semantic results keyed by service and intent, and
 * onAfterResponse carries a server JSON payload keyed by intent and type; both are routed to the
 * injected handlers or spoken back through fakeAIUIText. Shared state ties the turns together:
 * aiStatus (Sleep, WakedUp, TTSing, UserSpeaking) gates TTS and recording, nlpHandleTime lets the
 * server path skip a reply already handled, and flags track pending tea or device-type choices.
 * start() is what initialises the managers and registers this object as their listener.
 */
package com.misalin.teabuddy.ai;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.mimenix.ai_core.tts.LogUtils;
import com.mimenix.ai_core.wakeup.WakeupListener;
import com.mimenix.ai_lib.AICallback;
import com.mimenix.ai_lib.AIChatMessage;
import com.mimenix.ai_lib.AIResponse;
import com.mimenix.ai_lib.xunfei.XunFeiAIUI;
import com.mimenix.ai_lib.xunfei.XunFeiTTSListener;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.handler.BrewIntentHandler;
import com.misalin.teabuddy.ai.handler.BrewUpdateIntentHandler;
import com.misalin.teabuddy.ai.handler.ChangeMusicHandler;
import com.misalin.teabuddy.ai.handler.DeviceStatusHandler;
import com.misalin.teabuddy.ai.handler.FindDeviceHandler;
import com.misalin.teabuddy.ai.handler.HealthQAHandler;
import com.misalin.teabuddy.ai.handler.LightHandler;
import com.misalin.teabuddy.ai.handler.ShutdownHandler;
import com.misalin.teabuddy.ai.handler.VolumeHandler;
import com.misalin.teabuddy.ai.handler.WakeupExitHandler;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.message_event.AIWakedUpEvent;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.object.DeviceVersionJson;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.ui.activity.AdActivity;
import com.misalin.teabuddy.ui.activity.firmware_update.FirmwareInfoActivity;
import com.misalin.teabuddy.ui.activity.tea.GuideVideoActivity;
import com.misalin.teabuddy.ui.customViews.AIChatDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.SoundPoolUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the wakeup, AI and TTS callback interfaces on one object, so every voice event
 * funnels through the same aiStatus and dialog fields below.
 */
public class AlphaTea implements WakeupListener, AICallback, XunFeiTTSListener {

    /**
     * Log tag, used by only some of the log calls in this class.
     */
    private String TAG = "AlphaTea";
    /**
     * Counts wakeups, starting at 1, to pick a greeting: 1 uses the first, 2 the second, and any
     * later value the third. It is only incremented, in onWakeup, so from the third wakeup on the
     * third greeting is always used.
     */
    private int helloCount = 1;
    /**
     * Plays the short prompt tone before recording starts.
     */
    SoundPoolUtils soundPoolUtils;
    /**
     * Three greeting strings filled by the constructor. onSpeakCompleted compares finished TTS
     * text against these to decide that a greeting just ended and recording should begin.
     */
    private String[] helloStrArray;
    /**
     * Current phase of the voice cycle. startTTS refuses to speak while it is UserSpeaking or
     * WakedUp, playStartAudioAndStartUserSpeaking refuses to restart recording while it is
     * UserSpeaking, and isFree reports true only for Sleep.
     */
    private AIStatus aiStatus = AIStatus.Sleep;
    /**
     * Single listener that callbackAIStatus notifies of each status change; setting it replaces
     * any earlier one.
     */
    private AIStatusListener aiStatusListener;
    /**
     * Chat listeners notified by addChatMessage and updateChatMessage. addAIMessageListener skips
     * duplicates, so each listener appears at most once.
     */
    private List<AIMessageListener> messageListenerList = new ArrayList();
    private BrewIntentHandler brewIntentHandler;
    private ChangeMusicHandler changeMusicHandler;
    private LightHandler lightHandler;
    private VolumeHandler volumeHandler;
    private FindDeviceHandler findDeviceHandler;
    private ShutdownHandler shutdownHandler;
    private BrewUpdateIntentHandler brewUpdateIntentHandler;
    private DeviceStatusHandler deviceStatusHandler;
    private HealthQAHandler healthQAHandler;
    private WakeupExitHandler wakeupExitHandler;
    /**
     * Most recent message passed to updateChatMessage. The others-service branch of
     * handleAIResponse rewrites its content with normalised slot values and pushes it out again.
     */
    private AIChatMessage lastAIChatMessage;
    /**
     * Cast from the Application given to the constructor, so the app's Application class must be
     * App. Its inHealthQA and bleDevice fields steer several branches below.
     */
    App application;
    /**
     * Dialog showing the current question, answer, status and tips. It is null whenever no dialog
     * exists; showAIMessageDialog creates it, and its dismiss listener sets it back to null. Every
     * update checks non-null and isShowing first.
     */
    AIChatDialog aiChatDialog;

    /**
     * Tip phrases shown at the bottom of the dialog. The constructor sets defaults, refreshTip
     * replaces them with the server list, and the brew branch of handleAfterResponse replaces them
     * with the choices just offered.
     */
    private String[] tipStrArray;
    /**
     * 待选择的茶叶列表
     */
    private JSONArray selectTeaArray;
    /**
     * 是否在推荐茶
     */
    boolean inConfirmTea;
    /**
     * 是否在选择设备类型
     */
    boolean inConfirmDeviceType;

    /**
     * Smart-service intent that asked the user for a device type. It is set together with
     * inConfirmDeviceType in handleSmartService and reused when the confim_devicetype answer
     * arrives.
     */
    String qaIntentName;

    /**
     * Optional hook run at the start of every onSpeakCompleted, before the recording decision is
     * made.
     */
    private TTSCompleteListener ttsCompleteListener;

    /**
     * Only loads string resources and the tone player; the speech managers are not touched until
     * start(). The three greeting resources must exist because the arrays are indexed 0 to 2
     * without checks.
     */
    public AlphaTea(Application application) {
        this.application = (App) application;
        String[] helloArray = new String[3];
        helloArray[0] = application.getString(R.string.tts_wake_up_hello_1);
        helloArray[1] = application.getString(R.string.tts_wake_up_hello_2);
        helloArray[2] = application.getString(R.string.tts_wake_up_hello_3);
        setHelloStrArray(helloArray);

        tipStrArray = new String[]{"“我想喝云南滇红。”", "“声音大一点！”", "“什么是红茶？”"};
        soundPoolUtils = new SoundPoolUtils(application);
    }

    /**
     * Sets up the wakeup engine with the app keys from MConfig, sets up AIManager with the config
     * built by getAIUIParams, and registers this object as wakeup listener, AI callback and TTS
     * listener. It is called from start(), so calling start() twice repeats the whole setup.
     */
    private void init() {
        WakeupManager.getInstance().init(application, MConfig.Baidu_appId, MConfig.Baidu_appKey, MConfig.Baidu_secretKey);
        WakeupManager.getInstance().setWakeupListener(this);
        AIManager.getInstance().init(application, getAIUIParams());
        AIManager.getInstance().setCallback(this);
        XunFeiAIUI.getInstance().setTTSListener(this);
    }

    private void setAiStatus(AIStatus aiStatus) {
        LogUtils.e("setAiStatus :" + aiStatus);
        this.aiStatus = aiStatus;
    }

    public AIStatus getAiStatus() {
        return aiStatus;
    }

    /**
     * Set by start(). startTTS_2 speaks only when this is true.
     */
    private boolean started;

    public boolean isStarted() {
        return started;
    }

    /**
     * Initialises the engines, requests fresh tips from the server and begins listening for the
     * wake word. started is set last, after these calls have returned.
     */
    public void start() {
        init();
        refreshTip();
        startWakeup();
        started = true;
    }

    /**
     * Only stops wake-word listening; the started flag and the registered callbacks are left as
     * they are.
     */
    public void stop() {
        stopWakeup();
    }

    /**
     * Stops any TTS and wake-word listening before recording, so the assistant's own voice and the
     * wake engine do not compete with the microphone. onRecordComplete restarts the wake-word
     * listening afterwards.
     */
    public void startSpeak() {
        stopTTS();
        stopWakeup();
        LogUtils.e("----开始录音----");
        AIManager.getInstance().startSpeak();
    }

    /**
     * Returns whatever AIManager.stopSpeak reports about ending the recording.
     */
    public boolean endSpeak() {
        return AIManager.getInstance().stopSpeak();
    }

    public void setHelloStrArray(String[] helloStrArray) {
        this.helloStrArray = helloStrArray;
    }

    /**
     * Handles a detected wake word. During health Q&A it skips the greeting and dialog and goes
     * straight to recording. While the BLE device is updating firmware it only speaks a notice.
     * Otherwise it shows the dialog (except over AdActivity), picks a greeting by helloCount,
     * speaks it and moves to WakedUp.
     */
    @Override
    public void onWakeup(String wakeupText) {
        // Returning here means no AIWakedUpEvent is posted and aiStatus does not pass through
        // WakedUp for health Q&A wakeups.
        if (application.inHealthQA) {
            playStartAudioAndStartUserSpeaking();
            return;
        }
        EventBus.getDefault().post(new AIWakedUpEvent());
        // The event has already been posted at this point, so subscribers see a wakeup even when
        // the AI is then refused because of a firmware update.
        if (application.bleDevice != null && application.bleDevice.getIsOADing()) {
            fakeAIUIText("设备正在固件更新，暂时无法使用AI功能哦，请等待固件更新完成");
            return;
        }
        // The dialog is skipped when AdActivity is on top, but the greeting below is still spoken.
        // The class names are compared as strings.
        Activity activity = ActivityUtils.getTopActivity();
        if (!activity.getClass().getSimpleName().equals(AdActivity.class.getSimpleName())) {
            showAIMessageDialog(activity);
            refreshTip();
        }
        LogUtils.e(TAG, " 唤醒了：" + wakeupText);

        // Example: on the first wakeup helloCount is 1, so helloStrArray[0] is chosen and
        // helloCount becomes 2; the next wakeup uses helloStrArray[1].
        String voiceText = "";
        if (helloCount == 1) {
            voiceText = helloStrArray[0];
        } else if (helloCount == 2) {
            voiceText = helloStrArray[1];
        } else {
            voiceText = helloStrArray[2];
        }
        helloCount++;

        // The wake word is shown as the question and the greeting, plus an instruction to speak
        // after the tone, as the answer.
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            aiChatDialog.updateQuestionText("“" + wakeupText + "”");
            String responseText = "“" + voiceText + "”\n请\"叮\"声结束之后开始说话";
            aiChatDialog.updateAnswerText(responseText);
        }
        // startTTS runs before the status becomes WakedUp on purpose: startTTS returns early while
        // the status is WakedUp, so reversing these two lines would silence the greeting.
        startTTS(voiceText);
        setAiStatus(AIStatus.WakedUp);
        callbackAIStatus();
    }

    /**
     * Called when TTS playback starts. It moves to TTSing and notifies listeners, and it starts
     * recording early when the spoken text is exactly the literal "我在".
     */
    @Override
    public void onSpeakBegin() {
        setAiStatus(AIStatus.TTSing);
        callbackAIStatus();
        String ttsText = getTTSText();
        LogUtils.e(" tts begin:" + ttsText);

        // For that short reply, recording starts about 800 ms after playback begins, on a new
        // thread, plus the 400 ms delay in playStartAudioAndStartUserSpeaking. startSpeak then
        // stops any TTS still playing.
        if (ttsText.equals("我在")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                        playStartAudioAndStartUserSpeaking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    /**
     * Progress callbacks keep pushing back the dialog's automatic dismissal while speech is still
     * playing.
     */
    @Override
    public void onSpeakProgress(float progress) {
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            aiChatDialog.resetDelayDissmiss();
        }
    }

    /**
     * Decides what follows a finished utterance. Recording restarts only after a tea-selection
     * prompt, a device-type prompt (both matched by prefix against string resources) or one of the
     * three greetings; any other text, or null text, puts the assistant back to Sleep.
     */
    @Override
    public void onSpeakCompleted() {
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            aiChatDialog.resetDelayDissmiss();
        }
        // The text is read back from the TTS engine rather than passed in, so it reflects whatever
        // the engine last spoke.
        String ttsText = getTTSText();
        LogUtils.e(TAG, " TTS完成:" + ttsText);
        if (ttsCompleteListener != null) {
            ttsCompleteListener.onTTSComplete(ttsText);
        }
        String hello_1 = helloStrArray[0];
        String hello_2 = helloStrArray[1];
        String hello_3 = helloStrArray[2];
        // start tracks whether recording was started; when it stays false, the status goes to
        // Sleep without a callbackAIStatus, so listeners still show the previous status.
        boolean start = true;
        if (ttsText != null) {
            if (ttsText.startsWith(application.getString(R.string.tts_select_start)) ||
                    ttsText.startsWith(application.getString(R.string.tts_select_devicetype))) {
                //开始录音
                playStartAudioAndStartUserSpeaking();
            } else if (ttsText.equals(hello_1) || ttsText.equals(hello_2) || ttsText.equals(hello_3)) {
                //开始录音
                playStartAudioAndStartUserSpeaking();
            } else {
                start = false;
            }
        } else {
            start = false;
        }
        // When recording did start, aiStatus is left as playStartAudioAndStartUserSpeaking set it
        // (UserSpeaking).
        if (!start) {
            setAiStatus(AIStatus.Sleep);
        }
    }

    /**
     * Plays the prompt tone, then starts recording 400 ms later on a new thread, so the tone is
     * not picked up by the microphone. It is also called directly by onWakeup during health Q&A
     * and by onSpeakBegin.
     */
    public void playStartAudioAndStartUserSpeaking() {
        // Guards against double starts: a second call during the 400 ms delay or during recording
        // returns here.
        if (aiStatus==AIStatus.UserSpeaking){
            LogUtils.e("已经在录音了，return");
            return;
        }
        //播放提示音
        soundPoolUtils.playMusic(R.raw.voice_wake_up);
        // Status is set to UserSpeaking before the delay, not after it, so the guard above and the
        // UserSpeaking check in startTTS already apply while the tone plays.
        setAiStatus(AIStatus.UserSpeaking);
        //延迟400ms 后开启录音
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // startSpeak, the status update and the listener callback all run on this
                    // background thread, not on the thread that called this method.
                    Thread.sleep(400);
                    startSpeak();
                    setAiStatus(AIStatus.UserSpeaking);
                    callbackAIStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Text most recently handed to the TTS engine, used by both TTS callbacks.
     */
    private String getTTSText() {
        return XunFeiAIUI.getInstance().getTTSText();
    }

    public void setAiStatusListener(AIStatusListener aiStatusListener) {
        this.aiStatusListener = aiStatusListener;
    }

    /**
     * Pushes aiStatus to the status listener and, when it is showing, to the dialog.
     */
    private void callbackAIStatus() {
        if (aiStatusListener != null) {
            aiStatusListener.onUpdateStatus(aiStatus);
        }
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            aiChatDialog.updateAIStatus(aiStatus);
        }
    }

    /**
     * The AI engine reports the user id it connected with; bindUid sends it to the app server.
     */
    @Override
    public void onConnectServer(String uid) {
        //绑定用户id
        bindUid(uid);
    }

    /**
     * End of a recording turn: wake-word listening, stopped by startSpeak, resumes, and the status
     * returns to Sleep with a listener callback.
     */
    @Override
    public void onRecordComplete() {
        LogUtils.e(TAG, "用户说话结束。可以开启唤醒了 ");
        startWakeup();
        setAiStatus(AIStatus.Sleep);
        LogUtils.e(" AIStatus.Sleep 2222");
        callbackAIStatus();
    }

    @Override
    public void onResponse(AIResponse response) {
        handleAIResponse(response);
    }

    @Override
    public void onAfterResponse(JSONObject respObj) {
        handleAfterResponse(respObj);
    }

    /**
     * Each new chat message is wrapped once in a ChatMessage, passed to every registered listener
     * and then shown in the dialog.
     */
    @Override
    public void addChatMessage(AIChatMessage message) {
        ChatMessage chatMessage = new ChatMessage(message);
        for (AIMessageListener listener : messageListenerList) {
            listener.addMessage(chatMessage);
        }
        updateChatUI(chatMessage);
    }

    /**
     * Listeners are told only that a message changed (updateMessage has no argument), while the
     * dialog receives the updated content directly. The message is kept so the others-service
     * branch can rewrite it later.
     */
    @Override
    public void updateChatMessage(AIChatMessage message) {
        this.lastAIChatMessage = message;
        ChatMessage chatMessage = new ChatMessage(message);
        for (AIMessageListener listener : messageListenerList) {
            listener.updateMessage();
        }
        updateChatUI(chatMessage);
    }

    /**
     * Only acts while the dialog is showing.
     */
    private void updateChatUI(ChatMessage message) {
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            ViseLog.e("---- ???:"+message.getContent());
            // The user's words show as the question line and the AI's as the answer line. Other
            // types are not shown.
            if (message.getItemType() == AIChatMessage.TYPE_USER) {
                aiChatDialog.updateQuestionText("“" + message.getContent() + "”");
            } else if (message.getItemType() == AIChatMessage.TYPE_AI) {
                aiChatDialog.updateAnswerText("“" + message.getContent() + "”");
            }
        }
    }

    /**
     * Speaks text unless health Q&A is active or the assistant is waking or recording. Most spoken
     * replies in this class, including fakeAIUIText, pass through here.
     */
    public void startTTS(String content) {
        if (App.getInstance().inHealthQA) {
            //健康问答过程中,不播放tts
            return;
        }
        LogUtils.e(TAG, " 开始TTS：" + content);
        // Example: a reply that arrives while aiStatus is UserSpeaking is dropped here rather than
        // queued, so it is never spoken.
        if (aiStatus == AIStatus.UserSpeaking || aiStatus == AIStatus.WakedUp) {
            return;
        }
        XunFeiAIUI.getInstance().startTTS(content);
    }

    /**
     * Variant of startTTS without the health Q&A check that speaks only after start() has run; it
     * has the same status guard.
     */
    public void startTTS_2(String content) {
        LogUtils.e(TAG, " 开始TTS：" + content);
        if (aiStatus == AIStatus.UserSpeaking || aiStatus == AIStatus.WakedUp) {
            return;
        }
        if(isStarted()) {
            XunFeiAIUI.getInstance().startTTS(content);
        }
    }

    public void stopTTS() {
        XunFeiAIUI.getInstance().stopTTS();
    }

    /**
     * True only while aiStatus is Sleep; the two log lines have no other effect.
     */
    public boolean isFree() {
        LogUtils.e("isFree aiStatus:" + aiStatus);
        LogUtils.e("isFree :" + (aiStatus == AIStatus.Sleep));
        return aiStatus == AIStatus.Sleep;
    }

    /**
     * Shows the text as an AI answer and speaks it.
     */
    public void fakeAIUIText(String content) {
        fakeAIUIText(content, true);
    }

    /**
     * 假装TTS文字
     *
     * @param content
     * @param isTTS
     */
    public void fakeAIUIText(String content, boolean isTTS) {
        // The text goes to AIManager first, so it is shown as an answer even when startTTS then
        // declines to speak it.
        AIManager.getInstance().fakeAIUIText(content);
        if (isTTS) {
            startTTS(content);
        }
    }

    public void stopWakeup() {
        WakeupManager.getInstance().stop();
    }

    public void startWakeup() {
        WakeupManager.getInstance().start();
    }

    /**
     * Set to the current time whenever a semantic intent is acted on locally. handleAfterResponse
     * compares against it to skip the server's generic message for the same utterance. It starts
     * at 0, so the first comparison never skips.
     */
    long nlpHandleTime;//每次nlp意图处理时的时间戳

    /**
     * Routes a semantic result by its service name, then by intent. Most branches call the
     * matching handler, which may be null, and record nlpHandleTime; some answer by voice;
     * responses without a service are ignored. Services not listed fall through to speaking
     * response.answer when it is valid.
     */
    private void handleAIResponse(AIResponse response) {
        if (response == null) return;
        if (response.service == null) return;
        // Leaving the device-type question: any other intent clears inConfirmDeviceType, so a
        // later confim_devicetype answer is ignored. Example: qaIntentName is "x", the next intent
        // is "light_open", so the flag is cleared.
        if (response.intent != null && qaIntentName != null && !response.intent.equals(qaIntentName)
                && !response.intent.equals("confim_devicetype")) {
            //intent不一致
            inConfirmDeviceType = false;
        }
        //通用语义
        if (response.service.equals("OS7106331611.chami")) {
            // Common-intent service: switching music, rejecting offered teas, and choosing one by
            // number.
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            if (intent.equals("change_one_brew_music")) {
                nlpHandleTime = System.currentTimeMillis();
                if (changeMusicHandler != null) {
                    changeMusicHandler.shouldChangeMusic();
                }

            } else if (intent.equals("no")) {
                LogUtils.e(" 都不是，否定词   inConfirmTea:" + inConfirmTea);
                if (inConfirmTea) {
                    //都不是，否定词
                    String hint = application.getString(R.string.tts_tea_not_found);
                    fakeAIUIText(hint);
                    selectTeaArray = null;
                }
            } else if (intent.equals("select_tea_index")) {
                nlpHandleTime = System.currentTimeMillis();
                // Number choices are ignored unless a tea list was offered by the brew branch of
                // handleAfterResponse.
                if (!inConfirmTea) {
                    //不在推荐茶状态
                    return;
                }
                //选中第几个茶
                JSONArray slots = response.slots;
                if (slots != null && selectTeaArray != null) {
                    for (int i = 0; i < slots.length(); i++) {
                        JSONObject obj = slots.optJSONObject(i);
                        String name = obj.optString("name", "");
                        if (name.equals("number")) {
                            String normValue = obj.optString("normValue");
                            // The spoken number is one-based. Example: normValue "2" becomes index
                            // 1 (the second tea); normValue "100" is mapped to the last tea in the
                            // list.
                            if (TextUtils.isDigitsOnly(normValue)) {
                                Integer index = Integer.valueOf(normValue);
                                LogUtils.e(" ----eee:" + index);
                                if (index == 100) {
                                    //最后一个
                                    index = selectTeaArray.length() - 1;
                                } else {
                                    index--;
                                }
                                // Example: with two teas offered, saying "3" gives index 2, which
                                // is past the end, so a hint is spoken and nothing brews.
                                if (index > selectTeaArray.length() - 1) {
                                    String hint = "没有这个茶叶哦";
                                    fakeAIUIText(hint);
                                    return;
                                }
                                // The tea's pf_id is what startBrew takes. The slot loop does not
                                // break, so every number slot in the response is acted on.
                                if (brewIntentHandler != null) {
                                    JSONObject selectTea = selectTeaArray.optJSONObject(index);
                                    String selectPfId = selectTea.optString("pf_id");
                                    brewIntentHandler.startBrew(selectPfId);
                                }
                            }
                        }
                    }
                }
            } else if (intent.equals("back_to_default")) {
            } else if (intent.equals("slacker")) {
            } else if (intent.equals("thicker")) {
            }
        }
        //灯光控制
        else if (response.service.equals("OS7106331611.light_control")) {
            // Light-control service: on, off, random effect, or an effect chosen by number or by
            // name.
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            if (intent.equals("light_open")) {
                //打开灯光
                nlpHandleTime = System.currentTimeMillis();
                if (lightHandler != null) {
                    lightHandler.turnOnLight();
                }
            } else if (intent.equals("light_off")) {
                //关闭灯光
                nlpHandleTime = System.currentTimeMillis();
                if (lightHandler != null) {
                    lightHandler.turnOffLight();
                }
            } else if (intent.equals("change_light")) {
                //随机灯光
                nlpHandleTime = System.currentTimeMillis();
                if (lightHandler != null) {
                    lightHandler.changeLightEffect();
                }
            } else if (intent.equals("change_light_number")) {
                //灯光数字选中
                nlpHandleTime = System.currentTimeMillis();
                // Example: normValue "3" selects effect index 2. Only the first numeric number
                // slot is used.
                JSONArray slots = response.slots;
                if (slots != null) {
                    for (int i = 0; i < slots.length(); i++) {
                        JSONObject obj = slots.optJSONObject(i);
                        String name = obj.optString("name", "");
                        if (name.equals("number")) {
                            String normValue = obj.optString("normValue");
                            if (TextUtils.isDigitsOnly(normValue)) {
                                //切换灯光效果
                                if (lightHandler != null) {
                                    //减去1，灯光数组从0开始
                                    Integer targetId = Integer.valueOf(normValue) - 1;
                                    lightHandler.changeLightEffectTo(targetId);
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (intent.equals("change_light_name")) {
                //名字选中
                nlpHandleTime = System.currentTimeMillis();
                // The name comes from a slot called song and is passed through as text for the
                // handler to match.
                JSONArray slots = response.slots;
                if (slots != null) {
                    for (int i = 0; i < slots.length(); i++) {
                        JSONObject obj = slots.optJSONObject(i);
                        String name = obj.optString("name", "");
                        if (name.equals("song")) {
                            String normValue = obj.optString("normValue");
                            //切换灯光
                            if (lightHandler != null) {
                                // Only the first song slot is used, because of the break below.
                                lightHandler.changeLightEffectTo(normValue);
                            }
                            break;
                        }
                    }
                }
            }
        }
        //音量调节
        else if (response.service.equals("OS7106331611.change_volume")) {
            // When the flag is set, volume is left to the server path (the volume branches of
            // handleAfterResponse), and those branches in turn return when it is clear, so exactly
            // one of the two paths acts on a volume intent.
            if (MConfig.VolumeHandleTPP) {
                //由tpp处理
                return;
            }
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            // Relative changes step by MConfig.VolumeStep; the null message argument leaves any
            // reply to the handler.
            if (intent.equals("turn_down_brew_volume")) {
                nlpHandleTime = System.currentTimeMillis();
                if (volumeHandler != null) {
                    volumeHandler.volumeDown(MConfig.VolumeStep, null);
                }
            } else if (intent.equals("turn_up_brew_volume")) {
                nlpHandleTime = System.currentTimeMillis();
                if (volumeHandler != null) {
                    volumeHandler.volumeUp(MConfig.VolumeStep, null);
                }
            } else if (intent.equals("change_volume_number")) {
                //{number}%
                nlpHandleTime = System.currentTimeMillis();
                // The template shows which slot the utterance filled; only a {number} template is
                // acted on here.
                String template = response.template;
                if (template.contains("{number}")) {
                    JSONArray slots = response.slots;
                    if (slots != null) {
                        for (int i = 0; i < slots.length(); i++) {
                            JSONObject obj = slots.optJSONObject(i);
                            String name = obj.optString("name", "");
                            if (name.equals("number")) {
                                String normValue = obj.optString("normValue");
                                // Example: normValue "60%" becomes "60" and the volume is set to
                                // 60. Only the first all-digit number slot is used.
                                normValue = normValue.replace("%", "");
                                if (TextUtils.isDigitsOnly(normValue)) {
                                    if (volumeHandler != null) {
                                        int volume = Integer.valueOf(normValue);
                                        volumeHandler.volumeTo(volume, null);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (intent.equals("change_volume_norm")) {
                nlpHandleTime = System.currentTimeMillis();
                String template = response.template;
                // Same as the number intent, plus {max} and {min} templates mapped to 100 and 0.
                if (template.contains("{number}")) {
                    JSONArray slots = response.slots;
                    if (slots != null) {
                        for (int i = 0; i < slots.length(); i++) {
                            JSONObject obj = slots.optJSONObject(i);
                            String name = obj.optString("name", "");
                            if (name.equals("number")) {
                                String normValue = obj.optString("normValue");
                                normValue = normValue.replace("%", "");
                                if (TextUtils.isDigitsOnly(normValue)) {
                                    if (volumeHandler != null) {
                                        int volume = Integer.valueOf(normValue);
                                        volumeHandler.volumeTo(volume, null);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }else if(template.contains("{max}")){
                    //最大
                    if (volumeHandler != null) {
                        volumeHandler.volumeTo(100, null);
                    }
                }else  if(template.contains("{min}")){
                    //最小
                    if (volumeHandler != null) {
                        volumeHandler.volumeTo(0, null);
                    }
                }
            }
        }
        //关机
        else if (response.service.equals("OS7106331611.turn_off_device")) {
            // Shutdown, find-device and exit-wakeup services each have one intent, passed to its
            // handler with a null argument.
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            if (intent.equals("turnoff_device")) {
                nlpHandleTime = System.currentTimeMillis();
                if (shutdownHandler != null) {
                    shutdownHandler.shouldShutdown(null);
                }
            }
        }
        //查找设备
        else if (response.service.equals("OS7106331611.find_device")) {
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            if (intent.equals("find_device")) {
                nlpHandleTime = System.currentTimeMillis();
                if (findDeviceHandler != null) {
                    findDeviceHandler.shouldFindDevice(null);
                }
            }
        }
        //退出唤醒状态
        else if (response.service.equals("OS7106331611.exit_wakeup")) {
            if (response.intent == null) {
                return;
            }
            String intent = response.intent;
            if (!MyUtils.isValidString(intent)) {
                return;
            }
            if (intent.equals("exit")) {
                nlpHandleTime = System.currentTimeMillis();
                if (wakeupExitHandler != null) {
                    wakeupExitHandler.shouldExit(null);
                }
            }
        }
        //查询设备信息
        else if (response.service.equals("OS7106331611.device_status")) {

        }
        //不明白
        else if (response.service.contains("OS7106331611.others")) {
            // Fallback service: slots whose normalised value differs from what was heard are used
            // to rewrite the last chat message. Example: value "five" with normValue "5" replaces
            // each "five" in the content with "5", then the message is pushed out again.
            if (response.intent != null && response.slots != null) {
                JSONArray slots = response.slots;
                boolean shouldUpdate = false;
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.optJSONObject(i);
                    if (slot.has("normValue") && slot.has("value")) {
                        if (lastAIChatMessage != null) {
                            String oldContent = lastAIChatMessage.getContent();
                            String normValue = slot.optString("normValue");
                            String value = slot.optString("value");
                            // Slots whose two values already match change nothing.
                            if (normValue.equals(value)) {
                                continue;
                            } else {
                                String newContent = oldContent.replace(value, normValue);
                                lastAIChatMessage.setContent(newContent);
                                shouldUpdate = true;
                            }
                        }
                    }
                }
                if (shouldUpdate) {
                    updateChatMessage(lastAIChatMessage);
                }
            }
        }
        //智能服务
        else if (response.service.contains("smart_service")) {
            // Smart-service answers come from the app server via handleSmartService, keyed by
            // intent and an optional device type.
            String intent = response.intent;
            if (intent == null) {
                return;
            }
            if (intent.equals("confim_devicetype")) {
                // A device-type answer is acted on only while a device-type question is pending;
                // it is combined with the saved qaIntentName rather than the current intent.
                if (!inConfirmDeviceType) {
                    //不在问具体设备类型的意图
                    return;
                }
                nlpHandleTime = System.currentTimeMillis();
                String deviceType = getDeviceTypeFromSlots(response.slots);
                handleSmartService(qaIntentName, deviceType);
            } else if (MyUtils.isValidString(intent)) {
                nlpHandleTime = System.currentTimeMillis();
                handleSmartService(response);
            }
        }
        else if (response.service.equals("OS7106331611.linmo_cz")) {
        }
        //换茶
        else if (response.service.equals("OS7106331611.change_tea")) {
        }
        //支持服务
        else if (response.service.equals("OS7106331611.support_service")) {
            // Support intents: guide video, knowledge about the current tea, firmware version,
            // firmware update check and tea status. Every one except the guide video needs a
            // connected BLE device.
            String intent = response.intent;
            if (intent == null) {
                return;
            }
            if (intent.equals("guide_video")) {
                //引导视频

                nlpHandleTime = System.currentTimeMillis();
                // The activity is started from the Application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                Intent intent1 = new Intent(application, GuideVideoActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent1);

            } else if (intent.equals("current_tea_knowledge")) {
                //当前泡的是什么茶，从服务器请求茶知识
                nlpHandleTime = System.currentTimeMillis();
                if (application.bleDevice != null && application.bleDevice.isConnected()) {
                    // The tea id comes from the device's current brewing details; the summary is
                    // fetched from the server and spoken when it arrives.
                    getTeaInfoAndTTS(application.bleDevice.paofaDetailInfo.cz_id);
                } else {
                    fakeAIUIText("设备未连接，小密不知道主人现在泡的是什么茶");
                }
            } else if (intent.equals("firmware_version")) {
                //播报固件版本号
                nlpHandleTime = System.currentTimeMillis();
                if (application.bleDevice != null && application.bleDevice.isConnected()) {
                    fakeAIUIText("当前设备固件版本:" + application.bleDevice.deviceVersion);
                } else {
                    fakeAIUIText("设备未连接");
                }
            } else if (intent.equals("firmware_update")) {
                //固件更新
                nlpHandleTime = System.currentTimeMillis();
                if (application.bleDevice != null && application.bleDevice.isConnected()) {
                    getFirmwareVersionFromServer();
                } else {
                    fakeAIUIText("设备未连接");
                }
            } else if (intent.equals("query_tea_status")) {
                //播报茶叶状态
                nlpHandleTime = System.currentTimeMillis();
                if (application.bleDevice != null && application.bleDevice.isConnected()) {
                    ttsTeaStatus();
                } else {
                    fakeAIUIText("设备未连接");
                }
            }
        }
        else {
            // Services not matched above are answered with the engine's own answer text, and
            // counted as handled so the server message is skipped.
            if (MyUtils.isValidString(response.answer)) {
                //nlp不处理的通过文字回答
                nlpHandleTime = System.currentTimeMillis();
                fakeAIUIText(response.answer);
            }
        }
    }

    /**
     * Handles the server payload for an utterance. type 0 means no intent matched and the server's
     * message is spoken, unless health Q&A is active or the semantic path acted within the last 4
     * seconds. Otherwise the intent selects a branch that brews, changes volume or taste, answers
     * device queries, drives health Q&A or speaks the data field.
     */
    private void handleAfterResponse(JSONObject afterObj) {
        // Every payload clears the tea-offer flag; only the brew branch below, with two or more
        // matches, sets it again. A number choice therefore only counts right after a list of teas
        // was offered.
        inConfirmTea = false;
        // A literal "null" string is treated as no intent, so it falls to the final branch rather
        // than matching a named one.
        String intent = afterObj.optString("intent", "");
        if (intent.equals("null")) {//intent为字符串null时视为空
            intent = "";
        }
        // A missing type reads as -1, which skips the no-intent branch.
        int type = afterObj.optInt("type", -1);
        //没有匹配的意图，播报服务器返回的message
        if (type == 0) {
            //健康问答模式下不处理其它意图
            if (application.inHealthQA) {
                if (healthQAHandler != null) {
                    healthQAHandler.noIntent();
                }
                return;
            }
            // Example: a light command sets nlpHandleTime at t=10000 ms; a type 0 payload at
            // t=12500 gives 2500 < 4000, so the server message is dropped.
            if (System.currentTimeMillis() - nlpHandleTime < 4000) {
                LogUtils.e("---已经被nlp处理");
                return;
            }
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = jsonObject.optString("message");
            fakeAIUIText(message);
            return;
        }
        // The first item's summary is spoken: the Chinese summary when the app language is
        // Chinese, otherwise the English summary, falling back to the Chinese one when the English
        // one is empty.
        if (intent.equals("tea_knowledge")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            JSONArray array = jsonObject.optJSONArray("data");
            if (array == null) return;
            if (array.length() > 0) {
                JSONObject obj = array.optJSONObject(0);
                String cz_summary = obj.optString("cz_summary");
                String cz_summary_en = obj.optString("cz_summary_en");
                if (MyUtils.isChineseLanguage(application)) {
                    if (MyUtils.isValidString(cz_summary)) {
                        fakeAIUIText(cz_summary);
                    }
                } else {
                    if (MyUtils.isValidString(cz_summary_en)) {
                        fakeAIUIText(cz_summary_en);
                    } else {
                        fakeAIUIText(cz_summary);
                    }
                }
            }
        } else if (intent.equals("brew")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = jsonObject.optString("message");
            JSONArray array = jsonObject.optJSONArray("data");
            // The list is stored before the null check, so a payload without data also clears any
            // earlier list.
            selectTeaArray = array;
            if (array == null) return;
            // One match brews at once; two or three or more ask the user to choose, and the number
            // answer is handled by select_tea_index in handleAIResponse.
            if (array.length() == 1) {
                JSONObject obj = array.optJSONObject(0);
                String pfId = obj.optString("pf_id");
                LogUtils.e(" id:" + pfId);
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(pfId);
                }
            } else if (array.length() == 2) {
                //多个相似茶，让用户选择第几个
                inConfirmTea = true;
                // The prompt names both teas, and the dialog tips become example answers for this
                // choice.
                String cz_0 = array.optJSONObject(0).optString("cz");
                String cz_1 = array.optJSONObject(1).optString("cz");
                String format = String.format(application.getString(R.string.tts_two_teas), cz_0, cz_1);
                fakeAIUIText(format);
                tipStrArray = new String[]{"第一个", cz_0, cz_1};
                updateTipArray();
            } else if (array.length() >= 3) {
                //多个相似茶，让用户选择第几个
                inConfirmTea = true;
                // Only the first three matches are named in the prompt, though a number answer can
                // select any index up to the list's length.
                String cz_0 = array.optJSONObject(0).optString("cz");
                String cz_1 = array.optJSONObject(1).optString("cz");
                String cz_2 = array.optJSONObject(2).optString("cz");
                String format = String.format(application.getString(R.string.tts_three_teas), cz_0, cz_1, cz_2);
                fakeAIUIText(format);
                tipStrArray = new String[]{"第一个", cz_1, cz_2};
                updateTipArray();
            }
        }
        else if (intent.equals("linmo_cz")) {
            // Tea-change and recommendation intents share one shape: the first data item's id
            // starts brewing; an empty list or a missing id speaks the server message.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            if (jsonObject == null) return;
            JSONArray array = jsonObject.optJSONArray("data");
            String message = jsonObject.optString("message");
            if (array == null || array.length() <= 0) {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
                return;
            }
            JSONObject obj = array.optJSONObject(0);
            if (obj.has("id")) {
                String id = obj.optString("id");
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(id);
                }
            } else {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
            }
        }
        else if (intent.equals("cz_pf_change")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            if (jsonObject == null) return;
            JSONArray array = jsonObject.optJSONArray("data");
            String message = jsonObject.optString("message");
            if (array == null || array.length() <= 0) {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
                return;
            }
            JSONObject obj = array.optJSONObject(0);
            if (obj.has("id")) {
                String id = obj.optString("id");
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(id);
                }
            } else {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
            }
        }
        else if (intent.equals("brand_cz_change")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            if (jsonObject == null) return;
            JSONArray array = jsonObject.optJSONArray("data");
            String message = jsonObject.optString("message");
            if (array == null || array.length() <= 0) {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
                return;
            }
            JSONObject obj = array.optJSONObject(0);
            if (obj.has("id")) {
                String id = obj.optString("id");
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(id);
                }
            } else {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
            }
        }
        //推荐茶
        else if (intent.equals("recommond_tea")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            if (jsonObject == null) return;
            JSONArray array = jsonObject.optJSONArray("data");
            String message = jsonObject.optString("message");
            if (array == null || array.length() <= 0) {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
                return;
            }
            JSONObject obj = array.optJSONObject(0);
            if (obj.has("id")) {
                String id = obj.optString("id");
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(id);
                }
            } else {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
            }
        }
        else if (intent.equals("nearest_pf")) {
            // Same shape as the branches above, but the key read is pf_id instead of id.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            if (jsonObject == null) return;
            JSONArray array = jsonObject.optJSONArray("data");
            String message = jsonObject.optString("message");
            if (array == null || array.length() <= 0) {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
                return;
            }
            JSONObject obj = array.optJSONObject(0);
            if (obj.has("pf_id")) {
                String pfId = obj.optString("pf_id");
                //启动泡茶流程
                if (brewIntentHandler != null) {
                    brewIntentHandler.startBrew(pfId);
                }
            } else {
                //没有可泡的茶，播报提示
                fakeAIUIText(message);
            }
        }
        //再泡一次
        else if (intent.equals("brew_again")) {
            // Brewing again needs no payload data; the handler repeats its own last brew.
            if (brewIntentHandler != null) {
                brewIntentHandler.brewAgain();
            }
        }
        //减小音量
        else if (intent.equals("turn_down_brew_volume")) {
            // Acts only when volume is routed to the server path; see the flag check in
            // handleAIResponse.
            if (!MConfig.VolumeHandleTPP) {//由APP处理
                return;
            }
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = "";
            if (MyUtils.isChineseLanguage(application)) {
                message = jsonObject.optString("message");
            } else {
                message = jsonObject.optString("message_en");
            }
            // The amount may carry a sign. Example: data "-10" becomes "10" and the volume drops
            // by 10; empty or non-numeric data falls back to MConfig.VolumeStep.
            String data = jsonObject.optString("data").trim();
            if (data.startsWith("-")) {
                data = data.replace("-", "");
            }
            if (data.length() > 0 && TextUtils.isDigitsOnly(data)) {
                if (volumeHandler != null) {
                    volumeHandler.volumeDown(Integer.valueOf(data), message);
                }
            } else {
                if (volumeHandler != null) {
                    volumeHandler.volumeDown(MConfig.VolumeStep, message);
                }
            }
        }
        //增大音量
        else if (intent.equals("turn_up_brew_volume")) {
            if (!MConfig.VolumeHandleTPP) {//由APP处理
                return;
            }
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = "";
            if (MyUtils.isChineseLanguage(application)) {
                message = jsonObject.optString("message");
            } else {
                message = jsonObject.optString("message_en");
            }
            // Example: data "+15" becomes "15" and the volume rises by 15; otherwise
            // MConfig.VolumeStep is used.
            String data = jsonObject.optString("data").trim();
            if (data.startsWith("+")) {
                data = data.replace("+", "");
            }
            if (data.length() > 0 && TextUtils.isDigitsOnly(data)) {
                if (volumeHandler != null) {
                    volumeHandler.volumeUp(Integer.valueOf(data), message);
                }
            } else {
                if (volumeHandler != null) {
                    volumeHandler.volumeUp(MConfig.VolumeStep, message);
                }
            }
        }
        //音量设置为百分比
        else if (intent.equals("change_volume_number")) {
            if (!MConfig.VolumeHandleTPP) {//由APP处理
                return;
            }
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = "";
            if (MyUtils.isChineseLanguage(application)) {
                message = jsonObject.optString("message");
            } else {
                message = jsonObject.optString("message_en");
            }
            // Example: data "40%" becomes "40", the message's {number} placeholder is filled with
            // "40", and the volume is set to 40. Without a number nothing changes, and no message
            // is spoken.
            String data = jsonObject.optString("data").trim();
            data = data.replace("%", "");
            if (data.length() > 0 && TextUtils.isDigitsOnly(data)) {
                message = message.replace("{number}", data);
                if (volumeHandler != null) {
                    volumeHandler.volumeTo(Integer.valueOf(data), message);
                }
            }
        }
        else if (intent.equals("teacount")) {
            // Device-status intents pass the server's data text to the matching
            // DeviceStatusHandler query callback, which decides what to say.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (deviceStatusHandler != null) {
                deviceStatusHandler.onQueryTeaCount(tts);
            }
        } else if (intent.equals("teaname")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (deviceStatusHandler != null) {
                //当前泡的茶叶名字
                deviceStatusHandler.onQueryTeaName(tts);
            }
        } else if (intent.equals("device_battery")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (deviceStatusHandler != null) {
                //电池电量
                deviceStatusHandler.onQueryBattery(tts);
            }
        } else if (intent.equals("device_name")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (deviceStatusHandler != null) {
                //设备名称
                deviceStatusHandler.onQueryDeviceName(tts);
            }
        }
        else if (intent.equals("people_paper")) {
            // These intents speak the server's data text as is, when it is valid.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }
        }
        else if (intent.equals("mini_work")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }
        }
        else if (intent.equals("first_principle")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }
        }
        else if (intent.equals("sishijiufang")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }
        }
        else if (intent.equals("sishijiufangfu")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }
        }
        //恢复默认口味
        else if (intent.equals("back_to_default")) {
            // Taste adjustments switch the brew to a pf id from the payload (old_pfid to restore
            // the default, new_pfid for lighter or stronger) and hand the server message to the
            // handler along with it.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                String old_pfid = data.optString("old_pfid");
                if (MyUtils.isValidString(old_pfid)) {
                    //在APP中切换回原口味
                    if (brewUpdateIntentHandler != null) {
                        brewUpdateIntentHandler.updateBrewDefault(old_pfid, message);
                    }
                }
            }
        }
        //稍稍清淡
        else if (intent.equals("slacker")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                String newPfId = data.optString("new_pfid");
                if (MyUtils.isValidString(newPfId)) {
                    //在APP中切换口味
                    if (brewUpdateIntentHandler != null) {
                        brewUpdateIntentHandler.updateBrewSlacker(newPfId, message);
                    }
                }
            }
        }
        //浓一点
        else if (intent.equals("thicker")) {
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                String newPfId = data.optString("new_pfid");
                if (MyUtils.isValidString(newPfId)) {
                    //在APP中切换口味
                    if (brewUpdateIntentHandler != null) {
                        brewUpdateIntentHandler.updateBrewThicker(newPfId, message);
                    }
                }
            }
        } else if (intent.equals("yes") || intent.equals("answer_yes")) {
            //健康问答 回答是
            if (healthQAHandler != null) {
                // Yes/no and step intents go to the health Q&A handler. The "no" intent is also
                // seen by handleAIResponse, where it only acts while teas are offered.
                healthQAHandler.answerYes();
            }
        } else if (intent.equals("no") || intent.equals("answer_no")) {
            //健康问答 回答不是
            if (healthQAHandler != null) {
                healthQAHandler.answerNo();
            }
        } else if (intent.equals("next_step")) {
            if (healthQAHandler != null) {
                healthQAHandler.nextStep();
            }
        } else if (intent.equals("last_step")) {
            if (healthQAHandler != null) {
                healthQAHandler.previousStep();
            }
        } else {//其它云端回答的意图处理
            // Any other intent, including an empty one with a non-zero type, speaks the data text
            // when it is valid.
            JSONObject jsonObject = afterObj.optJSONObject("json");
            String tts = jsonObject.optString("data");
            if (MyUtils.isValidString(tts)) {
                fakeAIUIText(tts);
            }

        }
    }

    /**
     * Duplicates are ignored, so a listener registered twice is notified once and removed by one
     * call.
     */
    public void addAIMessageListener(AIMessageListener messageListener) {
        if (!messageListenerList.contains(messageListener)) {
            messageListenerList.add(messageListener);
        }
    }

    public void removeAiMessageListener(AIMessageListener messageListener) {
        messageListenerList.remove(messageListener);
    }

    /**
     * Each handler setter replaces the previous handler; passing null turns that intent's handling
     * off, since every call site checks for null.
     */
    public void setBrewUpdateIntentHandler(BrewUpdateIntentHandler brewUpdateIntentHandler) {
        this.brewUpdateIntentHandler = brewUpdateIntentHandler;
    }

    public void setBrewIntentHandler(BrewIntentHandler brewIntentHandler) {
        this.brewIntentHandler = brewIntentHandler;
    }

    public void setChangeMusicHandler(ChangeMusicHandler changeMusicHandler) {
        this.changeMusicHandler = changeMusicHandler;
    }

    public void setLightHandler(LightHandler lightHandler) {
        this.lightHandler = lightHandler;
    }

    public void setVolumeHandler(VolumeHandler volumeHandler) {
        this.volumeHandler = volumeHandler;
    }

    public void setFindDeviceHandler(FindDeviceHandler findDeviceHandler) {
        this.findDeviceHandler = findDeviceHandler;
    }

    public void setShutdownHandler(ShutdownHandler shutdownHandler) {
        this.shutdownHandler = shutdownHandler;
    }

    public void setWakeupExitHandler(WakeupExitHandler wakeupExitHandler) {
        this.wakeupExitHandler = wakeupExitHandler;
    }

    public void setDeviceStatusHandler(DeviceStatusHandler deviceStatusHandler) {
        this.deviceStatusHandler = deviceStatusHandler;
    }

    public void setHealthQAHandler(HealthQAHandler healthQAHandler) {
        this.healthQAHandler = healthQAHandler;
    }

    /**
     * 绑定AIUI用户id
     *
     * @param uid
     */
    private void bindUid(String uid) {
        // Posts the engine's user id to the app server as aiui_userid. The test server is used
        // when MConfig.TEST_Server is set; otherwise the production URL with server2.php swapped
        // for server.php. Callbacks are empty, so failures are ignored.
        Map params = new HashMap();
        params.put("aiui_userid", uid);
        if (MConfig.TEST_Server) {
            MyHttpUtil.doPost(MConfig.test_server_2 + "?type=aiuserToUser", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(String response) {

                }

                @Override
                public void noNetwork() {

                }
            });
        } else {
            MyHttpUtil.doPost(MConfig.server.replace("server2.php", "server.php") + "?type=aiuserToUser",
                    params, new MyHttpUtil.MyHttpCallBack() {
                        @Override
                        public void onFailure(Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void noNetwork() {
                        }
                    });
        }
    }

    /**
     * 显示AI消息框
     *
     * @param activity
     */
    private void showAIMessageDialog(Activity activity) {
        // Builds the dialog on the given activity, or reuses the current one. A dialog tied to a
        // destroyed activity is dropped first so a fresh one is made. A reused dialog stays
        // attached to the activity it was first built on.
        if (activity.isDestroyed()) {
            aiChatDialog = null;
            //Activity已销毁，需要重新创建对话框
        }
        if (aiChatDialog == null) {
            aiChatDialog = new AIChatDialog(activity);
        }
        // The dismiss listener nulls the field, so the next wakeup builds a new dialog and later
        // updates skip the dismissed one.
        aiChatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                LogUtils.e("----aiChatDialog  onDismiss");
                aiChatDialog = null;
            }
        });
        aiChatDialog.setTipArray(tipStrArray);
        aiChatDialog.show();
    }

    /**
     * 更新底部提示语数组
     */
    private void updateTipArray() {
        // Pushes the current tips to the dialog only when it is showing; otherwise
        // showAIMessageDialog applies them when it next shows.
        if (aiChatDialog != null&&aiChatDialog.isShowing()) {
            aiChatDialog.setTipArray(tipStrArray);
        }
    }

    /**
     * 从服务器更新提示语
     */
    private void refreshTip() {
        // Fetches the tip list with type getAiRemind from the test or production server. With
        // rcode 1 and a non-empty CN array, tipStrArray is replaced and the dialog refreshed; any
        // other reply keeps the old tips, and a JSON error is only printed.
        Map map = new HashMap();
        map.put("type", "getAiRemind");
        if (MConfig.TEST_Server) {
            MyHttpUtil.doGet(MConfig.test_server_2, map, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject respObj = new JSONObject(response);
                        int rcode = respObj.optInt("rcode");
                        // getJSONObject, unlike the opt calls, throws when data is missing; that
                        // lands in the catch below.
                        if (rcode == 1) {
                            JSONObject data = respObj.getJSONObject("data");
                            JSONArray cn = data.optJSONArray("CN");
                            if (cn != null && cn.length() > 0) {
                                tipStrArray = new String[cn.length()];
                                for (int i = 0; i < tipStrArray.length; i++) {
                                    tipStrArray[i] = (String) cn.opt(i);
                                }
                                updateTipArray();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void noNetwork() {

                }
            });
        } else {
            MyHttpUtil.doGet(MConfig.server.replace("server2.php", "server.php"), map, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject respObj = new JSONObject(response);
                        int rcode = respObj.optInt("rcode");
                        if (rcode == 1) {
                            JSONObject data = respObj.getJSONObject("data");
                            JSONArray cn = data.optJSONArray("CN");
                            if (cn != null && cn.length() > 0) {
                                tipStrArray = new String[cn.length()];
                                for (int i = 0; i < tipStrArray.length; i++) {
                                    tipStrArray[i] = (String) cn.opt(i);
                                }
                                updateTipArray();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void noNetwork() {

                }
            });
        }

    }

    /**
     * tts茶叶状态
     */
    private void ttsTeaStatus() {
        // Speaks the brewing status; T_Nova and T_SpaceWalk use the EA rules, T_Cup the CA rules,
        // and other types the rules below. bleDevice must be connected, as the support-service
        // branch checks before calling.
        DeviceType currentDeviceType = App.getInstance().getCurrentDeviceType();
        if (currentDeviceType == DeviceType.T_Nova || currentDeviceType == DeviceType.T_SpaceWalk) {
            ttsTeaStatusEA();
        } else if (currentDeviceType == DeviceType.T_Cup) {
            ttsTeaStatusCA();
        } else {
            String tts = "";
            // xicha is checked first, so a value of 1 gives the wash prompt whatever teaStatus is.
            // Inside the next branch teaStatus is 1, so a non-zero teaCount gives brewing and zero
            // gives waiting.
            if (application.bleDevice.xicha == 1) {
                tts = "当前状态:请洗茶";
            } else if (application.bleDevice.teaStatus == 1) {
                if (application.bleDevice.teaCount != 0 || application.bleDevice.teaStatus != 1) {
                    tts = "当前状态:泡茶中";
                } else {
                    tts = "当前状态:等待泡茶";
                }
            } else {
                // Outside those cases, "ready" needs teaStatus 0, nullCup 0 and at least one brew
                // counted; anything else is waiting.
                if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 &&
                        application.bleDevice.teaCount > 0) {
                    tts = "当前状态:茶泡好了";
                } else {
                    tts = "当前状态:等待泡茶";
                }
            }
            fakeAIUIText(tts);
        }

    }

    //EA专用
    private void ttsTeaStatusEA() {
        // Status by teaStatus and teaStatus_sub. Example: teaStatus 1 with sub 4 gives brewing;
        // teaStatus 0 with sub 2 and teaCount 3 gives ready; sub 4 while teaStatus is 0 falls to
        // waiting, as does any teaStatus other than 0 or 1.
        String result;
        if (application.bleDevice.teaStatus == 0) {
            switch (application.bleDevice.teaStatus_sub) {
                case 1:
                    result = "当前状态:请洗茶";
                    break;
                case 2:
                    if (application.bleDevice.teaCount > 0) {
                        result = "当前状态:茶泡好了";
                    } else {
                        result = "当前状态:等待泡茶";
                    }
                    break;
                default:
                    result = "当前状态:等待泡茶";
                    break;
            }
        } else if (application.bleDevice.teaStatus == 1) {
            switch (application.bleDevice.teaStatus_sub) {
                case 1:
                    result = "当前状态:请洗茶";
                    break;
                case 4:
                    result = "当前状态:泡茶中";
                    break;
                case 2:
                    if (application.bleDevice.teaCount > 0) {
                        result = "当前状态:茶泡好了";
                    } else {
                        result = "当前状态:等待泡茶";
                    }
                    break;
                default:
                    result = "当前状态:等待泡茶";
                    break;
            }
        } else {
            result = "当前状态:等待泡茶";
        }

        fakeAIUIText(result);
    }


    //CA专用
    private void ttsTeaStatusCA() {
        // Defaults to waiting. teaStatus 1 gives brewing when teaCount is non-zero and the wash
        // prompt when it is zero. teaStatus 0 with nullCup 0 and teaCount above 0 gives ready.
        String ttsText = "当前状态:等待泡茶";
        if (application.bleDevice.teaStatus == 1) {
            if (application.bleDevice.teaCount != 0 || application.bleDevice.teaStatus != 1) {
                ttsText = "当前状态:泡茶中";
            } else {
                ttsText = "当前状态:请洗茶";
            }
        } else {
            if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0) {
                if (application.bleDevice.teaCount > 0) {
                    ttsText = "当前状态:茶泡好了";
                }
            }
        }
        fakeAIUIText(ttsText);
    }

    /**
     * 从服务器获取最新固件信息
     */
    private void getFirmwareVersionFromServer() {
        // Requests the newest firmware for this device id and version. An rcode of 0 speaks that
        // the firmware is current. An rcode of 1 with a download URL compares the first entry's
        // ver with the device version as decimals and opens FirmwareInfoActivity when the server's
        // is higher.
        Map map = new HashMap();
        map.put("type", "gj");
        map.put("deviceid", MySharedPreferences.getInstance(application).getuserDeviceId());
        map.put("version", "" + application.bleDevice.deviceVersion);

        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String response) {
                // With MConfig.TEST_OAD set, the server reply is replaced by a locally built one
                // pointing at MConfig.TEST_OAD_URL, so the update screen can be reached regardless
                // of the server.
                if (MConfig.TEST_OAD) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("rcode", 1);
                        jsonObject.put("rmsg", "ok");
                        jsonObject.put("rmsg_en", "ok");
                        JSONArray array = new JSONArray();
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("id", "129");
                        itemObj.put("head", "CA");
                        itemObj.put("ver", "9.99");
                        itemObj.put("url", MConfig.TEST_OAD_URL);
                        itemObj.put("downloadsize", "67269");
                        itemObj.put("content", "我的测试测试测试");
                        itemObj.put("time", "2020-01-27 12:38:07");
                        itemObj.put("md5", "a8dff9309750ceab295e3f3448f1b5d7");
                        itemObj.put("content_en", "我的测试测试测试");
                        array.put(itemObj);
                        jsonObject.put("obj", array);
                        com.mimenix.okble.common.LogUtils.e("tester", " my jsonobj:" + jsonObject.toString());
                        response = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ViseLog.e("oad resp:" + response);

                // An empty reply does nothing and nothing is spoken.
                if (response == null || response.equals("")) {
                    return;
                }
                Gson gson = new Gson();
                // Gson reads untyped JSON numbers as Double, hence the cast; the same reply is
                // then parsed again into DeviceVersionJson for the typed fields.
                HashMap<String, Object> map = gson.fromJson(response, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                Double rcode = (Double) map.get("rcode");
                if (rcode == 0) {
                    String hint = "当前固件:" + application.bleDevice.deviceVersion + "," + "您已经是最新固件";
                    fakeAIUIText(hint);
                    return;
                }
                DeviceVersionJson versionJson = gson.fromJson(response, DeviceVersionJson.class);
                if (Integer.valueOf(versionJson.rcode) == 1) {
                    List<DeviceVersionObj> deviceVersionList = versionJson.obj;
                    DeviceVersionObj deviceVersion = null;
                    if (deviceVersionList != null && !deviceVersionList.isEmpty()) {
                        deviceVersion = deviceVersionList.get(0);
                    }
                    // Entries without a URL are ignored silently, with no spoken reply.
                    if (deviceVersion != null && deviceVersion.url != null && !deviceVersion.url.equals("")) {
                        double serverFirmwareVersion = Double.valueOf(deviceVersion.ver);
                        ViseLog.e("服务器固件版本号:%f,设备固件版本号:%s", serverFirmwareVersion, application.bleDevice.deviceVersion);
                        // Example: server ver "2.1" and device version "2.0" give 2.1 > 2.0, so
                        // the update screen opens with the entry passed as the FirmwareInfo extra.
                        if (serverFirmwareVersion > Double.valueOf(application.bleDevice.deviceVersion)) {
                            //需要更新固件
                            Intent intent = new Intent(application, FirmwareInfoActivity.class);
                            intent.putExtra("FirmwareInfo", deviceVersion);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            application.startActivity(intent);
                        } else {
                            //不需要更新固件
                            String hint = "当前固件:" + application.bleDevice.deviceVersion + "," + "您已经是最新固件";
                            fakeAIUIText(hint);
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * 通过茶叶id获取茶叶详情，然后tts回答
     */
    private void getTeaInfoAndTTS(String czId) {
        // Looks up tea details by cz id (type scantea2, step czid) and speaks the summary when
        // rcode is "1".
        Map map = new HashMap();
        map.put("type", "scantea2");
        map.put("step", "czid");
        map.put("value", czId);
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.equals("")) {
                    return;
                }
                // Any parse or field error is swallowed, so a malformed reply simply produces no
                // speech.
                try {
                    Gson gson = new Gson();
                    CzDetailInfoJson czDetailInfoJson = gson.fromJson(response, CzDetailInfoJson.class);
                    if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
                        String hint = czDetailInfoJson.czinfo.cz_summary;
                        fakeAIUIText(hint);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * 获取AIUIParams
     *
     * @return
     */
    private String getAIUIParams() {
        // Reads the engine config from assets/cfg/aiui_phone.cfg and sets global.scene to main_box
        // on the test server or main otherwise. If the file cannot be read the result is "", and
        // if it is not valid JSON the unmodified file text is returned.
        String result = "";
        try {
            AssetManager assetManager = application.getResources().getAssets();
            InputStream ims = assetManager.open("cfg/aiui_phone.cfg");
            // The buffer is sized by available() and filled by one read call, so the file is taken
            // in a single pass.
            int length = ims.available();
            byte[] buffer = new byte[length];

            ims.read(buffer);

            ims.close();

            result = new String(buffer);
            JSONObject resultJson = new JSONObject(result);
            // put() changes the object held inside resultJson, so the toString below includes the
            // new scene.
            if (MConfig.TEST_Server) {
                resultJson.optJSONObject("global").put("scene", "main_box");
            } else {
                resultJson.optJSONObject("global").put("scene", "main");
            }
            result = resultJson.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps slot names to a device type code: t_master gives "DA", t_nova gives "EA", and other
     * names are ignored. When several slots match, the last one wins; no match or no slots gives
     * null, and the request then omits devicetype.
     */
    private String getDeviceTypeFromSlots(JSONArray slots) {
        String deviceType = null;
        if (slots == null || slots.length() <= 0) {
            return null;
        }
        for (int i = 0; i < slots.length(); i++) {
            JSONObject obj = slots.optJSONObject(i);
            String name = obj.optString("name");
            if (name != null && !name.equals("devicename")) {
                if (name.equals("t_master")) {
                    deviceType = "DA";
                } else if (name.equals("t_nova")) {
                    deviceType = "EA";
                }

            }
        }
        return deviceType;
    }

    /**
     * Takes the device type from the response's own slots; it may be null.
     */
    private void handleSmartService(AIResponse aiResponse) {
        String deviceType = getDeviceTypeFromSlots(aiResponse.slots);
        ViseLog.e(" intent:" + aiResponse.intent + " deviceType:" + deviceType);
        handleSmartService(aiResponse.intent, deviceType);
    }

    /**
     * Asks the app server (type getAiQaDetail) for the answer to a smart-service intent.
     * need_devicetype 1 stores the intent, sets inConfirmDeviceType and speaks the device-type
     * question, whose end restarts recording through onSpeakCompleted. need_devicetype 0 speaks
     * a_desc, and other values do nothing.
     */
    private void handleSmartService(final String intent, String deviceType) {
        // Same server choice as bindUid and refreshTip: the test URL, or the production URL with
        // server2.php swapped for server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        Map map = new HashMap();
        map.put("type", "getAiQaDetail");
        map.put("intent", intent);
        if (deviceType != null) {
            map.put("devicetype", deviceType);
        }
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                try {
                    JSONObject respObj = new JSONObject(response);
                    int rcode = respObj.optInt("rcode");
                    if (rcode == 1) {
                        int need_devicetype = respObj.optInt("need_devicetype", -1);
                        // A missing need_devicetype reads as -1 and matches neither branch, so
                        // nothing is spoken.
                        if (need_devicetype == 1) {
                            //选择类型
                            inConfirmDeviceType = true;
                            qaIntentName = intent;
                            String hint = application.getString(R.string.tts_select_devicetype);
                            fakeAIUIText(hint);
                        } else if (need_devicetype == 0) {
                            String a_desc = respObj.optString("a_desc");
                            if (MyUtils.isValidString(a_desc)) {
                                fakeAIUIText(a_desc);
                            }
                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Receives the text of each finished utterance, as read from the TTS engine.
     */
    public interface TTSCompleteListener {
        void onTTSComplete(String text);
    }

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    public void setTTSCompleteListener(TTSCompleteListener ttsCompleteListener) {
        this.ttsCompleteListener = ttsCompleteListener;
    }

    public void removeTTSCompleteListener() {
        this.ttsCompleteListener = null;
    }
}
