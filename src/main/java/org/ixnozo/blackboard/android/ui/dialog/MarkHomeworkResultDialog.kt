/*
 * Shows a bottom-anchored dialog for marking a homework result with a star rating or a typed
 * score, and reports the outcome through OnMarkListener before closing. onViewCreated sets up the
 * view for markType: STAR and SCORE each show a single input, and any other type shows two tabs
 * that switch currentType. bindListeners then wires the buttons. The confirm button reads
 * whichever input currentType names. parseScore is shared by the steppers, the confirm handler and
 * refreshScoreControls, and the text watcher reruns refreshScoreControls after every change to the
 * score field.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.HomeworkResultMark.Type
import org.ixnozo.blackboard.android.R

/**
 * Bottom-sheet dialog for marking a homework result with stars or a numeric score; score is the
 * existing mark, null when there is none, and enables the delete action. The defaults give the
 * no-argument constructor the system uses to rebuild the dialog, which then closes.
 */
class MarkHomeworkResultDialog(
    private val listener: OnMarkListener? = null,
    private val markType: Type = Type.STAR,
    private var score: Int? = null
) : BaseDialogFragment() {

    /**
     * The input kind that confirm reads. It is set to markType for STAR and SCORE, and is
     * otherwise changed only by the tab clicks, staying STAR until one happens.
     */
    private var currentType: Type = Type.STAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener, type and score live only in memory, so a dialog recreated by the framework is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_mark_homework_result, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.generalDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Defaults: tabs hidden, plain title shown, and delete kept INVISIBLE so it still holds
        // its space until an existing score makes it visible.
        requireView().findViewById<LinearLayout>(R.id.title_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
        when (markType) {
            Type.STAR -> {
                requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.homework_marking_star)
                requireView().findViewById<TextView>(R.id.tv_delete).setText(R.string.homework_delete_star)
                if (score != null) {
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                }
                applyInputVisibility(isStarType = true)
                // A null score shows zero stars; a score of 3 shows 3.0 stars.
                requireView().findViewById<RatingBar>(R.id.ratingBar).rating = score?.toFloat() ?: 0f
                currentType = markType
            }
            Type.SCORE -> {
                requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.person_rate)
                requireView().findViewById<TextView>(R.id.tv_delete).setText(R.string.homework_delete_score)
                if (score != null) {
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                }
                applyInputVisibility(isStarType = false)
                restoreScoreText()
                currentType = markType
            }
            else -> {
                // For any other type the tabs replace the title, the star tab is highlighted, and
                // currentType keeps its STAR default to match.
                requireView().findViewById<LinearLayout>(R.id.title_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                applyTitleHighlight(isStarSelected = true)
                requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 0f
                restoreScoreText()
            }
        }
        // Listeners are bound only after the initial values are set, so the text watcher is not
        // yet attached; restoreScoreText therefore refreshes the steppers itself.
        bindListeners()
    }

    /**
     * The selected tab gets the title colour, bold text and its underline; the other tab gets the
     * subtitle colour, normal text and no underline.
     */
    private fun applyTitleHighlight(isStarSelected: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_star_title).setTextColor(
            SkinResources.get().getColor2(if (isStarSelected) R.color.com_title_color else R.color.com_subtitle_color)
        )
        requireView().findViewById<TextView>(R.id.tv_star_title).setTypeface(
            Typeface.defaultFromStyle(if (isStarSelected) Typeface.BOLD else Typeface.NORMAL)
        )
        requireView().findViewById<View>(R.id.star_title_line).visibility =
            if (isStarSelected) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.tv_score_title).setTextColor(
            SkinResources.get().getColor2(if (isStarSelected) R.color.com_subtitle_color else R.color.com_title_color)
        )
        requireView().findViewById<TextView>(R.id.tv_score_title).setTypeface(
            Typeface.defaultFromStyle(if (isStarSelected) Typeface.NORMAL else Typeface.BOLD)
        )
        requireView().findViewById<View>(R.id.score_title_line).visibility =
            if (isStarSelected) View.GONE else View.VISIBLE
    }

    private fun applyInputVisibility(isStarType: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.scoreRl).visibility =
            if (isStarType) View.GONE else View.VISIBLE
        requireView().findViewById<RatingBar>(R.id.ratingBar).visibility =
            if (isStarType) View.VISIBLE else View.GONE
    }

    /**
     * A null score leaves the field as it is. The refresh still runs so the steppers match the
     * text; for example, score 100 gives "100" with both add and minus enabled.
     */
    private fun restoreScoreText() {
        score?.let {
            requireView().findViewById<EditText>(R.id.et_score).setText(it.toString())
        }
        refreshScoreControls()
    }

    /**
     * Resets both inputs so a tab switch never carries over the other kind's value. Disabling the
     * steppers matches what refreshScoreControls gives for empty text.
     */
    private fun clearInputs() {
        requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 0f
        requireView().findViewById<EditText>(R.id.et_score).setText("")
        requireView().findViewById<ImageView>(R.id.iv_add).isEnabled = false
        requireView().findViewById<ImageView>(R.id.iv_minus).isEnabled = false
    }

    private fun bindListeners() {
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // selectedScore stays 0 when the result is DELETE, which is what the listener receives
            // in that case.
            var selectedScore = 0
            var selectedType = currentType
            // An empty input on an already marked result means the mark is removed
            when (currentType) {
                Type.STAR -> {
                    // toInt truncates a fractional rating, so 3.5 stars is reported as 3. Zero
                    // stars with an existing score of 4 becomes DELETE; zero stars with no score
                    // shows a toast and keeps the dialog open.
                    selectedScore = requireView().findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
                    if (selectedScore == 0 && (score ?: 0) > 0) {
                        selectedType = Type.DELETE
                    } else if (selectedScore == 0) {
                        ToastHelper.ToastUtils.show(R.string.homework_please_marking)
                        return@setOnClickListener
                    }
                }
                Type.SCORE -> {
                    // Text that is empty or does not parse as an Int counts as no input. It
                    // becomes DELETE when a positive score already exists, and otherwise a toast
                    // keeps the dialog open.
                    val parsed = parseScore()
                    if (parsed != null) {
                        selectedScore = parsed
                    } else if ((score ?: 0) > 0) {
                        selectedType = Type.DELETE
                    } else {
                        ToastHelper.ToastUtils.show(R.string.homework_please_marking)
                        return@setOnClickListener
                    }
                }
                else -> Unit
            }
            // With a null listener nothing is reported, but the dialog still closes.
            listener?.onMarked(selectedType, selectedScore)
            dismiss()
        }

        // Switching tabs changes which input confirm reads and clears both inputs.
        requireView().findViewById<RelativeLayout>(R.id.rl_star_title).setOnClickListener {
            EventDispatcher.onViewClick(it)
            currentType = Type.STAR
            applyTitleHighlight(isStarSelected = true)
            applyInputVisibility(isStarType = true)
            clearInputs()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_score_title).setOnClickListener {
            EventDispatcher.onViewClick(it)
            currentType = Type.SCORE
            applyTitleHighlight(isStarSelected = false)
            applyInputVisibility(isStarType = false)
            clearInputs()
        }

        // The presets only set the text; the watcher then updates the steppers and moves the
        // cursor.
        requireView().findViewById<TextView>(R.id.tv_60).setOnClickListener {
            EventDispatcher.onViewClick(it)
            requireView().findViewById<EditText>(R.id.et_score).setText("60")
        }

        requireView().findViewById<TextView>(R.id.tv_90).setOnClickListener {
            EventDispatcher.onViewClick(it)
            requireView().findViewById<EditText>(R.id.et_score).setText("90")
        }

        requireView().findViewById<TextView>(R.id.tv_100).setOnClickListener {
            EventDispatcher.onViewClick(it)
            requireView().findViewById<EditText>(R.id.et_score).setText("100")
        }

        // Empty or invalid text is treated as 0, so nothing changes. The floor is 0: "1" becomes
        // "0", and "0" stays.
        requireView().findViewById<ImageView>(R.id.iv_minus).setOnClickListener {
            EventDispatcher.onViewClick(it)
            val value = (parseScore() ?: 0)
            if (value > 0) {
                requireView().findViewById<EditText>(R.id.et_score).setText((value - 1).toString())
            }
        }

        // Empty or invalid text is treated as 999, so nothing happens. The ceiling is 999: "998"
        // becomes "999", after which the refresh disables add.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            EventDispatcher.onViewClick(it)
            val value = (parseScore() ?: 999)
            if (value < 999) {
                requireView().findViewById<EditText>(R.id.et_score).setText((value + 1).toString())
            }
        }

        // The watcher runs after typing and after the programmatic setText calls alike, which
        // keeps the stepper states in step with the field.
        requireView().findViewById<EditText>(R.id.et_score).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshScoreControls()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Delete reports DELETE with 0 whatever the inputs currently hold.
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onMarked(Type.DELETE, 0)
            dismiss()
        }
    }

    /**
     * Add is enabled only for parsed values below 999 and minus only for values above 0, so empty
     * text disables both. The cursor is moved to the end after each change so inserted values can
     * be edited from their end.
     */
    private fun refreshScoreControls() {
        val value = parseScore()
        requireView().findViewById<ImageView>(R.id.iv_add).isEnabled = value != null && value < 999
        requireView().findViewById<ImageView>(R.id.iv_minus).isEnabled = value != null && value > 0
        requireView().findViewById<EditText>(R.id.et_score).let {
            it.setSelection(it.text.length)
        }
    }

    /**
     * Reads through the nullable view, so it returns null once the view is gone instead of
     * throwing. Whitespace is trimmed: " 85 " gives 85, and "8a" gives null.
     */
    private fun parseScore(): Int? {
        val raw = view?.findViewById<EditText>(R.id.et_score)?.text?.toString()?.trim() ?: ""
        return if (raw.isEmpty()) null else raw.toIntOrNull()
    }

    /**
     * The window setup runs on every start: bottom gravity, full width and content height, with
     * the dialog animation style.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            window.setWindowAnimations(R.style.DialogAnimStyle)
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard opened by the score field whenever the dialog pauses.
        DensityUtils.hideSoftInput(context, requireView().findViewById<EditText>(R.id.et_score))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * For DELETE the score passed is 0; otherwise it is the star count or the parsed score.
     */
    interface OnMarkListener {
        fun onMarked(type: Type, score: Int)
    }

    companion object {
        fun create(listener: OnMarkListener, type: Type, score: Int?): MarkHomeworkResultDialog {
            return MarkHomeworkResultDialog(listener, type, score)
        }
    }
}
