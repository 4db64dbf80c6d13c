/*
 * Lets a user apply to host a lecture by choosing a province and city and filling in a school and
 * contact form, then sending the data through an InvitePresenter. On open, the account's mobile
 * number picks the path: with no number the form shows at once, otherwise the number is prefilled
 * and looked up first. Presenter callbacks switch between the form (applyListLl) and the
 * already-applied notice (applyEmptyLayout), and hide the progress bar. Region state (names,
 * indexes and two lazily built wheel dialogs) is shared between the click handlers and
 * submitApply, which fills the single applyRequest instance.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.WheelDialogService
import com.common.module.region.RegionProvider
import com.common.module.view.ToastUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.ContentStyle
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.dialog.WheelDialog
import com.common.module.view.dialog.WheelDialogListener
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.request.misc.ApplyLectureRequest
import com.ixravel.logic.model.InviteData
import com.ixravel.logic.model.InviteModel
import kotlinx.android.synthetic.main.activity_lecture.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.common.DateFormatter
import org.ixnozo.blackboard.android.features.user.actions.InvitePresenter
import org.ixnozo.blackboard.android.features.web.WebActivity
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpActivity
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class LectureActivity : MvpActivity<BasePresenter<*>>() {
    /**
     * Built on first open and then reused; cityDialog is reset to null whenever the province
     * changes.
     */
    private var provinceDialog: WheelDialog.WheelDialogBuilder? = null
    private var cityDialog: WheelDialog.WheelDialogBuilder? = null
    /**
     * Phone number from the last submission that passed validation; stored to preferences once the
     * apply call succeeds.
     */
    private var savedPhone: String? = null
    private var mobile: String? = null
    private var provinceIndex = 0
    private var cityIndex = 0
    private var inviteData: InviteData? = null
    private lateinit var lecturePresenter: InvitePresenter
    private var province = ""
    private var city = ""
    /**
     * One request object for the whole activity; each submission overwrites its fields, and it is
     * passed to applyLecture from showLookupResult.
     */
    private val applyRequest = ApplyLectureRequest()

    /**
     * Also assigns the lateinit lecturePresenter, so any use of that field before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun createPresenter(): BasePresenter<*>? {
        return initPresenter()
    }

    protected fun initPresenter(): InvitePresenter? {
        lecturePresenter = InvitePresenter(object : InvitePresenter.InviteView {
            override fun showInviteResult(inviteModel: InviteModel) {
                progressBar.visibility = View.GONE
                inviteData = inviteModel.data
                inviteData?.let {
                    // The two layouts are always set to opposite visibilities: the form when not
                    // yet applied, the notice when applied.
                    applyListLl.visibility = if (it.isApplied) View.GONE else View.VISIBLE
                    applyEmptyLayout.visibility = if (it.isApplied) View.VISIBLE else View.GONE
                    // expirTime is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
                    val applyTime = DateFormatter.formatDefault(it.expirTime * 1000)
                    applyEmptyLayout.findViewById<TextView>(R.id.applyDescTv).text = resources.getString(R.string.lecture_apply_contact_desc, applyTime)
                }
            }

            override fun showInviteError(message: String) {
                progressBar.visibility = View.GONE
            }

            override fun showLookupResult(inviteModel: InviteModel) {
                inviteModel.data?.let {
                    // When already applied, the server's description is shown only if it is
                    // non-empty, and no request is sent.
                    if (it.isApplied) {//已经申请过
                        if (!it.discription.isNullOrEmpty()) {
                            ToastUtils.show(it.discription)
                        }
                    } else {//调用申请接口
                        lecturePresenter.applyLecture(applyRequest)
                    }
                }
            }

            override fun showLookupError(message: String) {
            }

            override fun showApplyResult(inviteModel: InviteModel) {
                progressBar.visibility = View.GONE
                savedPhone?.let {
                    // The typed phone is saved under a key equal to the account's mobile number,
                    // in the default shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(this@LectureActivity).edit().putString(mobile, it).apply()
                }
                showApplySuccess()
            }

            override fun showApplyError(message: String) {
                progressBar.visibility = View.GONE
            }

        })
        return lecturePresenter
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_lecture)
        titleView.setTitleText(R.string.me_setting_lecture)
        ImageLoaderUtils.loadImageResource(this, R.drawable.img_apply_training, aboutLectureIv)
        setupListeners()
        mobile = Myself.get().mobile
        // A null or empty account number skips the network lookup and shows the form with the
        // progress bar hidden.
        if (mobile.isNullOrEmpty()) {
            progressBar.visibility = View.GONE
            applyListLl.visibility = View.VISIBLE          //参与申请
            applyEmptyLayout.visibility = View.GONE        //成功提示
        } else {
            phoneEt.setText(mobile)
            // The emptiness check above ensures mobile is non-null here.
            lecturePresenter.lookupMobile(mobile!!)
        }
    }

    private fun setupListeners() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                finish()
            }
        })
        applyEmptyLayout.findViewById<Button>(R.id.okIv).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            finish()
        }
        aboutLectureFl.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the resize runs only once; otherwise every later layout pass
                // would set the height again.
                aboutLectureFl.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // keep the banner's height proportional to its measured width
                aboutLectureFl.layoutParams.height = (aboutLectureFl.measuredWidth * 0.253).toInt()
                aboutLectureFl.requestLayout()
            }
        })
        aboutLectureFl.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            // Does nothing until a presenter result has set inviteData.
            inviteData?.let { WebActivity.openWebPage(this@LectureActivity, it.shareurl) }
        }
        // Read once when the listeners are set up; the province dialog and its selection callback
        // both index this same list.
        val provinces = RegionProvider.getProvinces()
        provinceFl.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            if (provinceDialog == null) {
                val generalStyle: ContentStyle = ContentStyle.Builder.create().setBold(true).setTextColor(R.color.vi_assist_color).setTextSize(16f).build()
                val contentStyle: ContentStyle = ContentStyle.Builder.create().setTextColor(R.color.com_title_color).setTextSize(17f).build()
                provinceDialog = WheelDialogService.peekInstance().createDialog(applicationContext).setTitle(R.string.lecture_school_province).setRightText("", object : WheelDialogListener {
                    override fun onSelected(dialog: WheelDialog, result: ArrayList<Int>) {
                        // result[0] is the selected wheel row, so the province name and
                        // provinceIndex always come from the same position.
                        province = provinces[result[0]]
                        city = ""
                        provinceIndex = result[0]
                        cityIndex = 0
                        // the city list depends on the province, so rebuild it on next open
                        cityDialog = null
                        provinceRightTv.text = province
                        // The city label returns to its prompt text because city was just cleared.
                        cityRightTv.text = resources.getString(R.string.lecture_city)
                        dialog.dismissDialog()
                    }
                }, generalStyle).setLeftText("", object : WheelDialogListener {
                    override fun onSelected(dialog: WheelDialog, result: ArrayList<Int>) {
                        dialog.dismissDialog()
                    }
                }).setCancelable(false).addAction(provinces, contentStyle)
            }
            // Both wheel dialogs use the same fragment tag.
            provinceDialog?.show(supportFragmentManager, "wheel_dialog")
        }
        cityFl.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            // Cities depend on the province, so without one the click only shows a toast.
            if (TextUtils.isEmpty(province)) {
                ToastUtils.show(resources.getString(R.string.please_select_province_first))
                return@setOnClickListener
            }
            // Fetched on every click, but only used when the dialog has to be built; the callback
            // below captures this list, which matches the province because cityDialog is cleared
            // on each province change.
            val cities = RegionProvider.getCities(provinceIndex)
            if (cityDialog == null) {
                val generalStyle: ContentStyle = ContentStyle.Builder.create().setBold(true).setTextColor(R.color.vi_assist_color).setTextSize(16f).build()
                val contentStyle: ContentStyle = ContentStyle.Builder.create().setTextColor(R.color.com_title_color).setTextSize(17f).build()
                cityDialog = WheelDialogService.peekInstance().createDialog(applicationContext).setTitle(R.string.lecture_school_city).setRightText("", object : WheelDialogListener {
                    override fun onSelected(dialog: WheelDialog, result: ArrayList<Int>) {
                        city = cities[result[0]]
                        cityIndex = result[0]
                        cityRightTv.text = city
                        dialog.dismissDialog()
                    }
                }, generalStyle).setLeftText("", object : WheelDialogListener {
                    override fun onSelected(dialog: WheelDialog, result: ArrayList<Int>) {
                        dialog.dismissDialog()
                    }
                }).setCancelable(false).addAction(cities, contentStyle)
            }
            cityDialog?.show(supportFragmentManager, "wheel_dialog")
        }
        applyTv.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            submitApply()
        }
        // Only the Done action submits, but returning true consumes every editor action.
        phoneEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitApply()
            }
            true
        }
    }

    /**
     * Fields are checked in a fixed order, and only the first empty one shows a toast, so a form
     * with both city and school blank reports only the city.
     */
    private fun submitApply() {
        val school = schoolEt.text.toString()
        val contact = contactEt.text.toString()
        val position = contactPositionEt.text.toString()
        val phone = phoneEt.text.toString()
        when {
            // province and city are kept as empty strings rather than null, so these checks pass
            // only after a wheel selection.
            province.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_province)
            city.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_province_city)
            school.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_school)
            contact.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_contact)
            position.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_contact_position)
            phone.isNullOrEmpty() -> ToastUtils.show(R.string.lecture_apply_input_contact_mobile)
            else -> {
                // Kept so that showApplyResult can store the number after the apply call succeeds.
                savedPhone = phone
                applyRequest.school = school
                applyRequest.name = contact
                applyRequest.position = position
                applyRequest.mobile = phone
                applyRequest.province = province
                applyRequest.city = city
                // The request's fields are all set before the presenter call, so the request holds
                // the latest form values.
                lecturePresenter.inviteByMobile(phone)
            }
        }
    }

    /**
     * Not cancelable; the only way out is the confirm button, which also closes the activity.
     */
    private fun showApplySuccess() {
        CommonDialogService.peekInstance()
                .createDialog(this@LectureActivity).setTitle(R.string.tips_title)
                .setMessage(R.string.lecture_apply_success_content)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_confirm, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismissDialog()
                        finish()
                    }
                })
                .show(supportFragmentManager, "InviteCodeSuccessDialog")
    }

    companion object Launcher {
        @JvmStatic
        fun launch(activity: Activity) {
            // Explicit intent with no extras; the screen gets all its data from Myself and the
            // presenter.
            activity.startActivity(Intent(activity, LectureActivity::class.java))
        }
    }
}
