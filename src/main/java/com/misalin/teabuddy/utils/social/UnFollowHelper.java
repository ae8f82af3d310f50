package com.misalin.teabuddy.utils.social;

/**
 * 取消关注用户：POST type=friends_unfollow，表单字段 userid; replies and callbacks as FollowHelper's.
 */
public class UnFollowHelper extends FollowHelper {

    public UnFollowHelper(String userid) {
        super(userid, "friends_unfollow");
    }
}
