// Stand-in for the Weibo SDK's PinyinUtils (not served): Chinese text to lower-case pinyin without
// tones or spaces, through the platform's ICU transliterator; other characters pass through.
package com.sina.weibo.sdk.register.mobile;

import android.content.Context;
import android.icu.text.Transliterator;

public class PinyinUtils {
    private static PinyinUtils instance;
    private final Transliterator transliterator;

    private PinyinUtils() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized PinyinUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        return transliterator.transliterate(text).replace(" ", "");
    }
}
