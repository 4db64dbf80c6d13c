/*
 * Click listener bound to one Extras.ExtrasLink: each click is first reported to
 * EventDispatcher.onViewClick, then handed on with that link and the clicked view to
 * TextAudioImageView.onLinkClick.
 */
package org.ixnozo.blackboard.android.ui.widget;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Extras;

final class ExtrasLinkClickListener implements android.view.View.OnClickListener {

	private final TextAudioImageView outer;
	private final Extras.ExtrasLink extrasLink;

	ExtrasLinkClickListener(TextAudioImageView outer, Extras.ExtrasLink extrasLink) {
		this.outer = outer;
		this.extrasLink = extrasLink;
	}

	@Override
	public void onClick(android.view.View v) {
		EventDispatcher.onViewClick(v);
		outer.onLinkClick(extrasLink, v);
	}

}
