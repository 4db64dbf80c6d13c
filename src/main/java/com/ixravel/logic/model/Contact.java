/*
 * Models one person to add to a class. A contact is built either directly or in bulk from a JSON
 * array by from, which reads each element's mobile, name and address fields through SafeJson.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A person to add to a class: mobile, name and address (as read from a picture of a class list or
 * typed in).
 */
public class Contact implements Serializable {

    private String mobile;
    private String name;
    private String address;

    /**
     * Stores the values as given, with no checks, so null is accepted.
     */
    public Contact(String mobile, String name, String address) {
        this.mobile = mobile;
        this.name = name;
        this.address = address;
    }

    /**
     * Gives one contact per array index, in index order, and an empty array gives an empty list.
     * The array itself must not be null, because length() is called on it.
     */
    public static List<Contact> from(JSONArray array) {
        List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(array, i);
            // Each field goes through optStringOrEmpty, so a missing field becomes an empty string
            // rather than null.
            contacts.add(new Contact(SafeJson.optStringOrEmpty(json, "mobile"),
                    SafeJson.optStringOrEmpty(json, "name"), SafeJson.optStringOrEmpty(json, "address")));
        }
        return contacts;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
