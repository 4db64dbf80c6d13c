/*
 * Reads the whole text file at the given path when subscribed and emits it once, only if it is
 * non-empty. A null or empty result emits nothing.
 */
package org.ixnozo.blackboard.android.features.xp.fragment

import com.ixravel.commons.StringUtils
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils

internal class FileReadObservable(private val path: String) : FlowableOnSubscribe<String> {
    override fun subscribe(e: FlowableEmitter<String>) {
        val text = BlackboardFileUtils.readTextFile(File(path))
        if (StringUtils.isNotEmpty(text)) {
            e.onNext(text!!)
        }
    }
}
