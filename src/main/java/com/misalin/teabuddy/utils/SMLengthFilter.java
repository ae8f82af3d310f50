/*
 * Caps typed or pasted text at maxLength units, counting each char above 0x7f as two when
 * chineseAsTwo is set. filter measures the text that stays, then lets through only the longest
 * prefix of the new input that fits in the room left.
 */
package com.misalin.teabuddy.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入长度限制。chineseAsTwo 为 true 时，一个中文（非 ASCII）字符按 2 个长度计算，
 * 超出部分的输入被截掉。
 */
public class SMLengthFilter implements InputFilter {
    private final int maxLength;
    private final boolean chineseAsTwo;

    public SMLengthFilter(int maxLength, boolean chineseAsTwo) {
        this.maxLength = maxLength;
        this.chineseAsTwo = chineseAsTwo;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Length of the text that stays: dest without the part being replaced.
        int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
        int room = maxLength - kept;
        // The room is already used up, so the empty string rejects all of the new input.
        if (room <= 0) {
            return "";
        }
        int used = 0;
        for (int i = start; i < end; i++) {
            used += charLength(source.charAt(i));
            // Example: chineseAsTwo on, room 3, input "中文": used goes 2 and then 4 > 3, so only
            // "中" is kept.
            if (used > room) {
                return source.subSequence(start, i);
            }
        }
        // null keeps the whole input as typed
        return null;
    }

    private int length(CharSequence text, int start, int end) {
        int length = 0;
        for (int i = start; i < end; i++) {
            length += charLength(text.charAt(i));
        }
        return length;
    }

    /**
     * This compares UTF-16 units, so a character outside the basic plane, stored as two
     * surrogates, counts as 4 when chineseAsTwo is on.
     */
    private int charLength(char c) {
        return chineseAsTwo && c > 0x7f ? 2 : 1;
    }
}
