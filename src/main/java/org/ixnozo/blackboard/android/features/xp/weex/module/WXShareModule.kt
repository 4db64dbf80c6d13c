/*
 * Bridges Weex script calls to native sharing. The per-platform methods and the bottom share panel
 * each take a JSON string and pass it to share. share either sends a link through ShareLauncher
 * or, when imageBase64 is present, decodes the image and shares it. Sharing to a class takes two
 * steps: shareClassroom stores the title and link in fields and opens the contact picker, then
 * onActivityResult reads the picked receivers from ParamStore and sends the notice. Link shares
 * also record a click statistic keyed by page id and platform.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareImage
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastUtils
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.common.WXModule
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.logic.http.packet.parser.ExtrasLinkParser
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.User
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.ActionType
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.web.WebShareView
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.share.NoticeSender
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils
import java.io.File
import java.util.Collections

/**
 * Weex Share模块
 */
class WXShareModule : WXModule() {

    /**
     * 分享到微信
     */
    @JSMethod(uiThread = true)
    fun shareWeChat(param: String) {
        share(SharePlatform.WECHAT, param)
    }

    /**
     * 分享到朋友圈
     */
    @JSMethod(uiThread = true)
    fun shareMoments(param: String) {
        share(SharePlatform.WECHAT_MOMENTS, param)
    }

    /**
     * 分享到QQ
     */
    @JSMethod(uiThread = true)
    fun shareQQ(param: String) {
        share(SharePlatform.QQ, param)
    }

    /**
     * 分享到QQ空间
     */
    @JSMethod(uiThread = true)
    fun shareQZone(param: String) {
        share(SharePlatform.QQ_ZONE, param)
    }

