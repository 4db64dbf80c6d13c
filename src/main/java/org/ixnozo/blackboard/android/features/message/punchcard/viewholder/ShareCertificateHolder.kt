/*
 * Fills a share certificate with the user's name, shortened to six characters, and a line built
 * from the task title, punched days and punched count.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class ShareCertificateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindShareInfo(info: PunchTaskShareInfo, user: User?) {
        // A null user or displayName gives an empty name, and the filtered name keeps only its
        // first six characters, so an eight-character name loses two.
        val name = ContentUtils.filterRelation(user?.displayName ?: "").run {
            if (this.length > 6) substring(0, 6) else this
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = name
        itemView.findViewById<TextView>(R.id.tv_content).text = itemView.resources.getString(R.string.member_share_certificate_content, info.title, info.punchedDays, info.punchedCount)
    }
}
