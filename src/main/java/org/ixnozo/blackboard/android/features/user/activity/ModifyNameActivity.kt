/*
 * Screen for editing the user's display name. `start()` passes the current name in as an extra,
 * and the screen prefills the input with it. The title bar's save button checks the text and hands
 * it to the presenter. When the presenter calls back `onRealNameUpdated`, the screen broadcasts a
 * profile-updated event, shows a toast and closes. `createPresenter` stores the presenter in the
 * lateinit field that `submitName` uses, so `submitName` depends on `createPresenter` having been
 * called first.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.baidu.mobstat.StatService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_modify_name.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.actions.ProfileNamePresenter
import org.ixnozo.blackboard.android.mvp.MvpActivity
import org.ixnozo.blackboard.android.utils.ContentUtils

class ModifyNameActivity : MvpActivity<ProfileNamePresenter>(), ProfileNamePresenter.ProfileNameView {

    companion object {
        fun start(activity: Activity, name: String) {
            val intent = Intent(activity, ModifyNameActivity::class.java)
            // The key "KEY_NAME" must match the one read in `onPrepareData`, or the screen opens
            // with an empty input.
            intent.putExtra("KEY_NAME", name)

            activity.startActivity(intent)
        }
    }

    private var name: String? = null

    override fun createPresenter(): ProfileNamePresenter {
        modifyNamePresenter = ProfileNamePresenter(this)
        return modifyNamePresenter
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_modify_name)

        // This is null when the activity was launched without the extra, and `initViews` then
        // leaves the input blank.
        name = intent.getStringExtra("KEY_NAME")
        initViews()
    }

    private lateinit var modifyNamePresenter: ProfileNamePresenter

    private fun initViews() {
        // 设置标题:
        title_view.setTitleText(R.string.modify_name)
        // 重置返回按钮:
        // 返回按钮逻辑:
        title_view.setBackBtnPadding(R.string.back_20091_1).showBackBtn().setBackBtnOnClick(Consumer { finish() })
        // 保存按钮:
        title_view.setRightTextBtnPadding(R.string.save_20091_2).setRightTextBtn(R.string.save, Consumer {
            submitName()
            StatService.onEvent(this@ModifyNameActivity, "btn_me_edit_display_name_ok", resources.getString(R.string.btn_me_edit_display_name_success))
        })
        if (!StringUtils.isEmpty(name)) {
            et_name.setText(name)
            // Places the cursor after the prefilled text, so the user can edit from the end.
            ContentUtils.moveCursorToEnd(et_name)
        }
    }

    private fun submitName() {
        // Empty input shows the prompt toast and returns, so the presenter is never called with an
        // empty name.
        if (StringUtils.isEmpty(ContentUtils.getEditTextValue(et_name))) {
            ToastUtils.show(R.string.how_do_i_address_you)
            return
        }
        val value = ContentUtils.getEditTextValue(et_name)
        modifyNamePresenter.updateRealName(value)
    }

    override fun onRealNameUpdated() {
        // Screens listening on this bus key can refresh their profile data; the payload 0 carries
        // no information of its own.
        RxBusUtils.postEvent("action.user.profile.updated", 0)
        ToastUtils.show(R.string.common_update_success)
        finish()
    }
}
