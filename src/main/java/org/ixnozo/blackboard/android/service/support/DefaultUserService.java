/*
 * Sends profile, avatar, feedback, invitation and teacher-upgrade calls to the user/ endpoints
 * through the injected REST template. Request objects are validated before sending, and
 * BooleanResponse answers are discarded.
 */
package org.ixnozo.blackboard.android.service.support;

import java.util.Collections;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.model.InvitedNumberView;
import org.ixnozo.blackboard.protocol.request.FeedbackRequest;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;
import org.ixnozo.blackboard.protocol.request.UploadImageRequest;

import welvevio.android.injection.Autowired;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;

/**
 * The UserService that MainApplication registers as a singleton: the profile over the REST template.
 */
public class DefaultUserService implements UserService {

    static final String URL = DefaultAccountService.API_URL + "user/";

    @Autowired
    protected WelvevioRestTemplate restTemplate;

    @Override
    public User getProfile() {
        // The same "profile" path serves reads by GET and updates by PUT.
        return restTemplate.get(URL + "profile", User.class);
    }

    @Override
    public void updateProfile(UpdateProfileRequest request) {
        request.validate();
        restTemplate.put(URL + "profile", request, BooleanResponse.class);
    }

    @Override
    public void uploadAvatar(UploadImageRequest request) {
        request.validate();
        // The avatar request is posted as an ordinary body, not as a multipart upload.
        restTemplate.post(URL + "avatar", request, BooleanResponse.class);
    }

    @Override
    public void feedback(FeedbackRequest request) {
        request.validate();
        restTemplate.post(URL + "feedback", request, BooleanResponse.class);
    }

    @Override
    public InvitedNumberView getInvitedNumber() {
        // Returns the decoded invitation view as is.
        return restTemplate.get(URL + "invitation", InvitedNumberView.class);
    }

    @Override
    public void upgradeTeacher(String code) {
        // The code is sent as a one-entry map keyed "code" rather than as a request class, so no
        // validate() call precedes it.
        restTemplate.post(URL + "upgrade", Collections.singletonMap("code", code), BooleanResponse.class);
    }
}
