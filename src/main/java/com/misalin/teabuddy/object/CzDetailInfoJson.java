/*
 * Bundles one tea's CzDetailInfo and a PaofaInfo with the BaseJson result fields.
 */
package com.misalin.teabuddy.object;

/**
 * @Description: 茶叶详情
 */
public class CzDetailInfoJson extends BaseJson {
    public CzDetailInfo czinfo;
    public PaofaInfo pfinfo;
}
