package org.ixnozo.blackboard.android.support.imageEdit.graffiti

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.ixravel.logic.model.Image

/**
 * The image editor's operations, as ImageGraffitiView exposes them and passes them on to the
 * editor (GraffitiEditor) behind it.
 */
interface GraffitiCallback {
    /** Starts editing the image inside the container. */
    fun show(activity: Activity, container: ViewGroup?, image: Image)

    fun hide()

    /** Leaves a clip in progress. */
    fun pause()

    fun enableDrawing()

    /** No tool selected: touches do not draw. */
    fun disableDrawing()

    fun setupColor(@ColorInt color: Int)

    fun setupSize(size: Float)

    fun setupBrush()

    fun setupText()

    /** Starts clipping; the callback is told when the clip menu shows (false) or goes (true). */
    fun setupClip(callback: ((Boolean, View?) -> Unit)?)

    /** Saves the edited image; the callback gets its local path. */
    fun setupTextResult(callback: (String) -> Unit)

    fun undo()

    fun clearCanvas(op: Boolean, callback: (() -> Unit)?)

    /** Whether there is something of the kind to act on (drawing, clipping, or either). */
    fun isTypeEnabled(type: GraffitiType = GraffitiType.ALL): Boolean

    fun hasGraffiti(): Boolean

    fun setupTouchListener(callback: () -> Unit)

    fun setupOnChangeListener(callback: () -> Unit)
}
