/*
 * Performs the app's first setup in every process and adds core services only in the main process.
 * run() installs the crash handler, initializes shared utilities, sets the WebView data directory
 * suffix and a global RxJava error handler, then checks the process. In the main process it opens
 * an SQLCipher database, first migrating a leftover plaintext file, and hands it to the session.
 * It also wires push, foreground tracking, skinning and the network receiver, and queues two more
 * tasks on StartupManager. The class doubles as the anti-debug callback, and ForegroundListener
 * relays foreground and background changes to the messaging facade and popup center.
 */
package org.ixnozo.blackboard.android.features.main.init

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.bralanor.tracker.ViewTracker
import com.common.module.BaseApplication
import com.common.module.DebugFlags
import com.common.module.facade.session.LiveSessionState
import com.common.module.a.ForegroundTracker
import com.common.module.region.HandlerProvider
import com.common.module.region.ModuleInitializer
import com.common.module.secureprefs.startup.StartupManager
import com.common.module.secureprefs.startup.TaskConfig
import com.common.module.secureprefs.startup.task.InitTask
import com.dbmars.dbcore.database.DatabaseDef
import com.tal.safe.anti_hook.lib.IAntiDebugCallback
import com.ixravel.coremedia.core.Starter
import com.ixravel.commons.Logger2
import com.ixravel.db.entity.DaoMaster
import com.ixravel.logic.facade.MiscFacade
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import net.sqlcipher.database.SQLiteDatabase
import org.ixnozo.blackboard.android.features.main.AppBootstrap
import org.ixnozo.blackboard.android.features.main.app.ApplicationHelper
import org.ixnozo.blackboard.android.features.xp.helper.XpPopupCenter
import org.ixnozo.blackboard.android.features.xp.helper.startup.XpHelperBootstrap
import org.ixnozo.blackboard.android.push.PushManager2
import org.ixnozo.blackboard.android.receiver.NetChangeReceiver
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.database.EncryptedDatabase
import org.ixnozo.blackboard.android.utils.AppInfoUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.CrashHandler
import org.ixnozo.blackboard.android.utils.MemoryStateMonitor
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.cache.StorageMonitor
import java.io.File

open class MainInitTask(private val baseApplication: BaseApplication): InitTask, IAntiDebugCallback {

    override fun run() {
        // Computed once, so the crash handler and the core-services gate below see the same
        // answer.
        val isMainProcess = isMainProcess(baseApplication)

        CrashHandler.installCrashHandler(isMainProcess)

        AppBootstrap.init()

        // ContentUtils.init3 runs here, before setWebViewDataDirectorySuffix calls
        // ContentUtils.getCurrentProcessName.
        initUtils(baseApplication)

        // The WebView data directory suffix must be set before any WebView is created in this
        // process, so this runs in every process before any UI work.
        setWebViewDataDirectorySuffix(baseApplication)

        // Handles RxJava errors that no subscriber can receive; the debug flag is read once here,
        // so the handler's mode is fixed for the process lifetime.
        RxJavaPlugins.setErrorHandler(ErrorLogConsumer(DebugFlags.isDebugEnabled()))

        if (isMainProcess) {
            initCoreServices(baseApplication)
        }
    }

    /**
     * True only when the running-process list has an entry with this pid whose name equals the
     * package name; secondary processes, named like package:suffix, fail the name check, and no
     * match gives false.
     */
    private fun isMainProcess(application: BaseApplication): Boolean {
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = am.runningAppProcesses
        val packageName = application.packageName
        val myPid = android.os.Process.myPid()
        // The return inside forEach is a non-local return from isMainProcess, so the first match
        // ends the scan.
        info
                .filter { it.pid == myPid && packageName == it.processName }
                .forEach { return true }
        return false
    }

