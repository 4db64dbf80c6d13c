/*
 * Renders a fill-in-the-blank survey row, choosing its layout from the mode set at construction.
 * In mode 1, text typed into a reply's EditText passes through a text watcher kept for that
 * subject and is stored in the reply's blank field. In modes 2 and 3, the blank's ratio and voter
 * count are drawn in a result view whose clicks the row reports. In modes 0 and 4, the blank is
 * disabled with no result. The watchers map outlives single binds, so a recycled EditText can be
 * detached from every earlier watcher before the current reply is attached.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter.holder

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.survey.SurveyReply
import com.ixravel.logic.model.survey.SurveySubject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.RatioView

/**
 * Row delegate for view type 1 using the item_option_fillup layout; isCompact returns the editable
 * flag.
 */
@ItemProviderTag(layout = R.layout.item_option_fillup, viewType = 1)
class FillupOptionHolder(private var mode: Int,
                         private val multiple: Boolean,
                         private var editable: Boolean)
    : SurveySubjectDelegate() {

    /**
     * Casts the item to SurveySubject, so an item of any other type throws ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindSubject(helper, item as SurveySubject, position)
    }

    override fun getMode(): Int {
        return mode
    }

    override fun isCompact(): Boolean {
        return editable
    }

    /**
     * Runs the base binding first, then resets the hint and enabled state to their defaults so
     * that only modes 0 and 4 override them.
     */
    override fun bindSubject(helper: BaseViewHolder, subject: SurveySubject?, i: Int) {
        super.bindSubject(helper, subject, i)
        val editText = helper.getView<EditText>(R.id.edt_blank)
        editText.hint = helper.itemView.resources.getString(R.string.please_input)
        editText.isEnabled = true
        // modes 0 and 4 show the blank read-only, without result
        if (mode == 0 || mode == 4) {
            helper.setGone(R.id.container, false)
            helper.setGone(R.id.fl_result, false)
            editText.hint = ""
            editText.isEnabled = false
        }
        // Only SurveyReply subjects get mode-specific layout; a plain SurveySubject keeps the base
        // binding plus the mode 0/4 changes.
        if (subject is SurveyReply) {
            when (mode) {
                1 -> {
                    helper.setGone(R.id.container, true)
                    helper.setGone(R.id.fl_result, false)
                    editText.visibility = View.VISIBLE
                    // Every known watcher is removed before setText, or setText would fire a
                    // watcher from an earlier binding and copy this reply's text into another
                    // reply's blank.
                    for (watcher in watchers.values) {
                        editText.removeTextChangedListener(watcher)
                    }
                    editText.setText(subject.blank)
                    // When a watcher already exists for this subject key, it is pointed at the
                    // current reply object so that edits land on the reply being shown.
                    var watcher = watchers[subject] as? ReplyTextWatcher
                    if (watcher == null) {
                        watcher = ReplyTextWatcher(subject)
                        watchers[subject] = watcher
                    } else {
                        watcher.reply = subject
                    }
                    // The watcher is attached after setText, so loading the stored text does not
                    // write it back.
                    editText.addTextChangedListener(watcher)
                }
                2 -> {
                    helper.setGone(R.id.container, true)
                    editText.visibility = View.GONE
                    helper.setGone(R.id.fl_result, true)
                    // Registers fl_result so that its clicks reach the adapter's child-click
                    // callback.
                    helper.addOnClickListener(R.id.fl_result)
                    val fillup = helper.getView<FrameLayout>(R.id.fl_result)
                    // Each bind clears the FrameLayout before adding its RatioView.
                    fillup.removeAllViews()
                    // A missing blankOption gives ratio 0 and 0 voters; the third argument is true
                    // only with at least one voter in mode 2, so voterNum 3 gives true and
                    // voterNum 0 gives false.
                    fillup.addView(RatioView(mContext, subject.blankOption?.ratio ?: 0,
                            subject.blankOption?.voterNum ?: 0,
                            (subject.blankOption?.voterNum ?: 0) > 0 && mode == 2))
                }
                3 -> {
                    helper.setGone(R.id.container, true)
                    editText.visibility = View.GONE
                    helper.setGone(R.id.fl_result, true)
                    helper.addOnClickListener(R.id.fl_result)
                    val fillup = helper.getView<FrameLayout>(R.id.fl_result)
                    fillup.removeAllViews()
                    fillup.addView(RatioView(mContext, subject.blankOption?.ratio ?: 0,
                            subject.blankOption?.voterNum ?: 0,
                            (subject.blankOption?.voterNum ?: 0) > 0 && mode == 2))
                }
                else -> {
                    helper.setGone(R.id.container, false)
                }
            }
        }
    }

    /**
     * Keeps one watcher per subject for the lifetime of this holder instance.
     */
    private var watchers: MutableMap<SurveySubject, TextWatcher> = mutableMapOf()

    private inner class ReplyTextWatcher(var reply: SurveyReply): TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            // Stores the trimmed text, so "  ab " is saved as "ab".
            reply.blank = editable.toString().trim()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
