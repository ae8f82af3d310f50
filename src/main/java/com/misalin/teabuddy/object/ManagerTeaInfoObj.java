/*
 * Serializable tea node with names in two languages; its children list holds ManagerPaofaInfo
 * entries, giving a two-level tree.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class ManagerTeaInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;
    /**中文名称*/
    public String cz_name;
    /**英文名称*/
    public String cz_name_en;

    public List<ManagerPaofaInfo> children;
}
