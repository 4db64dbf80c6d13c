/*
 * A click on one oral item row, with the view, position and OralItem.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import android.view.View;

import com.ixravel.logic.model.OralItem;

public interface OralItemClickListener {
	public void onOralItemClick(View source, int position, OralItem data);
}
