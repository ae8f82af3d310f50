/*
 * Wraps one focusable PopupWindow built around a layout from the caller. It closes the window on
 * the back key and ignores show calls made while the window is already visible. Both constructors
 * go through init; the two-argument form makes the window wrap its content.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowFactory {
     private PopupWindow mPop;
       private Context mContext;

       public PopupWindowFactory(Context context, View layout) {
           this(context,layout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       }

       public PopupWindowFactory(Context context, View layout, int width, int height) {
           init(context,layout,width,height);
       }

       private void init(Context context, View layout, int width, int height){
           this.mContext  = context;
           // The layout must hold focus to receive key events, otherwise the back-key listener
           // below never runs; outside taps do not dismiss the window because outside touch is
           // turned off.
           layout.setFocusable(true);
           layout.setFocusableInTouchMode(true);
           mPop = new PopupWindow(layout,width,height, true);
           mPop.setOutsideTouchable(false);
           mPop.setFocusable(true);
           layout.setOnKeyListener(new View.OnKeyListener() {
               @Override
               public boolean onKey(View v, int keyCode, KeyEvent event) {
                   if (keyCode == KeyEvent.KEYCODE_BACK) {
                       mPop.dismiss();
                       return true;
                   }

                   return false;
               }
           });
       }

       /**
        * 获取PopupWindow
        */
       public PopupWindow getPopupWindow(){
           return mPop;
       }


       /**
        * popupwindow显示的位置
        */
       public void showAtLocation(View parent,int gravity,int x,int y){
           // A second show while the window is visible is ignored rather than moving it; call
           // dismiss first to reposition it.
           if (mPop.isShowing()) {
               return;
           }
           mPop.showAtLocation(parent,gravity,x,y);
       }


       /**
        * popupwindow显示的位置
        */
       public void showAsDropDown(View anchor){
           showAsDropDown(anchor,0,0);
       }

       /**
        * popupwindow显示的位置
        */
       public void showAsDropDown(View anchor,int xoff,int yoff){
           if (mPop.isShowing()) {
               return;
           }
           mPop.showAsDropDown(anchor,xoff,yoff);
       }

       /**
        *  取消popupwindow
        */
       public void dismiss(){
           // Dismissing only when the window is showing makes repeated calls do nothing.
           if (mPop.isShowing()) {
               mPop.dismiss();
           }
       }

}
