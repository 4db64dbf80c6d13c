/*
 * Runs the app's later startup steps in one fixed sequence through static and singleton entry
 * points, using only the Application passed in. It connects the media session, fetches start
 * popups, prepares the X5 web environment and starts keep-alive for the socket service. It then
 * destroys both spoken-evaluation managers, enables the command handler outside release, and
 * starts the message facade last.
 */
package org.ixnozo.blackboard.android.features.main.init

import android.app.Application
import android.keepalive.KeepAliveManager
import com.common.module.BaseApplication
import com.common.module.secureprefs.startup.task.StartupTask
import com.tencent.smtt.sdk.QbSdk
import com.ixravel.core.network.HttpServerConfig
import com.ixravel.coremedia.audio.MediaSessionConnection
import com.ixravel.logic.facade.MessageFacade2
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound.SpokenEvalManager
import org.ixnozo.blackboard.android.features.message.spoken.helper.audio.EvaluationManager
import org.ixnozo.blackboard.android.features.xp.helper.XpPopupCenter
import org.ixnozo.blackboard.android.push.service.SocketConnectionService
import org.ixnozo.blackboard.android.support.command.CommandHandler
import org.ixnozo.blackboard.android.utils.AppPreferences

class AppStartupTask(private val application: Application): StartupTask {

    override fun run() {
        MediaSessionConnection.get(application)

        XpPopupCenter.getInstance().fetchStartPopups()

        initX5Environment()

        // 开启保持app后台活动保活模块
        KeepAliveManager.start(application, SocketConnectionService::class.java!!, 6 * 60 * 1000)

        // 开启保持app后台活动保活模块
        KeepAliveManager.start(SocketConnectionService::class.java!!)

        // destroy() is called on both evaluation singletons during startup, not only when a
        // feature closes them.
        EvaluationManager.getInstance().destroy()
        SpokenEvalManager.getInstance().destroy()

        val appPreferences = AppPreferences.getInstance()

        // The command handler is set up only when the stored server environment is anything other
        // than RELEASE.
        if (appPreferences.getEnvironment() != HttpServerConfig.Environment.RELEASE) {
            CommandHandler.init(BaseApplication.gContext)
        }

        MessageFacade2.getInstance().start()
    }

    private fun initX5Environment() {
        // No init callback is passed (null); setDownloadWithoutWifi(true) then lets the X5 core
        // download over mobile data as well.
        QbSdk.initX5Environment(application, null)
        QbSdk.setDownloadWithoutWifi(true)
    }
}
