// Stand-in for the TitleBar library's OnTitleBarListener (not served): clicks on the bar's three parts.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
