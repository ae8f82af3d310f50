/*
 * Envelope carrying a single T, which may arrive under either data or info.
 */
package com.misalin.teabuddy.object.json;

public class BaseObjJson<T> {
    public int rcode;
    public String rmsg;
    public String rmsg_en;
    public T data;
    public T info;
}
