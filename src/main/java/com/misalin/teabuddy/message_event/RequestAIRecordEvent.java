/*
 * Empty trigger type with no parameters for the recording request.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 触发AI语音输入
 */
public class RequestAIRecordEvent {

    public RequestAIRecordEvent() {

    }
}
