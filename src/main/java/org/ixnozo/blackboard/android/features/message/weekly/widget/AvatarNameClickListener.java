/*
 * Click listener for avatar rows that carry info text: it reports the click to EventDispatcher,
 * then has the strip open its dialog with that text.
 */
package org.ixnozo.blackboard.android.features.message.weekly.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AvatarNameClickListener implements View.OnClickListener {
	private final AvatarHorizontalView view;
    private final String name;
    AvatarNameClickListener(AvatarHorizontalView view, String name){
    	this.view = view;
    	this.name = name;
    }
	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		view.onNamedOverflowClick(name, v);
	}
}
