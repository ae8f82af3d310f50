/*
 * Wires PostCommentActivity's bound fields to views found under a root view, and routes clicks on
 * the five star views and the pick button to target.onClick through DebouncingOnClickListener. The
 * one-argument constructor uses the activity window's decor view as that root. The clickable views
 * are kept in fields so that unbind can detach their listeners after nulling the activity's
 * fields. A second unbind throws.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class PostCommentActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null; a null value marks the bindings as already
   * cleared.
   */
  private PostCommentActivity target;

  /**
   * Each of these view fields keeps a clickable view so that unbind can remove its listener.
   */
  private View view2131296542;

  private View view2131296981;

  private View view2131296982;

  private View view2131296983;

  private View view2131296984;

  private View view2131296985;

  public PostCommentActivity_ViewBinding(PostCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PostCommentActivity_ViewBinding(final PostCommentActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView_pics = Utils.findRequiredViewAsType(source, R.id.recyclerView_pics, "field 'recyclerView_pics'", RecyclerView.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // Each star view is looked up once and then cast, because it is both a bound field and a click
    // source. A missing id or a wrong view type fails at bind time.
    view = Utils.findRequiredView(source, R.id.iv_star_1, "field 'iv_star_1' and method 'onClick'");
    target.iv_star_1 = Utils.castView(view, R.id.iv_star_1, "field 'iv_star_1'", ImageView.class);
    view2131296981 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_star_2, "field 'iv_star_2' and method 'onClick'");
    target.iv_star_2 = Utils.castView(view, R.id.iv_star_2, "field 'iv_star_2'", ImageView.class);
    view2131296982 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_star_3, "field 'iv_star_3' and method 'onClick'");
    target.iv_star_3 = Utils.castView(view, R.id.iv_star_3, "field 'iv_star_3'", ImageView.class);
    view2131296983 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_star_4, "field 'iv_star_4' and method 'onClick'");
    target.iv_star_4 = Utils.castView(view, R.id.iv_star_4, "field 'iv_star_4'", ImageView.class);
    view2131296984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_star_5, "field 'iv_star_5' and method 'onClick'");
    target.iv_star_5 = Utils.castView(view, R.id.iv_star_5, "field 'iv_star_5'", ImageView.class);
    view2131296985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_start_desc = Utils.findRequiredViewAsType(source, R.id.tv_start_desc, "field 'tv_start_desc'", TextView.class);
    target.edit_content = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'edit_content'", EditText.class);
    target.radiogroup_private = Utils.findRequiredViewAsType(source, R.id.radiogroup_private, "field 'radiogroup_private'", RadioGroup.class);
    target.radio_private = Utils.findRequiredViewAsType(source, R.id.radio_private, "field 'radio_private'", RadioButton.class);
    target.radio_public = Utils.findRequiredViewAsType(source, R.id.radio_public, "field 'radio_public'", RadioButton.class);
    // The pick button gets only a click listener; no field in the activity holds it.
    view = Utils.findRequiredView(source, R.id.btn_select_pic, "method 'onClick'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PostCommentActivity target = this.target;
    // Guards against a second unbind, since the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_pics = null;
    target.iv_head = null;
    target.tv_title = null;
    target.iv_star_1 = null;
    target.iv_star_2 = null;
    target.iv_star_3 = null;
    target.iv_star_4 = null;
    target.iv_star_5 = null;
    target.tv_start_desc = null;
    target.edit_content = null;
    target.radiogroup_private = null;
    target.radio_private = null;
    target.radio_public = null;

    // Detaches every click listener so the views no longer call the released activity.
    view2131296981.setOnClickListener(null);
    view2131296981 = null;
    view2131296982.setOnClickListener(null);
    view2131296982 = null;
    view2131296983.setOnClickListener(null);
    view2131296983 = null;
    view2131296984.setOnClickListener(null);
    view2131296984 = null;
    view2131296985.setOnClickListener(null);
    view2131296985 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
  }
}
