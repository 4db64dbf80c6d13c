/*
 * Shows and edits the signed-in user's profile: name, school, phone, avatar, account type and
 * password. Row clicks open other screens, start the album or account-type screen for a result, or
 * ask a view model for data. Answers come back through LiveData observers registered in
 * onPrepareData, or through onActivityResult. ProfileViewModel supplies the shown fields, uploads
 * the avatar and checks passwords, while MineViewModel decides which password flow opens. The
 * avatarUpdatePending flag ties an album result to the next user update, and onForeground redraws
 * every field from the model and Myself.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baidu.mobstat.StatService
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.User
import com.ixravel.teacherhelp.PasswordValidator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.user.mine.MineViewModel
import org.ixnozo.blackboard.android.features.user.model.ProfileViewModel
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.MediaBaseActivity
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.io.File

class MeInfoActivity : MediaBaseActivity<BasePresenter<*>>() {
    /**
     * Built on first need and reused on later shows; the pwdCheckResult observer also reads it to
     * dismiss the dialog.
     */
    private var passwordDialog: InputDialog.Builder? = null
    /**
     * Built on the first teacher tap on the account-type row, then reused.
     */
    private var teacherPromptDialog: CommonDialog.Builder? = null
    private lateinit var userModel: ProfileViewModel
    private lateinit var localModel: MineViewModel
    /**
     * Set just before an avatar upload, so the next userLiveData emission is handled as the avatar
     * result; that handling clears it again.
     */
    private var avatarUpdatePending = false

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_me_info)

        // 初始化 ViewModel
        val app = applicationContext as MainApplication
        // MineViewModel below is built straight from the factory, not fetched through a
        // ViewModelProvider, so each onPrepareData call gets a new instance.
        userModel = app.createViewModel(this)
            .get(ProfileViewModel::class.java)
        localModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(MineViewModel::class.java)

        // 初始化标题
        findViewById<TitleView>(R.id.title_view).apply {
            setTitleText(R.string.my_info)
            showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(t: View) {
                    finish()
                }
            })
        }

        // 绑定点击事件
        bindClickListeners()

        // 初始化数据
        onForeground()

        // 已设置密码则进入修改密码，否则弹出设置密码框
        localModel.redDotLiveData.observe(this, Observer<BooleanResponse> { result ->
            if (result.isSuccessful) {
                // This response is produced by loadRedDot, which the password row click triggers.
                ChangePwdActivity.start(this)
            } else {
                showSetPasswordDialog()
            }
        })

        // 监听用户信息更新
        userModel.userLiveData.observe(this, Observer<User> { user ->
            if (avatarUpdatePending) {
                // Only the avatar is reloaded here; the other fields keep what they show.
                ImageLoaderUtils.loadAvatar(
                    this,
                    userModel.avatarUrl,
                    findViewById<AvatarImageView>(R.id.iv_avatar)
                )
                // Tells other screens over the Rx bus that the profile changed.
                RxBusUtils.postEvent("action.user.profile.updated", 0)
                StatService.onEvent(
                    this,
                    "btn_me_edit_portrait_success",
                    resources.getString(R.string.btn_me_edit_portrait_success)
                )
                ToastHelper.ToastUtils.show(R.string.common_update_success)
                avatarUpdatePending = false
                // Returning skips onForeground, so one emission never runs both branches.
                return@Observer
            }
            // Any user update not caused by an avatar upload redraws all profile fields.
            onForeground()
        })

        // 监听密码校验结果
        userModel.pwdCheckResult.observe(
            this,
            Observer<BooleanResponse> { response ->
                if (response.isSuccessful) {
                    // On failure the dialog stays open so the user can try again; a toast is shown
                    // in both cases.
                    passwordDialog?.dismiss()
                }
                ToastHelper.ToastUtils.show(
                    if (response.isSuccessful) R.string.set_role_success else R.string.set_role_failure
                )
            }
        )
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // These are separate ifs on resultCode and only the last also checks the request code; the
        // album itself is launched with request code 0.
        if (resultCode == 1001 && data != null) {
            val paths = data.getSerializableExtra("albumlist") as List<*>
            if (paths.isNotEmpty()) {
                // Set before uploading, so the userLiveData emission that follows is read as the
                // avatar change.
                avatarUpdatePending = true
                // Only the first selected image is uploaded; an empty list changes nothing.
                val image = paths[0] as AlbumImage
                userModel.uploadAvatar(image.path)
            }
        }
        if (resultCode == 1003) {
            if (data != null) {
                // With an account_type extra the role is stored on Myself, saved, and the screen
                // redrawn, which also updates the school row's visibility.
                val accountType = data.getStringExtra("account_type")
                if (accountType != null) {
                    Myself.get().role = User.Role.from(accountType)
                    Myself.get().save()
                    onForeground()
                }
            } else {
                // Result 1003 without data closes this screen and opens FastLoginActivity.
                finish()
                startActivity(Intent(this, FastLoginActivity::class.java))
            }
        }
        // Request code 1003 is the one used when launching ChangeAccountTypeActivity.
        if (reqCode == 1003 && resultCode == 6002) {
            finish()
        }
    }

    private fun openAlbum() {
        Intent(this, AlbumActivity::class.java).apply {
            // SINGLE_TOP reuses AlbumActivity if it is already at the top of the task instead of
            // stacking a second one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val args = Bundle()
            args.putInt("whether_to_cut_key", 1)
            putExtras(args)
            // onActivityResult reads the selection from resultCode 1001 and the albumlist extra.
            startActivityForResult(this, 0)
        }
    }

    /**
     * Every handler first reports the click to EventDispatcher, then acts; most also log a
     * StatService event after acting.
     */
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.rl_my_phone).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            MeAccountsActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_update_password).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            // This only requests data; the redDotLiveData observer then picks ChangePwdActivity or
            // the set-password dialog.
            localModel.loadRedDot()
            StatService.onEvent(
                this,
                "btn_me_edit_password",
                resources.getString(R.string.btn_me_edit_password)
            )
        }
        findViewById<RelativeLayout>(R.id.rl_avatar).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            openAlbum()
            StatService.onEvent(
                this,
                "btn_me_edit_portrait",
                resources.getString(R.string.btn_me_edit_portrait)
            )
        }
        findViewById<LinearLayout>(R.id.rl_name).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            // The current real name is handed to the edit screen.
            ModifyNameActivity.start(this, userModel.realName)
            StatService.onEvent(
                this,
                "btn_me_edit_display_name",
                resources.getString(R.string.btn_me_edit_display_name)
            )
        }
        findViewById<LinearLayout>(R.id.rl_school).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            SchoolSetActivity.start(this, "ACTION_UPDATE_PERSONAL_INFO")
            StatService.onEvent(
                this,
                "btn_me_edit_school",
                resources.getString(R.string.btn_me_edit_school)
            )
        }
        findViewById<RelativeLayout>(R.id.rl_account_type).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            // Teachers only see a prompt dialog; other roles open ChangeAccountTypeActivity with
            // request code 1003, whose result onActivityResult handles.
            if (Myself.get().role == User.Role.TEACHER) {
                onBackground()
            } else {
                startActivityForResult(
                    Intent(this, ChangeAccountTypeActivity::class.java),
                    1003
                )
            }
        }
    }

    /**
     * Called at start, after user updates not tied to an avatar upload, and after a role change
     * from the account-type screen.
     */
    private fun onForeground() {
        findViewById<TextView>(R.id.tv_name).text =
            userModel.realName.ifEmpty {
                resources.getString(R.string.text_not_filled)
            }
        findViewById<TextView>(R.id.tv_name).setTextColor(
            if (userModel.realName.isEmpty()) {
                SkinResources.getInstance().getColor(R.color.func_tip_dot_color)
            } else {
                SkinResources.getInstance().getColor(R.color.com_subtitle_color)
            }
        )
        // An empty school shows its own placeholder string, different from the name's.
        findViewById<TextView>(R.id.tv_school_name).text =
            userModel.school.ifEmpty {
                resources.getString(R.string.profile_not_filled)
            }
        findViewById<TextView>(R.id.tv_phone_number).text = userModel.maskedMobile
        ImageLoaderUtils.loadAvatar(
            this,
            userModel.avatarUrl,
            findViewById<AvatarImageView>(R.id.iv_avatar)
        )
        findViewById<TextView>(R.id.tv_account_type).text =
            ContentUtils.getRoleName(Myself.get().role.name)
        // The school row shows only for teachers and iv_account_type only for other roles,
        // matching how the account-type row reacts to clicks.
        findViewById<LinearLayout>(R.id.rl_school).visibility =
            if (Myself.get().role == User.Role.TEACHER) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_account_type).visibility =
            if (Myself.get().role != User.Role.TEACHER) View.VISIBLE else View.GONE
    }

    /**
     * setCancelable(false) leaves the button, whose ConfirmListener dismisses the dialog, as the
     * only way to close it.
     */
    private fun onBackground() {
        if (teacherPromptDialog == null) {
            teacherPromptDialog =
                CommonDialogService.peekInstance()
                    .createDialog(this)
                    .setCancelable(false)
                    .setTitle(R.string.sms_prompt)
                    .setMessage(R.string.click_teacher_account_prompt)
                    .addButton(getString(R.string.well), ConfirmListener())
        }
        teacherPromptDialog?.show(supportFragmentManager, "TeacherAccountPromptDialog")
    }

    /**
     * The builder and its listeners are created once and reused on every later show.
     */
    private fun showSetPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog =
                InputDialogService.peekInstance()
                    .createDialog(this)
                    .setTitle(R.string.pls_set_password)
                    .setMessage(R.string.password_not_valid)
                    .setHint(R.string.password_not_null)
                    .setPasswordInput(true)
                    .setAutoShowKeyboard(true)
                    .addButton(getString(R.string.dialog_cancel), CancelListener())
                    .addButton(
                        getString(R.string.common_setup),
                        object : InputDialogListener {
                            override fun onInput(dialog: InputDialog, result: String) {
                                // Trims characters up to and including space, so spaces and
                                // control characters, from both ends before any check.
                                val password = result.trim { it <= ' ' }
                                // Checks run in the order empty, length, format; the first failure
                                // shows its toast and leaves the dialog open.
                                if (StringHelper.isEmpty(password)) {
                                    ToastHelper.ToastUtils.show(R.string.password_not_null)
                                    return
                                }
                                if (!PasswordValidator.isLengthValid(password)) {
                                    ToastHelper.ToastUtils.show(R.string.password_length_error)
                                    return
                                }
                                if (!PasswordValidator.isFormatValid(password)) {
                                    ToastHelper.ToastUtils.show(R.string.password_not_valid, 1)
                                    return
                                }
                                // The dialog stays open here; the pwdCheckResult observer
                                // dismisses it on success.
                                userModel.checkPassword(password)
                            }
                        }
                    )
                    .setOnShowListener(
                        DialogInterface.OnShowListener {
                            // Runs on each show, when the passwordDialog field is already set; the
                            // filters cap input at 20 characters and refuse inserts with invalid
                            // characters.
                            passwordDialog
                                ?.getEditText()
                                ?.setFilters(
                                    arrayOf<InputFilter>(
                                        InputFilter.LengthFilter(20),
                                        PasswordCharFilter.instance
                                    )
                                )
                        }
                    )
        }
        passwordDialog?.show(supportFragmentManager, "MeInfoSetPasswordDialog")
    }

    companion object {
        /**
         * Starts the screen with no extras; all shown data comes from the view models and Myself.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MeInfoActivity::class.java))
        }
    }

    override fun onBitmapResult(reqCode: Int, bitmap: Bitmap) {
    }

    override fun onFileResult(reqCode: Int, file: File) {
    }

    override fun shouldUseContentUri() = false
}
