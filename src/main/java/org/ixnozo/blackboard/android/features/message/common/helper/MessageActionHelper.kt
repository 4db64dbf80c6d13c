/*
 * Builds the long-press menu for a message and carries out the entry the user picks.
 * getMenuActions returns localized label strings, and performMenuAction matches the chosen text
 * against the same string resources to dispatch pinning, do-not-disturb, copy, forward, favorite
 * and withdraw or delete. Network actions go through MessageFacade or TopicMessageManager, and
 * each subscription is stored in the shared PresenterHolder so that cancelRequests can release
 * them together. Result callbacks update the Message in place, show toasts, post a bus event or
 * log StatService events. Menu contents and favorite toggling both depend on getCollectionFlags,
 * which reads the user's role and the top activity at the moment of each call.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.baidu.mobstat.StatService
import com.common.module.a.PresenterHolder
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.coremedia.core.Starter
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.http.FavoriteDataResponse
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.Topic
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.user.activity.FavoritesActivity
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Apart from requestManager it keeps no state, so every call reads the message, the current user
 * and the activity stack afresh.
 */
class MessageActionHelper {

    /**
     * Collects every subscription started by the action methods so that cancelRequests can release
     * them all in one call.
     */
    private val requestManager: PresenterHolder = PresenterHolder()

