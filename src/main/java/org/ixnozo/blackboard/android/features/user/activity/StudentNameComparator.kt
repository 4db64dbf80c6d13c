/*
 * Orders `Student` objects by `name` using the injected `Collator`, so sorting follows that
 * collator's locale, such as `Locale.CHINA` in `MyChildActivity`.
 */
package org.ixnozo.blackboard.android.features.user.activity

import com.ixravel.logic.model.classroom.Student
import java.text.Collator

internal class StudentNameComparator(private val collator: Collator) : Comparator<Student> {

    override fun compare(o1: Student, o2: Student): Int {
        return compareByName(o1, o2)
    }

    private fun compareByName(o1: Student, o2: Student): Int {
        return collator.compare(o1.name, o2.name)
    }
}