    private fun initCoreServices(context: Context) {
        Starter.init(baseApplication, false)

        MemoryStateMonitor.registerMemoryCallbacks(context)

        ViewTracker.init()

        LiveSessionState.clearSession()

        StorageMonitor.getInstance(baseApplication)

        // The DaoMaster must exist before initSession, which takes it; initListeners follows once
        // the session is set.
        val daoMaster = createDaoMaster(context)
        ApplicationHelper.getInstance().initSession(daoMaster)
        ApplicationHelper.getInstance().initListeners()

        PushManager2().init(baseApplication)

        // ForegroundTracker.init has to precede getInstance().addForegroundCallback below.
        ForegroundTracker.init(baseApplication)
        XpHelperBootstrap.start()
        ForegroundTracker.getInstance().addForegroundCallback(ForegroundListener())

        initSkin(baseApplication)

        NetChangeReceiver.register(baseApplication)

        // Two separate chains: ToolsInitTask gets a config from build(), while RouterInitTask gets
        // one from buildDelayed().
        StartupManager.of(baseApplication)
                .addTask(ToolsInitTask(baseApplication))
                .setConfig(TaskConfig().build())

        StartupManager.of(baseApplication)
                .addTask(RouterInitTask(baseApplication))
                .setConfig(TaskConfig().buildDelayed())
    }

    private fun initUtils(application: BaseApplication) {
        ContentUtils.init3(application)
        AppInfoUtils.init5(application)
        AppPreferences.init(application)
        ApplicationHelper.init(application)
        ModuleInitializer.init(application)
    }

    private fun createDaoMaster(context: Context): DaoMaster {
        val wrapper = openEncryptedDatabase(context, "blackboard-greendao-db", "psw")
        return DaoMaster(wrapper)
    }

    /**
     * A null name creates an in-memory database keyed with the password. Otherwise the database
     * lives at BlackboardFileUtils' database file. If a file with the given name still exists in
     * the app files directory, it is copied there, encrypted in place and deleted. The migration
     * therefore runs once, because later starts find no old file.
     */
    private fun openEncryptedDatabase(context: Context, name: String?, password: String): DatabaseDef {
        val db: SQLiteDatabase

        // SQLCipher's native libraries must be loaded before any create or open call below.
        SQLiteDatabase.loadLibs(context)

        if (name == null) {
            db = SQLiteDatabase.create(null, password)
        } else {
            val file = BlackboardFileUtils.getInstance().getDatabaseFile(context)
            val oldFile = File(ContentUtils.getAppFilesDir(), name)
            if (oldFile.exists()) {
                BlackboardFileUtils.getInstance().copyFile(oldFile, file)
                migrateToEncrypted(context, file, password)
                BlackboardFileUtils.getInstance().deleteFile(oldFile)
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, password, null)
        }
        return EncryptedDatabase(db)
    }

    /**
     * Converts a plaintext file in place. The file is opened with no key, an encrypted database is
     * attached at a temp file in the cache directory, every object is exported into it with
     * sqlcipher_export, and the attachment is dropped. Does nothing if the file is absent.
     */
    private fun migrateToEncrypted(context: Context, dbFileUnenc: File, passphrase: String) {
        if (dbFileUnenc.exists()) {
            val dbFileEnc = File.createTempFile("sqlcipherutils", "tmp", context.cacheDir)

            val dbUnenc = SQLiteDatabase.openOrCreateDatabase(dbFileUnenc, null, null)
            dbUnenc.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", dbFileEnc.absolutePath, passphrase))
            dbUnenc.rawExecSQL("SELECT sqlcipher_export('encrypted')")
            dbUnenc.rawExecSQL("DETACH DATABASE encrypted;")
            // The schema version is read from the plaintext database and written to the encrypted
            // copy, so the encrypted file keeps the same version number.
            val version = dbUnenc.version
            dbUnenc.close()

            val dbEnc = SQLiteDatabase.openDatabase(dbFileEnc.absolutePath, passphrase, null, SQLiteDatabase.OPEN_READWRITE)
            dbEnc.version = version
            dbEnc.close()

            // The temp file takes over the original path, so openOrCreateDatabase afterwards opens
            // the encrypted copy at the same location.
            dbFileUnenc.delete()
            dbFileEnc.renameTo(dbFileUnenc)
        }
    }

