package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.b.a_2
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@a_2(a = 222, b = R.layout.item_msg_card_homework_audio)
class AudioItem : HomeworkMessageDelegate() {

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(holder, message, position)

        if (message != null) {
            val audio = message.messageAudio
            bindAudio(audio, message, holder)
        }
    }


}
