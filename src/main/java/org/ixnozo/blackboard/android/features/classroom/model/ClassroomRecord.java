package org.ixnozo.blackboard.android.features.classroom.model;

/**
 * Event of a student's edited field in the class address book: the code says which field
 * (1 alias, 2 student number), the data is its new value.
 */
public class ClassroomRecord {
	private final int classroomCode;
	private final String classroomData;

	public ClassroomRecord(int classroomCode, String classroomData) {
		this.classroomCode = classroomCode;
		this.classroomData = classroomData;
	}

	public int getClassroomCode() {
		return classroomCode;
	}

	public String getClassroomData() {
		return classroomData;
	}
}
