/*
 * Adds the obj list of MsgInfoObj messages to the inherited BaseJson result code and messages.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 信息列表
 */
public class MsgListJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<MsgInfoObj> obj;

}
