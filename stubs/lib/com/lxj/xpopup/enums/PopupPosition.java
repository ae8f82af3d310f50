// Stand-in for XPopup's PopupPosition (not served): where an attached popup goes relative to its view.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Bottom
}
