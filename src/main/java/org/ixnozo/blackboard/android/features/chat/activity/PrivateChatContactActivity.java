/*
 * Hosts the contact-picking screen with a PrivateReceiverFragment as its root. The fragment is
 * bound to a room when the launching intent carries a room id, and is built with the boolean flag
 * otherwise.
 */
package org.ixnozo.blackboard.android.features.chat.activity;

import android.text.TextUtils;

import com.common.module.facade.base.ui.BaseFragment;

import org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverFragment;
import org.ixnozo.blackboard.android.features.main.activity.BaseRootActivity;

/**
 * 选择联系人页面
 */
public class PrivateChatContactActivity extends BaseRootActivity {



    private final String roomIdKey = "room_id";

    @Override
    public BaseFragment createRootFragment() {
        return initRootFragment();
    }


    @Override
    protected Class<PrivateReceiverFragment> getFragmentClass() {
        return PrivateReceiverFragment.class;
    }

    public PrivateReceiverFragment initRootFragment() {
        // A missing intent yields an empty string, and TextUtils.isEmpty treats empty and null
        // alike, so both cases use the boolean constructor.
        String roomId = getIntent() != null ? getIntent().getStringExtra(roomIdKey) : "";
        return TextUtils.isEmpty(roomId) ? PrivateReceiverFragment.newInstance(true) : PrivateReceiverFragment.newInstance(roomId);
    }
}
