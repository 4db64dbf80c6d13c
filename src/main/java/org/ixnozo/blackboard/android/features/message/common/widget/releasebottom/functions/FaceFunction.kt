/*
 * Adds an emoji entry that supplies an inline panel instead of a click action. Its FaceView
 * factory inflates an AddFaceBottomView once and forwards delete and emoji-selection events to the
 * listener set through setFaceSelectListener.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.view.View
import android.view.ViewGroup
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener

class FaceFunction : BottomFunction(
    R.drawable.bottom_face_func_selector,
    MainApplication.getAppInstance().resources.getString(R.string.bottom_face_name),
    R.string.expression_20032_5
) {
    private var faceListener: FaceSelectListener? = null

    init {
        viewFactory = FaceView()
    }

    fun setFaceSelectListener(listener: FaceSelectListener) {
        faceListener = listener
    }

    inner class FaceView : ViewFactory {
        private var faceView: AddFaceBottomView? = null

        override fun createView(container: ViewGroup): View {
            // The view is built on the first call and cached, so later calls return the same
            // instance; the container supplies only the context, not a parent.
            if (faceView == null) {
                faceView = View.inflate(container.context, R.layout.add_face_bottom_view, null) as AddFaceBottomView
                faceView?.visibility = View.VISIBLE
                faceView?.setOnFaceClickListener(object : FaceSelectListener {
                    // faceListener is read at click time, so a listener set after the view was
                    // created still receives events.
                    override fun onDeleteClicked() {
                        faceListener?.onDeleteClicked()
                    }

                    override fun onEmojiSelected(emoji: EmojiInfo) {
                        faceListener?.onEmojiSelected(emoji)
                    }
                })
            }

            return faceView!!
        }
    }
}
