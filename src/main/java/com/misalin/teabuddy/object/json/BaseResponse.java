/*
 * Envelope with only rcode, rmsg and rmsg_en and no payload field.
 */
package com.misalin.teabuddy.object.json;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int rcode;
    public String rmsg;
    public String rmsg_en;

}
