/*
 * Holds praise state for a score item: whether it is praised, the praise count, and two lists of
 * praising users. Both lists start as empty, mutable ArrayLists.
 */
package com.ixravel.logic.model;

import com.ixravel.logic.model.notice.CommonPraiseUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScorePraise implements Serializable {
    /**
     * Key names exposed as constants; nothing in this class reads or writes JSON with them.
     */
    public static final String PRAISE_USERS = "praiseUsers";
    public static final String PRAISE_NUMBER = "praiseNumber";
    public static final String IS_PRAISE = "isPraise";

    private boolean isPraise;
    private int praiseNumber;
    private List<User> praiseUsers = new ArrayList<>();
    private List<CommonPraiseUser> commonPraiseUsers = new ArrayList<>();

    public ScorePraise() {
    }

    /**
     * Sets only the flag and the count; both lists keep their empty initial values.
     */
    public ScorePraise(boolean isPraise, int praiseNumber) {
        this.isPraise = isPraise;
        this.praiseNumber = praiseNumber;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public List<User> getPraiseUsers() {
        return praiseUsers;
    }

    /**
     * Replaces the list by reference, so passing null makes the getter return null.
     */
    public void setPraiseUsers(List<User> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }

    public List<CommonPraiseUser> getCommonPraiseUsers() {
        return commonPraiseUsers;
    }

    public void setCommonPraiseUsers(List<CommonPraiseUser> commonPraiseUsers) {
        this.commonPraiseUsers = commonPraiseUsers;
    }

    /**
     * Prints both lists through their elements' toString.
     */
    @Override
    public String toString() {
        return "ScorePraise{" +
                "isPraise=" + isPraise +
                ", praiseNumber=" + praiseNumber +
                ", praiseUsers=" + praiseUsers +
                ", commonPraiseUsers=" + commonPraiseUsers +
                '}';
    }
}
