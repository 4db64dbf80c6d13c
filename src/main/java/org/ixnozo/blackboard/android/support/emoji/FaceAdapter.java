/*
 * Fills one page of the emoji grid. A page shows up to 27 emojis from startIndex and then a delete
 * cell. getCount caps a page at 28 cells. getView draws the delete icon in the 28th cell, or in
 * the cell just after the last emoji. Any other cell with a named FaceUtils entry gets that
 * entry's index as its background resource.
 */
package org.ixnozo.blackboard.android.support.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.module.skin.SkinResources;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 表情适配器
 */
public class FaceAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private int startIndex;

  public FaceAdapter(Context context, int startIndex) {
    inflater = LayoutInflater.from(context);
    this.startIndex = startIndex;
  }

  @Override
  public int getCount() {
    // The +1 makes room for the delete cell. With 60 faces and startIndex 54 this gives 60 - 54 +
    // 1 = 7 cells: 6 emojis and the delete cell. With startIndex 0 it gives min(61, 28) = 28.
    return Math.min(FaceUtils.getFaceCount() - startIndex + 1, 28);
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    // The id is the global face index rather than the position within the page.
    return startIndex + position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    FaceViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new FaceViewHolder();
      convertView = inflater.inflate(R.layout.face_item, null);
      viewHolder.imageView = convertView.findViewById(R.id.item_iv_face);
      // Uses the same tag key as DrawableNameAdapter. The else branch depends on that key to
      // recover the holder.
      convertView.setTag(R.layout.activity_main, viewHolder);
    } else {
      viewHolder = (FaceViewHolder) convertView.getTag(R.layout.activity_main);
    }
    int faceCount = FaceUtils.getFaceCount();
    int i = startIndex + position;
    // Position 27 is the last of the 28 cells. i == faceCount only occurs on the final page, at
    // the cell right after the last emoji.
    if (position == 27 || i == faceCount) {
      viewHolder.imageView.setBackground(SkinResources.getProvider().getDrawable2(R.drawable.icon_24px_delete_text));
    } else if (startIndex + position < faceCount) {
      EmojiInfo info = FaceUtils.getFace(i);
      if (info != null && StringHelper.isNotEmpty(info.getName())) {
        viewHolder.imageView.setBackgroundResource(info.getIndex());
      }
    }
    return convertView;
  }

  public class FaceViewHolder {
    private ImageView imageView;
  }
}
