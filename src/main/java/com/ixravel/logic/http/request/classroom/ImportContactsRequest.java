package com.ixravel.logic.http.request.classroom;

import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Contact;

import java.util.List;

/**
 * Adds people who may not have an account yet to a class, by mobile, name and address.
 */
public class ImportContactsRequest extends AbstractRequest {

    private String classroomId;
    private List<Contact> contacts;

    public ImportContactsRequest(String classroomId, List<Contact> contacts) {
        this.classroomId = classroomId;
        this.contacts = contacts;
    }
}
