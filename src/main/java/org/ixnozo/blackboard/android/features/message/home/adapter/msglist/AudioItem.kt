/*
 * Binds the homework card for view type 222: the base delegate binds the shared card, then the
 * message's audio, which may be null, goes to bindAudio with the holder.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@ItemProviderTag(viewType = 222, layout = R.layout.item_msg_card_homework_audio)
class AudioItem : HomeworkMessageDelegate() {

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(holder, message, position)

        if (message != null) {
            val audio = message.messageAudio
            bindAudio(audio, message, holder)
        }
    }


}
