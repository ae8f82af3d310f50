/*
 * Returns a list of EffectInfoObj in info plus a separate int totalcount that is not derived from
 * the list.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class EffectInfoJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<EffectInfoObj> info;
    public int totalcount;

}
