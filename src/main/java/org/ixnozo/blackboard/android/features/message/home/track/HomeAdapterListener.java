package org.ixnozo.blackboard.android.features.message.home.track;

import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter;

/** 消息首页列表回调 */
public class HomeAdapterListener implements MessageAdapter.AdapterCallback {
}
