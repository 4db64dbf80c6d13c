/*
 * Downloads and installs a newer APK once storage permission is granted. The response is written
 * under a temporary name in the public directory named by FileUtils.DOWNLOAD_APK_PATH and renamed
 * to <versionName>.apk when complete. The package is then handed to the installer through a view
 * intent. A progress dialog tracks the transfer, and dismissing it cancels the request.
 */
package org.ixnozo.blackboard.android.support.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.ixravel.commons.Logger2
import com.ixravel.core.network.WithProgress
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.logic.model.UpgradedAppVersion
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Call
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.file.fileAction.ProgressController
import org.ixnozo.blackboard.android.utils.FileUtils
import java.io.File

class ApkUpdater(val activity: Activity, private val version: UpgradedAppVersion) {

	/**
	 * Denial does nothing, and any exception thrown by download is logged instead of propagating.
	 */
	fun requestStoragePermission(){
		PermissionsUtil.requestPermissions(activity,object :PermissionCallback{
			override fun onGranted(permission: Array<out String>) {
				try {
					download()
				} catch (e: Exception) {
					Logger2.logStackTrace(e)
				}
			}

			override fun onDenied(permission: Array<out String>) {
			}

		},android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	}

	private fun download(){


		val downloadDir = Environment.getExternalStoragePublicDirectory(FileUtils.DOWNLOAD_APK_PATH)
		// A missing path, or a non-directory at that path, is removed and recreated as a
		// directory.
		if (!downloadDir.exists() || !downloadDir.isDirectory){
			FileUtils.deleteRecursively(downloadDir)
			downloadDir.mkdirs()
		}

		val tempName = "${version.getVersionName()}_temp.apk"
		val tempFile = File(downloadDir, tempName)

		val apkName = "${version.getVersionName()}.apk"
		val apkFile = File(downloadDir, apkName)


		/*
		* 删除旧的安装包,从而节省空间
		* */
		downloadDir.listFiles().forEach {
			// Every entry whose path lacks the final APK name is deleted. This includes a leftover
			// <version>_temp.apk, since that name does not contain <version>.apk.
			if (!it.absolutePath.contains(apkName)){
				it.delete()
			}
		}

		//如果文件存在,则直接安装
		if (apkFile.exists() && apkFile.isFile && apkFile.length() > 100){
			// An existing file over 100 bytes counts as already downloaded. A file of 100 bytes or
			// fewer is deleted and fetched again.
			install(activity, apkFile)
			return
		}else{
			apkFile.delete()
		}

		// Declared before the listener so that the dismiss callback can cancel the call assigned
		// further down.
		var downloadCall:RequestCall? = null
		val progressController = ProgressController<String>(activity, object : ProgressController.Listener{
			override fun onDismissed() {
				downloadCall?.cancel()
			}
		})
		// A version marked as constraint gets a dialog that cannot be dismissed, so its download
		// cannot be cancelled.
		progressController.setCancelable(!version.isConstraint())
		progressController.setProgress(R.string.common_downloading)
		progressController.updateProgress(WithProgress(0.03))

		downloadCall = OkHttpUtils
			.get()
			.url(version.getUpdateUrl())
			.build()
			.apply {
				execute(object :FileCallBack(downloadDir.absolutePath,tempName){
					override fun onError(call: Call?, e: Exception, id: Int) {
						progressController.onError(e)

					}

					override fun onResponse(file: File?, id: Int) {
						progressController.updateProgress(WithProgress(1.0,"response"))
						try {
							tempFile.renameTo(apkFile)
							install(activity, apkFile)
						} catch (ex: Exception) {
							Logger2.logStackTrace(ex)
						}
					}

					override fun inProgress(progress: Float, total: Long, id: Int) {
						super.inProgress(progress, total, id)
						progressController.updateProgress(WithProgress(progress*1.0))
					}

				})
			}


	}

	private fun install(context: Context, file: File) {
		val intent = Intent(Intent.ACTION_VIEW)
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
		}
		intent.setDataAndType(AndroidUtilities.getCompatUri(context, file), "application/vnd.android.package-archive")
		// Adds NEW_TASK back, because on API 24 and above the flags were replaced with only the
		// read grant.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		context.startActivity(intent)
	}

}
