/*
 * Sets accessibility content descriptions on views from string resources chosen per enum value. It
 * also reports a message category to StatisticTracker with a localized title, and maps small
 * integer indexes to localized detail strings. Every lookup goes through DensityUtils.getString,
 * either with a view's or the passed context, or, for the detail strings, with no context. The
 * members share no state, so they can be called in any order.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.content.Context
import android.view.View
import cn.ixravel.onekeyshare.SharePlatform
import com.common.module.region.DensityUtils
import com.ixravel.logic.model.Message.Category
import com.ixravel.logic.statistics.StatisticTracker
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.PersonItem

object AccessibilityHelper {

    @JvmStatic
    fun setDescriptionFromRes(view: View, textResId: Int) {
        // Resolves the resource against the view's own context rather than a stored one.
        view.contentDescription = DensityUtils.getString(view.context, textResId)
    }

    @JvmStatic
    fun setMarkDescription(view: View, personItemMark: PersonItem.PersonItemMark) {
        // Only the seven listed marks change the description. Any other mark leaves the view's
        // existing contentDescription untouched, so a reused view keeps whatever label it had
        // before.
        when(personItemMark) {
            PersonItem.PersonItemMark.NOTE_SET_TIMER_TITLE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.set_working_hours_20071_9)
            }
            PersonItem.PersonItemMark.ME_SETTING_NOTIFICATION -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.system_notification_20071_7)
            }
            PersonItem.PersonItemMark.ME_SETTING_GENERATE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.generate_invitation_code_20071_6)
            }
            PersonItem.PersonItemMark.ME_SETTING_LECTURE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.apply_for_school_training_20071_5)
            }
            PersonItem.PersonItemMark.COMMON_SETUP -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.setting_20071_11)
            }
            PersonItem.PersonItemMark.ME_TRANSH -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.transh_20071_12)
            }
            PersonItem.PersonItemMark.CUSTOMER_SERVICE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.service_20071_14)
            }
            else -> {
            }
        }
    }

    @JvmStatic
    fun setShareDescription(view: View, platform: SharePlatform) {
        // WECHAT, WECHAT_MOMENTS, QQ, QQ_ZONE and SHORT_MESSAGE each get a label. Other platforms
        // fall into the empty branch and keep the description the view already had.
        when (platform) {
            SharePlatform.WECHAT -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.wechat_20034_2)
            }
            SharePlatform.WECHAT_MOMENTS -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.friend_circle_20034_3)
            }
            SharePlatform.QQ -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.qq_friends_20034_4)
            }
            SharePlatform.QQ_ZONE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.qq_space_20034_5)
            }
            SharePlatform.SHORT_MESSAGE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.sms_20034_6)
            }
            else -> {
            }
        }
    }

    @JvmStatic
    fun reportCategory(context: Context, category: Category) {
        // The category's own name is sent as the event label, while the localized title resolved
        // below goes in the last argument.
        val label = category.getName()
        // Any category not listed here falls back to R.string.all_20041_17, so the report always
        // carries some title.
        val titleResId = when (category) {
            Category.NOTICE_MESSAGE -> {
                R.string.notice_20041_18
            }
            Category.PUNCHCARD -> {
                R.string.punch_card_20041_19
            }
            Category.TOPIC_MESSAGE -> {
                R.string.survey_20041_21
            }
            Category.SURVEY_MESSAGE -> {
                R.string.discussion_20041_22
            }
            Category.ACTIVITY -> {
                R.string.activity_20041_23
            }
            Category.SCORE_NOTICE -> {
                R.string.achievement_20041_24
            }
            Category.NEWS_WEEKLY -> {
                R.string.weekly_20041_25
            }
            else -> {
                R.string.all_20041_17
            }
        }
        // Reports under the fixed names "MainActivity" and "MessageFragment" with an empty third
        // argument. The title is resolved with the passed context, since no view is involved here.
        StatisticTracker.report("MainActivity", "MessageFragment", "", label, DensityUtils.getString(context, titleResId))
    }

    @JvmStatic
    fun getWeeklyDetails(index: Int): String {
        // Indexes are 1-based here: 1 to 3 each pick a detail string, while 0, negatives or
        // anything above 3 return an empty string. For example, index 2 gives weekly_details_2.
        return when (index) {
            1 -> {
                DensityUtils.getString(R.string.weekly_details_1_20041_32)
            }
            2 -> {
                DensityUtils.getString(R.string.weekly_details_2_20041_33)
            }
            3 -> {
                DensityUtils.getString(R.string.weekly_details_3_20041_34)
            }
            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun getOperationDetail(index: Int): String {
        // Unlike getWeeklyDetails, indexes are 0-based: 0 returns operation_detail_1 and 2 returns
        // operation_detail_3. Any other value, including 3, yields an empty string.
        return when (index) {
            0 -> {
                DensityUtils.getString(R.string.operation_detail_1_20041_45)
            }
            1 -> {
                DensityUtils.getString(R.string.operation_detail_2_20041_46)
            }
            2 -> {
                DensityUtils.getString(R.string.operation_detail_3_20041_47)
            }
            else -> {
                ""
            }
        }
    }

    fun setGroupShareDescription(view: View, platform: SharePlatform) {
        // Uses a separate set of group-sharing labels. SHORT_MESSAGE has no case here, so it falls
        // into the empty branch like any unlisted platform, and the description stays as it was.
        when (platform) {
            SharePlatform.WECHAT -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.wechat_20113_1)
            }
            SharePlatform.WECHAT_MOMENTS -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.wechat_group_20113_2)
            }
            SharePlatform.QQ -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.qq_20113_3)
            }
            SharePlatform.QQ_ZONE -> {
                view.contentDescription = DensityUtils.getString(view.context, R.string.qq_group_20113_4)
            }
            else -> {
            }
        }
    }
}