    /**
     * 消息相应的操作项
     */
    fun getMenuActions(message: Message): List<String> {
        // Entries are added in a fixed order: pin, do-not-disturb, copy, forward, favorite, then
        // delete or withdraw; performMenuAction matches only the label text, never the position.
        val action = ArrayList<String>()
        val application = MainApplication.getAppInstance()
        val res = application.resources
        // Both oral-calculation categories, like AI-speech homework, are kept out of the pin, copy
        // and forward entries below.
        val isCalculation = message.category == Message.Category.ORAL_CALCULATION_MESSAGE || message.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE
        if (!isCalculation && message.category != Message.Category.HOMEWORK_AISPEECH_MESSAGE) {
            val myself = Myself.get()
            // Only the sender gets a pin entry, and its label follows message.isTop, so a pinned
            // message offers the cancel label.
            if (myself.userId == message.senderId) {
                val topTitle = res.getString(
                        if (message.isTop)
                            R.string.cancel_topping_desc
                        else
                            R.string.topping_desc)
                action.add(topTitle)
            }
        }
        val topic = message.topic
        // Only topic messages that carry a Topic get this entry, and the label reflects the
        // topic's current isDoNotDisturb value.
        if (message.category == Message.Category.TOPIC_MESSAGE && topic != null) {
            val doNotDisturbTitle = res.getString(
                    if (topic.isDoNotDisturb)
                        R.string.cancel_dont_disturb
                    else
                        R.string.dont_disturb)
            action.add(doNotDisturbTitle)
        }

        val messageCategory = message.category
        // isNotice marks the non-homework categories that may be copied; score notices, applets,
        // live, option-card messages and the calculation and AI-speech group are left out.
        val isNotice = (messageCategory !== Message.Category.SCORE_NOTICE
                && messageCategory !== Message.Category.APPLETS_MESSAGE
                && messageCategory !== Message.Category.LIVE_MESSAGE
                && messageCategory !== Message.Category.OPT_CARD_MESSAGE
                && !isCalculation && messageCategory !== Message.Category.HOMEWORK_AISPEECH_MESSAGE)
        // Homework is judged on its own: copy is offered unless the homework is a test paper, and
        // a null homeworkView still gets copy because the safe call yields null, which is not
        // TESTPAPER.
        if (messageCategory === Message.Category.HOMEWORK_MESSAGE) {
            val homeworkView = message.homeworkView
            if (homeworkView?.homeworkType !== Homework.Type.TESTPAPER) {
                action.add(res.getString(R.string.msg_copy))
            }
        } else if (isNotice) {
            action.add(res.getString(R.string.msg_copy))
        }

        val category = message.category
        val isQuestionnaire = category === Message.Category.QUESTIONNAIRE
        val isSchoolMessage = category === Message.Category.SCHOOL_NOTICE
        val isAaplesMessage = category === Message.Category.APPLETS_MESSAGE
        val isOptCardMessage = category === Message.Category.OPT_CARD_MESSAGE
        // Forward needs flags of 0 or 2. A teacher's ordinary message gives 0 outside the
        // favorites page and 2 on it, so both keep forward; a non-teacher, or any post or weekly
        // news, gives 1 or 3 and loses it.
        val collectFlags = getCollectionFlags(message)
        if (collectFlags != 1 && collectFlags != 3
                && !isQuestionnaire && !isSchoolMessage && !isAaplesMessage && !isOptCardMessage) {
            // This flag decides only whether the forward entry is added; surveys, registration and
            // score notices, live messages and the calculation and AI-speech group are excluded.
            var isCollection = (category !== Message.Category.SURVEY_MESSAGE
                    && category !== Message.Category.REGISTRATION_NOTICE
                    && category !== Message.Category.SCORE_NOTICE
                    && category !== Message.Category.LIVE_MESSAGE
                    && !isCalculation && category !== Message.Category.HOMEWORK_AISPEECH_MESSAGE)
            if (category === Message.Category.HOMEWORK_MESSAGE) {
                val homeworkView = message.homeworkView
                // As in the copy check above, a safe call is used, so a missing homeworkView keeps
                // the forward entry.
                if (homeworkView?.homeworkType === Homework.Type.TESTPAPER) {
                    isCollection = false
                }
            }
            if (isCollection) {
                action.add(res.getString(R.string.msg_forward_send))
            }
        }
        // Every category except school and registration notices gets a favorite entry. With flags
        // 2 or 3 it reads as clear, otherwise as add, which matches the branch toggleFavorite will
        // take.
        if (!isSchoolMessage && category !== Message.Category.REGISTRATION_NOTICE) {
            val canCancel = collectFlags == 2 || collectFlags == 3
            val collectionTitle = res.getString(
                    if (canCancel)
                        R.string.clear_collection
                    else
                        R.string.add_collection)
            action.add(collectionTitle)
        }
        // Flags values 2 and 3 fail this check, so a delete or withdraw entry is never offered on
        // the favorites page; a non-teacher (value 1) gets the delete entry for their own feed.
        // Oral-calculation and AI-speech homework messages also require the current user to be the
        // sender.
        if (collectFlags != 3
                && collectFlags != 3
                && collectFlags != 2
                && (!isCalculation || isSenderSelf(message))
                && (category !== Message.Category.HOMEWORK_AISPEECH_MESSAGE || isSenderSelf(message))) {
            // Homework messages get a delete entry only when the current user sent them; other
            // categories get whatever non-blank label getDeleteLabel returns.
            if (category === Message.Category.HOMEWORK_MESSAGE) {
                if (isSenderSelf(message)) {
                    val deleteLabel = getDeleteLabel(message)
                    if (!deleteLabel.isBlank()) {
                        action.add(deleteLabel)
                    }
                }
            } else {
                val deleteLabel = getDeleteLabel(message)
                if (!deleteLabel.isBlank()) {
                    action.add(deleteLabel)
                }
            }
        }
        return action
    }

    /**
     * 执行消息相应的操作
     */
    fun performMenuAction(activity: FragmentActivity, message: Message, actionText: String) {
        // Passes an empty classroomId, which only the forward action uses, handing it on to
        // ReleaseMessageDialog.
        performMenuAction(activity, message, actionText, "")
    }

