/*
 * Message record whose four getters pick out the Chinese or English title and text. The Chinese
 * getters split the combined field on "&&" and take the first part only when exactly two parts
 * result. The English getters prefer the dedicated _en field and otherwise take the second part of
 * such a split. Each getter returns an empty string when the fields it reads are null.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @Description: 信息详情
 */
public class MsgInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mid;
    public String msg_id;
    public String isread;
    public String url;
    public String time;
    /**
     * 标题，可能以"&&"分隔中文和英文标题
     */
    public String tit;
    public String tit_en;
    /**
     * 内容，可能以"&&"分隔中文和英文内容
     */
    public String txt;
    public String txt_en;

    public String getChineseTitle() {
        if (tit != null) {
            // Example: "A&&B" splits into two parts and yields "A"; "A&&B&&C" gives three parts
            // and "A&&" drops its trailing empty part, so both return the whole string.
            String[] temp = tit.split("&&");
            return temp.length == 2 ? temp[0] : tit;
        } else {
            return "";
        }
    }

    public String getEnglishTitle() {
        // A non-null tit_en takes precedence over any pair stored in tit.
        if (tit_en != null) {
            return tit_en;
        } else {
            if (tit == null) {
                return "";
            }
            String[] temp = tit.split("&&");
            if (temp != null && temp.length == 2) {
                return temp[1];
            } else {
                return tit;
            }
        }
    }

    public String getChineseTxt() {
        if (txt != null) {
            String[] temp = txt.split("&&");
            return temp.length == 2 ? temp[0] : txt;
        } else {
            return "";
        }
    }

    public String getEnglishTxt() {
        // A non-null txt_en takes precedence over any pair stored in txt.
        if (txt_en != null) {
            return txt_en;
        } else {
            if (txt != null) {
                // Same rule as getEnglishTitle: "A&&B" yields "B", and anything else returns txt
                // unchanged.
                String[] temp = txt.split("&&");
                if (temp != null && temp.length == 2) {
                    return temp[1];
                } else {
                    return txt;
                }
            } else {
                return "";
            }
        }
    }
}
