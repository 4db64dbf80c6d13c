/*
 * Loads and saves a user's paper-slip setting through ClassroomUserFacade and reports results to a
 * single SlipSettingListener. Success and failure toasts are shown here, so the listener only
 * reacts to results. Both callbacks call the listener without a null check, so setListener must
 * have been called before any result is delivered.
 */
package org.ixnozo.blackboard.android.features.chat.slip;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.privatechat.PaperSlipSettingRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.PrivateChatSetting;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;

public class SlipSettingPresenter {

    /**
     * Set only when the constructor receives a PagerActivity. loadSetting calls showEmpty2 on it.
     */
    private PagerActivity view;
    private SlipSettingListener listener;

    public SlipSettingPresenter(BaseActivity activity) {
        if (activity instanceof PagerActivity) {
            this.view = (PagerActivity) activity;
        }
    }

    /**
     * Casts the result to BooleanResponse. onSaved runs only on success, before the success toast;
     * a failure shows an error toast and skips the listener.
     */
    public void saveSetting(PaperSlipSettingRequest request) {
        ClassroomUserFacade.getInstance()
                .updatePaperSlipSetting(request)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object result) {
                        handleSaved((BooleanResponse) result);
                    }

                    public void handleSaved(BooleanResponse saved) {
                        if (saved.isSuccessful()) {
                            listener.onSaved();
                            ToastHelper.show(R.string.set_role_success);
                        } else {
                            ToastHelper.show(R.string.worktime_setting_error);
                        }
                    }
                });
    }

    /**
     * A null setting shows a load-failure toast and does not reach the listener.
     */
    public void loadSetting(String userId) {
        ClassroomUserFacade.getInstance()
                .getPaperSlipSetting(userId)
                .addObserver(view.showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object result) {
                        handleLoaded((PrivateChatSetting) result);
                    }

                    public void handleLoaded(PrivateChatSetting setting) {
                        if (setting != null) {
                            listener.onLoaded(setting);
                        } else {
                            ToastHelper.show(R.string.slip_loadtimerfailure);
                        }
                    }
                });
    }

    public void setListener(SlipSettingListener listener) {
        this.listener = listener;
    }

    public interface SlipSettingListener {
        void onSaved();
        void onLoaded(PrivateChatSetting setting);
    }
}
