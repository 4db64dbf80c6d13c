/*
 * Shows menu items as a horizontal row of icon-and-text buttons in a popup placed to the left of
 * an anchor view. Items come either from a MenuProvider set beforehand or from a list passed
 * straight to showItems. Each show clears and rebuilds the row, so one popup can be reused for
 * different anchors. A click goes through HorizontalItemClickListener back to onItemClicked, which
 * runs the item's own listener and then dismisses the popup.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import com.common.module.skin.SkinResources;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

import skin.support.widget.SkinCompatSupportable;

/**
 * 橫向打开
 *
 */
public class HorizontalPopup extends PopupWindow implements SkinCompatSupportable {

	private LinearLayout container;
	private Context context;

	private MenuProvider provider;

	public HorizontalPopup(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setTouchable(true);
		// A background drawable is set together with outside-touchable because some platform
		// versions only dismiss a PopupWindow on outside touches when it has a background.
		setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		container.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.bg_action_popup));
	}

	/**
	 * 设置Menu的创建者
	 *
	 */
	public void setProvider(MenuProvider provider) {
		this.provider = provider;
	}

	public void showFromProvider(View anchor) {
		// Without a provider nothing is shown and no error is raised.
		if (provider == null) {
			return;
		}
		showItems(anchor, provider.getItems());
	}

	public void showItems(View anchor, List<MenuProvider.MenuItem> items) {

		// Null or empty lists return early, leaving any previous contents in place.
		if (items == null || items.isEmpty()) {
			return;
		}

		container.removeAllViews();
		if(items.size() > 0) {
			for(int index = 0; index < items.size(); index++) {
				MenuProvider.MenuItem item = items.get(index);
				TextView itemView = createItemView(item.getResId(), item.getIconResId());
				itemView.setOnClickListener(new HorizontalItemClickListener(this, item));
				container.addView(itemView);
			}
		}
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The height is fixed at 36 dp, the same height each item view is given.
		setHeight(ContentUtils.dpToPx(context, 36f));
		setContentView(container);

		update();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The row width is estimated at 75 dp per item, so two items start the popup 150 dp left
		// of the anchor's left edge.
		int offsetX = ContentUtils.dpToPx(context, 75f) * items.size();
		// The top is chosen to centre the popup vertically on the anchor; for example, a 48 px
		// anchor and a 36 px popup place it 6 px below the anchor's top.
		this.showAtLocation(anchor,
				Gravity.TOP | Gravity.LEFT,
				location[0] - offsetX,
				location[1] + (anchor.getMeasuredHeight() - getHeight()) / 2);
	}

	final void onItemClicked(MenuProvider.MenuItem item, View v) {
		// The item's listener runs before dismiss, and every item must have a listener set.
		item.getListener().onClick(v);
		this.dismiss();
	}

	private TextView createItemView(int textResId, int iconResId) {
		TextView view = new TextView(context);
		view.setText(textResId);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_textsize));
		view.setGravity(Gravity.CENTER);
		view.setPadding(ContentUtils.dpToPx(context, 15f), 0, ContentUtils.dpToPx(context, 15f), 0);
		Drawable drawable = SkinResources.getInstance().getDrawable2(iconResId);
		// The bounds must be set here because setCompoundDrawables draws with the bounds as given,
		// unlike the intrinsic-bounds variant.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		view.setCompoundDrawablePadding(ContentUtils.dpToPx(context, 5f));
		view.setCompoundDrawables(drawable, null, null, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, ContentUtils.dpToPx(context, 36f)));
		return view;
	}

	@Override
	public void applySkin() {

	}
}
