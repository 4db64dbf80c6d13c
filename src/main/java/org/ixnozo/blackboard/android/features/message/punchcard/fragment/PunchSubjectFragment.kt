/*
 * Shows one punch-card question (its stem, a bracketed type label and lettered option rows) from a
 * PunchSubject passed in through the fragment arguments, and reports edits and deletions to its
 * host. The subject is read from the arguments in onCreate, rendered by updateViews once the view
 * exists, and replaced when an edit activity returns a result. The host is found in onAttach, and
 * it is told of changes only if it implements PunchSubjectListener. An expand toggle appears only
 * when the stem needs more than two lines, and tapping it switches the stem between two lines and
 * unlimited lines.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import skin.support.widget.SkinCompatLinearLayout
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.CommonUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchSubject
import com.ixravel.logic.model.survey.SurveyOptionsV2
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchQuestionBlankActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchQuestionSelectionActivity
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 打卡题目
 */
class PunchSubjectFragment : BaseFragment() {

  companion object {

    /**
     * The subject may be null; the fragment then renders no question content and its edit and
     * delete actions do nothing.
     */
    fun newInstance(image: PunchSubject?): PunchSubjectFragment {
      return PunchSubjectFragment().apply {
        arguments = Bundle().apply {
          // The "question" key must match the one read in onCreate.
          putSerializable("question", image)
        }
      }
    }

  }

