package org.ixnozo.blackboard.android.features.search.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.ixravel.logic.model.Message

/**
 * Message search results: applet messages as applet cards (type 101), every other message as
 * its original card (type 102).
 */
class SearchResultAdapter(private val context: Context, data: List<Message>)
    : MultipleItemRvAdapter<Message, BaseViewHolder>(data) {

    init {
        finishInitialize()
    }

    override fun getViewType(message: Message): Int {
        return if (message.category == Message.Category.APPLETS_MESSAGE) 101 else 102
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(AppletsSearchAdapter(context))
        mProviderDelegate.registerProvider(OriginalSearchAdapter(context))
    }
}
