/*
 * Response envelope with rcode, two message fields and data as an array of T.
 */
package com.misalin.teabuddy.object.json;

public class BaseArrayJson<T> {
    public int rcode;
    public String rmsg;
    public String rmsg_en;
    public T[] data;
}
