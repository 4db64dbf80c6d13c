/*
 * Shows a message's details in a list above a recording widget and, on save, hands the recorded
 * file on according to two string arguments. The create factory packs the message, mode, result
 * type and an optional earlier recording into arguments, which onCreate unpacks before any view
 * work. The view setup then configures the widget and list, and the listeners keep recordFile in
 * step with the widget. The save click then either launches a follow-up activity or returns the
 * file to the caller. Page start and end events from the enclosing pager, and the public
 * isRecording check, reach the widget only while its container is in the view.
 */
package org.ixnozo.blackboard.android.features.message.partake.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.callback.ValueCallback2
import org.ixnozo.blackboard.android.features.growth.activity.AddGrowthRecorderActivity
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.album.ImageCopier
import org.ixnozo.blackboard.android.features.message.punchcard.listener.ImageClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchPageListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceImage
import org.ixnozo.blackboard.android.support.audio.NativeAudioRecorder
import org.ixnozo.blackboard.android.support.audio.module.RecordFile
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.ui.widget.TitleView

class RecordVoiceFragment : BaseFragment() {

    /**
     * Assigned only when the MESSAGE argument is a Message; setupTitle and onViewCreated read it,
     * so the fragment must be built with one, as create does.
     */
    private lateinit var message: Message
    /**
     * Starts from the RECORD_FILE argument, then is replaced by each value the widget reports; the
     * save click does nothing while it is null.
     */
    private var recordFile: RecordFile? = null
    private lateinit var type: String
    /**
     * True when create saw an AISPEECH homework message; onViewCreated then gives the widget a
     * NativeAudioRecorder instead of its default.
     */
    private var aiRecord = false

    /**
     * Receives image taps from the list; while null, taps are dropped.
     */
    var presenter: ImageClickListener? = null

    /**
     * Both callbacks test for the widget's container in the current view first, so events that
     * arrive with no view or no container are ignored.
     */
    val listener = object : PunchPageListener {
        override fun onPageStart() {
            view?.findViewById<FrameLayout>(R.id.addUltimateRecordBottomView)?.let {
                requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).checkAutoStopNotice()
            }
        }

