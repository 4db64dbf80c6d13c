/*
 * Parses the teacher half of a class address book from JSON into a count and a list of User
 * objects built by UserParser.parse through ListParser. There are no setters, so parse is the only
 * writer.
 */
package com.ixravel.logic.model.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The teachers part of a class's address book: the teachers and how many there are.
 */
public class ClassTeacherAddressBook implements Serializable {

    private int count;
    private List<User> members;

    public static ClassTeacherAddressBook parse(JSONObject json) {
        ClassTeacherAddressBook book = new ClassTeacherAddressBook();
        // Read from its own key rather than taken from members.size(), so it can disagree with the
        // list length.
        book.count = SafeJson.optIntOrZero(json, "count");
        book.members = ListParser.parseList(SafeJson.optJsonArray(json, "members"), UserParser::parse);
        return book;
    }

    public int getCount() {
        return count;
    }

    public List<User> getMembers() {
        return members;
    }
}
