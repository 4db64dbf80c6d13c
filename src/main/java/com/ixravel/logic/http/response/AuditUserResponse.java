/*
 * Holds two lists of users from an audit response, one for join requests and one for quit
 * requests.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.User;

import java.util.Collections;
import java.util.List;

public class AuditUserResponse extends HttpResponseData {
    /**
     * Both lists start as the shared immutable empty list, so they are never null by default.
     * Adding to either one before a setter replaces it throws UnsupportedOperationException.
     */
    private List<User> applyJoin = Collections.emptyList();
    private List<User> applyQuit = Collections.emptyList();

    public List<User> getApplyJoin() {
        return applyJoin;
    }

    public void setApplyJoin(List<User> applyJoin) {
        this.applyJoin = applyJoin;
    }

    public List<User> getApplyQuit() {
        return applyQuit;
    }

    public void setApplyQuit(List<User> applyQuit) {
        this.applyQuit = applyQuit;
    }
}
