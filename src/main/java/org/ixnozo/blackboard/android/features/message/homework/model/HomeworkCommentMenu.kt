/*
 * Supplies the menu items for a homework comment. A copy item is always first, followed by a
 * withdraw or delete item when the current user sent the comment or canDeleteAny is true. Tapping
 * the second item passes the comment id, result id and ownership flag to the presenter given to
 * setReplyModel. If no presenter was set, the tap does nothing.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import android.content.Context
import android.view.View

import com.common.module.BaseApplication
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.HomeworkComment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class HomeworkCommentMenu(private val canDeleteAny: Boolean) : MenuProvider<HomeworkComment>() {

    /**
     * Stays null until setReplyModel is called; the withdraw/delete listener checks it on each
     * click.
     */
    private var replyModel: BaseGrowthPresenter<*>? = null

    fun setReplyModel(replyModel: BaseGrowthPresenter<*>) {
        this.replyModel = replyModel
    }

    override fun getItems(): List<MenuItem> {
        val menuItems: MutableList<MenuItem> = ArrayList()
        // Copy is added first, so it always leads the list.
        menuItems.add(createCopyAction(model))

        val currentUserId = Myself.get().userId
        // The model must be set before getItems is called; if it is null, this throws.
        val isMySelf = StringUtils.equalsNullSafe(currentUserId, model!!.sender)

        // For your own comment the item reads common_withdraw and passes isMySelf true. For
        // another user's comment with canDeleteAny it reads delete and passes false. Otherwise
        // only copy is offered.
        if (canDeleteAny || isMySelf) {
            menuItems.add(createWithdrawOrDeleteAction(isMySelf))
        }

        return menuItems
    }

    private fun createCopyAction(homeworkComment : HomeworkComment) : MenuItem {
        return MenuItem().apply {
            resId = R.string.msg_copy
            listener = View.OnClickListener {
                // Empty content shows the message_copy_none toast and leaves the clipboard
                // untouched.
                if (StringHelper.isEmpty(homeworkComment.comment.content)) {
                    ToastHelper.show(R.string.message_copy_none)
                } else {
                    ClipboardUtils.copy(
                        BaseApplication.instance as Context?,
                        homeworkComment.comment.content
                    )
                    ToastHelper.show(R.string.message_copy_successful)
                }
            }
        }
    }

    private fun createWithdrawOrDeleteAction(isMySelf : Boolean) : MenuItem {
        return MenuItem().apply {
            resId = if (isMySelf) R.string.common_withdraw else R.string.delete
            listener = View.OnClickListener {
                // The isMySelf value here is the one captured when getItems built the item, not
                // one recomputed at click time.
                if (replyModel != null) {
                    (replyModel!!).setSelected(model.comment.id, model.comment.resultId, isMySelf)
                }
            }
        }
    }
}
