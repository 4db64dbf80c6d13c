/*
 * Shows a loading screen for one package described by an XpVersionInfo and opens it as soon as a
 * local entry script is available. Entry scripts are looked up as main.js, then xp.js, under the
 * XP directory at <appId>/<version>; if neither is there, the package is downloaded as a zip and
 * copied to that version path. A reload panel replaces the spinner whenever the info is missing, a
 * path check fails or the download fails, and its button runs the cache check again. The shared
 * requestCall holds the active download so it can be cancelled before a new one starts and on
 * destroy. Opening a page closes any existing activities routed to the same id, launches
 * XpPageActivity and finishes this screen.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinManager
import com.common.module.view.indicator.LoadingIndicator
import com.ding.statusbarlib.StatusBarUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.XpVersionInfo
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Call
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.XpTaskAffinityRouter
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry
import org.ixnozo.blackboard.android.features.xp.model.XpTaskModel
import org.ixnozo.blackboard.android.features.xp.model.XpTaskParamsModel
import org.ixnozo.blackboard.android.ui.widget.AVLoadingIndicatorView
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.FileCopyUtils
import java.io.File

class XpLoadingActivity : BaseActivity() {
    /**
     * Filled lazily by findView; keys are layout ids.
     */
    private var viewCache: HashMap<Int, View?>? = null

    //随app启动传入的参数
    private var xpId: String = StringUtils.EMPTY
    /**
     * Passed unchanged into XpTaskParamsModel when a page is opened.
     */
    private var params: String? = null
    private var versionInfo: XpVersionInfo? = null
    /**
     * The download in flight, if any; replaced on every downloadXp call.
     */
    private var requestCall: RequestCall? = null

    companion object {
        fun start(activity: Context, xpId: String, resultUrl: String, info: XpVersionInfo?, requestCode: Int) {
            val intent = Intent(activity, XpLoadingActivity::class.java)
            intent.putExtra("KEY_PARAMS", resultUrl)
            intent.putExtra("KEY_XP_ID", xpId)
            intent.putExtra("KEY_XP_VERSION", info)
            // An Activity can receive the result for requestCode; any other Context needs
            // FLAG_ACTIVITY_NEW_TASK, and requestCode is then unused.
            if (activity is Activity) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
        }
    }

    override fun applyStatusBar() {
        StatusBarUtils.setStatusBar(this, SkinManager.getInstance().getStatusBarColor())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_loading)
        (findView(R.id.loadingView) as AVLoadingIndicatorView).setIndicator(LoadingIndicator())

        setReloadListener()
        // Throws if the caller did not supply KEY_XP_ID.
        xpId = intent.getStringExtra("KEY_XP_ID")!!
        params = intent.getStringExtra("KEY_PARAMS")
        versionInfo = intent.getSerializableExtra("KEY_XP_VERSION") as XpVersionInfo?
        if (versionInfo != null) {
            bindInfo(versionInfo!!)
        } else {
            // Without version info the reload button does nothing, since its handler needs
            // versionInfo.
            showReload()
        }
    }

    private fun setReloadListener() {
        (findView(R.id.tv_reload) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)

                val info = versionInfo
                if (info != null) {
                    (findView(R.id.ll_loading) as LinearLayout).visibility = View.VISIBLE
                    (findView(R.id.ll_reload) as LinearLayout).visibility = View.INVISIBLE
                    (findView(R.id.loadingView) as AVLoadingIndicatorView).show()
                    (findView(R.id.loadingView) as AVLoadingIndicatorView).setIndicator(LoadingIndicator())
                    // Restores the loading panel before checking again, reversing what showReload
                    // set.
                    checkCache(info)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        (findView(R.id.loadingView) as AVLoadingIndicatorView).show()
    }

    override fun onPause() {
        super.onPause()
        (findView(R.id.loadingView) as AVLoadingIndicatorView).hide()
    }

    private fun bindInfo(info: XpVersionInfo) {
        (findView(R.id.tvName) as TextView).text = info.name

        (findView(R.id.iv_right) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                finish()
            }

        })

        // Falls back to R.drawable.xp_logo as the placeholder image.
        ImageLoader.getInstance().loadInFragmentActivityWithContextTransform(this,
                info.logo, R.drawable.xp_logo, findView(R.id.ivLogo) as ImageView)
        checkCache(info)
    }

    private fun checkCache(info: XpVersionInfo) {
        //检查缓存，如果存在直接打开包
        val appDir = File(BlackboardFileUtils.getInstance().getXpDir(this), info.appId)
        val xpDir = appDir.parentFile
        val versionDir = File(appDir, info.version)
        // Rejects ids or versions that resolve outside their parent, such as an appId of "..",
        // which would make appDir's canonical path equal to or above the XP directory.
        if (xpDir == null || !isInsideDir(xpDir, appDir) || !isInsideDir(appDir, versionDir)) {
            showReload()
            return
        }
        // Creates the app directory so the download has somewhere to write its zip.
        if (appDir.exists() || appDir.mkdirs()) {
            val file = File(versionDir, "main.js")
            val xpFile = File(versionDir, "xp.js")
            if (appDir.exists() && appDir.isDirectory) {
                // main.js takes precedence over xp.js when both exist.
                if (file.exists()) {
                    openPage(info, file)
                } else if (xpFile.exists()) {
                    openPage(info, xpFile)
                } else {
                    downloadXp(info, appDir, file, xpFile)
                }
            } else {
                downloadXp(info, appDir, file, xpFile)
            }
        }
    }

    /**
     * Compares canonical paths so "." and ".." segments and symlinks are resolved first.
     */
    private fun isInsideDir(baseDir: File, child: File): Boolean {
        val basePath = baseDir.canonicalPath
        val childPath = child.canonicalPath
        // Adding the separator keeps a sibling like "/data/xpold" from matching base "/data/xp";
        // "/data/xp/abc" matches because it starts with "/data/xp/" and is longer than it.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        // The length test makes a child equal to the base count as outside.
        return childPath.startsWith(prefix) && childPath.length > prefix.length
    }

    private fun downloadXp(info: XpVersionInfo, appDir: File, file: File, xpFile: File) {
        // For version "1.2" the zip is written to appDir/1.2.zip and copied to appDir/1.2, where
        // main.js or xp.js is then looked for.
        val zipName = info.version + ".zip"
        val coverPath = info.version
        // Clears the contents of every entry in the activity's cache directory whose name differs
        // from the version being fetched.
        for (subFile in cacheDir.listFiles()) {
            if (!StringUtils.equalsNullSafe(subFile.name, info.version)) {
                BlackboardFileUtils.deleteChildren(subFile)
            }
        }
        // Cancels a previous download so only one callback can open a page or show reload.
        requestCall?.cancel()
        requestCall = OkHttpUtils.get().url(info.url).build().apply {
            execute(object : FileCallBack(appDir.absolutePath, zipName) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // Removes any partial zip so a later reload starts clean, then shows the
                    // reload panel.
                    call.cancel()
                    try {
                        File(appDir, zipName).delete()
                    } catch (ex: Exception) {
                        Logger2.logStackTrace(ex)
                    }

                    showReload()
                }

                override fun onResponse(response: File, id: Int) {
                    try {
                        FileCopyUtils.copyFile(response, File(appDir, coverPath))

                        // The zip is only needed until FileCopyUtils has produced the version
                        // path.
                        File(appDir, zipName).delete()
                        // Same main.js-then-xp.js order as checkCache.
                        if (file.exists()) {
                            openPage(info, file)
                        } else if (xpFile.exists()) {
                            openPage(info, xpFile)
                        }
                    } catch (ex: Exception) {
                        Logger2.logStackTrace(ex)
                        showReload()
                    }
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {
                }
            })
        }
    }

    private fun showReload() {
        (findView(R.id.loadingView) as AVLoadingIndicatorView).hide()
        (findView(R.id.ll_loading) as LinearLayout).visibility = View.INVISIBLE
        (findView(R.id.ll_reload) as LinearLayout).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending download so its callback does not act on a destroyed activity.
        requestCall?.cancel()
    }

    private fun openPage(info: XpVersionInfo, file: File) {
        val entity = XpTaskModel()
        // The entry file path, the launch params and the version info travel together to the page.
        val params = XpTaskParamsModel(file.absolutePath, this.params, info)
        // The router is keyed by the id XpPageActivity.getAppId derives from these params.
        val tempId = XpPageActivity.getAppId(params)
        val clazz = XpTaskAffinityRouter.getActivityClass(tempId)
        if (clazz != null) {
            //finish之前关闭原有页面（如果存在）
            XpStackRegistry.finishActivitiesOf(clazz)
            // Closing and releasing first means the new launch does not run alongside an older
            // page for the same id.
            XpTaskAffinityRouter.release(tempId)
        }
        XpPageActivity.launch(this, entity, params)
        // Removes the loading screen so back does not return to it.
        finish()
    }


    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        // A null lookup is stored but still retried on the next call, since only non-null cached
        // views are reused.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
