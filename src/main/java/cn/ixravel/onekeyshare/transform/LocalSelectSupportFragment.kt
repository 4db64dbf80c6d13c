/*
 * AndroidX counterpart of LocalSelectFragment. It opens the system image picker, resolves the
 * picked URI to a path with UriPathResolver and hands that path to ImageTransformer's pending
 * callback, which must be set before the fragment is added or reused. Lifecycle and visibility
 * changes go to EventDispatcher.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.ixravel.onekeyshare.R
import com.ixravel.hunter.library.event.EventDispatcher

/**
 * Headless fragment for the AndroidX FragmentManager. Like the framework variant, it opens the
 * picker on every SDK level.
 */
class LocalSelectSupportFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not on recreation: the picker opened before is still pending.
        if (savedInstanceState == null) {
            launchImagePicker()
        }
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    fun launchImagePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // From level 19 ACTION_OPEN_DOCUMENT yields document URIs, which UriPathResolver handles
        // by provider authority.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
        } else {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // Request code 0 ties this launch to onActivityResult. The chooser title is null when the
        // fragment has no activity.
        startActivityForResult(
            Intent.createChooser(intent, activity?.getString(R.string.str_image_local)),
            0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            var imagePath: String? = null
            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                val selectedImageUri: Uri = data.data!!
                // activity is read once into a local so the null check and the call see the same
                // value. Without a host, imagePath stays null.
                val act = activity
                if (act != null) {
                    imagePath = UriPathResolver.getPathFromUri(act, selectedImageUri)
                }
            }
            // When imagePath is null, whether from cancel, no data, no host or an unmappable URI,
            // nothing is invoked.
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

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }
}
