/*
 * Response wrapper whose supportinfo field lists CountryCodeObj entries next to the inherited
 * BaseJson result fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 区域代码
 */
public class CountyCodeJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CountryCodeObj> supportinfo;

}
