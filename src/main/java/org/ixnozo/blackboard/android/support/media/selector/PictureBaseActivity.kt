package org.ixnozo.blackboard.android.support.media.selector

import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import org.ixnozo.blackboard.android.support.media.selector.config.MediaSelectionConfig
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia

/**
 * The picker screens' base: the config that MediaSelector put into the intent, read before the
 * screen builds itself, and the values the screen takes from it.
 */
abstract class PictureBaseActivity : BaseActivity() {

    lateinit var config: MediaSelectionConfig

    /** The original box shows only when asked for and originals are allowed. */
    protected val showOriginal: Boolean get() = config.showOriginal && config.originalEnabled
    protected val minSelectNums: Map<Int, Int> get() = config.minSelectNums
    protected val mediaType: Int get() = config.mimeType
    protected val spanCount: Int get() = config.spanCount
    protected val folderFilter: String? get() = config.folderFilter
    protected val loaderId: Int get() = config.loaderId

    /** Starts as the config says; the screen turns it off outside the all-media folder. */
    protected var showCamera = false

    /** The selection kept over a re-creation. */
    protected var restoredMedia: List<LocalMedia>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        config = intent.getSerializableExtra(MediaSelector.EXTRA_CONFIG) as? MediaSelectionConfig ?: MediaSelectionConfig()
        showCamera = config.showCamera
        super.onCreate(savedInstanceState)
    }

    protected fun showTip(tip: String) {
        ToastHelper.show(tip)
    }

    /** Leaves the picker; a result set before goes back to the caller. */
    protected fun finishSelection() {
        finish()
    }
}
