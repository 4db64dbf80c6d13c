/*
 * Hosts the video recorder fragment for a caller that registered a listener in
 * ChooseListenerRegistry, and hands the chosen video back to that listener. The launch helpers
 * pass the registry key and flags as extras, which onPrepareData reads before it places the
 * recorder in a FrameLayout whose id survives recreation. A recorded video either goes straight to
 * the listener (onlyChoose) or first through VideoEditActivity with request code 1, whose result
 * is handled in onActivityResult. The listener is taken out of the registry on delivery or on a
 * destroy that is not a configuration change, so each key is consumed once.
 */
package org.ixnozo.blackboard.android.support.video.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.coremedia.core.Starter

import org.ixnozo.blackboard.android.model.QVideoSendBean
import org.ixnozo.blackboard.android.support.video.compress.ChooseListenerRegistry
import org.ixnozo.blackboard.android.support.video.fragment.VideoEditActivity
import org.ixnozo.blackboard.android.support.video.fragment.VideoRecorderFragment
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult

class VideoChooseActivity : BaseActivity(), VideoRecorderFragment.VideoRecorderCallback {
    private var layoutId = -1
    lateinit var listenerKey: String

    private var allowSelect = true
    private var onlyChoose = true
    /**
     * Upper limit handed to the recorder; the default is 10 * 60 = 600, and the launch extra
     * overrides it.
     */
    private var maxVideoSeconds = 10 * 60

    companion object Launcher {
        //ctx肯定是Starter.getContext()
        fun launch(key: String, onlyChoose: Boolean, allowSelect: Boolean, maxVideoSeconds: Int = 10 * 60) {
            // Starting an activity from a context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, hence the flag below; the extra keys must match those read
            // in onPrepareData.
            val intent = Intent(Starter.getContext(), VideoChooseActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("KEY_KEY", key)
            intent.putExtra("KEY_ONLY_CHOOSE", onlyChoose)
            intent.putExtra("key_is_allow_select", allowSelect)
            intent.putExtra("maxVideoSeconds", maxVideoSeconds)
            Starter.getContext().startActivity(intent)
        }

        /**
         * Starts inside the caller's own task with no extra flag; unlike launch, maxVideoSeconds
         * has no default here.
         */
        fun launchFromActivity(activity: Activity, key: String, onlyChoose: Boolean, allowSelect: Boolean, maxVideoSeconds: Int) {
            val intent = Intent(activity, VideoChooseActivity::class.java)
            intent.putExtra("KEY_KEY", key)
            intent.putExtra("KEY_ONLY_CHOOSE", onlyChoose)
            intent.putExtra("key_is_allow_select", allowSelect)
            intent.putExtra("maxVideoSeconds", maxVideoSeconds)
            activity.startActivity(intent)
        }
    }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        listenerKey = intent.getStringExtra("KEY_KEY")
        allowSelect = intent.getBooleanExtra("key_is_allow_select", true)
        maxVideoSeconds = intent.getIntExtra("maxVideoSeconds", 10 * 60)
        onlyChoose = intent.getBooleanExtra("KEY_ONLY_CHOOSE", true)
        val layout = FrameLayout(this)
        // A new id is generated only on a fresh start; after recreation onCreate has already
        // restored the saved id.
        if (layoutId == -1) {
            layoutId = View.generateViewId()
        }
        layout.id = layoutId
        setContentView(layout)
        // A recreated screen keeps the recorder restored into the same container.
        if (bundle == null) {
            addRecorderFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate so the container built later reuses the id under which
        // the recorder fragment was saved; with a freshly generated id the restored fragment would
        // have no view to attach to.
        layoutId = savedInstanceState?.getInt("layoutId", -1) ?: -1
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("layoutId", layoutId)
    }

    private fun addRecorderFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                layoutId,
                VideoRecorderFragment.newInstance(15, false, "", true, allowSelect, maxVideoSeconds),
                "video_recorder"
            )
            .commit()
    }

    override fun onVideoRecorded(bean: QVideoSendBean?) {
        if (bean != null) {
            if (onlyChoose) {
                // take removes the entry, so the listener is notified at most once; if no listener
                // is found, nothing is delivered and the screen stays open.
                val listener = ChooseListenerRegistry.take(listenerKey)
                if (listener != null) {
                    listener.onVideoChosen(
                        VideoChooseResult(
                            bean.localFilePath,
                            bean.localCoverPath,
                            bean.duration,
                            bean.content
                        )
                    )
                    ActivityCompat.finishAfterTransition(this)
                }
            } else {
                // Request code 1 makes VideoEditActivity start for a result, and onActivityResult
                // below matches on the same code.
                VideoEditActivity.launch(this, bean, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // The edit screen finishes without a result on back or re-record, which gives
            // RESULT_CANCELED, so the recorder is shown again for a new take.
            if (resultCode != Activity.RESULT_OK || data == null) {
                addRecorderFragment()
            } else {
                // Key and type must match what VideoEditActivity puts in its result intent; a
                // missing or different value leaves the screen open.
                val result = data.getSerializableExtra("KEY_VIDEO") as? VideoChooseResult
                if (result != null) {
                    val listener = ChooseListenerRegistry.take(listenerKey)
                    listener?.onVideoChosen(result)
                    ActivityCompat.finishAfterTransition(this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener if nothing was delivered, so the static map does not keep it past
        // this screen; after a delivery this take just returns null. A recreated instance keeps it.
        if (!isChangingConfigurations) {
            ChooseListenerRegistry.take(listenerKey)
        }
    }
}
