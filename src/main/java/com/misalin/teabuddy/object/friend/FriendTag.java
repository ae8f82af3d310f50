/*
 * The constructor sets only name, so id and remarks stay null and friendsCount stays 0 until
 * filled in. selected is changed only through its getter and setter.
 */
package com.misalin.teabuddy.object.friend;

import java.io.Serializable;

/**
 * A friend tag (group). selected is screen state only.
 */
public class FriendTag implements Serializable {
    public String id;
    public String name;
    public String remarks;
    public int friendsCount;

    private boolean selected;

    public FriendTag(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
