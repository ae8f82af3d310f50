/*
 * Serializable entry with a name, a summary and a picture; the name and summary each have an
 * English variant.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class EffectInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    /**
     * 英文名
     */
    public String name_en;

    public String summary;

    public String summary_en;

    public String picture;

}
