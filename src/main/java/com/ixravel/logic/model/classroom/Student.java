/*
 * Builds a child's record from JSON in the static parse method, then lets callers read it and edit
 * some fields through setters. Plain text fields are read with optStringOrEmpty and classCount
 * with optIntOrZero. The relation and parents are read only when their keys are present: parents
 * are built one by one with UserParser.parse, and the relation is mapped through
 * Relationship.from.
 */
package com.ixravel.logic.model.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.Relationship;
import com.ixravel.logic.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A child: profile, number in school, the user's relation to it, its parents and how many classes
 * it is in.
 */
public class Student implements Serializable {

    private String id = "";
    private String name = "";
    private String avatar = "";
    private String alias = "";
    private String studentNumber = "";
    private String schoolNumber = "";
    private String identityNumber = "";
    private String mobile = "";
    private String gender = "";
    private String address = "";
    private int classCount;
    private Relationship relation;
    /**
     * Null unless the JSON had a parents key; see parse.
     */
    private List<User> parents;

    public static Student parse(JSONObject json) {
        Student student = new Student();
        student.id = SafeJson.optStringOrEmpty(json, "id");
        student.name = SafeJson.optStringOrEmpty(json, "name");
        student.avatar = SafeJson.optStringOrEmpty(json, "avatar");
        student.alias = SafeJson.optStringOrEmpty(json, "alias");
        student.studentNumber = SafeJson.optStringOrEmpty(json, "studentNumber");
        student.schoolNumber = SafeJson.optStringOrEmpty(json, "schoolNumber");
        student.identityNumber = SafeJson.optStringOrEmpty(json, "identityNumber");
        student.mobile = SafeJson.optStringOrEmpty(json, "mobile");
        student.gender = SafeJson.optStringOrEmpty(json, "gender");
        student.address = SafeJson.optStringOrEmpty(json, "address");
        student.classCount = SafeJson.optIntOrZero(json, "classCount");
        // Guarded by hasKey, so an absent key leaves relation null instead of running
        // Relationship.from on a fallback string; callers of getRelation must allow for null.
        if (SafeJson.hasKey(json, "relation")) {
            student.relation = Relationship.from(SafeJson.optStringOrEmpty(json, "relation"));
        }
        // An absent key leaves parents null, while a present but empty array gives an empty list,
        // so callers must null-check before iterating.
        if (SafeJson.hasKey(json, "parents")) {
            JSONArray array = SafeJson.optJsonArray(json, "parents");
            student.parents = new ArrayList<>();
            // Keeps array order: a parents array of two objects yields a two-element list with the
            // first object at index 0.
            for (int i = 0; i < array.length(); i++) {
                student.parents.add(UserParser.parse(SafeJson.optJsonObject(array, i)));
            }
        }
        return student;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters exist only for name, avatar, school number, identity number, gender, address and
     * relation. Id, alias, student number, mobile, class count and parents are written only in
     * parse.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAlias() {
        return alias;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getSchoolNumber() {
        return schoolNumber;
    }

    public void setSchoolNumber(String schoolNumber) {
        this.schoolNumber = schoolNumber;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getClassCount() {
        return classCount;
    }

    public Relationship getRelation() {
        return relation;
    }

    public void setRelation(Relationship relation) {
        this.relation = relation;
    }

    public List<User> getParents() {
        return parents;
    }
}
