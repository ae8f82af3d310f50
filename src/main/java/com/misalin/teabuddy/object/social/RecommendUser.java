/*
 * A SocialUser extended with a list of mutual users. The list is created on the first
 * addMutualUser call, so getMutualUserCount returns 0 while it is still null.
 */
package com.misalin.teabuddy.object.social;

import java.util.ArrayList;

public class RecommendUser extends SocialUser {
    public ArrayList<SocialUser> headimgurl_list;

    public RecommendUser(String name, boolean isHeader) {
        super(name, isHeader);
    }

    public void addMutualUser(SocialUser user) {
        if (headimgurl_list == null) {
            headimgurl_list = new ArrayList<>();
        }
        headimgurl_list.add(user);
    }

    public int getMutualUserCount() {
        return headimgurl_list == null ? 0 : headimgurl_list.size();
    }
}
