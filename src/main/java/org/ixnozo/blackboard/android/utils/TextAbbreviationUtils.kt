/*
 * Reduces a name to a short abbreviation after removing spaces. Text containing any CJK ideograph
 * keeps its last two characters, and other text keeps its upper-cased first character.
 */
package org.ixnozo.blackboard.android.utils

import java.util.Locale
import java.util.regex.Pattern

object TextAbbreviationUtils {

    @JvmStatic
    fun abbreviateName(text: String?): String {
        text ?: return ""
        var content = text
        content = content.replace(" ", "")
        // For example, "数学 老师" becomes "老师" and "ab cd" becomes "A". Only plain spaces are
        // stripped, not other whitespace.
        if (Pattern.compile("[\\u4e00-\\u9fa5]").matcher(content).find()) { // 含中文字符时，取最后两个字
            if (content.length > 2) {
                content = content.substring(content.length - 2, content.length)
            }
        } else {//非中文字符，取英文字母首字
            content = content.toUpperCase(Locale.ROOT)
            if (content.length > 1) {
                content = content.substring(0, 1)
            }
        }
        return content
    }

}
