package com.misalin.teabuddy.object.store;

import java.io.Serializable;

/***
 * 地址
 */
public class AddressInfo implements Serializable {

    /**
     * Identifier of this address record as sent by the server.
     */
    public String id;
    public String name;  // 收货人姓名
    public String mobile;
    public String merger_name; //收货人城市
    public String address; //收货人详细地址
    public String tag;  //地址标签
    public int is_default; // 0：未设置默认 1：默认地址
}