    /**
     * 分享到班级
     */
    @JSMethod(uiThread = true)
    fun shareClassroom(params: String) {
        // Contact picking has to start from a BaseActivity; with any other context the call does
        // nothing.
        if (mWXSDKInstance.context !is BaseActivity) {
            return
        }
        val data = JSONObject(params)
        // The title and link are kept in fields because the notice is only sent later, from
        // onActivityResult; a second call before the result replaces them.
        title = SafeJson.optStringOrEmpty(data, "title")
        link = ExtrasLinkParser.parseExtrasLink(SafeJson.optJsonObject(data, "link"))
        // Fills the shared ParamStore slot with an empty user map and an empty classroom list
        // before the picker is started with that same key.
        ParamStore.put(ParamStore.SHARE_CONTACT_KEY, HashMap<String, List<User>>(), ArrayList<Classroom>(), false)
        MsgContactActivity.start(mWXSDKInstance.context as BaseActivity, ParamStore.SHARE_CONTACT_KEY, REQ_CODE_SELECT_CONTACT, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100: 联系人选择页返回的选中结果
        if (requestCode == REQ_CODE_SELECT_CONTACT && resultCode == 100) {
            // A missing result Intent yields -1 and a missing extra yields 0; either value goes
            // through ParamStore.checkKey before the lookup.
            val key = ParamStore.checkKey(data?.getIntExtra("KEY_COMPONENT_DATA_KEY", 0) ?: -1)
            val param = ParamStore.get(key)
            if (param != null) {
                try {
                    // The stored list is read by position: 0 holds the classrooms, 1 the members
                    // per class id, 2 the admins per class id. A list of the wrong shape throws,
                    // and the exception is only logged.
                    onSelectedReceiversResult(param[0] as ArrayList<Classroom>,
                            param[1] as Map<String, List<User>>, param[2] as Map<String, List<User>>)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }
    }

    /**
     * 已有联系人的回调方法
     */
    private fun onSelectedReceiversResult(classRooms: List<Classroom>, membersMap: Map<String, List<User>>, adminsMap: Map<String, List<User>>) {
        val dataList = ArrayList<ClassroomMembers2>()
        if (classRooms.isNotEmpty()) {
            for (classRoom in classRooms) {
                // A class with no entry in either map still gets a ClassroomMembers2, with empty
                // admin and member lists.
                var admins: List<User>? = adminsMap[classRoom.id]
                val members = membersMap[classRoom.id]

                if (admins == null)
                    admins = emptyList()
                val tmpMembers = members ?: Collections.emptyList<User>()

                dataList.add(ClassroomMembers2(classRoom, admins, tmpMembers))
            }
        }
        // Nothing is sent when no class was picked or no link was parsed; the notice carries the
        // stored title and a one-element list holding the link.
        if (dataList.isNotEmpty() && link != null) {
            NoticeSender.sendNotice(dataList, title!!, mutableListOf(link!!))
        }
    }

    @JSMethod(uiThread = true)
    fun showSharePanel(param: String) { //注意和本地文件分享区别
        try {
            val jsonObject = JSONObject(param)
            val url = SafeJson.optStringOrEmpty(jsonObject, "url")
            val shareType = SafeJson.optStringOrEmpty(jsonObject, "shareType")
            // WebShareView 的面板类型
            var shareButtonId: Int = 4
            when(shareType) {
                "1" -> shareButtonId = 4
                "2" -> shareButtonId = 6
                "0" -> shareButtonId = 7
            }
            // The whole original JSON is passed on so that a later platform or class choice can
            // reuse its fields.
            showShareDialog(param,url,shareButtonId)
        } catch (e: Throwable) {
            Logger2.logStackTrace(e)
        }

    }

    private fun showShareDialog(params: String,url: String,type: Int) {
        val dialog = Dialog(mWXSDKInstance.context, R.style.generalDialogStyle)
        val view = WebShareView(mWXSDKInstance.context);
        dialog.setContentView(view)

        val window = dialog.window
        val lp = window?.attributes
        // The dialog spans the full screen width, sits at the bottom and dims the content behind
        // it by half.
        lp?.width = ScreenUtils.getScreenWidth(mWXSDKInstance.context)
        lp?.gravity = Gravity.BOTTOM
        lp?.dimAmount = 0.5f
        dialog.window?.attributes = lp
        dialog.setCanceledOnTouchOutside(true)

        view.setType(type)
        view.setOnPageItemClickListener(object : WebShareView.PageItemClickListener {
            // Item names are matched against string resources in order: a social platform first,
            // then the share-to-class entry, then the other panel functions. The dialog closes
            // after any selection.
            override fun onPageSelected(name: String) {
                val platform = getPlatform(name)
                if (platform != null) {
                    share(platform, params)
                } else {
                    if (isShareClassName(name)){
                        shareClassroom(params)
                    }else {
                        pageOtherFunction(name,url)
                    }
                }
                dialog.dismiss()
            }
        })
        view.setCancelButtonListener(CancelClickListener(dialog))

        dialog.show()
    }

    private fun getPlatform(s: String): SharePlatform? {
        // Matching is by position in web_page_social: index 0 is WeChat, 1 Moments, 2 QQ and 3
        // QZone. A name at a later index, or one not in the array, gives null.
        val webShareArray = mWXSDKInstance.context.resources.getStringArray(R.array.web_page_social)
        for (i in webShareArray.indices) {
            if (s == webShareArray[i]) {
                if (i == 0) {
                    return SharePlatform.WECHAT
                } else if (i == 1) {
                    return SharePlatform.WECHAT_MOMENTS
                } else if (i == 2) {
                    return SharePlatform.QQ
                } else if (i == 3) {
                    return SharePlatform.QQ_ZONE
                }
            }
        }

        return null
    }

    private fun isShareClassName(s: String): Boolean {
        // Only the first entry of share_web_to_class counts as a class share.
        val webShareArray = mWXSDKInstance.context.resources.getStringArray(R.array.share_web_to_class)
        for (i in webShareArray.indices) {
            if (s == webShareArray[i]) {
                if (i == 0) {
                    return true
                }
            }
        }

        return false
    }

    private fun pageOtherFunction(s: String,url:String) {
        val functionArray = mWXSDKInstance.context.resources.getStringArray(R.array.web_page_function)
        for (i in functionArray.indices) {
            // Only index 0 of web_page_function has an action, which copies the page url and
            // confirms with a toast; other names do nothing.
            if (s == functionArray[i]) {
                if (i == 0) {
                    ClipboardUtils.copyText(mWXSDKInstance.context,url)
                    ToastUtils.show(R.string.message_copy_successful)
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    fun openApp(params: String) {
        // Malformed JSON throws out of this method. Only "wechat" and "qq" are handled, and a
        // toast appears when that client can't be opened.
        val jsonObject = JSONObject(params)
        val type = SafeJson.optStringOrEmpty(jsonObject, "type")
        when(type){
            "wechat" -> {
                if (!ContentUtils.openWechat()) {
                    ToastUtils.show(R.string.share_wechat_client_inavailable)
                }
            }
            "qq" -> {
                if (!ContentUtils.openQq()) {
                    ToastUtils.show(R.string.share_qq_client_inavailable)
                }
            }
        }
    }

    /**
     * 分享内容
     * @param platform 平台 WECHAT|WECHAT_MOMENTS|QQ|QQ_ZONE
     * @param param JSON格式 参靠 从Web传入的分享数据（url, title, content, imageUrl）
     */
    private fun share(platform: SharePlatform, param: String) {
        val jsonObject = JSONObject(param)
        val url = SafeJson.optStringOrEmpty(jsonObject, "url")
        val title = SafeJson.optStringOrEmpty(jsonObject, "title")
        val content = SafeJson.optStringOrEmpty(jsonObject, "content")
        val imageUrl = SafeJson.optStringOrEmpty(jsonObject, "imageUrl")
        val imageBase64 = SafeJson.optStringOrEmpty(jsonObject, "imageBase64")
        val pageId = SafeJson.optStringOrEmpty(jsonObject, "pageId")
        // A non-empty imageBase64 takes precedence over url-based sharing and also skips the
        // statistic below.
        if (!TextUtils.isEmpty(imageBase64)) {
            shareImage(platform, imageBase64, title, content, url)
        } else {
            // Link sharing needs an Activity; with any other context nothing is shared or tracked.
            val activity = mWXSDKInstance.context as? Activity ?: return
            ShareLauncher.shareLink(activity, platform, url, title, content, ShareImage(url = imageUrl))

            try {
                // An empty or non-numeric pageId makes parseInt throw, so the event is skipped
                // silently. For example, pageId "12" with QQ gives buttonKey "12.4", the label
                // "1212.4" and classId 12.
                val classId: Int = Integer.parseInt(pageId)
                if (StringUtils.isNotEmpty(pageId) && shareButtonIds.containsKey(platform)) {
                    val buttonKey = pageId + "." + shareButtonIds[platform]
                    StatisticTracker.trackEvent(pageId, null, ActionType.onClick,
                            null, pageId + "" + buttonKey + "", null, buttonKey, classId)
                }
            } catch (e: Exception) {
                //ignore
            }

        }
    }

    private fun shareImage(platform: SharePlatform, imgBase64: String, title: String, content: String, url: String) {
        try {
            // Expects a data-URI style string with the Base64 payload after the first comma;
            // without a comma the index lookup throws and the error is logged.
            val sourceBase64Str = imgBase64.split(",")
            val icon = Base64.decode(sourceBase64Str[1], Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.size)
            // Only a bare image, with title, content and url all empty, is saved to a file and
            // shared by local path. Any other image is shared as a link with the bitmap attached.
            if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
                if (StringUtils.isEmpty(url)) {
                    // The file is written only after storage permission is granted; if permission
                    // is denied, a toast is shown and nothing is shared.
                    PermissionsUtil.requestPermissions(MainApplication.instance, object : PermissionCallback {
                        override fun onGranted(permission: Array<String>) {
                            // The file is named after the current time in milliseconds plus .jpg
                            // and saved in the download image directory.
                            val fIcon = BlackboardFileUtils.saveBitmap(bitmap, File(BlackboardFileUtils.getInstance()
                                    .downloadImageDir, System.currentTimeMillis().toString() + ".jpg"))
                            if (fIcon != null && fIcon.exists()) {
                                val activity = mWXSDKInstance.context as? Activity ?: return
                                ShareLauncher.shareContent(activity, platform, image = ShareImage(localPath = fIcon.absolutePath))
                                // After sharing, the saved image is also opened, through a call
                                // posted to the UI thread.
                                ContentUtils.runOnUiThread(Runnable { FileOpenUtils.openFile(mWXSDKInstance.context, fIcon.absolutePath) })
                            }
                        }

                        override fun onDenied(permission: Array<String>) {
                            ToastUtils.show(R.string.memtion_no_sd_camera)
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // Returning here keeps the bitmap from also going out through the link share
                    // below.
                    return
                }
            }
            val activity = mWXSDKInstance.context as? Activity ?: return
            ShareLauncher.shareLink(activity, platform, url, title, content, ShareImage(bitmap = bitmap))
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }

    }

    companion object {
        /**
         * Request code that ties the contact picker's result back to shareClassroom.
         */
        private val REQ_CODE_SELECT_CONTACT = 0x01
        /**
         * Per-platform button numbers that share appends to pageId to build the statistic key.
         */
        private val shareButtonIds = HashMap<SharePlatform, Int>()

        init {
            shareButtonIds.put(SharePlatform.QQ, 4)
            shareButtonIds.put(SharePlatform.QQ_ZONE, 5)
            shareButtonIds.put(SharePlatform.WECHAT, 6)
            shareButtonIds.put(SharePlatform.WECHAT_MOMENTS, 7)
        }
    }

    /**
     * Set by shareClassroom and read when the picker result arrives; a null link suppresses the
     * notice.
     */
    private var link: Extras.ExtrasLink? = null
    private var title: String? = null
}
