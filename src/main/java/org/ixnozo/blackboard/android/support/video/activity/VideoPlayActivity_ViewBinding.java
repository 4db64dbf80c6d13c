/*
 * Binds the layout views of a VideoPlayActivity to its fields and clears them again. The
 * constructor looks up each view by id in the source view and casts it to the field's type,
 * failing at once if a view is missing or of the wrong type. unbind nulls the same eleven fields
 * and drops the target, so a second call throws IllegalStateException, and afterwards the
 * activity's null checks on surface_videoview and layout_bottom are what stop its timer and
 * callbacks from touching the cleared fields.
 */
package org.ixnozo.blackboard.android.support.video.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.video.widget.SurfaceVideoView;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
    this.target = target;

    // Every binding here is required. The back button is not bound and is looked up with
    // findViewById in bindListeners instead.
    target.surface_videoview = Utils.findRequiredViewAsType(source, R.id.surface_videoview, "field 'surface_videoview'", SurfaceVideoView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.layout_top = Utils.findRequiredView(source, R.id.layout_top, "field 'layout_top'");
    target.layout_bottom = Utils.findRequiredView(source, R.id.layout_bottom, "field 'layout_bottom'");
    target.tv_current = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tv_current'", TextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tv_total'", TextView.class);
    target.iv_fullscreen = Utils.findRequiredViewAsType(source, R.id.iv_fullscreen, "field 'iv_fullscreen'", ImageView.class);
    target.iv_bottom_play = Utils.findRequiredViewAsType(source, R.id.iv_bottom_play, "field 'iv_bottom_play'", ImageView.class);
    target.tv_save_toast = Utils.findRequiredViewAsType(source, R.id.tv_save_toast, "field 'tv_save_toast'", TextView.class);
    target.iv_more = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'iv_more'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surface_videoview = null;
    target.iv_play = null;
    target.layout_top = null;
    target.layout_bottom = null;
    target.tv_current = null;
    target.seekbar = null;
    target.tv_total = null;
    target.iv_fullscreen = null;
    target.iv_bottom_play = null;
    target.tv_save_toast = null;
    target.iv_more = null;
  }
}