    /**
     * 执行消息相应的操作
     */
    fun performMenuAction(activity: FragmentActivity, message: Message, actionText: String, classroomId: String) {
        val application = MainApplication.getAppInstance()
        val res = application.resources
        // Each branch compares actionText with a resource string, so the text must be exactly a
        // label from getMenuActions in the same locale; text that matches nothing does nothing.
        if (actionText == res.getString(R.string.topping_desc)) {
            pinMessage(message)
        } else if (actionText == res.getString(R.string.cancel_topping_desc)) {
            unpinMessage(message)
        } else if (actionText == res.getString(R.string.dont_disturb)) {
            // Both do-not-disturb labels call setTopicDoNotDisturb, which inverts the topic's
            // current setting rather than applying the value the label names.
            val topic = message.topic
            if (topic != null) {
                val messageId = message.id
                setTopicDoNotDisturb(messageId, topic)
            }
        } else if (actionText == res.getString(R.string.cancel_dont_disturb)) {
            val topic = message.topic
            if (topic != null) {
                val messageId = message.id
                setTopicDoNotDisturb(messageId, topic)
            }
        } else if (actionText == res.getString(R.string.msg_copy)) {
            copyMessage(message)
        } else if (actionText == res.getString(R.string.msg_forward_send)) {
            forwardMessage(activity, message, classroomId)
        } else if (actionText == res.getString(R.string.add_collection)) {
            // Both collection labels call toggleFavorite, which reads the flags again at this
            // moment to choose between add and cancel.
            toggleFavorite(message)
        } else if (actionText == res.getString(R.string.clear_collection)) {
            toggleFavorite(message)
        } else if (actionText == res.getString(R.string.confirm_dimiss)) {
            // All four delete and withdraw labels open the same confirmation dialog, and
            // showWithdrawDialog picks the wording from the category and the sender.
            showWithdrawDialog(activity, message)
        } else if (actionText == res.getString(R.string.yes_quit)) {
            showWithdrawDialog(activity, message)
        } else if (actionText == res.getString(R.string.msg_delete)) {
            showWithdrawDialog(activity, message)
        } else if (actionText == res.getString(R.string.delete)) {
            showWithdrawDialog(activity, message)
        }
    }

    private fun isSenderSelf(message: Message?): Boolean {
        // Checks both senderId and sender.id, and returns true when either matches the current
        // user's id.
        return message?.senderId == Myself.get().userId || message?.sender?.id == Myself.get().userId
    }

    private fun getDeleteLabel(message: Message): String {
        val application = MainApplication.getAppInstance()
        val res = application.resources
        val ctg = message.category
        // Topic messages get the dismiss or quit labels and other categories the delete labels,
        // chosen by sender; each must stay in step with the matching branch in performMenuAction.
        var title: String = when (ctg) {
            Message.Category.TOPIC_MESSAGE -> {
                if (isSenderSelf(message)) {
                    res.getString(R.string.confirm_dimiss)
                } else {
                    res.getString(R.string.yes_quit)
                }
            }
            else -> {
                if (isSenderSelf(message)) {
                    res.getString(R.string.msg_delete)
                } else {
                    res.getString(R.string.delete)
                }
            }
        }

        return title
    }

    private fun pinMessage(message: Message) {
        // Sends nothing if the message is already pinned. PinCallback sets isTop only after a
        // successful response, so the menu label changes once the server confirms.
        if (!message.isTop) {
            val observable = MessageFacade.getInstance().setMessageTop(message.id)
            requestManager.addPresenters(observable.subscribe(PinCallback(message)))
        }
    }

    private fun unpinMessage(message: Message) {
        // Mirrors pinMessage: no request is sent unless the message is currently pinned.
        if (message.isTop) {
            val observable = MessageFacade.getInstance().cancelMessageTop(message.id)
            requestManager.addPresenters(observable.subscribe(UnpinCallback(message)))
        }
    }

    private fun setTopicDoNotDisturb(messageId: String, topic: Topic) {
        // The request carries the topic id and message id, and isDoNotDisturb is set to the
        // opposite of the topic's present state. DoNotDisturbCallback later reads this same
        // request to choose its toast.
        val request = UpdateTopicSettingsRequest(topic.id, messageId)
        request.isDoNotDisturb = !topic.isDoNotDisturb
        val observable = TopicMessageManager.getInstance().updateTopicSettings(request)
        requestManager.addPresenters(observable.subscribe(DoNotDisturbCallback(request)))
    }

    private fun copyMessage(message: Message) {
        val content = message.messageContent
        val title = message.messageTitle
        // Copying is refused only when both title and content are empty; otherwise both are passed
        // to StringHelper.joinNonEmpty, title first, and the result goes to the clipboard.
        if (StringUtils.isEmpty(content) && StringUtils.isEmpty(title)) {
            ToastHelper.ToastUtils.show(R.string.message_copy_none)
        } else {
            ClipboardUtils.copyToClipboard(MainApplication.getAppInstance(), StringHelper.joinNonEmpty(title, content))
            ToastHelper.ToastUtils.show(R.string.message_copy_successful)
        }
    }

