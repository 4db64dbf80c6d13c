/*
 * Supplies text rows for a wheel-style picker, one fixed-height, centred, skinned WheelTextView
 * per string. getView builds a view only when none is recycled, then sets the text for the
 * position. getItem and getItemView call getView with no recycled view, so each returns a newly
 * built row rather than the one on screen.
 */
package org.ixnozo.blackboard.android.ui.dialog.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.TosGallery;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.WheelTextView;

public class WheelAdapter extends BaseAdapter{
	String[] items;
	Context context;
	int itemHeight;
	@Override
	public Object getItem(int position) {
		return getItemView(position);
	}
	public WheelAdapter(Context context,String[] items){
		this.context = context;
		// Every row is 40 dp tall, converted to pixels for the current screen density.
		itemHeight = DensityUtils.dpToPx(context,40f);
		this.items = items;
	}
	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return items != null ? items.length : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getItemView(int position){
		return getView(position, null, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		WheelTextView tv = null;
		if(convertView == null){
			tv= new  WheelTextView(context);
			tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight));
			tv.setTextSize(17);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
			convertView = tv;
		}
		String text = items[position];
		(tv == null ? (WheelTextView) convertView : tv).setText(text);
		return convertView;
	}
}
