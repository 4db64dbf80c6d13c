/*
 * Fetches the user's invite code, shows it with an optional expiry line and lets the user share a
 * link that contains it. onPrepareData sets up the views with the share panel hidden. onResume
 * fetches the code while none is stored, and a valid result fills the text and reveals the share
 * panel. Sharing builds the link and message from the code and hands them to ShareLauncher, which
 * reports back through this activity's ShareCallback methods. Only onError gives feedback.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixravel.onekeyshare.ShareLauncher;
import cn.ixravel.onekeyshare.SharePlatform;
import cn.ixravel.onekeyshare.callback.ShareCallback;
import cn.ixravel.onekeyshare.params.ShareImage;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.InvitedNumber;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.common.DateFormatter;
import org.ixnozo.blackboard.android.features.user.widget.ShareView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class GenerateInviteCodeActivity extends BaseActivity implements ShareCallback {

    private TextView inviteCodeText;
    private TextView validityText;
    /**
     * Set only from a valid response; once non-null it stops refetching on later resumes. The
     * share panel appears only after it is set, so the share callback can read it.
     */
    private InvitedNumber invitedNumber;
    private ShareView shareView = null;

    @Override
    protected void onResume() {
        super.onResume();

        // A failed fetch leaves this null, so the next resume tries again.
        if(invitedNumber==null) {
            MiscFacade.getInstance().fetchInvitedNumber().listen(new ValueListener.Base() {
                @Override
                public void onValue(Object value) {
                    handleValue((InvitedNumber) value);
                }

                public void handleValue(InvitedNumber number) {

                    // A null response or blank number shows a failure toast and leaves state
                    // unchanged.
                    if(number==null||!StringHelper.isNotBlank(number.getNumber())){
                        ToastHelper.show(R.string.invite_code_get_fail_tips);
                    }else {
                        invitedNumber = number;
                        String nums = number.getNumber();
                        inviteCodeText.setText(nums);
                        // The expiry line is shown only when an expiry time exists and the code is
                        // no longer available.
                        validityText.setVisibility(number.getExpireTime() > 0 && !number.isAvailable() ? View.VISIBLE : View.GONE);
                        if (validityText.getVisibility() == View.VISIBLE) {
                            // The expiry time is multiplied by 1000 before formatting, so 90
                            // becomes 90000.
                            String time = DateFormatter.format2(number.getExpireTime() * 1000, getResources().getString(R.string.invite_code_expired_time_format));
                            validityText.setText(getResources().getString(R.string.invite_code_expired_time, time));
                        }
                        shareView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_generate_invite_code);
        initViews();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initViews() {
        inviteCodeText = (TextView) findViewById(R.id.tv_inviteCode);
        validityText = (TextView) findViewById(R.id.tv_validity);
        shareView = findViewById(R.id.rl_shareview);
        // Kept hidden until a valid code arrives, because the share callback needs invitedNumber.
        shareView.setVisibility(View.GONE);
        shareView.getShareAdapter().setCallback((SharePlatform platform) -> {
            // The description is URL-encoded into the link, while the code is appended as it is;
            // the message text also embeds the code through a format string.
            String url = "https://share.example/invitenumber-share.html?device=android&invite_number=" + invitedNumber.getNumber() + "&description=" + StringHelper.urlEncode(invitedNumber.getDescription());
            ShareImage shareImage = new ShareImage(null, null, "https://share.example/Public/images/app_logo.png", -1, null);
            ShareLauncher.INSTANCE.shareLink(this, platform, url, getString(R.string.share_xiao_blackboard_tips), String.format(getString(R.string.share_xiao_blackboard_verification_code), invitedNumber.getNumber()), shareImage, null, this);
        });
    }

    private void initTitle() {
        TitleView titleView = (TitleView) findViewById(R.id.tv_featuretitle);
        titleView.setTitleText(getResources().getString(R.string.me_setting_generate));
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
    }

    @Override
    public void onSuccess(SharePlatform platform) {

    }

    @Override
    public void onCancel(SharePlatform platform) {

    }

    @Override
    public void onError(SharePlatform platform) {
        ToastHelper.show(R.string.share_failed);
    }
}