    private fun forwardMessage(activity: Activity, message: Message, classroomId: String) {
        // The forward event is logged before the send dialog is launched.
        StatService.onEvent(MainApplication.getAppInstance(), "menu_message_forward", MainApplication.getAppInstance().getString(R.string.menu_message_forward))
        val category = message.category
        // The category picks a type code for ReleaseMessageDialog: topic 2, the three punch-card
        // categories 3, SURVEY 4, ACTIVITY 5, homework 6, any other 1. For example, a
        // SELECT_PUNCHCARD message is sent with type 3.
        var type = 1
        when (category) {
            Message.Category.TOPIC_MESSAGE -> type = 2
            Message.Category.PUNCHCARD, Message.Category.BLANK_PUNCHCARD, Message.Category.SELECT_PUNCHCARD -> type = 3
            Message.Category.SURVEY -> type = 4
            Message.Category.ACTIVITY -> type = 5
            Message.Category.HOMEWORK_MESSAGE -> type = 6
            else -> type = 1
        }
        // Both values default to COMMON and are replaced only when the type matches and the nested
        // punch card or homework object is present.
        var punchMode = PunchCard.PunchMode.COMMON
        var homeworkType = Homework.Type.COMMON
        if (type == 3 && message.punchcard != null) {
            val punchCard = message.punchcard
            punchMode = punchCard.punchType
        }
        if (type == 6 && message.homeworkView != null) {
            val homework = message.homeworkView
            homeworkType = homework.homeworkType
        }
        ReleaseMessageDialog.launchSend(activity, type, 2,
                classroomId, message, null, punchMode, homeworkType, 0)
    }

    // 第0位：非老师，或帖子、周报消息；第1位：当前处于收藏页
    private fun getCollectionFlags(message: Message): Int {
        // Worked values: a teacher viewing an ordinary notice on the favorites page gets 0, then 0
        // or 2 gives 2; a non-teacher there gets 1 or 2, which is 3.
        val category = message.category
        val isVisitorToCollect = Myself.get().role === User.Role.TEACHER && category !== Message.Category.POST_MESSAGE && category !== Message.Category.NEWS_WEEKLY
        var flags = if (isVisitorToCollect) 0 else 1
        // This is read from ActivityStack at call time, so building the menu and later running the
        // action can see different values if the top screen has changed in between.
        val ca = ActivityStack.getInstance().isCurrentActivity(FavoritesActivity::class.java)

        flags = flags or if (ca) {
            2
        } else {
            0
        }
        return flags
    }


    private fun toggleFavorite(message: Message) {
        // Flags 2 or 3, meaning the favorites page is on top, cancel the favorite; 0 or 1 add it.
        // This matches the label chosen in getMenuActions.
        val flags = getCollectionFlags(message)

        if (flags == 2 || flags == 2 || flags == 3) {
            cancelFavorite(message)
        } else {
            addFavorite(message)
        }
    }

    private fun cancelFavorite(message: Message) {
        StatService.onEvent(Starter.context, "btn_me_favorite_cancel", Starter.context.getString(R.string.btn_me_favorite_cancel))
        // The collection type defaults to MESSAGE and is replaced by the value mapped from
        // notice.extras.messageType when the notice and its extras are present.
        var type = FavoriteDataResponse.CollectionType.MESSAGE
        val notice = message.notice
        if (notice != null && notice.extras != null) {
            val extras = notice.extras
            type = FavoriteDataResponse.CollectionType.getTypeByValue(extras.messageType)
        }
        val observable = MessageFacade.getInstance().cancelFavouriteMessage(message.id, type)
        // On success, FavoriteCancelCallback posts DELETE_FAVORITE_MESSAGE with the message id to
        // RxBus subscribers.
        requestManager.addPresenters(observable.subscribe(FavoriteCancelCallback(message)))
    }

