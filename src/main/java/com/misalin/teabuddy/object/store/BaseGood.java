/*
 * Serializable goods record with only a public title, sent as an Intent extra.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class BaseGood implements Serializable {
    public String title;
}
