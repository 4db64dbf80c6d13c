/*
 * Binds article-link message cards of view type 403. convert reads the first link in the notice's
 * extras and shows its title and image. It then wires the item tap to ArticleLinkClickListener and
 * the long press to handleLongClick. trackMessageClick is left empty, so calls to it do nothing
 * for this card, and a tap only records the view click and opens the link url.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

@ItemProviderTag(viewType = 403, layout = R.layout.item_msg_card_article)
class ArticleMessageCard : MessageCardAdapter() {
    override fun convert(helper: BaseViewHolder?, data: Message?, position: Int) {
        // A message without a notice leaves the recycled view untouched.
        if (data == null || data.notice == null) {
            return
        }

        data.notice.apply {
            val extra = data.notice?.extras
            val links = extra?.links
            if (!links.isNullOrEmpty()) {
                // Only the first link is shown, and any further links are ignored. A null first
                // element skips all binding, including both listeners.
                val link = extra?.links!![0]
                if(link != null){
                    helper?.setText(R.id.tv_article_title, link.title)
                    // A missing imageUrl is passed on as an empty string instead of null.
                    ImageLoaderUtils.loadPartyLogo(this@ArticleMessageCard.mContext, link.imageUrl ?: "", helper?.getView<ImageView>(R.id.iv_article_img))

                    helper?.getView<View>(R.id.layout_item)?.apply {
                        this.setOnClickListener(ArticleLinkClickListener(link, this@ArticleMessageCard, helper, data))
                    }

                    helper?.getView<View>(R.id.layout_item)?.apply {
                        this.setOnLongClickListener {
                            handleLongClick(data)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the link and the card so the tap can open the link through the card's context. A null
     * url is passed on as an empty string.
     */
    class ArticleLinkClickListener(private val link: Extras.ExtrasLink, private val card: ArticleMessageCard, private val holder: BaseViewHolder?, private val data: Message) : View.OnClickListener {
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            ContentUtils.openUrl(card.mContext, link.url ?: "")
        }
    }

    override fun trackMessageClick(message: Message) {
        // 点击在 ArticleLinkClickListener 中处理
    }
}
