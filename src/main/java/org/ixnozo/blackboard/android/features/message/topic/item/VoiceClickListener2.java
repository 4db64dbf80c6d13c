/*
 * Forwards a click on a voice row's play area to VoiceItem.onVoiceClick, along with the holder
 * captured at bind time, so the handler can reach that row's play icon.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceClickListener2 implements View.OnClickListener {
	private final VoiceItem _owner;
	private final BaseViewHolder holder;

	VoiceClickListener2(VoiceItem owner, BaseViewHolder holder) {
		this._owner = owner;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.onViewClick(view);
		_owner.onVoiceClick(holder, view);
	}
}