    private fun addFavorite(message: Message) {
        // DEFAULT-category messages are refused with a toast; a message with a null id is skipped
        // without any feedback.
        if (message.category !== Message.Category.DEFAULT) {
            if (message.id != null) {
                StatService.onEvent(Starter.context, "menu_message_favorite", Starter.context.getString(R.string.menu_message_favorite))
                val observable = MessageFacade.getInstance().favouriteMessage(message.id)
                requestManager.addPresenters(observable.subscribe(CollectionCallback()))
            }
        } else {
            ToastHelper.ToastUtils.show(R.string.order_message_not_collection)
        }
    }

    private fun showWithdrawDialog(activity: FragmentActivity, message: Message) {
        // Title starts as the withdraw prompt and the dialog starts cancelable. The sender
        // branches for topic, live and general messages turn cancelable off. Each branch that
        // reaches the dialog assigns msg and positiveBtn exactly once; branches that return show
        // nothing.
        var canceledOnTouchOutside = true
        var negativeBtn: Int
        val positiveBtn: Int
        val msg: Int
        var title = R.string.withdraw_title_prompt
        val ctg = message.category
        // A topic message whose topic is null or has a blank id returns with no dialog. The sender
        // is asked to dismiss the topic and anyone else to quit it.
        if (ctg === Message.Category.TOPIC_MESSAGE) {
            val topic = message.topic
            if (topic != null && StringHelper.isNotBlank(topic.id)) {
                if (isSenderSelf(message)) {
                    title = R.string.msg_dle_slip_withdraw_title
                    msg = R.string.slip_message_withdraw
                    positiveBtn = R.string.confirm2
                    canceledOnTouchOutside = false
                    negativeBtn = R.string.cancel
                } else {
                    title = R.string.msg_dle_slip_title
                    msg = R.string.slip_message
                    positiveBtn = R.string.yes_quit
                    negativeBtn = R.string.not_quit
                }
            } else {
                return
            }
        } else if (message.isPunchCard) {
            // Punch cards need both a punchcard object and a non-blank message id, or no dialog is
            // shown.
            if (message.punchcard != null && !StringHelper.isBlank(message.id)) {
                if (isSenderSelf(message)) {
                    title = R.string.tips_title
                    msg = R.string.withdraw_punch_prompt
                    positiveBtn = R.string.dialog_confirm
                    negativeBtn = R.string.dialog_cancel
                } else {
                    msg = R.string.cannot_be_restored_after_deletion
                    positiveBtn = R.string.confirm2
                    title = R.string.delete_message_confirm_title
                    negativeBtn = R.string.dialog_cancel
                }
            } else {
                return
            }
        } else if (message.category === Message.Category.LIVE_MESSAGE) {
            if (isSenderSelf(message)) {
                msg = R.string.withdraw_msg_prompt
                positiveBtn = R.string.confirm2
                canceledOnTouchOutside = false
                negativeBtn = R.string.dialog_cancel
            } else {
                // A non-sender may delete a live message only when its status is 2; any other
                // status shows the toast and returns without a dialog.
                val status = message.live.status
                if (status == 2) {
                    msg = R.string.cannot_be_restored_after_deletion
                    positiveBtn = R.string.confirm2
                    title = R.string.delete_message_confirm_title
                    negativeBtn = R.string.dialog_cancel
                } else {
                    //直播未结束，不能被删除
                    ToastHelper.ToastUtils.show(R.string.live_not_end_delete_alert)
                    return
                }
            }
        } else if (isSenderSelf(message)) {
            msg = R.string.withdraw_msg_prompt
            positiveBtn = R.string.confirm2
            canceledOnTouchOutside = false
            negativeBtn = R.string.dialog_cancel
        } else {
            msg = R.string.cannot_be_restored_after_deletion
            positiveBtn = R.string.confirm2
            title = R.string.delete_message_confirm_title
            negativeBtn = R.string.dialog_cancel
        }
        // The negative button only logs and dismisses. The positive button logs, starts
        // recallOrDeleteMessage, then dismisses, so the request goes out before the dialog closes.
        CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(canceledOnTouchOutside)
                .addButton(negativeBtn, WithdrawDialogCloseListener(activity))
                .addButton(positiveBtn, DialogClickListener {
                    StatService.onEvent(MainApplication.getAppInstance(), "withdraw_msg_success", activity.getString(R.string.withdraw_msg_success))
                    recallOrDeleteMessage(message)
                    it.dismiss()
                })
                .show(activity.supportFragmentManager, "custom_tips_dialog")
    }

