/*
 * Models a member as an id under "o_m_id" and a name under "member_name". The constructor builds
 * one from a single JSONObject, and parse builds them for a whole array. Range uses both paths to
 * create its members list.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Member implements Serializable {
    private int o_m_id;
    private String member_name;

    public Member() {
    }

    public Member(JSONObject json) {
        this.o_m_id = SafeJson.optIntOrZero(json, "o_m_id");
        this.member_name = SafeJson.optStringOrEmpty(json, "member_name");
    }

    /**
     * Reads the same two keys through the same SafeJson calls as the constructor. Appends to the
     * given list without clearing it, in array order.
     */
    public static void parse(JSONArray jsonArray, List<Member> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            Member member = new Member();
            member.setId(SafeJson.optIntOrZero(json, "o_m_id"));
            member.setMemberName(SafeJson.optStringOrEmpty(json, "member_name"));
            list.add(member);
        }
    }

    public int getId() {
        return o_m_id;
    }

    public void setId(int id) {
        this.o_m_id = id;
    }

    public String getMemberName() {
        return member_name;
    }

    public void setMemberName(String memberName) {
        this.member_name = memberName;
    }

}
