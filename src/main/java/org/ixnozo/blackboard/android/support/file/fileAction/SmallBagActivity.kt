/*
 * Shows the small bag screen on top of the shared file-selection activity: it sets its own title,
 * logs an open event to Baidu Mobile Stats on creation, and turns off adding files.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.baidu.mobstat.StatService
import org.ixnozo.blackboard.android.R

class SmallBagActivity : BaseFileSelectionActivity() {
    companion object Launcher {
        /**
         * Key and sort are sent as int extras, and sort defaults to 0 when the caller leaves it
         * out.
         */
        fun start(from: Activity, key: Int, sort: Int = 0) {
            val intent = Intent(from, SmallBagActivity::class.java)
            intent.putExtra("INTENT_KEY", key)
            intent.putExtra("INTENT_SORT", sort)
            from.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatService.onEvent(this, "user_bag_open", resources.getString(R.string.user_bag_open))
    }

    override val titleText: CharSequence get() = getString(R.string.small_bag)

    override fun canAddFiles(): Boolean = false
}
