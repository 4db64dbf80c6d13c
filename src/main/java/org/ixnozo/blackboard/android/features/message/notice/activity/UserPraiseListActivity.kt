/*
 * Lists the users handed over in the intent, together with a type string, in
 * UserPraiseListFragment. start() without a type passes "TYPE_DEFAULT". onPrepareData adds the
 * fragment only on first creation, because the fragment manager restores it after recreation.
 */
package org.ixnozo.blackboard.android.features.message.notice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.fragment.UserPraiseListFragment

class UserPraiseListActivity : BaseActivity() {

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.container)
        if(savedInstanceState == null) {
            // The cast relies on start() having stored an ArrayList<User>; the type string may be
            // null if another caller left it out.
            val list  = intent.getSerializableExtra("USER_LIST") as ArrayList<User>
            val typeStr = intent.getStringExtra("TYPE_PUNCH_CARD_RESULT")
            val fragment = UserPraiseListFragment.newInstance(list, typeStr)
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "UserPraiseListFragment")
                .commit()
        }
    }

    companion object {
        fun start(activity: Activity, userList: List<User>) {
            start(activity, userList, "TYPE_DEFAULT")
        }

        fun start(activity: Activity, userList: List<User>, typePunchCardResult: String) {
            val intent = Intent(activity, UserPraiseListActivity::class.java)
            // Copying into an ArrayList gives a Serializable extra whatever List the caller
            // passed.
            intent.putExtra("USER_LIST", ArrayList<User>(userList))
            intent.putExtra("TYPE_PUNCH_CARD_RESULT", typePunchCardResult)
            activity.startActivity(intent)
        }
    }

}
