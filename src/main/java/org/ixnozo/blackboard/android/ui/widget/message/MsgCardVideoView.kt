/*
 * Shows a video's cover image and can start playback when the cover is tapped. setVideo loads the
 * cover through its download URL, with a placeholder while it loads. When playOnClick is true, a
 * click handler hands the video to the shared VideoPlayer2 instance.
 */
package org.ixnozo.blackboard.android.ui.widget.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Video
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView
import skin.support.constraint.SkinCompatConstraintLayout

class MsgCardVideoView constructor(
    context: Context?,
    set: AttributeSet? = null
) :
    SkinCompatConstraintLayout(context, set) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_msg_card_video_view, this)
    }

    fun setVideo(video: Video, playOnClick: Boolean) {

        val coverUrl = VideoUrlUtils.toDownloadUrl(video.coverUrl)
        ImageLoader.getInstance().loadWithPlaceholder(
            context,
            coverUrl,
            R.drawable.img_cross_logo,
            findViewById(R.id.iv_video_cover)
        )

        // When playOnClick is false no listener is set here, so a handler from an earlier call
        // with true stays on a reused view.
        if (playOnClick) {
            findViewById<CenterScaleImageView>(R.id.iv_video_cover).setOnClickListener {
                EventDispatcher.onViewClick(it)

                // The cast requires this view's context to be a FragmentActivity; any other
                // context throws ClassCastException.
                VideoPlayer2.getInstance().play(context as FragmentActivity, video)

            }
        }
    }

}
