package org.ixnozo.blackboard.android.support.media.selector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.ixnozo.blackboard.android.support.media.selector.config.MediaSelectionConfig
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia

/**
 * Opens the media picker (PictureSelectorActivity) for a result: the picked media come back as
 * an ArrayList<LocalMedia> under "extra_result_media".
 */
class MediaSelector private constructor(private val activity: Activity) {

    private val config = MediaSelectionConfig()

    companion object {
        const val EXTRA_CONFIG = "extra_selection_config"
        const val EXTRA_RESULT_MEDIA = "extra_result_media"
        private const val KEY_SELECTED = "key_selected_media"

        @JvmStatic
        fun from(activity: Activity): MediaSelector = MediaSelector(activity)

        @JvmStatic
        fun buildResult(selected: List<LocalMedia>): Intent =
            Intent().putExtra(EXTRA_RESULT_MEDIA, ArrayList(selected))

        @JvmStatic
        fun save(outState: Bundle, selected: List<LocalMedia>) {
            outState.putSerializable(KEY_SELECTED, ArrayList(selected))
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun restore(savedInstanceState: Bundle): List<LocalMedia>? =
            savedInstanceState.getSerializable(KEY_SELECTED) as? ArrayList<LocalMedia>
    }

    /** The type key of the media listed (MediaTypeUtils). */
    fun mediaType(type: Int) = apply { config.mimeType = type }

    /** Shows the "original" box, unchecked images going out compressed. */
    fun showOriginal(show: Boolean) = apply { config.showOriginal = show }

    /** Whether pictures may go out uncompressed at all; false hides the original box. */
    fun setOriginalEnabled(enabled: Boolean) = apply { config.originalEnabled = enabled }

    /** At most max media of this type key (0: of all types together). */
    fun setLimit(typeKey: Int, max: Int) = apply { config.maxSelectNums[typeKey] = max }

    fun setSpanCount(spanCount: Int) = apply { config.spanCount = spanCount }

    fun setShowCamera(show: Boolean) = apply { config.showCamera = show }

    fun setSingleSelect(single: Boolean) = apply { config.singleSelect = single }

    /** A tap on a video plays it instead of checking it. */
    fun setPreview(preview: Boolean) = apply { config.preview = preview }

    /** Offers the small bag (the session's files) from the title. */
    fun setEnableSmallBag(enable: Boolean) = apply { config.isEnableSmallBag = enable }

    /** The key of the FileActionManager session the picker shares its selection with. */
    fun setSessionId(sessionKey: Int) = apply { config.sessionKey = sessionKey }

    fun startForResult(requestCode: Int) {
        val intent = Intent(activity, PictureSelectorActivity::class.java)
        intent.putExtra(EXTRA_CONFIG, config)
        activity.startActivityForResult(intent, requestCode)
    }
}
