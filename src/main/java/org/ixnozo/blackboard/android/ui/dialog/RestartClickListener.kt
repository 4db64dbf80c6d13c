/*
 * A single shared click handler that the environment dialog attaches to each of its option radios.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.view.View

import com.app.hubert.guide.NewbieGuide
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MiscFacade

import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 重置引导、退出登录并结束进程
 */
internal object RestartClickListener : View.OnClickListener {

    /**
     * The steps run in order, so logout happens before the process is ended.
     */
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        NewbieGuide.a(Starter.getContext())
        MiscFacade.getInstance().logout()
        ContentUtils.killProcess()
    }

}
