/*
 * Shows a bottom list dialog of items of any type, and the caller supplies a UserBinder to fill
 * each row's TextView. Setup is builder style: setTitleText and setItemClickListener store values
 * and return the dialog. onCreate later builds the adapter and sets the title from those values,
 * so both setters must be called before the dialog is first shown.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener
import org.ixnozo.blackboard.android.utils.ContentUtils

class UserListDialog<T>(context: Context, private val mode: Int, private val dataList: List<T>, private val listener: UserBinder<T>) : AlertDialog(context, R.style.dialog_share) {

  // Main color as "#RRGGBB", with the alpha byte cut off
  private val colorHex = "#" + Integer.toHexString(skin.support.content.res.SkinCompatResources.getInstance().getColor(R.color.vi_main_color)).substring(2)
  /**
   * Created in onCreate. Every row is filled through listener.bindItem, so this dialog never
   * formats items itself.
   */
  private var adapter: BaseListAdapter<T>? = null
  private var title: CharSequence? = null
  private var itemClickListener: UserItemListener<*>? = null

  companion object

  interface UserBinder<T> {
    fun bindItem(view: TextView, item: T)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_bottom_pop_list)
    setupAdapter()

    val llm = LinearLayoutManager(context)
    llm.orientation = LinearLayoutManager.VERTICAL
    findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(llm)
    findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)

    findViewById<TextView>(R.id.tv_title).text = title
    // Cancel dismisses only while the dialog is showing.
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener { if (isShowing) dismiss() }

    val window = window
    if (window != null) {
      val params = window.attributes
      // Full app screen width and bottom gravity make the dialog a bottom sheet; this step is
      // skipped when there is no window.
      params.width = ContentUtils.getScreenWidthOfApp()
      params.gravity = Gravity.BOTTOM
      window.attributes = params
    }
  }

  // mode 1: call someone, mode 2: send a slip to someone, else the plain text
  fun setTitleText(text: CharSequence): UserListDialog<*> {
    // For example, a main color of 0xFF3366CC becomes "#3366cc", which is passed to the string
    // resource together with the abbreviated name before Html.fromHtml styles the result.
    val name = ContentUtils.abbreviate(text.toString())
    title = when (mode) {
      1 -> Html.fromHtml(context.getString(R.string.want_to_call_someone, colorHex, name))
      2 -> Html.fromHtml(context.getString(R.string.want_to_send_slip_with_someone, colorHex, name))
      else -> name
    }
    return this
  }

  private fun setupAdapter() {
    adapter = object : BaseListAdapter<T>(context, R.layout.item_bottom_pop_list, dataList) {
      override fun bindView(holder: ItemViewHolder, item: T) {
        val textView = holder.getView<TextView>(R.id.item)
        listener.bindItem(textView, item)
      }
    }
    // Reads itemClickListener when onCreate runs. A listener set after that point never reaches
    // the adapter, and null is passed if none was set.
    adapter?.setItemListener(itemClickListener)
  }

  fun setItemClickListener(onItemClickListener: UserItemListener<*>): UserListDialog<*> {
    this.itemClickListener = onItemClickListener
    return this
  }
}
