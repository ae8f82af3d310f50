/*
 * Binds the webview view from the layout into ArticleDetailActivity.webView, looking it up under
 * the window's decor view unless a source view is given. unbind clears the field and the stored
 * target, and a second unbind throws IllegalStateException.
 */
package com.misalin.teabuddy.ui.activity.store.article;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.tencent.smtt.sdk.WebView;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
  private ArticleDetailActivity target;

  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ArticleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
