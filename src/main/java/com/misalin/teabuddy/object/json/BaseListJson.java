/*
 * Same envelope shape, but data is a List of T and the class is Serializable.
 */
package com.misalin.teabuddy.object.json;

import java.io.Serializable;
import java.util.List;

public class BaseListJson<T> implements Serializable {
    public int rcode;
    public String rmsg;
    public String rmsg_en;
    public List<T> data;
}
