/*
 * Each operation validates its request where it takes one, then POSTs to a path under API_URL.
 * Only login keeps state: a non-null answer replaces the stored role and login answer, which
 * getRole and getLogin hand back, while a null answer keeps the previous ones. register,
 * sendPasswordCode and both password changes discard the server's BooleanResponse.
 */
package org.ixnozo.blackboard.android.service.support;

import java.util.Collections;

import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import org.ixnozo.blackboard.protocol.request.ChangeNewPasswordRequest;
import org.ixnozo.blackboard.protocol.request.ChangePasswordRequest;
import org.ixnozo.blackboard.protocol.request.LoginRequest;
import org.ixnozo.blackboard.protocol.request.RegisterRequest;
import org.ixnozo.blackboard.protocol.response.LoginResponse;

import welvevio.android.injection.Autowired;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;

/**
 * The AccountService over the REST template.
 */
public class DefaultAccountService implements AccountService {

    /** Base of the older API; the tree names no address of its own for it. */
    static final String API_URL = "http://api.app.example/";

    /**
     * Filled by injection rather than by a constructor.
     */
    @Autowired
    protected WelvevioRestTemplate restTemplate;

    private String role;

    private LoginResponse login;

    @Override
    public LoginResponse login(LoginRequest request) {
        // Validation runs before any network call, so whatever it throws for a bad request stops
        // the post.
        request.validate();
        LoginResponse response = restTemplate.post(API_URL + "account/login", request, LoginResponse.class);
        if (response != null) {
            role = response.getRole();
            login = response;
        }
        return response;
    }

    @Override
    public boolean activate(ActivationRequest request) {
        request.validate();
        BooleanResponse response = restTemplate.post(API_URL + "account/activation", request, BooleanResponse.class);
        // True only when an answer arrives and reports success; a null answer counts as not sent.
        return response != null && response.isSuccessful();
    }

    @Override
    public String getRole() {
        return role;
    }

    @Override
    public LoginResponse getLogin() {
        return login;
    }

    @Override
    public void register(RegisterRequest request) {
        request.validate();
        restTemplate.post(API_URL + "account/register", request, BooleanResponse.class);
    }

    @Override
    public void sendPasswordCode(String mobile) {
        // With no request object nothing is validated; the mobile goes out as a single-entry map
        // under the key mobile.
        restTemplate.post(API_URL + "account/password/code", Collections.singletonMap("mobile", mobile), BooleanResponse.class);
    }

    @Override
    public void changeNewPassword(ChangeNewPasswordRequest request) {
        request.validate();
        restTemplate.post(API_URL + "account/password/reset", request, BooleanResponse.class);
    }

    @Override
    public void changePassword(ChangePasswordRequest request) {
        request.validate();
        restTemplate.post(API_URL + "account/password", request, BooleanResponse.class);
    }
}
