/*
 * Holds one tracking event. Gson fills both fields from the JSON keys context and ftime.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

public class DeliverDetailItem {
    public String context;
    public String ftime;
}
