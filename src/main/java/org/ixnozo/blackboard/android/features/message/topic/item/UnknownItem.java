/*
 * Item provider for view type 400 that shows its fixed layout and binds no data. Clicks do
 * nothing, and long clicks return false, so they are not consumed. Unlike the other item binders
 * here, it extends BaseItemProvider directly and so gets none of the shared message binding.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 400, layout = R.layout.item_dis_unknow)
public class UnknownItem extends com.chad.library.adapter.base.provider.BaseItemProvider<TopicMessage, BaseViewHolder> {

	@Override
	public void convert(BaseViewHolder helper, TopicMessage item, int position) {
	}

	@Override
	public void onClick(BaseViewHolder helper, TopicMessage data, int position) {

	}

	@Override
	public boolean onLongClick(BaseViewHolder helper, TopicMessage data, int position) {
		return false;
	}
}
