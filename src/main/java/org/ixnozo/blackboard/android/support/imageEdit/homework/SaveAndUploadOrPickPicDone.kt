/*
 * Completion callback that calls activity.navigatePage with the isNext flag it was built with.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

internal class SaveAndUploadOrPickPicDone(private val activity: HomeworkImageGraffitiActivity,
                                 private val isNext : Boolean) : () -> Unit {

    override fun invoke() {
        activity.navigatePage(isNext)
    }
}
