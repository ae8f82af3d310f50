/*
 * Binds KefuActivity's webView field to the Tencent SDK WebView with id webview, looked up in the
 * window's decor view by default, and clears the field again on unbind.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.tencent.smtt.sdk.WebView;

public class KefuActivity_ViewBinding implements Unbinder {
  private KefuActivity target;

  public KefuActivity_ViewBinding(KefuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KefuActivity_ViewBinding(KefuActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    KefuActivity target = this.target;
    // Clearing target on the first unbind makes any later call throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
