package org.ixnozo.blackboard.android.utils

import android.content.Context
import android.text.SpannableString
import android.widget.ImageView
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.utils.common.CommonHelper
import java.io.Closeable

/** Each element through the transformer, in order. */
fun <T, R> List<T>.mapList(transformer: Transformer<T, R>): List<R> = map { transformer.transform(it) }

/** Closes, ignoring what close throws. */
fun Closeable.closeQuietly() = CommonHelper.closeQuietly(this)

/** Face spans on the faces from start on (FaceUtils.applyFaceSpans). */
fun applyFaceSpans(spannable: SpannableString, start: Int = 0) = FaceUtils.applyFaceSpans(spannable, start)

/** An avatar as ImageLoaderUtils.loadAvatar loads it. */
fun Context.loadAvatar(url: String?, imageView: ImageView) = ImageLoaderUtils.loadAvatar(this, url, imageView)
