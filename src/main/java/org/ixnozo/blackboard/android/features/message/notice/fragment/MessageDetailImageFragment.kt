/*
 * Shows a grid of images passed in the arguments, using SimpleGridImageView for layout.
 * NoticeDelegate creates each ImageView, loads it with the total image count and opens a pager
 * when an image is tapped. The grid's listener reads the shared imageList, which onCreate fills
 * before the view is built. Lifecycle, visibility and hidden-state changes are forwarded to
 * EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.notice.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView

class MessageDetailImageFragment : Fragment() {

    private val imageList = ArrayList<Image>()
    private val imageDelegate = NoticeDelegate()

    companion object {

        fun newInstance(imageList: List<Image>): MessageDetailImageFragment {
            val fragment = MessageDetailImageFragment()
            val args = Bundle()
            // Copies into an ArrayList so the value put in the Bundle is a Serializable list.
            args.putSerializable("IMAGE_LIST", ArrayList(imageList))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 参数
        val tempList = arguments?.getSerializable("IMAGE_LIST") as ArrayList<Image>
        imageList.clear()
        imageList.addAll(tempList)
        // Runs after imageList is filled, so the list is in place before the dispatcher restores
        // state.
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.item_message_detail_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mSimpleGridImageView = view.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
        mSimpleGridImageView.type = 1001
        mSimpleGridImageView.onSimpleGridImageListener = (object :
            SimpleGridImageView.OnSimpleGridImageListener {
            override fun createImageView(context: Context): ImageView {
                return imageDelegate.createImageView(context)
            }

            override fun onBindImageView(position: Int, imageView: ImageView) {
                // Positions come from the grid, whose count is imageList.size, so they index the
                // list directly.
                val image = imageList[position]
                imageDelegate.loadImage(imageView, image, imageList.size)
            }

            override fun onImageClick(position: Int, imageView: ImageView) {
                imageDelegate.showImagePager(imageView, position, imageList)
            }
        })

        val imageCount = imageList.size
        // 针对单张图片的处理, 需要设置image的大小
        if (imageCount == 1) {
            val image = imageList[0]
            mSimpleGridImageView.setImageWidthHeightMore(image.width, image.height)
        }
        // Set last, after the listener and any single-image size, so the grid builds its cells
        // with both in place.
        mSimpleGridImageView.setImageCount(imageCount)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The hidden flag is passed through unchanged, so true means the fragment has just been
        // hidden.
        EventDispatcher.onFocusChange(this, hidden);
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this);
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwards the visibility hint used by pager-style hosts that call setUserVisibleHint.
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }

}
