/*
 * Shows the app catalogue as a horizontal strip of home apps above a five-column grid of
 * categories, with an edit link that opens ManageMyAppsActivity. initViews obtains a
 * ManageViewModel from the application's IAppModelProvider, and that model feeds both lists
 * through LiveData observed on the view lifecycle. buildItemList flattens each allAppsLiveData
 * emission into an optional school row, followed by a Title and its app entries for each category,
 * and the result replaces the grid's items. Tapping the school row opens a SchoolPicker, and the
 * school picked there reloads the catalogue for that campus.
 */
package org.ixnozo.blackboard.android.features.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.AllAppsResp
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.manage.binders.AllAppsBinder
import org.ixnozo.blackboard.android.features.manage.binders.MyAppListAdapter
import org.ixnozo.blackboard.android.features.manage.binders.SchoolBinder
import org.ixnozo.blackboard.android.features.manage.binders.TitleViewBinder
import org.ixnozo.blackboard.android.features.manage.widget.SchoolPicker
import org.ixnozo.blackboard.android.features.manage.widget.SpacingDecoration
import org.ixnozo.blackboard.android.features.manage.models.LocalSchool
import org.ixnozo.blackboard.android.features.manage.models.Title
import org.ixnozo.blackboard.android.features.manage.viewmodel.ManageViewModel
import org.ixnozo.blackboard.android.mvvm.BaseMvvmFragment
import org.ixnozo.blackboard.android.mvvm.IAppModelProvider
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ContentUtils

class MyAppsFragment : BaseMvvmFragment() {

  companion object {
    fun newInstance(): MyAppsFragment {
      return MyAppsFragment()
    }
  }

  /**
   * Assigned only in initViews; because it is lateinit, any read before initViews runs throws.
   */
  private lateinit var appModel: ManageViewModel
  /**
   * Belongs to the fragment rather than the view, so the same instance is reattached to the new
   * grid each time onViewCreated runs.
   */
  private val multiTypeAdapter = MultiTypeAdapter()

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_my_apps, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupTitleView()
    setupAppsRecyclerView()
    registerItemBinders()

    requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener {
      val param = it
      EventDispatcher.onViewClick(param)
      ManageMyAppsActivity.launch(context)
    }

    // Each emission replaces all items and redraws the whole grid.
    appModel.allAppsLiveData.observe(viewLifecycleOwner, Observer { trigger ->
      multiTypeAdapter.items = buildItemList(trigger)
      multiTypeAdapter.notifyDataSetChanged()
    })

    // The two loads start independently, and each result arrives through its own observer above.
    appModel.loadAllApps()
    appModel.loadHomeApps()
  }

  override fun initViews() {
    // The application object must implement IAppModelProvider, otherwise this cast throws
    // ClassCastException.
    appModel = (requireContext().applicationContext as IAppModelProvider)
        .createViewModel(this)[ManageViewModel::class.java]
  }

  private fun setupTitleView() {
    requireView().findViewById<TitleView>(R.id.titleView).setTitleText(R.string.my_apps)
    requireView().findViewById<TitleView>(R.id.titleView).showBackBtn()
        .setBackBtnOnClick(object : Consumer<View> {
          override fun accept(view: View) {
            hostActivity?.finish()
          }
        })
  }

  private fun setupAppsRecyclerView() {
    // The adapter is local, so only the homeAppsFilterAll observer below updates it.
    val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val appAdapter = MyAppListAdapter()
    requireView().findViewById<RecyclerView>(R.id.rv_homepage_apps).apply {
      layoutManager = manager
      adapter = appAdapter
    }
    val decoration = SpacingDecoration(context, 8)
    requireView().findViewById<RecyclerView>(R.id.rv_homepage_apps).addItemDecoration(decoration)
    appModel.homeAppsFilterAll.observe(viewLifecycleOwner, Observer { apps ->
      appAdapter.setNewData(apps)
    })
  }

  private fun registerItemBinders() {
    multiTypeAdapter.register(AllAppsResp.AppEntry::class.java,
        AllAppsBinder(object : ItemClickListener<AllAppsResp.AppEntry> {
          override fun onItemClick(itemView: View, position: Int, item: AllAppsResp.AppEntry) {
            // Only entries with a non-empty extraMsg go through updateRedDot, and the one with
            // uniqueId AiSpeech-xhbapp also turns off the oral guide preference. Every tap opens
            // item.url either way.
            if (item.extraMsg.isNotEmpty()) {
              if ("AiSpeech-xhbapp" == item.uniqueId) AppPreferences.getInstance()
                  .setShowOralGuide(false)
              appModel.updateRedDot(item)
            }
            ContentUtils.openUrl(context, item.url)
          }
        }))
    multiTypeAdapter.register(Title::class.java, TitleViewBinder(R.layout.app_title))
    multiTypeAdapter.register(LocalSchool::class.java,
        SchoolBinder(object : ItemClickListener<LocalSchool> {
          override fun onItemClick(itemView: View, position: Int, item: LocalSchool) {
            // The row's full school list seeds the picker.
            showSchoolPickerDialog(itemView, item.allSchool as ArrayList<AllAppsResp.School>)
          }
        }))
    setupMyAppsGrid(multiTypeAdapter)
  }

  private fun setupMyAppsGrid(adapter: MultiTypeAdapter) {
    requireView().findViewById<RecyclerView>(R.id.rv_my_app).apply {
      setAdapter(adapter)
      val layout = GridLayoutManager(this@MyAppsFragment.context, 5)
      // app entries take one cell, headers span the whole row
      layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // Example: items [LocalSchool, Title, entry, entry, entry] get spans 5, 5, 1, 1, 1, so the
        // school row and each title take a full row and entries wrap five to a row.
        override fun getSpanSize(position: Int): Int = if (adapter.items[position] is AllAppsResp.AppEntry) {
          1
        } else 5
      }
      layoutManager = layout
    }
  }

  private fun buildItemList(resp: AllAppsResp): ArrayList<Any> {
    val items = ArrayList<Any>()
    // The school row is added only when the response lists schools. It pairs a School that carries
    // only currentName with the full list.
    if (resp.schools.isNotEmpty()) {
      val school = AllAppsResp.School().apply {
        name = resp.currentName
      }
      items.add(LocalSchool(school, resp.schools))
    }
    // Example: no schools and categories A (2 apps) and B (1 app) give [Title A, a1, a2, Title B,
    // b1].
    for (category in resp.list) {
      items.add(Title(category.category))
      items.addAll(category.apps)
    }
    return items
  }

  private fun showSchoolPickerDialog(view: View, schools: ArrayList<AllAppsResp.School>) {
    // The current school is found by matching names against the text in the school view. With no
    // match, the picker opens at index 0.
    val current = schools.filter {
      it.name == requireView().findViewById<TextView>(R.id.school).text
    }.firstOrNull()
    val picker = SchoolPicker(requireContext(), schools, if (current == null) 0 else schools.indexOf(current))
    picker.setListener(object : SchoolPicker.OnSchoolSelectedListener {
      override fun onDismiss() {
      }

      override fun onSchoolSelected(selected: AllAppsResp.School) {
        // Picking a school reloads only the catalogue for its campusId, and the result reaches the
        // grid through allAppsLiveData. Home apps are not reloaded here.
        appModel.loadAllApps(selected.campusId)
      }
    })
    // The picker is anchored to the school view inside the tapped row.
    picker.show(view.findViewById<View>(R.id.school))
  }
}
