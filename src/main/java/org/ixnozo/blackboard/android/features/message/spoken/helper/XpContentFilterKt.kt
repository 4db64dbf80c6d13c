/*
 * Compiles regex on every call and replaces each match with replacement; an invalid pattern throws
 * PatternSyntaxException.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper

import java.util.regex.Pattern

fun String.filterContent(regex: String, replacement: String): String {
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    return matcher.replaceAll(replacement)
}
