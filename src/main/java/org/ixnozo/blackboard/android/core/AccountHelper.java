package org.ixnozo.blackboard.android.core;

import java.util.List;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.request.Request;
import org.ixnozo.blackboard.protocol.response.LoginResponse;

import welvevio.android.injection.Autowired;

/**
 * Questions about the logged-in account that the screens ask.
 */
public class AccountHelper {

    @Autowired
    protected AccountService accountService;

    @Autowired
    protected ClassService classService;

    public boolean isTeacher() {
        return Request.ROLE_TEACHER.equals(accountService.getRole());
    }

    /** Only teachers publish class messages. */
    public boolean canAddMessage() {
        return isTeacher();
    }

    /** The logged-in user as the login answer describes it; null before any login. */
    public LoginResponse getUser() {
        return accountService.getLogin();
    }

    public String getUserId() {
        LoginResponse login = accountService.getLogin();
        return login == null ? null : login.getUserId();
    }

    /** The account's id: in the older API the user's id names the account. */
    public String getAccountId() {
        return getUserId();
    }

    /** The names of the parent's children that the classes found so far know. */
    public List<String> getChildNames() {
        return classService.getChildNames();
    }
}
