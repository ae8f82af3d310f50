/*
 * Adds a list of BrewHistoryInfo entries, under the field name data, to the BaseJson result
 * fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 冲泡历史
 */
public class BrewHistoryJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<BrewHistoryInfo> data;

}
