/*
 * Serializable voice file entry: an index, a title with an English variant, a url and a head image
 * address, all strings with no validation.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class DbRecordInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String voicefile_index;
    public String voicefile_title;
    public String voicefile_title_en;
    public String voicefile_url;
    /**头像地址*/
    public String sys_headurl;

}
