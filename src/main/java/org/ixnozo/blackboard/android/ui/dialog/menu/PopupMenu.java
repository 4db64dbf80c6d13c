/*
 * Shows menu items as a vertical list in a popup placed at the last recorded touch point, not at
 * the anchor. That point lives in static fields shared by every instance. It is filled either
 * through setTouchPosition or by the listener trackTouchPosition installs, so one of them should
 * run before showing. Items come from a MenuProvider or a direct list, and each show clears and
 * rebuilds the list. A click goes through ItemClickListener to onItemClicked, which runs the
 * item's listener and dismisses the popup.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.common.module.skin.SkinResources;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider.MenuItem;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

import skin.support.widget.SkinCompatSupportable;

public class PopupMenu extends PopupWindow implements SkinCompatSupportable {

	/**
	 * Raw screen coordinates of the last touch; being static, a touch recorded on one view
	 * positions a menu created anywhere else.
	 */
	private static float touchX;
	private static float touchY;

	private Context context;
	private LinearLayout container;

	private MenuProvider provider;

	/**
	 * 设置保存的触摸位置
	 *
	 */
	public static void setTouchPosition(float x, float y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * 在父元素中监听触摸位置的变化
	 *
	 */
	public static void trackTouchPosition(View parent) {
		// Returning false leaves the event unconsumed, so the parent's own touch and click
		// handling still runs.
		parent.setOnTouchListener((v, event) -> {
			touchX = event.getRawX();
			touchY = event.getRawY();
			return false;
		});
	}
	
	public PopupMenu(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container.setBackground(
				SkinResources.getInstance().getDrawable2(R.drawable.shape_message_pop));
	}

	/**
	 * 设置只包含一个菜单项的Provider
	 * 
	 * @param resId text的资源ID
	 * @param listener 点击事件
	 * 
	 */
	public void addItem(final int resId,
						final View.OnClickListener listener) {
		// Replaces any provider already set, leaving just this one text item; no icon is set since
		// this popup shows text only.
		final MenuItem item = new MenuItem();
		item.setResId(resId);
		item.setListener(listener);
		setProvider(new MenuProvider() {
			@Override
			public List<MenuItem> getItems() {
				List<MenuItem> items = new ArrayList<MenuItem>();
				items.add(item);
				return items;
			}
		});
	}

	/**
	 * 设置Menu的创建者
	 *
	 */
	public void setProvider(MenuProvider provider) {
		this.provider = provider;
	}

	/**
	 * 根据Provider提供的内容尝试显示PopupMenu
	 */
	public void showFromProvider(View anchor) {
		if (provider == null) {
			return;
		}
		showItems(anchor, provider.getItems());
	}

	/**
	 * 显示PopupMenu
	 */
	public void showItems(View anchor, List<MenuItem> items) {

		if (items == null || items.isEmpty()) {
			return;
		}

		// 清空，然后重新添加item
		container.removeAllViews();
		if(items.size() > 0) {
			for(int index = 0; index < items.size(); index++) {
				MenuItem item = items.get(index);
				TextView itemView = createItemView(item.getResId());
				itemView.setOnClickListener(new ItemClickListener(this, item));
				container.addView(itemView);
			}
		}
		// The size comes from dimension resources: one item wide, and one row height per item, so
		// three items make the popup three rows tall.
		setWidth((int) context.getResources().getDimension(R.dimen.space_large_88));
		setHeight((int) context.getResources().getDimension(R.dimen.space_large_40) * items.size());
		setContentView(container);
		update();

		int screenHeight = ScreenUtils.getScreenHeight(context);
		// If the space below the touch is no more than the popup's height, it opens above the
		// touch. For example, with a screen of 1920, a touch at 1800 and a height of 240, 120 ≤
		// 240, so it goes at y 1560.
		if (screenHeight - touchY <= getHeight()) {
			this.showAtLocation(anchor,
					Gravity.TOP | Gravity.LEFT,
					(int) touchX, (int) (touchY - getHeight()));
		} else {
			this.showAtLocation(anchor,
					Gravity.TOP | Gravity.LEFT,
					(int) touchX,
					(int) touchY);
		}
	}

	final void onItemClicked(MenuItem item, View v) {
		item.getListener().onClick(v);
		this.dismiss();
	}

	private TextView createItemView(int textResId) {
		TextView view = new TextView(context);
		view.setText(textResId);
		view.setTextColor(
				SkinResources.getInstance().getColor2(R.color.com_title_color));
		// The size is given in pixels because getDimension already returns the resource converted
		// to pixels.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) context.getResources().getDimension(R.dimen.space_large_40)));
		return view;
	}

	@Override
	public void applySkin() {
		// Reloads the background on a skin switch; item text colours are applied only when items
		// are built.
		container.setBackground(
				SkinResources.getInstance().getDrawable2(R.drawable.shape_message_pop));
	}
}
