package com.misalin.teabuddy.object.friend;

import java.io.Serializable;

/**
 * Serializable holder for one search hit with nickname, userid and headimgurl.
 */
public class FriendSearchResult implements Serializable {
    public String nickname;
    public String userid;
    public String headimgurl;

}
