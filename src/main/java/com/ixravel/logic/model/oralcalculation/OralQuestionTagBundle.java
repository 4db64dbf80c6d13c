/*
 * Bundles a grade, a semester and a tbVersion string into one value that is fixed by the
 * constructor and has only getters, no setters.
 */
package com.ixravel.logic.model.oralcalculation;

public class OralQuestionTagBundle {
	private String grade;
	private String semester;
	private String tbVersion;
	
	public OralQuestionTagBundle(String grade, String semester, String tbVersion) {
		super();
		this.grade = grade;
		this.semester = semester;
		this.tbVersion = tbVersion;
	}
	
	public String getGrade() {
		return grade;
	}
	public String getSemester() {
		return semester;
	}
	public String getTbVersion() {
		return tbVersion;
	}
}
