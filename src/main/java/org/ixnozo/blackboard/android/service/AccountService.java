package org.ixnozo.blackboard.android.service;

import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import org.ixnozo.blackboard.protocol.request.ChangeNewPasswordRequest;
import org.ixnozo.blackboard.protocol.request.ChangePasswordRequest;
import org.ixnozo.blackboard.protocol.request.LoginRequest;
import org.ixnozo.blackboard.protocol.request.RegisterRequest;
import org.ixnozo.blackboard.protocol.response.LoginResponse;

/**
 * Service of the signed-in account. Registered in MainApplication.
 */
public interface AccountService {

    /** Logs in; the answer carries the user's id, token and push server. */
    LoginResponse login(LoginRequest request);

    /** Has a verification (activation) code sent to the request's mobile; true when it was sent. */
    boolean activate(ActivationRequest request);

    /** The role (Request.ROLE_*) of the user logged in last; null before any login. */
    String getRole();

    /** The answer of the last login; null before any login. */
    LoginResponse getLogin();

    void register(RegisterRequest request);

    /** Has a code for setting a new password sent to the mobile. */
    void sendPasswordCode(String mobile);

    /** Sets a new password with the code sent by sendPasswordCode. */
    void changeNewPassword(ChangeNewPasswordRequest request);

    void changePassword(ChangePasswordRequest request);
}
