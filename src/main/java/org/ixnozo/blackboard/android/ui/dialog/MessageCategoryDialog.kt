/*
 * Shows a top-anchored dialog listing message categories in a three-column grid and reports taps
 * through the caller's PositionCallback. onCreate builds a HomeViewModel, fills the adapter with
 * the items that model builds for showAll, and marks selectedTab. It then stretches the window to
 * the app's screen width with a top animation style.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import kotlinx.android.synthetic.main.dialog_message_category.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageCategoryAdapter
import org.ixnozo.blackboard.android.features.message.home.adapter.PositionCallback
import org.ixnozo.blackboard.android.features.message.home.viewmodel.HomeViewModel
import org.ixnozo.blackboard.android.utils.ContentUtils

class MessageCategoryDialog(
        activity: Activity,
        private val selectedTab: Int,
        private val showAll: Boolean,
        private val onTabClickListener: PositionCallback) : AlertDialog(activity, R.style.generalDialogStyle) {

    private var adapter: MessageCategoryAdapter? = null

    lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message_category)

        // NewInstanceFactory just instantiates the class, so each onCreate gets a new, unshared
        // model.
        viewModel = ViewModelProvider.NewInstanceFactory().create(HomeViewModel::class.java)

        setupViews()

        window?.run {
            val lp: WindowManager.LayoutParams = attributes
            lp.width = ContentUtils.getScreenWidthOfApp()
            lp.gravity = Gravity.TOP
            attributes = lp
            setWindowAnimations(R.style.TopDialogAnimationStyle)
        }
    }

    private fun setupViews() {
        iv_close.setOnClickListener {
            EventDispatcher.onViewClick(it)
            if (isShowing) {
                dismiss()
            }
        }

        val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        rl_recycler.setLayoutManager(layoutManager)

        // The adapter starts empty so it exists before its items and listener are set just below.
        adapter = MessageCategoryAdapter(ArrayList())
        rl_recycler.setAdapter(adapter)

        val items = viewModel.buildCategoryItems(context, showAll)
        adapter?.updateItems(items)
        adapter?.listener = onTabClickListener

        // Runs last, so the adapter already holds the items whose position is being selected.
        selectTab(selectedTab)
    }

    /**
     * Has no effect before onCreate, because adapter stays null until setupViews runs.
     */
    fun selectTab(position: Int) {
        adapter?.selectPosition(position)
    }
}
