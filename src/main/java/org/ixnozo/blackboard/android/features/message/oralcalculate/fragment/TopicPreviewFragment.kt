/*
 * Previews the images of one question item from a question bank, and lets the user switch between
 * the bank's items. newInstance() packs the bank and the starting index into arguments. onCreate()
 * reads them back and builds one label entry per item, with only the starting index checked.
 * onLazyInitView() binds the selected item's images and, when there are several items, shows a
 * switch label that opens a popup list. Picking from that list updates selectedIndex, the checked
 * flags, the images and the label, all of which recyclerView() and pdfName() read.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.QuestionBank
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ImagePreviewAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.PopupHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity

class TopicPreviewFragment : BaseFragment() {
    /**
     * Only set in onCreate when arguments exist; without them, any later read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: QuestionBank
    /**
     * Index into data.questionItems, used directly by the image binding, the switch label and
     * pdfName().
     */
    var selectedIndex = 0
    private var imageAdapter: ImagePreviewAdapter? = null
    /**
     * Holds one entry per question item in the same order, so an entry's index is also its item's
     * index.
     */
    private val itemBeans: ArrayList<ItemBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            data = bundle.getSerializable(KEY_DATA) as QuestionBank
            // getInt returns 0 when the key is absent.
            selectedIndex = bundle.getInt(KEY_SELECTED_INDEX)

            // Cleared first so that running onCreate again does not add duplicate entries.
            itemBeans.clear()
            data.questionItems.forEachIndexed { index, it ->
                itemBeans.add(
                    ItemBean(
                        "${it.questionCount}题", index == selectedIndex
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_topic_preview, container, false)
        return rootView
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // A bank with no items binds nothing, and its title is not shown either.
        if (data.questionItems != null && !data.questionItems.isEmpty()) {
            val adapter = ImagePreviewAdapter()
            adapter.setListener(object : ImagePreviewAdapter.OnImageClickListener {
                override fun onClick(image: Image, position: Int) {
                    // Reads selectedIndex at click time, so after a switch the pager opens on the
                    // newly selected item's images, at the tapped position.
                    ImagePagerActivity.startAtWithOptions(
                        requireContext(),
                        data.questionItems[selectedIndex].images,
                        position,
                        R.drawable.img_party_logo, 0
                    )
                }
            })
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.adapter = adapter
            val images = data.questionItems[selectedIndex].images
            adapter.setImages(images)
            imageAdapter = adapter
            val tvTopicTitle =
                requireView().findViewById<TextView>(R.id.tv_topicTitle)
            // A null title is shown as empty text.
            tvTopicTitle.text = if (data.title==null) "" else data.title
            // The switch is only shown when there is another item to switch to.
            if (data.questionItems.size > 1) {
                val tvTopicSwitch =
                    requireView().findViewById<TextView>(R.id.tv_topicSwitch)
                tvTopicSwitch.visibility = View.VISIBLE
                // Built the same way as the entry names, so replacing it with item.name on
                // selection keeps the same format.
                tvTopicSwitch.text = data.questionItems[selectedIndex].questionCount.toString() + "题"
                tvTopicSwitch.setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    showItemList(itemBeans)
                }
                PopupHelper.showTopicPopup(requireActivity(), tvTopicSwitch)
            }
        }
    }

    private fun showItemList(datas: java.util.ArrayList<ItemBean>) {
        val tvTopicSwitch = requireView().findViewById<TextView>(R.id.tv_topicSwitch)
        PopupHelper.showItemListPopup(requireActivity(), tvTopicSwitch, datas, object : SingleSelectListener {
            override fun onItemSelected(item: ItemBean?) {
                if (item != null) {
                    // Entries are matched by instance first, then by label, so items with the same
                    // question count stay distinct and only one entry ends up checked.
                    val picked = itemBeans.indexOfFirst { it === item }.takeIf { it >= 0 }
                        ?: itemBeans.indexOfFirst { it.name == item.name }
                    // If items have counts 10, 20 and 20 and the third one is tapped, the instance
                    // match gives 2 where a label match would give 1. If nothing matches, picked
                    // is -1: every entry is unchecked and selectedIndex stays as it was.
                    itemBeans.forEachIndexed { index, it ->
                        if (index == picked) {
                            it.isChecked = true
                            selectedIndex = index
                        } else {
                            it.isChecked = false
                        }
                    }
                    // Rebinds the images for the new index; without this the list would still show
                    // the previous item.
                    imageAdapter?.setImages(data.questionItems[selectedIndex].images)
                    requireView().findViewById<TextView>(R.id.tv_topicSwitch).text = item.name
                }
            }

        }, DialogInterface.OnShowListener {
            val drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrowblue_up)
            // setCompoundDrawables uses the bounds already set on the drawable, so they are set to
            // its intrinsic minimum size first. The arrow points up while the popup is showing and
            // down once it is dismissed.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_topicSwitch).setCompoundDrawables(null, null, drawable, null)
        }, PopupWindow.OnDismissListener {
            val drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_12px_arrowblue_down)
            drawable.setBounds(0,0,drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_topicSwitch).setCompoundDrawables(null, null, drawable, null)
        })
    }

    /**
     * requireView() throws if this is called before the view exists or after it is destroyed.
     */
    fun recyclerView(): RecyclerView {
        return requireView().findViewById<RecyclerView>(R.id.recyclerView)
    }

    fun pdfName():String {
        // Uses the title, or the category if the title is null, or "default" if both are null,
        // followed by the selected item's count. For example, title "Week 3" with a count of 20
        // gives "Week 3-20题.pdf".
        return (data.title?:data.category?:"default")+"-"+data.questionItems[selectedIndex].questionCount+"题.pdf"
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"
        private const val KEY_SELECTED_INDEX = "KEY_SELECTED_INDEX"
        /**
         * The bank is stored as a Serializable and the index is stored unchecked; onCreate reads
         * both back under the same keys.
         */
        fun newInstance(data: QuestionBank, selectedIndex: Int): TopicPreviewFragment {
            val args = Bundle()
            args.putSerializable(KEY_DATA, data)
            args.putInt(KEY_SELECTED_INDEX, selectedIndex)
            val fragment = TopicPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
