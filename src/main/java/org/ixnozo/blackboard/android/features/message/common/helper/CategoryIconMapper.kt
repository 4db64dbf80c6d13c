/*
 * Picks the drawable shown as a message's category tag. Several categories share one icon, and any
 * category not named in the when falls back to the ring icon, so new categories still get an icon
 * without a change here.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 消息分类图标映射辅助类
 *
 * 将 Message.Category 枚举值映射到对应的图标资源。
 */
object CategoryIconMapper {

    /**
     * 根据消息分类获取对应的图标资源 ID
     *
     * @param category 消息分类
     * @return 图标资源 ID
     */
    @JvmStatic
    fun getCategoryIcon(category: Message.Category): Int {
        return when (category) {
            // All three punch-card variants share the clock-in icon.
            Message.Category.PUNCHCARD,
            Message.Category.BLANK_PUNCHCARD,
            Message.Category.SELECT_PUNCHCARD -> R.drawable.icon_tag_clock_in

            Message.Category.ACTIVITY -> R.drawable.icon_tag_exercise

            Message.Category.TOPIC_MESSAGE -> R.drawable.icon_tag_discuss

            // Both survey categories map to one icon, while questionnaires get their own.
            Message.Category.SURVEY,
            Message.Category.SURVEY_MESSAGE -> R.drawable.icon_tag_investigate

            Message.Category.QUESTIONNAIRE -> R.drawable.icon_tag_questionnaire

            Message.Category.SCORE_NOTICE -> R.drawable.icon_tag_result

            Message.Category.LIVE_MESSAGE -> R.drawable.icon_tag_live

            Message.Category.HOMEWORK_MESSAGE -> R.drawable.icon_tag_homework

            // Oral calculation per message and per period share the arithmetic icon.
            Message.Category.ORAL_CALCULATION_MESSAGE,
            Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE -> R.drawable.icon_tag_arithmetic

            else -> R.drawable.icon_tag_ring
        }
    }
}
