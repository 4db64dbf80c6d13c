/*
 * Holds one optional ExtraLink as extra content for an item, and LINK_KEY names its key.
 */
package org.ixnozo.blackboard.android.ui.model;

/**
 * 额外的内容，比如链接
 */
public class Extra {
	
	public static String LINK_KEY = "link";
	
	private ExtraLink link;

	public ExtraLink getLink() {
		return link;
	}

	public void setLink(ExtraLink link) {
		this.link = link;
	}

}
