/*
 * ButterKnife binder for PrivacyWebActivity. It finds the WebView with id webview in the
 * activity's view tree, assigns it to the webView field, and clears that field on unbind. The
 * one-argument constructor binds against the window's decor view.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.tencent.smtt.sdk.WebView;

public class PrivacyWebActivity_ViewBinding implements Unbinder {
  private PrivacyWebActivity target;

  public PrivacyWebActivity_ViewBinding(PrivacyWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyWebActivity_ViewBinding(PrivacyWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyWebActivity target = this.target;
    // Unbinding sets target to null, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
