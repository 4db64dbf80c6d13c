/*
 * Headless framework Fragment that opens the system picker for images and turns the chosen URI
 * into a file path through UriPathResolver. The path goes to ImageTransformer's pending callback,
 * so that callback must be set before this fragment is added or reused. Lifecycle and visibility
 * changes are forwarded to EventDispatcher.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import cn.ixravel.onekeyshare.R
import com.ixravel.hunter.library.event.EventDispatcher

class LocalSelectFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker opens on first creation only, not on recreation. Later requests reuse
        // this instance through launchImagePicker.
        if (savedInstanceState == null) {
            launchImagePicker()
        }
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    fun launchImagePicker() {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // From level 19 the picker uses ACTION_OPEN_DOCUMENT, so results come as document
            // URIs, which UriPathResolver resolves by authority.
            if (Build.VERSION.SDK_INT >= 19) {
                intent.action = Intent.ACTION_OPEN_DOCUMENT
            } else {
                intent.action = Intent.ACTION_GET_CONTENT
            }
            // CATEGORY_OPENABLE limits choices to items that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            // Request code 0 is the value onActivityResult matches.
            startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.str_image_local)),
                0
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            var imagePath: String? = null
            // A cancelled pick, a missing URI or one the resolver can't map leaves imagePath null.
            // No callback is then invoked, so the caller is never notified.
            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                val selectedImageUri: Uri = data.data!!
                imagePath = UriPathResolver.getPathFromUri(activity, selectedImageUri)
            }
            imagePath?.let { path ->
                ImageTransformer.getPendingCallback()?.invoke(path)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * hidden is forwarded as given, so true means the fragment has just been hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventDispatcher.onFocusChange(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this)
    }

    /**
     * Visibility hints from paging containers are forwarded unchanged to EventDispatcher.
     */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }
}
