/*
 * Plays the video of a post-video message tapped in search, using the shared video player.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2

class PostVideoMessageHandler(private val context: Context) : SearchMessageFilter() {
	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.POST_VIDEO_MESSAGE)

	override fun handleMessage(message: Message) {
		val post = message.post
		// Messages with no post, no video, or an empty play URL are ignored without notice. The
		// context must be a FragmentActivity.
		if (post != null && post.video != null &&
			StringUtils.isNotEmpty(post.video?.playUrl)
		) {
			VideoPlayer2.getInstance().play(context as FragmentActivity, post.video)
		}
	}
}
