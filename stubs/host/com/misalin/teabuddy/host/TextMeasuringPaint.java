// Stand-in for the phone's text measuring (Robolectric's default graphics measures a text as its length at any size
// and gives it empty bounds, and its native graphics has no Linux Arm library here): a shadow of Paint, registered in
// robolectric.properties, whose widths and bounds grow with the text size, each character a square of that size.
package com.misalin.teabuddy.host;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class TextMeasuringPaint extends ShadowPaint {

    @Override
    @Implementation
    protected float measureText(String text) {
        return text.length() * getTextSize();
    }

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, -Math.round(getTextSize()), Math.round((end - start) * getTextSize()), 0);
    }
}
