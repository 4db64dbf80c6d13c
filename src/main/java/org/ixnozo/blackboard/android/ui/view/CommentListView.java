/*
 * ListView that measures its height against an AT_MOST limit so large that it reports the full
 * height of all its rows.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CommentListView extends ListView {

  public CommentListView(Context context) {
    super(context);
  }

  public CommentListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommentListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Shifting right by two keeps the size within the 30 bits MeasureSpec leaves for size, since
    // the top two bits hold the mode.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
