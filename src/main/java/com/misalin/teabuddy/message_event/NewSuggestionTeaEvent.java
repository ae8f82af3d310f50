/*
 * Marker class with no payload and a single empty public constructor.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 需要获取推荐的新茶信息
 */
public class NewSuggestionTeaEvent {

    public NewSuggestionTeaEvent() {

    }
}
