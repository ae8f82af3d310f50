/*
 * BaseGoods subtype whose constructor sets only title, after the implicit no-arg super constructor
 * runs.
 */
package com.misalin.teabuddy.object.store;

public class CashInGood extends BaseGoods {
    public CashInGood(String title) {
        this.title = title;
    }
}
