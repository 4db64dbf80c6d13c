/*
 * Fills item_my_home_app rows with only each entry's icon, loaded through ImageLoader's
 * context-transform call with a placeholder. No text is set.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import org.ixnozo.blackboard.android.R

class MyAppListAdapter(myDataset: MutableList<AppEntry> = mutableListOf()
) : BaseQuickAdapter<AppEntry, BaseViewHolder>(R.layout.item_my_home_app, myDataset) {

    /**
     * A null item passes a null icon to the loader instead of skipping the load.
     */
    override fun convert(helper: BaseViewHolder, item: AppEntry?) {

        ImageLoader.getInstance().loadWithContextTransform(helper.itemView.context,
                item?.icon, R.drawable.img_applet_placeholder, helper.getView(R.id.icon) as ImageView)
    }

}
