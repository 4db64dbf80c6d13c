/*
 * Lists the paper-slip ids to remove; validate checks nothing, so an empty or null list is
 * accepted.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;

public class RemovePaperSlipRequest implements Request, Validatable {
	
	/**
	 * Starts empty rather than null.
	 */
	private List<String>	paperSlipIds	= new ArrayList<>();
	
	public List<String> getPaperSlipIds() {
		return paperSlipIds;
	}
	
	public void setPaperSlipIds(List<String> paperSlipIds) {
		this.paperSlipIds = paperSlipIds;
	}
	
	@Override
	public void validate() {
		
	}
}
