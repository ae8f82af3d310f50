/*
 * Thin BubbleLayout subclass that exposes the bubble fill colour and the arrow direction under
 * chat-specific setter names, forwarding each call straight to the library's own setter.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;

public class ChatBubbleLayout extends BubbleLayout {
    public ChatBubbleLayout(Context context) {
        super(context);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects a resolved colour int, not a resource id.
     */
    public void setChatBubbleColor(int color) {
        this.setBubbleColor(color);
    }
    public void setChatArrowDirection(ArrowDirection direction){
        this.setArrowDirection(direction);
    }
}
