/*
 * Lists students with one layout per row and replaces the whole list on each setData call.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindHolder, which
 * build and fill StudentViewHolder rows. The click listener is handed to each holder as it is
 * created.
 */
package org.ixnozo.blackboard.android.features.user.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.holder.StudentViewHolder

/**
 * description： 学生列表
 */
class StudentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val students = ArrayList<Student>()
    /**
     * Read only in createHolder, so set it before the list creates its rows; rows already built
     * keep whatever listener, or null, they were given.
     */
    private var itemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder is the only source of holders here.
        bindHolder(holder as StudentViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun setData(list: List<Student>) {
        students.apply {
            clear()
            addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Throws for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): Student {
        return students[position]
    }

    fun createHolder(
        parent: ViewGroup,
        viewType: Int
    ): StudentViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_child, parent, false)
            .let { itemView ->
                StudentViewHolder(itemView, itemClickListener)
            }
    }

    override fun getItemCount(): Int {
        return students.size
    }

    fun bindHolder(holder: StudentViewHolder, position: Int) {
        holder.bind(students[position])
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }



}
