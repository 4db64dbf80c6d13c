/*
 * Permission callback for starting a live: once permissions are granted it opens LiveActivity with
 * the live id, top flag and classroom id as extras; on denial it only shows a no-permission toast.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import android.app.Activity
import android.content.Intent
import com.common.module.view.ToastHelper.ToastUtils
import com.quadanix.permission.PermissionCallback
import org.ixnozo.blackboard.android.R

class StartLiveCallback(
    private val activity: Activity,
    private val liveId: String?,
    private val isTop: Boolean,
    private val classroomId: String?
) : PermissionCallback {
    override fun onGranted(permission: Array<out String>) {
        val intent = Intent(activity, LiveActivity::class.java).apply {
            putExtra("INTENT_LIVE_ID", liveId)
            putExtra("intent_is_top", isTop)
            // A null liveId or classroomId is stored as a null extra rather than left out.
            putExtra("INTENT_CLASSROOM_ID", classroomId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    override fun onDenied(permission: Array<out String>) {
        ToastUtils.showToast(R.string.live_start_no_permission_toast)
    }
}
