/*
 * Fills the activity's ivBack, magicIndicator and vPager fields from the given root view by id,
 * each required and type-checked through Utils; unbind() sets them back to null.
 */
package org.ixnozo.blackboard.android.features.message.receipt.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.ixnozo.blackboard.android.R;

public class FeedbackConditionActivity_ViewBinding implements Unbinder {
  private FeedbackConditionActivity target;

  public FeedbackConditionActivity_ViewBinding(FeedbackConditionActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magicIndicator, "field 'magicIndicator'", MagicIndicator.class);
    target.vPager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'vPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FeedbackConditionActivity target = this.target;
    // The target is cleared right after this check, so a second unbind() call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.magicIndicator = null;
    target.vPager = null;
  }
}