  private var subject: PunchSubject? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing argument or one of another type leaves subject null.
    subject = arguments?.getSerializable("question") as? PunchSubject
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_punch_subject, container, false)
  }

  private var listener: PunchSubjectListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The Activity branch wins whenever hostActivity is an Activity, so the parent fragment is
    // never considered in that case, even if the activity does not implement the listener.
    val listener: Any? = when {
      hostActivity is Activity -> hostActivity
      parentFragment != null -> parentFragment
      else -> null
    }
    if (listener != null && listener is PunchSubjectListener) {
      this.listener = listener
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    updateViews()
    requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
      EventDispatcher.onViewClick(it)
      CommonDialogService.peekInstance().createDialog(requireContext())
        .setMessage(R.string.delete_survey_option)
        .addButton(R.string.dialog_cancel, object : DialogClickListener {
          override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
          }
        })
        .addButton(R.string.dialog_confirm, object : DialogClickListener {
          override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
            // Confirming only notifies the host; removing this fragment or its view is left to the
            // listener.
            if (subject != null && listener != null) listener!!.onSubjectRemoved(subject!!)
          }
        }).show(childFragmentManager, CommonDialog::class.java.name)
    }
    requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener {
      EventDispatcher.onViewClick(it)
      startEdit()
    }
    requireView().findViewById<TextView>(R.id.tv_expand).setOnClickListener {
      EventDispatcher.onViewClick(it)
      // A cap above two means the stem is currently expanded, so the tap collapses it back to two
      // lines.
      if (requireView().findViewById<TextView>(R.id.tv_topic).maxLines > 2) {
        requireView().findViewById<TextView>(R.id.tv_topic).maxLines = 2
        requireView().findViewById<TextView>(R.id.tv_expand).text = getString(R.string.expand_true)
        requireView().findViewById<TextView>(R.id.tv_expand)
          .setCompoundDrawablesWithIntrinsicBounds(null, null, SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrow_down), null)
      } else {
        requireView().findViewById<TextView>(R.id.tv_topic).maxLines = Int.MAX_VALUE
        requireView().findViewById<TextView>(R.id.tv_expand).text = getString(R.string.expand_false)
        requireView().findViewById<TextView>(R.id.tv_expand)
          .setCompoundDrawablesWithIntrinsicBounds(null, null, SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrow_up), null)
      }
    }
    requireView().findViewById<TextView>(R.id.tv_topic)
      .viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // Removing the listener first makes this check run only on the first layout pass.
        requireView().findViewById<TextView>(R.id.tv_topic).viewTreeObserver.removeOnGlobalLayoutListener(this)
        val tv = requireView().findViewById<TextView>(R.id.tv_topic)
        // Measures the full stem at the view's real width without the TextView's maxLines cap, so
        // the line count reflects the whole text rather than the two visible lines.
        val layout = StaticLayout(
          tv.text,
          tv.paint,
          tv.width,
          Layout.Alignment.ALIGN_NORMAL,
          1f,
          0f,
          false
        )
        if (layout.lineCount > 2) {
          requireView().findViewById<TextView>(R.id.tv_expand).visibility = View.VISIBLE
        } else {
          requireView().findViewById<TextView>(R.id.tv_expand).visibility = View.GONE
        }
      }
    })
  }

  private fun updateViews() {
    // With a null subject, every view keeps its current content.
    subject?.let { subject ->
      requireView().findViewById<TextView>(R.id.tv_topic).text = subject.stem
      val option = when (subject.subjectType) {
        PunchCard.PunchMode.SELECT -> "【" + resources.getString(R.string.survey_single_selection) + "】"
        PunchCard.PunchMode.BLANK -> {
          val question = resources.getString(R.string.survey_fill_up)
          var type = ""
          // Any other blank type leaves type empty, so the label is just "【" + question + "】".
          when (subject.blankType) {
            PunchCard.BlankPunchType.COUNTER -> type = resources.getString(R.string.count_mode)
            PunchCard.BlankPunchType.TIMER -> type = resources.getString(R.string.timer_mode)
          }
          "【" + type + question + "】"
        }
        else -> {
          ""
        }
      }
      requireView().findViewById<TextView>(R.id.tv_option_type).text = option
      // Option rows are rebuilt only when the subject has at least one option.
      if (subject.options != null && subject.options.size > 0) {
        val container = requireView().findViewById<SkinCompatLinearLayout>(R.id.parent_option_container)
        addOptionViews(container, subject)
      }
    }
  }

  private fun addOptionViews(container: LinearLayout, subject: PunchSubject) {
    // Clearing first keeps repeated calls after an edit from stacking duplicate rows.
    container.removeAllViews()
    // Each option string is wrapped as the value of a new SurveyOptionsV2; if mapList returns
    // null, no rows are added.
    ContentUtils.mapList(subject.options) {
      val item = SurveyOptionsV2()
      item.value = it
      return@mapList item
    }?.let { options ->
      for (index in options.indices) {
        // Each row's label comes from its position through CommonUtils.toColumnLabel, so the order
        // of the options sets the labels.
        val view = OptionChooseView(
          context, CommonUtils.toColumnLabel(index), options[index].value, options[index].image,
          0
        )
        container.addView(view)
      }
    }

  }

  private fun startEdit() {
    subject?.let { subject ->
      when (subject.subjectType) {
        // Request code 100 must match the check in onActivityResult; other subject types open no
        // editor.
        PunchCard.PunchMode.SELECT -> PunchQuestionSelectionActivity.startFromFragment(this, subject, 100)
        PunchCard.PunchMode.BLANK -> PunchQuestionBlankActivity.startFromFragment(this, subject, 100)
        else -> {}
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled results and results without data leave the subject unchanged.
    if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
      val oldSubject = subject
      // A result without a PunchSubject under "question" is treated as a deletion of the previous
      // subject.
      subject = data.getSerializableExtra("question") as? PunchSubject
      updateViews()
      if (subject == null && oldSubject != null) {
        listener?.onSubjectRemoved(oldSubject)
      } else if (subject != null) {
        listener?.onSubjectUpdated(subject!!)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Implemented by the host activity or parent fragment to keep its own list of subjects in step
   * with this fragment.
   */
  interface PunchSubjectListener {
    fun onSubjectUpdated(subject: PunchSubject)
    fun onSubjectRemoved(subject: PunchSubject)
  }
}
