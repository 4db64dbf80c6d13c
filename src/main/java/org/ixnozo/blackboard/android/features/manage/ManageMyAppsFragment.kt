/*
 * Lets the user pick and order up to four home-screen apps from a categorized catalogue shown in
 * one five-column grid. populateAdapter builds the whole row list from the filtered catalogue: a
 * header, the home apps, four placeholder rows, a divider, an optional school row, then each
 * category as a title, its apps and an empty marker. Tapping an app moves it in or out of the home
 * rows and updates the ManageAppModel, and tapping a home app starts a drag that reorders both the
 * adapter list and the model. initViews must run before onViewCreated, because manageAppModel is
 * lateinit and is read there. The finish button commits through updateHomeApps, while cancel only
 * closes the activity.
 */
package org.ixnozo.blackboard.android.features.manage

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.view.ToastHelper
import com.drakeet.multitype.MultiTypeAdapter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.AllAppsResp
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import com.ixravel.logic.http.response.AllAppsResp.School
import java.util.Collections
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.manage.binders.AppletBinder
import org.ixnozo.blackboard.android.features.manage.binders.DividerBinder
import org.ixnozo.blackboard.android.features.manage.binders.EmptyHeaderBinder
import org.ixnozo.blackboard.android.features.manage.binders.HomeAppBinder
import org.ixnozo.blackboard.android.features.manage.binders.SchoolBinder
import org.ixnozo.blackboard.android.features.manage.binders.TitleBinder
import org.ixnozo.blackboard.android.features.manage.binders.TitleViewBinder
import org.ixnozo.blackboard.android.features.manage.binders.ViewHolderClickListener
import org.ixnozo.blackboard.android.features.manage.widget.DividerDecoration
import org.ixnozo.blackboard.android.features.manage.widget.SchoolPicker
import org.ixnozo.blackboard.android.features.manage.models.EmptyView
import org.ixnozo.blackboard.android.features.manage.models.HomeAppPlaceHolder
import org.ixnozo.blackboard.android.features.manage.models.HomeAppTitle
import org.ixnozo.blackboard.android.features.manage.models.LocalSchool
import org.ixnozo.blackboard.android.features.manage.models.ManageApps
import org.ixnozo.blackboard.android.features.manage.models.ManageUtils
import org.ixnozo.blackboard.android.features.manage.models.Title
import org.ixnozo.blackboard.android.features.manage.viewmodel.ManageViewModel
import org.ixnozo.blackboard.android.features.manage.viewmodel.AppModelFactory
import org.ixnozo.blackboard.android.features.manage.viewmodel.ManageAppModel
import org.ixnozo.blackboard.android.mvvm.BaseMvvmFragment
import org.ixnozo.blackboard.android.mvvm.IAppModelProvider
import org.ixnozo.blackboard.android.ui.widget.TitleView

class ManageMyAppsFragment : BaseMvvmFragment() {

    companion object {
        fun create() = ManageMyAppsFragment()
    }

    /**
     * One adapter for every row type; its items list is rebuilt by populateAdapter and rearranged
     * in place by moveItem.
     */
    private val adapter = MultiTypeAdapter()

    private lateinit var appModel: ManageViewModel
    private lateinit var manageAppModel: ManageAppModel


    /**
     * Maps each category name to its EmptyView row, so a toggle can find that row by identity;
     * populateAdapter replaces each entry on every rebuild.
     */
    private val categoryMarkers = ArrayMap<String, EmptyView>()

    /**
     * Always exactly four entries, one slot per possible home app; only their visible flags change
     * after creation.
     */
    private val placeholders = arrayListOf<HomeAppPlaceHolder>()

    // Number of header rows in front of the home apps
    private val headerOffset = 1

    init {
        repeat(4) {
            placeholders.add(HomeAppPlaceHolder("待添加"))
        }
    }

