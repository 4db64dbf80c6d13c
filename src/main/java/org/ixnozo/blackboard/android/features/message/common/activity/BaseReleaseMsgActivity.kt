/*
 * Base screen for publishing a message: it sets the send-message layout, sets up the title bar's
 * back button and its right-hand release button, and leaves submitting, the title and back
 * handling to subclasses. The title-bar back button and the hardware back key follow the same
 * order. First they check the KEY_SHARE_TO extra, and then they give onBackground() a chance to
 * consume the event. The tracking getters of TemplateProvider are all forwarded to the provider
 * that a subclass returns from finishLoadMore().
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.bralanor.tracker.provider.TemplateProvider
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.ViewClicks
import com.ixravel.logic.model.Message
import com.ixravel.core.function.Consumer
import kotlinx.android.synthetic.main.activity_send_message.*
import org.ixnozo.blackboard.android.R

/**
 * Class: 发布消息基类
 *
 */

abstract class BaseReleaseMsgActivity : BaseActivity(), TemplateProvider {

    companion object IntentFactory {

        /**
         * The returned Intent has no component set, so the caller must set the target class before
         * starting it; the classroom id, forwarded message and template id may each be null.
         */
        fun buildIntent(
                msgType: Int,
                action: Int,
                classroomId: String?, message: Message?,
                template_id: String?): Intent {
            val intent = Intent()
            intent.putExtra("msg_type", msgType)
            intent.putExtra("classroom_id", classroomId)
            intent.putExtra("action", action)
            intent.putExtra("forward_message", message)
            intent.putExtra("template_id", template_id)
            return intent

        }
    }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        // The layout must be set before finishRefresh(), because the title_view accessor looks the
        // view up in the content view.
        setContentView(R.layout.activity_send_message)
        finishRefresh()
    }

    private fun finishRefresh() {
        title_view.showBackBtn()
        title_view.setBackBtnPadding(R.string.back_20032_1)
                .setBackBtnOnClick(Consumer<View> {
                    // When KEY_SHARE_TO equals OUTSIDE_SHARE_TO_NOTIFY, every activity registered
                    // with ActivityStack is finished along with this one, and onBackground() is
                    // never consulted.
                    if (intent.getStringExtra("KEY_SHARE_TO") != null &&
                            intent.getStringExtra("KEY_SHARE_TO") == "OUTSIDE_SHARE_TO_NOTIFY") {

                        ActivityStack.getInstance().finishAllRegistered()
                        finish()
                        return@Consumer
                    }
                    // A true result means the subclass handled back itself, so the screen stays
                    // open.
                    if (onBackground()) {
                        return@Consumer
                    }
                    finish()

                })

        title_view.setRightBtnPadding(R.string.send_20032_2)
                .setRightBtn(getString(R.string.release), null)
        // The click subscription is handed to addDisposable, and each click on the right button
        // calls onSubmit().
        addDisposable(ViewClicks.setClickListener(title_view.getRightBtn(), Consumer<View> { onSubmit() }))

        title_view.setTitleText(onForeground())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only back-key down events are intercepted; any other key or action goes straight to the
        // default handling.
        if (event != null && event.action == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {

            if (intent.getStringExtra("KEY_SHARE_TO") != null &&
                    intent.getStringExtra("KEY_SHARE_TO") == "OUTSIDE_SHARE_TO_NOTIFY") {

                ActivityStack.getInstance().finishAllRegistered()
                // In the share case the default back handling still runs after the registered
                // activities are finished.
                return super.onKeyDown(keyCode, event)
            }

            return if (onBackground()) true else super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    //提交
    abstract fun onSubmit()

    //标题
    abstract fun onForeground(): String

    //如果处理返回true, 否则返回false
    abstract fun onBackground(): Boolean

    override fun getTrackName(): String {
        // Each tracking getter returns a default when finishLoadMore() returns null; for the track
        // type that default is 1.
        return finishLoadMore()?.getTrackName() ?: ""
    }

    override fun getTrackId(): String {
        return finishLoadMore()?.getTrackId() ?: ""
    }

    abstract fun finishLoadMore(): TemplateProvider?

    override fun getTemplateId(): String {
        return finishLoadMore()?.getTemplateId() ?: ""
    }

    override fun getTrackType(): Int {
        return finishLoadMore()?.getTrackType() ?: 1
    }
}
