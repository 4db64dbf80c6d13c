/*
 * A FrameLayout menu of actions on one homework result: praise (light), needs revision, pass,
 * score, excellent (good) and a "more" popup. bind() stores the homework id and result, sets which
 * buttons show and their selected states, and builds the HomeworkResultDelegate that most click
 * handlers call. onAttachedToWindow wires those handlers on every attach and subscribes once to
 * repository status changes. When a change matches the bound result's id, applyReviewState
 * rewrites the result status and calls removeListener or reViewTagStatusListener, choosing between
 * them by the status captured at the last revision click.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.message.HomeworkStatusRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.HomeworkResult

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanPairCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.ImageViewCallback
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkResultDelegate
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper2
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter2 as HomeworkResultPresenter
import org.ixnozo.blackboard.android.view.throttleClick

class HomeworkMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Called by applyReviewState with the updated result when the new status is not "Review", or
     * when it is "Review" and the captured status is anything but "Reviewed".
     */
    var removeListener: ((HomeworkResult) -> Unit)? = null

    /**
     * Called only when the new status is "Review" and the captured status is "Reviewed"; the
     * review button is hidden at the same time.
     */
    var reViewTagStatusListener: ((HomeworkResult) -> Unit)? = null

    /**
     * Null until bind, so delegate calls before the first bind do nothing; replaced on every bind
     * with the new homework id.
     */
    private var actionDelegate: HomeworkResultDelegate? = null
    private var result: HomeworkResult? = null

    /**
     * Copy of result.status taken when the review button is clicked with both result and
     * homeworkId set; otherwise it stays null, which never equals "Reviewed".
     */
    private var status: String? = null

    private var homeworkId: String? = null

    /**
     * Makes repeated attach/detach cycles of the same view add only one status listener.
     */
    private var statusSubscribed = false

    /**
     * Inflated with attachToRoot true, so every findViewById below looks up children of this view;
     * this runs before menuHelper is initialised.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_homework_graffiti_menu, this, true)
    }

    /**
     * Created on first access, which is menuHelper's initialiser during construction; all four
     * callbacks are empty, so start and done events have no effect on this menu.
     */
    private val presenter by lazy {
        HomeworkResultPresenter(object : BooleanPairCallback {
            override fun onFirstStart() {}

            override fun onFirstDone(resultId: String, value: BooleanResponse) {}

            override fun onSecondStart() {}

            override fun onSecondDone(resultId: String, value: BooleanResponse) {}
        })
    }

    /**
     * Gets the homework id in bind and is handed to each delegate built there.
     */
    private val menuHelper = HomeworkResultForwarder(context,presenter)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The icon is flipped first, and the label is then read from the new selected state; the
        // praise list is replaced with whatever togglePraise returns, or null if it returns null.
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuLightLayout).throttleClick { layout ->
            findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon).also {
                it.isSelected = !it.isSelected
            }
            findViewById<TextView>(R.id.homeworkGraffitiMenuLightText).text = context.getString(
                if (findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon).isSelected) R.string.light_up_cancel else R.string.light_up
            )
            result?.also {
                it.praiseList = actionDelegate?.togglePraise(
                    layout,
                    it,
                    findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon)
                )?.praiseList
            }
        }

        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuReviewLayout).throttleClick { layout ->
            Logger2.logInfo("需订正按钮点击")
            result?.also { result ->
                homeworkId?.also {
                    // Captured before the dialog opens. Example: status "Reviewed", click, then a
                    // "Review" change arrives, so reViewTagStatusListener fires instead of
                    // removeListener.
                    this.status = result.status
                    Logger2.logInfo("需订正触发")
                    actionDelegate?.showRevisalDialog(
                        layout,
                        result,
                        it
                    )
                }
            }

        }

        // Runs only when both a result and a homework id are bound.
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuPassLayout).throttleClick { layout ->
            result?.also { result ->
                homeworkId?.also {
                    actionDelegate?.removeResult(
                        layout,
                        result,
                        it
                    )
                }
            }
        }
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuMoreLayout).throttleClick { layout ->
            result?.also { result ->
                HomeworkResultHelper2.showResultMorePopup(
                    context as Activity,
                    layout,
                    offsetX = 0f,
                    offsetY = -88f,
                    homeworkResult = result,
                    type = 1,
                    listener = object : ImageViewCallback {
                        // These callbacks map to other actions: start toggles high quality,
                        // failure opens the mark dialog, and load toggles praise.
                        override fun onImageStart() {
                            actionDelegate?.toggleHighQuality(layout, result)
                        }

                        override fun onImageFailed() {
                            homeworkId?.also {
                                actionDelegate?.showMarkDialog(layout, result, it)
                            }
                        }

                        override fun onImageLoaded(imageView: ImageView) {
                            // Reads the field, not the captured result, so a rebind while the
                            // popup is open changes which result is toggled; unlike the light
                            // button, the icon, label and praiseList are not updated here.
                            this@HomeworkMenuView.result?.also {
                                actionDelegate?.togglePraise(
                                    layout,
                                    it,
                                    findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon)
                                )
                            }
                        }
                    }
                )
            }
        }

        // 判断是否有打分权限
        val isHasRankAccess = ClassroomUserFacade.getInstance().hasRankAccess(result?.classroomId)
        // Checked once per attach; before bind, result?.classroomId is null.
        if(isHasRankAccess){
            findViewById<TextView>(R.id.homeworkGraffitiMenuScoreText).text = resources.getString(R.string.evaluation)
        }else{
            findViewById<TextView>(R.id.homeworkGraffitiMenuScoreText).text = resources.getString(R.string.homework_score)
        }

        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuScoreLayout).throttleClick { layout ->
            val result = result
            val homeworkId = homeworkId
            if (result != null && StringUtils.isNotEmpty(homeworkId)) {
                actionDelegate?.showMarkDialog(
                    layout,
                    result,
                    homeworkId!!
                )
            }
        }



        // The icon is flipped before the delegate call, and isHighQuality is then set from the
        // flipped state.
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuGoodLayout).throttleClick { layout ->
            findViewById<ImageView>(R.id.homeworkGraffitiMenuGoodIcon).also {
                it.isSelected = !it.isSelected
            }
            findViewById<TextView>(R.id.homeworkGraffitiMenuGoodText).text = context.getString(
                if (findViewById<ImageView>(R.id.homeworkGraffitiMenuGoodIcon).isSelected) R.string.homework_cancel_excellent else R.string.homework_set_excellent
            )
            result?.also { result ->
                actionDelegate?.toggleHighQuality(layout, result)
                result.isHighQuality = findViewById<ImageView>(R.id.homeworkGraffitiMenuGoodIcon).isSelected
            }
        }

        (context as? BaseActivity)?.takeIf { !statusSubscribed }?.also { activity ->
            statusSubscribed = true
            // The returned subscription is handed to the activity below.
            HomeworkRepository.getInstance().statusChanges.subscribe(object : ValueListener.Base<HomeworkStatusRequest>() {
                override fun onValue(value: HomeworkStatusRequest?) {
                    value?.also { value ->
                        result?.also { result ->
                            if(result.id != value.resultId) return
                            applyReviewState(value.status)
                        }
                    }
                }
            }).also {
                // The subscription is handed to the activity, so it ends with the activity rather
                // than with this view. Only the first attach adds one.
                activity.addDisposable(it)
            }
        }

        // The accessibility description follows the same rank check as the score label; without
        // access it is cleared.
        if (isHasRankAccess){
            AccessibilityHelper.setDescriptionFromRes(findViewById<LinearLayout>(R.id.homeworkGraffitiMenuScoreLayout),
                R.string.evaluation_20107_5
            )
        }else{
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuScoreLayout).contentDescription = null
        }
    }

    /**
     * Fields are set before the buttons are updated, and selected states come from the model, so
     * stale toggles from a previous result are overwritten; the delegate is built last.
     */
    fun bind(homeworkId: String, result: HomeworkResult) {
        visibility = VISIBLE
        this.homeworkId = homeworkId
        this.result = result

        updateButtonVisibility(result)

        findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon).isSelected = result.isPraise
        findViewById<TextView>(R.id.homeworkGraffitiMenuLightText).text = context.getString(
            if (findViewById<ImageView>(R.id.homeworkGraffitiMenuLightIcon).isSelected) R.string.light_up_cancel else R.string.light_up
        )

        findViewById<ImageView>(R.id.homeworkGraffitiMenuGoodIcon).isSelected = result.isHighQuality
        findViewById<TextView>(R.id.homeworkGraffitiMenuGoodText).text = context.getString(
            if (findViewById<ImageView>(R.id.homeworkGraffitiMenuGoodIcon).isSelected) R.string.homework_cancel_excellent else R.string.homework_set_excellent
        )

        menuHelper.setHomeworkId(homeworkId)

        // The context cast throws if the host is not a BaseActivity; the third argument is passed
        // as null.
        actionDelegate = HomeworkResultDelegate(
            context as BaseActivity,
            homeworkId,
            null,
            menuHelper
        )
    }

    /**
     * Does nothing when no result is bound. "Review" sets the status to "Review" and chooses the
     * listener from the captured status; any other value, such as "Pass", forces the status to
     * "Pass" and calls removeListener.
     */
    private fun applyReviewState(status: String) {
        val r = result ?: return
        if(TextUtils.equals(status, "Review")) {
            r.status = "Review"
            if(!TextUtils.equals(this.status,"Reviewed")) {
                removeListener?.invoke(r)
            }else{
                reViewTagStatusListener?.invoke(r)
                findViewById<LinearLayout>(R.id.homeworkGraffitiMenuReviewLayout).visibility = View.GONE
            }
        } else {
            r.status = "Pass"
            removeListener?.invoke(r)
        }
    }

    /**
     * Example: "Review" hides review and shows pass, "Pass" shows review and hides pass; in both
     * cases good and light show and more hides. Any other status, such as "Reviewed" or null,
     * shows both review and pass, hides good and light, and shows more.
     */
    private fun updateButtonVisibility(result: HomeworkResult) {
        val showReviewButton: Boolean
        val showPassButton: Boolean

        showReviewButton = result.status != "Review"
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuReviewLayout).visibility =
            if (showReviewButton) View.VISIBLE else View.GONE

        showPassButton = result.status != "Pass"
        findViewById<LinearLayout>(R.id.homeworkGraffitiMenuPassLayout).visibility =
            if (showPassButton) View.VISIBLE else View.GONE

        if (showReviewButton && showPassButton) {
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuGoodLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuLightLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuMoreLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuGoodLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuLightLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.homeworkGraffitiMenuMoreLayout).visibility = View.GONE
        }
    }
}
