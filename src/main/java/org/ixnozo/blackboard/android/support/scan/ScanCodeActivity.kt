/*
 * Runs a camera QR scan screen that can also decode a picture picked from the album. Camera
 * results and decoded images both reach submitScanResult, which vibrates, resolves the text
 * through a redirect lookup, then either returns it to the caller and finishes (autoBack) or posts
 * it on the event bus and keeps scanning. albumPending links the album launch, onResume and
 * onActivityResult so the camera stays closed while an album pick is in progress.
 * updateScanOverlay switches between the live view and a gray, tappable retry state.
 */
package org.ixnozo.blackboard.android.support.scan

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinManager
import com.common.module.view.ToastHelper
import com.ding.statusbarlib.StatusBarUtils
import com.dalrizo.scannerlibrary.camera.CameraUtil
import com.dalrizo.scannerlibrary.codec.CodeFormat
import com.dalrizo.scannerlibrary.view.ScannerView
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.QrCodeTempData
import com.quadanix.permission.PermissionsUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_scan_code.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage

class ScanCodeActivity : BaseActivity(), ScannerView.ScanResultListener {
    /**
     * Remembered so every successful camera open reapplies it through setFlashOn.
     */
    private var flashOn = false // 指示闪光灯开关状态

    private var albumPending = false // 记录从相册返回的状态

    private var autoBack = true // 记录是否扫描到结果后自动退出

