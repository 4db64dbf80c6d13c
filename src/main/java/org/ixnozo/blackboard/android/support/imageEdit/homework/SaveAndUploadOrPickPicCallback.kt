/*
 * Gets a saved image path and uploads it through the activity. When the upload is done, it passes
 * its isNext flag on to navigatePage.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

internal class SaveAndUploadOrPickPicCallback(private val activity: HomeworkImageGraffitiActivity,
                                     private val isNext : Boolean): (String) -> Unit {
    override fun invoke(path: String) {
        activity.uploadImage(path, SaveAndUploadOrPickPicDone(activity, isNext))
    }
}
