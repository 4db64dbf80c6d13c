/*
 * Shows the wrong questions of one exercise as a two-column grid ordered by user display name, and
 * opens a one-question dialog when an item is tapped. onPrepareData starts two independent
 * subscriptions: one loads the wrong questions for the exercise id carried by the intent, and the
 * other observes the classroom users. Both results meet in the shared wrongQuestions list. The
 * question response fills it and builds the adapter, while each user emission swaps in fresh user
 * objects, re-sorts the list in place and refreshes the adapter.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.ListSorter
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.ExerciseWrongQuestionsResponse
import com.ixravel.logic.model.User
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import com.ixravel.logic.model.oralcalculation.ResultWrongQuestionView
import com.ixravel.logic.model.oralcalculation.WrongQuestion
import java.text.Collator
import java.util.Locale
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.WrongQuestionAdapter
import org.ixnozo.blackboard.android.ui.adapter.GridSpacingDecoration
import org.ixnozo.blackboard.android.ui.dialog.WrongQuestionDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils

class UserWrongQuestionListActivity : BaseActivity() {

    /**
     * The adapter receives this exact instance, and the list is only cleared and refilled, never
     * reassigned, so in-place sorting directly changes what the grid shows.
     */
    private val wrongQuestions: MutableList<ResultWrongQuestionView> = ArrayList()

    /**
     * The layout has to be set before setupTitleView and both loads, because they look up views by
     * id.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_user_wrong_question_list)
        setupTitleView()
        loadWrongQuestions()
        loadUsers()
    }

    private fun loadUsers() {
        val userFacade = ClassroomUserFacade.getInstance()
        addDisposable(userFacade.observeUsers().subscribe(object : ValueListener.ValueListenerBase<List<User?>>() {
            override fun onValue(users: List<User?>) {
                applyUsers(users)
            }
        }))
    }

    /**
     * For each question, this swaps in the User whose id matches. If users arrive before the
     * questions, the loop has nothing to update, and the null adapter makes the refresh call a
     * no-op.
     */
    private fun applyUsers(users: List<User?>) {
        for (wrongQuestion in wrongQuestions) {
            for (user in users) {
                if (wrongQuestion.user.id == user?.id) {
                    wrongQuestion.user = user
                }
            }
        }
        // The swapped-in users may carry different display names, so the order is rebuilt before
        // the grid is redrawn.
        sortWrongQuestions()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun setupTitleView() {
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View?) {
                finish()
            }
        })
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.oral_calculate_wrong_questions)
    }

    /**
     * Replaces the shared list's contents rather than the list itself, then sorts and wires a new
     * adapter around that same list.
     */
    private fun showWrongQuestions(wrongQuestions: List<ResultWrongQuestionView>) {
        this.wrongQuestions.clear()
        this.wrongQuestions.addAll(wrongQuestions)
        sortWrongQuestions()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(GridSpacingDecoration(ContentUtils.dpToPx(10f), 2))
        val adapter = WrongQuestionAdapter(this.wrongQuestions)
        adapter.setListener(object : WrongQuestionAdapter.OnWrongQuestionClickListener {
            // Copies the tapped WrongQuestion's position and content fields into a new question
            // marked WRONG and wraps it in a one-item list, so index 0 selects that only entry in
            // the dialog.
            override fun onClick(url: String, wrongQuestion: WrongQuestion) {
                val question = OralCalculationQuestion()
                question.questionHeight = wrongQuestion.questionHeight
                question.questionWidth = wrongQuestion.questionWidth
                question.leftX = wrongQuestion.leftX
                question.topY = wrongQuestion.topY
                question.questionContext = wrongQuestion.questionContext
                question.rightAnswer = wrongQuestion.rightAnswer
                question.answerResult = OralCalculationQuestion.AnswerResult.WRONG
                val questions = ArrayList<OralCalculationQuestion>()
                questions.add(question)
                val fragment = WrongQuestionDialog.newInstance(url, questions, 0)
                fragment.show(supportFragmentManager, "WrongQuestionDialog")
            }
        })
        recyclerView.adapter = adapter
    }

    /**
     * The id is read under the same extra key that start() writes, so the two key strings must
     * stay identical.
     */
    private fun loadWrongQuestions() {
        val execId = intent.getStringExtra("exercise_id")
        addDisposable(OralCalculationFacade.getInstance().loadWrongQuestions(execId).subscribe(object : ValueListener.ValueListenerBase<ExerciseWrongQuestionsResponse>() {
            override fun onValue(response: ExerciseWrongQuestionsResponse?) {
                handleResponse(response)
            }
        }))
    }

    /**
     * A null response or a null list leaves the screen without an adapter, and nothing is shown.
     */
    private fun handleResponse(response: ExerciseWrongQuestionsResponse?) {
        if (response?.resultWrongQuestionViews != null) {
            showWrongQuestions(response.resultWrongQuestionViews)
        }
    }

    /**
     * 排序: 非中文名字在前, 中文名字在后, 各自按中文排序规则排序
     */
    private fun sortWrongQuestions() {
        // One CHINA-locale collator orders both groups. For example, the display names "Bob", an
        // empty name and a name starting with a CJK character end up as the empty name, then
        // "Bob", and then the CJK name, because the empty string collates first within the first
        // group.
        val comparator = Collator.getInstance(Locale.CHINA)
        val chineseQuestions = ArrayList<ResultWrongQuestionView>()
        val nonChineseQuestions = ArrayList<ResultWrongQuestionView>()
        for (question in wrongQuestions) {
            // Entries with a null user or empty display name also land in the non-Chinese group,
            // so that group's comparator treats a missing name as empty.
            if (!TextUtils.isEmpty(question.user?.displayName)) {
                // Only the first character decides the group, so a name such as "A" followed by
                // Chinese characters is placed in the non-Chinese group.
                val name = question.user.displayName[0].toString()
                if (name.matches(Regex("[\u4e00-\u9fa5]"))) { // Unicode编码19968-40869区间范围是汉字字符
                    chineseQuestions.add(question)
                } else {
                    nonChineseQuestions.add(question)
                }
            } else {
                nonChineseQuestions.add(question)
            }
        }
        ListSorter.sort(nonChineseQuestions, object : Comparator<ResultWrongQuestionView> {
            override fun compare(p1: ResultWrongQuestionView, p2: ResultWrongQuestionView): Int {
                return comparator.compare(p1.user?.displayName ?: "", p2.user?.displayName ?: "")
            }
        })
        ListSorter.sort(chineseQuestions, object : Comparator<ResultWrongQuestionView> {
            override fun compare(p1: ResultWrongQuestionView, p2: ResultWrongQuestionView): Int {
                return comparator.compare(p1.user.displayName, p2.user.displayName)
            }
        })
        // Refilling the same list keeps the adapter's reference valid, so callers only need to
        // call notifyDataSetChanged afterwards.
        wrongQuestions.clear()
        wrongQuestions.addAll(nonChineseQuestions)
        wrongQuestions.addAll(chineseQuestions)
    }

    companion object {
        /**
         * Callers open the screen through this method, which puts the exercise id under the key
         * that loadWrongQuestions reads.
         */
        fun start(context: Context, execId: String) {
            val intent = Intent(context, UserWrongQuestionListActivity::class.java)
            intent.putExtra("exercise_id", execId)
            context.startActivity(intent)
        }
    }
}
