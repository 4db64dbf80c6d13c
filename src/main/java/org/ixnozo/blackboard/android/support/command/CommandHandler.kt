/*
 * Receives debug commands through AssistantHub, sends each one by type to a handler that acts on
 * the running app, and answers through the ResultCallback2. init must run first: it stores the
 * Application used by the clipboard handler and registers this object as the listener. The
 * handlers launch activities by class name, read and write the clipboard, switch logging on or
 * off, read or switch the server environment, and open URLs in the foreground activity. Success
 * replies use code -1 and error replies use code 0. Commands of other types, unmatched actions and
 * several actions with a missing param get no reply.
 */
package org.ixnozo.blackboard.android.support.command

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.app.hubert.guide.NewbieGuide
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.HandlerProvider
import com.zenvatro.tool.adb.protocol.ActivityCommand
import com.zenvatro.tool.adb.protocol.ClipboardCommand
import com.zenvatro.tool.adb.protocol.EnvCommand
import com.zenvatro.tool.adb.protocol.ICommand
import com.zenvatro.tool.adb.protocol.LogCommand
import com.zenvatro.tool.adb.protocol.UrlCommand
import com.ixravel.assistant.lib.AdbCommandListener
import com.ixravel.assistant.lib.AssistantHub
import com.ixravel.assistant.lib.inner.AssistantLog
import com.ixravel.assistant.lib.inner.ResultCallback2
import com.ixravel.core.network.HttpServerConfig
import com.ixravel.coremedia.core.Starter
import com.ixravel.logic.facade.MiscFacade
import org.ixnozo.blackboard.android.support.logging.LoggerConfig
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.AppPreferences

