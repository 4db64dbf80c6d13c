/*
 * Shows an empty-state placeholder inside this frame, replacing whatever it held before. setData
 * picks one image and hint text for a BlankFillView from the file count, the config mode, a type
 * code and a class-file flag. It then adds the view at full width and a height tied to the screen
 * width.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.common.module.region.DensityUtils
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig

class FileActionEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr){


    /**
     * Callers can call this again whenever the state changes, because each call clears the frame
     * first and rebuilds the blank view from scratch.
     */
    fun setData(config: FileActionConfig, fileCount: Int, type: Int, isClassFile: Boolean = false){
       this.removeAllViews()
        val blankView = BlankFillView(context, null)
        // A positive count takes this branch before any mode is checked, so mode, type and
        // isClassFile only matter when fileCount is zero or negative.
        if (fileCount > 0){
            blankView.setImageResource(R.drawable.img_100px_document).setContentText(R.string.folder_empty_hint)
        } else {
            // A mode other than 1, 2 or 4 matches no branch, so the blank view is still added but
            // with no image or text set here.
            when(config.mode){
                1 ->{
                    // In mode 1, the class-file flag is only read when classroomId is non-null; a
                    // null classroomId always gives the small-bag hint.
                    if (config.classroomId != null) {
                        if (isClassFile){
                            blankView.setImageResource(R.drawable.ic_blank_upload_file).setContentText(R.string.class_file_empty_hint)
                        } else {
                            blankView.setImageResource(R.drawable.ic_blank_upload_file).setContentText(R.string.parent_empty_file_hint)
                        }
                    }else blankView.setImageResource(R.drawable.img_100px_document).setContentText(R.string.small_bag_empty_hint)
                }
                2 ->{
                    // The type codes match the bits that FileExplorerActivity.onForeground reads
                    // (4 for music, 8 for video); 0 and any other value fall to the last two
                    // cases.
                    when(type){
                        4->
                            blankView.setImageResource(R.drawable.ic_blank_music).setContentText(R.string.audio_file_empty_hint)
                        8->
                            blankView.setImageResource(R.drawable.ic_blank_video).setContentText(R.string.video_file_empty_hint)
                        0->
                            blankView.setImageResource(R.drawable.ic_blank_content_image).setContentText(R.string.no_file_hint_bag)
                        else->
                            blankView.setImageResource(R.drawable.ic_blank_upload_file).setContentText(R.string.suitable_file_empty_hint)
                    }
                }
                4->{
                    blankView.setImageResource(R.drawable.ic_blank_upload_file).setContentText(R.string.suitable_file_empty_hint)
                }
            }
        }
        // The height is 70% of the screen width truncated to an int, e.g. a width of 1080 gives
        // 756.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (DensityUtils.getScreenWidth() * 0.7).toInt())
        this.addView(blankView, lp)
    }

}
