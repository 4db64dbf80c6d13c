/*
 * Lists a punch card's family ranking, for the id passed under "PUNCH_CARD_ID", and opens a
 * family's personal detail page on tap. onViewCreated attaches the adapter, installs the item
 * click handler and the observer, then either asks the ViewModel for statistics or, without a
 * network, shows the no-network empty state. Ranking results flow from the ViewModel's
 * rankingResult into the adapter, while the click handler reads the ViewModel's usersByChildName
 * to decide whether a tapped family can be opened.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchPersonalDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardRankingAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchRankingViewModel
import org.ixnozo.blackboard.android.utils.NetworkUtils

class PunchCardRankingFragment : Fragment() {
    /**
     * Empty when the argument is absent; it is still passed on to loading and to the detail page.
     */
    private var punchCardId: String = ""

    /**
     * The ViewModel and adapter are plain fields, so they live as long as the fragment instance
     * and the same adapter is reattached when the view is recreated.
     */
    private val viewModel = PunchRankingViewModel()
    private val adapter: PunchCardRankingAdapter =
        PunchCardRankingAdapter()

    companion object {
        fun newInstance(punchCardId: String): PunchCardRankingFragment {
            val bundle = Bundle().apply {
                putString("PUNCH_CARD_ID", punchCardId)
            }
            return PunchCardRankingFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        punchCardId = arguments?.getString("PUNCH_CARD_ID", "") ?: ""
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_punch_card_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        bindItemClick()

        // Observe ranking data
        observeRanking()

        // Load ranking data
        if(NetworkUtils.isNetworkAvailable(activity)){
            viewModel.loadStatistics(punchCardId)
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.emptyRl).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyContentTv).setCompoundDrawablesWithIntrinsicBounds(
                null, SkinResources.getInstance().getDrawable(R.drawable.img_120px_no_network),
                null, null)
            requireView().findViewById<TextView>(R.id.emptyContentTv).text=resources.getString(R.string.network_error_content)
        }

    }

    /**
     * Observe ranking data from ViewModel
     */
    private fun observeRanking() {
        // Null or empty results are ignored, so the adapter keeps whatever it showed before and,
        // on a first load, the list stays empty.
        viewModel.rankingResult.observe(viewLifecycleOwner) { rankingList ->
            if (!rankingList.isNullOrEmpty()) {
                adapter.setItems(rankingList)
            }
        }
    }

    private fun bindItemClick() {
        adapter.setClickListener { itemView, position, bean ->
            // Family users grouped by child name
            val usersMap = viewModel.usersByChildName
            // Navigation happens only when the family's child name maps to users and one of them
            // has the family's avatarUserId; a child name with users but none matching that id
            // leaves the tap doing nothing.
            val familyUsers = usersMap[bean.family.childName]
            if (!familyUsers.isNullOrEmpty()) {
                // Find the user shown as the family's avatar
                familyUsers.firstOrNull { user ->
                    user.id == bean.family.avatarUserId
                }?.let {
                    // Navigate to personal details page
                    getActivity()?.let { activity ->
                        PunchPersonalDetailActivity.start(
                            activity, bean.family.avatarUserId, punchCardId
                        )
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventDispatcher.onFocusChange(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }

}
