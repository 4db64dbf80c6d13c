/*
 * Hosts a full-screen CapturePanel that takes a photo and returns the resulting file to the
 * hosting activity. onCreate reads the camera facing, the mask flag and the mask URL from the
 * arguments. These fields must be set before onCreateView builds the panel, because they go into
 * its constructor. The panel reports back through a finished listener, which sets the fragment and
 * activity results and finishes. It also uses a permission callback that asks for camera, audio
 * and storage access and passes the outcome back to the panel.
 */
package org.ixnozo.blackboard.android.features.xp.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.UrlAdapter
import com.ixravel.coremedia.camera.CapturePanel
import com.ixravel.coremedia.camera.VideoRecorderPanel.RequestPermissionCallback
import com.ixravel.coremedia.camera.VideoRecorderPanel.RequestPermissionResult
import com.ixravel.coremedia.core.AndroidUtilities
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.ixnozo.blackboard.android.R
import java.io.File

class CaptureFragment : BaseFragment() {
    companion object

    private var panel: CapturePanel? = null

    private var frontCamera: Boolean = false
    private var showMask: Boolean = false
    private var maskUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not attached. The stored activity is later
        // used for results and back navigation, and is passed to the panel constructor.
        hostActivity = requireActivity()

        val arguments = arguments
        // Without arguments the fields keep false, false and an empty URL.
        if (arguments != null) {
            frontCamera = arguments.getBoolean("key_front")  // 是否前置摄像头
            showMask = arguments.getBoolean("key_show_mask") // 是否显示照片蒙板
            maskUrl = arguments.getString("key_mask_url") ?: ""  // 蒙版URL
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A second call returns the panel already held from createPanel, so recreation reuses
        // that instance.
        panel = createPanel()
        return panel
    }


    private fun createPanel(): CapturePanel? {
        // Returning the existing panel keeps one panel, with its listeners, per fragment instance.
        if (panel != null) return panel;

        panel = CapturePanel(
            hostActivity,
            frontCamera,
            showMask,
            maskUrl,
            // 拍照结束监听器
            object : CapturePanel.FinishedListener {
                override fun onFinish(panel: CapturePanel, file: File?) {
                    // The panel is destroyed before results are delivered, and the file may be
                    // null and is stored as it is.
                    panel.destroy()

                    // 构建返回数据
                    val bundle = Bundle()
                    bundle.putSerializable("key_save_file", file)

                    // 返回结果
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    val intent = Intent()
                    intent.putExtra("key_data", bundle)
                    hostActivity.setResult(Activity.RESULT_OK, intent)
                    ActivityCompat.finishAfterTransition(hostActivity)
                }

                override fun onCancel(panel: CapturePanel) {
                    hostActivity.onBackPressed()
                }

                override fun onError(panel: CapturePanel) {
                    ToastUtils.show(R.string.memtion_no_sd_camera)
                    hostActivity.onBackPressed()
                }
            },

            // 6.0权限检测回调
            object : RequestPermissionCallback {
                override fun requestPermission(result: RequestPermissionResult) {
                    PermissionsUtil.requestPermissions(hostContext, object : PermissionCallback {
                        override fun onGranted(permissions: Array<out String>) {
                            // This is the fragment's panel field, not a parameter, and the picture
                            // path is set before result.execute(true) reports the grant.
                            panel?.setCameraFile(AndroidUtilities.generatePicturePath())
                            result.execute(true)
                        }

                        // Denial reports false, shows the same no-camera message as onError and
                        // leaves the screen.
                        override fun onDenied(permissions: Array<out String>) {
                            result.execute(false)
                            ToastUtils.show(R.string.memtion_no_sd_camera)
                            hostActivity.onBackPressed()
                        }
                    },
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        )


        // 布局属性
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        panel?.layoutParams = params


        // 蒙版图片加载
        panel?.setImageLoadListener { url, imgVw ->
            ImageLoader.getInstance().loadInFragment(this@CaptureFragment,
                UrlAdapter.convertTencentUrl(url), imgVw)
        }


        return panel;
    }
}
