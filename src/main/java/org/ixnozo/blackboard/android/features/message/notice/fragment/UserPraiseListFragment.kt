/*
 * Shows a titled list of users passed in by the caller, with a back button that closes the hosting
 * activity. newInstance packs the user list and a type string into the arguments bundle, and
 * onCreate copies them into userList and resultType, so the arguments must be set before the
 * fragment is created. Once the view exists, updateTitle picks a title from the type, fills it
 * with the user count and binds the adapter to the RecyclerView, and setupBackButton then wires
 * the title bar.
 */
package org.ixnozo.blackboard.android.features.message.notice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.User
import kotlinx.android.synthetic.main.frag_user_praise_list.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.UserPraiseAdapter

class UserPraiseListFragment : BaseFragment() {

    companion object {

        private const val USER_LIST = "USER_LIST"

        /**
         * Bundle key for the type string; the same text is also one of the type values matched in
         * updateTitle.
         */
        private const val TYPE_PUNCH_CARD_RESULT = "TYPE_PUNCH_CARD_RESULT"

        /**
         * 创建实例，type 决定页面标题
         */
        fun newInstance(userList: ArrayList<User>, type: String): UserPraiseListFragment {
            val args = Bundle().apply {
                // The list is stored as a Serializable, so onCreate reads it back with an
                // unchecked cast to ArrayList<User>.
                putSerializable(USER_LIST, userList)
                putString(TYPE_PUNCH_CARD_RESULT,type)
            }

            return UserPraiseListFragment().apply {
                arguments = args
            }
        }

    }

    /**
     * Filled in onCreate from the arguments; updateTitle uses its size in the title and hands this
     * same list to the adapter.
     */
    private val userList = ArrayList<User>()

    /**
     * Falls back to TYPE_DEFAULT when no type argument is present, which updateTitle handles
     * through its else branch.
     */
    private var resultType = "TYPE_DEFAULT"

    private val adapter: UserPraiseAdapter = UserPraiseAdapter()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val users = arguments?.getSerializable(USER_LIST) as ArrayList<User>
        resultType = arguments?.getString(TYPE_PUNCH_CARD_RESULT) ?: "TYPE_DEFAULT"

        // Contents are replaced rather than reassigned because userList is a val.
        userList.clear()
        userList.addAll(users)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_user_praise_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls use titleView from the inflated layout, so they must run here after
        // onCreateView and not in onCreate.
        updateTitle()

        setupBackButton()
    }

    private fun setupBackButton() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                // hostActivity may be null, in which case the tap does nothing.
                hostActivity?.finish()
            }
        })
    }

    private fun updateTitle() {
        // Each branch formats the count into a type-specific string; for example type
        // TYPE_HOMEWORK with 3 users gives the homework title with 3, while any unrecognised type
        // such as TYPE_DEFAULT uses the generic user_praise_list_title.
        when(resultType){
            "TYPE_GROWTH_RESULT" -> {
                titleView.setTitleText(getString(R.string.user_praise_list_growth_title, userList.size))
            }
            "TYPE_PUNCH_CARD_RESULT" -> {
                titleView.setTitleText(getString(R.string.punch_card_user_join_title, userList.size))
            }
            "TYPE_HOMEWORK" -> {
                titleView.setTitleText(getString(R.string.user_praise_list_homework_title, userList.size))
            }
            "TYPE_ACTIVITY_RESULT" -> {
                titleView.setTitleText(getString(R.string.user_praise_list_activity_title, userList.size))
            }
            else -> {
                titleView.setTitleText(getString(R.string.user_praise_list_title, userList.size))
            }
        }

        // The list is bound here, so it only appears because onViewCreated calls updateTitle.
        recyclerView.adapter = adapter
        adapter.setUsers(userList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
