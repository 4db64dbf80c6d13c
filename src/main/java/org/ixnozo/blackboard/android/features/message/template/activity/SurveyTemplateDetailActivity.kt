/*
 * Hosts the survey template detail screen. start packs a template id, a classroom id and an action
 * code into the launching intent, and onCreate reads them back into fields. onCreate then adds a
 * SurveyTemplateDetailFragment built from the template id alone. The classroom id and action reach
 * other code only through the TemplateProvider getters, so those fields must be filled in onCreate
 * before anything queries them.
 */
package org.ixnozo.blackboard.android.features.message.template.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralanor.tracker.provider.TemplateProvider
import com.common.module.facade.base.ui.BaseActivity
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.template.fragment.SurveyTemplateDetailFragment
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SurveyTemplateDetailActivity : BaseActivity(), TemplateProvider {
    private var templateId: String = ""
    private var classroomId: String = ""
    /**
     * Defaults to 2, the same fallback onCreate uses when the intent carries no action extra; a
     * missing template or classroom id likewise falls back to an empty string.
     */
    private var action: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_template_detail)

        // 设置标题
        findViewById<TitleView>(R.id.titleView).setTitleText(R.string.template_details)
        findViewById<TitleView>(R.id.titleView).showBackBtn()
            .setBackBtnOnClick { finish() }

        // 获取参数
        templateId = intent.getStringExtra("template_id") ?: ""
        classroomId = intent.getStringExtra("classroom_id") ?: ""
        action = intent.getIntExtra("action", 2)

        // 加载 Fragment
        if (savedInstanceState == null) {
            // Only a fresh start adds the fragment; after recreation the fragment manager restores
            // the existing one, and adding again would stack a second copy in the container.
            val fragment = SurveyTemplateDetailFragment.newInstance(templateId)
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "SurveyTemplateDetailFragment")
                .commit()
        }
    }

    override fun getTemplateId(): String = templateId

    override fun getClassroomId(): String = classroomId

    override fun getAction(): Int = action

    companion object {
        /**
         * The context must be an Activity because both branches cast it; a requestCode of 0 or
         * below, including the default -1, launches without expecting a result.
         */
        fun start(context: Context, templateId: String, action: Int, classroomId: String = "", requestCode: Int = -1) {
            val intent = Intent(context, SurveyTemplateDetailActivity::class.java)
            intent.putExtra("template_id", templateId)
            intent.putExtra("action", action)
            intent.putExtra("classroom_id", classroomId)
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                (context as Activity).startActivity(intent)
            }
        }
    }
}
