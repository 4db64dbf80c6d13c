/*
 * Wraps a list of classroom views; the list is null until setClassroomViews is called, unlike the
 * responses that start with empty lists.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.ClassroomView;

public class ClassroomAndMemberResponse implements Response {

	private static final long serialVersionUID = 1L;
	private List<ClassroomView> classroomViews;

	public List<ClassroomView> getClassroomViews() {
		return classroomViews;
	}

	public void setClassroomViews(List<ClassroomView> classroomViews) {
		this.classroomViews = classroomViews;
	}

}
