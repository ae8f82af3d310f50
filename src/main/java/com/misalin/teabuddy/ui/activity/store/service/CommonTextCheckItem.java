/*
 * Mutable row model for CommonTextCheckAdapter, and checked starts false.
 */
package com.misalin.teabuddy.ui.activity.store.service;

public class CommonTextCheckItem {
    public String text;
    public boolean checked;
}
