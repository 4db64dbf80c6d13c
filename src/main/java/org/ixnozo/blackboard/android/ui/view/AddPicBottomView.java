/*
 * Bottom panel with two buttons, one for choosing a picture and one for taking one, inflated from
 * add_pic_bottom_view and added as this view's child. Only the two-argument constructor builds it,
 * so the setters need a view created from XML. Callers attach the click listeners and can hide the
 * take section.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.DialogUtils;

public class AddPicBottomView extends LinearLayout {

  private LinearLayout takeLayout;

  private Button pickButton;

  private Button takeButton;

  public AddPicBottomView(Context context) {
    super(context);
  }

  public AddPicBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView(context);
  }

  public AddPicBottomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void setupView(Context context) {
    View rootView;
    LayoutInflater inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.add_pic_bottom_view, null);
    takeLayout = (LinearLayout) rootView.findViewById(R.id.layout_take);
    // Forces the take section to the full screen width reported by DialogUtils, whatever width the
    // layout file gives it.
    takeLayout.setLayoutParams(new LayoutParams(DialogUtils.getScreenWidth(context),
            LayoutParams.WRAP_CONTENT));
    pickButton = (Button) rootView.findViewById(R.id.btn_choose_pic);
    takeButton = (Button) rootView.findViewById(R.id.btn_take_pic);
    addView(rootView);
  }

  public void setTakeLayoutVisible(boolean flag) {
    takeLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
  }

  public void setPickBtnClickListener(OnClickListener listener) {
    pickButton.setOnClickListener(listener);
  }

  public void setTakeBtnClickListener(OnClickListener listener) {
    takeButton.setOnClickListener(listener);
  }
}
