/*
 * Holds the publish options for a post (sync to class file, group notice, open results, anonymity,
 * parent join and signature, send time, remind time, labels, punch mode and make-up days) and
 * shows them in a settings panel that is inflated the first time it is requested. The outer
 * setters update a field and then either set the matching CheckBox, whose shared change listener
 * stores the value and notifies the SettingListener, or notify the listener directly when no panel
 * exists yet. SettingViewProvider decides which rows to show from showLabels, punchType and
 * homeworkType, and sends label edits, dialog picks and send-time picks back through the outer
 * setters. The host must forward onActivityResult so the label screens (request code 2) and the
 * punch-mode screen (request code 3) can report back.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.WorkTime
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.activity.AddLabelActivity
import org.ixnozo.blackboard.android.features.growth.support.DeleteViewPopup
import org.ixnozo.blackboard.android.features.message.punchcard.activity.AddPunchTagActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.SwitchPunchModeActivity
import org.ixnozo.blackboard.android.ui.dialog.SelectReplenishPunchDialog
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorTimingView
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Every setter casts viewFactory to SettingViewProvider and relies on the init block's assignment;
 * any other factory assigned to viewFactory would make those casts throw ClassCastException.
 */
class SettingFunction : BottomFunction(R.drawable.bottom_setting_func_selector, MainApplication.getAppInstance().resources.getString(R.string.common_setup), R.string.setting_20032_12) {
    private var syncFile: Boolean = false
    /**
     * Starts true, but whenever the panel shows rows for punchType 1 or 6 it is overwritten from
     * the matching DbCacheManager flag.
     */
    private var noticeGroup: Boolean = true
    private var resultOpen: Boolean = true

    private var needParentJoin: Boolean = true
    private var needParentSignature: Boolean = false

    private var anonymous: Boolean = false

    private var labelEditable: Boolean = true

    /**
     * Text of the delay-send row. It is reset to the not_time string by updatePunchType (when
     * labels are hidden) and by setHomeworkType.
     */
    private var mSendTime: String = MainApplication.getAppInstance().getString(R.string.not_time)
    private var sendRepeated: Boolean = false

    //提醒时间
    private var remindTime: WorkTime? = null

    var selectedIndex: Int = -1

    private var maxContentLength = 8

    /**
     * One list shared by the outer setters and the panel; addLabels keeps its entries unique, and
     * the listener is handed this same instance rather than a copy.
     */
    private val labels = ArrayList<String>()
    /**
     * Passed to AddLabelActivity as its type argument. updatePunchType sets it to 1 when labels
     * are shown, 2 for punchType 3 and 0 for punchType 5, and leaves it unchanged for other types.
     */
    private var labelType = 1
    /**
     * The add-label click refuses to open the picker, showing a toast, once labels.size reaches
     * this count.
     */
    private var mMaxLabelNum = 5
    /**
     * Chooses which group of rows refreshMenus shows and which DbCacheManager key a notice-group
     * toggle is written to.
     */
    private var punchType: Int = 1
    /**
     * When true, refreshMenus shows only the label section and skips every punchType branch.
     */
    private var showLabels: Boolean = false
    /**
     * Zero is shown as the not_allow text; a positive value is shown as that number followed by
     * the day string.
     */
    private var replenishDays: Int = 0

    private var title: String = MainApplication.getAppInstance().getString(R.string.add_label_2)
    private var punchMode: PunchCard.PunchMode = PunchCard.PunchMode.COMMON
    private var homeworkType: Homework.Type = Homework.Type.COMMON

    private var listener: SettingListener? = null

    init {
        viewFactory = SettingViewProvider()
    }

