/*
 * Turns AudioCallback events into calls on HomeworkResultPresenter2, with each event mapped to one
 * presenter method. With no presenter, every event does nothing. Only onStringResult uses stored
 * state, the homework id given at construction or through setHomeworkId.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import com.ixravel.logic.model.Audio
import org.ixnozo.blackboard.android.features.message.homework.callback.AudioCallback
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter2

// Forwards the callback's actions to the presenter, if one is set
internal class HomeworkResultForwarder(
	private val context: Context,
	private val listener: HomeworkResultPresenter2? = null,
	private var homeworkId: String? = null
) : AudioCallback {

	fun setHomeworkId(homeworkId: String?) {
		this.homeworkId = homeworkId
	}

	override fun onStringResult(resultId: String) {
		// Until a non-null homework id has been set, string results are dropped rather than
		// forwarded.
		val currentHomeworkId = homeworkId ?: return
		listener?.confirmResult(resultId, currentHomeworkId)
	}

	/**
	 * This event supplies its own homework id, so the stored one is not consulted here or in the
	 * later handlers.
	 */
	override fun onAudioFlag(homeworkId: String, resultId: String, flag: Boolean) {
		listener?.markResult(homeworkId, resultId, flag)
	}

	override fun onAudioFlagCleared(homeworkId: String, resultId: String, flag: Boolean) {
		listener?.setExcellent(homeworkId, resultId, flag)
	}

	override fun onAudioRecord(resultId: String, homeworkId: String, type: String?, audio: Audio?) {
		// The stored context is passed first, followed by the ids in the callback's order: result,
		// then homework.
		listener?.submitRevision(context, resultId, homeworkId, type, audio)
	}

	override fun onAudioPair(resultId: String, homeworkId: String) {
		listener?.passResult(resultId, homeworkId)
	}

	override fun onAudioPosition(resultId: String, homeworkId: String, type: String, position: Int) {
		listener?.markHomework(resultId, homeworkId, type, position)
	}
}