    /**
     * Registers skin-aware inflaters app-wide without needing an activity; window background
     * skinning is switched off.
     */
    private fun initSkin(application: Application) {
        skin.support.SkinCompatManager.withoutActivity(application)
                .addInflater(skin.support.app.SkinAppCompatViewInflater()) // 基础控件换肤初始化
                .addInflater(skin.support.design.app.SkinMaterialViewInflater()) // material design 控件换肤初始化[可选]
                .addInflater(skin.support.app.c()) // view 标签换肤初始化
                .addInflater(skin.support.constraint.app.SkinConstraintViewInflater()) // ConstraintLayout 控件换肤初始化[可选]
                .setSkinWindowBackgroundEnable(false)
    }

    /**
     * Android P and later do not allow processes to share one WebView data directory. Each
     * non-main process therefore uses its own name as suffix. The main process, whose name equals
     * the package name, keeps the default directory, and so does a null process name.
     */
    private fun setWebViewDataDirectorySuffix(context: Context) {
        // On Android P and above, give every non-main process its own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = ContentUtils.getCurrentProcessName()
            val packageName = context.packageName
            if (processName != null && packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    /**
     * Posts HaltRunnable to the front of the background handler's queue, so it runs ahead of work
     * already waiting there.
     */
    override fun beInjectedDebug() {
        HandlerProvider.background().postAtFrontOfQueue(HaltRunnable.instance)
    }

    class ErrorLogConsumer(private val debugMode: Boolean) : Consumer<Any> {
        /**
         * The argument is cast to Throwable before logging.
         */
        override fun accept(throwable: Any) {
            logError(throwable as Throwable)
        }

        /**
         * The stack trace is always logged. In debug mode a NullPointerException is also passed to
         * the current thread's uncaught-exception handler, so it is treated as a crash rather than
         * only logged.
         */
        @Throws(Exception::class)
        fun logError(e: Throwable) {
            if (!debugMode) {
                Logger2.logStackTrace(e)
                return
            }
            Logger2.logStackTrace(e)
            if (e is NullPointerException) {
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e)
            }
        }
    }

    /**
     * Logs, then ends the process with exit status 0.
     */
    private object HaltRunnable : java.lang.Runnable {
        val instance = HaltRunnable

        override fun run() {
            Logger2.logInfo("unsafe... finish")
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }

    /**
     * On foreground it posts a connection resume to the main handler and refetches start popups.
     * On background it posts the enter-background notice, then destroys the audio player and popup
     * center. Only the facade calls are moved to the main thread; the rest run on the callback's
     * own thread.
     */
    class ForegroundListener : ForegroundTracker.ForegroundCallback {
        override fun onForeground() {
            HandlerProvider.main().post(ResumeConnectionRunnable.instance)
            XpPopupCenter.getInstance().fetchStartPopups()
        }

        override fun onBackground() {
            HandlerProvider.main().post(EnterBackgroundRunnable.instance)
            AudioPlayerManager.getInstance().destroy()
            XpPopupCenter.getInstance().destroy()
        }

        private class EnterBackgroundRunnable : java.lang.Runnable {

            companion object {
                /**
                 * One shared instance is posted on every transition instead of allocating a new
                 * Runnable each time.
                 */
                val instance = EnterBackgroundRunnable()
            }

            override fun run() {
                MiscFacade.getInstance().onEnterBackground()
            }
        }

        private class ResumeConnectionRunnable : java.lang.Runnable {

            companion object {
                /**
                 * Same single shared instance, reused for each foreground transition.
                 */
                val instance = ResumeConnectionRunnable()
            }

            override fun run() {
                MiscFacade.getInstance().resumeConnection()
            }
        }
    }
}
