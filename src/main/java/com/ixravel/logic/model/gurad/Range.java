/*
 * Models a range within an action: its id and name, nested lists of Indicator and Member, and a
 * single memberId and memberName. The JSONObject constructor fills all six fields, building the
 * children with their constructors. The static parse method fills only the id, the name and the
 * two lists, through the children's parse methods. It leaves memberId at 0 and memberName null.
 * Action reaches this class through both paths.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Range implements Serializable {
    private int c_r_id;
    private String range_name;
    private List<Indicator> indicators;
    private List<Member> members;
    private int memberId;
    private String memberName;

    public Range() {
    }

    /**
     * Children are added in JSON array order. "memberId" and "memberName" are read from the range
     * object itself, separately from the "members" array.
     */
    public Range(JSONObject json) {
        this.c_r_id = SafeJson.optIntOrZero(json, "c_r_id");
        this.range_name = SafeJson.optStringOrEmpty(json, "range_name");
        JSONArray indicatorsJson = SafeJson.optJsonArray(json, "indicators");
        List<Indicator> indicatorList = new ArrayList<Indicator>();
        for (int i = 0; i < indicatorsJson.length(); i++) {
            indicatorList.add(new Indicator(SafeJson.optJsonObject(indicatorsJson, i)));
        }
        this.indicators = indicatorList;
        JSONArray membersJson = SafeJson.optJsonArray(json, "members");
        List<Member> memberList = new ArrayList<Member>();
        for (int i = 0; i < membersJson.length(); i++) {
            memberList.add(new Member(SafeJson.optJsonObject(membersJson, i)));
        }
        this.members = memberList;
        memberId = SafeJson.optIntOrZero(json, "memberId");
        memberName = SafeJson.optStringOrEmpty(json, "memberName");
    }

    /**
     * Each element gets new indicator and member lists, so no two ranges share a list. The
     * caller's list is appended to, not cleared.
     */
    public static void parse(JSONArray jsonArray, List<Range> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            Range range = new Range();
            range.setId(SafeJson.optIntOrZero(json, "c_r_id"));
            range.setRangeName(SafeJson.optStringOrEmpty(json, "range_name"));
            List<Indicator> indicatorList = new ArrayList<Indicator>();
            Indicator.parse(SafeJson.optJsonArray(json, "indicators"), indicatorList);
            range.setIndicators(indicatorList);
            List<Member> memberList = new ArrayList<Member>();
            Member.parse(SafeJson.optJsonArray(json, "members"), memberList);
            range.setMembers(memberList);
            list.add(range);
        }
    }

    public int getId() {
        return c_r_id;
    }

    public void setId(int id) {
        this.c_r_id = id;
    }

    public String getRangeName() {
        return range_name;
    }

    public void setRangeName(String rangeName) {
        this.range_name = rangeName;
    }

    public List<Indicator> getIndicators() {
        return indicators;
    }

    public void setIndicators(List<Indicator> indicators) {
        this.indicators = indicators;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * Stored apart from the members list; nothing here checks that it matches any entry in that
     * list.
     */
    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
