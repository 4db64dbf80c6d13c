/*
 * Saves a bitmap to a file as an RxJava source: on subscribe it writes the bitmap through
 * BlackboardFileUtils.saveBitmap into the file held in ref and stores the returned file back into
 * ref. It then emits that file, or signals an error on a null result or a GlobalException.
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import kotlin.jvm.internal.Ref
import org.ixnozo.blackboard.android.exception.GlobalException
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils

/**
 * Class: 将图片保存到文件
 *
 */
internal class ImageSaveSubscriber constructor(private val ref: Ref.ObjectRef<File>, private val bitmap: Bitmap) : ObservableOnSubscribe<File> {

    override fun subscribe(subscriber: ObservableEmitter<File>) {
        try {
            ref.element = BlackboardFileUtils.saveBitmap(bitmap, ref.element)
            if (ref.element != null) {
                subscriber.onNext(ref.element!!)
            } else {
                // onComplete is never signalled, so observers get exactly one onNext or one
                // onError.
                subscriber.onError(Exception())
            }
        } catch (e: GlobalException) {
            subscriber.onError(e)
        }

    }
}
