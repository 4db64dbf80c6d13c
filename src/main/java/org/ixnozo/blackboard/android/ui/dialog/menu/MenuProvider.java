/*
 * Base for objects that build a popup's items on demand from an optional model; each item pairs a
 * text resource, an icon resource and a click listener.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.view.View;

import java.util.List;

/**
 * 菜单内容的创建者
 *
 */
public abstract class MenuProvider<T> {

	protected T model;

	public void setModel(T model) {
		this.model = model;
	}

	/**
	 * Called each time a popup is shown from this provider, so the items can follow the current
	 * model.
	 */
	public abstract List<MenuItem> getItems();

	/**
	 * 菜单项
	 */
	public static class MenuItem {

		private int resId;

		private int iconResId;

		private View.OnClickListener listener;

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		public View.OnClickListener getListener() {
			return listener;
		}

		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}
}
