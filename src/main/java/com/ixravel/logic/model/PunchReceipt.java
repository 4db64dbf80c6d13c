/*
 * Holds one punch-card receipt: counts of families and days, today's joiners, a status and a
 * numeric result, all filled by the static parse from a JSON object. parse reads each field with
 * SafeJson helpers and passes the status text through PunchReceiptStatus.from, so a parsed receipt
 * always has a non-null status. PunchReceiptResult is a separate, smaller summary type with its
 * own parse over a different set of keys, and the two parse methods share no state.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.http.packet.parser.ListParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PunchReceipt implements Serializable {

    /**
     * Set only from the "firstTaskPunchTime" key in parse, which passes 0L as the default when the
     * key is absent.
     */
    private long firstTaskPunchTime;

    private int totalFamilyCount;
    private int punchedFamilyCount;
    private int totalDays;
    private int passDays;
    /**
     * Starts as Collections.emptyList(), which is immutable, so adding to the list returned by the
     * getter throws UnsupportedOperationException until setTodayJoinUsers replaces it.
     */
    private List<String> todayJoinUsers = Collections.emptyList();
    private int todayJoinCount;
    private int totalNeedJoinCount;
    /**
     * Stays null on a receipt built with the constructor that never goes through parse or
     * setStatus.
     */
    private PunchReceiptStatus status;
    private int totalNatureDay;
    private int passNatureDay;

    /**
     * Holds the raw "result" integer from the JSON; this class gives its values no meaning.
     */
    private int result;

    public long getFirstTaskPunchTime() {
        return firstTaskPunchTime;
    }

    public void setFirstTaskPunchTime(long firstTaskPunchTime) {
        this.firstTaskPunchTime = firstTaskPunchTime;
    }

    public int getTotalFamilyCount() {
        return totalFamilyCount;
    }

    public void setTotalFamilyCount(int totalFamilyCount) {
        this.totalFamilyCount = totalFamilyCount;
    }

    public int getPunchedFamilyCount() {
        return punchedFamilyCount;
    }

    public void setPunchedFamilyCount(int punchedFamilyCount) {
        this.punchedFamilyCount = punchedFamilyCount;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getPassDays() {
        return passDays;
    }

    public void setPassDays(int passDays) {
        this.passDays = passDays;
    }

    public List<String> getTodayJoinUsers() {
        return todayJoinUsers;
    }

    public void setTodayJoinUsers(List<String> todayJoinUsers) {
        this.todayJoinUsers = todayJoinUsers;
    }

    public int getTodayJoinCount() {
        return todayJoinCount;
    }

    public void setTodayJoinCount(int todayJoinCount) {
        this.todayJoinCount = todayJoinCount;
    }

    public int getTotalNeedJoinCount() {
        return totalNeedJoinCount;
    }

    public void setTotalNeedJoinCount(int totalNeedJoinCount) {
        this.totalNeedJoinCount = totalNeedJoinCount;
    }

    public PunchReceiptStatus getStatus() {
        return status;
    }

    public void setStatus(PunchReceiptStatus status) {
        this.status = status;
    }

    /**
     * Status values are matched by their constant names, so the JSON spelling must equal one of
     * these names apart from case.
     */
    public enum PunchReceiptStatus {
        Needless,
        Punched,
        UnPunch,
        OverPunch,
        ;

        /**
         * Walks the constants in declaration order and returns the first whose name matches; for
         * example "punched" yields Punched, while unrecognized text such as "done" falls through
         * to UnPunch rather than null.
         */
        public static PunchReceiptStatus from(String s) {
            for (PunchReceiptStatus status : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(s, status.name())) {
                    return status;
                }
            }
            return UnPunch;
        }
    }

    public int getTotalNatureDay() {
        return totalNatureDay;
    }

    public void setTotalNatureDay(int totalNatureDay) {
        this.totalNatureDay = totalNatureDay;
    }

    public int getPassNatureDay() {
        return passNatureDay;
    }

    public void setPassNatureDay(int passNatureDay) {
        this.passNatureDay = passNatureDay;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Builds a fresh receipt from the keys of one JSON object; each key is read independently, so
     * a missing key affects only its own field.
     */
    public static PunchReceipt parse(JSONObject json) {
        PunchReceipt receipt = new PunchReceipt();
        receipt.setTotalFamilyCount(SafeJson.optIntOrZero(json, "totalFamilyCount"));
        receipt.setPunchedFamilyCount(SafeJson.optIntOrZero(json, "punchedFamilyCount"));
        receipt.setTotalDays(SafeJson.optIntOrZero(json, "totalDays"));
        receipt.setPassDays(SafeJson.optIntOrZero(json, "passDays"));
        // The array is handed to ListParser.parseStringList, so the list's contents and mutability
        // after parsing are whatever that parser returns.
        receipt.setTodayJoinUsers(ListParser.parseStringList(SafeJson.optJsonArray(json, "todayJoinUsers")));
        receipt.setTodayJoinCount(SafeJson.optIntOrZero(json, "todayJoinCount"));
        receipt.setTotalNeedJoinCount(SafeJson.optIntOrZero(json, "totalNeedJoinCount"));
        receipt.setStatus(PunchReceiptStatus.from(SafeJson.optStringOrEmpty(json, "status")));
        receipt.setTotalNatureDay(SafeJson.optIntOrZero(json, "totalNatureDay"));
        receipt.setPassNatureDay(SafeJson.optIntOrZero(json, "passNatureDay"));
        receipt.setResult(SafeJson.optIntOrZero(json, "result"));
        receipt.setFirstTaskPunchTime(SafeJson.optLong(json, "firstTaskPunchTime", 0L));
        return receipt;
    }

    /**
     * Summary of a punch-card outcome, read from keys such as "resultNumber" and "joinDays" that
     * PunchReceipt.parse does not read; it is built through its own parse.
     */
    public static class PunchReceiptResult implements Serializable {
        private int resultNumber;
        private int totalDays;
        private int joinDays;
        private int joinPersons;
        private int totalFamilyCount;

        public int getResultNumber() {
            return resultNumber;
        }

        public void setResultNumber(int resultNumber) {
            this.resultNumber = resultNumber;
        }

        public int getTotalDays() {
            return totalDays;
        }

        public void setTotalDays(int totalDays) {
            this.totalDays = totalDays;
        }

        public int getJoinDays() {
            return joinDays;
        }

        public void setJoinDays(int joinDays) {
            this.joinDays = joinDays;
        }

        public int getJoinPersons() {
            return joinPersons;
        }

        public void setJoinPersons(int joinPersons) {
            this.joinPersons = joinPersons;
        }

        public int getTotalFamilyCount() {
            return totalFamilyCount;
        }

        public void setTotalFamilyCount(int totalFamilyCount) {
            this.totalFamilyCount = totalFamilyCount;
        }

        /**
         * Reads five integer keys into a new instance; like the outer parse, it keeps no state
         * between calls.
         */
        public static PunchReceiptResult parse(JSONObject json) {
            final PunchReceipt.PunchReceiptResult result = new PunchReceipt.PunchReceiptResult();
            result.setResultNumber(SafeJson.optIntOrZero(json, "resultNumber"));
            result.setTotalDays(SafeJson.optIntOrZero(json, "totalDays"));
            result.setJoinDays(SafeJson.optIntOrZero(json, "joinDays"));
            result.setJoinPersons(SafeJson.optIntOrZero(json, "joinPersons"));
            result.setTotalFamilyCount(SafeJson.optIntOrZero(json, "totalFamilyCount"));
            return result;
        }
    }
}
