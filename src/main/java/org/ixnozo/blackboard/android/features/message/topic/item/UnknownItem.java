package org.ixnozo.blackboard.android.features.message.topic.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;

/**
 * Fallback for view type 400 that binds nothing and has no base-class click or comment handling.
 */
@com.chad.library.adapter.base.b.a_2(a = 400, b = R.layout.item_dis_unknow)
public class UnknownItem extends com.chad.library.adapter.base.d.a_2<TopicMessage, BaseViewHolder> {

	@Override
	public void a(BaseViewHolder helper, TopicMessage item, int position) {
	}

	@Override
	public void b(BaseViewHolder helper, TopicMessage data, int position) {

	}

	@Override
	public boolean c(BaseViewHolder helper, TopicMessage data, int position) {
		return false;
	}
}
