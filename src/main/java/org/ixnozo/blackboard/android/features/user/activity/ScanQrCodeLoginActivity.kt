/*
 * Confirms a scanned QR code, either a login or a file share, for a logged-in user in two steps
 * through BindQrcodePresenter. onCreate picks the hint text and takes the code from the parsed
 * QrCodeLoginInfo in the intent. It then sends a "preBind" request, and the confirm button later
 * sends "bind". refresh tracks these steps in loginStage and closes the screen once the second
 * step reports back.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.QrCodeLoginInfo
import kotlinx.android.synthetic.main.activity_scan_qr_code_login.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.actions.BindQrcodePresenter
import org.ixnozo.blackboard.android.features.user.presenter.Refreshable
import org.ixnozo.blackboard.android.mvp.MvpActivity
import java.io.Serializable

class ScanQrCodeLoginActivity : MvpActivity<BindQrcodePresenter>(), Refreshable {
    override fun createPresenter(): BindQrcodePresenter = BindQrcodePresenter(this)

    /**
     * A user who is not logged in is sent to fast login and this screen is finished before its
     * layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginItem = Myself.get()
        if (loginItem.isLogin()) {
            setContentView(R.layout.activity_scan_qr_code_login)
        } else {
            FastLoginActivity.start(this, "", false)
            finish()
            return
        }

        // A share code always uses the share hint. Otherwise the XIAOKETANG platform gets its own
        // hint, and any other platform or missing info gets the generic one.
        if (qrCodeIsShare) {
            scanQrCodeLoginHintTextView.text = resources.getString(R.string.scan_qr_code_share_file)
        } else {
            scanQrCodeLoginHintTextView.text = resources.getString(
                    if (qrCodeLoginInfo?.platform == QrCodeLoginInfo.Platform.XIAOKETANG) {
                        R.string.scan_qr_code_login_hint_xiaoketang
                    } else {
                        R.string.scan_qr_code_login_hint
                    }
            )
        }

        // The code is null when the extra is absent or is not a QrCodeLoginInfo. In that case no
        // preBind is sent and the confirm button does nothing.
        loginCode = qrCodeLoginInfo?.code

        onBackground()
        loginCode?.let {
            presenter.bindQrcode("preBind", it)
        }
    }

    /**
     * Read lazily on first use in onCreate; "code_id" matches QR_CODE_ID written by start.
     */
    private val qrCodeLoginInfo: QrCodeLoginInfo? by lazy {
        intent.getSerializableExtra("code_id") as? QrCodeLoginInfo
    }

    private val qrCodeIsShare: Boolean by lazy {
        intent.getBooleanExtra("share_code", false)
    }

    private var loginCode: String? = null
    /**
     * Starts at "preBind" and becomes "bind" after the first refresh call.
     */
    private var loginStage: String = "preBind"

    private fun onBackground() {
        scanQrCodeLoginBackImage.setOnClickListener { finish() }
        scanQrCodeLoginCancelView.setOnClickListener { finish() }
        scanQrCodeLoginBtn.setOnClickListener {
            loginCode?.let {
                presenter.bindQrcode("bind", it)
            }
        }
    }

    companion object Navigator {
        private const val QR_CODE_ID = "code_id"
        private const val QR_CODE_SHARE = "share_code"

        fun start(context: Context, url: String, isShare: Boolean) {
            val intent = Intent(context, ScanQrCodeLoginActivity::class.java)
            // The URL is parsed through ClassroomUserFacade and stored as a Serializable extra
            // that qrCodeLoginInfo reads back.
            intent.putExtra(QR_CODE_ID, ClassroomUserFacade.getInstance().parseQrCodeLoginInfo(url) as Serializable)
            intent.putExtra(QR_CODE_SHARE, isShare)
            context.startActivity(intent)
        }

        /**
         * Both checks delegate to ClassroomUserFacade: this one for a login URL, isCodeUsable for
         * a document URL.
         */
        fun isCodeValid(url: String): Boolean = ClassroomUserFacade.getInstance().isQrCodeLoginUrl(url)

        fun isCodeUsable(url: String): Boolean = ClassroomUserFacade.getInstance().isQrCodeDocUrl(url)
    }

    /**
     * Any call after the first finishes the screen.
     */
    override fun refresh() {
        // The first callback only completes the pre-bind step
        if (loginStage == "preBind") {
            loginStage = "bind"
        } else {
            finish()
        }
    }
}
