/*
 * A GrowthGridView whose image tap path tags every image with the current topic message and opens
 * ImagePagerActivity. It passes 2 as the last option when a message is set and 0 when none is.
 * Calling setTopicMessage before a tap decides both the tag and that option.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.topic.TopicMessage
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity

class TopicGridView : GrowthGridView {
    constructor(context: Context?) : super(context) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    private var topicMessage: TopicMessage? = null

    override fun openImagePager(imageList: ArrayList<Image>, position: Int) {
        // Every image is tagged, with null when no topic message has been set.
        imageList?.forEach { image ->
            image.tag = topicMessage
        }
        ImagePagerActivity.startAtWithOptions(context, imageList, position, R.drawable.img_party_logo, if (topicMessage != null) 2 else 0)
    }

    fun setTopicMessage(topicMessage: TopicMessage?) {
        this.topicMessage = topicMessage
    }

}
