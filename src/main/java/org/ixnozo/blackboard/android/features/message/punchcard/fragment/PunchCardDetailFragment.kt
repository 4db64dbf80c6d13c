/*
 * Shows one punch-card message as a list and lets its sender change the card's settings: whether
 * results are visible, a daily remind time, and ending the card early. The message comes in
 * serialized in the arguments, is read in onCreate, and is handed to MessageDetailAdapter once the
 * view exists. Setting rows call back into this fragment, which asks PunchSettingsViewModel to
 * send the change. Successful responses arrive through LiveData observers, which write the new
 * value onto the message's punchcard and broadcast it over RxBusUtils. The fragment also finishes
 * its activity when a message-change filter matches the shown message's id.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.WorkTime
import com.ixravel.logic.present.MessageFilter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchSettingsViewModel
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.DateUtils

class PunchCardDetailFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores the message under the "MESSAGE" key, which onCreate reads back, so both places
         * must use the same key.
         */
        fun newInstance(message: Message): PunchCardDetailFragment {
            val args = Bundle()
            args.putSerializable("MESSAGE", message)
            val fragment = PunchCardDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The card being shown; it is set in onCreate and read by the post helpers, the more-actions
     * dialog and the change filter.
     */
    private var message: Message? = null
    /**
     * Last visibility value chosen in toggleVisibility, and after a successful response the value
     * copied from the view model.
     */
    private var openState: Boolean = false

    private val messageAdapter = MessageDetailAdapter()
    private val noticeDelegate = NoticeDelegate()
    private val viewModel = PunchSettingsViewModel()
    /**
     * "HH:mm" string from the last confirmed pick, or empty once cleared; it starts empty, so the
     * picker first opens at 18:00.
     */
    private var remindTime: String = ""
    private val punchCardActions = PunchCardActions()
    /**
     * Only cancelled in onDestroyView in this class.
     */
    private val punchCardSubmitter = org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardSubmitter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast expects the argument that newInstance put in the bundle.
        message = arguments?.getSerializable("MESSAGE") as Message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_punch_card_detail, container, false)

    /**
     * Each step calls requireView, so they can only run here, once onCreateView has returned the
     * inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupRecyclerView()
        observeViewModel()
        setupListeners()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so responses that arrive after the view is destroyed are
        // not delivered to these observers.
        viewModel.toggleResult.observe(viewLifecycleOwner, Observer<BooleanResponse> {
            // Null or failed responses change nothing and show no toast.
            if (it?.isSuccessful == true) {
                // The stored state and the broadcast both take the value the view model sent with
                // the request.
                openState = viewModel.toggledOpen
                postOpenState()
                ToastUtils.show(R.string.common_update_success)
            }
        })
        viewModel.remindResult.observe(viewLifecycleOwner, Observer<BooleanResponse> {
            if (it?.isSuccessful == true) {
                // remindTime was set or cleared in the picker before the request went out, so this
                // posts that same pick.
                postRemindTime()
                ToastUtils.show(R.string.common_update_success)
            }
        })
        viewModel.deleteResult.observe(viewLifecycleOwner, Observer<BooleanResponse> {
            if (it?.isSuccessful == true) {
                // Only a successful delete marks the card as ended; the row text was already
                // changed when the user confirmed.
                postForwardEnd()
            }
        })
    }

    private fun postOpenState() {
        message?.punchcard?.let {
            // openState holds the value sent with the request this response answers.
            it.isOpen = openState
            // Posted under a plain string key with a Boolean payload, so subscribers must use the
            // same key and type.
            RxBusUtils.postEvent("PUNCH_SET_OPEN_STATE", it.isOpen)
        }
    }

    private fun postRemindTime() {
        message?.punchcard?.let {
            it.remindTime = remindTime
            RxBusUtils.postEvent("PUNCH_SET_REMIND_TIME", it.remindTime)
        }
    }

    private fun postForwardEnd() {
        message?.punchcard?.let {
            // Once this is true, canEnd in handleActionClick is false and further taps on the end
            // row are ignored.
            it.isForwardEnd = true
            RxBusUtils.postEvent("PUNCH_SET_END", it.isForwardEnd)
        }
    }

    private fun setupListeners() {
        // The back button finishes the whole host activity instead of popping a fragment.
        requireView().findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(v: View) {
                hostActivity?.finish()
            }
        })
        requireView().findViewById<TitleView>(R.id.titleView).setRightIconBtn(R.drawable.icon_20px_more, object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                // Opens the PunchCardActions list dialog for the current message; the message is
                // passed as it is, even if null.
                punchCardActions.showListDialog(hostActivity, childFragmentManager, message)
            }
        })

        messageAdapter.setAudioListener(object : org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio> {
            override fun onItemAction(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio) {
                // A normal tap plays the clip, and the alternate action opens it through the
                // delegate.
                noticeDelegate.playAudioForMessage(itemView, bean)
            }
            override fun onItemAlternate(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio) {
                noticeDelegate.openAudio(itemView, bean)
            }
        })

        messageAdapter.setImageListener(object : org.ixnozo.blackboard.android.callback.ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                // Image views are both created and filled by the delegate; a tap on an image opens
                // the pager at its position.
                return noticeDelegate.createImageView(context)
            }
            override fun bindImage(imageView: ImageView, image: Image, position: Int) {
                noticeDelegate.loadImage(imageView, image, position)
            }
            override fun bindImages(parent: ImageView, position: Int, list: List<Image>) {
                noticeDelegate.showImagePager(parent, position, list)
            }
        })

        // 视频附件点击
        messageAdapter.setVideoCallback(object : org.ixnozo.blackboard.android.callback.ItemClickListener<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo> {
            override fun onItemClick(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo) {
                // Video taps go to openAudioAttachment with the host activity.
                noticeDelegate.openAudioAttachment(hostActivity, bean)
            }
        })

        // 附件点击
        messageAdapter.setAttachmentCallback(object : org.ixnozo.blackboard.android.callback.ItemClickListener<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean> {
            override fun onItemClick(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean) {
                noticeDelegate.onAttachmentClick(hostActivity, bean)
            }
        })

        // 外链点击
        messageAdapter.setLinkCallback(object : org.ixnozo.blackboard.android.callback.ItemClickListener<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink> {
            override fun onItemClick(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink) {
                noticeDelegate.openMessageAttachment(hostActivity, bean)
            }
        })

        // 私聊点击
        messageAdapter.setPrivateChatCallback(object : org.ixnozo.blackboard.android.callback.ItemClickListener<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat> {
            override fun onItemClick(itemView: View, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat) {
                noticeDelegate.onRegistrationClick(hostActivity, bean)
            }
        })

        messageAdapter.setSettingListener(object : org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder<org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent> {
            override fun bindTextView(itemView: TextView, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent) {
                // Text setting rows call back here, and handleActionClick tells them apart by
                // their title.
                handleActionClick(itemView, bean)
            }
            override fun bindCheckBox(itemView: CheckBox, position: Int, bean: org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent) {
                // Checkbox setting rows call back here; toggleVisibility checks which row it is.
                toggleVisibility(bean)
            }
        })

        // 监听消息变更，命中当前消息时退出详情
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(o: MessageFilter) {
                val filter = o as MessageFilter
                handleFilter(filter)
            }

            private fun handleFilter(filter: MessageFilter) {
                // Skipped when detached or already finishing, so finish is not called again.
                if (activity != null && !activity!!.isFinishing) {
                    // With no message, the empty id is passed to containsId.
                    val msgId = message?.id ?: ""
                    val contains = org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader.containsId(filter, msgId)
                    if (contains) {
                        activity?.finish()
                    }
                }
            }
        }))
    }

    // 点击提醒或结束
    private fun handleActionClick(actionView: TextView, setting: MessageSettingContent) {
        // Rows are told apart by comparing the title with localized strings, so titles must match
        // those resources exactly.
        val msg = setting.message
        val label = setting.title
        if (label == resources.getString(R.string.message_detail_punch_card_remind_member)) {
            // Only the sender gets the picker; for anyone else the tap does nothing.
            if (msg.isFromMine) showRemindPicker(actionView, msg, setting)
        } else if (label == resources.getString(R.string.punch_end_right_now)) {
            // Example: with the card not yet ended, expiry at 10:00 and the time now 09:00, canEnd
            // is true; at 10:01, or after an end, the tap is ignored.
            val canEnd = !msg.punchcard.isForwardEnd && msg.messageExpireTime > System.currentTimeMillis()
            if (msg.isFromMine && canEnd) showEndConfirm(actionView, msg.punchcard.id, setting)
        }
    }

    // 切换可见性
    private fun toggleVisibility(setting: MessageSettingContent) {
        val msg = setting.message
        // Only the visibility row reacts, and only for the sender.
        if (setting.title == resources.getString(R.string.punch_result_visibility) && msg.isFromMine) {
            // The checkbox is flipped here first, then that new value is sent; the observer copies
            // the view model's value into openState once the response comes back.
            setting.selectOption.isSelected = !setting.selectOption.isSelected
            openState = setting.selectOption.isSelected
            viewModel.setPublished(msg.punchcard.id, openState)
        }
    }

    // 提醒时间选择
    private fun showRemindPicker(remindView: TextView, msg: Message, setting: MessageSettingContent) {
        val dialog = TimerSelectorViewDialog(hostActivity, R.style.generalDialogStyle)
        dialog.setTitle(getString(R.string.punch_remind_time))
        dialog.setCancelText(resources.getString(R.string.common_remind_not))
        dialog.setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener {
            override fun onTimeConfirmed(t: WorkTime) {
                // Example: hour 7 and minute 5 give "07:05".
                remindTime = String.format("%02d:%02d", t.hour, t.minute)
                viewModel.setRemindTime(msg.punchcard.id, remindTime)
                // The row model and its TextView update at once, before the server answers.
                setting.content = remindTime
                remindView.text = remindTime
            }
            override fun onTimeChanged(t: WorkTime) {
                // This callback is treated as choosing no reminder: the field is cleared, the row
                // shows the cancel text, and an empty time is sent.
                remindTime = ""
                setting.content = resources.getString(R.string.common_remind_not)
                remindView.text = resources.getString(R.string.common_remind_not)
                viewModel.setRemindTime(msg.punchcard.id, "")
            }
        })
        // Falls back to 18:00 when no time has been picked; parseHourMinute's result is read as
        // [hour, minute].
        val defaultTime = if (!remindTime.isBlank()) remindTime else "18:00"
        dialog.showWithSelection(DateUtils.parseHourMinute(defaultTime)[0], DateUtils.parseHourMinute(defaultTime)[1])
    }

    // 立即结束确认
    private fun showEndConfirm(endView: TextView, punchcardId: String, setting: MessageSettingContent) {
        // Confirm sends the delete and changes the row; cancel only closes the dialog.
        CommonDialogService.peekInstance().createDialog(hostContext)
            .setTitle(R.string.punch_end_right_now)
            .setMessage(R.string.punch_end_tips)
            .addButton(R.string.common_cancel, CancelDialogListener())
            .addButton(R.string.confirm2, object : DialogClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    // The delete request goes out first, while the row switches to the "over" text
                    // without waiting; postForwardEnd runs only on success.
                    viewModel.deleteCard(punchcardId)
                    setting.content = resources.getString(R.string.over)
                    // The changed row type and text reach the list through notifyDataSetChanged,
                    // which rebinds every row.
                    setting.type = "TYPE_TEXT"
                    endView.text = resources.getString(R.string.over)
                    messageAdapter.notifyDataSetChanged()
                    commonDialog.dismiss()
                }
            })
            .show(childFragmentManager, "ClosePunchDialog")
    }

    private fun setupRecyclerView() {
        // The adapter is given the child fragment manager before the message is loaded into it.
        messageAdapter.setFragmentManager(childFragmentManager)
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rv.setAdapter(messageAdapter)
        // With no message, the list stays empty.
        message?.let { messageAdapter.updateMessages(it) }
    }

    private fun setupTitle() {
        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(R.string.message_detail_punch_card_detail)
    }

    override fun onDestroyView() {
        // Releases the delegate, the action dialogs, the submitter and the shared audio player
        // before the base class tears down the view.
        noticeDelegate.release()
        punchCardActions.clear()
        punchCardSubmitter.cancel()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    /**
     * Used for the cancel button; it only dismisses the dialog.
     */
    private class CancelDialogListener : DialogClickListener {
        override fun onClick(commonDialog: CommonDialog) {
            commonDialog.dismiss()
        }
    }
}
