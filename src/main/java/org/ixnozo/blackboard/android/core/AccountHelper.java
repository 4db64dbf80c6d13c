package org.ixnozo.blackboard.android.core;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.Request;

import welvevio.android.injection.Autowired;

/**
 * Questions about the logged-in account that the screens ask.
 */
public class AccountHelper {

    @Autowired
    protected AccountService accountService;

    public boolean isTeacher() {
        return Request.ROLE_TEACHER.equals(accountService.getRole());
    }
}
