/*
 * Empty event with no result data attached to the finished check.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 邀请码校验完毕
 */
public class InviteCodeFinishEvent {

    public InviteCodeFinishEvent() {

    }
}
