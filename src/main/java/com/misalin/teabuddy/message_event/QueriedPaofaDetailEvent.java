/*
 * Contains no detail fields; the event type is its only content.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 请求完泡法详情后的消息
 */
public class QueriedPaofaDetailEvent {

    public QueriedPaofaDetailEvent() {

    }
}
