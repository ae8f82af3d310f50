/*
 * One row of a sectioned friend-request list, either a header carrying only nickname or a request
 * whose status tells pending from approved.
 */
package com.misalin.teabuddy.object.friend;

import com.chad.library.adapter.base.entity.JSectionEntity;

import java.io.Serializable;

public class FriendRequestInfo extends JSectionEntity implements Serializable {
    //0-待审核  1-已同意
    public int status;
    public String id;
    public String headimgurl;
    public String userid;
    public String nickname;
    public String create_time;
    private boolean isHeader;

    public FriendRequestInfo(String nickname, boolean isHeader) {
        this.nickname = nickname;
        this.isHeader = isHeader;
    }

    /**
     * Only status 1 counts as approved, so 0 or any other value returns false.
     */
    public boolean isApproved() {
        return status == 1;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
