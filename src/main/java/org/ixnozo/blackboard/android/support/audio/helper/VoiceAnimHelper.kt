/*
 * Formats voice durations and drives the voice icon's frame animation on a view. Frames come from
 * the skin resources. Start and stop act on an ImageView's image drawable or, for any other view,
 * on its background. Stopping always ends by putting the static voice icon back.
 */
package org.ixnozo.blackboard.android.support.audio.helper

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R

object VoiceAnimHelper{

	@JvmStatic
	fun formatDuration(duration: Int):String{
		return   StringBuilder().apply {
			// Only durations over 60 get minutes: 75 gives 1’15”, while 60 stays 60”. Seconds are
			// not padded, so 65 gives 1’5”.
			if (duration > 60) {
				val minute = duration / 60
				val second = duration % 60
				append(minute)
				append("’")
				append(second)
				append("”")
			} else {
				append(duration)
				append("”")
			}
		}.toString()
	}

	@JvmStatic
	fun getVoiceFrames(): List<Drawable>{
		// A new list is built on every call, in the order icon_16px_voice, icon_16px_voice_2,
		// icon_16px_voice_1.
		return mutableListOf<Drawable>().apply {
			add(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_voice))
			add(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_voice_2))
			add(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_voice_1))
		}
	}

	@JvmStatic
	private fun setVoiceIcon(view:View){
		if (view is ImageView){
			view.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_voice))
		}else{
			view.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_voice))
		}
	}

	@JvmStatic
	fun stopAnimation(view: View){
		if (view is ImageView){
			val drawable = view.drawable
			if (drawable is AnimationDrawable && drawable.isRunning){
				drawable.stop()
			}
		}else{
			view.background.let {
				if (it is AnimationDrawable && it.isRunning){
					it.stop()
				}
			}
		}
		setVoiceIcon(view)
	}

	@JvmStatic
	fun startAnimation(view: View){
		if (view is ImageView){
			val drawable = view.drawable
			if (drawable is AnimationDrawable && !drawable.isRunning){
				drawable.start()
			}else{
				// When the current image is not a stopped animation, an AnimationDrawable kept in
				// the view's tag is installed and started. After stopAnimation has restored the
				// static icon, the tag is the only source for restarting.
				val any = view.getTag()
				if (any is AnimationDrawable && !any.isRunning){
					view.setImageDrawable(any)
					any.start()
				}
			}
		}else{
			val background = view.background
			if (background is AnimationDrawable && !background.isRunning){
				background.start()
			}else{
				val any = view.getTag()
				if (any is AnimationDrawable && !any.isRunning){
					view.setBackground(any)
					any.start()
				}
			}
		}
	}

}
