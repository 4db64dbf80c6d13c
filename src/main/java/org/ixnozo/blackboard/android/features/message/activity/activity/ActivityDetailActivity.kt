package org.ixnozo.blackboard.android.features.message.activity.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.activity.fragment.ActivityDetailFragment
import skin.support.design.R as SkinDesignR

class ActivityDetailActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, message: Message) {
            val starter = Intent(activity, ActivityDetailActivity::class.java).apply {
                putExtra("message", message)
            }
            activity.startActivity(starter)
        }
    }


    private var detailFragment: ActivityDetailFragment? = null

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.container)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so a second add would stack a duplicate. In that case detailFragment is
        // looked up by its tag so results are still forwarded.
        if (bundle == null) {
            // Callers must pass a Message under "message"; a missing extra fails this cast.
            val message = intent.getSerializableExtra("message") as Message
            detailFragment = ActivityDetailFragment.create(message)
            supportFragmentManager.beginTransaction().add(SkinDesignR.id.container, detailFragment!!, "ActivityDetailFragment").commit()
        } else {
            detailFragment = supportFragmentManager.findFragmentByTag("ActivityDetailFragment") as? ActivityDetailFragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results explicitly so the hosted fragment sees requests started on its behalf.
        detailFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
