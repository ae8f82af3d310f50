/*
 * Adds the obj list of ManagerTeaInfoObj entries, each holding its own children, to the BaseJson
 * result fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 返回 茶叶及其泡法列表
 */
public class ManagerTeaInfoJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ManagerTeaInfoObj> obj;
}
