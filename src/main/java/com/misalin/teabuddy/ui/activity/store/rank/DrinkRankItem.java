/*
 * One ranking row, filled by Gson from the server list or built locally for the user's own entry.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

public class DrinkRankItem {
  public String orderNo;
  public String nickname;
  public String headimgurl;
  public String userid;

  public int isclicked; // 是否点过赞
  public int totalcups;
  public int fav;

  public boolean isself;
}
