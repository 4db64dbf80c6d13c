/*
 * Builds the prompt texts shown before reminding, calling or sending a slip to someone. Each
 * builder formats a string resource with the highlight color and an abbreviated name. It then
 * parses the result with Html.fromHtml so the name is shown colored. The color is read once from
 * skin resources when the object is first used.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.text.Html
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 提醒/通知文本模板构建器
 *
 * 消息类型映射:
 *   1 = 调查
 *   2 = 讨论
 *   3 = 反馈
 *   4 = 查看
 *   5 = 参与
 *   6 = 打卡
 *   7 = 查看回执
 *   8 = 加入班级
 *   9 = 作业
 */
object ReminderTextHelper {

    // 高亮色，去掉 alpha 通道后的 #RRGGBB 形式
    private val highlightColor: String =
        "#" + Integer.toHexString(skin.support.content.res.SkinCompatResources.getInstance().getColor(R.color.import_yellow_color)).substring(2)

    /**
     * 构建类型提醒文案
     *
     * @param type 消息类型 (1/2/3/4/5/6/7/8/9)
     * @param name 接收者名字
     * @return CharSequence 类型 8 为纯文本，其余为 Spanned，未知类型为空串
     */
    @JvmStatic
    fun buildRemindMessage(type: Int, name: String): CharSequence {
        // Resources come from the application instance, so no Activity is needed.
        val res = MainApplication.getAppInstance().resources
        // The color is a #RRGGBB string; an opaque 0xFFFFCC00 gives "ffffcc00", then "#ffcc00".
        val color = highlightColor
        val abbreviatedName = ContentUtils.abbreviate(name)
        // Types 1 to 7 and 9 follow one shape: resource with color and name, then HTML parsing;
        // only the resource differs.
        return when (type) {
            1 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_survey, color, abbreviatedName))
            }
            2 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_discuss, color, abbreviatedName))
            }
            3 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_feedback, color, abbreviatedName))
            }
            4 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_view, color, abbreviatedName))
            }
            5 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_participate, color, abbreviatedName))
            }
            6 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_punch, color, abbreviatedName))
            }
            7 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_view_slip, color, abbreviatedName))
            }
            8 -> {
                // Type 8 takes no color or name and skips HTML parsing.
                res.getString(R.string.want_to_remind_someone_to_join_class)
            }
            9 -> {
                Html.fromHtml(res.getString(R.string.want_to_remind_someone_to_do_homework, color, abbreviatedName))
            }
            else -> ""
        }
    }

    /**
     * 构建呼叫提醒文案
     *
     * @param name 接收者名字
     * @return Spanned 富文本
     */
    @JvmStatic
    fun buildCallMessage(name: String): CharSequence {
        val res = MainApplication.getAppInstance().resources
        val color = highlightColor
        val abbreviatedName = ContentUtils.abbreviate(name)
        // The resource receives the color first and the abbreviated name second, as the reminders
        // do.
        return Html.fromHtml(res.getString(R.string.want_to_call_someone, color, abbreviatedName))
    }

    /**
     * 构建发送回执提示文案
     *
     * @param name 接收者名字
     * @return Spanned 富文本
     */
    @JvmStatic
    fun buildSendSlipMessage(name: String): CharSequence {
        val res = MainApplication.getAppInstance().resources
        val color = highlightColor
        val abbreviatedName = ContentUtils.abbreviate(name)
        // Built like buildCallMessage, differing only in the string resource.
        return Html.fromHtml(res.getString(R.string.want_to_send_slip_with_someone, color, abbreviatedName))
    }
}