    /**
     * The close button's listener logs withdraw_msg_close before dismissing the dialog.
     */
    private class WithdrawDialogCloseListener(private val activity: FragmentActivity) : DialogClickListener {

        override fun onClick(dialog: CommonDialog) {
            StatService.onEvent(MainApplication.getAppInstance(), "withdraw_msg_close", activity.getString(R.string.withdraw_msg_close))
            dialog.dismiss()
        }
    }

    private fun recallOrDeleteMessage(message: Message) {
        // The remove request is sent only when the category defines originCategory; otherwise
        // confirming the dialog does nothing further.
        if (message.category.originCategory != null) {
            val observable = MessageFacade.getInstance().removeMessage(message.id, message.category.originCategory!!)
            requestManager.addPresenters(observable.subscribe(WithdrawCallback(message)))
        }
    }

    /**
     * Releases every subscription that the action methods added to requestManager.
     */
    fun cancelRequests() {
        requestManager.release()
    }

    /**
     * Updates the same Message instance the menu reads, so the next getMenuActions call offers
     * cancel-pin; a null or failed response changes nothing and shows nothing.
     */
    private class PinCallback(private val message: Message) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                message.isTop = true
                ToastHelper.ToastUtils.show(R.string.top_message_top_desc)
            }
        }
    }

    /**
     * Clears isTop on success so the next menu offers pinning again; failure is silent.
     */
    private class UnpinCallback(private val message: Message) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                message.isTop = false
                ToastHelper.ToastUtils.show(R.string.top_message_top_cancel_desc)
            }
        }
    }

    /**
     * The toast follows the value that was sent, e.g. isDoNotDisturb true shows open_disturb; an
     * unsuccessful response shows nothing.
     */
    private class DoNotDisturbCallback(private val request: UpdateTopicSettingsRequest) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.ToastUtils.show(if (request.isDoNotDisturb)
                    R.string.open_disturb
                else
                    R.string.close_disturb)
            }
        }
    }

    /**
     * Shows a toast for both success and failure, unlike the pin callbacks, which stay silent on
     * failure.
     */
    private class CollectionCallback : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.ToastUtils.show(R.string.collection_message_success)
            } else {
                ToastHelper.ToastUtils.show(R.string.collection_message_error)
            }
        }
    }

    /**
     * Success only posts the bus event, with no toast; failure shows failed_to_cancel.
     */
    private class FavoriteCancelCallback(private val message: Message) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse) {
            if (value.isSuccessful) {
                RxBusUtils.postEvent("DELETE_FAVORITE_MESSAGE", message.id)
            } else {
                ToastHelper.ToastUtils.show(R.string.failed_to_cancel)
            }
        }
    }

    /**
     * On success, the sender's own recall logs msg_recall_success; another user's topic message
     * logs a delete event only, and other categories also show a toast. A null sender logs
     * nothing. On failure, the toast names a withdraw failure for the sender and a delete failure
     * otherwise, including when sender is null.
     */
    private class WithdrawCallback(private val message: Message) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse) {
            if (value.isSuccessful) {
                val sender = message.sender
                if (sender != null) {
                    if (sender.id == Myself.get().userId) {
                        StatService.onEvent(Starter.context, "msg_recall_success", Starter.context.resources.getString(R.string.msg_recall_success))
                    } else {
                        if (Message.Category.TOPIC_MESSAGE == message.category) {
                            StatService.onEvent(Starter.context, "msg_delete_success", Starter.context.resources.getString(R.string.msg_delete_success))
                        } else {
                            ToastHelper.ToastUtils.show(R.string.message_delete_successful)
                            StatService.onEvent(Starter.context, "msg_delete_success", Starter.context.resources.getString(R.string.msg_delete_success))
                        }
                    }
                }
            } else {
                val sender = message.sender
                if (sender != null && sender.id == Myself.get().userId) {
                    ToastHelper.ToastUtils.show(R.string.message_withdraw_failure)
                } else {
                    ToastHelper.ToastUtils.show(R.string.message_delete_failure)
                }
            }
        }
    }

}
