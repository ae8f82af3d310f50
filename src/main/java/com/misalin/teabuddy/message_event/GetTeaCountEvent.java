/*
 * No fields at all; the class is its only content.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 提醒需要获取冲泡次数
 */
public class GetTeaCountEvent {

    public GetTeaCountEvent() {

    }
}