    /**
     * Returns early when the value is unchanged. With a panel it updates only the add row and its
     * arrow. Label views that already exist keep whatever long-click behaviour they had, because
     * createLabelView reads labelEditable only when it builds each view; the next renderLabels
     * applies the new value.
     */
    fun setLabelEditable(labelEditable: Boolean) {
        if (this.labelEditable == labelEditable) {
            return
        }
        this.labelEditable = labelEditable
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mView?.findViewById<View>(R.id.parent_add_label)?.isClickable = labelEditable
                it.mView?.findViewById<View>(R.id.iv_label_arrow)?.visibility = if (labelEditable) View.VISIBLE else View.GONE
                it.mView?.findViewById<View>(R.id.iv_label_arrow)?.isClickable = this.labelEditable
            }
        }
    }

    /**
     * Stores the type and resets type-specific defaults, but does not re-lay out the panel; rows
     * change only when refreshMenus runs from initViews or hideAllMenus. Example:
     * updatePunchType(3, false) clears syncFile, resets the send time and sets labelType to 2.
     */
    fun updatePunchType(punchType: Int, showLabels: Boolean) {
        this.punchType = punchType
        this.showLabels = showLabels
        if (showLabels) {
            labelType = 1
        } else {
            // Goes through setSyncFile, so the listener is notified only if the value actually
            // changes, either through the CheckBox or directly.
            setSyncFile(false)
            // setSendTime's repeated flag defaults to false here, so a repeating schedule is also
            // cleared.
            setSendTime(MainApplication.getAppInstance().getString(R.string.not_time))
            when (punchType) {
                1 -> {
                    // Restores the last notice-group choice saved for this type.
                    setNoticeGroup(DbCacheManager.get().punchNoticeGroup)
                }
                2 -> {
                    setResultOpen(true)
                }
                3 -> {
                    labelType = 2
                }
                4 -> {
                    setAnonymous(false)
                }
                5 -> {
                    labelType = 0
                }
                6 -> {
                    setNoticeGroup(DbCacheManager.get().homeworkNoticeGroup)
                }
            }
        }
    }

    /**
     * Stored only; it takes effect the next time refreshMenus runs.
     */
    fun setShowLabels(showLabels: Boolean) {
        this.showLabels = showLabels
    }

    fun setListener(listener: SettingListener) {
        this.listener = listener
    }

    /**
     * Only the label title view is updated here; refreshMenus and the type-specific show methods
     * copy the title in again when they run.
     */
    fun setTitle(title: String) {
        if (this.title == title) {
            return
        }
        this.title = title
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mLabelTitleView.text = this.title
            }
        }
    }

    /**
     * With a panel, setting isChecked fires checkedChangeListener, which stores the value and
     * notifies the listener. CompoundButton calls its listener only when the checked state
     * actually changes. Without a panel the listener is notified directly, so in both cases it
     * hears about the change once.
     */
    fun setSyncFile(syncFile: Boolean) {
        if (this.syncFile == syncFile) {
            return
        }
        this.syncFile = syncFile
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mSyncFileCB.isChecked = syncFile
            } else {
                listener?.onSyncFileChanged(syncFile)
            }
        }
    }

    /**
     * Follows the same route as setSyncFile. When the change passes through the CheckBox listener,
     * needParentSignature is also reset to false and that reset is reported.
     */
    fun setNeedParentJoin(needParentJoin: Boolean) {
        if (this.needParentJoin == needParentJoin) {
            return
        }
        this.needParentJoin = needParentJoin
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mNeedParentJoinCB.isChecked = this.needParentJoin
            } else {
                listener?.onNeedParentJoinChanged(this.needParentJoin)
            }
        }

    }

    /**
     * Unlike the checkbox setters, this notifies the listener in both cases, after the panel text
     * has been updated. showReplenishDialog calls it with the picked count, or with 0 when making
     * up punches is not allowed.
     */
    fun setReplenishDays(replenishDays: Int) {
        if (this.replenishDays == replenishDays) {
            return
        }
        this.replenishDays = replenishDays
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                // The format string is "%d" followed by the day text, so a value of 3 is rendered
                // as "3" followed by that text.
                it.mReplenishPunchNumView.text = if (this.replenishDays > 0) String.format("%d" + it.mView!!.resources.getString(R.string.day), this.replenishDays) else it.mView!!.resources.getString(R.string.not_allow)
            }
        }
        listener?.onReplenishDaysChanged(this.replenishDays)
    }

    /**
     * Only the field changes and the listener is told; the panel shows no text for the mode.
     */
    fun setPunchMode(punchMode: PunchCard.PunchMode) {
        if (this.punchMode == punchMode) {
            return
        }
        this.punchMode = punchMode
        listener?.onPunchModeChanged(punchMode)
    }

    /**
     * When the change goes through the CheckBox, the listener also saves the flag to
     * DbCacheManager for punchType 1 or 6. The path without a panel only notifies the listener and
     * saves nothing.
     */
    fun setNoticeGroup(noticeGroup: Boolean) {
        if (this.noticeGroup == noticeGroup) {
            return
        }
        this.noticeGroup = noticeGroup
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mNoticeGroupCB.isChecked = noticeGroup
            } else {
                listener?.onNoticeGroupChanged(noticeGroup)
            }
        }
    }

    /**
     * mSendTime is reset directly rather than through setSendTime, so the listener gets no
     * send-time callback and sendRepeated keeps its value. With a panel, every row is hidden and
     * refreshMenus then shows the rows for the new type and writes the reset text into the delay
     * row.
     */
    fun setHomeworkType(homeworkType: Homework.Type) {
        if (this.homeworkType == homeworkType) {
            return
        }
        this.mSendTime = MainApplication.getAppInstance().getString(R.string.not_time)
        this.homeworkType = homeworkType

        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.hideAllMenus()
            }
        }
    }

    /**
     * When the change goes through the CheckBox, the listener also updates the open-result hint
     * for punchTypes 2, 3, 5 and 6.
     */
    fun setResultOpen(resultOpen: Boolean) {
        if (this.resultOpen == resultOpen) {
            return
        }
        this.resultOpen = resultOpen
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mResultOpenCB.isChecked = resultOpen
            } else {
                listener?.onResultOpenChanged(resultOpen)
            }
        }
    }

    fun getResultOpen(): Boolean {
        return resultOpen
    }

    fun setAnonymous(anonymous: Boolean) {
        if (this.anonymous == anonymous) {
            return
        }
        this.anonymous = anonymous
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mAnonymityCB.isChecked = anonymous
            } else {
                listener?.onAnonymousChanged(anonymous)
            }
        }
    }

    fun getAnonymous(): Boolean {
        return anonymous
    }

    /**
     * The early return compares the incoming text with the stored text after the substring
     * replacement, so an argument that contains the replaced substring is never treated as
     * unchanged.
     */
    fun setSendTime(sendTime: String, sendRepeated: Boolean = false) {
        if (this.mSendTime == sendTime && this.sendRepeated == sendRepeated) {
            return
        }
        this.sendRepeated = sendRepeated
        // The literal substring is replaced by a single space before the text is stored and
        // reported, while the panel row set below shows the argument exactly as passed in.
        this.mSendTime = sendTime.replace("起 每日", " ")

        // The listener is notified before the view is updated, whether or not a panel exists.
        listener?.onSendTimeChanged(mSendTime, sendRepeated)

        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                it.mDelaySendDescView.text = sendTime
            }
        }
    }

    /**
     * Equality depends on WorkTime's equals. The listener is notified before the panel text is
     * updated.
     */
    fun setRemindTime(remindTime: WorkTime?) {
        if (this.remindTime == remindTime) {
            return
        }
        this.remindTime = remindTime
        listener?.onRemindTimeChanged(remindTime)
        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                // A null time shows the "no reminder" text; otherwise hour and minute are
                // zero-padded, so 9:05 is rendered as "09:05".
                val remindText = if (remindTime == null) MainApplication.getAppInstance().getString(R.string.common_remind_not) else String.format("%02d:%02d", remindTime!!.hour, remindTime!!.minute)
                it.mRemindDescView.text = remindText
            }
        }
    }

    /**
     * Appends each name that is not already present and keeps the order of the input. Because
     * contains checks the growing list, a name repeated within the input is added only once. No
     * maximum is applied here; the limit is checked only when the add row is clicked. Nothing is
     * notified or redrawn when no name was new.
     */
    fun addLabels(labels: List<String>) {
        var labelChanged = false
        labels.forEach({
            if (!this.labels.contains(it)) {
                this.labels.add(it)
                labelChanged = true
            }

        })
        if (!labelChanged) {
            return
        }
        listener?.onLabelsChanged(this.labels)

        (viewFactory as SettingViewProvider).let {
            if (it.mView != null) {
                // The whole stored list is redrawn with clear=true, so the label views match it.
                it.renderLabels(this.labels, true)
            }
        }
    }

    /**
     * Request code 3 comes from the switch-punch-mode row and request code 2 from both add-label
     * screens; every other request code is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 2 && requestCode != 3) {
            return
        }
        // 3: 切换打卡方式返回
        if (requestCode == 3) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return
            }
            // A missing extra, or one of another type, falls back to COMMON. That fallback still
            // replaces the current mode.
            val punchMode = data.getSerializableExtra("punch_mode") as? PunchCard.PunchMode
                    ?: PunchCard.PunchMode.COMMON
            if (this.punchMode != punchMode) {
                this.punchMode = punchMode
                listener?.onPunchModeChanged(punchMode)
            }
            return
        }
        // 2: 添加标签返回
        if (resultCode != 4372 || data == null) {
            return
        }
        // The extra is read as Serializable and cast to ArrayList without checking the element
        // type; any other value ends handling. It is copied into a new list before addLabels is
        // called.
        val stringArrayExtra = data.getSerializableExtra("label_array") as? ArrayList<String>
                ?: return
        val arrayList = ArrayList<String>()
        arrayList.addAll(stringArrayExtra)
        addLabels(arrayList)
    }


    fun setMaxContentLength(maxLength: Int) {
        maxContentLength = maxLength
    }

    /**
     * Opens the send-time picker as well as setting the repeat flag. The panel must already exist,
     * because both the lazy popup and the Activity cast need mView.
     */
    fun updateSendRepeated(sendRepeated: Boolean) {
        (viewFactory as SettingViewProvider).updateRepeatPopup(sendRepeated)
    }


    /**
     * An inner class, so it reads and writes the outer function's fields directly; it builds the
     * panel view once and keeps it.
     */
    inner class SettingViewProvider : ViewFactory {
        /**
         * Only the first call inflates anything. Later calls return the same view whatever
         * container is passed in. The container's context must be an Activity, because initViews
         * casts it when it creates the delete popup.
         */
        override fun createView(container: ViewGroup): View {
            if (mView == null) {
                initViews(container.context)
            }
            return mView!!
        }

        /**
         * 布局主View
         */
        var mView: View? = null
            private set

        /**
         * 同步班级文件
         */
        private lateinit var mSyncFileMenu: View

        /**
         * 通知微信群
         */
        private lateinit var mNoticeWechatGroupMenu: View

        /**
         * 结果公开
         */
        private lateinit var mResultOpenMenu: View

        /**
         * 调查问卷，是否匿名
         */
        private lateinit var mSurveyAnonymityMenu: View

        /**
         * 是否需要家长加入
         */
        private lateinit var mNeedParentJoinMenu: View

        /**
         * 是否需要家长签名
         */
        private lateinit var mNeedParentSignatureMenu: View

        /**
         * 延迟发送
         */
        private lateinit var mDelaySendTimeMenu: View

        /**
         * Created on first use by updateRepeatPopup and shared by both picker views; it needs
         * mView to have been inflated.
         */
        internal val sendSelectTimePopupWindow: BasePopupWindow by lazy {
            createSendSelectTimePopupWindow(this)
        }

        /**
         * The general time picker, used for every punchType except 4.
         */
        private val selectorView: PublicTimerSelectorView by lazy {
            createSelectorView(this)
        }

        /**
         * The picker used when punchType is 4; its save button reports sendTimeDescription rather
         * than formattedTime.
         */
        private val selectorSurveyView: PublicTimerSelectorTimingView by lazy {
            createSelectorSurveyView(this)
        }

        /**
         * 提醒
         */
        private lateinit var mRemindMenu: View
        /**
         * 标签菜单项
         */
        private lateinit var mLabelsMenu: View

        /**
         * 切换打卡方式
         */
        private lateinit var mSwitchPunchModeMenu: View

        /**
         * 补打卡
         */
        private lateinit var mReplenishPunchMenu: View

        /**
         * 同步班级文件CheckBox
         */
        lateinit var mSyncFileCB: CheckBox

        /**
         * 通知微信群CheckBox
         */
        lateinit var mNoticeGroupCB: CheckBox

        /**
         * 结果公开CheckBox
         */
        lateinit var mResultOpenCB: CheckBox

        /**
         * 调查问卷，是否匿名CheckBox
         */
        lateinit var mAnonymityCB: CheckBox

        /**
         * 是否需要家长加入CheckBox
         */
        lateinit var mNeedParentJoinCB: CheckBox

        /**
         * 是否需要家长签名CheckBox
         */
        lateinit var mNeedParentSignatureCB: CheckBox

        /**
         * 延迟发送 描述
         */
        lateinit var mDelaySendDescView: TextView
        /**
         * 提醒 描述
         */
        lateinit var mRemindDescView: TextView

        //公开结果/家长可见
        lateinit var mOpenResultHint: TextView

        //标签标题
        lateinit var mLabelTitleView: TextView

        //补打卡天数
        lateinit var mReplenishPunchNumView: TextView

        //标签移除弹框
        lateinit var popupHelper: DeleteViewPopup

        /**
         * 通用的标签集合
         */
        lateinit var mLabelsParentView: View

        /**
         * 通用的标签容器
         */
        lateinit var mLabelContainer: LinearLayout


        /**
         * One listener serves all six CheckBoxes and dispatches on the view id. It fires for user
         * taps and for programmatic isChecked changes alike, which is how the outer setters reach
         * the SettingListener when a panel exists.
         */
        private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            when (buttonView?.id) {
                R.id.cb_sync_file -> {
                    syncFile = isChecked
                    listener?.onSyncFileChanged(syncFile)
                }
                R.id.cb_need_parent_join -> {
                    needParentJoin = isChecked
                    // Any change to parent join clears the signature flag and reports it, and the
                    // signature row stays hidden in both branches.
                    needParentSignature = false
                    listener?.onNeedParentJoinChanged(needParentJoin)
                    listener?.onNeedParentSignatureChanged(needParentSignature)
                    if (needParentJoin) {
                        mNeedParentSignatureMenu.visibility = View.GONE
                        mNeedParentSignatureCB.isChecked = false
                    } else {
                        //隐藏家长签名操作
                        mNeedParentSignatureMenu.visibility = View.GONE
                    }
                }
                R.id.cb_need_parent_signature -> {
                    needParentSignature = isChecked
                    listener?.onNeedParentSignatureChanged(needParentSignature)
                }
                R.id.cb_notice_group -> {
                    noticeGroup = isChecked
                    listener?.onNoticeGroupChanged(noticeGroup)
                    // Only punchTypes 1 and 6 save the choice. For 6 the cache key depends on
                    // homeworkType, and every type other than test paper or AI speech uses the
                    // homework key.
                    when (punchType) {
                        1 -> {
                            DbCacheManager.get().setPunchNoticeGroup(noticeGroup)
                        }
                        6 -> {
                            if (homeworkType == Homework.Type.TESTPAPER) {
                                DbCacheManager.get().setTestPaperNoticeGroup(noticeGroup)
                            } else if (homeworkType == Homework.Type.AISPEECH) {
                                DbCacheManager.get().setAiSpeechNoticeGroup(noticeGroup)
                            } else {
                                DbCacheManager.get().setHomeworkNoticeGroup(noticeGroup)
                            }
                        }
                    }
                }
                R.id.cb_anonymity -> {
                    anonymous = isChecked
                    listener?.onAnonymousChanged(anonymous)
                }
                R.id.cb_result_open -> {
                    resultOpen = isChecked
                    listener?.onResultOpenChanged(resultOpen)
                    // The hint is shown and updated for punchTypes 2, 3, 5 and 6 and hidden for
                    // all others, for example 4.
                    if (punchType == 6
                            || punchType == 5
                            || punchType == 3
                            || punchType == 2) {
                        mOpenResultHint.visibility = View.VISIBLE
                        mOpenResultHint.text = if (resultOpen) MainApplication.getAppInstance().getString(R.string.content_result_on) else MainApplication.getAppInstance().getString(R.string.content_result_off)
                    } else {
                        mOpenResultHint.visibility = View.GONE
                    }
                }
            }
        }
        /**
         * The repeat flag from the last updateRepeatPopup call; it is reused when the delay-send
         * row is tapped.
         */
        private var openRepeatedly = false

        /**
         * Runs once. refreshMenus is called before the CheckBox listeners are attached, so the
         * initial isChecked values it sets neither notify the SettingListener nor write to
         * DbCacheManager.
         */
        private fun initViews(context: Context) {
            mView = View.inflate(context, R.layout.view_release_setting_panel, null)
            mSyncFileMenu = mView!!.findViewById(R.id.parent_sync_class_file)
            mNoticeWechatGroupMenu = mView!!.findViewById(R.id.parent_notice_wechat_group)
            mResultOpenMenu = mView!!.findViewById(R.id.parent_result_open)
            mSurveyAnonymityMenu = mView!!.findViewById(R.id.parent_survey_anonymity)
            mDelaySendTimeMenu = mView!!.findViewById(R.id.parent_delay_send)
            mRemindMenu = mView!!.findViewById(R.id.parent_remind)
            mLabelsMenu = mView!!.findViewById(R.id.parent_labels)
            mSwitchPunchModeMenu = mView!!.findViewById(R.id.parent_switch_punch_mode)
            mReplenishPunchMenu = mView!!.findViewById(R.id.parent_replenish_punch)
            mNeedParentJoinMenu = mView!!.findViewById(R.id.parent_need_parent_join)
            mNeedParentSignatureMenu = mView!!.findViewById(R.id.parent_need_parent_signature)

            mOpenResultHint = mView!!.findViewById(R.id.tv_open_hint)

            mSyncFileCB = mSyncFileMenu.findViewById(R.id.cb_sync_file)
            mNoticeGroupCB = mNoticeWechatGroupMenu.findViewById(R.id.cb_notice_group)
            mResultOpenCB = mResultOpenMenu.findViewById(R.id.cb_result_open)
            mAnonymityCB = mSurveyAnonymityMenu.findViewById(R.id.cb_anonymity)
            mNeedParentJoinCB = mNeedParentJoinMenu.findViewById(R.id.cb_need_parent_join)
            mNeedParentSignatureCB = mNeedParentSignatureMenu.findViewById(R.id.cb_need_parent_signature)

            mDelaySendDescView = mDelaySendTimeMenu.findViewById(R.id.tv_daley_desc)
            mRemindDescView = mRemindMenu.findViewById(R.id.tv_remind_desc)

            mLabelsParentView = mLabelsMenu.findViewById(R.id.parent_labels)
            mLabelContainer = mLabelsMenu.findViewById(R.id.parent_label_container)
            mLabelTitleView = mLabelsMenu.findViewById(R.id.tv_label_sub_title)

            mReplenishPunchNumView = mReplenishPunchMenu.findViewById<TextView>(R.id.tv_replenish_desc)

            // The cast requires an Activity context; any other context throws ClassCastException.
            popupHelper = DeleteViewPopup(context as Activity)
            popupHelper.setOnDeleteClickListener(View.OnClickListener {
                // selectedLabel is set by the long-press on a label. remove deletes the first
                // entry equal to it, which is the only one because labels are unique; the row is
                // then redrawn before the listener is notified.
                if (StringUtils.isNotEmpty(selectedLabel)) {
                    labels.remove(selectedLabel)
                    renderLabels(labels, true)
                    listener?.onLabelsChanged(labels)
                }
                popupHelper.dismiss()
            })
            val addLabelClickListener = View.OnClickListener {
                // Example: with 5 labels and mMaxLabelNum at 5, a toast is shown and no screen
                // opens.
                if (labels.size >= mMaxLabelNum) {
                    val tips = context.getString(R.string.growth_label_max_tips2, mMaxLabelNum)
                    ToastHelper.showToast(tips)
                    return@OnClickListener
                }
                // Both screens use request code 2, so their results arrive in the label branch of
                // onActivityResult; the punch-tag screen starts from an empty list.
                if (punchType == 3) {
                    AddPunchTagActivity.start(context as Activity, ArrayList(), 2)

                } else {
                    //添加标签
                    AddLabelActivity.start(context as Activity, labelType, 2)
                }
            }
            mView?.findViewById<View>(R.id.iv_label_arrow)?.setOnClickListener(addLabelClickListener)
            mView?.findViewById<View>(R.id.parent_add_label)?.setOnClickListener(addLabelClickListener)

            refreshMenus()

            mSyncFileCB.setOnCheckedChangeListener(checkedChangeListener)
            mNoticeGroupCB.setOnCheckedChangeListener(checkedChangeListener)
            mResultOpenCB.setOnCheckedChangeListener(checkedChangeListener)
            mAnonymityCB.setOnCheckedChangeListener(checkedChangeListener)
            mNeedParentJoinCB.setOnCheckedChangeListener(checkedChangeListener)
            mNeedParentSignatureCB.setOnCheckedChangeListener(checkedChangeListener)
            // Dispatches on the id of the clicked row, so the four rows need distinct ids for each
            // to reach its own branch.
            val clickListener = View.OnClickListener { v ->
                when (v?.id) {
                //提醒
                    mRemindMenu.id -> {
                        showRemindDialog()
                    }
                //延迟发送
                    mDelaySendTimeMenu.id -> {
                        // Reopens the picker with the repeat flag that was passed most recently.
                        updateRepeatPopup(openRepeatedly)
                    }
                    mSwitchPunchModeMenu.id -> {
                        // The result comes back to onActivityResult under request code 3.
                        SwitchPunchModeActivity.launch(mView!!.context, punchMode, 3)


                    }
                    mReplenishPunchMenu.id -> {
                        //补打卡
                        showReplenishDialog()
                    }
                }
            }
            mRemindMenu.setOnClickListener(clickListener)
            mDelaySendTimeMenu.setOnClickListener(clickListener)
            mSwitchPunchModeMenu.setOnClickListener(clickListener)
            mReplenishPunchMenu.setOnClickListener(clickListener)
        }

        /**
         * Builds a chip 20dp high with 8dp horizontal padding. The long-press that toggles the
         * delete popup is attached only if labelEditable is true at the time the chip is built.
         */
        private fun createLabelView(context: Context, name: String): View {
            val labelView = TextView(context)
            labelView.background = SkinResources.getInstance().getDrawable(R.drawable.label_bg)

            val textSize = 12f
            labelView.textSize = textSize
            labelView.setTextColor(SkinResources.getInstance().getColor(R.color.com_subtitle_color))
            val padding = DensityUtils.dpToPx(context, 8f)
            labelView.setPadding(padding, 0, padding, 0)
            labelView.gravity = Gravity.CENTER
            labelView.text = name
            labelView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 20f))
            if (labelEditable) {
                labelView.setOnLongClickListener { v ->
                    if (!popupHelper.isShowing) {
                        popupHelper.showAt(v)
                        // Recorded after the popup is shown; the popup's delete click reads it.
                        selectedLabel = name
                    } else {
                        popupHelper.dismiss()
                    }
                    true
                }
            }
            return labelView
        }

        /**
         * An empty value means no label is selected, and the delete click then only dismisses the
         * popup.
         */
        private var selectedLabel = ""

        /**
         * Does nothing before inflation. With clear set to false the labels are appended to the
         * chips already shown. Every chip added after the container's first child gets a 10dp left
         * margin, including when appending.
         */
        fun renderLabels(labels: List<String>, clear: Boolean) {
            if (mView == null) return

            if (clear) {
                mLabelContainer.removeAllViews()
            }

            for (label in labels) {
                val labelView = createLabelView(mLabelContainer.context, label)
                if (mLabelContainer.childCount > 0) {
                    (labelView.layoutParams as LinearLayout.LayoutParams).leftMargin = DensityUtils.dpToPx(labelView.context, 10f)
                }
                mLabelContainer.addView(labelView)
            }
        }

        /**
         * Only makes rows visible and never hides them, so switching types relies on hideAllMenus
         * hiding everything first. A punchType outside 1–6 leaves just the delay-send and sync
         * rows visible.
         */
        private fun refreshMenus() {
            if (showLabels) {
                mLabelsParentView.visibility = View.VISIBLE
                mLabelTitleView.text = title
                renderLabels(labels, true)

                mView?.findViewById<View>(R.id.parent_add_label)?.isClickable = labelEditable
                mView?.findViewById<View>(R.id.iv_label_arrow)?.visibility = if (!labelEditable) View.GONE else View.VISIBLE
                mView?.findViewById<View>(R.id.iv_label_arrow)?.isClickable = labelEditable
            } else {
                mDelaySendTimeMenu.visibility = View.VISIBLE
                mSyncFileMenu.visibility = View.VISIBLE

                mDelaySendDescView.text = mSendTime
                mSyncFileCB.isChecked = syncFile

                when (punchType) {

                    1 ->
                        //打卡 通知微信群
                        showCommonMenus()
                    6 ->
                        //作业 通知微信群 结果公开 家长加入
                        showHomeworkMenus()
                    2 ->
                        showPublicResultMenus()
                    4 ->
                        //调查问卷  是否匿名
                        showSurveyMenus()
                    5 -> {
                        //标签 结果公开 通用的标签
                        showLabelMenus()

                    }
                    3 -> {
                        //切换打卡
                        showSwitchPunchMenus()


                    }
                }
            }
        }

        /**
         * The rows for punchType 3: mode switch, open results, reminder, labels and make-up
         * punches, each filled from the current outer fields.
         */
        private fun showSwitchPunchMenus() {
            mSwitchPunchModeMenu.visibility = View.VISIBLE
            mResultOpenMenu.visibility = View.VISIBLE
            val tv = mResultOpenMenu.findViewById<TextView>(R.id.tv_result_open_hint)
            tv.text = MainApplication.getAppInstance().resources.getString(R.string.msg_result_public)
            mRemindMenu.visibility = View.VISIBLE
            mLabelsMenu.visibility = View.VISIBLE
            mReplenishPunchMenu.visibility = View.VISIBLE
            mOpenResultHint.visibility = View.VISIBLE
            updateOpenResultHint(this@SettingFunction.resultOpen)
            mResultOpenCB.isChecked = this@SettingFunction.resultOpen
            var remind = if (remindTime == null) MainApplication.getAppInstance().resources.getString(R.string.common_remind_not) else String.format("%02d:%02d", remindTime!!.hour, remindTime!!.minute)
            mRemindDescView.text = remind

            mView?.findViewById<View>(R.id.parent_add_label)?.isClickable = labelEditable
            mView?.findViewById<View>(R.id.iv_label_arrow)?.visibility = if (labelEditable) View.VISIBLE else View.GONE
            mView?.findViewById<View>(R.id.iv_label_arrow)?.isClickable = labelEditable
            mLabelTitleView.text = title
            renderLabels(labels, true)

            mReplenishPunchNumView.text = if (replenishDays > 0) String.format("%d" + mView!!.resources.getString(R.string.day), replenishDays) else mView!!.resources.getString(R.string.not_allow)
        }

        /**
         * Shows the cached punch flag. When reached from hideAllMenus the CheckBox listener is
         * already attached, so a change to the checked state reports it and writes the same value
         * back to the punch key.
         */
        private fun showCommonMenus() {
            mNoticeWechatGroupMenu.visibility = View.VISIBLE
            noticeGroup = DbCacheManager.get().punchNoticeGroup
            mNoticeGroupCB.isChecked = noticeGroup
        }

        /**
         * For test papers it reads the test-paper key and hides the sync row. For every other
         * homework type it shows the parent-join and open-result rows instead.
         */
        private fun showHomeworkMenus() {
            mNoticeWechatGroupMenu.visibility = View.VISIBLE
            noticeGroup = if (homeworkType == Homework.Type.TESTPAPER) {
                DbCacheManager.get().testPaperNoticeGroup
            } else {
                DbCacheManager.get().homeworkNoticeGroup
            }
            mNoticeGroupCB.isChecked = noticeGroup
            if (homeworkType == Homework.Type.TESTPAPER) {
                mSyncFileMenu.visibility = View.GONE
            } else {
                mNeedParentJoinMenu.visibility = View.VISIBLE
                mNeedParentJoinCB.isChecked = needParentJoin
                mNeedParentSignatureMenu.visibility = View.GONE
                mNeedParentSignatureCB.isChecked = needParentSignature
                mNeedParentSignatureCB.isChecked = false
                mResultOpenMenu.visibility = View.VISIBLE
                val tv = mResultOpenMenu.findViewById<TextView>(R.id.tv_result_open_hint)
                tv.text = MainApplication.getAppInstance().resources.getString(R.string.msg_result_public)
                // Open results are set back to false each time these rows are shown for homework
                // other than a test paper.
                this@SettingFunction.resultOpen = false
                mResultOpenCB.isChecked = this@SettingFunction.resultOpen
                mOpenResultHint.visibility = View.VISIBLE
                updateOpenResultHint(this@SettingFunction.resultOpen)
            }
        }

        /**
         * The rows for punchType 2, labelled with the chat_is_public text and showing the current
         * resultOpen value.
         */
        private fun showPublicResultMenus() {
            mResultOpenMenu.visibility = View.VISIBLE
            mOpenResultHint.visibility = View.VISIBLE
            val tv = mResultOpenMenu.findViewById<TextView>(R.id.tv_result_open_hint)
            tv.text = MainApplication.getAppInstance().resources.getString(R.string.chat_is_public)
            mResultOpenCB.isChecked = resultOpen
            updateOpenResultHint(resultOpen)
        }

        /**
         * For punchType 4 resultOpen is forced to false, and the open-result hint is not made
         * visible here.
         */
        private fun showSurveyMenus() {
            mResultOpenMenu.visibility = View.VISIBLE

            val tv = mResultOpenMenu.findViewById<TextView>(R.id.tv_result_open_hint)
            tv.text = MainApplication.getAppInstance().resources.getString(R.string.participant_visible)
            mSurveyAnonymityMenu.visibility = View.VISIBLE
            this@SettingFunction.resultOpen = false
            mResultOpenCB.isChecked = this@SettingFunction.resultOpen
            mAnonymityCB.isChecked = anonymous
        }

        /**
         * The rows for punchType 5: open results together with an editable label section.
         */
        private fun showLabelMenus() {
            mResultOpenMenu.visibility = View.VISIBLE
            val tv = mResultOpenMenu.findViewById<TextView>(R.id.tv_result_open_hint)
            tv.text = MainApplication.getAppInstance().resources.getString(R.string.msg_result_public)
            mLabelsMenu.visibility = View.VISIBLE
            mResultOpenCB.isChecked = resultOpen
            mView?.findViewById<View>(R.id.parent_add_label)?.isClickable = labelEditable
            mView?.findViewById<View>(R.id.iv_label_arrow)?.visibility = if (labelEditable) View.VISIBLE else View.GONE
            mView?.findViewById<View>(R.id.iv_label_arrow)?.isClickable = labelEditable

            mLabelTitleView.text = title
            renderLabels(labels, true)
            mOpenResultHint.visibility = View.VISIBLE
            updateOpenResultHint(resultOpen)
        }

        private fun updateOpenResultHint(open: Boolean) {
            mOpenResultHint.text = if (open) MainApplication.getAppInstance().getString(R.string.content_result_on) else MainApplication.getAppInstance().getString(R.string.content_result_off)
        }

        /**
         * Swaps the popup's content each time, using the timing picker for punchType 4 and the
         * general picker otherwise, then shows it at the bottom. The panel context must be an
         * Activity.
         */
        fun updateRepeatPopup(sendRepeated: Boolean) {
            this.openRepeatedly = sendRepeated
            if (punchType == 4) {
                sendSelectTimePopupWindow.contentView = selectorSurveyView
                selectorSurveyView.setIsOpenRepeatedly(sendRepeated)
            } else {
                sendSelectTimePopupWindow.contentView = selectorView
                selectorView.setIsOpenRepeatedly(sendRepeated)
            }
            sendSelectTimePopupWindow.showAtBottom(mView?.context as Activity)
        }

        /**
         * Hides every row and then calls refreshMenus, which shows the rows for the current
         * showLabels, punchType and homeworkType.
         */
        fun hideAllMenus() {
            if (mView == null) {
                return
            }
            mSyncFileMenu.visibility = View.GONE

            mNoticeWechatGroupMenu.visibility = View.GONE

            mResultOpenMenu.visibility = View.GONE

            mSurveyAnonymityMenu.visibility = View.GONE

            mDelaySendTimeMenu.visibility = View.GONE
            mRemindMenu.visibility = View.GONE

            mLabelsMenu.visibility = View.GONE
            mSwitchPunchModeMenu.visibility = View.GONE

            mReplenishPunchMenu.visibility = View.GONE

            mNeedParentJoinMenu.visibility = View.GONE
            mNeedParentSignatureMenu.visibility = View.GONE
            refreshMenus()

        }

        /**
         * Opens at the stored reminder time, or at 18:00 when none is set. A confirmed time is
         * stored through setRemindTime.
         */
        private fun showRemindDialog() {
            val selectDialog = TimerSelectorViewDialog(mView!!.context, R.style.generalDialogStyle)
            selectDialog.setTitle(MainApplication.getAppInstance().resources.getString(R.string.punch_remind_time))
            selectDialog.setCancelText(MainApplication.getAppInstance().getString(R.string.common_remind_not), R.string.no_reminder_time_20032_36)
            selectDialog.setSaveText(MainApplication.getAppInstance().getString(R.string.confirm), R.string.ok_20032_37)
            selectDialog.setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener {
                override fun onTimeConfirmed(time: WorkTime) {
                    setRemindTime(time)
                }

                override fun onTimeChanged(time: WorkTime) {
                    setRemindTime(null)

                }
            })
            selectDialog.showWithSelection(remindTime?.hour
                    ?: 18, remindTime?.minute
                    ?: 0)
        }

        /**
         * Asks the listener how many days may be made up; with no listener the count is 0.
         * Example: a count of 1 shows a toast and resets the days to 0. The picker opens only when
         * the panel's activity is a FragmentActivity.
         */
        private fun showReplenishDialog() {
            val maxCount = (listener?.getReplenishCount()) ?: 0
            if (maxCount <= 1) {
                ToastHelper.showToast(R.string.can_not_replenish_punch1)
                setReplenishDays(0)
                return
            }
            val activity = ContentUtils.getActivity(mView?.context)
            if (activity is FragmentActivity && activity.supportFragmentManager != null) {
                val dialog = SelectReplenishPunchDialog.newInstance(maxCount, object : SelectReplenishPunchDialog.OnCountSelectedListener {
                    override fun onCountSelected(count: Int) {
                        setReplenishDays(count)
                    }
                })
                val manager = activity.supportFragmentManager
                dialog.show(manager, SelectReplenishPunchDialog::class.java.name)
            }
        }

        private fun createSendSelectTimePopupWindow(panel: SettingViewProvider): BasePopupWindow {
            return ContentUtils.createBottomDialog(panel.mView!!.context as Activity)
        }

        /**
         * Cancel only closes the popup; save passes the picked time through pickSendTime.
         */
        private fun createSelectorView(panel: SettingViewProvider) = PublicTimerSelectorView(panel.mView!!.context).also {
            it.tvCancel.setOnClickListener { sendSelectTimePopupWindow.dismiss() }
            it.tvSave.setOnClickListener { _ -> pickSendTime(it.longTime, it.formattedTime, it.isRepeatedly) }
        }

        /**
         * The same wiring as createSelectorView, using this view's description text and repeat
         * checkbox.
         */
        private fun createSelectorSurveyView(panel: SettingViewProvider) = PublicTimerSelectorTimingView(panel.mView!!.context).also {
            it.tvCancel.setOnClickListener { sendSelectTimePopupWindow.dismiss() }
            it.tvSave.setOnClickListener { _ -> pickSendTime(it.longTime, it.sendTimeDescription, it.isRepeatedlyChecked) }
        }

        /**
         * The picker's save: a time before now is refused with a toast and the picker stays open, as the topic's end
         * time picker does; any other time becomes the send time and the picker closes.
         */
        private fun pickSendTime(time: Long, text: String, repeated: Boolean) {
            // longTime is compared with System.currentTimeMillis(), so it is treated as epoch
            // milliseconds.
            if (time < System.currentTimeMillis()) {
                ToastHelper.showToast(R.string.timing_error)
                return
            }
            sendSelectTimePopupWindow.dismiss()
            // setSendTime stores the text with the substring replaced and notifies the listener;
            // the row shows the text exactly as the picker returned it.
            setSendTime(text, repeated)
        }
    }

    /**
     * A base class with empty callbacks, so callers override only what they need. Because
     * getReplenishCount returns 0, showReplenishDialog always shows the toast and resets the days
     * unless this method is overridden.
     */
    open class EmptySettingListener : SettingListener {
        override fun onSendTimeChanged(sendTime: String, sendRepeated: Boolean) {

        }

        override fun onRemindTimeChanged(remindTime: WorkTime?) {
        }

        override fun onSyncFileChanged(syncFile: Boolean) {
        }

        override fun onNoticeGroupChanged(noticeWechatGroup: Boolean) {
        }

        override fun onNeedParentJoinChanged(needParentJoin: Boolean) {

        }

        override fun onNeedParentSignatureChanged(needParentSignature: Boolean) {

        }

        override fun onLabelsChanged(labels: List<String>) {
        }

        override fun onResultOpenChanged(resultOpen: Boolean) {
        }

        override fun onAnonymousChanged(anonymous: Boolean) {
        }

        override fun onReplenishDaysChanged(days: Int) {

        }

        override fun getReplenishCount(): Int {
            return 0
        }

        override fun onPunchModeChanged(mode: PunchCard.PunchMode) {

        }


    }

    /**
     * The callbacks fire either from the outer setters or from the panel's CheckBox listener, on
     * the thread that runs those views.
     */
    interface SettingListener {
        /**
         * 延迟发送
         * @param sendTime
         */
        fun onSendTimeChanged(sendTime: String, sendRepeated: Boolean = false)

        /**
         * 提醒时间
         */
        fun onRemindTimeChanged(remindTime: WorkTime?)

        fun onSyncFileChanged(syncFile: Boolean)

        fun onNoticeGroupChanged(noticeWechatGroup: Boolean)

        fun onNeedParentJoinChanged(needParentJoin: Boolean)

        fun onNeedParentSignatureChanged(needParentSignature: Boolean)

        /**
         * Receives SettingFunction's own list instance, which later additions and deletions will
         * change.
         */
        fun onLabelsChanged(labels: List<String>)

        fun onResultOpenChanged(resultOpen: Boolean)

        fun onAnonymousChanged(anonymous: Boolean)

        /**
         * Also fires when the days are reset to 0 because make-up punches are not allowed.
         */
        fun onReplenishDaysChanged(days: Int)

        /**
         * Fires from setPunchMode and from a switch-mode result, only when the mode differs from
         * the current one.
         */
        fun onPunchModeChanged(mode: PunchCard.PunchMode)

        /**
         * The largest number of make-up days that can be offered; a value of 1 or less prevents
         * the picker from opening.
         */
        fun getReplenishCount(): Int
    }
}
