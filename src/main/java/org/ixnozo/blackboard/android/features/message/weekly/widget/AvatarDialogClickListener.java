/*
 * Click listener for an avatar row: it reports the click to EventDispatcher, then has the strip
 * open its personnel dialog using the stored context.
 */
package org.ixnozo.blackboard.android.features.message.weekly.widget;

import android.content.Context;
import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AvatarDialogClickListener implements View.OnClickListener {
	private final AvatarHorizontalView view;
	private final Context context;
	AvatarDialogClickListener(AvatarHorizontalView view, Context context){
		this.view = view;
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		view.onOverflowClick(context, v);
	}
}
