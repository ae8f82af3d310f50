// Stand-in for XPopup's OnSelectListener (not served): told which row of an attach list was picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
