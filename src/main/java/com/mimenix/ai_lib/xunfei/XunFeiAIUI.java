/*
 * A single shared object that connects the SpeechStandIn service to the app's AICallback and
 * XunFeiTTSListener. init connects the service with one listener that passes on each service event
 * to the callback set by setCallback: connection, end of recording, recognized text as a user chat
 * message, semantic results turned into an AIResponse, and post-processing results. startSpeak and
 * stopSpeak drive listening, and startTTS speaks text and passes speech progress to the TTS
 * listener. Both the callback and the TTS listener are read when an event arrives, so setting them
 * after init still takes effect, and any event that arrives while one is unset is dropped.
 */
package com.mimenix.ai_lib.xunfei;

import android.app.Application;

import com.mimenix.ai_core.tts.LogUtils;
import com.mimenix.ai_lib.AICallback;
import com.mimenix.ai_lib.AIChatMessage;
import com.mimenix.ai_lib.AIResponse;
import com.mimenix.ai_lib.IAI;

import org.json.JSONObject;

import standin.speech.SpeechStandIn;

/**
 * 讯飞AIUI：录音识别、语义理解和语音合成。语音服务由 SpeechStandIn 代替。
 */
public class XunFeiAIUI implements IAI {
    private static final String TAG = "XunFeiAIUI";
    /**
     * Created lazily by getInstance, which is synchronized so that two threads making the first
     * call at the same time get the same object.
     */
    private static XunFeiAIUI instance;

    private final SpeechStandIn service = SpeechStandIn.get();
    private AICallback callback;
    private XunFeiTTSListener ttsListener;
    private String ttsText;

    public static synchronized XunFeiAIUI getInstance() {
        if (instance == null) {
            instance = new XunFeiAIUI();
        }
        return instance;
    }

    /**
     * params 为 cfg/aiui_phone.cfg 的内容
     */
    public void init(Application application, String params) {
        LogUtils.e(TAG, "init params:" + params);
        // The anonymous listener reads the callback field at each event rather than capturing it,
        // so a later setCallback redirects all following events.
        service.connect(params, new SpeechStandIn.Listener() {
            @Override
            public void onConnected(String uid) {
                if (callback != null) {
                    callback.onConnectServer(uid);
                }
            }

            @Override
            public void onRecordEnd() {
                if (callback != null) {
                    callback.onRecordComplete();
                }
            }

            @Override
            public void onRecognized(String text) {
                LogUtils.e(TAG, "识别结果:" + text);
                if (callback != null) {
                    // Recognized speech becomes a TYPE_USER message; the AI's answer arrives
                    // separately through onResult.
                    callback.addChatMessage(new AIChatMessage(AIChatMessage.TYPE_USER, text));
                }
            }

            @Override
            public void onResult(JSONObject result) {
                LogUtils.e(TAG, "语义结果:" + result);
                if (callback != null) {
                    // The raw JSON goes through parseSemantic and then toResponse; rc and data are
                    // read into the SemanticResult but are not copied into the AIResponse.
                    callback.onResponse(toResponse(parseSemantic(result)));
                }
            }

            @Override
            public void onAfterResult(JSONObject result) {
                LogUtils.e(TAG, "后处理结果:" + result);
                if (callback != null) {
                    callback.onAfterResponse(result);
                }
            }
        });
    }

    /**
     * Missing keys do not throw: rc becomes 0 and the object fields become null, following the
     * org.json opt* methods.
     */
    private SemanticResult parseSemantic(JSONObject obj) {
        SemanticResult result = new SemanticResult();
        result.rc = obj.optInt("rc");
        // The explicit null fallback lets a missing service be told apart from an empty one;
        // answer uses optString's ordinary default instead.
        result.service = obj.optString("service", null);
        result.answer = obj.optString("answer");
        result.data = obj.optJSONObject("data");
        result.semantic = obj.optJSONObject("semantic");
        return result;
    }

    private AIResponse toResponse(SemanticResult result) {
        AIResponse response = new AIResponse();
        response.service = result.service;
        response.answer = result.answer;
        // Without a semantic object, intent, slots and template are not set on the response.
        if (result.semantic != null) {
            response.intent = result.semantic.optString("intent", null);
            response.slots = result.semantic.optJSONArray("slots");
            response.template = result.semantic.optString("template");
        }
        return response;
    }

    @Override
    public void setCallback(AICallback callback) {
        this.callback = callback;
    }

    public void setTTSListener(XunFeiTTSListener ttsListener) {
        this.ttsListener = ttsListener;
    }

    @Override
    public void startSpeak() {
        service.startListening();
    }

    @Override
    public boolean stopSpeak() {
        // Returns whatever the service reports for the stop request.
        return service.stopListening();
    }

    /**
     * 把文字当作AI的回答加入对话
     */
    @Override
    public void fakeAIUIText(String text) {
        if (callback != null) {
            // The text is only added to the chat as an AI message; it is not spoken unless
            // startTTS is also called.
            callback.addChatMessage(new AIChatMessage(AIChatMessage.TYPE_AI, text));
        }
    }

    public void startTTS(String text) {
        // Stored before speaking starts, so getTTSText already returns this text during the speech
        // callbacks; each call replaces the previous text.
        ttsText = text;
        // Each call builds a new SpeakListener, but each event still reads the current ttsListener
        // field.
        service.speak(text, new SpeechStandIn.SpeakListener() {
            @Override
            public void onSpeakBegin() {
                if (ttsListener != null) {
                    ttsListener.onSpeakBegin();
                }
            }

            @Override
            public void onSpeakProgress(int percent) {
                if (ttsListener != null) {
                    ttsListener.onSpeakProgress(percent);
                }
            }

            @Override
            public void onSpeakCompleted() {
                if (ttsListener != null) {
                    ttsListener.onSpeakCompleted();
                }
            }
        });
    }

    public void stopTTS() {
        service.stopSpeaking();
    }

    //当前(最近一次)合成的文字
    public String getTTSText() {
        return ttsText;
    }

    @Override
    public void release() {
        // Stops both listening and speaking; the callback, the TTS listener and the single shared
        // object are all kept.
        service.stopListening();
        service.stopSpeaking();
    }
}
