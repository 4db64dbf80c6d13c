package org.ixnozo.blackboard.android.service;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.protocol.model.InvitedNumberView;
import org.ixnozo.blackboard.protocol.request.FeedbackRequest;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;
import org.ixnozo.blackboard.protocol.request.UploadImageRequest;

/**
 * Service of the user's own profile. Registered in MainApplication.
 */
public interface UserService {

    User getProfile();

    void updateProfile(UpdateProfileRequest request);

    /** Sets the user's avatar to the image the request carries. */
    void uploadAvatar(UploadImageRequest request);

    void feedback(FeedbackRequest request);

    /** The user's invitation number, with its description. */
    InvitedNumberView getInvitedNumber();

    /** Makes the user a teacher with the upgrade code. */
    void upgradeTeacher(String code);
}
