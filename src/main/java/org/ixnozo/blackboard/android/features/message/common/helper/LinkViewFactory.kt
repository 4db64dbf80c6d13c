/*
 * Builds a LinkView for one link attached to a message being edited and wires up three actions. A
 * tap opens the link, delete asks the presenter to remove it, and reanalyze sends its url back
 * into the edit box. The returned view keeps the activity, presenter and edit box passed in.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.app.Activity
import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import org.ixnozo.blackboard.android.features.message.common.widget.AnalysisLinkEditText
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback
import org.ixnozo.blackboard.android.ui.widget.fileLink.LinkView
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 链接视图工厂 - 创建 LinkView 并绑定基础事件
 *
 * 当前功能:
 * - 设置点击打开链接
 * - 设置删除链接
 * - 设置重新分析链接
 */
object LinkViewFactory {

    /**
     * 创建链接视图
     *
     * @param activity 所属 Activity
     * @param presenter MVP Presenter（用于删除操作）
     * @param et_content 分析编辑框（用于重新分析）
     * @param link 链接数据
     */
    @JvmStatic
    fun createLinkView(
        activity: Activity,
        presenter: MessagePartakePresenter,
        et_content: AnalysisLinkEditText,
        link: Extras.ExtrasLink
    ): View {
        val view = LinkView(activity)
        view.setLink(link)
        view.setDeleteListener(object : Callback<Extras.ExtrasLink> {
            override fun accept(delectedLink: Extras.ExtrasLink?) {
                // Removes the link captured when the view was built, wrapped in a one-item list,
                // not the link passed to the callback.
                presenter?.removeLinks(mutableListOf(link))
            }
        })
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click is reported to the event dispatcher before the link opens.
                EventDispatcher.onViewClick(v)
                ContentUtils.openLink(activity, link)
            }
        })
        view.setReanalyzeListener(object : LinkView.LinkReanalyzeListener {
            override fun onReanalyze(link: Extras.ExtrasLink?) {
                // This uses the link handed to the callback; a null link or url becomes an empty
                // string before analyze.
                val url = link?.url ?: ""
                et_content.analyze(url)
            }
        })
        return view
    }
}
