/*
 * BaseGoods subtype that sets only title in its constructor.
 */
package com.misalin.teabuddy.object.store;

/***
 * 免费兑换
 */
public class FreeExchangeGood extends BaseGoods {
    public FreeExchangeGood(String title) {
        this.title = title;
    }
}
