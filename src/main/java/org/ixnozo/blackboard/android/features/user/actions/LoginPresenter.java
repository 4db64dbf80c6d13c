/*
 * Sends login and teacher-info requests through ClassroomUserFacade and turns each reply into
 * calls on the attached UserView; it also places a login protocol popup beside a given view. login
 * fills a LoginRequest according to the LoginMode, records the account in AppPreferences on
 * success, and maps error codes to view methods on failure. Every callback first checks
 * getView2().isPresent(), so a reply that arrives with no view present changes neither preferences
 * nor view.
 */
package org.ixnozo.blackboard.android.features.user.actions;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.request.user.LoginRequest.LoginMode;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.logic.http.response.LoginResponse;

import org.apache.commons.lang3.StringUtils;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.user.presenter.UserView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class LoginPresenter extends BasePresenter<UserView> {

	public LoginPresenter(UserView view) {
		super(view);
	}

	/**
	 * code goes to the constructor and is then also set as the password or verification code
	 * according to mode; a mode other than the three checked sends only the constructor values
	 * plus the mode.
	 */
	public void login(final String username, String code, LoginMode mode) {
		final LoginRequest request = new LoginRequest(username, code);
		if (mode == LoginMode.PASSWORD) {
			request.setPassword(code);
		} else if (mode == LoginMode.VERIFICATION_CODE) {
			request.setVerificationCode(code);
		} else if (mode == LoginMode.VERIFICATION_CODE_AND_BIND) {
			request.setVerificationCode(code);
			// Bind mode also sends the edu manager pid kept in AppPreferences, which is reset to
			// an empty string after a reply or error arrives while a view is present.
			request.setPublicServiceId(
					AppPreferences.getInstance(MainApplication.instance).getEduManagerPid());
		}
		request.setLoginMode(mode);

		addDisposable(ClassroomUserFacade.getInstance().login(request)
				.withCallback(new LoadingDialogCallback())
				.subscribe(new ValueListener.Base() {
					@Override
					public void onValue(Object value) {
						handleLogin((LoginResponse) value);
					}

					public void handleLogin(LoginResponse value) {
						if (value != null) {
							if (getView2().isPresent()) {
								// The username is written only when it differs from the stored
								// one: stored "a" and login as "b" stores "b", while a repeat
								// login as "a" writes nothing.
								if(!request.getUsername().equals(AppPreferences.getInstance(MainApplication.instance).getLastLoginedAccount())){
									AppPreferences.getInstance(MainApplication.instance).setLastLoginedAccount(request.getUsername());
								}
								if(mode == LoginMode.VERIFICATION_CODE_AND_BIND){
									AppPreferences.getInstance(MainApplication.instance).setEduManagerPid("");
								}

								if (getView2().isPresent()) {

									getView2().get().showLoading();
								}
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (getView2().isPresent()) {
							if(mode == LoginMode.VERIFICATION_CODE_AND_BIND){
								AppPreferences.getInstance(MainApplication.instance).setEduManagerPid("");
							}
							// Only HttpRequestPacketException carries an error code; each listed
							// code calls one view method, codes 10120, 10121 and 10122 show
							// nothing, and any other code or exception type goes to showError.
							if (throwable instanceof HttpRequestPacketException) {
								int errorCode = ((HttpRequestPacketException) throwable).getErrorCode();
								if (20006 == errorCode) {
									getView2().get().hideLoading();
								} else if (20002 == errorCode) {
									getView2().get().showPhoneNumber(throwable.getMessage());
								}else if (20004 == errorCode) {
									getView2().get().showEmptyState();
								}else if (20009 == errorCode) {
									getView2().get().showVerificationCode(throwable.getMessage());
								} else if (20003 == errorCode) {
									getView2().get().showAlert(throwable.getMessage());
								} else if (10122 == errorCode
										|| 10121 == errorCode) {
									// nothing is shown for these codes
								} else if (20010 == errorCode) {
									getView2().get().showToast(throwable.getMessage());
								} else if (10120 == errorCode) {
									// nothing is shown for this code
								} else {
									showError(throwable);
								}
							} else {
								showError(throwable);
							}
						}
					}
				}));
	}

	private void showError(Throwable throwable) {
		// A message is shown only when it is non-empty and under 100 characters; a null, empty or
		// longer message, such as one of 120 characters, calls onForeground instead.
		if (!getView2().isPresent())
			return;
		if (StringUtils.isNotEmpty(throwable.getMessage()) && throwable.getMessage().length() < 100) {
			getView2().get().showMessage(throwable.getMessage());
		} else {
			getView2().get().onForeground();
		}
	}

	/**
	 * A non-null reply reaches the view as is; on error the view gets a new response with complete
	 * set to true, so both paths end in showTeacherInfo.
	 */
	public void getDisposables() {
		addDisposable(ClassroomUserFacade.getInstance().getTeacherInfo()
				.withCallback(new LoadingDialogCallback())
				.subscribe(new ValueListener.Base() {

					@Override
					public void onValue(Object value) {
						handleTeacherInfo((GetTeacherInfoResponse) value);
					}

					public void handleTeacherInfo(GetTeacherInfoResponse value) {
						if (value != null) {
							if (getView2().isPresent()) {
								if (getView2().isPresent())
									getView2().get().showTeacherInfo(value);
							}
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (getView2().isPresent()) {
							GetTeacherInfoResponse rsp = new GetTeacherInfoResponse();
							rsp.setComplete(true);
							getView2().get().showTeacherInfo(rsp);
						}
					}
				}));
	}

	public void showLoginProtocolPopup(Activity activity, View anchorView){
		// Posting runs the block later on the anchor's UI thread, so a layout already scheduled
		// for the anchor can finish before its screen position is read.
		anchorView.post(() -> {
			View dropView = View.inflate(activity, R.layout.view_login_protocol_pop, null);
			CommonPopupWindow.BasePopupWindow popupWindow = new CommonPopupWindow.BasePopupWindow.Builder(activity)
					.setFocusable(true)
					.setOutsideTouchable(true)
					.setDimAmount(1.0f)
					.build();
			popupWindow.setContentView(dropView);
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			// START | TOP measures the offsets from the window's top-start corner: if 12 dp is 36
			// px and 14 dp is 42 px, an anchor at (200, 600) puts the popup at (164, 642).
			popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP,
					location[0] - ContentUtils.dpToPx(12.0f), location[1] + ContentUtils.dpToPx(14.0f));
		});
	}
}
