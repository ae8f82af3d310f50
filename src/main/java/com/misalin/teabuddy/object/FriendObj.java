/*
 * List entry that acts either as a section header or as a normal row, and the isHeader override
 * reports the constructor's flag. Name and header status are fixed at construction, while pinyin,
 * a suggestion text and an approval flag are set afterwards.
 */
package com.misalin.teabuddy.object;

import com.chad.library.adapter.base.entity.JSectionEntity;

/**
 * @Description: 朋友实体类
 */
public class FriendObj extends JSectionEntity {

    private String name;
    private String suggestDesc;
    private boolean isHeader;
    /**
     * Null until setPinyin is called.
     */
    private String pinyin;
    /**
     * Defaults to true, so an entry counts as approved unless setApproved(false) is called.
     */
    private boolean isApproved = true;

    public FriendObj(String name, boolean isHeader) {
        this.name = name;
        this.isHeader = isHeader;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setSuggestDesc(String suggestDesc) {
        this.suggestDesc = suggestDesc;
    }

    public String getSuggestDesc() {
        return suggestDesc;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;
    }

    public boolean isApproved() {
        return isApproved;
    }
}
