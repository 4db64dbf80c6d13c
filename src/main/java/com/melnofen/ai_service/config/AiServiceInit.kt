package com.melnofen.ai_service.config

import android.app.Application

/**
 * Whether the assessment service was started (by its content provider) with the application.
 */
object AiServiceInit {

    var application: Application? = null
        private set

    @JvmStatic
    fun initialize(application: Application?) {
        this.application = application
    }

    @JvmStatic
    fun isInitialized() = application != null
}
