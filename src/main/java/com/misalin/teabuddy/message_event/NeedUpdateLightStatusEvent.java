/*
 * Holds no light state; the type itself is the entire signal.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 用于更新灯光状态
 */
public class NeedUpdateLightStatusEvent {

    public NeedUpdateLightStatusEvent() {

    }
}
