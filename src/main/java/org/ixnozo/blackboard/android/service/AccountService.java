package org.ixnozo.blackboard.android.service;

import org.ixnozo.blackboard.protocol.request.LoginRequest;
import org.ixnozo.blackboard.protocol.response.LoginResponse;

/**
 * Service of the signed-in account. Registered in MainApplication.
 */
public interface AccountService {

    /** Logs in; the answer carries the user's id, token and push server. */
    LoginResponse login(LoginRequest request);
}
