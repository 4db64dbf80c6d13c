package org.ixnozo.blackboard.android.features.xp.weex.module

import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchCardActionListener

/**
 * Audio status listener of the xp record dialog. The dialog's own state callbacks and its save
 * button carry the result to the page, so the status steps are not reported further.
 */
internal class RecordCardActionListener : PunchCardActionListener {
    override fun onLoadStart() {
    }

    override fun onLoadSuccess() {
    }

    override fun onLoadFailure() {
    }

    override fun onRefresh() {
    }

    override fun onLoadMore() {
    }
}
