package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 空的Holder，什么都不干的，只是占一行的位置
 */
class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView)
