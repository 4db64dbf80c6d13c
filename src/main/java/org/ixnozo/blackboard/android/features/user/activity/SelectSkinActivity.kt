/*
 * Shows a skin chooser with a continue button, then routes the user on. Opening the screen
 * restores the default theme. The radio group switches skins live and logs a stat event for each
 * choice. Continue clears the skin guide preference and starts MainActivity for a logged-in user
 * or FastLoginActivity otherwise, then finishes with a fade. A privacy policy check starts when
 * the listeners are set up, and its failures are only logged.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.ViewClicks
import com.common.module.skin.Skin
import com.ding.statusbarlib.e
import com.ixravel.commons.Logger2
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.core.function.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.user.common.PrivacyPolicyHandler
import org.ixnozo.blackboard.android.features.user.throttle.LoginCallback
import org.ixnozo.blackboard.android.utils.AppPreferences

class SelectSkinActivity : BaseActivity() {
    /**
     * Created once in initPresenter and reused if that runs again.
     */
    private var presenter: PrivacyPolicyHandler? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_select_skin)
        // The default theme is active when the screen opens, the same state the rb_light branch
        // restores.
        skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(false)
        setupListeners()
    }

    override fun applyStatusBar() {
        e.a(this, false, false)
    }

    private fun setupListeners() {
        initPresenter()
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_dark -> {
                    skin.support.SkinCompatManager.getInstance().loadSkin(Skin.get().black.name, 0, false)
                    StatService.onEvent(this, "click_use_black", resources.getString(R.string.click_use_black))
                }
                R.id.rb_light -> {
                    skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(false)
                    StatService.onEvent(this, "click_use_white", resources.getString(R.string.click_use_white))
                }
            }
        }

        addDisposable(
            ViewClicks.setClickListenerWithInterval(findViewById(R.id.tv_go_on), 2000, Consumer<View> {
                navigateAfterSkin()
            })
        )
    }

    private fun initPresenter() {
        if (presenter == null) {
            presenter = PrivacyPolicyHandler(this)
        }
        // presenter was just assigned when null, so !! finds it set.
        addDisposable(presenter!!.checkPrivacyPolicy(LoggingCallback()))
    }

    private fun navigateAfterSkin() {
        // The guide flag is cleared whether or not the user is logged in.
        AppPreferences.getInstance(this).setShowSkinGuide(false)
        if (Myself.get().isLogin()) {
            onForeground()
        } else {
            // A cached session pre-fills fast login with the stored mobile; otherwise an empty
            // string is passed.
            val fastLoginMobile = if (ClassroomUserFacade.getInstance().hasCachedSession()) {
                Myself.get().mobile
            } else {
                ""
            }
            FastLoginActivity.start(this, fastLoginMobile, false)
        }
        finish()
        // Called right after finish() so that this screen closes with the fade animations.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out)
    }

    private fun onForeground() {
        // The "bundle" extra goes on to MainActivity only when its from_notice_open flag is true;
        // otherwise MainActivity starts with no extras.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null && bundle.getBoolean("from_notice_open")) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("bundle", bundle)
            startActivity(intent)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * Back presses are ignored, so continue is the only way to leave this screen.
     */
    override fun onBackPressed() {}

    override fun allowsFloating(): Boolean = true

    /**
     * Logs failures through Logger2; start and completion do nothing.
     */
    class LoggingCallback : LoginCallback {
        override fun onFailure(throwable: Throwable) {
            Logger2.logStackTrace(throwable)
        }

        override fun onComplete() {}

        override fun onStart() {}
    }

    companion object Navigator {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectSkinActivity::class.java))
        }
    }
}
