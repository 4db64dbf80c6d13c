/*
 * Shows only the wrongly answered questions from a list, one per page in a ViewPager2, with a
 * close button and an "n/total" counter. newInstance packs the image URL, a copy of the list and a
 * start position into the arguments. onCreate keeps only the WRONG answers and resets the start
 * position when it falls outside that filtered list. Each page is a WrongQuestionFragment built
 * from its question and the shared image URL. Page changes update selectedPosition, notify the
 * listener if one is set and refresh the counter.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.common.module.facade.base.ui.BaseDialogFragment
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.dialog.fragments.WrongQuestionFragment
import org.ixnozo.blackboard.android.utils.ContentUtils

class WrongQuestionDialog: BaseDialogFragment() {

    private var listener: OnQuestionSelectedListener? = null
    private var imageUrl: String = ""
    private val questions: MutableList<OralCalculationQuestion> = mutableListOf()
    private var selectedPosition = 0

    interface OnQuestionSelectedListener {
        fun onPageSelected(position: Int, question: OralCalculationQuestion)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment);

        arguments?.let { bundle ->
            imageUrl = bundle.getString("image_url") ?: ""
            (bundle.getSerializable("question_list") as? ArrayList<OralCalculationQuestion>)?.let {
                // The filtered list is what the pager and the counter use, so select_position is
                // an index into it. For example, 5 questions with wrong answers at 1 and 3 give a
                // list of size 2, and a select_position of 3 is reset to 0.
                it.forEach { q ->
                    if (q.answerResult == OralCalculationQuestion.AnswerResult.WRONG) {
                        questions.add(q)
                    }
                }
            }
            selectedPosition = bundle.getInt("select_position")
            if (selectedPosition >= questions.size) {
                selectedPosition = 0
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The dialog height is 7/8 of the screen height; a 1600px screen gives 1400px.
            val dm = ContentUtils.getScreenHeight()
            val lp = this.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = ((dm / 8F) * 7).toInt()
            this.attributes = lp
            this.setBackgroundDrawable(ColorDrawable(0x00000000))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Neither the back key nor an outside touch dismisses this dialog; the close button is the
        // exit wired up here.
        return Dialog(context).apply {
            this.setCancelable(false)
            this.setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_wrong_question, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            EventDispatcher.onViewClick(it)
            onBackPressed()
        }

        // The adapter is attached before setCurrentItem so that the start position refers to
        // existing pages.
        view.findViewById<ViewPager2>(R.id.view_pager).adapter = QuestionPagerAdapter()
        view.findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedPosition = position
                // position comes from the pager, whose item count equals questions.size, so the
                // lookup stays in range.
                listener?.onPageSelected(position, questions[position])
                updatePageNumber()
            }
        })

        // Jumps without animation. updatePageNumber is called next so the counter is correct
        // whether or not this jump fires onPageSelected.
        view.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(selectedPosition, false)

        updatePageNumber()
    }

    @SuppressLint("SetTextI18n")
    private fun updatePageNumber() {
        requireView().findViewById<TextView>(R.id.tv_pager_num).apply {
            // selectedPosition is zero-based, so position 0 of 3 shows "1/3".
            this.text =  "${selectedPosition + 1}/${questions.size}"
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Its state is tied to the dialog fragment, and the page count follows the filtered questions
     * list.
     */
    inner class QuestionPagerAdapter: FragmentStateAdapter(this@WrongQuestionDialog) {

        override fun getItemCount(): Int {
            return questions.size
        }

        override fun createFragment(position: Int): Fragment {
            return WrongQuestionFragment.newInstance(questions[position], imageUrl)
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(imageUrl: String, questionList: List<OralCalculationQuestion>, selectPosition: Int): WrongQuestionDialog {
            return WrongQuestionDialog().apply {
                arguments = Bundle().apply {
                    putString("image_url", imageUrl)
                    // The list is copied into an ArrayList because putSerializable needs a
                    // Serializable container; the elements must be Serializable as well.
                    putSerializable("question_list", ArrayList<OralCalculationQuestion>(questionList))
                    putInt("select_position", selectPosition)
                }
            }
        }
    }

}
