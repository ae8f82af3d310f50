// Part of the XPopup stand-in (not served): the settings an XPopup.Builder hands to its popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public View atView;
    public boolean hasShadowBg = true;
    public int offsetY;
    public PopupAnimation popupAnimation;
}
