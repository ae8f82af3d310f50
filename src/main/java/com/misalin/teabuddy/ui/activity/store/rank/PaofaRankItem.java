/*
 * One row of the "泡法" ranking, as parsed from the reply's data list.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

public class PaofaRankItem {
    public String pf_id;
    public String pf;
    public String orderNo;
    public int c;
    public String  headimgurl;
}
