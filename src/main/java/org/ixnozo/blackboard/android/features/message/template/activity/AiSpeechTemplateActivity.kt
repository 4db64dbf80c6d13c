package org.ixnozo.blackboard.android.features.message.template.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.model.template.AiSpeechTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.template.fragment.AiSpeechTlDetailFragment
import org.ixnozo.blackboard.android.features.message.template.fragment.AiSpeechTlListFragment
import java.io.Serializable

class AiSpeechTemplateActivity : BaseActivity(),
    AiSpeechTlDetailFragment.TemplateSelectionListener, AiSpeechTlListFragment.OnTemplateSelectListener {

    /**
     * The container is built in code with no XML id, so it gets a fixed resource id. The fragment
     * transactions need a view id to add, replace and find fragments, and fragments restored after
     * a rotation or process restore look for the same id.
     */
    private val rootView by lazy {
        FrameLayout(this).apply {
            id = R.id.fragment_container
        }
    }

    override fun onPrepareData(state: Bundle?) {
        super.onPrepareData(state)

        setContentView(rootView)

        // A missing tag becomes an empty string, so the list fragment never receives null.
        // A restored screen already has its fragments back, so the list is added only on a fresh start.
        val tag = intent.getStringExtra("template_tag") ?: ""
        if (state == null) {
            supportFragmentManager
                .beginTransaction()
                .add(rootView.id, AiSpeechTlListFragment.newInstance(tag))
                .commit()
        }

    }

    /**
     * Adding to the back stack lets popBackStack (on cancel or back) bring the list fragment back.
     */
    override fun onTemplateSelected(template: AiSpeechTemplate) {
        val fragment = AiSpeechTlDetailFragment.newInstance(template)

        supportFragmentManager
            .beginTransaction()
            .replace(rootView.id, fragment)
            .addToBackStack("template_detail")
            .commit()
    }

    /**
     * The chosen template goes back to the caller under "template_info", and the activity closes.
     */
    override fun onTemplateSelected2(template: AiSpeechTemplate) {
        val result = Intent().apply {
            putExtra("template_info", template as Serializable)
        }
        setResult(RESULT_OK, result)
        finish()
    }

    override fun onCancel() {
        supportFragmentManager.popBackStack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 点击手机上的虚拟返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            val fragment = supportFragmentManager.findFragmentById(rootView.id)
            // Fragments are compared by class name. Only the detail fragment pops, so back on the
            // list screen does not close the activity here.
            if (fragment?.javaClass?.name == AiSpeechTlDetailFragment::class.java.name) {
                supportFragmentManager.popBackStack()
            }
            // Back on key-up is consumed in every case. Back events with any other action go to
            // the default handling.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

    }

}
