/*
 * Pages through a list of results with a ViewPager2, one detail fragment per result, opening on a
 * chosen start page. create packs the list, start page and image id into arguments, and onCreate
 * reads them back into fields. The adapter then builds a page from resultList on demand and passes
 * the image id to the start page only. Join-item selections from the pages arrive at this fragment
 * as a listener and are passed up to the parent fragment or the host context.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import com.ixravel.logic.model.oralcalculation.ResultView
import kotlinx.android.synthetic.main.fragment_user_oral_calculate_pager.*
import org.ixnozo.blackboard.android.R

class UserOralCalculatePagerFragment : BaseFragment(), UserOralCalculateDetailFragment.OnJoinItemSelectedListener{

    /**
     * Set in onAttach from the parent fragment when it implements the interface, otherwise from
     * the context. It stays null when neither does, and selections are then dropped.
     */
    private var listener: UserOralCalculateDetailFragment.OnJoinItemSelectedListener? = null
    private var startPosition: Int = 0
    private val resultList: MutableList<ResultView> = ArrayList()
    private var talImageId: String = ""

    companion object Factory {
        fun create(resultList: List<ResultView>, startPosition: Int, talImageId: String?): UserOralCalculatePagerFragment {
            return UserOralCalculatePagerFragment().also {
                it.arguments = Bundle().apply {
                    // The results are copied into an ArrayList so the list can be stored with
                    // putSerializable.
                    ArrayList<ResultView>().also { list ->
                        list.addAll(resultList)
                        putSerializable("result_list", list)
                    }
                    putInt("start_position", startPosition)
                    // A null image id is stored as is and becomes "" in onCreate.
                    putString("tal_image_id", talImageId)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(parentFragment != null && parentFragment is UserOralCalculateDetailFragment.OnJoinItemSelectedListener){
            listener = requireParentFragment() as? UserOralCalculateDetailFragment.OnJoinItemSelectedListener
        } else if (context is UserOralCalculateDetailFragment.OnJoinItemSelectedListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable("result_list") as? ArrayList<ResultView>)?.let {
            resultList.addAll(it)
        }
        startPosition = arguments?.getInt("start_position", 0) ?: 0
        talImageId = arguments?.getString("tal_image_id") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_oral_calculate_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This asks the pager's parents not to intercept touch events.
        view_pager.requestDisallowInterceptTouchEvent(true)
        view_pager.adapter = ResultPagerAdapter()
        // The pager jumps straight to the start page without a scroll animation.
        view_pager.setCurrentItem(startPosition, false)
    }

    override fun onJoinItemSelected(item: ResultJoinItem) {
        listener?.onJoinItemSelected(item)
    }

    /**
     * The adapter is built on this fragment, so its pages are child fragments. The item count is
     * read live from resultList.
     */
    inner class ResultPagerAdapter : FragmentStateAdapter(this@UserOralCalculatePagerFragment) {

        override fun getItemCount(): Int {
            return resultList.size
        }

        override fun createFragment(position: Int): Fragment {
            val result = resultList[position]
            // The image id only applies to the start page, and only the first time it is created
            val talImageId = if(position == startPosition) this@UserOralCalculatePagerFragment.talImageId else ""
            if(position == startPosition){
                // The id is consumed here, so any later call to createFragment for the same
                // position passes "".
                this@UserOralCalculatePagerFragment.talImageId = ""
            }
            return UserOralCalculateDetailFragment.newInstanceWithResult(result, talImageId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