    /**
     * Drags only start from startDrag on a home app, and swiping is disabled by the zero swipe
     * flags.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // GridLayoutManager extends LinearLayoutManager, so the grid case must be tested first
            // or grids would only move vertically.
            return when (recyclerView.layoutManager) {
                is GridLayoutManager -> makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
                )
                is LinearLayoutManager -> makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
                )
                else -> makeMovementFlags(0, 0)
            }
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // For example, with three home apps only targets 1 to 3 are accepted, which keeps a
            // dragged app off the header, the placeholders and the catalogue rows.
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // Only allow dropping inside the home app rows
            return if (to <= manageAppModel.getHomeAppCount() + headerOffset - 1 && to >= headerOffset) {
                // The adapter rows and the model's home list are both changed, with the header row
                // subtracted for the model index, so the order committed on finish matches the
                // screen.
                moveItem(from, to)
                manageAppModel.swapHomeApps(from - headerOffset, to - headerOffset)
                true
            } else {
                false
            }
        }

        // Clears the row background while it is being dragged, and clearView resets it again once
        // the drop ends.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder?.itemView?.setBackgroundColor(0)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.setBackgroundColor(0)
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_manage_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binders are registered before loadAllApps, so any rows delivered later already have a
        // view type.
        setupTitleBar()
        registerAdapterBinders()
        setupRecyclerView()
        manageAppModel.loadAllApps()

        // Each filtered catalogue result rebuilds the whole list.
        manageAppModel.getFilteredApps().observe(viewLifecycleOwner, Observer {
            populateAdapter(adapter, it)
        })

        manageAppModel.getAppsLiveData().observe(viewLifecycleOwner, Observer<List<AllAppsResp.AppEntry>> {
            // The finish button is enabled only when the home list holds exactly as many apps as
            // there are placeholder slots, four.
            requireView().findViewById<TextView>(R.id.right_btn)
                .isEnabled = it.size == placeholders.size

            refreshPlaceholders(it)

            // Redraws from the first row after the header so placeholders show or hide to match
            // the new count.
            adapter.notifyItemRangeChanged(headerOffset, it.size + placeholders.size + headerOffset)
        })

    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_manage_app).adapter = adapter
        // Five columns: app and placeholder rows take one cell each, and every other row spans the
        // full width.
        val gridLayoutManager = GridLayoutManager(hostContext, 5)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val appEntry = adapter.items[position]
                return if (appEntry is AllAppsResp.AppEntry
                    || appEntry is HomeAppPlaceHolder
                ) {
                    1
                } else {
                    5
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_manage_app).layoutManager = gridLayoutManager
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_manage_app))

        // If the divider drawable cannot be loaded, the list still works but draws no divider
        // decoration.
        val divider = ContextCompat.getDrawable(hostContext, R.drawable.rv_shape_divider) ?: return
        requireView().findViewById<RecyclerView>(R.id.rv_manage_app).addItemDecoration(
            DividerDecoration(
                divider
            )
        )
    }

    /**
     * The first (size − entries) placeholders stay visible. With one home app, indices 0 to 2
     * satisfy 4 − index > 1 and index 3 does not, so three show. Four apps hide them all.
     */
    private fun refreshPlaceholders(entries: List<AllAppsResp.AppEntry>) {
        placeholders.forEachIndexed { index, _ ->
            placeholders[index].visible = placeholders.size - index > entries.size
        }
    }

    override fun initViews() {
        // Takes the shared ManageViewModel from the application, which must implement
        // IAppModelProvider or the cast fails, then builds a fragment-scoped ManageAppModel around
        // it.
        appModel = (requireContext().applicationContext as IAppModelProvider)
            .createViewModel(this)
            .get(ManageViewModel::class.java)
        val factory = AppModelFactory(appModel)
        manageAppModel = ViewModelProvider(this, factory).get(ManageAppModel::class.java)
    }

