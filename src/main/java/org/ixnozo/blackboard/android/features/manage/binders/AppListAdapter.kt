/*
 * Fills item_home_app rows of a BaseQuickAdapter list of app entries. convert sets the content
 * description to uniqueId, writes the name and loads the icon through ImageLoader with a
 * placeholder. The extra text is shown only when it is non-empty.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import com.ixravel.logic.http.response.AllAppsResp
import org.ixnozo.blackboard.android.R

class AppListAdapter(mData: MutableList<AllAppsResp.AppEntry> = mutableListOf()
) : BaseQuickAdapter<AllAppsResp.AppEntry, BaseViewHolder>(R.layout.item_home_app, mData) {

    override fun convert(helper: BaseViewHolder, item: AllAppsResp.AppEntry) {
        helper.itemView.contentDescription = item.uniqueId
        helper.setText(R.id.name, item.appName)

        ImageLoader.getInstance().loadWithPlaceholder(helper.itemView.context,
                item.icon, R.drawable.img_applet_placeholder, helper.getView(R.id.icon) as ImageView)

        // Text is written only when extraMsg is non-empty, so for an empty message a recycled row
        // keeps its old text, but the view is not shown.
        helper.setVisible(R.id.tv_extra, item.extraMsg.isNotEmpty())
        if (item.extraMsg.isNotEmpty()) {
            helper.setText(R.id.tv_extra, item.extraMsg)
        }
    }

}
