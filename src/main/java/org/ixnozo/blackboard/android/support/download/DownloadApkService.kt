/*
 * Downloads an APK named by the start intent into the app's APK directory and reports the outcome
 * to listeners created by reflection. onCreate builds the listener list from listenerClasses and
 * stops the service if none could be created. Each start command checks the target path, removes
 * any old file and starts the request. DownloadCallback then reports success or failure, after
 * which the service stops itself.
 */
package org.ixnozo.blackboard.android.support.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ixravel.commons.Logger2
import com.bralanor.tracker.util.TrackerLogger
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import org.ixnozo.blackboard.android.utils.FileUtils
import java.io.File

/*
* 下载升级包的服务
* */
class DownloadApkService : Service(){
	val apkDir = FileUtils.get().apkDir
	private val listeners = mutableListOf<Companion.Listener>()

	companion object {
		// Set in onCreate and cleared in onDestroy; it lives in the companion, so all instances
		// share it.
		private var running = false

		private val listenerClasses:Array<out Class<*>> = arrayOf(
			Listener::class.java, /*在这里添加需要执行的类*/
		)

		/*
		* 一个服务监听器
		* 使用的方式是采用java反射机制的方式,从class字段内容直接初始化相应的对象
		* Listener的实现类,应该是一个public类
		* 并且该类并且有一个无参数(或者默认参数)的构造函数否则初始化会报错
		* */
		interface Listener {
			fun onSuccess(file:File)
			fun onError(e:Exception)
		}

	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onCreate() {
		super.onCreate()
		running = true
		listenerClasses.forEach {
			try {
				// Each class needs a public no-argument constructor. Instances that are not
				// Listener are dropped, and construction failures are only printed.
				it.newInstance().apply {
					if (this is Companion.Listener){
						listeners.add(this)
					}
				}
			} catch (e: Exception) {
				//尽量把这个查找实现了,否则可能下载成功了,但是没有后续处理
				e.printStackTrace()
			}
		}

		if (listeners.isEmpty()){
			Logger2.logStackTrace(IllegalArgumentException("warning:reflection init failed"))
			stopSelf()
		}

	}

	override fun onDestroy() {
		super.onDestroy()
		running = false
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		if (intent != null) {
			//下载合适的url
			val url = intent.getStringExtra("KEY_URL")
			//获取文件名
			val fileName = intent.getStringExtra("KEY_FILENAME") +".apk"
			//判断是否存在文件,请不要命名冲突
			val call = OkHttpUtils.get().url(url).build()

			// If the KEY_FILENAME extra is missing, the name becomes null.apk, because Kotlin
			// string concatenation renders null as text.
			val destFile = File(apkDir,fileName)
			// A name such as ../x.apk resolves outside apkDir and is rejected before anything is
			// deleted or downloaded.
			if (!isInsideApkDir(destFile)) {
				Logger2.logStackTrace(IllegalArgumentException("invalid file name: $fileName"))
				return super.onStartCommand(intent, flags, startId)
			}
			if (destFile.exists())
				destFile.delete()
			call.execute(DownloadCallback(fileName,apkDir.absolutePath,fileName,this))
		}
		return super.onStartCommand(intent, flags, startId)
	}

	private fun isInsideApkDir(file: File): Boolean {
		val basePath = apkDir.canonicalPath
		// The trailing separator stops a sibling path such as /data/apk2/x.apk from matching the
		// base /data/apk.
		val base = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
		return file.canonicalPath.startsWith(base)
	}

	class DownloadCallback(
		private val fileName: String,
		destDir:String,
		destFileName: String,
		private val service: DownloadApkService
	) : FileCallBack(destDir,destFileName) {

		/**
		 * The partial file is deleted first. If that throws, listeners receive the deletion
		 * exception instead of the download error.
		 */
		override fun onError(call: Call, e: Exception, id: Int) {
			//直接删除文件啦
			try {
				//删除临时文件
				File(service.apkDir,fileName).delete()
				service.notifyError(e)
			}catch (ex:Exception){
				service.notifyError(ex)
			}
		}

		override fun onResponse(response: File, id: Int) {
			service.notifySuccess(response)
		}

		override fun inProgress(progress: Float, total: Long, id: Int) {
			TrackerLogger.log("apk-service progress: ${progress}")
		}
	}

	/**
	 * Listeners run in list order before the service stops itself; notifyError follows the same
	 * order.
	 */
	private fun notifySuccess(file: File){
		listeners.forEach {
			it.onSuccess(file)
		}
		stopSelf()
	}

	private fun notifyError(e: Exception){
		listeners.forEach {
			it.onError(e)
		}
		stopSelf()
	}
}
