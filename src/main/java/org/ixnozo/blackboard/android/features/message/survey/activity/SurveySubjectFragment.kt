/*
 * Shows survey questions or replies in a RecyclerView and routes row taps to editors, detail
 * screens, image preview and album picking. The factory's arguments set the row type and flags in
 * onCreate. Message and survey come through setters and must be set before the view is created,
 * because initRecyclerView and the vote check read them there. Results from launched screens come
 * back in onActivityResult, which updates optionItems or the images of currentReply and then
 * redraws the adapter. collectAnswers walks the replies, fills answerSurveys and will not return
 * them while a required question is unanswered.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.model.survey.AnswerSurvey
import com.ixravel.logic.model.survey.ImageReply
import com.ixravel.logic.model.survey.Question
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.survey.SurveyReply
import com.ixravel.logic.model.survey.SurveySubject
import com.ixravel.logic.model.survey.SurveyV2
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable
import kotlinx.android.synthetic.main.frag_survey_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.adapter.SurveySubjectAdapter
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.ImageOptionHolder
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.utils.ContentUtils

class SurveySubjectFragment : BaseFragment() {

    companion object Factory {

        /**
         * Editing form: anonymity and availability are off and there is no classroom id.
         */
        fun newInstance(
            type: Int,
            optionItems: List<SurveySubject>,
            isExpandable: Boolean
        ): SurveySubjectFragment {
            return newInstance(type, optionItems, false, false, isExpandable, null)
        }

        /**
         * Packs every setting into the arguments bundle, and onCreate reads them back under the
         * same keys. The list must be Serializable at runtime, or the cast throws
         * ClassCastException.
         */
        fun newInstance(
            type: Int,
            optionItems: List<SurveySubject>,
            isAnonymous: Boolean,
            isAvailable: Boolean,
            isExpandable: Boolean,
            classroomId: String?
        ): SurveySubjectFragment {
            val fragment = SurveySubjectFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putSerializable("optionItems", optionItems as Serializable)
            args.putBoolean("isAnonymous", isAnonymous)
            args.putBoolean("isAvailable", isAvailable)
            args.putBoolean("isExpandable", isExpandable)
            args.putString("KEY_CLASSROOM_ID", classroomId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Handed to the adapter in initRecyclerView, and its classroomId is used to look up the voter,
     * so setMessage has to be called before the view is created.
     */
    private var message: Message? = null
    private var isAnonymous: Boolean = false
    private var isAvailable: Boolean = false
    private var isExpandable: Boolean = false
    private var classroomId: String? = null

    private var adapter: SurveySubjectAdapter? = null

    /**
     * Read in onViewCreated to check who has voted, and in collectAnswers, which gives no answers
     * unless the survey is available.
     */
    private var survey: SurveyV2? = null

    fun setMessage(message: Message?) {
        this.message = message
    }

    fun setSurvey(survey: SurveyV2?) {
        this.survey = survey
    }

    /**
     * Built for the first participation notice and reused after that, so later calls show the text
     * built on the first call.
     */
    private var tipsDialog: CommonDialog.Builder? = null

    /**
     * The reply whose images are being previewed or picked. It is set before those screens launch
     * so that applyAlbumImages knows which reply to change when their result returns.
     */
    private var currentReply: SurveyReply? = null
    /**
     * 问题列表
     */
    private var optionItems = ArrayList<SurveySubject>()
    //option的类型
    private var type = 2

    /**
     * Cleared and refilled on each findUnansweredRequiredIndex call and returned as is by
     * collectAnswers, so a later collect also clears the list a caller already holds.
     */
    private val answerSurveys = ArrayList<AnswerSurvey>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without arguments the field defaults stay: type 2, an empty list and all flags off.
        if (args != null) {
            type = args.getInt("type")
            @Suppress("UNCHECKED_CAST")
            optionItems = args.getSerializable("optionItems") as ArrayList<SurveySubject>
            isAnonymous = args.getBoolean("isAnonymous", false)
            isAvailable = args.getBoolean("isAvailable", false)
            isExpandable = args.getBoolean("isExpandable", false)
            classroomId = args.getString("KEY_CLASSROOM_ID", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frag_survey_detail, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        // Without a survey from setSurvey no participation dialog can appear.
        survey?.let { checkVoteUser(it.isVoted, it.voteUserId) }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(hostContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val surveyOptionAdapter = SurveySubjectAdapter(
            type,
            optionItems as List<SurveySubject>,
            isAnonymous,
            isAvailable,
            isExpandable,
            classroomId
        )
        adapter = surveyOptionAdapter
        adapter?.setMessage(message)
        recyclerView.isNestedScrollingEnabled = false
        // Only types 0, 2 and 4 get 0.5dp separators inset 16dp on both sides; rows of other types
        // have no dividers.
        if (type == 0 || type == 4 || type == 2) {
            recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context).size(
                    DensityUtils.dp2px(
                        hostContext,
                        0.5f
                    )
                ).color(
                    SkinResources.getInstance().getColor2(R.color.com_separator_color)
                ).margin(
                    DensityUtils.dp2px(hostContext, 16f),
                    DensityUtils.dp2px(hostContext, 16f)
                ).build()
            )
        }
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                when (view.id) {
                    // Blank-answer details open only for type 2 and when at least one person
                    // answered; with zero voters the tap does nothing.
                    R.id.fl_result -> {
                        val item = surveyOptionAdapter.data[position]
                        if (item is SurveyReply) {
                            val blankOption = item.blankOption
                            if (blankOption.voterNum > 0 && type == 2) {
                                BlankDetailActivity.start(
                                    hostActivity, item.qid, isAnonymous, classroomId
                                )
                            }
                        }
                    }
                    // Image-answer details follow the same rule, and an empty string is passed
                    // when there is no classroom id.
                    R.id.container_result -> {
                        val item = surveyOptionAdapter.data[position]
                        if (item is SurveyReply) {
                            val imageOption = item.imageOption
                            if (imageOption.voterNum > 0 && type == 2) {
                                ImageQuestionDetailActivity.start(
                                    this@SurveySubjectFragment,
                                    item.qid, isAnonymous, classroomId ?: ""
                                )
                            }
                        }
                    }
                    // Opens the editor that matches the question type with request code 1, and the
                    // edited question comes back in onActivityResult. Every type other than
                    // MULTIPLE, SINGLE and BLANK goes to the image editor. The row must hold a
                    // Question, or the cast throws.
                    R.id.iv_add_question -> {
                        val currentQuestion = surveyOptionAdapter.data[position] as Question
                        when (currentQuestion.type) {
                            QuestionType.MULTIPLE, QuestionType.SINGLE -> {
                                SurveyQuestionSelectionActivity.launchFromFragment(
                                    this@SurveySubjectFragment,
                                    currentQuestion.type,
                                    currentQuestion,
                                    1
                                )
                            }
                            QuestionType.BLANK -> {
                                SurveyQuestionBlankActivity.launch(
                                    this@SurveySubjectFragment,
                                    currentQuestion, 1
                                )
                            }
                            else -> {
                                SurveyQuestionImageActivity.launch(
                                    this@SurveySubjectFragment,
                                    currentQuestion,
                                    1
                                )
                            }
                        }
                    }
                    // The row is removed only after the user confirms in showDeleteOptionDialog.
                    R.id.iv_option_remove -> {
                        showDeleteOptionDialog(surveyOptionAdapter.data[position] as SurveySubject)
                    }
                }
            }
        })
        adapter?.setImageOptionListener(object : ImageOptionHolder.ImageOptionListener {
            // Remembers the reply and opens the preview at the tapped index with request code 200.
            // Each image is passed by its original address, with the flag set for images that are
            // not compressed.
            override fun onImageClick(image: Image, images: List<Image>, position: Int, data: SurveyReply) {
                currentReply = data
                val imageList = images.mapTo(ArrayList<AlbumImage>()) { AlbumImage(it.original, !it.isCompressed) }
                ImagePreviewPagerActivity.launchFromFragment(this@SurveySubjectFragment, imageList, position, false, 200)
            }

            override fun onImagesChanged(replyData: SurveyReply) {
                currentReply = replyData
                // A reply holds up to 9 images: with 3 already attached the album allows 6 more,
                // and a count above 9, such as 11, is clamped to 0 below.
                val selectNumber = 9 - (replyData.imageReply?.images?.size ?: 0)
                val intent = Intent(context, AlbumActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val bundle = Bundle()
                bundle.putInt("image_select_picture_key", if (selectNumber < 0) 0 else selectNumber)
                intent.putExtras(bundle)
                // Uses request code 2; onActivityResult appends the album's result to
                // currentReply.
                startActivityForResult(intent, 2)
            }

        })

        // Called after both listeners are set and before the adapter is attached to the list.
        adapter?.finishInitialize()
        recyclerView.adapter = adapter
    }

    /**
     * Redraws every row; used after optionItems or a reply's images change.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun collectAnswers(): ArrayList<AnswerSurvey>? {
        // Only the answering form (type 1) of an available survey produces answers; in every other
        // case the result is null, the same as when validation fails.
        if (survey == null || !survey!!.isAvailable || type != 1) {
            return null
        }
        // The search also refills answerSurveys as a side effect. A found index of 2 gives
        // position + 1 = 3, so the toast names question 3; -1 means every required question has an
        // answer.
        val position = findUnansweredRequiredIndex()
        if (position + 1 > 0) {
            ToastHelper.show(resources.getString(R.string.question_index_must_answer, position + 1))
            return null
        }
        return answerSurveys
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // An edited question replaces its equal entry at the same index: one found at index 3
            // is removed and put back at 3. A question with no equal entry is appended. Both
            // indexOf and remove match by equals.
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                if (data == null) return
                val currentQuestion = data.getSerializableExtra("question") ?: return
                currentQuestion as Question
                val position = optionItems.indexOf(currentQuestion)
                if (position > -1) {
                    optionItems.remove(currentQuestion)
                    optionItems.add(position, currentQuestion)
                } else {
                    optionItems.add(currentQuestion)
                }
                refreshAdapter()
            }
            // From the preview, the returned list replaces the reply's images, so images removed
            // there are gone.
            requestCode == 200 && resultCode == 102 -> {
                val list = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                applyAlbumImages(list, true)
            }
            // From the album, the picked images are appended. Results 102 and 1001 carry the list
            // under different extra keys.
            requestCode == 2 -> {
                when (resultCode) {
                    102 -> {
                        val list = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                        applyAlbumImages(list, false)
                    }
                    1001 -> {
                        val list = data?.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
                        applyAlbumImages(list, false)
                    }
                }
            }
        }
    }

    private fun applyAlbumImages(list: List<AlbumImage>?, reset: Boolean) {
        // Does nothing when no reply is being edited, when no list is returned, or when the list
        // is empty outside a reset. So clearing every image in the preview empties the reply.
        if (currentReply != null && ((reset && list != null) || (list?.size ?: 0) > 0)) {
            // Creates the image reply and its list when they are missing, so the add below has a
            // target.
            if (currentReply?.imageReply == null) {
                currentReply?.imageReply = ImageReply()
            }
            if (currentReply?.imageReply?.images == null) {
                currentReply?.imageReply?.images = ArrayList()
            }
            val curImages = currentReply?.imageReply?.images ?: ArrayList()
            val newImages = ArrayList<Image>()
            // For paths that start with http, ignoring case, the Image objects already on the
            // reply with the same original are kept. Every other path becomes a new image.
            list?.forEach {
                val path = it.path
                if (path != null && path.startsWith("http", true)) {
                    newImages.addAll(curImages.filter { img -> img.original == it.path })
                } else {
                    newImages.add(ContentUtils.toImage(it))
                }
            }
            // newImages is built before this clear because remote entries are looked up among the
            // current images.
            if (reset) {
                currentReply?.imageReply?.images?.clear()
            }
            // With reset the images end up in the returned order; without it the new images go
            // after the existing ones.
            currentReply?.imageReply?.images?.addAll(newImages)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showDeleteOptionDialog(subject: SurveySubject) {
        // Cancel only closes the dialog; confirm removes the subject only when it is a Question.
        val dialog = CommonDialogService.peekInstance().createDialog(hostContext)
            .setTitle(R.string.tips_title)
            .setMessage(R.string.delete_survey_option)
            .addButton(R.string.dialog_cancel, DismissDialogListener())
            .addButton(R.string.dialog_confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    if (subject is Question) {
                        optionItems.remove(subject)
                        // Renumbers the rest from 0 so ids follow list order: removing the second
                        // of four leaves ids 0, 1, 2. Every remaining item must be a Question, or
                        // the cast throws.
                        for (i in 0 until optionItems.size) {
                            (optionItems[i] as Question).setId(i)
                        }
                        adapter?.notifyDataSetChanged()
                    }
                    dialog.dismiss()
                }
            })
        dialog.show(
            childFragmentManager,
            CommonDialogService::class.java.name
        )
    }

    /**
     * Tells the user that someone else has already taken part. A voter found locally for the
     * message's classroom is checked at once; otherwise the user is fetched through
     * ClassroomFacade. No dialog appears when the voter is the current user.
     */
    private fun checkVoteUser(isVoted: Boolean, voteUserId: String) {
        if (!isVoted) return

        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(voteUserId, message?.classroomId)
        if (user != null) {
            if (user.id != Myself.get().userId) {
                showParticipatedDialog(user.displayName)
            }
        } else {
            fetchVoteUser(voteUserId)
        }
    }

    private fun fetchVoteUser(voteUserId: String) {
        addDisposable(ClassroomFacade.getInstance()
            .fetchUsersInClassroom(UsersInClassroomRequest(message?.classroomId, listOf(voteUserId)))
            .subscribe(object : ValueListener.ValueListenerBase<List<User>>() {
                override fun onValue(users: List<User>) {
                    // The fragment may be gone by the time the response arrives, so it must still
                    // be added; only the first returned user is checked.
                    if (isFragmentAdded() && users.isNotEmpty() && users[0].id != Myself.get().userId) {
                        showParticipatedDialog(users[0].displayName)
                    }
                }
            }))
    }

    private fun showParticipatedDialog(displayName: String) {
        if (tipsDialog == null) {
            val dialog = CommonDialogService.peekInstance().createDialog(hostContext)
            tipsDialog = dialog.setMessage(getString(R.string.survey_has_participated, displayName))
                .addButton(R.string.i_know, IKnowDialogListener())
        }
        tipsDialog?.show(childFragmentManager, "AlreadyInvolvedTipsDialog")
    }

    /**
     * 找到必答题中没有答案的位置
     */
    private fun findUnansweredRequiredIndex(): Int {
        // Scans in list order and counts only SurveyReply items. The scan stops at the first
        // required reply with no answer, so replies after it are not collected. A reply of any
        // other type counts as unanswered, and -1 is returned when nothing is missing.
        answerSurveys.clear()
        var empty = -1
        for (i in 0 until optionItems.size) {
            val item = optionItems[i]
            if (item is SurveyReply) {
                val flag = when {
                    item.type == QuestionType.SINGLE || item.type == QuestionType.MULTIPLE -> !collectSelectionAnswer(item)
                    item.type == QuestionType.BLANK -> !collectBlankAnswer(item)
                    item.type == QuestionType.IMAGE -> !collectImageAnswer(item)
                    else -> true
                }
                if (flag && item.isMustAnswer) {
                    empty = i
                    break
                }
            }
        }
        return empty
    }

    /**
     * Adds an answer only for non-empty text; an empty or missing blank counts as unanswered.
     */
    private fun collectBlankAnswer(item: SurveyReply): Boolean {
        val blank = item.blank
        return if (StringUtils.isNotEmpty(blank)) {
            val answerSurvey = AnswerSurvey()
            answerSurvey.qid = item.qid
            answerSurvey.blank = item.blank
            answerSurveys.add(answerSurvey)
            return true
        } else {
            false
        }
    }

    /**
     * Records the indices of voted options: votes on options 0 and 2 give optionKeys [0, 2]. With
     * no vote nothing is added and false is returned.
     */
    private fun collectSelectionAnswer(item: SurveyReply): Boolean {
        val answerSurvey = AnswerSurvey()
        answerSurvey.qid = item.qid
        var flag = false
        for (j in item.getOptions().indices) {
            if (item.options[j].isVote) {
                flag = true
                answerSurvey.optionKeys.add(j)
            }
        }
        if (answerSurvey.optionKeys.isNotEmpty()) {
            answerSurveys.add(answerSurvey)
        }
        return flag
    }

    /**
     * The reply counts as answered when it has at least one image, and the answer carries the
     * reply's image list.
     */
    private fun collectImageAnswer(item: SurveyReply): Boolean {
        val answerSurvey = AnswerSurvey()
        answerSurvey.qid = item.qid
        if (item.imageReply?.images.isNullOrEmpty()) {
            return false
        } else {
            answerSurvey.images = item.imageReply?.images
            answerSurveys.add(answerSurvey)
            return true
        }
    }

}
