/*
 * Common base for the response classes here, supplying a result code plus a message and its
 * English variant, all plain strings.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 基础json，包含rcode，rmsg，rmsg_en
 */
public class BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rcode;
    public String rmsg;
    public String rmsg_en;

}
