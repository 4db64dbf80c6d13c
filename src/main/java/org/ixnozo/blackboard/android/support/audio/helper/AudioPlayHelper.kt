/*
 * Starts audio and video playback from views, messages and attachments. A single view's audio goes
 * through the shared player manager with a callback that runs the voice frame animation on an
 * ImageView while playback runs. A message or attachment is first put in a one-element list, which
 * AudioHelper turns into playlist data. Those items and their start index then go to a playlist
 * dialog helper. Both helpers are created lazily on first use and reused by every later call on
 * the same instance, so all views share one animation helper.
 */
package org.ixnozo.blackboard.android.support.audio.helper

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.Video
import com.ixravel.logic.model.homework.ExtraMessage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.PlaybackHost
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2

class AudioPlayHelper{
	private val frameAnimHelper: FrameAnimationHelper by lazy {
		FrameAnimationHelper()
			.apply { setupFrameAnimHelper(this) }
	}

	private fun setupFrameAnimHelper(helper:FrameAnimationHelper){
		VoiceAnimHelper.getVoiceFrames().also {
			// The three voice frames give index 2, so the last frame is passed together with the
			// full list.
			helper.setFrames(it[Math.max(0, it.size - 1)], it)
		}
	}

	private val audioDialogHelper: PlayListDialogHelper by lazy { PlayListDialogHelper(273) }

	fun playInView(itemView:View, id:String, audioUri:String){
		// The view's context, id and URI go to preload. The host attaches the animation when
		// playback starts and detaches it on stop, but only when the view is an ImageView.
		AudioPlayerManager.getInstance().preload(itemView.context, id, audioUri, object : PlaybackHost(){
			override fun onStart() {
				super.onStart()
				if (itemView is ImageView){
					frameAnimHelper.attachTo(itemView)
				}
			}

			override fun onStop() {
				super.onStop()
				if (itemView  is ImageView){
					frameAnimHelper.detachFrom(itemView)
				}
			}
		})
	}

	fun playWrapper(context: Context,audioWrapper:PlaylistData){
		audioDialogHelper.setPlayData(context, audioWrapper.items, audioWrapper.index)
	}

	fun playMessage(context: Context,message:Message){
		wrapMessage(message).apply {
			audioDialogHelper.setPlayData(context, items, index)
		}
	}

	fun playExtraMessage(context: Context,message:ExtraMessage){
		wrapExtraMessage(message).apply {
			audioDialogHelper.setPlayData(context, items, index)
		}
	}
	/*
	* play video
	* */
	fun playVideo(activity: FragmentActivity?,video: Video) {
        VideoPlayer2.getInstance().play(activity,video)
	}

	private fun wrapMessage(message: Message):PlaylistData{
		return mutableListOf<Message>().apply { add(message) }.let {
			AudioHelper.buildMessageAudioList(it, message)
		}
	}

	private fun wrapExtraMessage(message: ExtraMessage):PlaylistData{
		return mutableListOf<ExtraMessage>().apply { add(message) }.let {
			AudioHelper.buildExtraMessageAudioList(it, message)
		}
	}


	fun playAttachment(context: Context,message:Message,attachment:MessageAttachment){
		wrapAttachment(message, attachment).apply {
			audioDialogHelper.setPlayData(context, items, index)
		}
	}

	fun playExtraAttachment(context: Context,message:ExtraMessage,attachment:MessageAttachment){
		wrapExtraAttachment(message, attachment).apply {
			audioDialogHelper.setPlayData(context, items, index)
		}
	}

	private fun wrapExtraAttachment(message:ExtraMessage,attachment:MessageAttachment):PlaylistData{
		return mutableListOf<ExtraMessage>().apply { add(message) }.let {
			AudioHelper.buildExtraMessageAttachmentAudioList(it, attachment)
		}
	}

	private fun wrapAttachment(message:Message,attachment:MessageAttachment):PlaylistData{
		return mutableListOf<Message>().apply { add(message) }.let {
			AudioHelper.buildMessageAttachmentAudioList( it, attachment)
		}
	}

	/**
	 * Only the frame animation is stopped here; the player manager is not called.
	 */
	fun stop(){
		frameAnimHelper.stop()
	}
}
