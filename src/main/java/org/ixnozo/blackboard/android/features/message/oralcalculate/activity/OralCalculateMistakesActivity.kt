/*
 * Hosts OralCalculateMistakesFragment in a screen launched through start with no extras. onCreate
 * sets the layout and then calls showFragment, which looks the fragment up by the tag
 * mistakesFragment. If the fragment manager already holds one, as after recreation, it is shown
 * again; otherwise a new one from the fragment's factory is added into llRootView. Reusing the tag
 * keeps a single fragment instance across recreation.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.OralCalculateMistakesFragment

class OralCalculateMistakesActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, OralCalculateMistakesActivity::class.java))
        }
    }

    // =============================================== Life Cycle begin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_oral_calculate_mistakes)

        showFragment()
    }

    // =============================================== Life Cycle end

    private fun showFragment() {
        val manager = supportFragmentManager
        var fragment =
                manager.findFragmentByTag("mistakesFragment")
        val transaction = manager.beginTransaction()
        if (null == fragment) {
            fragment = OralCalculateMistakesFragment.factory.create()
            transaction.add(R.id.llRootView, fragment, "mistakesFragment")
                    .commit()
        } else {
            transaction.show(fragment)
                    .commit()
        }
    }
}
