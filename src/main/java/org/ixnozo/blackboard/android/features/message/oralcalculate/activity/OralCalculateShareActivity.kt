/*
 * Shows a share preview of an oral calculation result and sends a snapshot of it to a chosen
 * social platform. setupViews reads the correct and question counts from the intent, fills the
 * text, chooses the cup or the medal and arrow images, and wires the back and four share buttons.
 * The preview image arrives separately as a sticky EventBus Payload, which reaches the screen once
 * onCreate registers after the views exist. Each share captures layout_draw once into shareBitmap
 * and reuses it, and a successful share closes the screen. onStart relaunches this activity with
 * CLEAR_TOP when the QQ share helper activity is on top.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareImage
import com.common.module.view.ToastUtils
import com.ixravel.hunter.library.event.EventDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.entity.Payload
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 口算分享预览界面
 */
class OralCalculateShareActivity : AppCompatActivity() {

    companion object

    private var correctCount: Int = 0
    private var questionCount: Int = 0

    /**
     * Cached capture of the drawn layout; the first share fills it and later shares reuse it, so
     * later changes to the view are not captured.
     */
    private var shareBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()

        setLightStatusBar(true)

        setContentView(R.layout.activity_oral_calculate_share)

        setupViews()

        // Because onEventNotify is sticky, registering delivers the last posted Payload on the
        // main thread right away, after setupViews has run.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * 接收图片事件，显示到预览图上
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventNotify(payload: Payload) {
        // Only a payload with index 1000 is handled; any other index is ignored, as is a key that
        // is not a Bitmap.
        if (payload.index != 1000) {
            return
        }

        if (payload.key is Bitmap) {
            val imageView = findViewById<ImageView>(R.id.iv_image)
            imageView?.setImageBitmap(payload.key as Bitmap)
        }
    }

    private fun setupViews() {
        correctCount = intent.getIntExtra("CORRECT_COUNT", 0)
        questionCount = intent.getIntExtra("QUESTION_COUNT", 0)

        val tvContent = findViewById<TextView>(R.id.tv_content)

        // Only the correct count goes into the content text; the question count is used just to
        // choose the images below.
        tvContent.text = getString(R.string.oral_calculate_content, correctCount)

        // Example: 15 correct of 15 shows the cup and hides the medal and arrow, while 14 of 14 or
        // 15 of 16 shows the medal and arrow. Missing extras default to 0, and 0 of 0 takes the
        // else branch because of the 15 minimum.
        if (correctCount == questionCount && correctCount >= 15) {
            findViewById<ImageView>(R.id.iv_cup).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_medal).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_up).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_cup).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_medal).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_up).visibility = View.VISIBLE
        }


        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Each click is reported through EventDispatcher.onViewClick before its action runs.
            EventDispatcher.onViewClick(it)
            finish()
        }

        findViewById<TextView>(R.id.share_wechat).setOnClickListener {
            EventDispatcher.onViewClick(it)
            share(SharePlatform.WECHAT)
        }

        findViewById<TextView>(R.id.share_wechat_moment).setOnClickListener {
            EventDispatcher.onViewClick(it)
            share(SharePlatform.WECHAT_MOMENTS)
        }

        findViewById<TextView>(R.id.share_qq).setOnClickListener {
            EventDispatcher.onViewClick(it)
            share(SharePlatform.QQ)
        }

        findViewById<TextView>(R.id.share_qq_zone).setOnClickListener {
            EventDispatcher.onViewClick(it)
            share(SharePlatform.QQ_ZONE)
        }
    }

    private fun share(platform: SharePlatform) {
        // Cancel and error callbacks do nothing, so the user stays on this screen.
        ShareLauncher.shareContent(
                context = this,
                platform = platform,
                image = ShareImage(bitmap = captureShareImage()),
                callback = object : ShareCallback {
                    override fun onSuccess(platform: SharePlatform) {
                        // On success the activity finishes and a success toast is shown.
                        finish()
                        ToastUtils.show(R.string.share_success)
                    }

                    override fun onCancel(platform: SharePlatform) {

                    }

                    override fun onError(platform: SharePlatform) {

                    }
                })
    }

    /**
     * 捕获分享图片
     */
    private fun captureShareImage(): Bitmap? {
        // captureView runs only while the cache is empty; if it returns null, the next share tries
        // again.
        if (null == shareBitmap) {
            val draw = findViewById<ConstraintLayout>(R.id.layout_draw)
            shareBitmap = ContentUtils.captureView(draw)
        }

        return shareBitmap
    }


    /**
     * 设置透明状态栏
     */
    private fun setTransparentStatusBar() {
        // On Lollipop and newer the layout draws under a transparent status bar; on KitKat the
        // translucent-status flag is used instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // This assignment replaces the whole systemUiVisibility value, which is why
            // setLightStatusBar runs afterwards and ORs its flag into the existing bits.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 设置状态栏字体图标黑色或者白色
     */
    private fun setLightStatusBar(dark: Boolean) {
        // On M and newer, dark set to true (as onCreate passes) adds the light-status-bar flag so
        // icons draw dark, and false clears only that bit. Between Lollipop and M the bar colour
        // is set to black whatever dark is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val vis = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (dark) {
                vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            //设置状态栏为黑色
            window.statusBarColor = Color.BLACK
        }
    }

    // 若QQ分享组件的AssistActivity位于顶层，则重新启动当前页面
    override fun onStart() {
        super.onStart()
        // CLEAR_TOP on this same class removes the activities above the existing instance,
        // including the helper, and NO_ANIMATION hides the transition.
        if (isQqAssistOnTop()) {
            val intent = Intent(this, OralCalculateShareActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        }
    }

    /**
     * 判断顶层activity是否为本应用中QQ分享组件的AssistActivity
     */
    private fun isQqAssistOnTop(): Boolean {
        val am = getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is requested, and its top activity must match both this package and
        // the helper class name.
        val taskInfoList = am.getRunningTasks(1)
        if (taskInfoList.isNotEmpty()) {
            val component = taskInfoList[0].topActivity
            if (component!!.packageName == packageName && component.className == "com.tencent.connect.common.AssistActivity") {
                return true
            }
        }
        return false
    }


}
