/*
 * Item provider for view type 101 that shows an applets message in search results. convert fills
 * the title, description, type and icon from the message's applets and passes the whole message to
 * the time bar. A click opens the applets URL. Long clicks are left unhandled.
 */
package org.ixnozo.blackboard.android.features.search.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 101, layout = R.layout.item_search_msg_applets)
class AppletsSearchAdapter(context: Context) : BaseItemProvider<Message, BaseViewHolder>() {

    private val context: Context = context

    override fun convert(helper: BaseViewHolder?, data: Message?, position: Int) {
        bindCard(helper, data, position)
    }

    override fun onClick(helper: BaseViewHolder?, data: Message?, position: Int) {
        openLink(helper, data, position)
    }

    override fun onLongClick(helper: BaseViewHolder?, data: Message?, position: Int): Boolean {
        // Returning false leaves the long click unconsumed.
        return false
    }

    fun openLink(helper: BaseViewHolder?, data: Message?, position: Int) {
        if(null != data){
           var applets =  data.applets
            var url = applets?.url
           // Nothing opens when the message, its applets or the URL is null.
           url?.apply {
               ContentUtils.openUrl(mContext,url)
           }
        }
    }

    fun bindCard(helper: BaseViewHolder?, data: Message?, position: Int) {
        var applets = data?.applets
        // When applets is null, nothing in the row is bound, including the time bar.
        applets?.apply {
            helper?.setText(R.id.tv_xp_title, title)
                    ?.setText(R.id.tv_description, content)
                    ?.setText(R.id.tv_xp_type, type)
            helper?.getView<ImageView>(R.id.xp_icon)?.let {
                ImageLoaderUtils.loadAvatar(mContext, icon, it)
            }
            //传递时间bar数据
            helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.apply {
                // data cannot be null here, because applets was read from it.
                setContent(data!!)
            }
        }
    }

}
