/*
 * Shows one unregistered member, passed as a serialized extra, and lets the user call them. start
 * stores the member under "unregisterUser", and onPrepareData reads it into the user field and
 * fills the name, mobile and address views. The call button's listener object, built with this
 * activity, leads to onCallClick, which reads the same field.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.logic.model.UnregisterUser;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * A class member who has not registered yet: name, mobile and address as imported, and a call
 * button that opens the dialer with the mobile number.
 */
public class UnregisterUserInfoActivity extends BaseActivity {

    private UnregisterUser user;

    public static void start(Context context, UnregisterUser user) {
        Intent intent = new Intent(context, UnregisterUserInfoActivity.class);
        intent.putExtra("unregisterUser", user);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_unregister_user_info);
        user = (UnregisterUser) getIntent().getSerializableExtra("unregisterUser");
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.member_info);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        // If the extra is missing, the text views keep their layout text. The call button is still
        // wired, and onCallClick then does nothing.
        if (user != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
            ((TextView) findViewById(R.id.tv_mobile)).setText(user.getMobile());
            ((TextView) findViewById(R.id.tv_address)).setText(user.getAddress());
        }
        findViewById(R.id.btn_call).setOnClickListener(new UnregisterUserInfoClickListener(this));
    }

    final void onCallClick(View view) {
        if (user != null) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed and the user still places the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getMobile())));
        }
    }
}
