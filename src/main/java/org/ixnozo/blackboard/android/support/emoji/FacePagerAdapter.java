/*
 * Splits the emoji set into ViewPager pages of 27 emojis each. Every page is a 7-column GridView
 * backed by a FaceAdapter that starts at position * 27. Destroyed pages are queued and reused by
 * instantiateItem. Each grid is tagged with its page number, so handleItemClick (reached through
 * the shared FaceItemClickListener) can turn a cell position into a global emoji index. It then
 * reports either a selection or a delete to the FaceSelectListener.
 */
package org.ixnozo.blackboard.android.support.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.FaceUtils;

public class FacePagerAdapter extends PagerAdapter {

  public interface FaceSelectListener {
    void onEmojiSelected(int i);

    void onDeleteClicked();

  }

  private int pageCount;
  private LinkedList<View> recycledViews;
  private FaceSelectListener listener;
  private AdapterView.OnItemClickListener itemClickListener;

  public FacePagerAdapter(FaceSelectListener listener) {
    itemClickListener = new FaceItemClickListener(this);
    this.listener = listener;
    // 计算出表情的所有页数
    pageCount = (int) Math.ceil(FaceUtils.getFaceCount() / 27f);
    recycledViews = new LinkedList<View>();
  }

  public int getCount() {
    // Always shows at least one page, even when there are no faces.
    return pageCount == 0 ? 1 : pageCount;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    container.removeView(view);
    // The removed grid is queued so instantiateItem can reuse it instead of building a new one.
    recycledViews.add(view);
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    Context context = container.getContext();
    GridView gridView;
    if (recycledViews.isEmpty()) {
      gridView = new GridView(context);
    } else {
      gridView = (GridView) recycledViews.removeFirst();
    }
    // Page 2 starts at face 54. The adapter is replaced on every call, so a reused grid shows its
    // new page.
    gridView.setAdapter(new FaceAdapter(context, position * 27));
    gridView.setOnItemClickListener(itemClickListener);
    // 7 columns of 4 rows give the 28 cells that FaceAdapter.getCount allows at most.
    gridView.setNumColumns(7);
    gridView.setHorizontalSpacing(1);
    gridView.setVerticalSpacing(20);
    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    gridView.setPadding(5, 5, 5, 5);
    gridView.setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    gridView.setGravity(Gravity.CENTER);
    // handleItemClick reads this page number back through the same tag key.
    gridView.setTag(R.layout.activity_main, position);
    container.addView(gridView);
    return gridView;
  }

  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  final void handleItemClick(AdapterView adapter, View v, int position, long id) {
    Integer currentPage = (Integer) adapter.getTag(R.layout.activity_main);
    // For example, page 2, cell 3 gives 2 * 27 + 3 = 57.
    int positionInAll = currentPage * 27 + position;
    int faceCount = FaceUtils.getFaceCount();
    // 根据position位置找到对应的表情值。
    boolean isDelete = position == 27 || positionInAll >= faceCount;
    if (isDelete && listener != null) {
      listener.onDeleteClicked();
    } else if (listener != null) {
      listener.onEmojiSelected(positionInAll);
    }
  }
}
