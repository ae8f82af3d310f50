/*
 * Gives AppCompatActivity empty progress and dialog hooks, so BaseFragment can call them through a
 * BaseActivity cast; BaseAPPActivity overrides all four.
 */
package com.misalin.teabuddy.base;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity  {


    public void showProgressDialog(String msg , int delay) {
    }

    public void dismissProgressDialog(){

    }

    public void showDialogToast(boolean success, String text) {
    }

    public void showOneButtonDialog(String msg, String onlyButtonText) {

    }

}
