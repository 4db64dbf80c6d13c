/*
 * Starts the Weex SDK for the application with an image adapter and the default HTTP adapter. It
 * then registers native modules and a "web" component so Weex pages can reach them by name. Each
 * registerModule call takes its name from moduleNames by index, so the calls depend on the array
 * order. The isInitialized flag turns later calls into no-ops. Because the flag is set before the
 * engine starts, a failing start is not retried either.
 */
package org.ixnozo.blackboard.android.features.xp.weex

import android.app.Application
import com.taobao.weex.InitConfig
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.adapter.DefaultWXHttpAdapter
import com.taobao.weex.common.WXException
import com.ixravel.commons.Logger2
import org.ixnozo.blackboard.android.features.xp.image.XpImageLoaderAdapter
import org.ixnozo.blackboard.android.features.xp.weex.component.WXBridge
import org.ixnozo.blackboard.android.features.xp.weex.module.LifeCircleCacheModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXAudioModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXAudioPlayerModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXCheckAuthorizationModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXDeviceModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXEventModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXFileBrowseModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXFileUploadModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXLocalModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXLocationModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXLoginInfo
import org.ixnozo.blackboard.android.features.xp.weex.module.WXMessageModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXNavigationModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXNetworkModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXParamModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXRouterModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXScanModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXShareModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXSpeechModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WXStorage
import org.ixnozo.blackboard.android.features.xp.weex.module.WXVideoModule
import org.ixnozo.blackboard.android.features.xp.weex.module.WxCommonModule

class WeexBootstrap {
	companion object {
		/**
		 * These are the names Weex page code uses to reach native modules. initialize looks them
		 * up by position, so inserting or reordering entries changes which class answers to which
		 * name.
		 */
		val moduleNames = arrayOf(
			"XHBLoginInfo",
			"event",
			"XHBScan",
			"XHBShare",
			"XHBRouter",
			"XHBAudioModule",
			"XHBNavigationModule",
			"XHBAPPDeviceInfo",
			"XHBFileUploadModule",
			"XHBMessage",
			"XHBParamsModule",
			"XHBFileBrowseModule",
			"XHBNetworkModule",
			"XHBAudioPlayerModule",
			"XHBLocalWeb",
			"XHBVideoModule",
			"storage",
			"stream",
			"locale",
			"XHBLocation",
			"XHBLifeCircleCache",
			"XHBSpeechModule",
			"XHBCheckAuthorizationModule",
			"XHBCommonModule"
		)
		/**
		 * A process-wide guard, shared by every caller through the companion object.
		 */
		private var isInitialized = false

		/**
		 * Engine setup comes first and the registrations follow, all within this single call.
		 */
		fun initialize(application: Application) {
			if (isInitialized) {
				return
			}
			isInitialized = true
			// Images are loaded through XpImageLoaderAdapter and HTTP requests through Weex's
			// default adapter.
			WXSDKEngine.initialize(
				application,
				InitConfig.Builder()
					.setImgAdapter(XpImageLoaderAdapter())
					.setHttpAdapter(DefaultWXHttpAdapter())
					.build()
			)

			// All registrations share one try block. A WXException from any call skips every later
			// registration, including the web component, and is only logged, while isInitialized
			// stays true.
			try {
				WXSDKEngine.registerModule(moduleNames[0], WXLoginInfo::class.java)
				WXSDKEngine.registerModule(moduleNames[1], WXEventModule::class.java)
				WXSDKEngine.registerModule(moduleNames[2], WXScanModule::class.java)
				WXSDKEngine.registerModule(moduleNames[3], WXShareModule::class.java)
				WXSDKEngine.registerModule(moduleNames[4], WXRouterModule::class.java)
				WXSDKEngine.registerModule(moduleNames[5], WXAudioModule::class.java)
				WXSDKEngine.registerModule(moduleNames[6], WXNavigationModule::class.java)
				WXSDKEngine.registerModule(moduleNames[7], WXDeviceModule::class.java)
				WXSDKEngine.registerModule(moduleNames[8], WXFileUploadModule::class.java)
				WXSDKEngine.registerModule(moduleNames[9], WXMessageModule::class.java)
				WXSDKEngine.registerModule(moduleNames[10], WXParamModule::class.java)
				WXSDKEngine.registerModule(moduleNames[11], WXFileBrowseModule::class.java)
				WXSDKEngine.registerModule(moduleNames[12], WXNetworkModule::class.java)
				WXSDKEngine.registerModule(moduleNames[13], WXAudioPlayerModule::class.java)
				WXSDKEngine.registerModule(moduleNames[14], WXLocalModule::class.java)
				WXSDKEngine.registerModule(moduleNames[15], WXVideoModule::class.java)
				WXSDKEngine.registerModule(moduleNames[16], WXStorage::class.java)
				WXSDKEngine.registerModule(moduleNames[19], WXLocationModule::class.java)
				WXSDKEngine.registerModule(moduleNames[20], LifeCircleCacheModule::class.java)
				WXSDKEngine.registerModule(moduleNames[21], WXSpeechModule::class.java)
				WXSDKEngine.registerModule(moduleNames[22], WXCheckAuthorizationModule::class.java)
				WXSDKEngine.registerModule(moduleNames[23], WxCommonModule::class.java)
				// Registers WXBridge as the component behind the "web" name in Weex pages.
				WXSDKEngine.registerComponent("web", WXBridge::class.java)
			} catch (e: WXException) {
				Logger2.logStackTrace(e)
			}
		}
	}
}
