/*
 * Loads an XP package's logo as a 256x256 bitmap when subscribed, emits it at most once and then
 * completes; the desktop shortcut flow consumes it.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.graphics.Bitmap
import com.common.module.facade.base.ui.BaseActivity
import com.talroro.imageloader.ImageLoader
import com.ixravel.logic.model.XpVersionInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class LogoBitmapEmitter(private val activity: BaseActivity, private val info: XpVersionInfo) : ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        val bitmap = ImageLoader.getInstance().loadBitmap(activity, info.logo, 256, 256)
        // A failed load emits nothing, so subscribers see only completion.
        if (bitmap != null) {
            emitter.onNext(bitmap)
        }
        emitter.onComplete()
    }
}
