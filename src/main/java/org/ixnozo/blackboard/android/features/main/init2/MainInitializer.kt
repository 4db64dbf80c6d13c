/*
 * A startup task for MainActivity. Its initialize calls the activity's finishRefresh, schedules a
 * WebView warm-up and initializes Fresco with the activity. It then configures QQ and WeChat
 * sharing and clears pending files through PendingFileHelper.
 */
package org.ixnozo.blackboard.android.features.main.init2

import cn.ixravel.onekeyshare.ShareConfig
import com.common.module.startup.task.core.Runnable
import com.facebook.drawee.backends.pipeline.Fresco
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.web.pool.WebViewPool
import org.ixnozo.blackboard.android.support.file.pending.PendingFileHelper

class MainInitializer(private val activity: MainActivity) : Runnable {

  override fun initialize() {
    val repo = ClassroomUserFacade.getInstance()
    repo.appraisalRights
    activity.finishRefresh()
    activity.showEmpty2()
    WebViewPool.scheduleWarmUp(activity)
    Fresco.initialize(activity)
    initShare()
    PendingFileHelper.instance.clearPending()
  }

  private fun initShare() {
    ShareConfig
        .configureQq("YOUR_QQ_APP_ID", false)
        .configureWx("YOUR_WECHAT_APP_ID", 150, 150)
  }

}
