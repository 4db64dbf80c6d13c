/*
 * Plain data holder for the page, pageSize and total values, the counters dayCnt, weekCnt and
 * monthCnt, a CntByDay list and a WrongQuestion list, each with a getter and setter. It declares
 * no constructor, so nothing in this class fills the fields from JSON, and they keep their
 * defaults until a setter runs.
 */
package com.ixravel.logic.http.response.oralCalculation;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.CntByDay;
import com.ixravel.logic.model.oralcalculation.WrongQuestion;

import java.util.List;

public class WrongQuestionsListResponse extends HttpResponseData {

    /**
     * The int fields start at 0 until their setters are called.
     */
    private int page;
    private int pageSize;
    private int total;
    private int dayCnt;
    private int weekCnt;
    private int monthCnt;
    /**
     * Null until setCntByDays runs; the getter returns the stored reference as is.
     */
    private List<CntByDay> cntByDays;
    /**
     * Null until setList runs; the same list object is handed back by getList.
     */
    private List<WrongQuestion> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDayCnt() {
        return dayCnt;
    }

    public void setDayCnt(int dayCnt) {
        this.dayCnt = dayCnt;
    }

    public int getWeekCnt() {
        return weekCnt;
    }

    public void setWeekCnt(int weekCnt) {
        this.weekCnt = weekCnt;
    }

    public int getMonthCnt() {
        return monthCnt;
    }

    public void setMonthCnt(int monthCnt) {
        this.monthCnt = monthCnt;
    }

    public List<CntByDay> getCntByDays() {
        return cntByDays;
    }

    public void setCntByDays(List<CntByDay> cntByDays) {
        this.cntByDays = cntByDays;
    }

    public List<WrongQuestion> getList() {
        return list;
    }

    public void setList(List<WrongQuestion> list) {
        this.list = list;
    }
}
