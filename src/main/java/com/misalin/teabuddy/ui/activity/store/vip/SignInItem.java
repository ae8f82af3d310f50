/*
 * One day's sign-in entry, holding date text, status and points.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

public class SignInItem {
    public String date;
    public int status;//0未签 1已签
    public int integral;
}