    private fun setupTitleBar() {
        requireView().findViewById<TitleView>(R.id.titleView)
            .getMiddleTitle().text = getString(R.string.manage_my_apps)
        requireView().findViewById<TitleView>(R.id.titleView)
            .setRightBtn(R.string.finished, View.OnClickListener {
                EventDispatcher.onViewClick(it)
                manageAppModel.updateHomeApps()
                hostActivity?.finish()
            })
        requireView().findViewById<TitleView>(R.id.titleView)
            .findViewById<TextView>(R.id.left_title)
            .text = getString(R.string.cancel)
        requireView().findViewById<TitleView>(R.id.titleView)
            .findViewById<TextView>(R.id.left_title)
            .setTextColor(ContextCompat.getColor(hostContext, R.color.cancel_color))
        requireView().findViewById<TitleView>(R.id.titleView)
            .findViewById<View>(R.id.layout_left)
            .setOnClickListener(View.OnClickListener {
                EventDispatcher.onViewClick(it)
                hostActivity.finish()
            })
    }

    private fun registerAdapterBinders() {
        adapter.register(AppEntry::class.java, HomeAppBinder(
            object : ItemClickListener<AppEntry> {
                override fun onItemClick(view: View, position: Int, item: AppEntry) {
                    // The category size is read before the model changes, so each branch below
                    // adjusts it by one when deciding whether the category's empty marker shows.
                    val isHomeApp = manageAppModel.isHomeApp(item)
                    val categoryMarker = categoryMarkers[item.category]
                    val sameCategoryHomeAppCount =
                        manageAppModel.getCategorySize(item.category)
                    if (isHomeApp) {
                        // Removing: the flag is cleared and the row redrawn before the app moves
                        // back into its category.
                        item.localExtra.put("homeApp", false)
                        val newPos = findAppPosition(item)
                        adapter.notifyItemChanged(position)
                        manageAppModel.removeHomeApp(item)
                        // A result below 1 means no replacement was resolved (−1) or nothing
                        // matched (0), so the row is dropped from the list instead of moved, and
                        // the category marker is left as it was.
                        if (newPos < 1) {
                            (adapter.items as ArrayList<Any>).remove(item)
                            adapter.notifyItemRemoved(position)
                            return
                        }
                        // moveItem shifts the matched row up by one, so the app lands just after
                        // its category title or just after the matching entry.
                        moveItem(position, newPos)
                        updateCategoryMarker(categoryMarker, sameCategoryHomeAppCount + 1)
                    } else {
                        // Adding is refused once four home apps exist, the same limit as the
                        // placeholder slots.
                        if (manageAppModel.getHomeAppCount() >= 4) {
                            ToastHelper.show(R.string.manage_home_apps_full)
                            return
                        }
                        // The app goes into the first free home row; with two home apps in rows 1
                        // and 2 it moves to row 3, and everything in between shifts down by one.
                        val newPos = manageAppModel.getHomeAppCount() + headerOffset
                        item.localExtra.put("homeApp", true)
                        adapter.notifyItemChanged(position)
                        manageAppModel.addHomeApp(item)
                        moveItem(position, newPos)
                        updateCategoryMarker(categoryMarker, sameCategoryHomeAppCount - 1)
                    }
                }

                // Shows the marker only when the adjusted count is zero or less. A null marker,
                // for a category missing from the map, is ignored.
                private fun updateCategoryMarker(categoryMarker: EmptyView?, count: Int) {
                    if (categoryMarker == null) {
                        return
                    }
                    adapter.items.forEachIndexed { index, any ->
                        if (any === categoryMarker) {
                            (any as EmptyView).visible = count <= 0
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
            },
            object : ViewHolderClickListener<AppEntry> {
                // Only home apps can be dragged; a tap on a catalogue app goes to onItemClick
                // instead.
                override fun onViewHolderClick(view: View, viewHolder: RecyclerView.ViewHolder, item: AppEntry) {
                    if (manageAppModel.isHomeApp(item)) {
                        itemTouchHelper.startDrag(viewHolder)
                    }
                }
            }))
        adapter.register(Title::class.java, TitleViewBinder(R.layout.app_edit_title))
        adapter.register(LocalSchool::class.java,
            SchoolBinder(object : ItemClickListener<LocalSchool> {
                override fun onItemClick(view: View, position: Int, item: LocalSchool) {
                    // Opens the picker over the school list carried by the row.
                    showSchoolPicker(view, item.allSchool as ArrayList<School>)
                }
            }))
        adapter.register(HomeAppTitle::class.java, TitleBinder())
        adapter.register(EmptyView::class.java, EmptyHeaderBinder())
        adapter.register(HomeAppPlaceHolder::class.java, AppletBinder())
        adapter.register(ManageUtils::class.java, DividerBinder())
    }

    /**
     * With two home apps the rows are: 0 header, 1–2 apps, 3–6 placeholders, 7 divider, 8 school
     * if present, then the categories.
     */
    private fun populateAdapter(adapter: MultiTypeAdapter, data: ManageApps) {
        val dataSet = arrayListOf<Any>()

        val homeAppsTitle = getString(R.string.homepage_apps)
        val description = getString(R.string.manage_apps_desc)
        dataSet.add(HomeAppTitle(homeAppsTitle, description))
        data.homeApps.forEach {
            // Marks each app so the binder draws it as a home app.
            it.localExtra.put("homeApp", true)
            dataSet.add(it)
        }
        // Placeholder visibility is set before they are added, so the first layout already matches
        // the home app count.
        refreshPlaceholders(data.homeApps)
        dataSet.addAll(placeholders)

        dataSet.add(ManageUtils())

        // The school row only appears when there are schools to choose from; its shown name comes
        // from data.schoolName.
        if (data.schools.isNotEmpty()) {
            dataSet.add(
                LocalSchool(School().apply {
                    name = data.schoolName
                },
                    data.schools
                )
            )
        }

        data.allAppsFilterHomeApps.forEach {
            dataSet.add(Title(title = it.category))
            dataSet.addAll(it.apps)
            val empty = it.apps.isEmpty()
            // The marker is visible when the category has no apps left outside the home rows.
            val categoryMarker = EmptyView(empty)
            categoryMarkers[it.category] = categoryMarker

            dataSet.add(categoryMarker)
        }

        // Rows are replaced wholesale, so any drag or move in progress is discarded.
        adapter.items = dataSet
        adapter.notifyDataSetChanged()
    }

    /**
     * Bubbles the item with adjacent swaps so rows in between shift by one, matching what
     * notifyItemMoved animates. For example, moving 9 to 3 swaps 9↔8 down to 4↔3, and the old rows
     * 3–8 end at 4–9.
     */
    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val list = adapter.items
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(list, i, i - 1)
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Returns −1 when resolveReplacement gives null. Otherwise it scans from the bottom and
     * returns the last row that is an app with the resolved entry's url or the title of this app's
     * category, and 0 if neither is found.
     */
    private fun findAppPosition(appEntry: AppEntry): Int {
        val entry = manageAppModel.resolveReplacement(appEntry)
        if (entry != null) {
            for (i in adapter.items.size - 1 downTo 0) {
                val item = adapter.items[i]
                if ((entry is AppEntry && item is AppEntry && item.url == entry.url) ||
                    (item is Title && item.title == appEntry.category)) {
                    return i
                }
            }
            return 0
        }
        return -1
    }

    private fun showSchoolPicker(view: View, list: ArrayList<School>) {
        // Preselects the school whose name matches the shown school text, falling back to index 0
        // when none matches.
        val selectedSchool = list.filter {
            it.name == requireView().findViewById<TextView>(R.id.school).text
        }.let {
            if (it.isEmpty()) null else it.first()
        }
        val selectedIndex = if (selectedSchool == null) 0 else list.indexOf(selectedSchool)

        val picker = SchoolPicker(requireContext(), list, selectedIndex)
        picker.setListener(object : SchoolPicker.OnSchoolSelectedListener {
            override fun onSchoolSelected(school: School) {
                // Reloading for the chosen campus sends a new filtered result, which rebuilds the
                // list through populateAdapter.
                manageAppModel.loadAllApps(school.campusId)
            }

            override fun onDismiss() {}
        })
        picker.show(view.findViewById<View>(R.id.school))
    }
}
