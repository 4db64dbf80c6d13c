/*
 * Screen where the user adds text to one file before sending it through a FileActionManager
 * session looked up by an integer key from the intent. On create it registers with the session and
 * shows either the single remote describer or the single local path. It then sets up the title
 * bar, a re-upload link and an emoji panel. Sending either stores a ConfirmWithDescriber in the
 * session and submits it, or, when the intent carries a share target, forwards the share item to
 * PrivateChatRoomActivity. onDestroy unregisters from the session.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.view.ToastUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.media.FileDescriber
import java.io.File
import kotlinx.android.synthetic.main.activity_upload_attachment.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.model.IConstant
import org.ixnozo.blackboard.android.model.ShareItem
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.file.info.FileTypes
import org.ixnozo.blackboard.android.ui.widget.fileLink.ResendDelegate
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class UploadAttachmentActivity : BaseActivity(), View.OnClickListener, FileActionManager.SelectUploadable {

    private lateinit var session: FileActionManager
    private var sessionPath: String? = null
    private var describer: FileDescriber? = null

    private var shareTo: String? = null
    private var shareItem: ShareItem? = null

    private val emojiCallback = FaceFunction()

    /**
     * Defaults to -1 when the extra is absent, and getById then finds no session.
     */
    val sessionKey: Int get() = intent.getIntExtra("INTENT_SESSION_KEY", -1)
    /**
     * Implements the SelectUploadable sort from the INTENT_SORT extra, defaulting to 0, and is
     * passed into ConfirmWithDescriber on send.
     */
    override val sortType: Int get() = intent.getIntExtra("INTENT_SORT", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_attachment)

        // With no session, a throwaway manager fills the lateinit field before finishing, so
        // onDestroy's removeSelectable still has a receiver.
        val found = FileActionManager.getById(sessionKey)
        if (found == null) {
            session = FileActionManager(FileActionConfig.Builder().build())
            finish()
            return
        }
        session = found
        session!!.addSelectable(this, this)

        // Only a single describer or a single path is used; with none or several, the field stays
        // null. The describer wins when both are set, and the path is shown only otherwise.
        describer = if (session!!.fileDescribers.size == 1) session!!.fileDescribers[0] else null
        sessionPath = if (session!!.paths.size == 1) session!!.paths[0] else null

        if (describer != null) {
            // Mutates the describer held by the session. An id "abc" becomes URL_DOWN_FILE
            // followed by "abc", while ids that are already http URLs stay unchanged.
            if (!StringHelper.isHttpUrl(describer!!.id)) {
                describer!!.id = IConstant.POST_CONN.URL_DOWN_FILE + describer!!.id
            }
            showFileDescriber(describer!!)
        } else {
            sessionPath?.let { showFilePath(it) }
        }
        onForeground()
        // Runs after the normal display so a slip share can replace the shown file.
        handleShareIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        session!!.removeSelectable(this, this)
    }

    /**
     * The share item cast throws if KEY_SHARE_TO is present without a KEY_SHARE_ITEM. For
     * INSIDE_SHARE_TO_SLIP, the re-upload action is hidden and the shared filesBean replaces the
     * session describer.
     */
    private fun handleShareIntent() {
        if (intent.getStringExtra("KEY_SHARE_TO") != null) {
            shareTo = intent.getStringExtra("KEY_SHARE_TO")
            shareItem = intent.getSerializableExtra("KEY_SHARE_ITEM") as ShareItem
            if (shareTo == "INSIDE_SHARE_TO_SLIP") {
                fileLinkView!!.setTvActionVisible(false)
                describer = shareItem!!.filesBean
                showFileDescriber(describer!!)
            }
        }
    }

    private fun onForeground() {
        titleView!!.setTitleText(R.string.send_attachement)
        titleView!!.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                    override fun accept(view: View) {
                        ContentUtils.hideKeyboard(this@UploadAttachmentActivity)
                        finish()
                    }
                })

        val rightBtn = titleView!!.getRightBtn()
        rightBtn.setText(R.string.send)
        rightBtn.visibility = View.VISIBLE
        rightBtn.setOnClickListener(this)

        fileLinkView!!.setDelegate(ResendDelegate::class.java)
        fileLinkView!!.setActionText(DensityUtils.getString(R.string.re_upload))
        // Re-upload reopens FileExplorerActivity on the same session key with 1, so the session
        // picks a new file.
        fileLinkView!!.setTvActionClick { view ->
            EventDispatcher.onViewClick(view)
            FileExplorerActivity.start(this@UploadAttachmentActivity,
                    intent.getIntExtra("INTENT_SESSION_KEY", -1), 1)
        }

        bottomSelectView!!.addEditTexts(etText)
        emojiCallback.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
                AddFaceBottomView.deleteFace(etText)
            }

            override fun onEmojiSelected(faceBean: EmojiInfo) {
                AddFaceBottomView.insertFace(etText, faceBean.name)
            }
        })
        bottomSelectView!!.addFunction(emojiCallback)
        // The keyboard opens 300 ms later, posted on the bottom view's queue rather than
        // immediately.
        bottomSelectView!!.postDelayed({
            bottomSelectView!!.showKeyboard()
        }, 300)
    }

    private fun showFileDescriber(describer: FileDescriber) {
        val drawableLeft = resources.getDrawable(ContentUtils.getFileTypeIcon(describer.fileExtension))
        fileLinkView?.let {
            fileLinkView!!.setTvLink(describer.name)
            fileLinkView!!.setImageDrawable(drawableLeft)
        }
        // Bounds are a 40dp square, set after the drawable is given to the link view.
        drawableLeft.setBounds(0, 0, ContentUtils.dpToPx(this, 40f),
                ContentUtils.dpToPx(this, 40f))
    }

    private fun showFilePath(filePath: String) {
        val drawableLeft = resources.getDrawable(FileTypes.getFileIcon(filePath))
        drawableLeft.setBounds(0, 0, ContentUtils.dpToPx(this, 40f),
                ContentUtils.dpToPx(this, 40f))
        val name = File(filePath).name
        fileLinkView!!.setTvLink(name)
        fileLinkView!!.setImageDrawable(drawableLeft)
    }

    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        when (v.id) {
            // The link action and the title's right button both send. Without shareTo, the typed
            // text goes into the session confirmation and submit runs. With shareTo, only
            // connectivity is checked: the slip targets forward the item, and the screen then
            // closes.
            R.id.tv_action_common, R.id.right_btn -> {
                if (shareTo == null) {
                    val text = etText.text.toString()
                    session!!.setConfirmDescriber(ConfirmWithDescriber(sessionPath, describer, text, sortType))
                    session!!.submit(this)
                } else {
                    if (NetworkUtils.hasNetwork()) {
                        if (shareTo == "INSIDE_SHARE_TO_SLIP" || shareTo == "OUTSIDE_SHARE_TO_SLIP") {
                            onBackground()
                        }
                        ContentUtils.hideKeyboard(this)
                        if (!isFinishing) {
                            finish()
                        }
                    } else {
                        ToastUtils.showToast(R.string.network_unavailable)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Reuses this activity's own intent with setClass, so all original extras travel to the chat
     * room, with KEY_SHARE_ITEM replaced by the updated item. Nothing is started when shareItem is
     * null.
     */
    private fun onBackground() {
        val text = if (etText!!.text != null)
            etText!!.text.toString()
        else
            null
        shareItem?.let {
            it.filesBean = describer
            it.attachmentText = text
            intent.putExtra("KEY_SHARE_ITEM", it)
            startActivity(intent.setClass(this, PrivateChatRoomActivity::class.java))
        }
    }

    /**
     * While the bottom panel is visible, back only refreshes the panel and is consumed, so the
     * screen stays open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && bottomSelectView!!.isPanelVisible()) {
            bottomSelectView!!.refresh()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        /**
         * Finishes any running instance first, so only one screen is bound to a session at a time.
         * checkNotNull throws IllegalStateException for an unknown key. The mode 16 assert runs
         * only when JVM assertions are enabled.
         */
        fun start(activity: Activity, sessionKey: Int, sort: Int) {
            finishExistingActivity()

            val session = checkNotNull(FileActionManager.getById(sessionKey))
            if (session.config.mode == 16) {
                assert(session.paths.size == 1 || session.fileDescribers.size == 1)
            }

            val intent = Intent(activity, UploadAttachmentActivity::class.java)
            intent.putExtra("INTENT_SESSION_KEY", sessionKey)
            intent.putExtra("INTENT_SORT", sort)
            activity.startActivity(intent)
        }

        /**
         * Uses ActivityStack to find the instance and skips one that is already finishing.
         */
        private fun finishExistingActivity() {
            val activity = ActivityStack.getInstance().findActivity(UploadAttachmentActivity::class.java)
            if (activity != null && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

}