    private var showAlbum = true // 记录是否显示相册

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_scan_code)

        // Both extras default to true, so a bare intent gets a scanner that returns its result and
        // shows the album entry.
        autoBack = intent.getBooleanExtra("autoBack", true)
        showAlbum = intent.getBooleanExtra("showAlbum", true)

        // Only reachable after updateScanOverlay(false) makes the view clickable; tapping restarts
        // the camera and clears albumPending so later resumes reopen it too.
        this.scanner_view.setOnClickListener {
            updateScanOverlay(true)
            this.scanner_view.openCamera(CameraUtil.getBackCameraId()) { success ->
                if (success) {
                    this.scanner_view.resume()
                    setFlashOn(flashOn)
                }
            }
            albumPending = false
        }

        this.tv_photos.setOnClickListener {
            // Request code 2001 is matched in onActivityResult; albumPending is set so the next
            // onResume leaves the camera closed.
            AlbumActivity.startAlbum(this@ScanCodeActivity, 1, 2001, false)
            albumPending = true
        }
        this.tv_photos.visibility = if (showAlbum) View.VISIBLE else View.GONE
        this.scanner_view.setOnScanResultListener(this)
        this.btn_light.setOnClickListener { setFlashOn(!flashOn) }
        this.iv_back.setOnClickListener { finish() }
        this.tv_img_reg_result.visibility = View.GONE
        // Starts in the running state: not clickable, no overlay text, transparent background.
        this.scanner_view.setClickable(false)
        this.view_bg.setBackgroundColor(Color.TRANSPARENT)
        // Without autoBack the activity stays open, so the scanner keeps reading in continuous
        // mode with a spacing of 2000 between results.
        if (!autoBack) {
            this.scanner_view.setContinuous(true)
            this.scanner_view.setContinuousSpace(2000)
        }
    }

    /**
     * Shows the light button when bright is true; when false it hides it only if the flash is off,
     * so a lit flash can still be switched off.
     */
    override fun onBrightnessChanged(bright: Boolean) {
        if (bright) {
            this.btn_light.visibility = View.VISIBLE
        } else if (!flashOn) {
            this.btn_light.visibility = View.GONE
        }
    }

    override fun onScanResult(result: String?, codeFormat: CodeFormat?) {
        submitScanResult(result.orEmpty())
    }

    override fun applyStatusBar() {
        StatusBarUtils.setStatusBar(this, false, SkinManager.getInstance().statusBarColor)
        // Pushes the title below the status bar, using its height as the top margin.
        this.title_layout.layoutParams =
            (this.title_layout.layoutParams as? FrameLayout.LayoutParams)?.apply {
                setMargins(0, StatusBarUtils.getStatusBarHeight(this@ScanCodeActivity), 0, 0)
            }
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Returning from the album: the picked image is decoded instead, so the camera is not
        // reopened here.
        if (albumPending) {
            return
        }
        if (PermissionsUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
            this.scanner_view.openCamera(CameraUtil.getBackCameraId()) { success ->
                if (success) {
                    this.scanner_view.resume()
                    setFlashOn(flashOn)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Errors while pausing or releasing are only logged so onPause still completes.
        try {
            this.scanner_view.pause()
            this.scanner_view.releaseCamera()
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    /**
     * Stores the state first so the reopen callbacks reapply it; turning it off also hides the
     * light button.
     */
    private fun setFlashOn(flashOn: Boolean) {
        this.flashOn = flashOn
        if (this.flashOn) {
            this.scanner_view.startPreview()
            (this.btn_light.getChildAt(0) as ImageView).setImageResource(R.drawable.light_open)
            (this.btn_light.getChildAt(1) as TextView).text = getString(R.string.flash_light_close)
        } else {
            this.scanner_view.stopPreview()
            (this.btn_light.getChildAt(0) as ImageView).setImageResource(R.drawable.light_close)
            (this.btn_light.getChildAt(1) as TextView).text = getString(R.string.flash_light_open)
            this.btn_light.visibility = View.GONE
        }
    }

    private fun submitScanResult(text: String) {
        vibrateDevice()
        MiscFacade.getInstance()
            .resolveRedirectUrl(text)
            .subscribe(object : ValueListener.ValueListenerBase<String>() {
                override fun onValue(result: String) {
                    // Only resolved results are tracked; the error path shows the raw text
                    // untracked.
                    StatisticTracker.track("", null, QrCodeTempData(result))
                    showResult(result)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // If the redirect lookup fails, the original scanned text is used instead.
                    showResult(text)
                }

                private fun showResult(result: String) {
                    if (autoBack) {
                        // Hands back result code 2000 with the text in the scanResult extra.
                        setResult(2000, Intent().putExtra("scanResult", result))
                        finish()
                    } else {
                        // 分发扫描结果
                        RxBusUtils.postEvent("key_scan_event", result)
                    }
                }
            })
    }

    /**
     * Used when an album image cannot be decoded: flash off, gray retry overlay, scanner paused
     * until the user taps it.
     */
    fun resetScanner() {
        setFlashOn(false)
        updateScanOverlay(false)
        scanner_view.pause()
    }

    private fun updateScanOverlay(running: Boolean) {
        this.tv_img_reg_result.visibility = if (running) View.GONE else View.VISIBLE
        this.scanner_view.isClickable = !running

        this.view_bg.setBackgroundColor(if (running) Color.TRANSPARENT else Color.GRAY)
        // The light button is hidden on both transitions; onBrightnessChanged can bring it back.
        this.btn_light.visibility = View.GONE
    }

    private fun decodeImageFile(file: File) {
        // A missing file shows a toast and clears albumPending so the camera reopens on the next
        // resume.
        if (file.exists()) {
            ImageQrDecoder().decode(file.path, object : ImageQrDecoder.DecodeCallback {
                override fun onDecoded(result: String) {
                    submitScanResult(result)
                }

                override fun onFailed() {
                    resetScanner()
                }
            })
        } else {
            ToastHelper.show(R.string.image_not_exist)
            albumPending = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2001 -> {
                // 1001 marks a confirmed pick; any other result code or missing data is treated as
                // a cancel and lets onResume reopen the camera.
                if (resultCode == 1001 && null != data) {
                    val list = data.getSerializableExtra("albumlist") as? List<AlbumImage>
                    if (!list.isNullOrEmpty()) {
                        // Only the first chosen image is decoded.
                        decodeImageFile(File(list[0].path))
                    }
                } else {
                    albumPending = false
                }
            }
        }
    }

    private fun vibrateDevice() {
        // A 200 ms vibration on every submitted result, whether from the camera or the album.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200L)
    }

    companion object {
    }

}
