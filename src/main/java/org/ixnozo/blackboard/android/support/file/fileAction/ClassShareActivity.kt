/*
 * Runs the file selection screen under the class-file title, with the bag option shown, for the
 * session key given to start.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import com.ixravel.logic.model.Classroom
import org.ixnozo.blackboard.android.R

class ClassShareActivity : BaseFileSelectionActivity() {

    override val titleText: CharSequence
        get() = getString(R.string.class_file)

    /**
     * Common role when the session's classroomRule is COMMON; a null session gives false.
     */
    override val isCommonRole: Boolean
        get() = Classroom.Role.COMMON == fileSession?.config?.classroomRule

    override fun canAddFiles(): Boolean {
        return true
    }

    companion object {
        fun start(from: Activity, key: Int) {
            val intent = Intent(from, ClassShareActivity::class.java)
            intent.putExtra("INTENT_KEY", key)
            from.startActivity(intent)
        }
    }
}
