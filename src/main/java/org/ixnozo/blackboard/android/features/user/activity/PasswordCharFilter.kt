/*
 * Input filter that refuses any typed or pasted password text PasswordValidator rejects; one
 * shared instance serves the set-password field.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.text.InputFilter
import android.text.Spanned
import com.ixravel.teacherhelp.PasswordValidator

internal class PasswordCharFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Null keeps the insertion as typed; an empty string drops all of it.
        return if (PasswordValidator.hasValidChars(source.toString())) {
            null
        } else {
            ""
        }
    }

    companion object {
        val instance: PasswordCharFilter = PasswordCharFilter()
    }
}