object CommandHandler : AdbCommandListener {
    /**
     * Handler on the main looper that runOnUiThread uses to move work onto the UI thread when
     * called from another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until init runs; while it is null the clipboard handler replies with an error.
     */
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
        AssistantHub.start(application)
        AssistantHub.addHandler(this)
    }

    /**
     * Dispatch is by runtime type; a command matching none of the five types is only logged.
     */
    override fun onCommand(command: ICommand, result: ResultCallback2) {
        AssistantLog.log("receive command:$command")
        if (command is EnvCommand) {
            handleEnvCommand(command, result)
        } else if (command is UrlCommand) {
            handleUrlCommand(command, result)
        } else if (command is LogCommand) {
            handleLogCommand(command, result)
        } else if (command is ActivityCommand) {
            handleActivityCommand(command, result)
        } else if (command is ClipboardCommand) {
            handleClipboardCommand(command, result)
        }
    }

    private fun handleActivityCommand(command: ActivityCommand, result: ResultCallback2) {
        when (command.action) {
            "start" -> try {
                // A missing class name ends the action without a reply.
                val className = command.param ?: return
                // Class.forName throws for a name it cannot resolve, and the catch below turns
                // that into an Error reply with code 0.
                val cls = Class.forName(className)
                val map: Map<String, String>? = command.map
                // If no BaseActivity is in front, getForegroundActivity has already replied with
                // code 0 and nothing is launched.
                val foregroundActivity = getForegroundActivity(result)
                if (foregroundActivity != null) {
                    val intent = Intent(foregroundActivity, cls)
                    if (map != null) {
                        // Every map entry becomes a String extra on the intent; a null map adds
                        // none.
                        for ((key, value) in map.entries) {
                            intent.putExtra(key, value)
                        }
                    }
                    foregroundActivity.startActivity(intent)
                    result.onResult(-1, "launch success:$cls", null)
                }
            } catch (e: Exception) {
                result.onResult(0, "Error:" + e.message, null)
            }

            "finish" -> {
                val fClsName = command.param
                fClsName?: return
                try {
                    // Only checks that the class can be resolved; a bad name produces an Error
                    // reply.
                    Class.forName(fClsName)
                    result.onResult(0, "todo", null)
                } catch (e: Exception) {
                    result.onResult(0, "Error:" + e.message, null)
                }
            }
        }
    }

    private fun handleClipboardCommand(command: ClipboardCommand, result: ResultCallback2) {
        val app = application
        if (app == null) {
            result.onResult(0, "Application is null", null)
            return
        }
        when (command.action) {
            "get" -> {
                var text: CharSequence?
                val clipboardManager =
                    app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (clipboardManager != null) {
                    val clipData = clipboardManager.primaryClip
                    if (clipData != null) {
                        // Only the first clip item is read and turned into text with coerceToText;
                        // an empty clip gets a No clipboard text found reply, and a null primary
                        // clip gets no reply.
                        if (clipData.itemCount > 0) {
                            val data = clipData.getItemAt(0)
                            val content = data.coerceToText(app)
                            text = content
                            result.onResult(
                                -1,
                                "found clipboard text [$text]", null
                            )
                        } else {
                            result.onResult(-1, "No clipboard text found", null)
                        }
                    }
                }
            }

            "set" -> {
                val param = command.param
                // The param is passed to setText as it is, even when null.
                ClipboardUtils.setText(app, param)
                result.onResult(-1, "Set clipboard text[$param] ok", null)
            }
        }
    }

    private fun handleLogCommand(command: LogCommand, result: ResultCallback2) {
        when (command.action) {
            "enable" -> {
                LoggerConfig.setEnabled(true)
                result.onResult(-1, "enable log success", null)
            }

            "disable" -> {
                LoggerConfig.setEnabled(false)
                result.onResult(-1, "disable log success", null)
            }

            "export" -> result.onResult(-1, "todo", null)
            "upload" -> result.onResult(-1, "todo", null)
        }
    }

    private fun handleEnvCommand(command: EnvCommand, result: ResultCallback2) {
        // Both env actions run as a task posted to HandlerProvider.main(), so the reply comes
        // after onCommand has returned.
        HandlerProvider.main().post{
            when (command.action) {
                "get" -> {
                    val preferences = AppPreferences.getInstance()
                    val env: HttpServerConfig.Environment = preferences.environment
                    runOnUiThread(Runnable {
                        result.onResult(
                            -1,
                            "Env[" + env.getName() + ":" + env.name + "]", null
                        )
                    })
                }

                "set" -> {
                    // The param must match an HttpServerConfig.Environment constant name exactly,
                    // because valueOf is case-sensitive; a name that does not match gets a reply
                    // with code 0 and nothing is saved.
                    val aimEnv = command.param ?: return@post

                    val environment = try {
                        HttpServerConfig.Environment.valueOf(aimEnv)
                    } catch (e: IllegalArgumentException) {
                        result.onResult(0, "Error:" + e.message, null)
                        return@post
                    }
                    // The environment is saved before the reply, so it takes effect on the next
                    // start, as the reply text says.
                    AppPreferences.getInstance(Starter.getContext()).setEnvironment(environment)
                    result.onResult(
                        -1,
                        "Set env to ${environment.name}, worked after start", null
                    )

                    //切换环境，断开当前登录态的请况下，同步触发重启简单策略。
                    NewbieGuide.a(Starter.getContext())
                    // These steps run only after the save and the reply, so the new environment is
                    // read when the process starts again.
                    MiscFacade.getInstance().logout()
                    ContentUtils.killProcess()
                }
            }
        }
    }

    private fun handleUrlCommand(command: UrlCommand, result: ResultCallback2) {
        // The whole URL action runs on the main thread; a missing param ends it without a reply.
        runOnUiThread {
            val url = command.param ?: return@runOnUiThread
            when (command.action) {
                "analyze" -> result.onResult(0, "On the way", null)
                "click" -> {
                    val foregroundActivity = getForegroundActivity(result)
                    if (foregroundActivity != null) {
                        ContentUtils.openUrl(foregroundActivity, url)
                        result.onResult(-1, "click $url", null)
                    }
                }
            }
        }
    }

    /**
     * Returns the current activity from ActivityStack only if it is a BaseActivity; otherwise it
     * replies with code 0 itself, so callers just stop on null.
     */
    private fun getForegroundActivity(result: ResultCallback2): BaseActivity? {
        //获取当前前台Activity
        val currentActivity = ActivityStack.getInstance().currentActivity
        val activity = currentActivity as? BaseActivity
        if (activity == null) {
            result.onResult(0, "The app should be in front", null)
            return null
        }
        return activity
    }

    /**
     * Errors reported by the hub are only logged; no command gets an answer here.
     */
    override fun onError(e: java.lang.Exception) {
        AssistantLog.log("error: " + e.message)
    }

    /**
     * Runs the task at once when already on the main looper, keeping it in order with the caller;
     * otherwise it posts to mainHandler and returns before the task runs.
     */
    private fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
