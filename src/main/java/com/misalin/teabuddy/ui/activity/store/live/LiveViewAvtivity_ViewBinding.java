/*
 * Assigns LiveViewAvtivity's mVideoView from the PLVideoView with id videoview, searched under the
 * window decor view unless a root view is passed. unbind drops the activity reference and nulls
 * the field.
 */
package com.misalin.teabuddy.ui.activity.store.live;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pili.pldroid.player.widget.PLVideoView;
import com.misalin.teabuddy.R;

public class LiveViewAvtivity_ViewBinding implements Unbinder {
  private LiveViewAvtivity target;

  public LiveViewAvtivity_ViewBinding(LiveViewAvtivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LiveViewAvtivity_ViewBinding(LiveViewAvtivity target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mVideoView'", PLVideoView.class);
  }

  @Override
  public void unbind() {
    LiveViewAvtivity target = this.target;
    // The first unbind sets target to null, so any repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
  }
}
