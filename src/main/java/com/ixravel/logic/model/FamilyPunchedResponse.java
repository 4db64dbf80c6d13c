/*
 * HTTP response data carrying the punched flag, the punched user's id and a PunchResult; it only
 * stores what a caller sets.
 */
package com.ixravel.logic.model;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.punch.PunchResult;

public class FamilyPunchedResponse extends HttpResponseData {
    /**
     * False until setPunched is called.
     */
    private boolean isPunched;
    private String punchedUserId;
    private PunchResult result;

    public boolean isPunched(){
        return isPunched;
    }
    public void setPunched(boolean isPunched) {
        this.isPunched = isPunched;
    }

    public String getPunchedUserId(){
        return this.punchedUserId;
    }
    public void setPunchedUserId(String punchedUserId) {
        this.punchedUserId = punchedUserId;
    }

    public PunchResult getPunchResult(){
        return this.result;
    }
    public void setPunchResult(final PunchResult result) {
        this.result = result;
    }

}
