/*
 * Groups a list of LightModeItemObject entries with an expanded flag and a selected index.
 */
package com.misalin.teabuddy.object;

import java.util.List;

public class LightModeObject {
    /**
     * 是否处于展开状态
     */
    private boolean isOpen;
    /**
     * Null until setLightModeItemObjects is called; the getter returns the stored reference
     * itself.
     */
    private List<LightModeItemObject> lightModeItemObjects;
    /**
     * Starts at 1, not 0, so the second item is the default selection; the value is not checked
     * against the list size.
     */
    public int selectedPosition=1;

    public void setOpen(boolean open) {
        isOpen = open;
    }
    public boolean isOpen() {
        return isOpen;
    }
    public List<LightModeItemObject> getLightModeItemObjects() {
        return lightModeItemObjects;
    }
    public void setLightModeItemObjects(List<LightModeItemObject> lightModeItemObjects) {
        this.lightModeItemObjects = lightModeItemObjects;
    }
}
