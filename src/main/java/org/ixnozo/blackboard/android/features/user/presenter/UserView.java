/*
 * Declares callbacks through which a user screen shows toasts, alerts, messages, an empty state
 * and loading, a verification code, a phone number and teacher info, and learns that it is in the
 * foreground.
 */
package org.ixnozo.blackboard.android.features.user.presenter;

import com.ixravel.logic.http.response.GetTeacherInfoResponse;

public interface UserView {
    void showToast(String msg);
    void showAlert(String msg);
    void showEmptyState();
    void showVerificationCode(String msg);
    void showPhoneNumber(String msg);
    void showTeacherInfo(GetTeacherInfoResponse teacherInfo);
    void showLoading();
    void hideLoading();

    void showMessage(String errorMessage);

    void onForeground();
}
