/*
 * Renders the operations card and wires its actions. The title is built from the card's grade and
 * the normalized subject. Option rows are rebuilt from optCard.content on each bind. The add-class
 * button opens class joining for users who are not teachers; teachers get a bottom dialog to
 * create or join a class. A long press goes to handleLongClick, and a plain click on the card does
 * nothing.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.facade.service.impl.BottomDialogService
import com.common.module.view.dialog.BottomDialogListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.activity.ClassJoinActivity1
import org.ixnozo.blackboard.android.features.classroom.activity.NewClassAddActivity
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardOperationOptionView
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 运营卡片
 */
@ItemProviderTag(viewType = 407, layout = R.layout.item_msg_card_operation)
open class MessageOperationCard : MessageCardAdapter() {

  /**
   * 渲染
   */
  override fun convert(helper: BaseViewHolder?, message: Message?,
                       layoutPosition: Int) {
    // Nothing is bound when the message or its optCard is null, so the row keeps whatever the
    // holder showed before.
    if (message == null) return
    val optCard = message.optCard ?: return
    // 初始化标题
    helper?.getView<TextView>(R.id.tv_title)?.text = mContext.getString(R.string.operation_card_title, optCard.grade,
        MessageFacade.getInstance().normalizeSubject(optCard.subject))

    // Cleared on every bind, so a recycled row keeps no options from an earlier card.
    val optionsLayout = helper?.getView<LinearLayout>(R.id.layout_option)
    optionsLayout?.removeAllViews()
    // 如果有数据，则初始化选项
    if (optCard.content != null && optCard.content.isNotEmpty()) {
      // Each option view gets its index j, so AccessibilityHelper.getOperationDetail can give a
      // different detail per position, for example 0 for the first link.
      val numOption = optCard.content.size
      for (j in 0 until numOption) {
        val optionView = MsgCardOperationOptionView(mContext)
        val operationLink = optCard.content[j]
        optionView.setData(operationLink.title, operationLink.url, operationLink.icon, optCard, AccessibilityHelper.getOperationDetail(j))
        optionsLayout?.addView(optionView)
      }
    }

    // The click listener is replaced on every bind, so a recycled row acts on the current card.
    helper?.getView<TextView>(R.id.tv_add_class)?.setOnClickListener { v ->
      EventDispatcher.onViewClick(v)
      // The cast needs the resolved activity to be a FragmentActivity, because the dialog is shown
      // through its supportFragmentManager.
      val context = ContentUtils.getActivity(mContext) as FragmentActivity
      val myself = Myself.get()
      // Myself.get() is asserted non-null, so a click with no current user throws.
      if (!myself!!.isTeacher) {
        // Request code 1000 is also used by the join entry in the teacher dialog, so both paths
        // return the same result code to the activity.
        ClassJoinActivity1.startForResult(context, 1000)

      } else {
        val service = BottomDialogService.peekInstance()
        val dialogFactory = service.createDialog(mContext)

        // Items are chained in this order: create, then join, then cancel. Each listener dismisses
        // the dialog around its navigation.
        val dialogBuilder = dialogFactory.addItem(R.string.creat_classroom, BottomDialogListener { dialog ->
          dialog.dismiss()
          NewClassAddActivity.start(mContext)
        }, R.string.operation_create_class_20041_55, null)
            .addItem(R.string.add_classroom, BottomDialogListener { dialog ->
              ClassJoinActivity1.startForResult(context, 1000)
              dialog.dismiss()
            }, R.string.operation_join_class_20041_56, null)

        // 取消按钮
        val bottomDialog = dialogBuilder.addItem(R.string.dialog_cancel, BottomDialogListener { dialog -> dialog.dismiss() })
            .setCancelable(true)
        // The dialog is shown under the tag "AddClassDialog" in the activity's fragment manager.
        bottomDialog.show(context.supportFragmentManager, "AddClassDialog")
      }
    }

    // The listener returns handleLongClick's result, which tells Android whether the long press
    // was consumed.
    helper?.getView<View>(R.id.layout_item)?.setOnLongClickListener(View.OnLongClickListener { handleLongClick(message) })

  }

  /**
   * 点击事件 -
   * 卡片本身不响应事件。
   */
  override fun onMessageClick(message: Message) {
  }
}
