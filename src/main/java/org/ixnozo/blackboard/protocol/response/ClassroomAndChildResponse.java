/*
 * Returns one classroom view together with a set of child identifiers.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.Set;

import org.ixnozo.blackboard.protocol.model.ClassroomView;

public class ClassroomAndChildResponse implements Response {

	private static final long serialVersionUID = 1L;
	private ClassroomView classroom;
	/**
	 * A Set, so repeated identifiers collapse to one; it is null until setChildren is called.
	 */
	private Set<String> children;

	public Set<String> getChildren() {
		return children;
	}

	public ClassroomView getClassroom() {
		return classroom;
	}

	public void setChildren(Set<String> children) {
		this.children = children;
	}

	public void setClassroom(ClassroomView classroom) {
		this.classroom = classroom;
	}

}
