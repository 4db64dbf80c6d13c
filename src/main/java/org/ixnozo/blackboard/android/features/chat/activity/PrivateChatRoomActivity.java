/*
 * Opens a private chat with one user, with PrivateChatRoomFragment as its root. start packs the
 * receiver into the intent. onPrepareData unpacks the receiver, an optional share target and an
 * optional share item before calling the superclass step, and initRootFragment hands all three to
 * the fragment. Activity results reaching this screen are passed on to the foreground fragment.
 */
package org.ixnozo.blackboard.android.features.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.view.ToastUtils;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.fragment.PrivateChatRoomFragment;
import org.ixnozo.blackboard.android.features.main.activity.BaseRootActivity;
import org.ixnozo.blackboard.android.model.ShareItem;

public class PrivateChatRoomActivity extends BaseRootActivity {

    private User receiver; // INTENT_RECEIVER_USER
    /**
     * 分享的目标
     */
    private String shareTo;
    /**
     * 分享内容
     */
    private ShareItem shareItem;

    @Override
    public BaseFragment createRootFragment() {
        return initRootFragment();
    }

    /**
     * A null receiver shows an abnormal-data toast and launches nothing. Otherwise the user goes
     * in as a Serializable under the same key that onPrepareData reads back.
     */
    public static void start(Context context, User receiver) {
        if (receiver == null) {
            ToastUtils.show(R.string.common_abnormal_data);
            return;
        }
        Intent intent = new Intent(context, PrivateChatRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_RECEIVER_USER", receiver);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            receiver = (User) bundle.getSerializable("INTENT_RECEIVER_USER");
        }
        // start never sets KEY_SHARE_TO or KEY_SHARE_ITEM, so after a launch through start both
        // fields stay null and the fragment gets no share data.
        shareTo = intent.getStringExtra("KEY_SHARE_TO");
        shareItem = (ShareItem) intent.getSerializableExtra("KEY_SHARE_ITEM");

        // The fields above are filled before this call, so they already hold the intent values for
        // whatever the superclass step does.
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_private_chat_room);
    }


    @Override
    protected Class<PrivateChatRoomFragment> getFragmentClass() {
        return PrivateChatRoomFragment.class;
    }

    public PrivateChatRoomFragment initRootFragment() {
        PrivateChatRoomFragment privateChatFragment;
        privateChatFragment = PrivateChatRoomFragment.newInstance(receiver, shareTo, shareItem);
        return privateChatFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The foreground fragment is cast to PrivateChatRoomFragment before the result is
        // forwarded. Nothing is forwarded when onForeground returns null.
        if (onForeground() != null) {
            ((PrivateChatRoomFragment) onForeground()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