        override fun onPageEnd() {
            view?.findViewById<FrameLayout>(R.id.addUltimateRecordBottomView)?.let {
                requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).autoStopRecording()
            }
        }

    }

    private val adapter = MessageDetailAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            when (val message = getSerializable(KEY_MESSAGE)) {
                is Message -> this@RecordVoiceFragment.message = message
            }
            // The default applies when the argument is missing, so a bare fragment acts in the
            // punch-send mode.
            type = getString(KEY_TYPE, TYPE_PARTAKE_PUNCH_SEND)!!
            // Writes the companion-level value that the save click reads later, not an instance
            // field.
            resultType = getString(KEY_RESULT_TYPE, RESULT_TYPE_DEFAULT_NO_NEED_RESULT)!!
            aiRecord = getBoolean(KEY_AI_RECORD)
            when (val record = getSerializable(KEY_RECORD)) {
                is RecordFile -> recordFile = record
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_record_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recorder is swapped before setupTitle runs, so the later widget setup happens with
        // the recorder already in place.
        if (aiRecord) {
            requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).setAudioRecorderManager(NativeAudioRecorder())
        }
        setupTitle()
        setupListeners()
        adapter.setMessage(message)
    }

    private fun setupTitle() {
        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(R.string.activity_recorder)
        // Back is ignored while the widget is recording, so a recording cannot be abandoned by
        // leaving.
        requireView().findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick {
            val view = requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view)
            if (view.isRecording.not()) {
                activity?.finish()
            }
        }
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view)
                .setRightTextView(R.string.save, SkinResources.getInstance().getColor(R.color.vi_assist_color)) //设置右控件
        requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).setHideMarkView(true)
        // Only homework messages of AISPEECH type get the suggested-duration text as the hint
        // before recording.
        if (message.category == Message.Category.HOMEWORK_MESSAGE) {
            if (message.homeworkView.homeworkType == Homework.Type.AISPEECH) {
                requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view)
                        .setCustomPreRecordUpStateText(getString(R.string.spoken_suggest_record_duration))
            }
        }
        // A recording passed in through the arguments is shown again in the widget.
        recordFile?.let {
            requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).setRecordFile(it) //回显录音
        }
    }

    private fun setupListeners() {
        adapter.setItemClickListener(object : ItemClickListener<RecordVoiceImage> {
            override fun onItemClick(itemView: View, position: Int, bean: RecordVoiceImage) {
                val image = bean.image
                val imageList = bean.imageList

                // Items without an image or an image list are not clickable.
                if (image == null || imageList == null) {
                    return
                }
                // indexOf gives -1 when the image is not in the list. The presenter gets
                // ImageCopier's result along with the image's position in the original list.
                val index = imageList.indexOf(image)
                val copy = ImageCopier.copyImages(imageList)

                presenter?.onImageClick(copy, index)
            }
        })
        // Keeps recordFile equal to the widget's latest file, which may be null, so save reflects
        // the current recording.
        requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).setRecordFileCallBack(object : ValueCallback2<RecordFile?> {
            override fun accept(file: RecordFile?) {
                recordFile = file
            }
        })
        requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view).rightTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click is reported before the null check, so it is recorded even when nothing
                // is saved.
                EventDispatcher.onViewClick(v)
                val file = recordFile
                if (file == null) {
                    return
                }
                // Example: type PARTAKE_PUNCH_SEND with NEED_RESULT finishes with result code 7000
                // and the file under RECORD_FILE, while ADD_GROWTH_RECORDER uses 7001. With
                // DEFAULT_NO_NEED_RESULT, the next activity starts without the file. Any other
                // type or result type does nothing.
                when (type) {
                    TYPE_PARTAKE_PUNCH_SEND -> {
                        when (resultType) {
                            RESULT_TYPE_DEFAULT_NO_NEED_RESULT -> {
                                // Starts the partake screen for the same message and closes this
                                // one; the recorded file is not passed along here.
                                PartakeMessageActivity.launch(requireActivity(), message)
                                activity?.finish()
                            }
                            RESULT_TYPE_NEED_RESULT -> {
                                val intent = Intent()
                                intent.putExtra(KEY_RECORD, file)
                                val activity = activity
                                if (activity != null) {
                                    // The result is set only if the fragment is still attached;
                                    // otherwise the click has no effect.
                                    activity.setResult(7000, intent)
                                    activity.finish()
                                }
                            }
                        }
                    }
                    TYPE_ADD_GROWTH_RECORDER -> {
                        when (resultType) {
                            RESULT_TYPE_DEFAULT_NO_NEED_RESULT -> {
                                // Opens the growth recorder with an empty string and -1 and then
                                // closes this screen; the file itself is not passed.
                                AddGrowthRecorderActivity.start(requireActivity(), "", -1)
                                activity?.finish()
                            }
                            RESULT_TYPE_NEED_RESULT -> {
                                val intent = Intent()
                                intent.putExtra(KEY_RECORD, file)
                                val activity = activity
                                if (activity != null) {
                                    activity.setResult(7001, intent)
                                    activity.finish()
                                }
                            }
                        }
                    }
                }
            }
        })

    }

    /**
     * Returns false when there is no view or the container is missing, so it can be called at any
     * point in the lifecycle.
     */
    fun isRecording(): Boolean {
        return if (view?.findViewById<FrameLayout>(R.id.addUltimateRecordBottomView) != null) {
            val addUltimateRecordBottomView = requireView().findViewById<AddUltimateRecordBottomView>(R.id.add_record_view)
            addUltimateRecordBottomView.isRecording
        } else {
            false
        }
    }

    /**
     * Builds instances and holds the argument keys and the accepted type and result-type strings.
     */
    companion object Factory {
        private const val TYPE_PARTAKE_PUNCH_SEND = "PARTAKE_PUNCH_SEND"
        private const val TYPE_ADD_GROWTH_RECORDER = "ADD_GROWTH_RECORDER"

        private const val RESULT_TYPE_DEFAULT_NO_NEED_RESULT = "DEFAULT_NO_NEED_RESULT"
        private const val RESULT_TYPE_NEED_RESULT = "NEED_RESULT"

        /**
         * Public so that callers can read or set these arguments directly.
         */
        const val KEY_AI_RECORD = "AI_RECORD"
        const val KEY_RESULT_TYPE = "RESULT_TYPE"

        private const val KEY_TYPE = "TYPE"
        private const val KEY_MESSAGE = "MESSAGE"
        private const val KEY_RECORD = "RECORD_FILE"

        // Shared by all instances; set from the arguments in onCreate
        private var resultType = RESULT_TYPE_DEFAULT_NO_NEED_RESULT

        /**
         * @param resultType 类型：[Factory.RESULT_TYPE_DEFAULT_NO_NEED_RESULT] 和 [Factory.RESULT_TYPE_NEED_RESULT]
         */
        fun create(message: Message, type: String, resultType: String, recordFile: RecordFile?): RecordVoiceFragment {
            // Packs everything onCreate unpacks; the record file is stored only when present, so
            // onCreate's type check leaves recordFile null otherwise.
            val bundle = Bundle()
            bundle.putSerializable(KEY_MESSAGE, message)
            if (recordFile != null) {
                bundle.putSerializable(KEY_RECORD, recordFile)
            }
            bundle.putString(KEY_TYPE, type)
            bundle.putString(KEY_RESULT_TYPE, resultType)
            // The safe call makes a null homeworkView give false. For example, an AISPEECH
            // homework gives true, which later installs the NativeAudioRecorder.
            bundle.putBoolean(KEY_AI_RECORD, message.homeworkView?.homeworkType == Homework.Type.AISPEECH)
            val fragment = RecordVoiceFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
