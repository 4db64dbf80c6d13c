/*
 * Displays a list of User rows, each inflated from item_user_praise_list into a UserViewHolder.
 * setUsers replaces the whole list and redraws all rows, even when the new list is empty, which
 * clears the display.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.UserViewHolder

@SuppressLint("NotifyDataSetChanged")
class UserPraiseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as Any although only Users are added, so onBindViewHolder casts each entry back to
     * User.
     */
    private val users = ArrayList<Any>()


    fun setUsers(list: List<User>) {
        users.clear()
        users.addAll(list)

        notifyDataSetChanged()
    }


    /**
     * With no getItemViewType override every row shares one view type, so one holder class serves
     * all positions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_praise_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as UserViewHolder
        itemHolder.bind(users[position] as User)
    }
}
