/*
 * Plain holder for a friend request's message, source and userid, with no logic.
 */
package com.misalin.teabuddy.object.friend;

public class FriendRequestDetail {
    public String message;
    public String source;
    public String userid;
}
