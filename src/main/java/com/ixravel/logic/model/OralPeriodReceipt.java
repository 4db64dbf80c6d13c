/*
 * Counts for one oral period (total, published and result counts) plus the ids of users who
 * committed. parse fills all four from a JSON object.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OralPeriodReceipt implements Serializable{

    private int totalCnt;
    private int publishedCnt;
    private int resultCnt;
    /**
     * Starts as the shared immutable empty list, so calling add on it throws
     * UnsupportedOperationException until a new list is set.
     */
    private List<String> commitUserIds = Collections.emptyList();

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    public int getPublishedCnt() {
        return publishedCnt;
    }

    public void setPublishedCnt(int publishedCnt) {
        this.publishedCnt = publishedCnt;
    }

    public int getResultCnt() {
        return resultCnt;
    }

    public void setResultCnt(int resultCnt) {
        this.resultCnt = resultCnt;
    }

    public List<String> getCommitUserIds() {
        return commitUserIds;
    }

    public void setCommitUserIds(List<String> commitUserIds) {
        this.commitUserIds = commitUserIds;
    }

    /**
     * The counts use the OrZero helpers, so missing counts read as 0, unlike the OrMinusOne fields
     * in ImageBrief. Building the id list is left entirely to ListParser.toStringList.
     */
    public static OralPeriodReceipt parse(JSONObject json){
        OralPeriodReceipt receipt = new OralPeriodReceipt();
        receipt.setTotalCnt(SafeJson.optIntOrZero(json,"totalCnt"));
        receipt.setPublishedCnt(SafeJson.optIntOrZero(json,"publishedCnt"));
        receipt.setResultCnt(SafeJson.optIntOrZero(json,"resultCnt"));
        receipt.setCommitUserIds(ListParser.toStringList(SafeJson.optJsonArray(json,"commitUserIds")));
        return receipt;
    }
}
