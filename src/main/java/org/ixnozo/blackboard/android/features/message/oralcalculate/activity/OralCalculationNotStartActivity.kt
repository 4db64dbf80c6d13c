/*
 * Shows an oral calculation exercise that the current user has not started yet. Launcher.start
 * passes a message id as an intent extra, and onCreate reads it, sets up the title bar and asks
 * OralCalculationFacade for the exercise detail. When the detail arrives and the activity is still
 * alive, renderCalculation fills in the header with a status icon and title, the classroom, sender
 * and send time, the rich-text body, and an image grid backed by NoticeDelegate.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.ExerciseDetailResponse
import com.ixravel.logic.model.oralcalculation.OralCalculation
import java.util.Date
import kotlinx.android.synthetic.main.activity_oral_calculation_not_start.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.ui.widget.ClickableSpanTextView
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.SpanUtils

/**
 * the app user didn't do the oral calculation exercise, status is not start
 */
class OralCalculationNotStartActivity : BaseActivity() {

    /**
     * Supplies the grid's image views, loads each image and opens the full-screen pager when an
     * image is tapped.
     */
    private val noticeDelegate = NoticeDelegate()
    /**
     * Set once in onCreate; it is an empty string when the launching intent carried no id.
     */
    private lateinit var messageId: String

    companion object Launcher {
        /**
         * The extra key must match the one onCreate reads, or the activity loads an empty id.
         */
        fun start(context: Context, messageId: String) {
            val intent = Intent(context, OralCalculationNotStartActivity::class.java)
            intent.putExtra("KEY_MESSAGE_ID", messageId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oral_calculation_not_start)

        // A missing extra becomes "" rather than null, and that empty id is still passed to
        // loadExercise.
        messageId = intent.getStringExtra("KEY_MESSAGE_ID") ?: ""

        titleView.setTitleText(R.string.msg_category_oral_calculate)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                finish()
            }
        })

        // The message id is used directly as the exercise id for the detail request.
        loadExercise(messageId)
    }

    private fun renderCalculation(calculation: OralCalculation) {

        // The title is built as a status drawable span, then a space, then the exercise title.
        titleTv.text = SpanUtils()
                .appendImage(SkinResources.getInstance().getDrawable2(R.drawable.icon_details_notstart), 2)//status not start 尚未完成
                .append(" ").append(buildTitle(calculation)).create()

        // If the sender is not found for this classroom, the classroom and sender labels keep
        // their layout defaults, but the send time is still filled in.
        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(calculation.senderId, calculation.classroomId)
        if (user != null) {
            classroomNameTv.text = getClassroomName(calculation)
            // The sender is shown as the localized "me" string when the sender is the signed-in
            // user.
            senderNameTv.text = if (user.id == Myself.get().userId) senderNameTv.context.resources.getString(R.string.me) else user.displayName
        }
        sendTimeTv.text = getString(R.string.send_time, DateUtils.formatRelativeMonthDayTime(calculation.deliveryTime))

        val content = calculation.content
        val contentTv = layout_content.findViewById<ClickableSpanTextView>(R.id.contentTv)
        ContentUtils.setRichText(content, contentTv)
        val images = calculation.images
        // The grid is configured only when there is at least one image; otherwise it is left
        // untouched.
        if (images != null && !images.isEmpty()) {
            val simpleGridImageView = layout_image.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
            simpleGridImageView.type = 1001
            simpleGridImageView.onSimpleGridImageListener = (object : SimpleGridImageView.OnSimpleGridImageListener {
                override fun createImageView(context: Context): ImageView {
                    return noticeDelegate.createImageView(context)
                }

                override fun onBindImageView(position: Int, simpleImageView: ImageView) {
                    // Each image is loaded with the total image count, so the delegate knows how
                    // many images share the grid.
                    noticeDelegate.loadImage(simpleImageView, images[position], images.size)
                }

                override fun onImageClick(i: Int, simpleImageView: ImageView) {
                    noticeDelegate.showImagePager(simpleImageView, i, images)
                }
            })
            simpleGridImageView.setImageCount(images.size)
        }
    }

    private fun loadExercise(exerciseId: String) {
        // The subscription is handed to addDisposable so BaseActivity holds it alongside its other
        // disposables.
        addDisposable(OralCalculationFacade.getInstance().loadExerciseDetail(exerciseId).subscribe(object : ValueListener.Base<ExerciseDetailResponse>() {
            override fun onValue(obj: ExerciseDetailResponse?) {
                showExercise(obj as ExerciseDetailResponse?)
            }

            fun showExercise(response: ExerciseDetailResponse?) {
                if (response != null) {
                    val exerciseDetailView = response.exerciseDetailView
                    if (exerciseDetailView != null) {
                        // The result can arrive after the activity is finished, so rendering is
                        // skipped once it is destroyed.
                        if (isActivityDestroyed) return
                        renderCalculation(exerciseDetailView)
                    }
                }
            }
        }))
    }

    /**
     * A null or blank title falls back to a string built from the delivery date in month-day
     * format, so an untitled exercise is still labelled by when it was sent.
     */
    private fun buildTitle(calculation: OralCalculation): String {
        var titleStr: String? = calculation.title
        if (titleStr == null || titleStr.isBlank()) {
            titleStr = getString(R.string.oral_calculation_title, DateUtils.formatDate(Date(calculation.deliveryTime), DateUtils.MONTH_DAY_FORMAT))
        }
        // titleStr cannot be null at this point, so the elvis fallback only satisfies the non-null
        // return type.
        return titleStr ?: ""
    }

    private fun getClassroomName(calculation: OralCalculation): String {
        // Returns "" when the classroom lookup finds nothing, so the label is blanked instead of
        // failing.
        return ClassroomFacade.getInstance().getClassroom(calculation.classroomId, false)?.name ?: ""
    }

}
