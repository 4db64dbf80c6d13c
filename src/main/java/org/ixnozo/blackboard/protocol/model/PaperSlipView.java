/*
 * A page of chats built on PagingView. The list starts empty, but setChattings stores the given
 * list as passed, including null.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.ArrayList;
import java.util.List;

public class PaperSlipView extends PagingView {

	private List<ChattingView> chattings = new ArrayList<ChattingView>();

	public List<ChattingView> getChattings() {
		return chattings;
	}

	public void setChattings(List<ChattingView> chattings) {
		this.chattings = chattings;
	}
}
