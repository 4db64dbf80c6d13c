/*
 * Handles the user actions on growth record list items and their comments for one host activity.
 * These actions are navigation, video and voice playback, praise, sharing, delete, withdraw and
 * shield, and writing text, voice, image or star-rating comments. Draft state lives in fields: the
 * single selected album image, and the last recorded file with its duration. Record-view callbacks
 * and setSelectedImages fill these fields, and submitComment or submitRecordComment read them,
 * send them to the presenter and clear them. Presenter results come back through the on* methods,
 * which refresh the adapter, close the open dialogs or post bus events. The setters for activity
 * id, record type, message, template and preview mode feed branches in many methods, so they must
 * be called before any user interaction.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.dialog.InputDialog2
import com.common.module.facade.service.impl.BottomDialogService
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.dialog.BottomDialog
import com.common.module.view.dialog.BottomDialogListener
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.growth.GrowthGetListRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthActivity
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.growth.GrowthRecordComment
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.template.CommentTemplate
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.callback.ValueCallback2
import org.ixnozo.blackboard.android.entity.Payload
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.growth.activity.GrowthDetailsActivity
import org.ixnozo.blackboard.android.features.growth.activity.SearchGrowthActivity
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthRecordAdapter
import org.ixnozo.blackboard.android.features.growth.callback.GrowthCommentCallback
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthInteractionPresenter
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentPresenter
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder
import org.ixnozo.blackboard.android.features.growth.presenter.RecordCommentPresenter
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils2
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ShareBottomDialogFragment
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentOptionsDialog
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultCommentAdapter
import org.ixnozo.blackboard.android.features.message.weekly.comment.CommentMenuDialog
import org.ixnozo.blackboard.android.features.message.weekly.comment.WeeklyCommentHelper
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.PlaybackHost
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.dialog.ReplyRecordDialog
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter
import org.ixnozo.blackboard.android.support.helper.FlyAnimationHelper
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.dialog.DeleteOthersDialog
import org.ixnozo.blackboard.android.ui.dialog.VoiceChatDialog
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider.MenuItem
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar
import org.ixnozo.blackboard.android.ui.widget.popup.FloatAnimator
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.SessionCache
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 成长记录项交互委托 - 处理记录项和评论的用户交互
 * （播放视频与语音、评论、点赞、分享、删除、撤回、屏蔽等）
 */
