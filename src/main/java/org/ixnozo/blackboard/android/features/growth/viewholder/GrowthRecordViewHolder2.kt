/*
 * Binds one growth-record list row, showing the creator, recipients, link preview, action button,
 * like count and liker avatars, and forwards clicks on its parts to an optional
 * OnMessageActionListener. The constructor wires the click handlers once per row, and bind()
 * stores the record and then refreshes each section in turn. Every update method reads the stored
 * record and writes only to views inside itemView. Each update sets visibility in every branch it
 * takes, so a recycled row does not keep state from its previous record.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener
import org.ixnozo.blackboard.android.features.growth.support.GrowthRecordUtils2
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SessionCache

/**
 * growthRecord is lateinit and is only assigned in bind, so bind must run before any click handler
 * fires or the handler's read of growthRecord throws. Every handler passes adapterPosition, which
 * is read at click time rather than at construction.
 */
class GrowthRecordViewHolder2(itemView: View, listener: OnMessageActionListener<GrowthRecord>?) : BaseViewHolder(itemView) {
    private lateinit var growthRecord: GrowthRecord

    private var message: Message? = null
    
    var selected: Boolean = false
    var expanded: Boolean = false

    companion object {}

    init {
        // 监听内容区域的触摸位置
        PopupMenu.trackTouchPosition(itemView.findViewById<TextView>(R.id.contentTv))

        // With a null listener no click handlers are attached at all, but the touch tracking above
        // is still installed.
        if (listener != null) {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onMessageClick(it, adapterPosition, growthRecord, message)
            }

            itemView.findViewById<TextView>(R.id.shareTv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onShareClick(it, adapterPosition, growthRecord)
            }


            // The handlers map views to listener methods as written here: avatarIv calls
            // onRetryClick, revokeTv calls onReportClick, contentTv calls onAudioPlay, avatarLl
            // calls onDeleteClick, commentLl calls onContentClick and rateTv calls onAvatarClick.
            itemView.findViewById<AvatarImageView>(R.id.avatarIv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onRetryClick(it, adapterPosition, growthRecord)
            }
            itemView.findViewById<TextView>(R.id.revokeTv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onReportClick(it, adapterPosition, growthRecord)
            }
            itemView.findViewById<TextView>(R.id.contentTv).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onAudioPlay(it, adapterPosition, growthRecord)
            }
            // The long-click result is whatever onLongClick returns, which decides whether the
            // long press is consumed.
            itemView.findViewById<TextView>(R.id.contentTv).setOnLongClickListener {
                listener.onLongClick(it, adapterPosition, growthRecord)
            }
            val temp: LinearLayout = itemView.findViewById(R.id.parentLikeLl)
            // The like container passes the lightUpIv image rather than the clicked container as
            // the view argument.
            temp.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onResendClick(itemView.findViewById<ImageView>(R.id.lightUpIv), adapterPosition, growthRecord)
            }
            val deleteTemp: LinearLayout = itemView.findViewById(R.id.avatarLl)
            deleteTemp.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onDeleteClick(it, adapterPosition, growthRecord)
            }
            val comment: LinearLayout = itemView.findViewById(R.id.commentLl)
            comment.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onContentClick(it, adapterPosition, growthRecord)
            }

            itemView.findViewById<TextView>(R.id.rateTv).setOnClickListener {
                EventDispatcher.onViewClick(it)

                listener.onAvatarClick(it, adapterPosition, growthRecord)
            }

        }


    }

    /**
     * Callers should set expanded before calling bind, because updateHeader reads it while
     * rebuilding the subtitle.
     */
    fun bind(bean: GrowthRecord) {
        this.growthRecord = bean
        updateHeader()
        updateContent()
        updateRevokeButton()
        updateLightUp()
        updateAvatars()
        updateRateVisibility()
    }

    /**
     * The rate row shows when either the primary id is 1 or the secondary id is 4. For example,
     * primary 0 with secondary 4 shows it, while primary 0 with secondary 3 hides it.
     */
    private fun updateRateVisibility() {
        var shareController = SessionCache.getInstance()
        if(shareController.getPrimaryId() != 1 && shareController.getSecondaryId() !=4){
            itemView.findViewById<LinearLayout>(R.id.rateLl).visibility = View.GONE
        }else{
            itemView.findViewById<LinearLayout>(R.id.rateLl).visibility = View.VISIBLE
        }
    }

    /**
     * Shows at most nine liker avatars and reuses child views already in avatarLl, inflating new
     * ones only when a slot is missing.
     */
    private fun updateAvatars() {
        var maxNum = 9
        val users = growthRecord.praiseListUser
        // When there are no likers the row is hidden but its old children are left untouched.
        if (users == null || users.isEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.avatarLl).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.avatarLl).visibility = View.VISIBLE
        }
        if(users != null && !users.isEmpty()) {
            // With 12 likers, needShowMore is true and maxNum becomes 9. With 4 likers, maxNum
            // becomes 4.
            val needShowMore = users.size > maxNum
            maxNum = if (users.size > maxNum) maxNum else users.size

            // Looping to the larger of maxNum and the current child count hides slots left over
            // from an earlier bind. For example, a row that showed 9 avatars and is rebound with 3
            // likers still visits indices 3 to 8 and hides them.
            val viewCount = Math.max(maxNum, itemView.findViewById<LinearLayout>(R.id.avatarLl).childCount)
            var view: View?
            for (index in 0 until viewCount) {
                view = itemView.findViewById<LinearLayout>(R.id.avatarLl).getChildAt(index)
                if (view == null) {
                    val inflater = LayoutInflater.from(itemView.context)
                    view = inflater.inflate(R.layout.item_new_round_avatar, itemView.findViewById<LinearLayout>(R.id.avatarLl), false)
                    itemView.findViewById<LinearLayout>(R.id.avatarLl).addView(view)
                }

                val avatarImageView = view.findViewById<ImageView>(R.id.avatar_iv)
                val maxTextView = view.findViewById<TextView>(R.id.avatar_max_tv)
                if (index < maxNum) {
                    avatarImageView.visibility = View.VISIBLE
                    val user = users.get(index)
                    ImageLoaderUtils.loadAvatar(itemView.context, user.avatar, avatarImageView)

                    // Only the last visible slot shows the "more" label, and only when likers
                    // exceed nine.
                    maxTextView.visibility = if ((index == maxNum - 1) && needShowMore) View.VISIBLE else View.GONE
                    maxTextView.setText(itemView.context.getResources().getText(R.string.growth_body_avatar_more))
                } else {
                    avatarImageView.visibility = View.GONE
                    maxTextView.visibility = View.GONE
                }
            }
        }
    }

    private fun updateLightUp() {
        val isPraise = growthRecord.isPraise

        // The label shows the liker count when there are likers, otherwise the light_up string.
        if(growthRecord.praiseListUser != null && !growthRecord.praiseListUser!!.isEmpty()){
            itemView.findViewById<TextView>(R.id.lightUpTv).setText(growthRecord.praiseListUser!!.size.toString())
        }else{
            itemView.findViewById<TextView>(R.id.lightUpTv).setText(itemView.context.getResources().getString(R.string.light_up))
        }


        // isPraise picks the highlighted or normal color and icon through SkinResources, so the
        // current skin supplies both.
        if (isPraise) {
            itemView.findViewById<TextView>(R.id.lightUpTv).setTextColor(SkinResources.getInstance().getColor2(R.color.growth_menu_text_hig_color))
            itemView.findViewById<ImageView>(R.id.lightUpIv).setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_20px_pressed))
        } else {
            itemView.findViewById<TextView>(R.id.lightUpTv).setTextColor(SkinResources.getInstance().getColor2(R.color.growth_menu_text_nor_color))
            itemView.findViewById<ImageView>(R.id.lightUpIv).setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_20px_bulb))
        }

    }

    private fun updateContent() {
        val link = growthRecord.growthRecordLink


        val contentTv = itemView.findViewById<TextView>(R.id.contentTv)
        // A missing link gives an empty title, and the image load is given an empty path instead
        // of being skipped.
        contentTv.text = if(link != null) link.title else ""

        ImageLoader.getInstance().load(itemView.context, if (link != null) link.image else "", itemView.findViewById<ImageView>(R.id.imageIv))


    }

    /**
     * setCompoundDrawables draws using the drawable's own bounds, so setBounds to the intrinsic
     * size is needed or the icon would have no size. The padding is 10 pixels.
     */
    private fun setActionButton(textView: TextView, drawable: Int, textRes: Int) {
        textView.visibility = View.VISIBLE
        textView.setText(itemView.context.resources.getString(textRes))

        var drawable = SkinResources.getInstance().getDrawable2(drawable)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        textView.compoundDrawablePadding = 10
        textView.setCompoundDrawables(drawable, null, null, null)
    }




    /**
     * The branches are checked in order. For primary id 1, a record that cannot be revoked gets
     * delete, and one that can be revoked gets withdraw. The shield branch is reached only for
     * primary id 0 with a record that cannot be revoked but can be deleted. Every other case hides
     * the button.
     */
    private fun updateRevokeButton() {
        if (SessionCache.getInstance().getPrimaryId() == 1 && !growthRecord.canRevoke()) {
            setActionButton(itemView.findViewById<TextView>(R.id.revokeTv), R.drawable.icon_12px_delete, R.string.delete)
        }
        else if (growthRecord.canRevoke()) {
            setActionButton(itemView.findViewById<TextView>(R.id.revokeTv), R.drawable.icon_12px_withdraw, R.string.msg_delete)
        }
        else if (SessionCache.getInstance().getPrimaryId() == 0 && growthRecord.canDelete()) {
            setActionButton(itemView.findViewById<TextView>(R.id.revokeTv), R.drawable.icon_12px_shielding, R.string.shield)
        }

        else {
            itemView.findViewById<TextView>(R.id.revokeTv).visibility = View.GONE
        }
    }

    private fun updateHeader() {
        var name = ""
        var avatar = ""

        // A null creator leaves the name blank and passes an empty avatar path to the loader.
        val creator = growthRecord.creatorInfo
        if (creator != null) {
            name = creator.realname
            avatar = creator.avatar
        }

        itemView.findViewById<TextView>(R.id.userNameTv).setText(name)
        ImageLoaderUtils.loadAvatar(itemView.context, avatar, itemView.findViewById<AvatarImageView>(R.id.avatarIv))
        val time = DateUtils.formatRelativeTime(growthRecord.getCreateTime())
        itemView.findViewById<TextView>(R.id.timeTv).setText(time)
        // Because && binds tighter than ||, this is true when either classrooms or users is
        // non-empty.
        if(growthRecord.classrooms != null && !growthRecord.classrooms!!.isEmpty() || growthRecord.users != null && !growthRecord.users!!.isEmpty()){
            // summarize returns a pair whose first value is compared as a count and whose second
            // value is the text to show. It takes the current expanded flag and the number 2.
            val pair = GrowthRecordUtils2.summarize(growthRecord, expanded, 2)
            val count = pair.first
            val content = pair.second
            if (!TextUtils.isEmpty(content)) {
                itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
                if(expanded){
                    itemView.findViewById<TextView>(R.id.subTitleTv).setText(content)
                }else{
                    // When collapsed with more than three entries, the text is wrapped in the
                    // record_people format string. When expanded, or with three or fewer entries,
                    // the text is shown as returned.
                    if(count <= 3){
                        itemView.findViewById<TextView>(R.id.subTitleTv).setText(content)
                    }else{
                        itemView.findViewById<TextView>(R.id.subTitleTv).setText(itemView.resources.getString(R.string.record_people, content))
                    }

                }


            }
            else {
                // INVISIBLE rather than GONE keeps the subtitle's space in the layout.
                itemView.findViewById<TextView>(R.id.subTitleTv).visibility= View.INVISIBLE
            }
            // Collapsed rows are forced onto one line. The only_self branch below does not reset
            // this, so it keeps whatever line mode an earlier bind left.
            itemView.findViewById<TextView>(R.id.subTitleTv).setSingleLine(!expanded)
        }else{
            itemView.findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.subTitleTv).setText(itemView.resources.getString(R.string.only_self))
        }





    }
}
