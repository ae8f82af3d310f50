/*
 * One row of the "茶叶" ranking, as parsed from the reply's data list.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

public class TeaRankItem {
    public String cz_id;
    public String cz;
    public String orderNo;
    public int c;
    public String  headimgurl;
}
