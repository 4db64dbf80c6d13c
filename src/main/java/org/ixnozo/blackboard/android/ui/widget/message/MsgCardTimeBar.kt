/*
 * Shows a message's class name, sender and time in one row and keeps their combined width within a
 * limit. setContent fills the three texts from the message's precomputed UI fields, or builds
 * those fields on the spot if they are missing. It then calls adjustLayoutWidths. That routine
 * posts its work, measures each text at natural size and gives fixed widths to the class name or
 * the sender so that the row fits availableWidth. The time view keeps its own width in every
 * branch.
 */
package org.ixnozo.blackboard.android.ui.widget.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.common.module.region.DensityUtils
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.utils.ScreenUtils
import skin.support.widget.SkinCompatLinearLayout

class MsgCardTimeBar constructor(
    context: Context?,
    set: AttributeSet? = null
) :
    SkinCompatLinearLayout(context, set) {

    //班级/日期/发布者 一共三个文本控件, 这是其中一个可占用的固定宽度
    private val fixedWidth = DensityUtils.dpToPx(context, 64f)

    /**
     * Widest the row may be: screen width less 64dp, computed once when the view is constructed.
     */
    private val maxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 64f)

    //当前可被文本使用的大小
    private var availableWidth = maxWidth

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_msg_card_time_bar, this)
    }

    fun setContent(message: Message) {
        val doNotDisturbWidth =
            if (message.category == Message.Category.TOPIC_MESSAGE && message.topic?.isDoNotDisturb == true) {
                DensityUtils.dpToPx(context, 20f)
            } else {
                0
            }
        // Recomputed on each call from maxWidth, so rebinding a message without the do-not-disturb
        // marker gets the 20dp back.
        availableWidth = maxWidth - doNotDisturbWidth

        val messageUiField = message.messageUIFiled
        // Fallback when the UI fields were not prepared: they are built here so the row still
        // shows text.
        if (messageUiField == null || messageUiField.uiTime == null) {
            Logger2.logInfo("MsgCardTimeBar#setTime, should not run to this")
            val localMessageUiField = MessageUiFieldHelper.buildUiField(message)
            findViewById<TextView>(R.id.tv_class_name).text = localMessageUiField.uiClassName
            findViewById<TextView>(R.id.tv_sender_name).text = localMessageUiField.uiSenderName
            findViewById<TextView>(R.id.tv_time).text = localMessageUiField.uiTime
        } else {
            findViewById<TextView>(R.id.tv_class_name).text = messageUiField.uiClassName
            findViewById<TextView>(R.id.tv_sender_name).text = messageUiField.uiSenderName
            findViewById<TextView>(R.id.tv_time).text = messageUiField.uiTime
        }

        adjustLayoutWidths(
            findViewById(R.id.tv_class_name),
            findViewById(R.id.tv_sender_name),
            findViewById(R.id.tv_time)
        )
    }

    /**
     * 根据文本宽度调整控件宽度
     * 三个控件占用宽度总和不能大于 availableWidth
     *
     * @param _classNameTv 班级名称
     * @param _senderTv 发布人名称
     * @param _timeTv 发布时间
     */
    private fun adjustLayoutWidths(_classNameTv: TextView?, _senderTv: TextView?, _timeTv: TextView?) {
        val classNameTv = _classNameTv ?: return
        val senderTv = _senderTv ?: return
        val timeTv = _timeTv ?: return

        // With no usable width the adjustment is skipped and the previous layout params stay in
        // place.
        if (availableWidth <= 0) return

        // Runs later on the UI thread. measure(0, 0) uses UNSPECIFIED in both directions, so each
        // measuredWidth is the text's natural width.
        classNameTv.post {
            classNameTv.measure(0, 0)
            senderTv.measure(0, 0)
            timeTv.measure(0, 0)
            val classNamelayoutParams = classNameTv.layoutParams as LayoutParams
            val senderNameLayoutParams = senderTv.layoutParams as LayoutParams

            // Everything fits, so both flexible views wrap their content.
            if (availableWidth >= classNameTv.measuredWidth + senderTv.measuredWidth + timeTv.measuredWidth) {
                classNamelayoutParams.width = LayoutParams.WRAP_CONTENT
                senderNameLayoutParams.width = LayoutParams.WRAP_CONTENT
                classNameTv.layoutParams = classNamelayoutParams
                senderTv.layoutParams = senderNameLayoutParams
            } else {
                //三个文本宽度之和超过 availableWidth 时判断班级和发布人谁的宽度不够
                if (classNameTv.measuredWidth < fixedWidth) {
                    // 设置当前classNameTv宽度为  实际大小
                    // 设置 senderTv  当前可用大小  - time的大小
                    senderNameLayoutParams.width =
                        Math.max(availableWidth - timeTv.measuredWidth - classNameTv.measuredWidth, 0)
                    // A short class name keeps its natural width and the sender takes the rest.
                    // For example, availableWidth 300, time 80, class 50 and sender 200 give the
                    // sender 300-80-50 = 170.
                    classNamelayoutParams.width = LayoutParams.WRAP_CONTENT

                    classNameTv.layoutParams = classNamelayoutParams
                    senderTv.layoutParams = senderNameLayoutParams
                } else {
                    // A class name of at least 64dp is cut to 64dp if the sender cannot fit beside
                    // it. For example, availableWidth 300, time 80, class 120 and sender 200:
                    // 64+200 > 220, so the class gets 64 and the sender 156.
                    if (fixedWidth + senderTv.measuredWidth > availableWidth - timeTv.measuredWidth) {
                        classNamelayoutParams.width = fixedWidth
                        // 设置 senderTv  当前可用大小  - time的大小
                        senderNameLayoutParams.width = Math.max(availableWidth - timeTv.measuredWidth - fixedWidth, 0)
                        classNameTv.layoutParams = classNamelayoutParams
                        senderTv.layoutParams = senderNameLayoutParams
                    } else {
                        // Otherwise the sender wraps and the class name takes what is left. For
                        // example, availableWidth 300, time 80, class 150 and sender 100 give the
                        // class 300-80-100 = 120.
                        classNamelayoutParams.width =
                            Math.max(availableWidth - timeTv.measuredWidth - senderTv.measuredWidth, 0)
                        senderNameLayoutParams.width = LayoutParams.WRAP_CONTENT
                        classNameTv.layoutParams = classNamelayoutParams
                        senderTv.layoutParams = senderNameLayoutParams
                    }
                }
            }

            // Requests a new layout pass on the bar so the changed params take effect.
            requestLayout()
        }
    }
}
