// Stand-in for the PLDroid player's PLVideoView (not served): a plain, empty view; the code only binds it by type.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PLVideoView extends FrameLayout {

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
