/*
 * Hosts a recording screen and a full-screen image viewer in one container, and switches between
 * them by hiding every known fragment and then adding or showing the requested one. The caller
 * passes a message, a type, a result type and an optional record file through the intent built by
 * start, and onCreate reads them and shows the recording fragment. Image taps in the recorder
 * reach imageListener, which saves the images and index and switches to the viewer, and the
 * viewer's refresh callback switches back. Lifecycle start and stop are forwarded to the recording
 * fragment, and back presses depend on its recording state.
 */
package org.ixnozo.blackboard.android.features.message.partake.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.partake.fragment.RecordVoiceFragment
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ImageViewPagerFragment
import org.ixnozo.blackboard.android.features.message.punchcard.listener.ImageClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.RefreshListener
import org.ixnozo.blackboard.android.support.audio.module.RecordFile

/**
 *@summary : 录音页面，承载录音Fragment与图片预览Fragment
 **/
class RecordVoiceActivity : BaseActivity() {

    private lateinit var message: Message
    private lateinit var type: String
    private var file: RecordFile? = null
    private lateinit var recordVoiceFragment: RecordVoiceFragment
    /**
     * Maps each tag to the fragment shown for it. showFragment hides every entry before showing
     * one, so after a commit only that one is visible.
     */
    private val fragments = HashMap<String, Fragment>()
    private var currentFragmentTag = "RECORD_VOICE_FRAGMENT"
    private var images: ArrayList<Image>? = null
    private var imageIndex = 0

    companion object {
        /**
         * Kept in the companion, so all instances share it. onCreate overwrites it with the
         * intent's value before any fragment is created.
         */
        private var resultType: String = "DEFAULT_NO_NEED_RESULT"
        fun start(activity: Activity, message: Message, type: String, requestCode: Int, resultType: String, recordFile: RecordFile? = null) {
            val intent = Intent(activity, RecordVoiceActivity::class.java)
            intent.putExtra("MESSAGE", message)
            if (recordFile != null) {
                intent.putExtra("RECORD_FILE", recordFile)
            }
            intent.putExtra("TYPE", type)
            intent.putExtra("RESULT_TYPE", resultType)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val imageListener = object : ImageClickListener {
        override fun onImageClick(images: ArrayList<Image>, position: Int) {
            this@RecordVoiceActivity.images = images
            this@RecordVoiceActivity.imageIndex = position
            showFragment("IMAGE_VIEWPAGER_FRAGMENT")
        }
    }

    private val fragmentListener = object : RefreshListener {
        override fun onRefresh() {
            showFragment("RECORD_VOICE_FRAGMENT")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)

        // An absent extra, or one that is not a RecordFile, leaves file null, and that null is
        // then passed to the fragment factory.
        intent.getSerializableExtra("RECORD_FILE").let {
            if (it is RecordFile) {
                file = it
            }
        }
        intent.getSerializableExtra("MESSAGE").let {
            type = intent.getStringExtra("TYPE")
            resultType = intent.getStringExtra("RESULT_TYPE")
            // MESSAGE must hold a Message, or recordVoiceFragment is never set and the lateinit
            // read in onStart throws.
            if (it is Message) {
                message = it
                (supportFragmentManager.findFragmentByTag("RECORD_VOICE_FRAGMENT") as? RecordVoiceFragment)?.let { restored ->
                    recordVoiceFragment = restored
                    // After recreation the fragment manager has already restored the recorder
                    // under its tag. Reattaching the listener and putting it in the map makes
                    // showFragment show this fragment instead of adding a second one.
                    recordVoiceFragment.presenter = imageListener
                    fragments["RECORD_VOICE_FRAGMENT"] = restored
                }
                showFragment("RECORD_VOICE_FRAGMENT")
            }
        }
    }

    private fun showFragment(tag: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        for (fragment: Fragment in fragments.values) {
            ft.hide(fragment)
        }

        var fragment = fragments[tag]
        when (tag) {
            "RECORD_VOICE_FRAGMENT" -> {
                if (fragment == null) {
                    fragment = RecordVoiceFragment.Factory.create(message, type, resultType, file)
                    recordVoiceFragment = fragment
                    recordVoiceFragment.presenter = imageListener
                    ft.add(R.id.container, fragment, tag)
                } else {
                    ft.show(fragment)
                }
            }

            "IMAGE_VIEWPAGER_FRAGMENT" -> {
                if (fragment == null) {
                    fragment = ImageViewPagerFragment.create()
                    fragment.setPresenter(fragmentListener)
                    images?.also {
                        (fragment as ImageViewPagerFragment).showImages(it, imageIndex)
                    }
                    ft.add(R.id.container, fragment, tag)
                } else {
                    val pager = fragment
                    // An existing viewer is shown only when images is set. Otherwise it stays
                    // hidden by the loop above.
                    images?.also {
                        if (pager is ImageViewPagerFragment) {
                            pager.showImages(it, imageIndex)
                            ft.show(pager)
                            pager.playFadeIn()
                        }
                    }
                }
            }

            // 其他标签按录音页处理
            else -> {
                // An unknown tag creates a recorder that is registered with the fragment manager
                // as RECORD_VOICE_FRAGMENT but stored in the map under the given tag.
                if (fragment == null) {
                    fragment = RecordVoiceFragment.Factory.create(message, type, resultType, file)
                    recordVoiceFragment = fragment
                    recordVoiceFragment.presenter = imageListener
                    ft.add(R.id.container, fragment, "RECORD_VOICE_FRAGMENT")
                } else {
                    ft.show(fragment)
                }
            }
        }

        fragments[tag] = fragment

        currentFragmentTag = tag

        // When state is already saved, the transaction is dropped, yet the map and
        // currentFragmentTag have already been changed above.
        if (!fm.isStateSaved) {
            ft.commit()
        }
    }

    override fun onStart() {
        recordVoiceFragment.listener.onPageStart()
        super.onStart()
    }

    override fun onStop() {
        recordVoiceFragment.listener.onPageEnd()
        super.onStop()
    }

    override fun onBackPressed() {
        when (currentFragmentTag) {
            "RECORD_VOICE_FRAGMENT" -> {
                // Back is ignored while recording. In the viewer, back returns to the recorder
                // instead of closing the activity.
                if (!recordVoiceFragment.isRecording()) {
                    super.onBackPressed()
                }
            }
            else -> {
                showFragment("RECORD_VOICE_FRAGMENT")
            }
        }
    }
}
