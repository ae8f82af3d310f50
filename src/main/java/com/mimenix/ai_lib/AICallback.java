/*
 * Callback for an AI session's results and progress: a parsed response, the raw JSON, end of
 * recording, server connection, and chat messages added or updated.
 */
package com.mimenix.ai_lib;

import org.json.JSONObject;

/**
 * AI的结果回调
 */
public interface AICallback {
    void onResponse(AIResponse response);
    void onAfterResponse(JSONObject aiResult);
    void onRecordComplete();
    void onConnectServer(String serverDomain);
    void addChatMessage(AIChatMessage message);
    void updateChatMessage(AIChatMessage message);
}
