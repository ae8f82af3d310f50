// Stand-in for XPopup's PopupAnimation (not served): NoAnimation shows and hides the popup without a window animation.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation
}