class GrowthRecordDelegate(
    /** 宿主 Activity 引用 */
    private val activity: FragmentActivity,
    /** 列表 Adapter */
    private val adapter: GrowthRecordAdapter,
    /** 交互请求的 Presenter */
    private val presenter: GrowthInteractionPresenter
) {
    /* 帧动画辅助，首次使用时创建 */
    private val frameAnimHelper: FrameAnimationHelper by lazy {
        // The helper is built the first time voice playback starts, and applyDrawables loads its
        // frames at that point.
        FrameAnimationHelper().also { applyDrawables(it) }
    }
    /**
     * Plays the fly animation that togglePraise shows when a record is liked.
     */
    private val helper: FlyAnimationHelper = FlyAnimationHelper(activity)

    // ---- 状态字段 ----
    private var activityTemplate = false
    /**
     * Chooses the share statistics event and the share flag, and is the fallback id for the rating
     * page and the detail pages.
     */
    private var activityId: String? = null
    /**
     * When true, showRecordReplyDialog posts a payload event instead of opening the comment
     * dialog.
     */
    private var previewMode = false
    /**
     * True while the praise fly animation runs; togglePraise ignores taps until the animation
     * ends.
     */
    private var praiseInProgress = false
    /**
     * Compared with "TYPE_ACTIVITY_RECORD" and "TYPE_GROWTH_RECORD" in showPraiseList and
     * canShowComment; any other value takes the default branch.
     */
    private var recordType: String? = null
    /**
     * When set, canShowComment checks classroom admin rights against it, and rateOrOpenFlutter
     * uses its id before activityId.
     */
    private var message: Message? = null

    // ---- 评论相关 ----
    private var commentListener: GrowthCommentCallback? = null
    /**
     * The record comment dialog is created once and then reused. Each later open only changes its
     * target, its draft id and its image.
     */
    private var commentDialog: VoiceChatDialog? = null
    /**
     * Holds the latest dialog from createCommentDialog so that image selection and the submit
     * callbacks can reach it.
     */
    private var replyDialog: VoiceChatDialog? = null
    /**
     * The voice dialog for replying to a comment; bindCurrentRecordCallback reads its record view.
     */
    private var commentInputDialog: ReplyRecordDialog? = null
    /**
     * Passed to every VoiceChatDialog.initHelper call.
     */
    private var canComment = false

    // ---- 录音相关 ----
    private var recordFile: File? = null
    /**
     * The recording length in whole seconds, rounded from milliseconds in the record callbacks.
     */
    private var audioDuration = 0
    /**
     * Created on first use and shared by playCommentVoice and playRecordVoice.
     */
    private var audioHelper: PlayListDialogHelper? = null

    // ---- 图片相关 ----
    private var selectedImage: AlbumImage? = null

    // ---- 弹窗相关 ----
    private var popupMenu: PopupMenu? = null
    /**
     * The menu provider last built by setupCommentMenu or by the copy-only branch; showPopup
     * displays it.
     */
    private var popupCallback: MenuProvider<*>? = null
    /**
     * Kept so that onCommentSubmitted and onCommentsSubmitted can close the rating dialog if it is
     * still open.
     */
    private var ratingDialog: InputDialog2? = null
    /**
     * Created on the first delete of another user's comment and reused afterwards; only its
     * comment is replaced.
     */
    private var commentMenu: DeleteOthersDialog? = null

    /**
     * 设置评论权限
     * @param canComment true 表示可评论
     */
    fun setCanComment(canComment: Boolean) {
        this.canComment = canComment
    }

    /**
     * 设置帧动画的资源图
     */
    private fun applyDrawables(frameHelper: FrameAnimationHelper) {
        val list: List<Drawable> = VoiceAnimHelper.getVoiceFrames()
        // The last frame is the resting image and the full list is the animation. For three frames
        // the resting frame is index 2. max stops the index from going below 0.
        frameHelper.setFrames(list[Math.max(0, list.size - 1)], list)
    }

    /**
     * 创建回复对话框
     */
    private fun createCommentDialog(record: GrowthRecord): VoiceChatDialog {
        // Each call builds a new dialog, so isShowing is false for it when callers check it. Its
        // permissions come from canComment and from canShowComment for this record.
        val dialog = VoiceChatDialog(activity)
        dialog.initHelper(canComment, canShowComment(record), CommentTemplate.Type.ACTIVITY)
        dialog.setOnSendClickListener { view: View, text: String?, obj: Any?, isImage: Boolean ->
            // 清除已选图片
            if (isImage) {
                selectedImage = null
            }
            // Only Comment targets are handled here; replyToComment and replyToCommentInline set
            // the target to the comment being answered.
            if (obj is Comment) {
                this@GrowthRecordDelegate.submitComment(obj, text)
                // 提交后关闭对话框
                if (dialog.isShowing) {
                    dialog.dismiss()
                    // Also closes the shared record comment dialog, so that no comment dialog
                    // stays open after a reply is sent.
                    this@GrowthRecordDelegate.commentDialog?.let { it.dismiss() }
                }
            }
        }
        // The voice button swaps the text dialog for the recording dialog that answers the same
        // comment.
        dialog.setOnVoiceListener { view: View, obj: Any? ->
            if (obj is Comment) {
                this@GrowthRecordDelegate.showCommentDialog(obj)
            }
            dialog.dismiss()
        }
        dialog.chatBar.setOnActionListener(object : VoiceChatBar.ActionListener {
            override fun onViewImage() {
                this@GrowthRecordDelegate.previewImage()
            }

            override fun onSelectImage() {
                this@GrowthRecordDelegate.openAlbum()
            }
        })
        // Stored so that setSelectedImages and the submit callbacks can update or close this
        // dialog.
        replyDialog = dialog
        return dialog
    }

    /**
     * 打开成长详情页
     */
    fun openGrowthDetails(bean: GrowthRecordHolder) {
        GrowthDetailsActivity.startWithRecord(activity, bean.record, activityId)
    }

    /**
     * 播放视频
     */
    fun playVideo(growthRecord: GrowthRecord) {
        VideoPlayer2.getInstance().play(activity, growthRecord.growthRecordVideo)
    }

    /**
     * 打开记录详情
     */
    fun openRecord(growthRecord: GrowthRecord) {
        // A record with a link opens the URL. Otherwise the detail page opens with the delegate's
        // message field.
        val link = growthRecord.growthRecordLink
        if (link == null) {
            GrowthDetailsActivity.startWithRecordAndMessage(
                activity, growthRecord, activityTemplate, activityId, message)
        } else {
            ContentUtils.openUrl(activity, link.url)
        }
    }

    /**
     * 打开记录创建者资料页
     */
    fun openCreatorProfile(growthRecord: GrowthRecord) {
        val creator = growthRecord.creatorInfo
        if (creator != null) {
            // The current user is compared with the creator by id; the user's own profile has a
            // separate page.
            if (Myself.get().getUserId() == creator.getId()) {
                // 自己创建的记录，打开个人资料页
                activity.startActivity(Intent(activity, MeInfoActivity::class.java))
            } else {
                // 他人创建的记录，打开其资料页
                SlipMemberInfoActivity.start(activity, creator, 0)
            }
        }
    }

    /**
     * 打开记录详情（带消息上下文）
     */
    fun openRecordWithMessage(growthRecord: GrowthRecord, message: Message?) {
        val link = growthRecord.growthRecordLink
        if (link == null) {
            GrowthDetailsActivity.startWithRecordAndMessage(
                activity, growthRecord, activityTemplate, activityId, message)
        } else {
            ContentUtils.openUrl(activity, link.url)
        }
    }

    /**
     * 回复评论
     */
    fun replyToComment(itemView: View, bean: GrowthCommentHolder) {
        // A tap that arrives while the popup menu is showing does not open a reply dialog over the
        // menu.
        if (popupMenu != null && popupMenu!!.isShowing()) return
        val comment = bean.comment
        val author = comment.author
        if (author != null) {
            // 不能回复自己的评论
            if (author.id == Myself.get().getUserId()) return
            val record = bean.record
            if (record != null) {
                val dialog = createCommentDialog(record)
                dialog.setTarget(comment)
                if (!dialog.isShowing) {
                    // The draft is keyed by the comment id, so unsent text belongs to this
                    // comment.
                    dialog.setDraftId(comment.getId())
                    // The display name is used; when it is blank the real name is used instead,
                    // e.g. a blank display name and the real name "Li" give the hint for "Li".
                    val name = if (StringHelper.isNotBlank(author.displayName)) {
                        author.displayName
                    } else {
                        author.realname
                    }
                    dialog.setHint(itemView.context.getString(R.string.reply_to, name))
                    dialog.show()
                }
            }
        }
    }

    /**
     * 提交评论
     */
    private fun submitComment(comment: Comment, text: String?) {
        var audio: Audio? = null
        // 处理录音文件
        if (recordFile != null && StringHelper.isBlank(text)) {
            audio = Audio()
            // The audio id is the local absolute path of the recording, not a server id.
            audio.setId(recordFile!!.absolutePath)
            audio.setDuration(audioDuration)
            val extension = FileUtil.getExtension(recordFile!!.absolutePath)
            if (!TextUtils.isEmpty(extension)) {
                audio.setFileExtension(extension)
            }
            if (recordFile!!.exists()) {
                // The size is in whole kilobytes, truncated, e.g. 2047 bytes gives 1.
                audio.setSize((recordFile!!.length() / 1024).toInt())
            }
        }

        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio)
        }

        // 空内容检查
        if (TextUtils.isEmpty(text) && audio == null && selectedImage == null) {
            ToastUtils.show(R.string.common_msg_null_tips)
        } else {
            var images: List<Image>? = null
            // 处理图片
            val selected = selectedImage
            if (selected != null) {
                // The single selected image is wrapped as a one-element list, with its
                // original-quality flag kept.
                images = listOf(ContentUtils.toImage(
                    File(selected.getPath()),
                    selected.isOriginal()))
            }
            // The image and the recording are cleared right after the request is sent, whatever
            // its result. audioDuration is kept until the next recording overwrites it.
            presenter.replyToComment(activity, comment, text, audio, images)
            // 提交后清除状态
            selectedImage = null
            recordFile = null
        }
    }

    /**
     * 发送多图评论
     */
    fun sendImageComment(record: GrowthRecord, images: List<Image>, comment: Comment?) {
        if (images.isEmpty()) {
            ToastUtils.show(R.string.common_msg_null_tips)
        } else {
            // Only a BaseActivity host can submit; any other host type returns without feedback.
            val act = activity as? BaseActivity
            if (act != null) {
                presenter.submitComment(act, record, images, comment)
            }
        }
    }

    /**
     * 评论添加成功回调
     */
    fun onCommentAdded(value: GrowthRecordComment) {
        // A mutable copy is edited so the adapter's list stays unchanged until refreshRecords
        // swaps in the new one.
        val records = adapter.getRecords().toMutableList()
        // The list is refreshed and the toast shown only when addComment reports that it placed
        // the comment; 49 is passed as given.
        if (GrowthRecordUtils.addComment(value, records, 49)) {
            adapter.refreshRecords(ArrayList(records))
            ToastUtils.show(R.string.common_comment_success)
        }
    }

    /**
     * 显示评论对话框
     */
    fun showCommentDialog(comment: Comment) {
        val dialog = ReplyRecordDialog(activity, R.style.generalDialogStyle, 2)
        commentInputDialog = dialog
        // The right button sends the recording alone. The image is cleared and the text is null,
        // so submitComment takes the audio path when recordFile is set.
        dialog.setRightClickListener(View.OnClickListener { v: View ->
            EventDispatcher.onViewClick(v)
            selectedImage = null
            submitComment(comment, null)
            dialog.dismiss()
        })
        // With no window the dialog is not shown and no record callback is bound.
        val window = dialog.getWindow()
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogAnimStyle)
            dialog.show()
            ContentUtils.setBottomWindowLayout(window)
            // The callback is bound after commentInputDialog was set above, so it attaches to this
            // dialog's record view.
            bindCurrentRecordCallback()
        }
    }

    /**
     * 绑定录音回调
     */
    private fun bindCurrentRecordCallback() {
        val recordView = commentInputDialog?.recordView
        if (recordView != null) {
            recordView.setRecordFileCallBack(object : ValueCallback2<RecordFile?> {
                override fun accept(recordFile: RecordFile?) {
                    // Milliseconds are rounded to seconds, e.g. 1499 gives 1 and 1500 gives 2. A
                    // null result clears recordFile, so an abandoned recording is not sent.
                    if (recordFile != null && recordFile.getFile() != null) {
                        this@GrowthRecordDelegate.recordFile = recordFile.getFile()
                        audioDuration = Math.round(recordFile.getMillis()
                            .toLong() / 1000.0f)
                    } else {
                        this@GrowthRecordDelegate.recordFile = null
                    }
                }
            })
        }
    }

    /**
     * 内联回复评论
     */
    fun replyToCommentInline(itemView: View, bean: GrowthCommentHolder) {
        // Works like replyToComment but without the popup-menu guard.
        val comment = bean.comment
        val author = comment.author
        if (author != null) {
            // 不能回复自己
            if (author.id == Myself.get().getUserId()) return
            val record = bean.record
            if (record != null) {
                val dialog = createCommentDialog(record)
                dialog.setTarget(comment)
                if (!dialog.isShowing) {
                    dialog.setDraftId(comment.getId())
                    val name = if (StringHelper.isNotBlank(author.displayName)) {
                        author.displayName
                    } else {
                        author.realname
                    }
                    dialog.setHint(itemView.context.getString(R.string.reply_to, name))
                    dialog.show()
                }
            }
        }
    }

    /**
     * 播放评论语音
     */
    fun playCommentAudio(view: View, adapterPosition: Int, comment: Comment) {
        val audio = comment.audio
        if (audio != null) {
            // Playback is keyed by the comment id and the audio id; the host callback starts and
            // stops the voice animation on the tapped view.
            AudioPlayerManager.getInstance().preload(
                view.context, comment.getId(), audio.id, object : PlaybackHost() {
                override fun onStart() {
                    super.onStart()
                    // 启动帧动画
                    if (view is ImageView) {
                        frameAnimHelper.attachTo(view)
                    }
                    // Asks the list to redraw so that rows show the new playback state.
                    RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED",
                        "NOTIFY_DATA_SET_CHANGED")
                }

                override fun onStop() {
                    super.onStop()
                    // 停止帧动画
                    if (view is ImageView) {
                        frameAnimHelper.detachFrom(view)
                    }
                }
            })
        }
    }

    /**
     * 播放评论语音（列表）
     * 播放逻辑：构建音频列表并开始播放
     */
    fun playCommentVoice(itemView: View, bean: Comment) {
        if (audioHelper == null) {
            // Created once; 273 is passed as given.
            audioHelper = PlayListDialogHelper(273)
        }
        // The playlist is built from all records in the adapter, and index points at the tapped
        // comment so that playback starts there.
        val module = AudioHelper.buildGrowthCommentAudioList(adapter.getRecords(), bean)
        audioHelper!!.setPlayData(itemView.context, module.items, module.index)
    }

    /**
     * 构建评分星星字符串
     */
    private fun buildRatingStars(view: View, rating: Float): String {
        val star = view.context.getString(R.string.rating_star)
        val sb = StringBuilder()
        var i = 0
        // One star is appended for each step below the rating, e.g. 3.0 gives 3 stars and 2.5 also
        // gives 3, since i = 0, 1 and 2 are all below 2.5.
        while (i < rating) {
            sb.append(star)
            ++i
        }
        return sb.toString()
    }

    /**
     * 评分或跳转 Flutter 页面
     */
    fun rateOrOpenFlutter(itemView: View, growthRecord: GrowthRecord, activityId: String?) {
        // Users with rank access go to the Flutter rating page. Everyone else gets the local star
        // dialog, which posts stars as a comment.
        val hasAccess = ClassroomUserFacade.getInstance()
            .hasRankAccess(growthRecord.classroomId)
        if (hasAccess) {
            // 有权限，跳转 Flutter 页面
            var userId: String? = null
            val creator = growthRecord.creatorInfo
            if (creator != null) {
                userId = creator.id
            }
            // Without a creator id nothing happens at all, not even a toast.
            if (userId != null) {
                // The message id wins over the argument; rateRecord passes null, so there only the
                // message id can be used.
                val finalActivityId: String? = message?.id ?: activityId

                if (StringHelper.isNotBlank(finalActivityId)) {
                    // Requires the host to be a BaseActivity, because the cast throws otherwise.
                    val baseActivity = activity as BaseActivity
                    FlutterRouter.openUrl(baseActivity,
                        CommentUrlBuilder.buildActivityUrl(userId, growthRecord.classroomId,
                            finalActivityId!!, growthRecord.recordId))
                } else {
                    ToastUtils.show("参数错误：activityId 为null")
                    Logger2.logDebug("jump to flutter error:finalActivityId is null")
                }
            }
        } else {
            // 无权限，弹出评分对话框
            val inputDialog = InputDialog2(itemView.context)
            ratingDialog = inputDialog
            val ratingView = LayoutInflater.from(itemView.context)
                .inflate(R.layout.layout_ratingbar, null)
            val ratingBar = ratingView.findViewById<RatingBar>(R.id.ratingbar)
            ratingBar.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(ratingBar: RatingBar, rating: Float,
                                             fromUser: Boolean) {
                    EventDispatcher.onRatingChange(this, ratingBar, rating, fromUser)
                    // Any change closes the dialog. Only a positive rating is submitted, as a star
                    // string through submitRecordComment, which also attaches any selected image
                    // or recording.
                    inputDialog.dismiss()
                    if (ratingBar.rating > 0) {
                        submitRecordComment(
                            growthRecord, buildRatingStars(itemView, ratingBar.rating))
                    }
                }
            })
            val dialog = inputDialog.dialog
            // 重置评分
            dialog.setOnShowListener(ResetRatingOnShowListener(ratingBar))
            inputDialog.setCustomView(ratingView)
            inputDialog.show()
        }
    }

    /**
     * 评分入口
     */
    fun rateRecord(itemView: View, growthRecord: GrowthRecord) {
        rateOrOpenFlutter(itemView, growthRecord, null)
    }

    /**
     * 打开记录的直达链接
     */
    fun openDirectUrl(itemView: View, growthRecord: GrowthRecord) {
        // Requires a non-null direct URL, because the !! throws otherwise.
        ContentUtils.openUrl(itemView.context, growthRecord.getDirectUrl()!!)
    }

    /**
     * 显示弹出菜单
     */
    private fun showPopup(view: View, provider: MenuProvider<*>) {
        // Does nothing unless popupMenu already exists, so callers create it first. On dismiss the
        // row highlight is removed and the menu is dropped, so the next use builds a new one.
        popupMenu?.let {
            it.setProvider(provider)
            it.setOnDismissListener(PopupWindow.OnDismissListener {
                view.setBackgroundResource(0)
                popupMenu = null
            })
            it.showFromProvider(view)
        }
    }

    /**
     * 显示记录评论对话框
     */
    fun showRecordCommentDialog(growthRecord: GrowthRecord) {
        // The same bottom recording dialog as showCommentDialog, but it submits to the record
        // instead of to a comment.
        val dialog = ReplyRecordDialog(activity, R.style.generalDialogStyle, 2)
        dialog.setRightClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                selectedImage = null
                this@GrowthRecordDelegate.submitRecordComment(growthRecord, null)
                dialog.dismiss()
            }
        })
        val window = dialog.getWindow()
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogAnimStyle)
            dialog.show()
            ContentUtils.setBottomWindowLayout(window)
            val view = dialog.getRecordView()
            // Binding after show connects the recording result to recordFile and audioDuration for
            // this dialog.
            bindRecordCallback(view)
        }
    }

    /**
     * 绑定录音回调
     */
    private fun bindRecordCallback(view: AddUltimateRecordBottomView) {
        view.setRecordFileCallBack(object : ValueCallback2<RecordFile?> {
            override fun accept(recordFile: RecordFile?) {
                if (recordFile != null && recordFile.getFile() != null) {
                    this@GrowthRecordDelegate.recordFile = recordFile.getFile()
                    audioDuration = Math.round(recordFile.getMillis()
                        .toLong() / 1000.0f)
                } else {
                    this@GrowthRecordDelegate.recordFile = null
                }
            }
        })
    }

    /**
     * 显示记录评论对话框（内联模式）
     */
    fun showRecordReplyDialog(itemView: View?, growthRecord: GrowthRecord) {
        selectedImage = null
        // In preview mode no dialog opens; a payload with index 22 is posted on EventBus instead.
        if (previewMode) {
            val payload = Payload()
            payload.setIndex(22)
            EventBus.getDefault().post(payload)
        } else {
            var dialog = commentDialog
            // The dialog's permissions are set only from the record that first creates it; later
            // records reuse that helper.
            if (dialog == null) {
                dialog = VoiceChatDialog(activity)
                val d: VoiceChatDialog = dialog
                dialog.initHelper(canComment, canShowComment(growthRecord),
                    CommentTemplate.Type.ACTIVITY)
                commentDialog = dialog
                d.setOnSendClickListener(object : VoiceChatBar.SendListener {
                    override fun onSend(view: View?, text: String?, obj: Any?,
                                        isImage: Boolean) {
                        if (isImage) {
                            selectedImage = null
                        }
                        // The target set below decides which record the text goes to, so one
                        // dialog can serve every record.
                        if (obj is GrowthRecord) {
                            submitRecordComment(obj, text)
                        }
                    }
                })
                d.setOnVoiceListener(object : VoiceChatBar.VoiceListener {
                    override fun onVoiceClick(view: View?, obj: Any?) {
                        // The voice button swaps to the recording dialog for the same record and
                        // closes the text dialog.
                        if (obj is GrowthRecord) {
                            showRecordCommentDialog(obj)
                            d.dismiss()
                        }
                    }
                })
                d.getChatBar()
                    .setOnActionListener(object : VoiceChatBar.ActionListener {
                        override fun onViewImage() {
                            previewImage()
                        }

                        override fun onSelectImage() {
                            openAlbum()
                        }
                    })
            }
            // The image preview is synced on every open, because the image may have changed since
            // the last one.
            dialog.getChatBar().setAlbumImage(selectedImage)
            dialog.setDraftId(growthRecord.recordId)
            dialog.setTarget(growthRecord)
            // The hint is set and the dialog shown only when it is not already open; target and
            // draft are updated either way.
            if (!dialog.isShowing) {
                val creator = growthRecord.creatorInfo
                if (creator != null) {
                    dialog.setHint(activity.getString(
                        R.string.comment_to_record, creator.realname))
                }
                dialog.show()
            }
        }
    }

    /**
     * 打开相册
     */
    fun openAlbum() {
        // Only one image is allowed per comment; the user must remove the current one before
        // picking another.
        if (selectedImage != null) {
            ToastUtils.show(R.string.image_comment_max_tips)
            return
        }
        AlbumActivity.startAlbumWithExtras(activity, 0, 1, 0, 3, 1001, true)
    }

    /**
     * 预览图片
     */
    fun previewImage() {
        // The preview list always has one element, the current selection.
        val images: ArrayList<AlbumImage?> = Lists.newArrayList(selectedImage)
        ImagePreviewPagerActivity.launch(activity, images, 0, true, 200)
    }

    /**
     * 显示点赞列表
     */
    fun showPraiseList(itemView: View, growthRecord: GrowthRecord) {
        val listData = growthRecord.praiseListUser
        if (listData != null) {
            var type = ""
            // The record type is mapped to a praise-list result type. Any other type opens the
            // list without a type.
            if (recordType == "TYPE_ACTIVITY_RECORD") {
                type = "TYPE_ACTIVITY_RESULT"
            } else if (recordType == "TYPE_GROWTH_RECORD") {
                type = "TYPE_GROWTH_RESULT"
            }
            if (type.isEmpty()) {
                UserPraiseListActivity.Companion.start(activity, listData)
            } else {
                UserPraiseListActivity.Companion.start(activity, listData, type)
            }
        }
    }

    /**
     * 点赞/取消点赞
     */
    fun togglePraise(itemView: View, growthRecord: GrowthRecord) {
        // Taps are ignored while the fly animation runs.
        if (praiseInProgress) return
        if (NetworkUtils.isConnected(itemView.context)) {
            // The animation plays only when going from not praised to praised, and only on an
            // ImageView.
            if (!growthRecord.isPraise && itemView is ImageView) {
                helper.playFly(itemView,
                    object : FloatAnimator.NoOpAnimationListener() {
                        override fun onStart() {
                            praiseInProgress = true
                        }

                        override fun onEnd() {
                            praiseInProgress = false
                        }
                    })
            }
            // The update is optimistic. The request is sent, then the local flag and praise users
            // are flipped before any response. A payload with index 10 carrying the record lets
            // other screens update.
            presenter.praiseRecord(growthRecord)
            growthRecord.isPraise = !growthRecord.isPraise
            growthRecord.praiseListUser = GrowthRecordUtils2.updatePraiseUsers(
                growthRecord.praiseListUser, growthRecord)
            // 发送点赞更新事件
            val payload = Payload()
            payload.setIndex(10)
            payload.setKey(growthRecord)
            EventBus.getDefault().post(payload)
        } else {
            ToastUtils.show(R.string.network_unavailable)
        }
    }

    /**
     * 点赞成功回调
     */
    fun onLikeSuccess(value: BooleanResponse) {
        // Counts a like only outside template mode and only when the server reported success.
        if (!activityTemplate && value.isSuccessful) {
            StatService.onEvent(activity, "growth_like",
                activity.getResources().getString(R.string.growth_like))
        }
    }

    /**
     * 显示复制菜单
     */
    fun showCopyMenu(itemView: View, growthRecord: GrowthRecord): Boolean {
        var dialog = popupMenu
        // The popup menu is reused once created; each call adds a copy item for this record before
        // showing it.
        if (dialog == null) {
            dialog = PopupMenu(activity)
            popupMenu = dialog
        }
        dialog.addItem(R.string.msg_copy,
            CopyRecordClickListener(growthRecord, itemView))
        dialog.showFromProvider(itemView)
        // Returns false to the caller in every case.
        return false
    }

    /**
     * 播放录音
     */
    fun playRecordAudio(view: View, position: Int, growthRecord: GrowthRecord) {
        val growthRecordAudio = growthRecord.growthRecordAudio
        if (growthRecordAudio != null) {
            val audioUrl = growthRecordAudio.audioUrl
            // The same as playCommentAudio but keyed by record id and audio URL; it also asks the
            // list to redraw when playback stops.
            AudioPlayerManager.getInstance().preload(
                view.context, growthRecord.recordId, audioUrl, object : PlaybackHost() {
                override fun onStart() {
                    super.onStart()
                    if (view is ImageView) {
                        frameAnimHelper.attachTo(view)
                    }
                    RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED",
                        "NOTIFY_DATA_SET_CHANGED")
                }

                override fun onStop() {
                    super.onStop()
                    if (view is ImageView) {
                        frameAnimHelper.detachFrom(view)
                    }
                    RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED",
                        "NOTIFY_DATA_SET_CHANGED")
                }
            })
        }
    }

    /**
     * 播放记录语音
     * 播放逻辑：构建音频列表并开始播放
     */
    fun playRecordVoice(itemView: View, growthRecord: GrowthRecord) {
        if (audioHelper == null) {
            audioHelper = PlayListDialogHelper(273)
        }
        val module = AudioHelper.buildGrowthRecordAudioList(adapter.getRecords(), growthRecord)
        audioHelper!!.setPlayData(itemView.context, module.items, module.index)
    }

    /**
     * 操作按钮点击事件（删除、撤回、屏蔽）
     */
    fun onActionClicked(itemView: View, growthRecord: GrowthRecord) {
        // The action is chosen by comparing the button's text with string resources. Changing a
        // label without changing the matching string stops that action from running.
        if (itemView is TextView) {
            val text = itemView.text.toString()
            if (text == itemView.resources.getString(R.string.delete)) {
                // 删除
                this@GrowthRecordDelegate.showDeleteDialog(growthRecord)
            } else if (text == itemView.getContext().resources.getString(R.string.msg_delete)) {
                // 撤回
                this@GrowthRecordDelegate.showWithdrawDialog(growthRecord.recordId)
            } else if (text == itemView.getContext().resources.getString(R.string.shield)) {
                // 屏蔽
                this@GrowthRecordDelegate.showShieldDialog(growthRecord)
            }
        }
    }

    /**
     * 分享记录
     */
    fun shareRecord(growthRecord: GrowthRecord) {
        // 百度统计
        if (TextUtils.isEmpty(activityId)) {
            StatService.onEvent(activity, "btn_growth_share",
                activity.getResources().getString(R.string.growth_share))
        } else {
            StatService.onEvent(activity, "btn_one_activity_share",
                activity.getResources().getString(R.string.activity_share))
        }
        val targets = ShareHelper.shareTargets
        val dialog = ShareBottomDialogFragment.Companion.newInstance()
        dialog.setShares(targets)
        dialog.listener = object : ItemClickListener<ShareBean> {
            override fun onItemClick(view: View, position: Int, bean: ShareBean) {
                // The flag is true when there is no activity id, so the share is handled as a
                // plain growth record.
                ShareHelper.shareGrowthRecord(activity, growthRecord,
                    TextUtils.isEmpty(activityId), bean)
            }
        }
        dialog.show((activity as BaseActivity).getSupportFragmentManager(),
            "NewGrowthRecordDelegateShare")
    }

    /**
     * 显示删除对话框
     */
    private fun showDeleteDialog(growthRecord: GrowthRecord) {
        val dialog = CommonDialogService.Companion.peekInstance()
            .createDialog(activity)
            .setTitle(R.string.tips_title)
            .setMessage(R.string.delete_activities_achievements_message)
            .addButton(R.string.cancel, DismissCommonDialogListener())
            .addButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    // Without a creator nothing is sent. The activity id comes from the session
                    // cache, not from the delegate's field.
                    val creator = growthRecord.creatorInfo
                    if (creator != null) {
                        val value = SessionCache.getInstance()
                            .getValue("activityId")
                        presenter.deleteComment(value, growthRecord.recordId, creator.id)
                    }
                }
            })
        dialog.show((activity as BaseActivity).getSupportFragmentManager(),
            "NewGrowthRecordDelegateDeleteDialog")
    }

    /**
     * 撤回成功回调
     */
    fun onRecallSuccess(value: BooleanResponse, recordId: String) {
        // On success only the RxBus recall event is posted; onWithdrawSuccess also posts an
        // EventBus payload.
        if (value.isSuccessful) {
            RxBusUtils.postEvent("RECALL_ACTIVITY_RESULT_SUCCESS", recordId)
        }
    }

    /**
     * 显示撤回对话框
     */
    private fun showWithdrawDialog(recordId: String) {
        val dialog = CommonDialogService.Companion.peekInstance()
            .createDialog(activity)
            .setTitle(R.string.tips_title)
            .setMessage(R.string.growth_dialog_back_desc)
            .addButton(R.string.cancel, CloseCommonDialogListener())
            .addButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    StatService.onEvent(activity, "growth_record_del",
                        activity.getResources().getString(R.string.growth_record_del))
                    // Confirming counts the event and asks the presenter to delete the record by
                    // its id.
                    presenter.deleteRecord(recordId)
                }
            })
        dialog.show((activity as BaseActivity).getSupportFragmentManager(),
            "NewGrowthRecordDelegateWithdrawDialog")
    }

    /**
     * 撤回成功回调
     */
    fun onWithdrawSuccess(value: BooleanResponse, recordId: String) {
        // On success a payload with index 12 carrying the record id is posted, followed by the
        // same RxBus event as onRecallSuccess.
        if (value.isSuccessful) {
            val payload = Payload()
            payload.setIndex(12)
            payload.setKey(recordId)
            EventBus.getDefault().post(payload)
            RxBusUtils.postEvent("RECALL_ACTIVITY_RESULT_SUCCESS", recordId)
        }
    }

    /**
     * 显示屏蔽对话框
     */
    private fun showShieldDialog(growthRecord: GrowthRecord) {
        // The first option withdraws the record right away; the second opens the reason editor so
        // the creator can be told; cancel only closes the dialog.
        val dialog = BottomDialogService.Companion.peekInstance()
            .createDialog(activity)
            .addItem(R.string.abandon_this_record, object : BottomDialogListener {
                override fun onClick(dialog: BottomDialog) {
                    recallRecord(growthRecord)
                    dialog.dismiss()
                }
            })
            .addItem(R.string.abandon_and_notify, object : BottomDialogListener {
                override fun onClick(dialog: BottomDialog) {
                    openEditReason(growthRecord)
                    dialog.dismiss()
                }
            })
            .addItem(R.string.cancel, DismissBottomDialogListener())
            .setCancelable(true)
        dialog.show((activity as BaseActivity).getSupportFragmentManager(),
            "NewGrowthRecordDelegateShieldDialog")
    }

    /**
     * 撤回记录
     */
    private fun recallRecord(growthRecord: GrowthRecord) {
        val creator = growthRecord.creatorInfo
        if (creator != null) {
            // A one-off presenter runs the delete. Its owner flag is true when the current user
            // created the record.
            val commentPresenter = GrowthCommentPresenter(
                activity, growthRecord.recordId, creator.id == Myself.get().getUserId())
            commentPresenter.deleteRecord(growthRecord.recordId, Myself.get().getUserId(),
                creator.id, null)
        }
    }

    /**
     * 打开编辑原因页面
     */
    private fun openEditReason(growthRecord: GrowthRecord) {
        val creator = growthRecord.creatorInfo
        if (creator != null) {
            // Without a creator nothing opens; the record id is passed twice and 0 is passed as
            // given.
            EditReasonActivity.start(activity, 0, growthRecord.recordId,
                Myself.get().getUserId(), creator.id, growthRecord.recordId)
        }
    }

    /**
     * 判断是否显示评论
     */
    private fun canShowComment(growthRecord: GrowthRecord): Boolean {
        // An activity record with a message checks admin rights on the message. Every other case
        // checks whether the user manages the record.
        return if (recordType == "TYPE_ACTIVITY_RECORD") {
            if (message != null) {
                MessagePermissions.isClassroomAdmin(message!!)
            } else {
                MessagePermissions.isGrowthRecordManager(growthRecord)
            }
        } else {
            MessagePermissions.isGrowthRecordManager(growthRecord)
        }
    }

    /**
     * 设置预览模式
     */
    fun setPreviewMode(previewMode: Boolean) {
        this.previewMode = previewMode
    }

    /**
     * 设置是否为活动模板
     */
    fun setActivityTemplate(activityTemplate: Boolean) {
        this.activityTemplate = activityTemplate
    }

    /**
     * 设置活动 ID
     */
    fun setActivityId(activityId: String?) {
        this.activityId = activityId
    }

    /**
     * 设置记录类型
     */
    fun setRecordType(type: String) {
        recordType = type
    }

    /**
     * 设置消息对象
     */
    fun setMessage(message: Message) {
        this.message = message
    }

    /**
     * 设置选中的图片
     */
    fun setSelectedImages(list: List<AlbumImage>?) {
        // Only the first image is kept, and null or an empty list clears the selection. Both
        // dialogs are updated so the preview matches what will be sent.
        selectedImage = if (list != null && !list.isEmpty()) list[0] else null
        commentDialog?.chatBar?.setAlbumImage(selectedImage)
        replyDialog?.chatBar?.setAlbumImage(selectedImage)
    }

    /**
     * 通过标签搜索
     */
    fun searchByLabel(itemView: View) {
        var activityId: String? = null
        // The activity id is sent only when the session's primaryId is not 0; otherwise the search
        // has no activity.
        if (SessionCache.getInstance().primaryId != 0) {
            activityId = SessionCache.getInstance().getValue("activityId")
        }
        if (itemView is TextView) {
            val label = itemView.text.toString()
            // The label text is the query. Template mode searches by activity template tag, and
            // otherwise the growth tag query is used.
            SearchGrowthActivity.startSearch(
                activity,
                GrowthGetListRequest.createRequestByLabel(Myself.get().getUserId(), label, activityId),
                label,
                if (activityTemplate)
                    GrowthGetListRequest.RequestMode.ACTIVITY_TEMPLATE_TAG
                else
                    GrowthGetListRequest.RequestMode.GROWTH_TAG_QUERY
            )
        }
    }

    /**
     * 显示评论相关操作弹窗
     */
    fun showCommentActions(commentWrapper: GrowthCommentHolder, view: View) {
        val record = commentWrapper.record
        // The handler type depends on the session's primaryId; see createActionHandler.
        val handler = createActionHandler(record)
        val comment = commentWrapper.comment
        val author = comment.author
        if (author != null) {
            // Highlights the pressed row; the dismiss listener in showPopup clears it again.
            view.setBackgroundColor(Color.parseColor("#FFEFE7D2"))
            var menu = popupMenu
            if (menu == null) {
                menu = PopupMenu(activity)
                popupMenu = menu
            }
            val currentMenu = menu
            if (handler is GrowthCommentPresenter) {
                // 他人的评论需先检查权限
                if (author.id != Myself.get().getUserId()) {
                    // When checkEnabled returns true the full menu is built at once. Otherwise the
                    // callback builds the full or the copy-only menu later, and does nothing if a
                    // menu is already showing.
                    if (handler.checkEnabled(
                            object : BaseGrowthPresenter.ResultCallback2 {
                                override fun onResult(result: Boolean) {
                                    if (!currentMenu.isShowing()) {
                                        if (result) {
                                            setupCommentMenu(comment, handler)
                                        } else {
                                            // 无权限时只提供复制
                                            popupCallback = object : MenuProvider<Any>() {
                                                override fun getItems(): List<MenuItem> {
                                                    val items: MutableList<MenuItem> = ArrayList()
                                                    items.add(createCopyAction(comment))
                                                    return items
                                                }
                                            }
                                        }
                                        if (popupCallback != null) {
                                            showPopup(view, (popupCallback)!!)
                                        }
                                    }
                                }
                            })
                    ) {
                        setupCommentMenu(comment, handler)
                        if (popupCallback != null) {
                            showPopup(view, (popupCallback)!!)
                        }
                    }
                } else {
                    // 自己的评论
                    setupCommentMenu(comment, handler)
                    if (popupCallback != null) {
                        showPopup(view, (popupCallback)!!)
                    }
                }
            } else if (handler is WeeklyCommentHelper) {
                // 周报评论弹窗
                val dialog = CommentMenuDialog(0L, handler.isEnabled)
                dialog.setHelper(handler)
                // The comment id is turned into a Long; a non-numeric id throws
                // NumberFormatException here.
                dialog.setModel(GrowthActivity.Comment(comment.id.toLong(),
                    comment.content, comment.author, comment.target))
                showPopup(view, dialog)
            } else if (handler is PunchResultCommentAdapter) {
                // 打卡评论弹窗
                val popup = CommentOptionsDialog(handler.isEnabled)
                popup.setPresenter(handler)
                popup.setModel(CommentData(
                    PunchResultComment(comment.id, comment.content), comment.author, comment.target))
                showPopup(view, popup)
            }
        }
    }

    /**
     * 创建动作处理器
     * 根据不同类型返回对应的 Presenter
     */
    private fun createActionHandler(record: GrowthRecord): BaseGrowthPresenter<*>? {
        val primaryId = SessionCache.getInstance().primaryId
        val creatorInfo = record.getCreatorInfo()
        var handler: BaseGrowthPresenter<*>? = null
        // A primaryId other than 1 or 2 gives a GrowthCommentPresenter, or null when there is no
        // creator. 1 and 2 give a RecordCommentPresenter, and only 2 also sets its keyword to the
        // creator id.
        if (primaryId != 1 && primaryId != 2) {
            // 成长记录
            if (creatorInfo != null) {
                handler = GrowthCommentPresenter(
                    activity, record.getRecordId(),
                    creatorInfo.id == Myself.get().getUserId())
            }
        } else {
            // 活动记录评论：记录创建者或活动创建者
            var isOwner = false
            if (creatorInfo != null && creatorInfo.id == Myself.get().getUserId()) {
                isOwner = true
            }
            val activityCreateBy = SessionCache.getInstance()
                .getValue("activityCreateBy")
            // The user is the owner if they created the record or, when the session has an
            // activity creator, if they created the activity.
            if (activityCreateBy != null) {
                isOwner = if (isOwner) {
                    true
                } else {
                    activityCreateBy == Myself.get().getUserId()
                }
            }
            val recordPresenter = RecordCommentPresenter(
                activity, record.getRecordId(), isOwner)
            if (primaryId == 2) {
                recordPresenter.setKeyword(creatorInfo?.id)
            }
            handler = recordPresenter
        }
        return handler
    }

    /**
     * 设置评论菜单
     */
    private fun setupCommentMenu(comment: Comment, handler: BaseGrowthPresenter<*>?) {
        // Items are built when the menu asks for them: copy first, then delete or withdraw.
        popupCallback = object : MenuProvider<Any>() {
            override fun getItems(): List<MenuItem> {
                val items: MutableList<MenuItem> = ArrayList()
                items.add(createCopyAction(comment))
                items.add(createDeleteAction(comment, handler))
                return items
            }
        }
    }

    /**
     * 创建复制动作
     */
    private fun createCopyAction(comment: Comment): MenuItem {
        val item = MenuItem()
        item.setResId(R.string.msg_copy)
        item.setListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                // 复制
                if (StringHelper.isEmpty(comment.content)) {
                    ToastUtils.show(R.string.message_copy_none)
                } else {
                    ClipboardUtils.copy(activity, comment.content)
                    ToastUtils.show(R.string.message_copy_successful)
                }
            }
        })
        return item
    }

    /**
     * 创建删除动作
     */
    private fun createDeleteAction(comment: Comment, handler: BaseGrowthPresenter<*>?): MenuItem {
        val item = MenuItem()
        // The label is "withdraw" when the current user created the message, and "delete"
        // otherwise.
        item.setResId(
            if (StringUtils.equalsNullSafe(Myself.get().getUserId(), comment.messageCreateBy))
                R.string.common_withdraw
            else
                R.string.delete
        )
        item.setListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                // 活动模板下只从本地列表中移除
                if (activityTemplate) {
                    val dataItems = adapter.getDataItems()
                    for (o in dataItems) {
                        if (o is Comment && o.getId() == comment.getId()) {
                            dataItems.remove(o)
                            adapter.notifyDataSetChanged()
                            return
                        }
                    }
                    return
                }
                val author = comment.author
                if (author != null) {
                    // The user's own comment is deleted at once through the handler. The weekly
                    // helper parses the id as a Long, and a parse failure is only logged.
                    if (author.id == Myself.get().getUserId()) {
                        // 自己的评论直接删除
                        try {
                            if (handler is GrowthCommentPresenter) {
                                handler.deleteComment(comment.id)
                            } else if (handler is WeeklyCommentHelper) {
                                val id = comment.id
                                handler.updateProgress(id.toLong(), 0L)
                            }
                        } catch (e: NumberFormatException) {
                            Logger2.logStackTrace(e)
                        }
                        return
                    }
                }
                // Other users' comments go through a confirmation dialog, which is built with the
                // first handler and reused with only its comment updated.
                if (commentMenu == null) {
                    val growth = handler is GrowthCommentPresenter
                    commentMenu = DeleteOthersDialog(activity, comment, handler, 1)
                }
                commentMenu!!.setComment(comment)
                commentMenu!!.show()
            }
        })
        return item
    }

    /**
     * 评论提交成功
     */
    fun onCommentsSubmitted(value: List<GrowthRecordComment>) {
        // Hides the keyboard, resets and closes both comment dialogs, closes the rating dialog if
        // it is open, and passes the list to the listener if one is set.
        ContentUtils.hideKeyboard(activity)
        if (commentDialog != null) {
            commentDialog!!.resetInput()
            commentDialog!!.dismiss()
        }
        if (replyDialog != null) {
            replyDialog!!.resetInput()
            replyDialog!!.dismiss()
        }
        if (ratingDialog != null && ratingDialog!!.isShowing()) {
            ratingDialog!!.dismiss()
        }
        if (commentListener != null) {
            commentListener!!.onCommentsLoaded(value)
        }
    }

    /**
     * 单个评论提交成功
     */
    fun onCommentSubmitted(value: GrowthRecordComment) {
        // The same cleanup as onCommentsSubmitted, but one comment is passed to onCommentAdded.
        ContentUtils.hideKeyboard(activity)
        if (commentDialog != null) {
            commentDialog!!.resetInput()
            commentDialog!!.dismiss()
        }
        if (replyDialog != null) {
            replyDialog!!.resetInput()
            replyDialog!!.dismiss()
        }
        if (ratingDialog != null && ratingDialog!!.isShowing()) {
            ratingDialog!!.dismiss()
        }
        if (commentListener != null) {
            commentListener!!.onCommentAdded(value)
        }
    }

    /**
     * 设置点评回调
     */
    fun setCommentListener(onCommentListener: GrowthCommentCallback) {
        commentListener = onCommentListener
    }

    /**
     * 提交成长记录评论
     */
    fun submitRecordComment(record: GrowthRecord, comment: String?) {
        var image: List<Image>? = null
        // 处理图片
        val selected = selectedImage
        if (selected != null) {
            // The single selected image becomes a one-element list, or null when there is none.
            image = listOf(ContentUtils.toImage(
                File(selected.getPath()),
                selected.isOriginal()))
        }
        submitRecordComment(record, comment, image)
    }

    /**
     * 提交多图成长记录评论
     */
    fun submitRecordComment(record: GrowthRecord, comment: String?,
                            image: List<Image>?) {
        var audio: Audio? = null
        // 处理录音文件
        val recordFile1 = recordFile
        val creator = record.creatorInfo
        if (creator != null) {
            val presenter = GrowthCommentPresenter(
                activity, record.recordId, creator.id == Myself.get().getUserId())
            presenter.setMockMode(activityTemplate)
        }
        // As in submitComment, the recording is attached only when the comment text is blank.
        if (recordFile1 != null && StringHelper.isBlank(comment)) {
            audio = Audio()
            audio.setId(recordFile1.absolutePath)
            audio.setDuration(audioDuration)
            val extension = FileUtil.getExtension(recordFile1.absolutePath)
            if (!TextUtils.isEmpty(extension)) {
                audio.setFileExtension(extension)
            }
            if (recordFile1.exists()) {
                audio.setSize((recordFile1.length() / 1024).toInt())
            }
        }
        if (audio != null) {
            AudioPlayerManager.getInstance().onAudioDeleted(audio)
        }
        // 空内容检查
        if (TextUtils.isEmpty(comment) && audio == null && (image == null || image.isEmpty())) {
            ToastUtils.show(R.string.common_msg_null_tips)
        } else {
            // Sent through the delegate's interaction presenter with the template flag, after
            // which the image and the recording are cleared.
            presenter.commentOnRecord(activity, record, comment, audio, image,
                activityTemplate)
            // 提交后清除状态
            selectedImage = null
            recordFile = null
        }
    }

    companion object
}
