/*
 * Parses the student half of a class address book from JSON, building each member with
 * Student.parse through ListParser. There are no setters, so parse is the only writer.
 */
package com.ixravel.logic.model.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The students part of a class's address book: the students and how many there are.
 */
public class ClassStudentAddressBook implements Serializable {

    private int count;
    private List<Student> members;

    public static ClassStudentAddressBook parse(JSONObject json) {
        ClassStudentAddressBook book = new ClassStudentAddressBook();
        // Comes from its own key rather than from members.size(), so the two can differ.
        book.count = SafeJson.optIntOrZero(json, "count");
        book.members = ListParser.parseList(SafeJson.optJsonArray(json, "members"), Student::parse);
        return book;
    }

    public int getCount() {
        return count;
    }

    public List<Student> getMembers() {
        return members;
    }
}
