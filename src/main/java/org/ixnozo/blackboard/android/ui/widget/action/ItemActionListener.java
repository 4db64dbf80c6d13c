/*
 * Callback receiving an item view, its typed request and an action code.
 */
package org.ixnozo.blackboard.android.ui.widget.action;

import com.ixravel.logic.http.request.AbstractRequest;

public interface ItemActionListener<T extends AbstractRequest>{
	
	void onItemAction(ActionItemView view, T request, int action);
	 
}
