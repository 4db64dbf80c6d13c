/*
 * Binds ChatBoxSelectionView's annotated fields to views under a source view and clears them again
 * in unbind. The constructor looks up all seven ids as required views, so a missing id or a view
 * of the wrong type makes binding fail. unbind nulls the same fields and may run only once per
 * binding.
 */
package org.ixnozo.blackboard.android.features.chat.widget;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class ChatBoxSelectionView_ViewBinding implements Unbinder {
  private ChatBoxSelectionView target;

  public ChatBoxSelectionView_ViewBinding(ChatBoxSelectionView target, View source) {
    this.target = target;

    target.btnAddAudio = Utils.findRequiredViewAsType(source, R.id.btn_add_audio, "field 'btnAddAudio'", ImageButton.class);
    target.flAudio = Utils.findRequiredView(source, R.id.fl_audio, "field 'flAudio'");
    target.btnAddImage = Utils.findRequiredViewAsType(source, R.id.btn_add_image, "field 'btnAddImage'", ImageButton.class);
    target.flImage = Utils.findRequiredView(source, R.id.fl_image, "field 'flImage'");
    target.btnAddFace = Utils.findRequiredViewAsType(source, R.id.btn_add_face, "field 'btnAddFace'", ImageButton.class);
    target.btnAddFile = Utils.findRequiredViewAsType(source, R.id.btn_add_file, "field 'btnAddFile'", ImageButton.class);
    target.btnAddLink = Utils.findRequiredViewAsType(source, R.id.btn_add_link, "field 'btnAddLink'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ChatBoxSelectionView target = this.target;
    // Because target is cleared first, a second unbind call throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAddAudio = null;
    target.flAudio = null;
    target.btnAddImage = null;
    target.flImage = null;
    target.btnAddFace = null;
    target.btnAddFile = null;
    target.btnAddLink = null;
  }
}
