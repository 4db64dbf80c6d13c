/*
 * Starts CaptureActivity for a result and passes its front, mask and mask URL options to
 * CaptureFragment. start writes them as intent extras, and initRootFragment copies them under the
 * same keys into the fragment's arguments.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinManager
import com.ding.statusbarlib.StatusBarUtil
import org.ixnozo.blackboard.android.features.main.activity.BaseRootActivity
import org.ixnozo.blackboard.android.features.xp.fragment.CaptureFragment

class CaptureActivity : BaseRootActivity<CaptureFragment>() {


    override fun createRootFragment(): CaptureFragment {
        return initRootFragment()
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        // Keeps the screen on for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun applyStatusBar() {
        // Translucent status bar whose icon darkness follows the current skin.
        StatusBarUtil.setTranslucentStatus(this, false, SkinManager.getInstance().isDarkStatusBar)
    }

    override fun getFragmentClass() = CaptureFragment::class.java

    fun initRootFragment(): CaptureFragment {
        val rootFragment = CaptureFragment()
        val args = Bundle()

        val intent = intent
        // Missing extras become false for both flags and null for the mask URL; the keys are
        // reused so the fragment reads the same names from its arguments.
        args.putBoolean(EXTRA_IS_FRONT, intent.getBooleanExtra(EXTRA_IS_FRONT, false))
        args.putBoolean(EXTRA_SHOW_MASK, intent.getBooleanExtra(EXTRA_SHOW_MASK, false))
        args.putString(EXTRA_MASK_URL, intent.getStringExtra(EXTRA_MASK_URL))

        rootFragment.arguments = args
        return rootFragment
    }

    companion object {

        private const val EXTRA_IS_FRONT = "key_front"
        private const val EXTRA_SHOW_MASK = "key_show_mask"
        private const val EXTRA_MASK_URL = "key_mask_url"

        /**
         * requestCode goes to startActivityForResult, so the result returns to the given activity.
         */
        fun start(activity: Activity, isFront: Boolean, isMasked: Boolean, maskUrl: String, requestCode: Int) {
            val intent = Intent(activity, CaptureActivity::class.java)
            intent.putExtra(EXTRA_IS_FRONT, isFront)
            intent.putExtra(EXTRA_SHOW_MASK, isMasked)
            intent.putExtra(EXTRA_MASK_URL, maskUrl)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
