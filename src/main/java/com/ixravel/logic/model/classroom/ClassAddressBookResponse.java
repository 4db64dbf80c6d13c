/*
 * Groups a class's student and teacher address books, both parsed from one JSON response.
 */
package com.ixravel.logic.model.classroom;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class ClassAddressBookResponse {

    /**
     * 学生列表
     */
    private ClassStudentAddressBook students;

    /**
     * 老师列表
     */
    private ClassTeacherAddressBook teachers;

    public ClassStudentAddressBook getStudents() {
        return students;
    }

    public void setStudents(ClassStudentAddressBook students) {
        this.students = students;
    }

    public ClassTeacherAddressBook getTeachers() {
        return teachers;
    }

    public void setTeachers(ClassTeacherAddressBook teachers) {
        this.teachers = teachers;
    }

    /**
     * Builds both halves from the "students" and "teachers" sub-objects of jo and hands each to
     * its own type's parse. What a missing sub-object yields is decided by SafeJson and those
     * parsers.
     */
    public static ClassAddressBookResponse parse(JSONObject jo){
        ClassAddressBookResponse response = new ClassAddressBookResponse();
        response.setStudents(ClassStudentAddressBook.parse(SafeJson.optJsonObject(jo, "students")));
        response.setTeachers(ClassTeacherAddressBook.parse(SafeJson.optJsonObject(jo, "teachers")));
        return response;
    }
}
