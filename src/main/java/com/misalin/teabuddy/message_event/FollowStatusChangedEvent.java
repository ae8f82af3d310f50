/*
 * Pairs a user id with that user's follow status; both are fixed at construction and exposed
 * through getters.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 关注状态改变
 */
public class FollowStatusChangedEvent {

    private String userId;
    /**
     * Plain int code; this class defines no allowed values and checks none.
     */
    private int followStatus;

    public FollowStatusChangedEvent(String userId, int followStatus) {
        this.userId = userId;
        this.followStatus = followStatus;
    }

    public String getUserId() {
        return userId;
    }

    public int getFollowStatus() {
        return followStatus;
    }
}
